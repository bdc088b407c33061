// Stand-in for the host server's API.
package com.inet.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The values of a configuration, by key.
 */
public class Configuration
{
    private final Map<String, String> values = new ConcurrentHashMap<>();

    /**
     * @return the value of the key, else its default
     */
    public String get( ConfigKey key )
    {
        return values.getOrDefault( key.getKey(), key.getDefault() );
    }

    public void put( String key, String value )
    {
        values.put( key, value );
    }
}
