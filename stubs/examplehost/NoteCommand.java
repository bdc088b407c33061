// The example host: a multi-step bot command that another plug-in of the host would contribute.
package examplehost;

import com.inet.collaboration.bot.BotCommandContext;
import com.inet.collaboration.bot.BotResponseFormatter;
import com.inet.collaboration.bot.BotResponseFormatter.BotResponseField;
import com.inet.collaboration.bot.BotResponseFormatter.BotResponseLinkValue;
import com.inet.collaboration.bot.BotResponseFormatter.BotResponseValue;
import com.inet.collaboration.bot.MultiCommand;
import com.inet.collaboration.bot.MultiCommandController;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * "note &lt;text&gt;" takes a note and answers with it as "Note N"; "note" alone asks for the text
 * and takes the user's next message in the channel.
 */
public class NoteCommand implements MultiCommand
{
    private final AtomicInteger count = new AtomicInteger();

    /**
     * The channels and users asked for the text of a note.
     */
    private final Set<String> asked = ConcurrentHashMap.newKeySet();

    @Override
    public List<String> getSyntaxExamples()
    {
        return List.of( "note <text>", "note" );
    }

    @Override
    public String getHelpDescription()
    {
        return "Takes a note.";
    }

    @Override
    public boolean canHandle( BotCommandContext context, String text )
    {
        return text.equals( "note" ) || text.startsWith( "note " );
    }

    @Override
    public void respondToCommand( BotCommandContext context, String text, BotResponseFormatter formatter )
    {
        String note = text.substring( 4 ).trim();
        if( note.isEmpty() )
        {
            asked.add( key( context ) );
            MultiCommandController.getInstance().start( context, this );
            formatter.formatResponse( "What should the note say?" );
        }
        else
        {
            answer( note, formatter );
        }
    }

    @Override
    public boolean isFinished( BotCommandContext context )
    {
        return !asked.contains( key( context ) );
    }

    @Override
    public void handleNextStep( BotCommandContext context, String text, BotResponseFormatter formatter )
    {
        asked.remove( key( context ) );
        answer( text, formatter );
    }

    private void answer( String note, BotResponseFormatter formatter )
    {
        String serverUrl = ConfigurationManager.getInstance().getCurrent().get( ConfigKey.SERVER_URL );
        String author = UserManager.getInstance().getCurrentUserAccount().name();
        formatter.formatResponse( "Note " + count.incrementAndGet(), serverUrl,
                                  List.of( new BotResponseField( "text", new BotResponseValue( note ) ),
                                           new BotResponseField( "author", new BotResponseLinkValue( author, serverUrl + "usersandgroups" ) ) ) );
    }

    private static String key( BotCommandContext context )
    {
        return context.channelId() + '\n' + context.userGuid();
    }
}
