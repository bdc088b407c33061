// Stand-in for the host server's API.
package com.inet.setupwizard.api;

/**
 * Gives the message that tells what a step does.
 */
public interface InfoMessageGetter
{
    String getMessage();
}
