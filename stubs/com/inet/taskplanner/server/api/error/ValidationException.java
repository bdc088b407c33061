// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.error;

/**
 * A definition is not valid.
 */
public class ValidationException extends Exception
{
    private final String detail;

    public ValidationException( String message )
    {
        this( message, null );
    }

    public ValidationException( String message, String detail )
    {
        super( message );
        this.detail = detail;
    }

    public String getDetail()
    {
        return detail;
    }
}
