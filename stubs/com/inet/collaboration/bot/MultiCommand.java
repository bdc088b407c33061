// Stand-in for the host server's API.
package com.inet.collaboration.bot;

/**
 * A command that asks for more and takes the user's next messages while it is not finished.
 */
public interface MultiCommand extends BotCommand
{
    boolean isFinished( BotCommandContext context );

    void handleNextStep( BotCommandContext context, String text, BotResponseFormatter formatter );
}
