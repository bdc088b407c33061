// Stand-in for the host server's API.
package com.inet.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * String helpers.
 */
public class StringFunctions
{
    /**
     * @return the text with the characters that HTML gives a meaning written as entities
     */
    public static String encodeHTML( String text )
    {
        StringBuilder html = new StringBuilder();
        for( char c : text.toCharArray() )
        {
            switch( c )
            {
                case '<' -> html.append( "&lt;" );
                case '>' -> html.append( "&gt;" );
                case '&' -> html.append( "&amp;" );
                case '"' -> html.append( "&quot;" );
                case '\'' -> html.append( "&#39;" );
                default -> html.append( c );
            }
        }
        return html.toString();
    }

    /**
     * @return the answer's status and, where the server sent one, its error text
     */
    public static String getUserFriendlyErrorMessage( HttpURLConnection connection )
    {
        try
        {
            String message = connection.getResponseCode() + " " + connection.getResponseMessage();
            InputStream error = connection.getErrorStream();
            return error == null ? message : message + ": " + IOFunctions.readString( error, StandardCharsets.UTF_8 );
        }
        catch( IOException e )
        {
            return e.getMessage();
        }
    }
}
