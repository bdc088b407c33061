// Stand-in for the host server's API.
package com.inet.shared.servlet;

import jakarta.servlet.http.HttpServletRequest;

/**
 * Servlet helpers.
 */
public class ServletUtils
{
    /**
     * @return the absolute URL of the path of this server's web application
     */
    public static String createRedirectURL( HttpServletRequest request, String path )
    {
        return ProxyHttpServletRequest.getHttpServerPort( request ) + request.getContextPath() + path;
    }
}
