/*
 * Describes the MS Teams result action to the task planner: it builds the form a user fills in,
 * checks the stored properties, creates the action and summarises a saved definition.
 * createActionInfo reads the configured webhook list and offers each webhook by its GUID, so a
 * definition stores the property "guid" rather than a URL, and buildSummary reads the same list to
 * turn that GUID back into a URL. Up to four action buttons form a chain in which each button
 * appears only once the one before it has a type other than "none", and validateProperties walks
 * the same chain, stopping at the first unused button. The overridden generic methods at the end
 * only cast the definition and delegate to the typed methods.
 */
package com.inet.msteams.taskplanner;

import com.inet.config.ConfigValue;
import com.inet.config.structure.model.LocalizedKey;
import com.inet.http.servlet.SessionStore;
import com.inet.id.GUID;
import com.inet.msteams.IncomingWebhookConfig;
import com.inet.msteams.IncomingWebhookList;
import com.inet.msteams.MSTeamsPlugin;
import com.inet.permissions.Permission;
import com.inet.permissions.SystemPermissionChecker;
import com.inet.taskplanner.server.api.action.ResultActionDefinition;
import com.inet.taskplanner.server.api.action.ResultActionFactory;
import com.inet.taskplanner.server.api.action.ResultActionHelper;
import com.inet.taskplanner.server.api.action.ResultActionInfo;
import com.inet.taskplanner.server.api.common.AbstractDefinition;
import com.inet.taskplanner.server.api.common.AbstractInfo;
import com.inet.taskplanner.server.api.common.SummaryEntry;
import com.inet.taskplanner.server.api.common.SummaryInfo;
import com.inet.taskplanner.server.api.error.ValidationException;
import com.inet.taskplanner.server.api.field.BooleanField;
import com.inet.taskplanner.server.api.field.Field;
import com.inet.taskplanner.server.api.field.FieldCondition;
import com.inet.taskplanner.server.api.field.LabelField;
import com.inet.taskplanner.server.api.field.LinkField;
import com.inet.taskplanner.server.api.field.SelectField;
import com.inet.taskplanner.server.api.field.TextField;
import com.inet.taskplanner.server.api.result.ResultFlavor;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

/**
 * Factory for the MS Teams result action of the task planner.
 */
public class TeamsResultActionFactory extends ResultActionFactory<MSTeamsResultAction> {

    /**
     * The configured incoming webhooks
     **/
    private final static ConfigValue<IncomingWebhookList> webhooksConfig = new ConfigValue<>(IncomingWebhookConfig.incomingWebhooks);

    /**
     * action extension-point for result 'result.msteams'
     */
    public TeamsResultActionFactory() {
        // The migration step matches saved actions against this same extension name, so the two
        // strings must stay equal.
        super("result.msteams" /*extension-point name*/);
    }

    //====================
    // ResultActionFactory function

    @Override
    public List<ResultFlavor> getSupportedFlavors(ResultActionDefinition definition) {
        // The definition argument is not consulted; every definition declares the single flavor
        // NONE.
        return Arrays.asList(ResultFlavor.NONE);
    }

    /**
     * The form is rebuilt from the current webhook configuration on each call, so webhooks added
     * or removed later appear the next time it is requested. Field order follows the order of the
     * fields list: webhook choice or notice, trustall, configuration hint, title, subtitle, then
     * three fields per button.
     */
    public ResultActionInfo createActionInfo( @Nullable GUID taskId) {
        URL webhookImg = getClass().getResource("/com/inet/msteams/taskplanner/taskplanner_teams_32.png");
        List<String> tokens = Arrays.asList("filename", "date", "time");
        List<Field> fields = new ArrayList<>();

        //the configured webhooks are offered by their name, keyed by their GUID
        IncomingWebhookList webhooks = webhooksConfig.get();
        // Each webhook becomes one option whose key is its GUID as a string and whose label is its
        // name; the list keeps the configuration order, which decides the default chosen below.
        ArrayList<LocalizedKey> workflowList = webhooks.stream()
                                                             .map(wf -> new LocalizedKey(wf.getGuid().toString(), wf.getName()))
                                                             .collect(Collectors.toCollection(ArrayList::new));

        // With no webhook configured, a notice label takes the place of both the selection and the
        // trustall checkbox, so a definition saved then holds no guid property.
        if(workflowList.size() > 0) {
            final SelectField workflowUrlsSelect = new SelectField("guid", MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.url"), workflowList);
            fields.add(workflowUrlsSelect);

            BooleanField trustCertField = new BooleanField("trustall", MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.trustall"));
            trustCertField.setConditions(new ArrayList<FieldCondition>()
            {{
                // Trustall is shown only while the URL of the selected webhook starts with "https".
                // The selected value is a webhook GUID, so it must differ from that of every other webhook.
                webhooks.stream().filter(wf -> !wf.getUrl().startsWith("https"))
                        .forEach(wf -> add(FieldCondition.visible(workflowUrlsSelect, FieldCondition.OP.notequal, wf.getGuid().toString())));
            }});
            fields.add(trustCertField);

            //Set first webhook as default
            workflowUrlsSelect.setValue(workflowList.get(0).getKey());

        }else {

            LabelField labelUrl = new LabelField("taskplanner.msteams.url.noneavailable", "", MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.url.noneavailable"));
            fields.add(labelUrl);
        }

        // Users with the configuration permission get a clickable link to the webhook settings
        // page; everyone else sees the same hint as plain text under the same field key.
        if(SystemPermissionChecker.checkAccess(Permission.CONFIGURATION)) {
            //adding a guide how to configure an webhook
            String guideTo;
            String sUrl = "configmanager/page/configuration.server/dialog/category.msteams";
            // When the session knows the root URL the link is that root followed directly by the
            // page path; otherwise the path is made relative by prefixing "../".
            String rootUrl = SessionStore.getRootURL();

            if (rootUrl != null) {
                guideTo = rootUrl + sUrl;
            } else {
                guideTo = "../" + sUrl;
            }

            LinkField linkField = new LinkField("taskplanner.msteams.hint.link",
                                                MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.hint"),
                                                guideTo,
                                                MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.hint.link")

            );
            fields.add(linkField);
        }else{
            //without configuration permission the hint is shown without a link
            LabelField hintLabel = new LabelField("taskplanner.msteams.hint.link",
                                                  MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.hint"),
                                                  MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.hint.link")
            );
            fields.add(hintLabel);
        }

        // The title is the one field validateProperties requires; the subtitle is optional and
        // buildSummary leaves it out when blank.
        TextField titleField = new TextField("title", MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.title"));
        titleField.setPlaceholder(MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.title.placeholder"));

        TextField subtitleField = new TextField("subtitle", MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.subtitle"));
        subtitleField.setPlaceholder(MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.subtitle.placeholder"));

        fields.add(titleField);
        fields.add(subtitleField);

        // Button 1 is always shown; each later type select gets a condition that shows it only
        // while the previous button's type is not "none".
        SelectField selectButton1 = addActionButtonFields(fields, 1);
        SelectField selectButton2 = addActionButtonFields(fields, 2);
        selectButton2.setConditions(Arrays.asList(FieldCondition.visible(selectButton1, FieldCondition.OP.notequal, "none")));
        SelectField selectButton3 = addActionButtonFields(fields, 3);
        selectButton3.setConditions(Arrays.asList(FieldCondition.visible(selectButton2, FieldCondition.OP.notequal, "none")));
        SelectField selectButton4 = addActionButtonFields(fields, 4);
        selectButton4.setConditions(Arrays.asList(FieldCondition.visible(selectButton3, FieldCondition.OP.notequal, "none")));

        return new ResultActionInfo(getExtensionName(),
                                    MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.name"),
                                    MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.description"),
                                    webhookImg,
                                    "taskplanner.action.msteams",
                                    fields, // fields for definition
                                    tokens); // the tokens

    }

    /**
     * Appends the type, label and URL fields for one button under the keys
     * "ActionButton<id>.type", ".text" and ".url", e.g. id 2 gives "ActionButton2.url";
     * validateProperties reads these same keys. The type select is returned so the caller can hang
     * the next button's visibility on it.
     */
    private SelectField addActionButtonFields(final List<Field> fields, int buttonId)
    {
        ArrayList<LocalizedKey> buttonLinkType = new ArrayList<>();
        buttonLinkType.add(new LocalizedKey("none", MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.none")));
        buttonLinkType.add(new LocalizedKey("url", MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.linkaction")));

        final SelectField buttonTypeField = new SelectField("ActionButton" + buttonId + ".type", "Action Button " + buttonId, buttonLinkType);
        // Defaulting to "none" keeps a new button switched off, which hides its label and URL
        // fields and, through the caller's condition, the next button's type select.
        buttonTypeField.setValue("none");
        final TextField buttonNameField = new TextField("ActionButton" + buttonId + ".text", "Button Label");
        buttonNameField.setConditions(Arrays.asList(
                FieldCondition.visible(buttonTypeField, FieldCondition.OP.notequal, "none")));

        final TextField buttonLinkField = new TextField("ActionButton" + buttonId + ".url", "Button URL");
        buttonLinkField.setConditions(Arrays.asList(
                FieldCondition.visible(buttonTypeField, FieldCondition.OP.notequal, "none")));

        fields.add(buttonTypeField);
        fields.add(buttonNameField);
        fields.add(buttonLinkField);
        
        return buttonTypeField;
    }

    /**
     * Validates the title and the URLs of the configured action buttons.
     */
    protected void validateProperties(ResultActionDefinition definition, @Nullable GUID taskId) throws ValidationException {
        // props is read with getOrDefault below, so a missing type key counts as "none".
        Map<String, String> props = definition.getProperties();

        //we need at least a title here
        String title = definition.getProperty("title");
        // A missing title and an empty one are rejected alike; a title made only of spaces passes
        // this check.
        if (title == null || title.isEmpty()) {
            throw new ValidationException(MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.titleRequired"));
        }

        // Buttons are checked in order and the first one of type "none" ends validation, matching
        // the form where a later button only appears once the earlier one is in use; e.g. types
        // url, none, url check only ActionButton1.url.
        if( props.getOrDefault("ActionButton1.type", "none").equals("none")) {
            return;
        }
        // Any type other than "none" counts as in use, so this button's URL is required and
        // checked.
        validateUrlProperty(props, "ActionButton1.url");

        if( props.getOrDefault("ActionButton2.type", "none").equals("none")) {
            return;
        }
        validateUrlProperty(props, "ActionButton2.url");

        if( props.getOrDefault("ActionButton3.type", "none").equals("none")) {
            return;
        }
        validateUrlProperty(props, "ActionButton3.url");

        if( props.getOrDefault("ActionButton4.type", "none").equals("none")) {
            return;
        }
        validateUrlProperty(props, "ActionButton4.url");
    }

    /**
     * Checks that the given URL property, without its placeholders, is an http URL
     * @param props the properties of the definition
     * @param url the key of the URL property
     */
    private void validateUrlProperty(Map<String, String> props, String url) throws ValidationException
    {
        // The second argument is the property key, not the URL itself.
        String checkURL = ResultActionHelper.getNonEmptyProperty(props, url);

        // matches tests the whole string, so a value that both starts with "{" and ends with "}",
        // such as "{a}/x/{b}", is skipped, while "{a}/x" is still checked.
        if(checkURL.matches("^\\{.*}")) {
            //No test for references
            return;
        }
        // Every {...} placeholder is removed before checking, e.g. "abc{id}def" becomes "abcdef",
        // so only the fixed text of the value has to form a valid URL.
        String fixedValue = checkURL.replaceAll("\\{[^}]*}", "");
        ResultActionHelper helper = new ResultActionHelper();
        fixedValue = helper.resolvePlaceholder("", fixedValue);

        // A value made only of placeholders and blanks is empty at this point and is reported as
        // missing rather than as malformed.
        if(fixedValue.trim().isEmpty()){
            throw new ValidationException(MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.error.noURL"));
        }

        // Both the URI parse and the conversion to a URL must succeed; toURL throws for a relative
        // URI or an unknown protocol, and any such exception is wrapped with its message in a
        // ValidationException.
        try{
            URI uri = new URI(fixedValue);
            uri.toURL();
        }catch (Exception e ){
            throw new ValidationException(MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.error.notAnURI"), e.getLocalizedMessage());
        }

        // The prefix test is case-sensitive and lets both http and https through; schemes that
        // toURL accepted, such as ftp or file, are rejected here.
        if( ! fixedValue.startsWith("http"))
        {
            throw new ValidationException(MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.error.noHttpPrefix"));
        }
    }

    /**
     * The created action receives only the definition; the task id is not passed on.
     */
    protected MSTeamsResultAction createResultAction(ResultActionDefinition definition, GUID taskId) {
        return new MSTeamsResultAction(definition);
    }

    /**
     * Lists the webhook URL, the trustall choice only for https URLs, the title, and the subtitle
     * only when it is not blank.
     */
    public SummaryInfo buildSummary(ResultActionDefinition definition) {
        List<SummaryEntry> entries = new ArrayList<>();
        Map<String, String> properties = definition.getProperties();

        IncomingWebhookList webhookList = webhooksConfig.get();

        String webhookGuidStr = ResultActionHelper.getNonEmptyProperty(properties, "guid");

        //get the URL of the selected webhook
        String url = webhookList.stream()
                                .filter(wf -> wf.getGuid().toString().equals(webhookGuidStr))
                                .findFirst()
                                .map(webhook -> webhook.getUrl())
                                .orElse("");

        String subtitle = ResultActionHelper.getNonEmptyProperty(properties, "subtitle");
        boolean trustAll = Boolean.parseBoolean(ResultActionHelper.getNonEmptyProperty(properties, "trustall", "false"));

        entries.add(new SummaryEntry(MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.url"), url));

        // Lowercasing first means an "HTTPS" prefix also gets the trustall line; for any other
        // URL, including an empty one, the line is left out.
        if( url.toLowerCase().startsWith("https")) {
            entries.add(new SummaryEntry(MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.trustall"),
                    MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.trustall." + (trustAll ? "true" : "false"))));
        }
        entries.add(new SummaryEntry(MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.title"), ResultActionHelper.getNonEmptyProperty(properties, "title")));
        if(!subtitle.trim().isEmpty())
        {
            entries.add(new SummaryEntry(MSTeamsPlugin.MSG.getMsg("taskplanner.msteams.resulthandler.subtitle"), ResultActionHelper.getNonEmptyProperty(properties, "subtitle")));
        }
        return new SummaryInfo(entries);
    }

    /**
     * This override and the three below only cast to ResultActionDefinition and delegate, so a
     * definition of any other type ends in a ClassCastException.
     */
    @Override
    public SummaryInfo getSummary(AbstractDefinition definition) {
        return buildSummary((ResultActionDefinition)definition);
    }

    @Override
    protected Object createInstanceFrom(AbstractDefinition definition, GUID taskID) {
        return createResultAction((ResultActionDefinition)definition, taskID);
    }

    @Override
    protected void validate(AbstractDefinition definition, @Nullable GUID taskID) throws ValidationException {
        validateProperties((ResultActionDefinition)definition, taskID);
    }

    @Override
    public AbstractInfo getInformation(@Nullable GUID taskID) {
        return createActionInfo(taskID);
    }

}
