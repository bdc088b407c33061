// Stand-in for the host server's API.
package com.inet.plugin;

/**
 * A plug-in of the server, called by it in this order: registerHelp, registerExtension, init.
 */
public interface ServerPlugin
{
    void registerHelp( HelpProviderContainer container );

    void registerExtension( ServerPluginManager manager );

    void init( ServerPluginManager manager );

    void reset();

    void restart();
}
