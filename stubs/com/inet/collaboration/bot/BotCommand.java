// Stand-in for the host server's API.
package com.inet.collaboration.bot;

import java.util.List;

/**
 * A command of the chat bots, contributed by a plug-in.
 */
public interface BotCommand
{
    /**
     * @return examples of the command's syntax, the first one shown in the help
     */
    List<String> getSyntaxExamples();

    String getHelpDescription();

    /**
     * @param text the message, in lower case
     */
    boolean canHandle( BotCommandContext context, String text );

    void respondToCommand( BotCommandContext context, String text, BotResponseFormatter formatter );
}
