/*
 * Raw List with no extra members, so element types go unchecked.
 */
package com.jalrolor.sdk.prompting;

import java.util.List;

public abstract interface IPromptGroupConstraints extends List
{
}
