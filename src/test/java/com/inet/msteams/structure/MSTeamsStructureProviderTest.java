/*
 * Asks the configuration structure provider, as registered by the plug-in, for what the
 * configuration manager needs. It covers the categories offered per category group, the
 * instruction properties that depend on the server URL and on whether the token plug-in is loaded,
 * saving and reading back the webhook table, and validation of webhook names. Each test builds its
 * own provider, but the values it saves go to the shared current configuration.
 */
package com.inet.msteams.structure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigValue;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.msteams.IncomingWebhookConfig;
import com.inet.msteams.IncomingWebhookList;
import com.inet.msteams.MSTeamsPlugin;
import com.inet.plugin.ServerPluginManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The MS Teams category of the configuration, as the configuration manager asks for it.
 */
class MSTeamsStructureProviderTest
{
    /**
     * The key of the incoming-webhook setting. It serves as the table property's key, as the key
     * passed to save, and as the settings key that validate reads.
     */
    private static final String WEBHOOKS = IncomingWebhookConfig.incomingWebhooks.getKey();

    private static ConfigStructureProvider provider( String... plugins )
    {
        ServerPluginManager spm = ServerPluginManager.create( List.of( plugins ) );
        new MSTeamsPlugin().registerExtension( spm );
        // getSingleInstance expects exactly one registered provider.
        return spm.getSingleInstance( ConfigStructureProvider.class );
    }

    private static Map<String, ConfigProperty> properties( ConfigStructureProvider provider, String group, ConfigStructureSettings settings )
    {
        Set<ConfigProperty> properties = new HashSet<>();
        provider.addPropertiesTo( properties, group, false, settings );
        // Collectors.toMap throws on a repeated key, so two properties sharing a key would fail
        // this helper instead of one silently replacing the other.
        return properties.stream().collect( Collectors.toMap( ConfigProperty::key, p -> p ) );
    }

    @Test
    void categoryOnlyInCommunicationGroup()
    {
        ConfigStructureProvider provider = provider();
        ConfigStructureSettings settings = new ConfigStructureSettings( Map.of() );
        Set<ConfigCategory> categories = new HashSet<>();
        // A group other than communication adds no category.
        provider.addCategoriesTo( categories, "categorygroup.other", false, settings );
        assertTrue( categories.isEmpty() );
        provider.addCategoriesTo( categories, "categorygroup.communication", false, settings );
        // The category carries sort order 900, its key, its display name and its fourth string
        // argument, and it is the only one added.
        assertEquals( Set.of( new ConfigCategory( 900, "category.msteams", "MS Teams", "msteams.configuration" ) ), categories );
        assertNotNull( provider.getCategoryIcon( "category.msteams" ) );
    }

    @Test
    void instructionsCarryTheBotUrlAndTheTokenLinkWhileTokenPluginIsMissing()
    {
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SERVER_URL.getKey(), "http://srv/" );
        ConfigStructureSettings settings = new ConfigStructureSettings( Map.of() );
        Map<String, ConfigProperty> without = properties( provider(), "group.msteams", settings );
        assertEquals( MSTeamsPlugin.MSG.getMsg( "msteams.instructions2", "http://srv/bot/msteams" ), without.get( "msteams.instructions2" ).value() );
        // While authentication.token is missing, the fourth instruction holds the store path of
        // that plug-in. Once the plug-in is loaded, the property is not offered at all.
        assertEquals( "store/pid/authentication.token", without.get( "msteams.instructions4" ).value() );
        assertTrue( !properties( provider( "authentication.token" ), "group.msteams", settings ).containsKey( "msteams.instructions4" ) );
    }

    @Test
    void tableListsTheWebhooksAndSaveKeepsOrGivesGuids()
    {
        GUID kept = GUID.generateNew();
        ConfigStructureProvider provider = provider();
        ConfigStructureSettings settings = new ConfigStructureSettings( Map.of() );
        // Row one keeps its GUID. Row two has an empty GUID and must be given a new one. Row three
        // has a name of only a space and an empty URL, and is dropped, so two webhooks are saved.
        String rows = new Json().toJson( new String[][]{ { kept.toString(), "A", "http://a" }, { "", "B", "" }, { "", " ", "" } } );
        assertEquals( ConfigStructure.SaveState.SAVE, provider.save( WEBHOOKS, rows, settings ) );

        IncomingWebhookList saved = new ConfigValue<IncomingWebhookList>( IncomingWebhookConfig.incomingWebhooks ).get();
        assertEquals( 2, saved.size() );
        assertEquals( kept, saved.get( 0 ).getGuid() );
        GUID given = saved.get( 1 ).getGuid();
        // A round trip through the string form shows that the GUID given to row two is a valid
        // GUID.
        assertEquals( given, GUID.valueOf( given.toString() ) );
        assertEquals( "B", saved.get( 1 ).getName() );

        String table = properties( provider, "msteams.incomingwebhooks", settings ).get( WEBHOOKS ).value();
        // Reading the table back yields the same rows as JSON, with the generated GUID filled in
        // and B's empty URL kept as "".
        assertArrayEquals( new String[][]{ { kept.toString(), "A", "http://a" }, { given.toString(), "B", "" } },
                           new Json().fromJson( table, String[][].class ) );
        // A key this provider does not own is reported as NONE.
        assertEquals( ConfigStructure.SaveState.NONE, provider.save( "other.key", "x", settings ) );
    }

    @Test
    void validateRefusesRepeatedNames()
    {
        ConfigStructureProvider provider = provider();
        // Distinct names produce no message. A repeated name produces exactly one, even though the
        // GUIDs and URLs differ.
        assertEquals( 0, validate( provider, new String[][]{ { "", "A", "http://a" }, { "", "B", "http://b" } } ) );
        GUID guid = GUID.generateNew();
        assertEquals( 1, validate( provider, new String[][]{ { guid.toString(), "A", "http://a" }, { GUID.generateNew().toString(), "A", "http://b" } } ) );
    }

    private static int validate( ConfigStructureProvider provider, String[][] rows )
    {
        ArrayList<ConfigValidationMsg> messages = new ArrayList<>();
        // validate takes the rows from the settings map under the webhook key, not from the stored
        // configuration.
        ConfigStructureSettings settings = new ConfigStructureSettings( Map.of( WEBHOOKS, new Json().toJson( rows ) ) );
        provider.validate( "category.msteams", messages, new ArrayList<>(), settings );
        // Every message must be the not-unique text, so the returned count equals the number of
        // such errors.
        messages.forEach( message -> assertEquals( MSTeamsPlugin.MSG.getMsg( "WebhookNamesNotUnique" ), message.message() ) );
        return messages.size();
    }
}
