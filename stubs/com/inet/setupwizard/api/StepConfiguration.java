// Stand-in for the host server's API.
package com.inet.setupwizard.api;

/**
 * What the user chose for a step.
 */
public interface StepConfiguration
{
}
