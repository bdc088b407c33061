// Stand-in for the host server's API.
package com.inet.permissions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A permission of the server's users, one instance a name.
 */
public final class Permission
{
    private static final Map<String, Permission> ALL = new ConcurrentHashMap<>();

    public static final Permission CONFIGURATION = valueOfExistingOrCreate( "configuration" );

    private final String name;

    private Permission( String name )
    {
        this.name = name;
    }

    public static Permission valueOfExistingOrCreate( String name )
    {
        return ALL.computeIfAbsent( name, Permission::new );
    }

    @Override
    public String toString()
    {
        return name;
    }
}
