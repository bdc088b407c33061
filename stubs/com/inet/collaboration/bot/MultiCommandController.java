// Stand-in for the host server's API.
package com.inet.collaboration.bot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the multi-step command that is running, per channel and user.
 */
public class MultiCommandController
{
    private static final MultiCommandController INSTANCE = new MultiCommandController();

    private final Map<String, MultiCommand> running = new ConcurrentHashMap<>();

    public static MultiCommandController getInstance()
    {
        return INSTANCE;
    }

    /**
     * Lets the command take the next messages of the context's channel and user.
     */
    public void start( BotCommandContext context, MultiCommand command )
    {
        running.put( key( context ), command );
    }

    /**
     * @return the command last started in the context's channel for its user, null when none
     */
    public MultiCommand getRunningMultiCommandFor( BotCommandContext context )
    {
        return running.get( key( context ) );
    }

    private static String key( BotCommandContext context )
    {
        return context.channelId() + '\n' + context.userGuid();
    }
}
