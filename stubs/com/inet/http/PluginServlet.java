// Stand-in for the host server's API.
package com.inet.http;

import jakarta.servlet.Servlet;

/**
 * A servlet of a plug-in, which the server serves at its path.
 */
public interface PluginServlet extends Servlet
{
    String getPathSpec();
}
