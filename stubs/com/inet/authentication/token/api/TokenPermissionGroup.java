// Stand-in for the host server's API.
package com.inet.authentication.token.api;

import java.util.List;

/**
 * A group of permissions that a token can grant.
 */
public interface TokenPermissionGroup
{
    String getTitle();

    List<TokenPermission> getPermissions();

    String getExtensionName();
}
