// The example host: a bot command that another plug-in of the host would contribute.
package examplehost;

import com.inet.collaboration.bot.BotCommand;
import com.inet.collaboration.bot.BotCommandContext;
import com.inet.collaboration.bot.BotResponseFormatter;

import java.math.BigDecimal;
import java.util.List;

/**
 * "sum 1 2 3" answers with the sum of the numbers.
 */
public class SumCommand implements BotCommand
{
    @Override
    public List<String> getSyntaxExamples()
    {
        return List.of( "sum 1 2 3" );
    }

    @Override
    public String getHelpDescription()
    {
        return "Adds up the numbers.";
    }

    @Override
    public boolean canHandle( BotCommandContext context, String text )
    {
        return text.startsWith( "sum " );
    }

    @Override
    public void respondToCommand( BotCommandContext context, String text, BotResponseFormatter formatter )
    {
        BigDecimal sum = BigDecimal.ZERO;
        for( String number : text.substring( 4 ).trim().split( "\\s+" ) )
        {
            try
            {
                sum = sum.add( new BigDecimal( number ) );
            }
            catch( NumberFormatException e )
            {
                formatter.formatResponse( "Not a number: " + number );
                return;
            }
        }
        formatter.formatResponse( "The sum is " + sum.toPlainString() );
    }
}
