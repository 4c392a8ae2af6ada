/*
 * Lets a client registered with the field manager expose its ManagedFieldSet.
 */
package com.dranetor.reports.reportdefinition;

public interface IFieldManagerClient {
   ManagedFieldSet getFieldSet();
}
