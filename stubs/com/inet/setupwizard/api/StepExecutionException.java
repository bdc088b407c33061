// Stand-in for the host server's API.
package com.inet.setupwizard.api;

/**
 * A step failed.
 */
public class StepExecutionException extends Exception
{
    public StepExecutionException( Throwable cause )
    {
        super( cause );
    }
}
