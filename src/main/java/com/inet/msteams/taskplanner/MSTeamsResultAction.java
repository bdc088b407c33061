/*
 * Posts a message to a configured Teams incoming webhook as a task planner result action. handle
 * looks up the webhook URL by GUID in the configured webhook list and fills date and time
 * placeholders into the URL, title, subtitle and up to four buttons. It then opens a POST
 * connection, sends an Adaptive Card payload and reads the response. The steps must run in that
 * order on one connection: createConnection prepares it, sendMessage writes the body and checks
 * the status code, and readResponse reads the body afterwards. Progress is set to 0 at the start
 * and reaches 100 only if no step throws.
 */
package com.inet.msteams.taskplanner;

import com.inet.config.ConfigValue;
import com.inet.http.security.TrustAllTrustManager;
import com.inet.lib.json.Json;
import com.inet.lib.util.StringFunctions;
import com.inet.msteams.IncomingWebhook;
import com.inet.msteams.IncomingWebhookConfig;
import com.inet.msteams.IncomingWebhookList;
import com.inet.msteams.MSTeamsPlugin;
import com.inet.taskplanner.server.api.action.PlaceholderResolver;
import com.inet.taskplanner.server.api.action.ResultAction;
import com.inet.taskplanner.server.api.action.ResultActionDefinition;
import com.inet.taskplanner.server.api.action.ResultActionHelper;
import com.inet.taskplanner.server.api.error.TaskExecutionException;
import com.inet.taskplanner.server.api.job.JobResultContainer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Result action
 */
public class MSTeamsResultAction extends ResultAction
{

    /**
     * Bound to the same key that MSTeamsStructureProvider saves, so get() returns the webhook list
     * as it is currently configured.
     */
    private static final ConfigValue<IncomingWebhookList> webhookConfig = new ConfigValue<>( IncomingWebhookConfig.incomingWebhooks );

    private ResultActionDefinition definition;

    private ResultActionHelper helper = new ResultActionHelper();

    /**
     * @param definition the definition
     */
    public MSTeamsResultAction( ResultActionDefinition definition )
    {
        this.definition = definition;
    }

    @Override
    public void handle( List<JobResultContainer> resultList ) throws TaskExecutionException
    {
        setProgress( 0 );

        Map<String, String> properties = definition.getProperties();

        // The guid property selects the webhook. It is compared with the string form of each
        // configured GUID, and the first match wins.
        String guid = helper.getNonEmptyProperty( properties, "guid" );
        String hookUrl = webhookConfig.get().stream()
                                      .filter( webhook -> webhook.getGuid().toString().equals( guid ) )
                                      .findFirst()
                                      .map( IncomingWebhook::getUrl )
                                      .orElse( null );
        // A GUID that matches no configured webhook, for example after the webhook was deleted
        // from the configuration, fails the task with a translated message that includes the GUID.
        if( hookUrl == null )
        {
            throw new TaskExecutionException( new IllegalArgumentException( MSTeamsPlugin.MSG.getMsg( "taskplanner.msteams.error.webhooknotfound",
                                                                                                     guid ) ) );
        }
        // Defaults to false. Boolean.valueOf yields true only for the text true, ignoring case.
        Boolean trustAll = Boolean.valueOf( helper.getNonEmptyProperty( properties, "trustall", "false" ) );

        String titleStr = helper.getNonEmptyProperty( properties, "title" );
        String subtitleStr = helper.getNonEmptyProperty( properties, "subtitle" );

        // The placeholders offer date and time. The time uses the 24-hour HH:mm pattern in the
        // default time zone, for example 14:05.
        Map<String, Object> metadata = new HashMap<String, Object>();
        metadata.put( "date", helper.getCurrentDate() );
        metadata.put( "time", new SimpleDateFormat( "HH:mm" ).format( new Date() ) );

        // The webhook URL itself also goes through placeholder resolution.
        String url = new PlaceholderResolver( hookUrl ).addMetaData( metadata ).resolve();
        String title = new PlaceholderResolver( titleStr ).addMetaData( metadata ).resolve();
        String subtitle = new PlaceholderResolver( subtitleStr ).addMetaData( metadata ).resolve();

        // The connection is opened before the payload is built, and any URL or protocol error
        // stops the action before anything is sent.
        HttpURLConnection connection = createConnection( url, trustAll );

        List<HashMap<String, Object>> actions = new ArrayList<HashMap<String, Object>>();
        // The && chain short-circuits, so button n+1 is read only if button n was added. If button
        // 2 is none, buttons 3 and 4 are ignored even when they are set, and at most four buttons
        // are added.
        if( addActionButton( properties, metadata, actions, 1 ) && addActionButton( properties, metadata, actions, 2 )
            && addActionButton( properties, metadata, actions, 3 ) )
        {
            addActionButton( properties, metadata, actions, 4 );
        }

        sendMessage( connection, title, subtitle, actions );

        readResponse( connection );
        setProgress( 100 );
    }

    /**
     * Returns false when the resolved type is empty or none. Any other type value produces the
     * same OpenUri button, and the type is not otherwise used.
     */
    private boolean addActionButton( Map<String, String> properties,
                                    Map<String, Object> metadata,
                                    List<HashMap<String, Object>> actions,
                                    int number )
    {
        String typeString = helper.getNonEmptyProperty( properties, "ActionButton" + number + ".type" );
        typeString = new PlaceholderResolver( typeString ).addMetaData( metadata ).resolve();
        if( typeString.isEmpty() || typeString.equals( "none" ) )
        {
            return false;
        }
        String text = helper.getNonEmptyProperty( properties, "ActionButton" + number + ".text" );
        text = new PlaceholderResolver( text ).addMetaData( metadata ).resolve();
        String url = helper.getNonEmptyProperty( properties, "ActionButton" + number + ".url" );
        url = new PlaceholderResolver( url ).addMetaData( metadata ).resolve();

        // Builds a name plus targets structure. sendMessage then converts it, taking the name as
        // the button title and the first target's uri as its URL.
        HashMap<String, Object> action = new HashMap<String, Object>();
        action.put( "@type", "OpenUri" );
        action.put( "name", text );
        List<HashMap<String, Object>> targets = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> target = new HashMap<String, Object>();
        target.put( "os", "default" );
        target.put( "uri", url );
        targets.add( target );
        action.put( "targets", targets );
        actions.add( action );
        return true;
    }

    /**
     * Function that gets the summary info and sends it to the Teams channel.
     */
    private void sendMessage( HttpURLConnection connection,
                              String summaryText,
                              String subtitle,
                              List<HashMap<String, Object>> potentialActions )
        throws TaskExecutionException
    {
        // Every exception is caught below, including the one thrown for a bad status code, and is
        // wrapped in a new TaskExecutionException.
        try
        {
            connection.setRequestProperty( "Content-Type", "application/json; charset=UTF-8" );
            connection.setDoOutput( true );

            // The resulting shape is a message whose attachments list holds one adaptive-card
            // attachment, with the card in its content field.
            Map<String, Object> cardData = new HashMap<>();
            cardData.put( "type", "message" );

            Map<String, Object> content = new HashMap<>();
            content.put( "$schema", "http://adaptivecards.io/schemas/adaptive-card.json" );
            content.put( "type", "AdaptiveCard" );
            content.put( "version", "1.2" );

            // Create a list of bodies to hold different elements (like title and subtitle)
            List<Map<String, Object>> bodies = new ArrayList<>();

            // Add the title if it exists
            if( summaryText != null && !summaryText.isEmpty() )
            {
                Map<String, Object> title = new HashMap<>();
                title.put( "type", "TextBlock" );
                title.put( "text", summaryText );
                title.put( "weight", "Bolder" );
                title.put( "size", "Medium" );
                bodies.add( title );
            }

            // Add the subtitle if it exists
            if( subtitle != null && !subtitle.isEmpty() )
            {
                Map<String, Object> subtitleElement = new HashMap<>();
                subtitleElement.put( "type", "TextBlock" );
                subtitleElement.put( "text", subtitle );
                subtitleElement.put( "weight", "Default" );
                subtitleElement.put( "size", "Small" );
                subtitleElement.put( "isSubtle", true );
                bodies.add( subtitleElement );
            }

            content.put( "body", bodies );

            // Handle actions
            List<Map<String, Object>> actions = new ArrayList<>();
            // Each collected button becomes an Action.OpenUrl entry in the card.
            for( HashMap<String, Object> potentialAction : potentialActions )
            {
                Map<String, Object> action = new HashMap<>();
                action.put( "type", "Action.OpenUrl" );
                action.put( "title", potentialAction.get( "name" ) );
                List<HashMap<String, Object>> targets = (List<HashMap<String, Object>>) potentialAction.get( "targets" );
                if( targets != null && !targets.isEmpty() )
                {
                    // Only the first target is used. When there are no targets, the action gets no
                    // url key.
                    action.put( "url", targets.get( 0 ).get( "uri" ) );
                }
                actions.add( action );
            }
            content.put( "actions", actions );

            Map<String, Object> attachment = new HashMap<>();
            attachment.put( "contentType", "application/vnd.microsoft.card.adaptive" );
            attachment.put( "content", content );
            cardData.put( "attachments", List.of( attachment ) );

            // The serialized JSON is encoded as UTF-8, matching the charset declared in the
            // Content-Type header.
            String payload = new Json().toJson( cardData );
            try (OutputStream os = connection.getOutputStream())
            {
                byte[] input = payload.getBytes( "UTF-8" );
                os.write( input, 0, input.length );
            }

            // Only 200 and 202 count as success, and any other code fails the task.
            int responseCode = connection.getResponseCode();
            if( responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_ACCEPTED )
            {
                throw new TaskExecutionException( new RuntimeException( "Failed to send message to Teams webhook. Response code: " + responseCode ) );
            }
        }
        catch( Exception e )
        {
            throw new TaskExecutionException( e );
        }
    }

    /**
     * The lines are collected but never returned. The read serves to surface an IOException, which
     * becomes a TaskExecutionException whose message adds a friendly description taken from the
     * connection.
     */
    private void readResponse( HttpURLConnection connection ) throws TaskExecutionException
    {
        try (BufferedReader in = new BufferedReader( new InputStreamReader( connection.getInputStream() ) ))
        {
            StringBuilder builder = new StringBuilder();
            for( String line; (line = in.readLine()) != null; )
            {
                builder.append( line );
            }
        }
        catch( IOException e )
        {
            String errorResponse = StringFunctions.getUserFriendlyErrorMessage( connection );
            throw new TaskExecutionException( -1,
                                              MSTeamsPlugin.MSG.getMsg( "taskplanner.msteams.resulthandler.error.exception" ) + errorResponse,
                                              e );
        }
    }

    /**
     * Method to create a connection.
     *
     * @param urlString url to connect
     * @param trustAll if true, all certificates will be accepted
     */
    @SuppressFBWarnings( value = "URLCONNECTION_SSRF_FD",
                         justification = "An HTTP/s connection to MS Teams is required here." )
    protected HttpURLConnection createConnection( String urlString, Boolean trustAll ) throws TaskExecutionException
    {
        try
        {
            URL url = new URL( urlString );
            // startsWith accepts both http and https and rejects schemes such as file or ftp.
            if( !url.getProtocol().startsWith( "http" ) )
            {
                throw new IllegalArgumentException( "URL has to start with HTTP/s protocol" );
            }
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            // When trustAll is true, certificate checks are relaxed for this connection through
            // TrustAllTrustManager.
            TrustAllTrustManager.trustAllCertificates( connection, trustAll );
            connection.setRequestMethod( "POST" );
            // Redirects are followed automatically for this connection.
            connection.setInstanceFollowRedirects( true );
            return connection;
        }
        catch( Exception e )
        {
            // Wraps malformed URLs, the protocol check above and connection setup errors alike.
            throw new TaskExecutionException( e );
        }
    }

    /**
     * Does nothing, so a stop request does not interrupt an HTTP call that is already in progress.
     */
    @Override
    public void stopRequested()
    {
    }
}
