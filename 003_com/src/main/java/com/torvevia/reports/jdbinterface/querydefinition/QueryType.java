package com.torvevia.reports.jdbinterface.querydefinition;

/**
 * Kind of query a query definition hands to its connection, in the order of the query engine's
 * query type codes (unknown is 0, openChildRowset is 7).
 */
public enum QueryType
{
	unknown,
	compositeQuery,
	constructedCommand,
	customCommand,
	storedProcedure,
	openTable,
	attachToRowset,
	openChildRowset
}
