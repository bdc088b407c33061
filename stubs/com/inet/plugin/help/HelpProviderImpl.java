// Stand-in for the host server's API.
package com.inet.plugin.help;

import com.inet.permissions.Permission;

/**
 * A part of the help, shown to users with the given permissions.
 */
public class HelpProviderImpl
{
    private final String name;

    private final int id;

    private final Permission[] permissions;

    public HelpProviderImpl( String name, int id, Permission[] permissions )
    {
        this.name = name;
        this.id = id;
        this.permissions = permissions;
    }
}
