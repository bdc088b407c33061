/*
 * Answers a bot message from MS Teams by running a registered bot command and returning its output
 * as an Adaptive Card message. First a context of channel id, message id and sender id is built.
 * An unfinished multi-step command for that context gets the text as its next step; otherwise the
 * first BotCommand accepting the lowercased text responds. Anything not handled gets the help
 * card.
 */
package com.inet.msteams.bot;

import com.inet.collaboration.bot.BotCommand;
import com.inet.collaboration.bot.BotCommandContext;
import com.inet.collaboration.bot.MultiCommand;
import com.inet.collaboration.bot.MultiCommandController;
import com.inet.plugin.ServerPluginManager;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

/**
 * Handles bot commands for MS Teams, the actual commands are contributed by BotCommand plugins.
 */
public class BotCommandWebhookHandler implements OutgoingWebhookHandler
{
    /**
     * Accepts any content as long as the current user exists and is active; the message text is
     * not inspected.
     */
    @Override
    public boolean canHandle( String incoming )
    {
        // can handle the call if an active user is logged in
        UserAccount user = UserManager.getInstance().getCurrentUserAccount();
        return user != null && user.isActive();
    }

    @Override
    public String handle( HttpServletRequest request, Map<String, Object> jsonMap )
    {
        String text = new WebhookMessage( jsonMap ).getText();

        MultiCommandController controller = MultiCommandController.getInstance();
        AdaptiveCardFormatter formatter = new AdaptiveCardFormatter();

        // Without a "from" object no context can be built, so the help card is returned.
        Object fromObj = jsonMap.get( "from" );
        if( fromObj != null )
        {
            // "from" is read as a map of strings; a missing channelId or id becomes an empty
            // string.
            String userGuid = ( (Map<String, String>)fromObj ).get( "id" );

            Object channelIdObj = jsonMap.get( "channelId" );
            Object idObj = jsonMap.get( "id" );
            String channelId = channelIdObj == null ? "" : channelIdObj.toString();
            String id = idObj == null ? "" : idObj.toString();
            BotCommandContext context = new BotCommandContext( channelId, id, userGuid );
            MultiCommand multi = controller.getRunningMultiCommandFor( context );
            // A running multi-step command takes precedence over new commands, and its step
            // receives the original text, not the lowercased one.
            if( multi != null && !multi.isFinished( context ) )
            {
                multi.handleNextStep( context, text, formatter );
                return formatter.buildMessage();
            }

            // find the first BotCommand that can handle the text
            for( BotCommand cmd : ServerPluginManager.getInstance().get( BotCommand.class ) )
            {
                // Commands are tried in plugin manager order with the text lowercased, so matching
                // ignores case; the first match answers.
                if( cmd.canHandle( context, text.toLowerCase() ) )
                {
                    cmd.respondToCommand( context, text.toLowerCase(), formatter );
                    return formatter.buildMessage();
                }
            }
        }
        return AdaptiveCardFormatter.createHelpCard();
    }
}
