/*
 * Names and describes a group of prompts, holds its prompts list and carries a string of LOV info
 * about it.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptGroup
{
  public abstract String getName();
 
  public abstract void setName(String name);
 
  public abstract String getDescription();
 
  public abstract void setDescription(String description);
 
  public abstract IPrompts getPrompts();
 
  public abstract void setPrompts(IPrompts prompts);
 
  public abstract String getLOVInfo();
 
  public abstract void setLOVInfo(String lovInfo);
}
