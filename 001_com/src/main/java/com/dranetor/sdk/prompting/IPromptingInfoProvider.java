/*
 * Declares object lookup by info object and key, and access to LOV missing-info groups.
 */
package com.dranetor.sdk.prompting;

public interface IPromptingInfoProvider
{
   Object getObject(String infoObj, String key);

   // LOV MissingInfo
   IPromptGroups getLOVMissingInfo(IPromptGroups missingInfo);
   void setLOVMissingInfo(IPromptGroups missingInfo);
}
