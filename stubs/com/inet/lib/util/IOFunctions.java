// Stand-in for the host server's API.
package com.inet.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Stream helpers.
 */
public class IOFunctions
{
    /**
     * @return all that the stream still holds, as text
     */
    public static String readString( InputStream in, Charset charset ) throws IOException
    {
        return new String( in.readAllBytes(), charset );
    }
}
