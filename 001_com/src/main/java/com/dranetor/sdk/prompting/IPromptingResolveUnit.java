/*
 * Declares a named unit that links a prompt group reference to its prompt group object.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingResolveUnit {
   String getName();
   void setName(String name);

   String getPromptGroupRef();
   void setPromptGroupRef(String promptGroupRef);

   IPromptGroup getPromptGroup();
   void setPromptGroup(IPromptGroup promptGroup);
}
