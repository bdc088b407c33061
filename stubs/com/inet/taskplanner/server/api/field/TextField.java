// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.field;

/**
 * A field for a line of text.
 */
public class TextField extends Field
{
    private String placeholder;

    public TextField( String key, String label )
    {
        super( key, label );
    }

    /**
     * @param placeholder the text shown while the field is empty
     */
    public void setPlaceholder( String placeholder )
    {
        this.placeholder = placeholder;
    }
}
