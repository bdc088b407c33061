// Stand-in for the host server's API.
package com.inet.config;

/**
 * Holds the server's current configuration.
 */
public class ConfigurationManager
{
    private static final ConfigurationManager INSTANCE = new ConfigurationManager();

    private final Configuration current = new Configuration();

    public static ConfigurationManager getInstance()
    {
        return INSTANCE;
    }

    public Configuration getCurrent()
    {
        return current;
    }
}
