package com.torvevia.reports.jdbinterface.querydefinition;

/**
 * The QueryCapability enumeration contains elements that may be
 * supported by a IQueryDefinition object.
 * <p>
 */
public enum QueryCapability {
	/**
	 * Each constant is an independent capability; an implementation may support any combination.
	 */
	canPushDownSorting,
	canPushDownGrouping,
	canPushDownSelection,
	canPushDownSelectIsNull,
	canPushDownOrSelections,
	canPushDownAggregation,
	expressionsSupported,
    canDoSelectDistinct,
    canExecuteCommand
}
