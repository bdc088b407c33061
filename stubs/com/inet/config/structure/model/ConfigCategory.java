// Stand-in for the host server's API.
package com.inet.config.structure.model;

/**
 * A category of a category group, a page of the configuration.
 */
public record ConfigCategory( int sortIndex, String key, String name, String helpKey )
{
}
