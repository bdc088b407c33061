// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.common;

/**
 * Base of the stored parts of a task.
 */
public abstract class AbstractDefinition
{
}
