package com.jalrolor.sdk.occa.report.application;

public class POJODataSourceOptions
{
   private String[] classNames;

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
}
