// Stand-in for the host server's API.
package com.inet.config.structure.model;

import com.inet.config.ConfigKey;

/**
 * A message of the validation about the value of a key.
 */
public record ConfigValidationMsg( Type type, String message, ConfigKey key )
{
    public enum Type
    {
        Invalid
    }
}
