/*
 * Keeps one plan builder per query, along with a refresh state that every caller shares.
 * createPlanBuilder makes a builder for a data source manager's query and records it, and
 * getPlanBuilder looks it up again. resetStalePlans walks the builders in creation order and
 * rebuilds those whose query has pending plans. prepareSources binds records across a data source
 * tree from the top down.
 */
package com.dranetor.reports.dataengine;

import com.torvevia.reports.dpom.DataProcessingException;
import com.dranetor.reports.common.MissingParameterValuesException;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.reportdefinition.IDataSource;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class QueryPlanRegistry {
    /**
     * Insertion order is kept, so resetStalePlans visits builders in the order they were first
     * created.
     */
    private final Map<RDPQuery, ContextPlanner> planBuilders = new LinkedHashMap();
    /**
     * There is one instance per registry; getRefreshState hands out this same object, so changes
     * made through it are seen by every caller.
     */
    private RefreshState refreshState = new RefreshState();

    static final class RefreshState {
        private static final int FLAG_INITIAL = 1;
        private static final int FLAG_TIMED = 2;
        private static final int FLAG_REFRESHED = 4;
        /**
         * Bit set: 2 means a time has been set and 4 means refreshed; hasState is true once any
         * bit is set, and reset clears the bits together with the time.
         */
        private int flags = 0;
        private DateTimeValue time = null;

        private RefreshState() {
        }

        boolean isTimeSet() {
            return (this.flags & 2) > 0;
        }

        boolean isRefreshed() {
            return (this.flags & 4) > 0;
        }

        DateTimeValue getTime() {
            return this.time;
        }

        boolean hasState() {
            return this.flags > 0;
        }

        void setTime(DateTimeValue time) {
            this.flags |= 2;
            this.time = time;
        }

        void markRefreshed() {
            this.flags |= 4;
        }

        void reset() {
            this.flags = 0;
            this.time = null;
        }
    }

    ContextPlanner createPlanBuilder(DataSourceManager manager) {
        RDPQuery query = manager.getQuery();
        ContextPlanner planBuilder = ContextPlanner.create(manager, this);
        ((Map) this.planBuilders).put(query, planBuilder);
        return planBuilder;
    }

    QueryPlanRegistry.RefreshState getRefreshState() {
        return this.refreshState;
    }

    ContextPlanner getPlanBuilder(RDPQuery query) {
        return this.planBuilders.get(query);
    }

    void resetStalePlans() throws DataProcessingException {
        Iterator iterator = this.planBuilders.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();
            // Only builders whose query still has pending plans are rebuilt; the others are left
            // as they are.
            if (((RDPQuery)entry.getKey()).hasPendingPlans()) {
                ((ContextPlanner)entry.getValue()).rebuildFromPlans();
            }
        }

    }

    // Prepares the data source and, recursively, all of its sub data sources.
    void prepareSources(ReportDataContext dataSource) throws DataProcessingException, MissingParameterValuesException {
        // A parent is bound before its children, giving a depth-first, top-down order over the
        // data source tree.
        dataSource.getDataSourceManager().getStateChangeHandler().bindRecord(dataSource);
        for (IDataSource subDataSource : dataSource.getChildDataSources()) {
            this.prepareSources((ReportDataContext)subDataSource);
        }

    }
}
