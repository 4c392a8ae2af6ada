/*
 * Holds a single option code, defaultOption, whose value is 1.
 */
package com.jalrolor.proxy.remoteagent;

public final class SaveAsRequestOptions
{
   public static final int defaultOption = 1;

}
