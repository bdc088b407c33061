// Stand-in for the host server's API.
package com.inet.config.structure.model;

/**
 * An action that the validation asks the editor for.
 */
public class ConfigConditionAction
{
}
