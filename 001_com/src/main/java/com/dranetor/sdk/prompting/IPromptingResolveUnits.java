/*
 * Declares a list of resolve units that carries user data, a lookup by name and prompt group
 * reference, and LOV missing-info groups.
 */
package com.dranetor.sdk.prompting;

import java.util.List;

public interface IPromptingResolveUnits extends List<IPromptingResolveUnit> {
   String getUserData();
   void setUserData(String userData);

   IPromptingResolveUnit find(String name, String promptGroupRef);

   // LOV Missing Info
   IPromptGroups getLOVMissingInfo();
   void setLOVMissingInfo(IPromptGroups missingInfo);
}
