// Stand-in for the host server's API.
package com.inet.taskplanner.server.api;

import com.inet.id.GUID;
import com.inet.plugin.ServerPluginManager;
import com.inet.taskplanner.server.api.action.ResultActionDefinition;
import com.inet.taskplanner.server.api.action.ResultActionFactory;
import com.inet.taskplanner.server.api.error.TaskExecutionException;
import com.inet.taskplanner.server.api.error.ValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the tasks by id and runs them.
 */
public class TaskPlanner
{
    private static final TaskPlanner INSTANCE = new TaskPlanner();

    private final Map<GUID, TaskDefinition> tasks = new ConcurrentHashMap<>();

    public static TaskPlanner getInstance()
    {
        return INSTANCE;
    }

    public List<GUID> getAllTaskIDs()
    {
        return new ArrayList<>( tasks.keySet() );
    }

    /**
     * @return the task's definition, null when there is no such task
     */
    public TaskDefinition getTaskDefinition( GUID taskID )
    {
        return tasks.get( taskID );
    }

    /**
     * Stores the task's definition; an unknown id adds the task.
     */
    public void updateTask( GUID taskID, TaskDefinition definition )
    {
        tasks.put( taskID, definition );
    }

    /**
     * Runs the task: each result action is validated and created by the registered factory of its
     * extension name, then handles the job's results.
     */
    public void executeTask( GUID taskID ) throws ValidationException, TaskExecutionException
    {
        for( ResultActionDefinition definition : tasks.get( taskID ).getResultActions() )
        {
            ResultActionFactory<?> factory = ServerPluginManager.getInstance().get( ResultActionFactory.class ).stream()
                                                                .filter( f -> f.getExtensionName().equals( definition.getExtensionName() ) )
                                                                .findFirst().orElseThrow();
            factory.createAction( definition, taskID ).handle( new ArrayList<>() );
        }
    }
}
