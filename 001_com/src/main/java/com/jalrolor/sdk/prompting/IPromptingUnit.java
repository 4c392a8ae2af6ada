/*
 * Describes one unit to prompt for by name and description, refers to its prompt group both by
 * string reference and by object, and attaches a constraint.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptingUnit
{
  public abstract String getName();
 
  public abstract void setName(String name);
 
  public abstract String getDescription();
 
  public abstract void setDescription(String description);
 
  public abstract String getPromptGroupRef();
 
  public abstract void setPromptGroupRef(String promptGroupRef);
 
  public abstract IPromptGroup getPromptGroup();
 
  public abstract void setPromptGroup(IPromptGroup promptGroup);
 
  public abstract IPromptingUnitConstraint getConstraint();
 
  public abstract void setConstraint(IPromptingUnitConstraint constraint);
}
