// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.action;

import com.inet.taskplanner.server.api.common.AbstractDefinition;

import java.util.HashMap;
import java.util.Map;

/**
 * A stored result action of a task: the extension that runs it, its properties and when it runs.
 */
public class ResultActionDefinition extends AbstractDefinition
{
    private final String extensionName;

    private final Map<String, String> properties;

    private String executionQualification;

    /**
     * @param properties copied, so that the definition and the caller's map stay apart
     */
    public ResultActionDefinition( String extensionName, Map<String, String> properties )
    {
        this.extensionName = extensionName;
        this.properties = new HashMap<>( properties );
    }

    public String getExtensionName()
    {
        return extensionName;
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }

    public String getProperty( String key )
    {
        return properties.get( key );
    }

    public void setProperty( String key, String value )
    {
        properties.put( key, value );
    }

    /**
     * @return on which outcome of the jobs the action runs, null for always
     */
    public String getExecutionQualification()
    {
        return executionQualification;
    }

    public void setExecutionQualification( String executionQualification )
    {
        this.executionQualification = executionQualification;
    }
}
