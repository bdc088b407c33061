// Stand-in for the host server's API.
package com.inet.setupwizard.api;

/**
 * The configuration of a step that asks nothing.
 */
public class EmptyStepConfig implements StepConfiguration
{
}
