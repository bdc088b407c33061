// Stand-in for the host server's API.
package com.inet.plugin.help;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The help plug-in's access to its pages: the page of a key is the resource help/KEY.html.
 */
public class HelpAdminBackdoor
{
    /**
     * @return the page's HTML, null when there is no such page
     */
    public String getPageContent( String key ) throws IOException
    {
        try( InputStream in = HelpAdminBackdoor.class.getResourceAsStream( "/help/" + key + ".html" ) )
        {
            return in == null ? null : new String( in.readAllBytes(), StandardCharsets.UTF_8 );
        }
    }
}
