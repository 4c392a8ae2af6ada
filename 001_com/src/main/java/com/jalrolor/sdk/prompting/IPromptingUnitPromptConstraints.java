/*
 * Raw List of prompt constraints with a lookup by prompt name.
 */
package com.jalrolor.sdk.prompting;

import java.util.List;

public abstract interface IPromptingUnitPromptConstraints extends List
{
  public abstract IPromptingUnitPromptConstraint find(String promptName);
}
