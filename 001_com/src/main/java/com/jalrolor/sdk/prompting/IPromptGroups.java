/*
 * Raw List with no extra members, so each element comes back as Object.
 */
package com.jalrolor.sdk.prompting;

import java.util.List;

public abstract interface IPromptGroups extends List
{
}
