/*
 * Declares a prompting unit: name, description, a prompt group given both by reference string and
 * by object, and a constraint, all settable.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingUnit {
   String getName();
   void setName(String name);

   String getDescription();
   void setDescription(String description);

   String getPromptGroupRef();
   void setPromptGroupRef(String promptGroupRef);

   IPromptGroup getPromptGroup();
   void setPromptGroup(IPromptGroup promptGroup);

   IPromptingUnitConstraint getConstraint();
   void setConstraint(IPromptingUnitConstraint constraint);
}
