// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.field;

import com.inet.config.structure.model.LocalizedKey;

import java.util.List;

/**
 * A field to choose one of the options by its key.
 */
public class SelectField extends Field
{
    private final List<LocalizedKey> options;

    private String value;

    public SelectField( String key, String label, List<LocalizedKey> options )
    {
        super( key, label );
        this.options = options;
    }

    public List<LocalizedKey> getOptions()
    {
        return options;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }
}
