// Stand-in for the host server's API.
package com.inet.logging;

import java.util.logging.Level;

/**
 * A logger that writes through java.util.logging.
 */
public class Logger
{
    private final java.util.logging.Logger logger;

    Logger( java.util.logging.Logger logger )
    {
        this.logger = logger;
    }

    public void error( String message )
    {
        logger.severe( message );
    }

    public void error( Throwable error )
    {
        logger.log( Level.SEVERE, error.getMessage(), error );
    }
}
