// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.common;

/**
 * A line of a summary.
 */
public record SummaryEntry( String label, String value )
{
}
