// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.action;

import com.inet.id.GUID;
import com.inet.taskplanner.server.api.common.AbstractDefinition;
import com.inet.taskplanner.server.api.common.AbstractInfo;
import com.inet.taskplanner.server.api.common.SummaryInfo;
import com.inet.taskplanner.server.api.error.ValidationException;
import com.inet.taskplanner.server.api.result.ResultFlavor;

import java.util.List;

/**
 * A kind of result action: its editor, validation and summary, and the actions it creates.
 */
public abstract class ResultActionFactory<T extends ResultAction>
{
    private final String extensionName;

    public ResultActionFactory( String extensionName )
    {
        this.extensionName = extensionName;
    }

    public String getExtensionName()
    {
        return extensionName;
    }

    public abstract List<ResultFlavor> getSupportedFlavors( ResultActionDefinition definition );

    /**
     * @return the editor's fields for a task, null for a new one
     */
    public abstract AbstractInfo getInformation( GUID taskID );

    public abstract SummaryInfo getSummary( AbstractDefinition definition );

    protected abstract void validate( AbstractDefinition definition, GUID taskID ) throws ValidationException;

    protected abstract Object createInstanceFrom( AbstractDefinition definition, GUID taskID );

    /**
     * The task planner's way in: validates the definition, then creates the action from it.
     */
    @SuppressWarnings( "unchecked" )
    public final T createAction( AbstractDefinition definition, GUID taskID ) throws ValidationException
    {
        validate( definition, taskID );
        return (T)createInstanceFrom( definition, taskID );
    }
}
