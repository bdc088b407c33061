package com.inet.msteams.bot;

import com.inet.annotations.InternalApi;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Interface for handling webhooks.
 * 
 */
@InternalApi
public interface OutgoingWebhookHandler
{
    /**
     * Calculates the HMAC-SHA256 of the message with the given key.
     */
    static byte[] calcHmacSha256(byte[] secretKey, byte[] message )
    {
        // A new Mac is created for each call because Mac instances are not thread-safe.
        byte[] hmacSha256 = null;
        try
        {
            Mac mac = Mac.getInstance( "HmacSHA256" );
            mac.init( new SecretKeySpec( secretKey, "HmacSHA256" ) );
            hmacSha256 = mac.doFinal( message );
        }
        catch( Exception e )
        {
            // Every failure is rethrown unchecked, so callers never get null back. This includes a
            // missing algorithm or an empty key that SecretKeySpec rejects.
            throw new RuntimeException( "Failed to calculate hmac-sha256", e );
        }
        return hmacSha256;
    }
    
    /**
     * Checks if a received JSON string can be handled by this handler. The registered handlers are asked until the
     * first one returns <code>true</code>; the call is then passed to {@link #handle(HttpServletRequest, Map)}.
     * 
     * @param incoming the JSON string received from from MS Teams.
     * @return <code>true</code> if this can be handled by this plugin, false otherwise.
     */
    boolean canHandle( String incoming );

    /**
     * Handles the provided request and returns a string that should be returned to MS Teams.
     * 
     * @param request the current request
     * @param incoming the parsed JSON data sent from MS Teams
     * @return the answer to be returned to MS Teams in the form of a correct JSON string.
     */
    String handle( HttpServletRequest request, Map<String, Object> incoming );

}
