/*
 * Tests the task planner action that posts an adaptive card to an incoming webhook. setUp
 * registers the plug-in with the task planner plug-ins and starts a local JDK HTTP server on a
 * free loopback port. That server records each posted body and answers with the status held in
 * answer. setUp also stores two webhooks: "Team", pointing at the local server under HOOK, and
 * "Secure", with an https URL. The tests then run a real task, call the factory directly to
 * create, validate and summarise actions, read the editor fields, and build the ticket template.
 */
package com.inet.msteams.taskplanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.msteams.IncomingWebhook;
import com.inet.msteams.IncomingWebhookConfig;
import com.inet.msteams.MSTeamsPlugin;
import com.inet.permissions.Permission;
import com.inet.plugin.ServerPluginManager;
import com.inet.taskplanner.server.api.TaskDefinition;
import com.inet.taskplanner.server.api.TaskPlanner;
import com.inet.taskplanner.server.api.action.ResultActionDefinition;
import com.inet.taskplanner.server.api.action.ResultActionFactory;
import com.inet.taskplanner.server.api.action.ResultActionHelper;
import com.inet.taskplanner.server.api.common.SummaryEntry;
import com.inet.taskplanner.server.api.error.TaskExecutionException;
import com.inet.taskplanner.server.api.error.ValidationException;
import com.inet.taskplanner.server.api.field.Field;
import com.inet.taskplanner.server.api.field.FieldCondition;
import com.inet.taskplanner.server.api.field.LabelField;
import com.inet.taskplanner.server.api.field.LinkField;
import com.inet.taskplanner.server.api.field.SelectField;
import com.inet.taskplanner.server.api.template.TaskTemplateDefinition;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The MS Teams result action, as the task planner uses it.
 */
class TeamsResultActionFactoryTest
{
    /**
     * HOOK is static, so every test in this class uses the same GUID for the local webhook.
     */
    private static final GUID HOOK = GUID.generateNew();

    private ResultActionFactory<?> factory;

    private HttpServer webhook;

    /**
     * Holds the bodies in the order they arrive. JUnit creates a new instance for each test, so
     * the list starts empty every time.
     */
    private final List<String> posted = new ArrayList<>();

    /**
     * The status the local server answers with. A test sets 500 to make the post fail after it has
     * been received.
     */
    private int answer = 200;

    @BeforeEach
    void setUp() throws Exception
    {
        ServerPluginManager spm = ServerPluginManager.create( List.of( "taskplanner", "taskplanner.helpdesk" ) );
        new MSTeamsPlugin().registerExtension( spm );
        factory = spm.getSingleInstance( ResultActionFactory.class );
        // Port 0 binds a free port, and a backlog of 0 means the system default.
        webhook = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
        webhook.createContext( "/hook", exchange -> {
            posted.add( new String( exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8 ) );
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders( answer, -1 );
            exchange.close();
        } );
        webhook.start();
        // The local webhook's URL is built from the port actually bound, and it uses plain http.
        // The second webhook is the only https one.
        setWebhooks( new IncomingWebhook( "Team", "http://127.0.0.1:" + webhook.getAddress().getPort() + "/hook", HOOK ),
                     new IncomingWebhook( "Secure", "https://teams.example/hook", GUID.generateNew() ) );
    }

    @AfterEach
    void tearDown()
    {
        webhook.stop( 0 );
        // Clears the current user, so an account signed in by one test does not carry over into
        // the next.
        UserManager.getInstance().setCurrentUserAccount( null );
    }

    private static void setWebhooks( IncomingWebhook... webhooks )
    {
        // Replaces the stored webhook list with these entries as a JSON array. Calling it with no
        // arguments stores an empty list.
        ConfigurationManager.getInstance().getCurrent().put( IncomingWebhookConfig.incomingWebhooks.getKey(), new Json().toJson( webhooks ) );
    }

    private static ResultActionDefinition action( String guid, String... properties )
    {
        // Every action gets a guid and the title "Report {date}". The copy into a HashMap lets the
        // key/value pairs that follow be added to or override them. properties must have an even
        // length, or the loop reads past the end of the array.
        Map<String, String> map = new HashMap<>( Map.of( "guid", guid, "title", "Report {date}" ) );
        for( int i = 0; i < properties.length; i += 2 )
        {
            map.put( properties[i], properties[i + 1] );
        }
        return new ResultActionDefinition( "result.msteams", map );
    }

    @Test
    void runningTaskPostsTheCardToTheWebhook() throws Exception
    {
        TaskDefinition task = new TaskDefinition( "report" );
        // Button 1 is a URL button with placeholders, button 2 is "none", and button 3 is a URL
        // button with no text or URL. The expected actions list further down shows that only
        // button 1 reaches the card.
        task.addResultAction( action( HOOK.toString(), "subtitle", "at {time}", "ActionButton1.type", "url", "ActionButton1.text", "Open {date}",
                                      "ActionButton1.url", "http://srv/{date}", "ActionButton2.type", "none", "ActionButton3.type", "url" ) );
        GUID taskId = GUID.generateNew();
        TaskPlanner.getInstance().updateTask( taskId, task );
        // The assertions right after rely on the post having been made by the time executeTask
        // returns.
        TaskPlanner.getInstance().executeTask( taskId );

        assertEquals( 1, posted.size() );
        Map<?, ?> message = new Json().fromJson( posted.get( 0 ), HashMap.class );
        assertEquals( "message", message.get( "type" ) );
        Map<?, ?> attachment = (Map<?, ?>)((List<?>)message.get( "attachments" )).get( 0 );
        // The card is the first attachment, marked with the adaptive card content type.
        assertEquals( "application/vnd.microsoft.card.adaptive", attachment.get( "contentType" ) );
        Map<?, ?> card = (Map<?, ?>)attachment.get( "content" );
        String date = ResultActionHelper.getCurrentDate();
        List<?> body = (List<?>)card.get( "body" );
        // {date} in the title is replaced with the same value ResultActionHelper.getCurrentDate
        // returns, for example "Report " followed by today's date.
        assertEquals( "Report " + date, ((Map<?, ?>)body.get( 0 )).get( "text" ) );
        // {time} in the subtitle becomes an hour and minute, such as "at 09:30".
        assertTrue( ((String)((Map<?, ?>)body.get( 1 )).get( "text" )).matches( "at \\d\\d:\\d\\d" ), posted.get( 0 ) );
        assertEquals( List.of( Map.of( "type", "Action.OpenUrl", "title", "Open " + date, "url", "http://srv/" + date ) ), card.get( "actions" ) );
    }

    @Test
    void unknownWebhookAndRefusingAnswerFailTheRun() throws Exception
    {
        // The GUID "nope" matches no stored webhook, so handling an empty result list fails with
        // the not-found message naming that GUID, and nothing is posted.
        TaskExecutionException unknown = assertThrows( TaskExecutionException.class, () -> factory.createAction( action( "nope" ), null ).handle( List.of() ) );
        assertTrue( unknown.getMessage().contains( MSTeamsPlugin.MSG.getMsg( "taskplanner.msteams.error.webhooknotfound", "nope" ) ) );
        answer = 500;
        // With answer at 500, the request still reaches the server, which is why exactly one body
        // is recorded, but the run fails.
        assertThrows( TaskExecutionException.class, () -> factory.createAction( action( HOOK.toString() ), null ).handle( List.of() ) );
        assertEquals( 1, posted.size() );
    }

    @Test
    void validationNeedsTitleAndHttpButtonUrls() throws Exception
    {
        // An empty title is refused when the action is created, not when it runs.
        ValidationException noTitle = assertThrows( ValidationException.class, () -> factory.createAction( action( "x", "title", "" ), null ) );
        assertEquals( MSTeamsPlugin.MSG.getMsg( "taskplanner.msteams.titleRequired" ), noTitle.getMessage() );
        ValidationException ftp = assertThrows( ValidationException.class,
                                                () -> factory.createAction( action( "x", "ActionButton1.type", "url", "ActionButton1.url", "ftp://srv/{date}" ), null ) );
        assertEquals( MSTeamsPlugin.MSG.getMsg( "taskplanner.msteams.resulthandler.error.noHttpPrefix" ), ftp.getMessage() );
        ValidationException relative = assertThrows( ValidationException.class,
                                                     () -> factory.createAction( action( "x", "ActionButton1.type", "url", "ActionButton1.url", "srv/{date}" ), null ) );
        assertEquals( MSTeamsPlugin.MSG.getMsg( "taskplanner.msteams.resulthandler.error.notAnURI" ), relative.getMessage() );
        // a placeholder alone passes, and the buttons after the first "none" are not checked
        factory.createAction( action( "x", "ActionButton1.type", "url", "ActionButton1.url", "{url}", "ActionButton2.type", "none",
                                      "ActionButton3.type", "url", "ActionButton3.url", "ftp://srv" ), null );
    }

    @Test
    void summaryShowsTrustAllForHttpsOnly()
    {
        // For the http webhook, trustall "true" is left out of the summary, which shows only the
        // webhook and the title, the title with its placeholder unresolved.
        List<SummaryEntry> plain = factory.getSummary( action( HOOK.toString(), "trustall", "true" ) ).entries();
        assertEquals( List.of( "Incoming webhook", "Title" ), plain.stream().map( SummaryEntry::label ).toList() );
        assertEquals( "Report {date}", plain.get( 1 ).value() );
        // Reads the stored list back to get the Secure webhook's GUID, which sits at index 1 in
        // the order setUp stored them.
        String secure = new Json().fromJson( ConfigurationManager.getInstance().getCurrent().get( IncomingWebhookConfig.incomingWebhooks ), IncomingWebhook[].class )[1]
            .getGuid().toString();
        List<SummaryEntry> entries = factory.getSummary( action( secure, "trustall", "true", "subtitle", "Sub" ) ).entries();
        // For the https webhook, the summary shows its URL, "Trust all certificates: Yes", the
        // title, and then the subtitle, in that order.
        assertEquals( List.of( new SummaryEntry( "Incoming webhook", "https://teams.example/hook" ), new SummaryEntry( "Trust all certificates", "Yes" ),
                               new SummaryEntry( "Title", "Report {date}" ), new SummaryEntry( "Subtitle", "Sub" ) ), entries );
    }

    private Map<String, Field> editorFields()
    {
        // The editor fields are keyed by their key, and toMap would throw if two fields shared
        // one.
        return factory.getInformation( null ).getFields().stream().collect( Collectors.toMap( Field::getKey, field -> field ) );
    }

    @Test
    void editorOffersTheWebhooksAndTheHintByPermission()
    {
        Map<String, Field> fields = editorFields();
        SelectField select = (SelectField)fields.get( "guid" );
        // The options follow the stored order, and the preselected value is the first webhook's
        // GUID.
        assertEquals( List.of( "Team", "Secure" ), select.getOptions().stream().map( LocalizedKey::name ).toList() );
        assertEquals( HOOK.toString(), select.getValue() );
        assertTrue( fields.containsKey( "title" ) && fields.containsKey( "ActionButton4.url" ) );
        // trust-all shows for the https webhook alone
        assertEquals( List.of( FieldCondition.visible( select, FieldCondition.OP.notequal, HOOK.toString() ) ), fields.get( "trustall" ).getConditions() );
        // With no user signed in, the hint is a plain label.
        assertInstanceOf( LabelField.class, fields.get( "taskplanner.msteams.hint.link" ) );

        setWebhooks();
        UserManager.getInstance().setCurrentUserAccount( new UserAccount( "admin", true, Set.of( Permission.CONFIGURATION ) ) );
        fields = editorFields();
        // With no webhooks stored and an account holding the configuration permission, the select
        // field is replaced by the none-available field.
        assertTrue( !fields.containsKey( "guid" ) && fields.containsKey( "taskplanner.msteams.url.noneavailable" ) );
        // For that account, the hint becomes a link to the MS Teams category dialog.
        assertEquals( "../configmanager/page/configuration.server/dialog/category.msteams",
                      ((LinkField)fields.get( "taskplanner.msteams.hint.link" )).getUrl() );
    }

    private static TaskTemplateDefinition templateWithServerUrl( String serverUrl )
    {
        // The server URL is set before the plug-in manager is built, so the template created there
        // sees it.
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SERVER_URL.getKey(), serverUrl );
        ServerPluginManager spm = ServerPluginManager.create( List.of( "taskplanner.helpdesk" ) );
        new MSTeamsPlugin().registerExtension( spm );
        return spm.getSingleInstance( TaskTemplateDefinition.class );
    }

    @Test
    void ticketTemplateLinksToTheTicketForConfigurationUsers()
    {
        TaskTemplateDefinition blank = templateWithServerUrl( " " );
        // A blank server URL leaves "<Server>" in the button URL and makes the template
        // unavailable.
        assertEquals( "<Server>/ticketlist/ticket/{Ticket ID}", blank.getTaskDefinition().getResultActions().get( 0 ).getProperty( "ActionButton1.url" ) );
        assertTrue( !blank.isAvailable() );
        TaskTemplateDefinition set = templateWithServerUrl( "http://srv/app" );
        assertEquals( "http://srv/app/ticketlist/ticket/{Ticket ID}", set.getTaskDefinition().getResultActions().get( 0 ).getProperty( "ActionButton1.url" ) );
        UserManager.getInstance().setCurrentUserAccount( new UserAccount( "admin", true, Set.of( Permission.CONFIGURATION ) ) );
        // With the URL set, the template becomes available once an account holding the
        // configuration permission is the current user.
        assertTrue( set.isAvailable() );
    }
}
