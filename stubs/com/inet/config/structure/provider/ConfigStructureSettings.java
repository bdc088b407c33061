// Stand-in for the host server's API.
package com.inet.config.structure.provider;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;

import java.util.Map;

/**
 * The values of the configuration while it is edited: the changed ones over the current ones.
 */
public class ConfigStructureSettings
{
    private final Map<String, String> changed;

    /**
     * @param changed the values changed in the editor, by key
     */
    public ConfigStructureSettings( Map<String, String> changed )
    {
        this.changed = changed;
    }

    /**
     * @return the changed value, else the current configuration's, else the key's default
     */
    public String getValue( ConfigKey key )
    {
        String value = changed.get( key.getKey() );
        return value != null ? value : ConfigurationManager.getInstance().getCurrent().get( key );
    }

    /**
     * @return the changed value, null when the key is not changed
     */
    public String getChangedValue( String key )
    {
        return changed.get( key );
    }

    /**
     * Writes the value into the current configuration.
     */
    public void save( String key, String value )
    {
        ConfigurationManager.getInstance().getCurrent().put( key, value );
    }
}
