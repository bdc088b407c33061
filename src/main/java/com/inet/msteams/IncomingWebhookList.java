package com.inet.msteams;

import java.util.ArrayList;

/**
 * List of configured incoming webhooks.
 */
public class IncomingWebhookList extends ArrayList<IncomingWebhook>
{

}
