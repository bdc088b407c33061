/*
 * Checks which extensions the plug-in registers for a given set of loaded host plug-ins. Each call
 * builds a fresh plug-in manager from the listed names, lets the plug-in register itself into it,
 * and reads back how many instances each of seven extension types received.
 */
package com.inet.msteams;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.inet.authentication.token.api.TokenPermissionGroup;
import com.inet.config.structure.provider.ConfigStructureProvider;
import com.inet.http.PluginServlet;
import com.inet.msteams.bot.OutgoingWebhookHandler;
import com.inet.plugin.ServerPluginManager;
import com.inet.setupwizard.api.SetupStep;
import com.inet.taskplanner.server.api.action.ResultActionFactory;
import com.inet.taskplanner.server.api.template.TaskTemplateDefinition;

import java.util.List;

import org.junit.jupiter.api.Test;

class MSTeamsPluginTest
{
    /**
     * The counts that registeredWith returns follow this order, so each expected list in the test
     * lines up with these types position by position.
     */
    private static final List<Class<?>> TYPES = List.of( ResultActionFactory.class, OutgoingWebhookHandler.class, ConfigStructureProvider.class,
                                                         PluginServlet.class, TokenPermissionGroup.class, SetupStep.class, TaskTemplateDefinition.class );

    private static List<Integer> registeredWith( String... plugins )
    {
        ServerPluginManager spm = ServerPluginManager.create( List.of( plugins ) );
        new MSTeamsPlugin().registerExtension( spm );
        // A type with nothing registered shows up as 0 rather than being left out, so the list
        // always has seven entries.
        return TYPES.stream().map( type -> spm.get( type ).size() ).toList();
    }

    @Test
    void registersWhatTheLoadedPluginsAllow()
    {
        assertEquals( List.of( 1, 1, 1, 1, 1, 1, 1 ),
                      registeredWith( "taskplanner", "taskplanner.helpdesk", "authentication.token", "setupwizard", "help" ) );
        // With no host plug-ins loaded, only the webhook handler, the configuration structure
        // provider and the servlet are registered. The result action, token group, setup step and
        // task template all stay at zero.
        assertEquals( List.of( 0, 1, 1, 1, 0, 0, 0 ), registeredWith() );
    }
}
