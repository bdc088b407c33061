// Stand-in for the host server's API.
package com.inet.config.structure;

/**
 * The structure of the configuration that the providers contribute.
 */
public interface ConfigStructure
{
    /**
     * Whether a provider saved a value.
     */
    enum SaveState
    {
        SAVE, NONE
    }
}
