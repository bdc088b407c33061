// Stand-in for the host server's API.
package com.inet.help.api;

import com.inet.plugin.help.HelpAdminBackdoor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * Gives a help page with the server's URL patched in.
 */
public class HelpPageContentPatcher
{
    private final HelpAdminBackdoor backdoor;

    public HelpPageContentPatcher( HelpAdminBackdoor backdoor )
    {
        this.backdoor = backdoor;
    }

    /**
     * @return the page of the key with each {serverurl} replaced by the URL
     * @throws FileNotFoundException when there is no such page
     */
    public String getPatchedHelpPageContent( Locale locale, String key, boolean embedded, String serverUrl ) throws IOException
    {
        String page = backdoor.getPageContent( key );
        if( page == null )
        {
            throw new FileNotFoundException( key );
        }
        return page.replace( "{serverurl}", serverUrl );
    }
}
