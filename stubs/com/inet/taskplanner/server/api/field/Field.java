// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.field;

import java.util.List;

/**
 * A field of the task planner's editor, shown while its conditions hold.
 */
public abstract class Field
{
    private final String key;

    private final String label;

    private List<FieldCondition> conditions = List.of();

    protected Field( String key, String label )
    {
        this.key = key;
        this.label = label;
    }

    public String getKey()
    {
        return key;
    }

    public String getLabel()
    {
        return label;
    }

    public List<FieldCondition> getConditions()
    {
        return conditions;
    }

    public void setConditions( List<FieldCondition> conditions )
    {
        this.conditions = conditions;
    }
}
