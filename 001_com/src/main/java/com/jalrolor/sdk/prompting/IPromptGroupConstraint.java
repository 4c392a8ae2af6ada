/*
 * Constrains a prompt group by name and description, with a mandatory flag and starting and
 * finishing levels as ints; the interface sets no range or order between the two levels.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptGroupConstraint
{
  public abstract String getName();
 
  public abstract void setName(String name);
 
  public abstract String getDescription();
 
  public abstract void setDescription(String description);
 
  public abstract boolean getMandatory();
 
  public abstract void setMandatory(boolean mandatory);
 
  public abstract int getStartingLevel();
 
  public abstract void setStartingLevel(int startingLevel);
 
  public abstract int getFinishingLevel();
 
  public abstract void setFinishingLevel(int finishingLevel);
}
