/*
 * Supplies a ManagedFieldSet to an IFieldManager that takes it as a client.
 */
package com.jalrolor.reports.reportdefinition;

public interface IFieldManagerClient {
	ManagedFieldSet getManagedFieldSet();
}
