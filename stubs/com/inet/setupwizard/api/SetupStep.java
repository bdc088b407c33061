// Stand-in for the host server's API.
package com.inet.setupwizard.api;

import com.inet.shared.utils.Version;

import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * A step of the setup wizard.
 */
public abstract class SetupStep
{
    public abstract StepKey stepKey();

    public abstract String getStepDisplayName();

    public abstract boolean hasPendingTasks();

    /**
     * @return the version from which on the step is due, null when it is always due
     */
    public abstract Version getMigrationVersion();

    public abstract SetupStepPriority getPriority();

    public abstract InfoMessageGetter getExecutionInfoMessage( StepConfiguration configuration );

    public abstract void execute( StepConfiguration configuration, Map<String, String> parameters ) throws StepExecutionException;

    /**
     * @return where the step tells what it is doing; the stand-in logs it
     */
    public Consumer<String> getStepExecutionProgressListener()
    {
        return Logger.getLogger( "SetupWizard" )::info;
    }
}
