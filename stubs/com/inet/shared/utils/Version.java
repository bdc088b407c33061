// Stand-in for the host server's API.
package com.inet.shared.utils;

/**
 * A version number such as 24.10.42.
 */
public record Version( String version )
{
}
