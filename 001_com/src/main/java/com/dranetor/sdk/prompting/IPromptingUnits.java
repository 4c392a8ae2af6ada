/*
 * Declares a unit list with user data and name-plus-group-reference lookup.
 */
package com.dranetor.sdk.prompting;

import java.util.List;

public interface IPromptingUnits extends List<IPromptingUnit>  {
   String getUserData();
   void setUserData(String userData);

   IPromptingUnit find(String name, String promptGroupRef);
}
