// Stand-in for the host server's API.
package com.inet.config;

/**
 * A key of the configuration, with its default value and the class its value is read as.
 */
public class ConfigKey
{
    /**
     * The URL under which the server is reached.
     */
    public static final ConfigKey SERVER_URL = new ConfigKey( "serverurl", "", String.class );

    private final String key;

    private final String defaultValue;

    private final Class<?> type;

    public ConfigKey( String key, String defaultValue, Class<?> type )
    {
        this.key = key;
        this.defaultValue = defaultValue;
        this.type = type;
    }

    public String getKey()
    {
        return key;
    }

    public String getDefault()
    {
        return defaultValue;
    }

    public Class<?> getType()
    {
        return type;
    }
}
