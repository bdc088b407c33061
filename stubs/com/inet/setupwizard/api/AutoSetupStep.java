// Stand-in for the host server's API.
package com.inet.setupwizard.api;

/**
 * A step that runs without asking the user, with an EmptyStepConfig.
 */
public abstract class AutoSetupStep extends SetupStep
{
}
