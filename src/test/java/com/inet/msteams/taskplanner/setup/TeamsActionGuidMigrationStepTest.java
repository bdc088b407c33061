package com.inet.msteams.taskplanner.setup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.msteams.IncomingWebhookConfig;
import com.inet.msteams.MSTeamsPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.setupwizard.api.EmptyStepConfig;
import com.inet.setupwizard.api.SetupStep;
import com.inet.taskplanner.server.api.TaskDefinition;
import com.inet.taskplanner.server.api.TaskPlanner;
import com.inet.taskplanner.server.api.action.ResultActionDefinition;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class TeamsActionGuidMigrationStepTest
{
    /**
     * Stores a task holding the given actions under a new GUID and returns that GUID, so the test
     * can fetch the task again after the migration.
     */
    private static GUID addTask( ResultActionDefinition... actions )
    {
        TaskDefinition task = new TaskDefinition( "task" );
        for( ResultActionDefinition action : actions )
        {
            task.addResultAction( action );
        }
        GUID id = GUID.generateNew();
        TaskPlanner.getInstance().updateTask( id, task );
        return id;
    }

    @Test
    void givesWebhooksGuidsAndPointsTeamsActionsAtThem() throws Exception
    {
        ConfigurationManager.getInstance().getCurrent().put( IncomingWebhookConfig.incomingWebhooks.getKey(),
                                                             "[{\"name\":\"Team\",\"url\":\"http://a\"},{\"name\":\"Other\",\"url\":\"http://b\"}]" );
        ResultActionDefinition old = new ResultActionDefinition( "result.msteams", Map.of( "url", "http://b", "title", "T" ) );
        // The execution qualification is set to check that the migration carries it over to the
        // rewritten action.
        old.setExecutionQualification( "onError" );
        GUID teams = addTask( old, new ResultActionDefinition( "result.msteams", Map.of( "title", "U" ) ) );
        ResultActionDefinition mail = new ResultActionDefinition( "result.mail", Map.of( "url", "http://a" ) );
        GUID other = addTask( mail );

        ServerPluginManager spm = ServerPluginManager.create( List.of( "setupwizard", "taskplanner" ) );
        new MSTeamsPlugin().registerExtension( spm );
        UserManager.getInstance().setReady();
        spm.getSingleInstance( SetupStep.class ).execute( new EmptyStepConfig(), new HashMap<>() );

        // The webhooks are read back as raw maps so that the generated guid strings can be
        // inspected directly.
        Map<?, ?>[] webhooks = new Json().fromJson( ConfigurationManager.getInstance().getCurrent().get( IncomingWebhookConfig.incomingWebhooks ), Map[].class );
        List<ResultActionDefinition> actions = TaskPlanner.getInstance().getTaskDefinition( teams ).getResultActions();
        assertEquals( 2, actions.size() );
        ResultActionDefinition migrated = actions.stream().filter( a -> "T".equals( a.getProperty( "title" ) ) ).findFirst().orElseThrow();
        assertEquals( Map.of( "url", "http://b", "title", "T", "guid", webhooks[1].get( "guid" ) ), migrated.getProperties() );
        assertNotNull( GUID.valueOf( (String)webhooks[0].get( "guid" ) ) );
        assertEquals( "onError", migrated.getExecutionQualification() );
        // A Teams action without a url gets an empty guid rather than being dropped.
        assertEquals( "", actions.stream().filter( a -> "U".equals( a.getProperty( "title" ) ) ).findFirst().orElseThrow().getProperty( "guid" ) );
        // assertSame shows that an action of another type is not replaced, not even by an equal
        // copy.
        assertSame( mail, TaskPlanner.getInstance().getTaskDefinition( other ).getResultActions().get( 0 ) );
        assertEquals( Map.of( "url", "http://a" ), mail.getProperties() );
    }
}
