// Stand-in for the host server's API.
package com.inet.plugin;

import com.inet.plugin.help.HelpProviderImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects the help providers of the plug-ins.
 */
public class HelpProviderContainer
{
    private final List<HelpProviderImpl> providers = new ArrayList<>();

    /**
     * Adds the provider when all the plug-ins it needs are loaded.
     */
    public void add( HelpProviderImpl provider, String[] requiredPlugins )
    {
        if( Arrays.stream( requiredPlugins ).allMatch( ServerPluginManager.getInstance()::isPluginLoaded ) )
        {
            providers.add( provider );
        }
    }
}
