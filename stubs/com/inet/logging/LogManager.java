// Stand-in for the host server's API.
package com.inet.logging;

/**
 * Hands out loggers.
 */
public class LogManager
{
    public static Logger getLogger( String name )
    {
        return new Logger( java.util.logging.Logger.getLogger( name ) );
    }
}
