// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.job;

/**
 * The results of a job of a task.
 */
public class JobResultContainer
{
}
