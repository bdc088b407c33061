// Stand-in for the host server's API.
package com.inet.setupwizard.basicsteps;

import com.inet.setupwizard.api.SetupStep;
import com.inet.setupwizard.api.StepExecutionException;
import com.inet.usersandgroups.api.user.UserManager;

import java.util.function.Consumer;

/**
 * Lets a step wait for the user manager.
 */
public class UserManagerWait
{
    /**
     * Returns once the user manager has started; tells the listener that the step waits.
     */
    public static void waitForUserManagerVeto( Consumer<String> listener, SetupStep step ) throws StepExecutionException
    {
        listener.accept( step.getStepDisplayName() + ": waiting for the user manager" );
        try
        {
            UserManager.getInstance().awaitReady();
        }
        catch( InterruptedException e )
        {
            Thread.currentThread().interrupt();
            throw new StepExecutionException( e );
        }
    }
}
