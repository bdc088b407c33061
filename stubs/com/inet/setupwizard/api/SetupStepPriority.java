// Stand-in for the host server's API.
package com.inet.setupwizard.api;

/**
 * Where a step stands in the order of the steps.
 */
public record SetupStepPriority( int priority )
{
}
