// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.action;

import com.inet.taskplanner.server.api.error.TaskExecutionException;
import com.inet.taskplanner.server.api.job.JobResultContainer;

import java.util.List;

/**
 * What a task does with the results of its jobs.
 */
public abstract class ResultAction
{
    private volatile int progress;

    /**
     * @param progress the part done, in percent
     */
    protected void setProgress( int progress )
    {
        this.progress = progress;
    }

    public int getProgress()
    {
        return progress;
    }

    public abstract void handle( List<JobResultContainer> resultList ) throws TaskExecutionException;

    public abstract void stopRequested();
}
