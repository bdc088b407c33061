// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.common;

import java.util.List;

/**
 * The summary of a part of a task.
 */
public record SummaryInfo( List<SummaryEntry> entries )
{
}
