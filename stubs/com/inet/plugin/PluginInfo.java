// Stand-in for the host server's API.
package com.inet.plugin;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * What the server needs to know of a plug-in before it loads it.
 */
@Retention( RetentionPolicy.RUNTIME )
public @interface PluginInfo
{
    String id();

    String version();

    String group();

    String dependencies();

    String optionalDependencies();

    String packages();

    String external();

    String internal();

    String initAfter();

    String icon();

    String flags();
}
