// Stand-in for the host server's API.
package com.inet.config.structure.model;

/**
 * A group of properties in a category.
 */
public record ConfigPropertyGroup( int sortIndex, String key, String name )
{
}
