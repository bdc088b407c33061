// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.template;

import com.inet.taskplanner.server.api.TaskDefinition;

/**
 * A ready task that a user can start a new task from.
 */
public interface TaskTemplateDefinition
{
    /**
     * @return whether the current user is offered the template
     */
    boolean isAvailable();

    TaskDefinition getTaskDefinition();
}
