// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.common;

import com.inet.taskplanner.server.api.field.Field;

import java.net.URL;
import java.util.List;

/**
 * What the editor shows of a part of a task: its title, description, icon, help and fields.
 */
public abstract class AbstractInfo
{
    private final String extensionName;

    private final String title;

    private final String description;

    private final URL icon;

    private final String helpKey;

    private final List<Field> fields;

    protected AbstractInfo( String extensionName, String title, String description, URL icon, String helpKey, List<Field> fields )
    {
        this.extensionName = extensionName;
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.helpKey = helpKey;
        this.fields = fields;
    }

    public List<Field> getFields()
    {
        return fields;
    }
}
