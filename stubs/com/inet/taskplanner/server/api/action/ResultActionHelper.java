// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.action;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Helpers of the result actions.
 */
public class ResultActionHelper
{
    /**
     * @return the property's value, "" when it is missing or empty
     */
    public static String getNonEmptyProperty( Map<String, String> properties, String key )
    {
        return getNonEmptyProperty( properties, key, "" );
    }

    /**
     * @return the property's value, the default when it is missing or empty
     */
    public static String getNonEmptyProperty( Map<String, String> properties, String key, String defaultValue )
    {
        String value = properties.get( key );
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /**
     * @return today's date in the server's format
     */
    public static String getCurrentDate()
    {
        return DateFormat.getDateInstance().format( new Date() );
    }

    /**
     * @return the text with {filename} and {date} resolved
     */
    public static String resolvePlaceholder( String fileName, String text )
    {
        return new PlaceholderResolver( text ).addMetaData( Map.of( "filename", fileName, "date", getCurrentDate() ) ).resolve();
    }
}
