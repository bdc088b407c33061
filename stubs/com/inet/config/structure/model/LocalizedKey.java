// Stand-in for the host server's API.
package com.inet.config.structure.model;

/**
 * A key with the name it is shown by.
 */
public record LocalizedKey( String key, String name )
{
    public String getKey()
    {
        return key;
    }
}
