// Stand-in for the host server's API.
package com.inet.taskplanner.server.api;

import com.inet.taskplanner.server.api.action.ResultActionDefinition;
import com.inet.taskplanner.server.api.trigger.TriggerDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A task: its triggers and the result actions that run when it is executed.
 */
public class TaskDefinition
{
    private final String name;

    private final List<TriggerDefinition> triggers = new ArrayList<>();

    private final List<ResultActionDefinition> resultActions = new ArrayList<>();

    public TaskDefinition( String name )
    {
        this.name = name;
    }

    public void addTrigger( TriggerDefinition trigger )
    {
        triggers.add( trigger );
    }

    public void addResultAction( ResultActionDefinition action )
    {
        resultActions.add( action );
    }

    public List<ResultActionDefinition> getResultActions()
    {
        return resultActions;
    }

    public void removeResultAction( ResultActionDefinition action )
    {
        resultActions.remove( action );
    }
}
