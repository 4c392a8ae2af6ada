/*
 * Tells GetLogonProperties which set to return: for saving or for logging on.
 */
package com.torvevia.reports.jdbinterface.connection;

public enum LogonOptions
{ ForSave
, ForLogon
};
