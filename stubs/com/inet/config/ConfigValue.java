// Stand-in for the host server's API.
package com.inet.config;

import com.inet.lib.json.Json;

/**
 * The value of a key in the current configuration, read as the key's class.
 */
public class ConfigValue<T>
{
    private final ConfigKey key;

    public ConfigValue( ConfigKey key )
    {
        this.key = key;
    }

    /**
     * @return the current value: a String as it is, any other class parsed from its JSON
     */
    @SuppressWarnings( "unchecked" )
    public T get()
    {
        String value = ConfigurationManager.getInstance().getCurrent().get( key );
        return (T)(key.getType() == String.class ? value : new Json().fromJson( value, key.getType() ));
    }
}
