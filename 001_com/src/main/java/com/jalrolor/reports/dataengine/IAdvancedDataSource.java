/*
 * Extends a data source with lookups for the grid keys and grid values of analysis and cross-tab
 * objects, each grid addressed by its object and an integer index.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldFetchException;
import com.jalrolor.reports.reportdefinition.IDataSource;
import com.jalrolor.reports.reportdefinition.IGridValues;
import com.jalrolor.reports.totaller.IGridFieldValues;

import java.util.Collection;

public interface IAdvancedDataSource extends IDataSource {
    Collection<CrossTabValueGridKey> getCrossTabValueGridKeys() throws FieldFetchException;

    IGridValues getGridValues(AnalysisObject analysisObject, int i) throws FieldFetchException;

    IGridFieldValues getCrossTabFieldValues(CrossTabObject crossTabObject, int i) throws FieldFetchException;

    Collection<GridKey> getGridKeys() throws FieldFetchException;

    /**
     * Pairs a cross-tab object with a grid index. It defines no equals or hashCode, so two
     * instances are equal only when they are the same object.
     */
    public static final class CrossTabValueGridKey {

        public final int index;

        public final CrossTabObject crossTabObject;

        public CrossTabValueGridKey(int i, CrossTabObject crossTabObject) {
            this.index = i;
            this.crossTabObject = crossTabObject;
        }
    }
}
