/*
 * Declares the configuration key holding the configured incoming webhooks as an
 * IncomingWebhookList, with an empty array as default.
 */
package com.inet.msteams;

import com.inet.config.ConfigKey;

/**
 * Configuration keys of the incoming webhooks.
 */
public class IncomingWebhookConfig
{
    public static final ConfigKey incomingWebhooks = new ConfigKey( "msteams.incomingwebhooks", "[]",
                                                            IncomingWebhookList.class );
}
