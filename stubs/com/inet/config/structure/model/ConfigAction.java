// Stand-in for the host server's API.
package com.inet.config.structure.model;

/**
 * A button of a property, such as "add" of a table.
 */
public record ConfigAction( String label )
{
}
