// Stand-in for the host server's API.
package com.inet.permissions;

import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

/**
 * Checks the permissions of the current user.
 */
public class SystemPermissionChecker
{
    /**
     * @return true when a user is signed in and holds the permission
     */
    public static boolean checkAccess( Permission permission )
    {
        UserAccount user = UserManager.getInstance().getCurrentUserAccount();
        return user != null && user.permissions().contains( permission );
    }
}
