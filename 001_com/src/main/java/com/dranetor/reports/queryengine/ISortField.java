/*
 * Pairs a field with a sort direction; setting the field may throw QueryEngineException.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.QueryEngineException;

public interface ISortField extends IQEBase {

    IField getField();

    void setField(IField info) throws QueryEngineException;

    boolean isAscending();

    void setAscending(boolean ascending);

}
