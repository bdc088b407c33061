// The example host: does the host server's part for the MS Teams plug-in, on the stand-ins of stubs/.
package examplehost;

import com.inet.authentication.token.api.TokenPermissionGroup;
import com.inet.collaboration.bot.BotCommand;
import com.inet.config.ConfigKey;
import com.inet.config.ConfigurationManager;
import com.inet.http.PluginServlet;
import com.inet.http.servlet.SessionStore;
import com.inet.msteams.MSTeamsPlugin;
import com.inet.msteams.bot.OutgoingWebhookHandler;
import com.inet.plugin.HelpProviderContainer;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.help.HelpAdminBackdoor;
import com.inet.setupwizard.api.EmptyStepConfig;
import com.inet.setupwizard.api.SetupStep;
import com.inet.shared.servlet.ProxyHttpServletRequest;
import com.inet.usersandgroups.api.user.UserAccount;
import com.inet.usersandgroups.api.user.UserManager;

import jakarta.servlet.DispatcherType;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletInputStream;
import jakarta.servlet.http.HttpFilter;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * Loads the MS Teams plug-in into the stand-in host, runs its setup steps and serves its servlets on
 * 127.0.0.1. Its settings are system properties, listed in README.md.
 */
public class ExampleHost
{
    public static void main( String[] args ) throws Exception
    {
        Server server = start( System.getProperties() );
        System.out.println( "Serving the MS Teams bot at " + server.getURI().resolve( "bot/msteams" ) );
        server.join();
    }

    /**
     * Starts the host with the settings; the port 0 takes a free one.
     */
    public static Server start( Properties settings ) throws Exception
    {
        int port = Integer.parseInt( settings.getProperty( "host.port", "8080" ) );
        String plugins = settings.getProperty( "host.plugins", "taskplanner,taskplanner.helpdesk,authentication.token,setupwizard,help" );
        ServerPluginManager spm = ServerPluginManager.create( Arrays.asList( plugins.split( "," ) ) );
        String serverUrl = settings.getProperty( "host.serverurl", "http://127.0.0.1:" + port + "/" );
        ConfigurationManager.getInstance().getCurrent().put( ConfigKey.SERVER_URL.getKey(), serverUrl );
        if( spm.isPluginLoaded( "help" ) )
        {
            spm.register( HelpAdminBackdoor.class, new HelpAdminBackdoor() );
        }
        // the bot commands that other plug-ins of the host contribute
        spm.register( BotCommand.class, new SumCommand() );
        spm.register( BotCommand.class, new NoteCommand() );

        MSTeamsPlugin plugin = new MSTeamsPlugin();
        plugin.registerHelp( new HelpProviderContainer() );
        plugin.registerExtension( spm );
        plugin.init( spm );
        UserManager.getInstance().setReady();
        for( SetupStep step : spm.get( SetupStep.class ) )
        {
            step.execute( new EmptyStepConfig(), new HashMap<>() );
        }

        Server server = new Server();
        ServerConnector connector = new ServerConnector( server );
        connector.setHost( "127.0.0.1" );
        connector.setPort( port );
        server.addConnector( connector );
        ServletContextHandler context = new ServletContextHandler();
        UserAccount account = new UserAccount( settings.getProperty( "host.account", "admin" ), true, Set.of() );
        byte[] secret = Base64.getDecoder().decode( settings.getProperty( "host.secret", "c2FnnaB8GM9sNOUyRH0oxZDbhWnv" ) );
        context.addFilter( new FilterHolder( new TokenSignIn( secret, account ) ), "/*", EnumSet.of( DispatcherType.REQUEST ) );
        for( PluginServlet servlet : spm.get( PluginServlet.class ) )
        {
            context.addServlet( new ServletHolder( servlet ), servlet.getPathSpec() );
        }
        server.setHandler( context );
        server.start();
        return server;
    }

    /**
     * The host's token sign-in, kept plain: a request to a path that a registered token permission
     * allows, signed with "HMAC " + the base64 HMAC-SHA256 of its body under the secret, runs with
     * the account; any other request runs with none.
     */
    private static final class TokenSignIn extends HttpFilter
    {
        private final byte[] secret;

        private final UserAccount account;

        TokenSignIn( byte[] secret, UserAccount account )
        {
            this.secret = secret;
            this.account = account;
        }

        @Override
        protected void doFilter( HttpServletRequest request, HttpServletResponse response, FilterChain chain ) throws IOException, ServletException
        {
            byte[] body = request.getInputStream().readAllBytes();
            String path = request.getRequestURI().substring( request.getContextPath().length() );
            boolean allowed = ServerPluginManager.getInstance().get( TokenPermissionGroup.class ).stream()
                                                 .flatMap( group -> group.getPermissions().stream() )
                                                 .anyMatch( permission -> permission.getAllowedPaths().contains( path ) );
            String signature = "HMAC " + Base64.getEncoder().encodeToString( OutgoingWebhookHandler.calcHmacSha256( secret, body ) );
            UserManager.getInstance().setCurrentUserAccount( allowed && signature.equals( request.getHeader( "Authorization" ) ) ? account : null );
            SessionStore.setRootURL( ProxyHttpServletRequest.getHttpServerPort( request ) + request.getContextPath() + "/" );
            try
            {
                chain.doFilter( new HttpServletRequestWrapper( request )
                {
                    @Override
                    public ServletInputStream getInputStream()
                    {
                        return new BodyStream( body );
                    }
                }, response );
            }
            finally
            {
                UserManager.getInstance().setCurrentUserAccount( null );
                SessionStore.setRootURL( null );
            }
        }
    }

    /**
     * The body of a request, read again.
     */
    private static final class BodyStream extends ServletInputStream
    {
        private final ByteArrayInputStream in;

        BodyStream( byte[] body )
        {
            in = new ByteArrayInputStream( body );
        }

        @Override
        public int read()
        {
            return in.read();
        }

        @Override
        public int read( byte[] buffer, int offset, int length )
        {
            return in.read( buffer, offset, length );
        }

        @Override
        public boolean isFinished()
        {
            return in.available() == 0;
        }

        @Override
        public boolean isReady()
        {
            return true;
        }

        @Override
        public void setReadListener( ReadListener listener )
        {
            // A read listener is never taken here: the call always throws
            // UnsupportedOperationException, whereas the Servlet API's ServletInputStream takes
            // the listener on an async or upgraded request and throws IllegalStateException
            // otherwise or when it is set a second time.
            throw new UnsupportedOperationException( "the body is read already" );
        }
    }
}
