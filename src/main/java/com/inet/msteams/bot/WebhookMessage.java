package com.inet.msteams.bot;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * A message that MS Teams sends to the outgoing webhook.
 */
public class WebhookMessage
{
    private static final Pattern ENTITY = Pattern.compile( "&(#[0-9]{1,6}|#[xX][0-9a-fA-F]{1,5}|[a-zA-Z]+);" );

    private static final Map<String, String> NAMED_ENTITIES =
        Map.of( "nbsp", " ", "amp", "&", "lt", "<", "gt", ">", "quot", "\"", "apos", "'" );

    private final String text;

    /**
     * @param jsonMap the parsed JSON of the call
     */
    public WebhookMessage( Map<String, Object> jsonMap )
    {
        Object html = jsonMap.get( "text" );
        String plain = html == null ? "" : html.toString().replaceAll( "(?is)<at>.*?</at>", "" ).replaceAll( "<[^>]*>", "" );
        text = ENTITY.matcher( plain ).replaceAll( match -> Matcher.quoteReplacement( decode( match.group( 1 ), match.group() ) ) ).trim();
    }

    /**
     * @return the character of the entity, the entity itself when it is unknown
     */
    private static String decode( String entity, String whole )
    {
        if( entity.startsWith( "#" ) )
        {
            boolean hex = entity.startsWith( "#x" ) || entity.startsWith( "#X" );
            return Character.toString( Integer.parseInt( entity.substring( hex ? 2 : 1 ), hex ? 16 : 10 ) );
        }
        return NAMED_ENTITIES.getOrDefault( entity, whole );
    }

    /**
     * @return the text of the message without the mention of the bot and other HTML, "" when there is none
     */
    public @Nonnull String getText()
    {
        return text;
    }
}
