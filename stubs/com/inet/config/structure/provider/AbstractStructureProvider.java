// Stand-in for the host server's API.
package com.inet.config.structure.provider;

import com.inet.classloader.I18nMessages;
import com.inet.config.structure.model.ConfigAction;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.lib.json.Json;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base of the providers, with their helpers.
 */
public abstract class AbstractStructureProvider implements ConfigStructureProvider
{
    /**
     * @return the text of the key in the bundle i18n.ConfigStructure of the provider's package, with
     *         the arguments formatted into it
     */
    protected String translate( ConfigStructureSettings settings, String key, Object... args )
    {
        return new I18nMessages( getClass().getPackageName() + ".i18n.ConfigStructure", getClass() ).getMsg( key, args );
    }

    /**
     * Adds one table property for the key: its value is the JSON array of the rows, its details
     * the actions and the columns.
     */
    protected void addTableTo( Set<ConfigProperty> properties, String key, String type, ConfigStructureSettings settings,
                               List<String[]> rows, ConfigAction[] actions, ConfigProperty[] columns )
    {
        Map<String, Object> details = Map.of( "actions", List.of( actions ), "columns", List.of( columns ) );
        properties.add( new ConfigProperty( 0, key, type, null, new Json().toJson( rows ), details, null ) );
    }
}
