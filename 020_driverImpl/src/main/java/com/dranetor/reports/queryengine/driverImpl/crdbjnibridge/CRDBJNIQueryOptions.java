package com.dranetor.reports.queryengine.driverImpl.crdbjnibridge;

import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;

/**
 * Query options handed to the native database layer: the common query options plus whether the
 * links must be joined in the order the report gives them.
 */
public class CRDBJNIQueryOptions extends QueryOptions
{
    public boolean linkOrderingEnforced = false;
}
