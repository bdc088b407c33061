// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.field;

/**
 * A field is visible while the value of another field stands in this relation to the given value.
 */
public record FieldCondition( Field field, OP op, String value )
{
    public enum OP
    {
        notequal
    }

    public static FieldCondition visible( Field field, OP op, String value )
    {
        return new FieldCondition( field, op, value );
    }
}
