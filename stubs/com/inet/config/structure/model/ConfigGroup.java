// Stand-in for the host server's API.
package com.inet.config.structure.model;

/**
 * A group of categories.
 */
public class ConfigGroup
{
}
