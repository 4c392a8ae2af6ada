/*
 * Empty marker interface: it declares no methods, so implementing it adds no obligations.
 */
package com.dranetor.reports.reportdefinition;

public interface IMapKey {
}
