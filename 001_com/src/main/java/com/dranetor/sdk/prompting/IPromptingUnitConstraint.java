/*
 * Declares a unit constraint with integer starting and finishing levels and a list of per-prompt
 * constraints.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingUnitConstraint
{
   int getStartingLevel();
   void setStartingLevel(int startingLevel);

   int getFinishingLevel();
   void setFinishingLevel(int finishingLevel);

   IPromptingUnitPromptConstraints getPromptConstraints();
   void setPromptConstraints(IPromptingUnitPromptConstraints promptConstraints);
}
