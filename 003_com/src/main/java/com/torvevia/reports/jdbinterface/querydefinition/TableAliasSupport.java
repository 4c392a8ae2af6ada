package com.torvevia.reports.jdbinterface.querydefinition;

/**
 * Is an enum for holding the various possible values of table alias support.
 */
public enum TableAliasSupport {
	/**
	 * Three levels: aliases not supported, or aliases equal to the table name not supported or
	 * supported.
	 */
	AliasNotSupported,
	Alias_eq_TableNameNotSupported, 
	Alias_eq_TableNameSupported,
}
