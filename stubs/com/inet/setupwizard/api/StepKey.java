// Stand-in for the host server's API.
package com.inet.setupwizard.api;

/**
 * The id of a step.
 */
public record StepKey( String key )
{
}
