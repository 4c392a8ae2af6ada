/*
 * Looks up objects by type and name, and gets or sets LOV missing info for prompt groups.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptingInfoProvider
{
  public abstract Object getObject(String objectType, String objectName);
 
  public abstract IPromptGroups getLOVMissingInfo(IPromptGroups promptGroups);
 
  public abstract void setLOVMissingInfo(IPromptGroups promptGroups);
}
