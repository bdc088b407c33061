// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.result;

/**
 * The kinds of job results that a result action takes.
 */
public enum ResultFlavor
{
    NONE
}
