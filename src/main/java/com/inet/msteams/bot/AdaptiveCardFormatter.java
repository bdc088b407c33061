/*
 * Turns bot command output into MS Teams message JSON made of Adaptive Cards. Commands call the
 * formatResponse variants on one formatter instance, and each call serializes one card into the
 * cards list. buildMessage then wraps all collected cards as attachments of a single message, or
 * falls back to the help card when nothing was produced. createHelpCard lists every registered
 * BotCommand that has at least one syntax example. Titles, messages and field values are
 * HTML-encoded before they enter a card.
 */
package com.inet.msteams.bot;

import com.inet.collaboration.bot.BotCommand;
import com.inet.collaboration.bot.BotResponseFormatter;
import com.inet.lib.json.Json;
import com.inet.lib.util.StringFunctions;
import com.inet.msteams.MSTeamsPlugin;
import com.inet.plugin.ServerPluginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Formats response messages for MS Teams to the "Adaptive Card" format.
 */
public class AdaptiveCardFormatter implements BotResponseFormatter
{
    /**
     * Serialized JSON of each card in call order; it is never cleared, so one instance serves one
     * reply.
     */
    private List<String> cards = new ArrayList<>();

    /**
     * Builds the message of all collected cards, or the help card if there are none.
     */
    public String buildMessage()
    {
        // An empty list means no formatResponse call was made, so the reply falls back to the help
        // card.
        if( cards.size() > 0 )
        {
            return wrapAttachments( cards );
        }
        return createHelpCard();
    }

    /**
     * Generate the help for all available commands.
     */
    public static String createHelpCard()
    {
        HashMap<String, Object> card = new HashMap<>();
        card.put( "type", "AdaptiveCard" );
        card.put( "version", "1.2" );
        List<Object> body = new ArrayList<>();
        HashMap<String, Object> title = new HashMap<>();
        title.put( "type", "TextBlock" );
        title.put( "text", "i-net HelpDesk Bot" );
        title.put( "weight", "Bolder" );
        title.put( "size", "Medium" );
        body.add( title );
        HashMap<String, Object> desc = new HashMap<>();
        desc.put( "type", "TextBlock" );
        desc.put( "text", MSTeamsPlugin.MSG.getMsg( "bot.help.commands.subtitle" ) );
        desc.put( "weight", "Default" );
        desc.put( "size", "Small" );
        desc.put( "isSubtle", true );
        body.add( desc );

        // Commands without syntax examples are left out, because the fact title takes the first
        // example; with no commands left the card still has its title and subtitle.
        List<BotCommand> commands = ServerPluginManager.getInstance().get( BotCommand.class ).stream().filter( c -> {
            return c.getSyntaxExamples().size() > 0;
        } ).collect( Collectors.toList() );
        if( !commands.isEmpty() )
        {
            HashMap<String, Object> factSet = new HashMap<>();
            factSet.put( "type", "FactSet" );
            List<Object> factList = new ArrayList<>();
            for( BotCommand command : commands )
            {
                HashMap<String, Object> fact = new HashMap<>();
                // we always add the first syntax example as an example
                fact.put( "title", command.getSyntaxExamples().get( 0 ) );
                fact.put( "value", command.getHelpDescription() );
                factList.add( fact );
            }
            factSet.put( "facts", factList );
            body.add( factSet );
        }

        card.put( "body", body );
        card.put( "actions", new ArrayList<>() );

        List<String> helpCards = new ArrayList<>();
        // The help card is serialized alone and wrapped like any other, giving a message with one
        // attachment.
        helpCards.add( new Json().toJson( card ) );
        return wrapAttachments( helpCards );
    }

    @Override
    public void formatResponse( String message )
    {
        cards.add( new Json().toJson( createTextCard( message ) ) );
    }

    /**
     * Generate a card that only contains a text.
     */
    public static HashMap<String, Object> createTextCard( String message )
    {
        // The text is encoded before it goes into the card; "wrap" lets long text break over
        // several lines.
        message = StringFunctions.encodeHTML( message );
        HashMap<String, Object> card = new HashMap<>();
        card.put( "type", "AdaptiveCard" );
        card.put( "version", "1.2" );
        List<Object> body = new ArrayList<>();
        HashMap<String, Object> desc = new HashMap<>();
        desc.put( "type", "TextBlock" );
        desc.put( "text", message );
        desc.put( "wrap", true );
        body.add( desc );
        card.put( "body", body );
        card.put( "actions", new ArrayList<>() );
        return card;
    }

    @Override
    public void formatResponse( String title, String url, List<BotResponseField> fields )
    {
        HashMap<String, Object> card = new HashMap<>();
        card.put( "type", "AdaptiveCard" );
        card.put( "version", "1.2" );
        List<Object> body = new ArrayList<>();
        HashMap<String, Object> titleElement = new HashMap<>();
        titleElement.put( "type", "TextBlock" );
        titleElement.put( "weight", "Bolder" );
        titleElement.put( "size", "Medium" );
        title = StringFunctions.encodeHTML( title );
        // With a URL the title becomes a Markdown link: title "A&B" and URL "x" give
        // "[A&amp;B](x)". Only the title is encoded; the URL is inserted as given.
        if( url != null )
        {
            titleElement.put( "text", "[" + title + "](" + url + ")" );
            titleElement.put( "isSubtle", false );
        }
        else
        {
            titleElement.put( "text", title );
        }
        body.add( titleElement );

        // An empty field list yields a card with just the title.
        if( !fields.isEmpty() )
        {
            HashMap<String, Object> factSet = new HashMap<>();
            factSet.put( "type", "FactSet" );
            ArrayList<Object> factSetList = new ArrayList<>();
            fields.forEach( field -> {
                HashMap<String, Object> fact = new HashMap<>();
                fact.put( "title", field.getLabel() );
                BotResponseValue value = field.getValue();
                String text = StringFunctions.encodeHTML( value.getStringValue() );
                String linkText = text;
                // Link values show their encoded text as a Markdown link to their URL; other
                // values show only the encoded text.
                if( value instanceof BotResponseLinkValue )
                {
                    linkText = "[" + text + "](" + ((BotResponseLinkValue)value).getURL() + ")";
                }
                fact.put( "value", linkText );
                factSetList.add( fact );
            } );
            factSet.put( "facts", factSetList );
            body.add( factSet );
        }
        card.put( "body", body );
        card.put( "actions", new ArrayList<>() );
        cards.add( new Json().toJson( card ) );
    }

    /**
     * Builds the message by string concatenation: each card JSON becomes the content of an
     * attachment with the adaptive card content type and a null content URL, joined by commas
     * inside the attachments array. Cards are inserted unescaped, so each entry must already be
     * valid JSON.
     */
    static String wrapAttachments( List<String> cardJSONList )
    {
        String attachments =
            cardJSONList.stream()
                        .map( json -> "{\n"
                            + "            \"contentType\":\"application/vnd.microsoft.card.adaptive\",\n"
                            + "            \"contentUrl\":null,\n" + "            \"content\":" + json + "\n"
                            + "        }" )
                        .collect( Collectors.joining( ",\n        " ) );

        return "{\n" + "    \"type\": \"message\",\n" + "    \"attachments\": [\n" + "        " + attachments + "\n"
            + "    ]\n" + "}";
    }

}
