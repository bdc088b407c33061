// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.action;

import com.inet.taskplanner.server.api.common.AbstractInfo;
import com.inet.taskplanner.server.api.field.Field;

import java.net.URL;
import java.util.List;

/**
 * What the editor shows of a result action.
 */
public class ResultActionInfo extends AbstractInfo
{
    private final List<String> tokens;

    /**
     * @param tokens the placeholders that the action resolves
     */
    public ResultActionInfo( String extensionName, String title, String description, URL icon, String helpKey, List<Field> fields,
                             List<String> tokens )
    {
        super( extensionName, title, description, icon, helpKey, fields );
        this.tokens = tokens;
    }
}
