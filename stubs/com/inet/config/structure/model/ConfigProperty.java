// Stand-in for the host server's API.
package com.inet.config.structure.model;

/**
 * A property of a property group.
 *
 * @param details what the type needs beside the value, such as the actions and columns of a table
 */
public record ConfigProperty( int sortIndex, String key, String type, String label, String value, Object details, String description )
{
}
