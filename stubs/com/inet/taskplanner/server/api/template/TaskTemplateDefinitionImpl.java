// Stand-in for the host server's API.
package com.inet.taskplanner.server.api.template;

import com.inet.classloader.I18nMessages;
import com.inet.taskplanner.server.api.TaskDefinition;

import java.util.List;

/**
 * A template with a title and description from the messages, of which only the visible fields are
 * shown to the user.
 */
public class TaskTemplateDefinitionImpl implements TaskTemplateDefinition
{
    private final String key;

    private final I18nMessages messages;

    private final String titleKey;

    private final String descriptionKey;

    private final TaskDefinition taskDefinition;

    private final List<String> visibleFields;

    public TaskTemplateDefinitionImpl( String key, I18nMessages messages, String titleKey, String descriptionKey,
                                       TaskDefinition taskDefinition, List<String> visibleFields )
    {
        this.key = key;
        this.messages = messages;
        this.titleKey = titleKey;
        this.descriptionKey = descriptionKey;
        this.taskDefinition = taskDefinition;
        this.visibleFields = visibleFields;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public TaskDefinition getTaskDefinition()
    {
        return taskDefinition;
    }
}
