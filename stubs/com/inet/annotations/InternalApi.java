// Stand-in for the host server's API.
package com.inet.annotations;

/**
 * Marks a type that is not part of the public API.
 */
public @interface InternalApi
{
}
