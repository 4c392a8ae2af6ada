/*
 * Raw List of prompting units that carries user data and can be searched by name plus prompt group
 * reference.
 */
package com.jalrolor.sdk.prompting;

import java.util.List;

public abstract interface IPromptingUnits extends List
{
  public abstract String getUserData();
 
  public abstract void setUserData(String userData);
 
  public abstract IPromptingUnit find(String name, String promptGroupRef);
}
