/*
 * Serves the bot path for MS Teams. Requests with a JSON content type are webhook calls: the first
 * registered OutgoingWebhookHandler whose canHandle accepts the raw body answers with the JSON it
 * returns. If no handler accepts or no user is logged in, a card with the "no user" text is sent.
 * Any other request shows the bot command help page when the help plugin is loaded, falling back
 * to a redirect to the help path, and otherwise gets a bad request error.
 */
package com.inet.msteams.bot;

import com.inet.annotations.InternalApi;
import com.inet.help.api.HelpPageContentPatcher;
import com.inet.http.PluginServlet;
import com.inet.http.servlet.ClientLocale;
import com.inet.lib.json.Json;
import com.inet.lib.util.IOFunctions;
import com.inet.msteams.MSTeamsPlugin;
import com.inet.plugin.Executable;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpAdminBackdoor;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.shared.servlet.ServletUtils;
import com.inet.usersandgroups.api.user.UserManager;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Servlet that receives the outgoing webhook calls of MS Teams and shows the bot help otherwise.
 */
@InternalApi
public class BotServlet extends HttpServlet implements PluginServlet
{
    /**
     * PathSpec of this servlet.
     */
    public static final String PATH_SPEC = "/bot/msteams";

    /**
     * Returns the constant that MSTeamsTokenPermission also lists as its allowed path.
     */
    @Override
    public @Nonnull String getPathSpec()
    {
        return PATH_SPEC;
    }

    @SuppressFBWarnings(value = { "SERVLET_CONTENT_TYPE", "UNVALIDATED_REDIRECT", "XSS_SERVLET" }, justification = "We require the correct content type but we are not relying on it for security."
        + " The redirect only takes the original URL and replaces a part with a fixed string."
        + " The sendError also only sends out a fixed string.")
    @Override
    public void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
    {
        // A missing content type, or any type not starting with "application/json", goes to the
        // help branch.
        String contentType = request.getContentType();
        if( contentType != null && contentType.startsWith( "application/json" ) )
        {
            // The whole body is read as UTF-8 first, since canHandle receives the raw string.
            String incoming = IOFunctions.readString( request.getInputStream(), StandardCharsets.UTF_8 );
            // find the first OutgoingWebhookHandler plugin that can handle the webhook call
            Optional<OutgoingWebhookHandler> optHandler =
                ServerPluginManager.getInstance().get( OutgoingWebhookHandler.class ).stream().filter( handler -> {
                    return handler.canHandle( incoming );
                } ).findFirst();
            // Both a handler and a current user account are needed; the user check runs only after
            // the handlers were asked.
            if( optHandler.isPresent() && UserManager.getInstance().getCurrentUserAccount() != null )
            {
                // parse the incoming data
                @SuppressWarnings("unchecked")
                Map<String, Object> jsonMap = (Map<String, Object>)new Json().fromJson( incoming, HashMap.class );
                // Exceptions from the handler or while writing the reply are rethrown as
                // ServletException.
                try
                {
                    // create a response
                    String message = optHandler.get().handle( request, jsonMap );
                    response.setContentType( "application/json" );
                    response.setStatus( HttpServletResponse.SC_OK );
                    response.getOutputStream().write( message.getBytes( StandardCharsets.UTF_8 ) );
                    response.getOutputStream().flush();
                }
                catch( Exception e )
                {
                    throw new ServletException( e );
                }
            }
            else
            {
                // if not handled, return an error
                MSTeamsPlugin.LOGGER.error( "No active user could be identified with the necessary HMAC secret token!" );
                // The failure reply uses status 200 and the same message format as a normal
                // answer, holding one text card.
                AdaptiveCardFormatter formatter = new AdaptiveCardFormatter();
                formatter.formatResponse( MSTeamsPlugin.MSG.getMsg( "bot.nouser" ) );
                String message = formatter.buildMessage();
                response.setContentType( "application/json" );
                response.setStatus( HttpServletResponse.SC_OK );
                response.getOutputStream().write( message.getBytes( StandardCharsets.UTF_8 ) );
                response.getOutputStream().flush();
            }
            return;
        }
        else if( ServerPluginManager.getInstance().isPluginLoaded( "help" ) )
        {
            // The help page handling is wrapped in an Executable that runs at once; it is reached
            // only when the help plugin is loaded.
            new Executable()
            {
                @Override
                @SuppressFBWarnings(value = { "UNVALIDATED_REDIRECT" }, justification = "The redirect only takes the original URL and replaces a part with a fixed string.")
                public void execute()
                {
                    HelpAdminBackdoor backdoor =
                        ServerPluginManager.getInstance().getSingleInstance( HelpAdminBackdoor.class );
                    HelpPageContentPatcher patcher = new HelpPageContentPatcher( backdoor );
                    try
                    {
                        // The base URL handed to the patcher joins the value of
                        // ProxyHttpServletRequest.getHttpServerPort with the context path.
                        String url =
                            String.valueOf( ProxyHttpServletRequest.getHttpServerPort( request ) ) + request.getContextPath();
                        // Renders the "msteams.botcommands" help page in the client locale of the
                        // current thread.
                        String pageContent = patcher.getPatchedHelpPageContent( ClientLocale.getThreadLocale(),
                                                                               "msteams.botcommands", false, url );
                        response.setStatus( HttpServletResponse.SC_OK );
                        response.setContentType( "text/html; charset=utf-8" );
                        response.setCharacterEncoding( "utf-8" );
                        response.getOutputStream().write( pageContent.getBytes( StandardCharsets.UTF_8 ) );
                    }
                    catch( Exception ex )
                    {
                        // Any failure while rendering falls back to a redirect to
                        // "/help/msteams.botcommands"; an IO error during that redirect is only
                        // logged.
                        try
                        {
                            response.sendRedirect( ServletUtils.createRedirectURL( request, "/help/msteams.botcommands" ) );
                        }
                        catch( IOException e )
                        {
                            MSTeamsPlugin.LOGGER.error( e );
                        }
                    }
                }
            }.execute();
            return;
        }
        // Reached only for non-JSON requests while the help plugin is not loaded.
        response.sendError( HttpServletResponse.SC_BAD_REQUEST, MSTeamsPlugin.MSG.getMsg( "bot.nohelp" ) );
    }
}
