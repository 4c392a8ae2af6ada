/*
 * Declares a per-prompt constraint keyed by prompt name, with default and current values and a
 * read-only flag.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingUnitPromptConstraint {
   String getPromptName();
   void setPromptName(String promptName);

   IValues getDefaultValues();
   void setDefaultValues(IValues defaultValues);

   IValues getCurrentValues();
   void setCurrentValues(IValues currentValues);

   boolean getReadOnly();
   void setReadOnly(boolean readOnly);
}
