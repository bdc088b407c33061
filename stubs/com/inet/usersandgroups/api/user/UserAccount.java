// Stand-in for the host server's API.
package com.inet.usersandgroups.api.user;

import com.inet.permissions.Permission;

import java.util.Set;

/**
 * An account of the server's users.
 */
public record UserAccount( String name, boolean active, Set<Permission> permissions )
{
    public boolean isActive()
    {
        return active;
    }
}
