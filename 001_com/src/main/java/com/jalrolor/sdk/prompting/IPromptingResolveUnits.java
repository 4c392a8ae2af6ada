/*
 * Raw List of resolve units that also carries a user-data string and LOV missing info, and finds a
 * unit by its name together with its prompt group reference.
 */
package com.jalrolor.sdk.prompting;

import java.util.List;

public abstract interface IPromptingResolveUnits extends List
{
  public abstract String getUserData();
 
  public abstract void setUserData(String userData);
 
  public abstract IPromptGroups getLOVMissingInfo();
 
  public abstract void setLOVMissingInfo(IPromptGroups lovMissingInfo);
 
  public abstract IPromptingResolveUnit find(String name, String promptGroupRef);
}
