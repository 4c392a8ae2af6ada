package com.jalrolor.sdk.occa.report.application;

public class POJODataSourceOptions
{
   private String[] classNames;
   private String[] currencyMembers;

   /**
    * Stores and returns the caller's array itself; no copy is made.
    */
   public void setClassNames(String[] classNames)
   {
      this.classNames = classNames;
   }

   public String[] getClassNames()
   {
      return this.classNames;
   }

   /**
    * Names the fields and methods of the POJO class whose values are currency amounts. The array
    * is stored as given.
    */
   public void setCurrencyMembers(String[] currencyMembers)
   {
      this.currencyMembers = currencyMembers;
   }

   public String[] getCurrencyMembers()
   {
      return this.currencyMembers;
   }
}
