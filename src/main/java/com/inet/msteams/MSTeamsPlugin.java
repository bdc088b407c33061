/*
 * Registers the MS Teams integration with the server plugin manager: help pages, the bot servlet,
 * the bot command webhook handler and the configuration structure. Further extensions are
 * registered only inside blocks tied to optional plugins. Task planner support adds a result
 * action factory. The helpdesk task planner adds a ready-made new-ticket notification template.
 * Token authentication adds a permission group for the bot path. Setup wizard together with task
 * planner adds a migration step. All registration happens in registerExtension; init, reset and
 * restart do nothing.
 */
package com.inet.msteams;

import com.inet.classloader.I18nMessages;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.http.PluginServlet;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.msteams.bot.BotCommandWebhookHandler;
import com.inet.msteams.bot.BotServlet;
import com.inet.msteams.bot.MSTeamsTokenPermissionGroup;
import com.inet.msteams.bot.OutgoingWebhookHandler;
import com.inet.msteams.structure.MSTeamsStructureProvider;
import com.inet.msteams.taskplanner.TeamsResultActionFactory;
import com.inet.msteams.taskplanner.setup.TeamsActionGuidMigrationStep;
import com.inet.authentication.token.api.TokenPermissionGroup;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.plugin.Executable;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpProviderImpl;
import com.inet.setupwizard.api.SetupStep;
import com.inet.taskplanner.server.api.TaskDefinition;
import com.inet.taskplanner.server.api.action.ResultActionDefinition;
import com.inet.taskplanner.server.api.action.ResultActionFactory;
import com.inet.taskplanner.server.api.template.TaskTemplateDefinition;
import com.inet.taskplanner.server.api.template.TaskTemplateDefinitionImpl;
import com.inet.taskplanner.server.api.trigger.TriggerDefinition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@PluginInfo( id = "msteams", version = "26.10.216", group = "taskplanner;communication;integration", dependencies = "collaboration", optionalDependencies = "taskplanner;help;authentication.token;setupwizard", packages = "", external = "", internal = "", initAfter = "", icon = "", flags = "optional")
public class MSTeamsPlugin implements ServerPlugin
{
    /**
     * Shared logger of the plugin, used for example by the bot servlet; it writes to the
     * "Collaboration" category.
     */
    public static final Logger LOGGER = LogManager.getLogger("Collaboration");

    /**
     * Shared localized message bundle; bot cards, servlet error texts and the ticket template
     * title and description read their texts from it.
     */
    public static final I18nMessages MSG = new I18nMessages("com.inet.msteams.structure.i18n.ConfigStructure",
                                                            MSTeamsPlugin.class);

    @Override
    public void registerHelp( HelpProviderContainer hsp )
    {
        // Each help provider is limited by a permission: configuration pages need the
        // configuration permission, task planner pages the "taskplanner" permission looked up or
        // created by name.
        hsp.add(new HelpProviderImpl("configuration", 9953, new Permission[]{ Permission.CONFIGURATION })
        {
        }, new String[0]);

        hsp.add(new HelpProviderImpl("taskplanner", 9954,
                                     new Permission[]{ Permission.valueOfExistingOrCreate("taskplanner") })
        {
        }, new String[]{ "taskplanner" });
    }

    @Override
    public void registerExtension( final ServerPluginManager spm )
    {
        // Each block below runs through runIfPluginLoaded with the name of an optional dependency,
        // so types of that plugin are only referenced inside the block.
        spm.runIfPluginLoaded("taskplanner", new Executable()
        {
            @Override
            public void execute()
            {
                spm.register(ResultActionFactory.class, new TeamsResultActionFactory());
            }
        });
        spm.runIfPluginLoaded("taskplanner.helpdesk", new Executable()
        {
            @Override
            public void execute()
            {
                registerTicketTemplate(spm);
            }
        });

        spm.register(OutgoingWebhookHandler.class, new BotCommandWebhookHandler());
        spm.register(ConfigStructureProvider.class, new MSTeamsStructureProvider());
        spm.register(PluginServlet.class, new BotServlet());
        spm.runIfPluginLoaded("authentication.token", new Executable()
        {
            @Override
            public void execute()
            {
                spm.register(TokenPermissionGroup.class, new MSTeamsTokenPermissionGroup());
            }
        });
        // The migration step needs both the setup wizard and the task planner, hence the nested
        // checks.
        spm.runIfPluginLoaded("setupwizard", new Executable()
        {
            @Override
            public void execute()
            {
                spm.runIfPluginLoaded("taskplanner", new Executable()
                {
                    @Override
                    public void execute()
                    {
                        spm.register(SetupStep.class, new TeamsActionGuidMigrationStep());
                    }
                });
            }
        });
    }

    /**
     * Builds a task definition named "_msteams" with the helpdesk trigger and no filter, plus an
     * MS Teams result action with title, subtitle and one URL button, then registers it wrapped in
     * a task template.
     */
    final void registerTicketTemplate( ServerPluginManager spm )
    {
        TaskDefinition taskDefinition = new TaskDefinition( "_msteams" );
        Map<String, String> trigger = new HashMap<>();
        trigger.put("FilterType", "FilterTypeNone");
        taskDefinition.addTrigger( new TriggerDefinition( "taskplanner.helpdesk", trigger ) );
        Map<String, String> params = new HashMap<>();
        params.put( "title", "MSTeams.NewTicketTemplate.title" );
        params.put( "subtitle", "MSTeams.NewTicketTemplate.subtitle" );
        params.put( "ActionButton1.type", "url" );
        params.put( "ActionButton1.text", "MSTeams.NewTicketTemplate.GoToTicket" );
        // A blank server URL becomes the literal placeholder "<Server>/"; otherwise a trailing
        // slash is ensured, so "host/app" gives the button URL "host/app/ticketlist/ticket/{Ticket
        // ID}".
        String serverUrl = ConfigurationManager.getInstance().getCurrent().get( ConfigKey.SERVER_URL );
        if( serverUrl.trim().isEmpty() )
        {
            serverUrl = "<Server>/";
        }
        else if( !serverUrl.endsWith( "/" ) )
        {
            serverUrl += "/";
        }
        params.put( "ActionButton1.url", serverUrl + "ticketlist/ticket/{Ticket ID}" );
        taskDefinition.addResultAction( new ResultActionDefinition( "result.msteams", params ) );

        // Only these three parameters are listed as visible fields; the trigger and the button
        // type and URL are not in the list.
        List<String> visibleFields = new ArrayList<>();
        visibleFields.add( "title" );
        visibleFields.add( "subtitle" );
        visibleFields.add( "ActionButton1.text" );

        TaskTemplateDefinition teamsTemplate =
            new TaskTemplateDefinitionImpl( "KEY_NOTIFY_MS_TEAMS_WHEN_NEW_TICKET", MSG, "Template.MsTeams",
                                            "Template.MsTeams.desc", taskDefinition, visibleFields )
            {
                // The template is offered only when the caller has the configuration permission.
                @Override
                public boolean isAvailable()
                {
                    return SystemPermissionChecker.checkAccess( Permission.CONFIGURATION );
                }
            };
        spm.register( TaskTemplateDefinition.class, teamsTemplate );
    }

    /**
     * Nothing to do here; all registration is done in registerExtension.
     */
    @Override
    public void init( ServerPluginManager spm )
    {

    }

    @Override
    public void reset()
    {

    }

    @Override
    public void restart()
    {

    }

}
