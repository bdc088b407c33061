// Stand-in for the host server's API.
package com.inet.http.servlet;

import java.util.Locale;

/**
 * The language of the client that the current thread serves.
 */
public class ClientLocale
{
    /**
     * @return the server's default locale: the stand-in serves every client in it
     */
    public static Locale getThreadLocale()
    {
        return Locale.getDefault();
    }
}
