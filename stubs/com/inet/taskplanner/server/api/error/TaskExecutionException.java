// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.error;

/**
 * A task failed while it ran.
 */
public class TaskExecutionException extends Exception
{
    public TaskExecutionException( Throwable cause )
    {
        super( cause );
    }

    public TaskExecutionException( int errorCode, String message, Throwable cause )
    {
        super( message, cause );
    }
}
