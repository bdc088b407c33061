// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.field;

/**
 * A check box.
 */
public class BooleanField extends Field
{
    public BooleanField( String key, String label )
    {
        super( key, label );
    }
}
