/*
 * Drives the bot end to end over HTTP. Each test starts the example host with a plug-in list, a
 * server URL, a secret and an account, then posts Teams-style JSON messages to the bot path and
 * inspects the JSON card that comes back. A message is signed with an HMAC-SHA256 of its exact
 * body bytes, keyed with the decoded secret. The server is stopped after each test, so a test that
 * restarts the host with other plug-ins must stop the first server itself.
 */
package com.inet.msteams.bot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.inet.msteams.MSTeamsPlugin;

import examplehost.ExampleHost;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The bot through the example host, over HTTP.
 */
class BotServletTest
{
    /**
     * The host receives this Base64 text as its secret setting, and post decodes the same text to
     * raw bytes before keying the HMAC, so both sides share one key.
     */
    private static final String SECRET = "c2DduaJ7BP1oCRBkZM66CKI6";

    private Server server;

    private URI start( String plugins ) throws Exception
    {
        Properties settings = new Properties();
        // The real address is taken from the running server afterwards rather than from this
        // setting.
        settings.setProperty( "host.port", "0" );
        settings.setProperty( "host.plugins", plugins );
        settings.setProperty( "host.serverurl", "http://srv/" );
        settings.setProperty( "host.secret", SECRET );
        settings.setProperty( "host.account", "jane" );
        server = ExampleHost.start( settings );
        // The bot path is resolved against the server's root URI.
        return server.getURI().resolve( "bot/msteams" );
    }

    @AfterEach
    void stop() throws Exception
    {
        server.stop();
    }

    /**
     * Posts a message of a user in a channel, signed with the secret when asked to.
     */
    private String post( URI bot, String id, String user, String text, boolean signed ) throws Exception
    {
        // The JSON is built by plain concatenation, so the id, user and text passed in must
        // contain no quote or backslash; every text the tests pass meets this.
        String body = "{\"type\":\"message\",\"id\":\"" + id + "\",\"channelId\":\"channel\",\"from\":{\"id\":\"" + user + "\"},\"text\":\"" + text + "\"}";
        // The HMAC is computed on every call but only attached when signed is true, which lets a
        // test send an otherwise identical unsigned request.
        byte[] hmac = OutgoingWebhookHandler.calcHmacSha256( Base64.getDecoder().decode( SECRET ), body.getBytes( StandardCharsets.UTF_8 ) );
        HttpRequest.Builder request = HttpRequest.newBuilder( bot ).header( "Content-Type", "application/json" )
                                                 .POST( HttpRequest.BodyPublishers.ofString( body ) );
        if( signed )
        {
            request.header( "Authorization", "HMAC " + Base64.getEncoder().encodeToString( hmac ) );
        }
        HttpResponse<String> response = HttpClient.newHttpClient().send( request.build(), HttpResponse.BodyHandlers.ofString() );
        // Every posted message expects status 200, including error and help cases, because those
        // answers arrive as cards rather than as HTTP errors.
        assertEquals( 200, response.statusCode() );
        return response.body();
    }

    @Test
    void commandAnswersWithItsCard() throws Exception
    {
        URI bot = start( "authentication.token,help" );
        // The mention is removed, the tags are stripped, the non-breaking-space entity and the
        // numeric entity are decoded, and the result is trimmed. That turns the input into "note
        // Café at 5", and the card shows the note text lower-cased.
        String card = post( bot, "1", "u1", "<at>Bot</at>&nbsp;<b>note</b> Caf&#233; at 5", true );
        assertTrue( card.contains( "\"text\":\"[Note 1](http://srv/)\"" ), card );
        assertTrue( card.contains( "{\"title\":\"text\",\"value\":\"café at 5\"}" ), card );
        // The author is the host's account setting, linked to the users-and-groups page under the
        // server URL.
        assertTrue( card.contains( "{\"title\":\"author\",\"value\":\"[jane](http://srv/usersandgroups)\"}" ), card );
    }

    @Test
    void multiStepCommandTakesTheNextMessageOfTheSameUser() throws Exception
    {
        URI bot = start( "authentication.token" );
        // u1 starts a note without text and is asked for it. u2's message in between gets the help
        // card instead of filling u1's note. u1's next message becomes the note. Repeating that
        // message afterwards gets help again, because the pending step has been used up.
        assertTrue( post( bot, "1", "u1", "<at>Bot</at> note", true ).contains( "What should the note say?" ) );
        assertTrue( post( bot, "2", "u2", "<at>Bot</at> Not Mine", true ).contains( "i-net HelpDesk Bot" ) );
        String card = post( bot, "3", "u1", "<at>Bot</at> Buy Milk", true );
        assertTrue( card.contains( "{\"title\":\"text\",\"value\":\"Buy Milk\"}" ), card );
        assertTrue( post( bot, "4", "u1", "<at>Bot</at> Buy Milk", true ).contains( "i-net HelpDesk Bot" ) );
    }

    @Test
    void unknownTextGetsTheHelpCardWithTheFirstExampleOfEachCommand() throws Exception
    {
        String card = post( start( "authentication.token" ), "1", "u1", "<at>Bot</at> hello", true );
        assertTrue( card.contains( MSTeamsPlugin.MSG.getMsg( "bot.help.commands.subtitle" ) ), card );
        // The help card lists only the first syntax example of each command, so "note <text>"
        // appears and a bare "note" example does not.
        assertTrue( card.contains( "{\"title\":\"sum 1 2 3\",\"value\":\"Adds up the numbers.\"}" ), card );
        assertTrue( card.contains( "{\"title\":\"note <text>\",\"value\":\"Takes a note.\"}" ), card );
        assertTrue( !card.contains( "\"title\":\"note\"" ), card );
    }

    @Test
    void callWithoutSignedInUserGetsTheErrorCard() throws Exception
    {
        URI bot = start( "authentication.token" );
        String noUser = MSTeamsPlugin.MSG.getMsg( "bot.nouser" );
        // Without the Authorization header, the request reaches the bot with no signed-in user and
        // gets the no-user card.
        assertTrue( post( bot, "1", "u1", "sum 1 2", false ).contains( "\"text\":\"" + noUser + "\"" ) );
        // a signature is of no use where no token permission allows the path
        server.stop();
        // Here authentication.token is not loaded, so even a correctly signed request ends with
        // the no-user card.
        assertTrue( post( start( "help" ), "1", "u1", "sum 1 2", true ).contains( "\"text\":\"" + noUser + "\"" ) );
    }

    @Test
    void requestThatIsNotJsonGetsTheHelpPageOr400() throws Exception
    {
        HttpClient client = HttpClient.newHttpClient();
        URI bot = start( "help" );
        // A plain GET with no JSON body gets the help page, which shows the bot's own URI in a
        // code element, as long as the help plug-in is loaded.
        HttpResponse<String> page = client.send( HttpRequest.newBuilder( bot ).build(), HttpResponse.BodyHandlers.ofString() );
        assertEquals( 200, page.statusCode() );
        assertTrue( page.body().contains( "<code>" + bot + "</code>" ), page.body() );
        server.stop();
        HttpResponse<String> noHelp = client.send( HttpRequest.newBuilder( start( "authentication.token" ) ).build(), HttpResponse.BodyHandlers.ofString() );
        // Without the help plug-in, the same GET is answered with status 400 and the no-help text.
        assertEquals( 400, noHelp.statusCode() );
        assertTrue( noHelp.body().contains( MSTeamsPlugin.MSG.getMsg( "bot.nohelp" ) ), noHelp.body() );
    }
}
