// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.action;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the placeholders {name} of a text by the values of the metadata.
 */
public class PlaceholderResolver
{
    private static final Pattern PLACEHOLDER = Pattern.compile( "\\{([^{}]*)}" );

    private final String text;

    private final Map<String, Object> metaData = new HashMap<>();

    public PlaceholderResolver( String text )
    {
        this.text = text;
    }

    public PlaceholderResolver addMetaData( Map<String, ?> data )
    {
        metaData.putAll( data );
        return this;
    }

    /**
     * @return the text with each placeholder that the metadata names replaced; the others stay
     */
    public String resolve()
    {
        return PLACEHOLDER.matcher( text ).replaceAll( match -> Matcher.quoteReplacement( String.valueOf( metaData.getOrDefault( match.group( 1 ), match.group() ) ) ) );
    }
}
