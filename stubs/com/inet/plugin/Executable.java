// Stand-in for the host server's API.
package com.inet.plugin;

/**
 * A piece of work.
 */
public interface Executable
{
    void execute();
}
