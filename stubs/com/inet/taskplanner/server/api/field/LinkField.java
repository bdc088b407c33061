// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.field;

/**
 * A link to another page.
 */
public class LinkField extends Field
{
    private final String url;

    private final String linkText;

    public LinkField( String key, String label, String url, String linkText )
    {
        super( key, label );
        this.url = url;
        this.linkText = linkText;
    }

    public String getUrl()
    {
        return url;
    }
}
