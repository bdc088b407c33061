/*
 * Builds the configuration screens for the MS Teams plugin: one category under the communication
 * group, two property groups inside it, a set of setup instructions, and an editable table of
 * incoming webhooks. The keys chain together: the category key added by addCategoriesTo is the one
 * addPropertyGroupsTo matches, and the two group keys it adds are the ones addPropertiesTo
 * matches. The webhook list is shared state, stored as JSON under
 * IncomingWebhookConfig.incomingWebhooks. addPropertiesTo turns it into table rows of GUID, name
 * and URL, validate reads the edited rows by that same column order, and save turns them back into
 * the JSON list.
 */
package com.inet.msteams.structure;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigAction;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.msteams.IncomingWebhook;
import com.inet.msteams.IncomingWebhookConfig;
import com.inet.msteams.IncomingWebhookList;
import com.inet.plugin.ServerPluginManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Configuration structure of the MS Teams plugin.
 */
public class MSTeamsStructureProvider extends AbstractStructureProvider
{
    /**
     * Adds nothing, because the category below attaches to the existing group key
     * categorygroup.communication rather than to a group of its own.
     */
    @Override
    public void addGroupsTo( @Nonnull Set<ConfigGroup> groups, boolean expert, @Nonnull ConfigStructureSettings settings )
    {
        // no groups available
    }

    @Override
    public void addCategoriesTo( @Nonnull Set<ConfigCategory> categories,
                                 @Nonnull String groupKey,
                                 boolean expert,
                                 @Nonnull ConfigStructureSettings settings )
    {
        // Any other group key leaves the set unchanged.
        if( "categorygroup.communication".equals( groupKey ) )
        {
            // The key category.msteams is the string that getCategoryIcon and addPropertyGroupsTo
            // compare against, so renaming it means changing both of them as well.
            categories.add( new ConfigCategory( 900, "category.msteams", translate( settings, "category.msteams" ), "msteams.configuration" ) );
        }
    }

    @Override
    public URL getCategoryIcon( String nodeKey )
    {
        // A null nodeKey makes this string switch throw NullPointerException, and any key other
        // than the MS Teams category returns null.
        switch (nodeKey)
        {
            case "category.msteams":
                // The path is absolute on the classpath, and getResource returns null if the image
                // is not packaged.
                return getClass().getResource( "/com/inet/msteams/structure/pluginteams_config_48.png" );
            default:
                return null;
        }
    }

    @Override
    public void addPropertyGroupsTo( @Nonnull Set<ConfigPropertyGroup> groups,
                                     @Nonnull String categoryKey,
                                     boolean expert,
                                     @Nonnull ConfigStructureSettings settings )
    {
        if( "category.msteams".equals( categoryKey ) )
        {
            // These two group keys are the only ones addPropertiesTo responds to.
            groups.add( new ConfigPropertyGroup( 200, "group.msteams", translate( settings, "group.msteams" ) ) );
            groups.add( new ConfigPropertyGroup( 300, "msteams.incomingwebhooks", translate( settings, "msteams.incomingwebhooks" ) ) );
        }
    }

    /**
     * Builds a table column descriptor with an empty key and no value, carrying only the column
     * type and its header text.
     */
    private ConfigProperty newProperty( String type, String desc )
    {
        return new ConfigProperty( 0, "", type, desc, null, null, null );
    }

    @Override
    public void addPropertiesTo( @Nonnull Set<ConfigProperty> properties,
                                 @Nonnull String propertyGroupKey,
                                 boolean expert,
                                 @Nonnull ConfigStructureSettings settings )
    {
        if( "group.msteams".equals( propertyGroupKey ) )
        {
            // Shows a link to the Teams web app whose label comes from the translation key
            // msteams.bot.setup.
            properties.add( new ConfigProperty( 0,
                                                "msteams.instructions1",
                                                "Link",
                                                translate( settings, "msteams.bot.setup" ),
                                                "https://teams.microsoft.com",
                                                null,
                                                translate( settings, "msteams.instructions1" ) ) );
            // The configured server URL is the base of the bot endpoint shown to the user in the
            // next instruction.
            String serverURL = ConfigurationManager.getInstance().getCurrent().get( ConfigKey.SERVER_URL );
            if( serverURL.endsWith( "/" ) )
            {
                serverURL = serverURL.substring( 0, serverURL.length() - 1 );
            }
            // The translated text receives the full bot endpoint URL as its argument.
            properties.add( new ConfigProperty( 100,
                                                "msteams.instructions2",
                                                "KeyLabel",
                                                null,
                                                translate( settings, "msteams.instructions2", serverURL + "/bot/msteams" ),
                                                null,
                                                null ) );
            properties.add( new ConfigProperty( 200,
                                                "msteams.instructions3",
                                                "KeyLabel",
                                                null,
                                                translate( settings, "msteams.instructions3" ),
                                                null,
                                                null ) );
            String bottext = translate( settings, "msteams.bot.setup4" );
            // The link that leads to the authentication.token plugin page appears only while that
            // plugin is not loaded, so once it is installed this step drops out. The text for it
            // is translated in either case.
            if( !ServerPluginManager.getInstance().isPluginLoaded( "authentication.token" ) )
            {
                properties.add( new ConfigProperty( 300,
                                                    "msteams.instructions4",
                                                    "Link",
                                                    bottext,
                                                    "store/pid/authentication.token",
                                                    null,
                                                    translate( settings, "msteams.instructions4" ) ) );
            }
            // Links to the users and groups page.
            properties.add( new ConfigProperty( 400,
                                                "msteams.instructions5",
                                                "Link",
                                                translate( settings, "msteams.bot.setup3" ),
                                                "usersandgroups",
                                                null,
                                                translate( settings, "msteams.instructions5" ) ) );
            properties.add( new ConfigProperty( 500,
                                                "msteams.instructions6",
                                                "KeyLabel",
                                                null,
                                                translate( settings, "msteams.instructions6" ),
                                                null,
                                                null ) );
        }
        else if( "msteams.incomingwebhooks".equals( propertyGroupKey ) )
        {
            // The action lets the user add a new row to the webhook table.
            ConfigAction addWebHook = new ConfigAction( translate( settings, "webhook.add" ) );
            // Column order is GUID, name, URL. The rows built below, the name index used in
            // validateUniqueNames and the row indices used in save all depend on this order.
            ConfigProperty[] columns = new ConfigProperty[]{ newProperty( "Hidden", "GUID" ),
                                                             newProperty( "SimpleText", translate( settings, "webhook.name" ) ),
                                                             newProperty( "SimpleText", translate( settings, "webhook.url" ) ) };
            String listString = settings.getValue( IncomingWebhookConfig.incomingWebhooks );
            // Parses the stored JSON that save writes into the list of webhooks.
            IncomingWebhookList list = new Json().fromJson( listString, IncomingWebhookList.class );
            // Each webhook becomes one row whose cells follow the column order above.
            List<String[]> data = list.stream()
                                      .map( webhook -> new String[]{ webhook.getGuid().toString(), webhook.getName(), webhook.getUrl() } )
                                      .collect( Collectors.toList() );
            // The table is registered under the incomingWebhooks key, so the edited table reaches
            // validate and save under that same key.
            addTableTo( properties, IncomingWebhookConfig.incomingWebhooks.getKey(), "SimpleText", settings, data, new ConfigAction[]{ addWebHook },
                        columns );
        }
    }

    /**
     * The category key is ignored, so the webhook name check runs on every validation.
     */
    @Override
    public void validate( @Nullable String categoryKey,
                          @Nonnull ArrayList<ConfigValidationMsg> msgList,
                          @Nonnull ArrayList<ConfigConditionAction> conditionActionList,
                          @Nonnull ConfigStructureSettings settings )
    {
        validateUniqueNames( msgList, settings, IncomingWebhookConfig.incomingWebhooks );
    }

    private void validateUniqueNames( ArrayList<ConfigValidationMsg> msgList,
                                      ConfigStructureSettings settings,
                                      ConfigKey configKey )
    {
        // Null means this setting was not edited, in which case nothing is checked and no message
        // is added.
        String changedValue = settings.getChangedValue( configKey.getKey() );
        if( changedValue != null )
        {
            String[][] array = new Json().fromJson( changedValue, String[][].class );
            Set<String> names = new HashSet<>();
            // Names in column 1 are compared exactly, without trimming and with case kept. The
            // loop stops at the first repeat, so at most one message is added. For the names Ops,
            // Dev, Ops the message is raised on the third row.
            for( String[] item : array )
            {
                if( names.contains( item[1] ) )
                {
                    msgList.add( new ConfigValidationMsg( ConfigValidationMsg.Type.Invalid,
                                                          translate( settings, "WebhookNamesNotUnique" ),
                                                          configKey ) );
                    return;
                }
                names.add( item[1] );
            }
        }
    }

    @Override
    public ConfigStructure.SaveState save( String groupAndKey, String value, @Nonnull ConfigStructureSettings settings )
    {
        // Only the webhook table is handled here, and every other key returns NONE.
        if( groupAndKey.equals( IncomingWebhookConfig.incomingWebhooks.getKey() ) )
        {
            String[][] array = new Json().fromJson( value, String[][].class );
            IncomingWebhookList list = new IncomingWebhookList();
            // A row is dropped only when both its name and its URL are blank after trimming. A row
            // with just a name or just a URL is kept.
            Arrays.stream( array ).filter( row -> row[1].trim().length() > 0 || row[2].trim().length() > 0 ).forEach( row -> {
                // Existing rows keep their GUID. When the hidden cell gives no GUID, as for a
                // newly added row, a fresh one is generated. MSTeamsResultAction finds webhooks by
                // this GUID, so keeping it stable keeps task references working.
                GUID guid = GUID.valueOf( row[0] );
                if( guid == null )
                {
                    guid = GUID.generateNew();
                }
                list.add( new IncomingWebhook( row[1], row[2], guid ) );
            } );
            // Written in the same JSON form that addPropertiesTo parses and that
            // MSTeamsResultAction reads.
            String saveValue = new Json().toJson( list );
            settings.save( groupAndKey, saveValue );
            return ConfigStructure.SaveState.SAVE;
        }
        return ConfigStructure.SaveState.NONE;
    }
}
