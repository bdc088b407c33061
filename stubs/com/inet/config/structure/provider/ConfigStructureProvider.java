// Stand-in for the host server's API.
package com.inet.config.structure.provider;

import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;

import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

/**
 * Contributes categories, property groups and properties to the configuration, validates changed
 * values and saves them.
 */
public interface ConfigStructureProvider
{
    void addGroupsTo( Set<ConfigGroup> groups, boolean expert, ConfigStructureSettings settings );

    void addCategoriesTo( Set<ConfigCategory> categories, String groupKey, boolean expert, ConfigStructureSettings settings );

    URL getCategoryIcon( String nodeKey );

    void addPropertyGroupsTo( Set<ConfigPropertyGroup> groups, String categoryKey, boolean expert, ConfigStructureSettings settings );

    void addPropertiesTo( Set<ConfigProperty> properties, String propertyGroupKey, boolean expert, ConfigStructureSettings settings );

    void validate( String categoryKey, ArrayList<ConfigValidationMsg> msgList, ArrayList<ConfigConditionAction> conditionActionList,
                   ConfigStructureSettings settings );

    /**
     * @return SAVE when the provider saved the value of the key
     */
    ConfigStructure.SaveState save( String groupAndKey, String value, ConfigStructureSettings settings );
}
