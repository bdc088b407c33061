// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.trigger;

import java.util.Map;

/**
 * A trigger of a task: the extension that fires it and its properties.
 */
public record TriggerDefinition( String extensionName, Map<String, String> properties )
{
}
