// Stand-in for the host server's API.
package com.inet.annotations;

/**
 * Marks a class that is written to and read from JSON.
 */
public @interface JsonData
{
}
