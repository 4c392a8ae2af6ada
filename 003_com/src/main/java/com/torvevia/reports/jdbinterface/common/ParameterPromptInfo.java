/*
 * Adds no members to ParameterInfo, so it behaves exactly like one.
 */
package com.torvevia.reports.jdbinterface.common;

public class ParameterPromptInfo extends ParameterInfo
{

}
