package com.inet.msteams.taskplanner.setup;

import com.inet.config.ConfigValue;
import com.inet.config.ConfigurationManager;
import com.inet.id.GUID;
import com.inet.lib.json.Json;
import com.inet.msteams.IncomingWebhookConfig;
import com.inet.msteams.IncomingWebhookList;
import com.inet.msteams.MSTeamsPlugin;
import com.inet.setupwizard.api.AutoSetupStep;
import com.inet.setupwizard.api.EmptyStepConfig;
import com.inet.setupwizard.api.InfoMessageGetter;
import com.inet.setupwizard.api.SetupStepPriority;
import com.inet.setupwizard.api.StepConfiguration;
import com.inet.setupwizard.api.StepExecutionException;
import com.inet.setupwizard.api.StepKey;
import com.inet.setupwizard.basicsteps.UserManagerWait;
import com.inet.shared.utils.Version;
import com.inet.taskplanner.server.api.TaskDefinition;
import com.inet.taskplanner.server.api.TaskPlanner;
import com.inet.taskplanner.server.api.action.ResultActionDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Migrate the configured webhooks to get a GUID for each config entry.
 * Also migrate all task planner actions to use the GUID instead of the former <code>url</code> property.
 * 
 * Implementation details: 
 * 1. Request the GUID of every configured webhook and write the webhook list back to the configuration.
 * 2. Migrate the Task planner action
 *    
 *       - gather task planner from `com.inet.taskplanner.server.api.TaskPlanner.getInstance()`
 *       - get task definition `com.inet.taskplanner.server.api.TaskPlanner.getTaskDefinition(com.inet.id.GUID)`
 *       - get result actions from `com.inet.taskplanner.server.api.TaskDefinition.getResultActions()`
 *       - check if `extension` is result.msteams
 *       - if yes, replace the action by a copy with the matching webhook GUID
 *       - keep a flag, if an action has been changed.
 *       - if yes, call `com.inet.taskplanner.server.api.TaskPlanner.updateTask(com.inet.id.GUID,
 *         com.inet.taskplanner.server.api.TaskDefinition)`
 */
public class TeamsActionGuidMigrationStep extends AutoSetupStep
{

	/**
	 * The configured incoming webhooks
	 */
	private final static ConfigValue<IncomingWebhookList> webhookConfig = new ConfigValue<>(IncomingWebhookConfig.incomingWebhooks);

	/**
	 * This key identifies the step to the setup wizard, so it must stay the same once released.
	 */
	public final static StepKey KEY = new StepKey("TeamsActionToGuidMigrationStep");

	@Override
	public StepKey stepKey() {
		return KEY;
	}

	@Override
	public String getStepDisplayName()
	{
		return MSTeamsPlugin.MSG.getMsg("TeamsActionToGuidMigrationStep");
	}

	@Override
	public boolean hasPendingTasks()
	{
		// Always reports pending work, so the wizard decides whether to run the step from the
		// migration version alone.
		return true;
	}

	@Override
	public @Nullable Version getMigrationVersion()
	{
		return new Version("24.10.42");
	}

	/**
	 * Gives every webhook a GUID and rewrites each stored Teams action to refer to a webhook by
	 * GUID.
	 */
	public void migrateToGuid(EmptyStepConfig config, Map<String, String> parametersToReplace) throws StepExecutionException
	{
		//wait for the user manager before changing the configuration
		UserManagerWait.waitForUserManagerVeto(getStepExecutionProgressListener(), this);

		IncomingWebhookList webhooks = webhookConfig.get();


		//request the GUID of every webhook and write the webhooks back to the configuration
		webhooks.forEach(incomingWebhook -> incomingWebhook.getGuid());
		// getGuid is called on every entry before the list is serialized, so the written
		// configuration holds the same GUIDs that are put into the actions below.
		ConfigurationManager.getInstance().getCurrent().put(IncomingWebhookConfig.incomingWebhooks.getKey(), new Json().toJson(webhooks));


		TaskPlanner taskPlanner = TaskPlanner.getInstance();
		List<GUID> allTaskIDs = taskPlanner.getAllTaskIDs();

		for (GUID guid : allTaskIDs)
		{
			TaskDefinition taskDefinition = taskPlanner.getTaskDefinition(guid);
			// Task IDs without a definition are skipped.
			if( taskDefinition == null)
				continue;

			boolean bChanged = false;

			// Loops over a copy so that removing and adding actions on the definition does not
			// disturb the iteration.
			List<ResultActionDefinition> resultActions = new ArrayList<>(taskDefinition.getResultActions());
			for (ResultActionDefinition action : resultActions) {
				if (!"result.msteams".equals(action.getExtensionName())) {
					continue;
				}

				// The replacement copies all existing properties, including the former "url", and
				// uses the same extension name.
				ResultActionDefinition newResultAction = new ResultActionDefinition("result.msteams", action.getProperties());

				// The stored "url" value is compared with each webhook's URL. If nothing matches,
				// "guid" is set to an empty string.
				String oldUrl = action.getProperty("url");
				String newGuid = webhooks.stream()
						.filter(webhook ->Objects.equals(oldUrl, webhook.getUrl()))
						.map(webhook -> webhook.getGuid().toString())
						.findFirst().orElse("");

				newResultAction.setProperty("guid", newGuid );
				// The execution qualification is copied over so the rewritten action runs under
				// the same conditions as before.
				newResultAction.setExecutionQualification(action.getExecutionQualification());

				taskDefinition.removeResultAction(action);
				taskDefinition.addResultAction(newResultAction);

				bChanged = true;
			}
			// Only tasks that contained a Teams action are saved again.
			if( bChanged) {
				taskPlanner.updateTask(guid, taskDefinition);
			}

		}

	}

	@Override
	public SetupStepPriority getPriority()
	{
		return new SetupStepPriority(5247);
	}

	public InfoMessageGetter createInfoMessage( EmptyStepConfig config) {
		return () -> MSTeamsPlugin.MSG.getMsg("TeamsActionToGuidMigrationStep");
	}

	@Override
	public InfoMessageGetter getExecutionInfoMessage(StepConfiguration configuration) {
		return createInfoMessage((EmptyStepConfig) configuration);
	}

	@Override
	public void execute(StepConfiguration configuration, Map map) throws StepExecutionException {
		migrateToGuid((EmptyStepConfig) configuration, map);
	}
}
