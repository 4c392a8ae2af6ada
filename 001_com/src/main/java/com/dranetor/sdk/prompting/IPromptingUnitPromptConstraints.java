/*
 * Declares a list of prompt constraints with lookup by prompt name.
 */
package com.dranetor.sdk.prompting;

import java.util.List;

public interface IPromptingUnitPromptConstraints extends List<IPromptingUnitPromptConstraint>{
   IPromptingUnitPromptConstraint find(String promptName);
}
