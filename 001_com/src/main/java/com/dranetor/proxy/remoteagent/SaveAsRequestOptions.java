/*
 * Holds one integer constant for the default save-as option.
 */
package com.dranetor.proxy.remoteagent;

public final class SaveAsRequestOptions
{
    public static final int SAVE_AS_DEFAULT = 1;
}
