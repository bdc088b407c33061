// Stand-in for the host server's API.
package com.inet.shared.servlet;

import jakarta.servlet.http.HttpServletRequest;

/**
 * What a request tells of the server as the client reached it.
 */
public class ProxyHttpServletRequest
{
    /**
     * @return scheme://host:port of the request
     */
    public static String getHttpServerPort( HttpServletRequest request )
    {
        return request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
    }
}
