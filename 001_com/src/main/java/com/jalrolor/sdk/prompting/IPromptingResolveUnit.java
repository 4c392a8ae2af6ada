/*
 * Names a resolved unit and links it to a prompt group both by a string reference and by the group
 * object itself.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptingResolveUnit
{
  public abstract String getName();
 
  public abstract void setName(String name);
 
  public abstract String getPromptGroupRef();
 
  public abstract void setPromptGroupRef(String promptGroupRef);
 
  public abstract IPromptGroup getPromptGroup();
 
  public abstract void setPromptGroup(IPromptGroup promptGroup);
}
