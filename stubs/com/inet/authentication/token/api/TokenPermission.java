// Stand-in for the host server's API.
package com.inet.authentication.token.api;

import java.util.List;

/**
 * A permission that a token can grant: a request to one of its allowed paths may sign in with the
 * token.
 */
public interface TokenPermission
{
    String getExtensionName();

    String getTitle();

    String getDescription();

    List<String> getAllowedPaths();

    TokenPermissionGroup getGroup();
}
