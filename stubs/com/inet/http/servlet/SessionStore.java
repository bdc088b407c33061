// Stand-in for the host server's API.
package com.inet.http.servlet;

/**
 * What the server knows of the request that the current thread serves.
 */
public class SessionStore
{
    private static final ThreadLocal<String> ROOT_URL = new ThreadLocal<>();

    /**
     * @return the server's root URL, with a closing slash, as the current request reached it; null outside a request
     */
    public static String getRootURL()
    {
        return ROOT_URL.get();
    }

    /**
     * Sets the root URL of the request that this thread serves; null when it ends.
     */
    public static void setRootURL( String rootUrl )
    {
        ROOT_URL.set( rootUrl );
    }
}
