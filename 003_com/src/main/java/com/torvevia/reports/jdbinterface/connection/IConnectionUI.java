/*
 * Declares no members beyond IConnection, so implementing it adds only the type.
 */
package com.torvevia.reports.jdbinterface.connection;

public interface IConnectionUI extends IConnection
{
}
