/*
 * Limits a prompting unit to a starting and finishing level and holds its per-prompt constraints
 * as a list.
 */
package com.jalrolor.sdk.prompting;

public abstract interface IPromptingUnitConstraint
{
  public abstract int getStartingLevel();
 
  public abstract void setStartingLevel(int startingLevel);
 
  public abstract int getFinishingLevel();
 
  public abstract void setFinishingLevel(int finishingLevel);
 
  public abstract IPromptingUnitPromptConstraints getPromptConstraints();
 
  public abstract void setPromptConstraints(IPromptingUnitPromptConstraints promptConstraints);
}
