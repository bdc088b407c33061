/*
 * Offers one token permission group titled "MS Teams" whose single permission allows only the bot
 * servlet path, so a token can be limited to the bot webhook. The inner permission class refers
 * back to the group instance that created it through getGroup.
 */
package com.inet.msteams.bot;

import com.inet.authentication.token.api.TokenPermission;
import com.inet.authentication.token.api.TokenPermissionGroup;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Token group of the bot
 */
public class MSTeamsTokenPermissionGroup implements TokenPermissionGroup
{
    @Override
    public @Nonnull String getTitle()
    {
        return "MS Teams";
    }

    @Override
    public @Nonnull List<TokenPermission> getPermissions()
    {
        // A new permission object is created on each call, each bound to this group instance.
        return Collections.singletonList( new MSTeamsTokenPermission() );
    }

    @Override
    public String getExtensionName()
    {
        return "msteams";
    }

    private final class MSTeamsTokenPermission implements TokenPermission
    {

        @Override
        public String getExtensionName()
        {
            return "msteams";
        }

        @Override
        public String getTitle()
        {
            return "MS Teams";
        }

        public MSTeamsTokenPermissionGroup getOuterGroup()
        {
            return MSTeamsTokenPermissionGroup.this;
        }

        @Override
        public String getDescription()
        {
            return null;
        }

        @Override
        public List<String> getAllowedPaths()
        {
            // Uses the same constant as the servlet, so the allowed path stays in step with the
            // servlet path.
            return Collections.singletonList( BotServlet.PATH_SPEC );
        }

        @Override
        public TokenPermissionGroup getGroup()
        {
            return getOuterGroup();
        }

    }

}
