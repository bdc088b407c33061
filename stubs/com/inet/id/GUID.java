// Stand-in for the host server's API.
package com.inet.id;

import java.util.UUID;

/**
 * A globally unique id.
 */
public final class GUID
{
    private final UUID uuid;

    private GUID( UUID uuid )
    {
        this.uuid = uuid;
    }

    public static GUID generateNew()
    {
        return new GUID( UUID.randomUUID() );
    }

    /**
     * @return the GUID that the text shows, null when it shows none
     */
    public static GUID valueOf( String text )
    {
        try
        {
            return text == null ? null : new GUID( UUID.fromString( text ) );
        }
        catch( IllegalArgumentException e )
        {
            return null;
        }
    }

    @Override
    public String toString()
    {
        return uuid.toString();
    }

    @Override
    public boolean equals( Object other )
    {
        return other instanceof GUID && uuid.equals( ((GUID)other).uuid );
    }

    @Override
    public int hashCode()
    {
        return uuid.hashCode();
    }
}
