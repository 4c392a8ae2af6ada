/*
 * Links value grids to the analysis cache of a data source manager, and builds grid keys and
 * grids. An instance can only wrap a DataSourceManagerImpl. The static helpers make a key whose
 * depth comes from the analysis object's value grid style, then size a grid and attach that key to
 * it.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.jalrolor.reports.reportdefinition.IDataSourceManager;

public class ValueGridsAccessor
{
    final GridManager objectCache;

    public ValueGridsAccessor( IDataSourceManager manager )
    {
        // Any other manager type, null included, makes construction fail with
        // IllegalArgumentException.
        if ( manager instanceof DataSourceManagerImpl)
            objectCache = ( (DataSourceManagerImpl) manager ).getAnalysisCache( );
        else
            throw new IllegalArgumentException("Programming error, invalid argument");
    }


    public void register( AnalysisValueGrid grid ) {
        objectCache.addGrid(grid);
    }

     
    /**
     * The key's depth comes from the analysis object's definition. Data must be a AbstractDataSource,
     * otherwise IllegalArgumentException is thrown.
     */
    public static GridKey createKey(AnalysisObject analysisObject, int subgroupIndex, IAdvancedDataSource data)
    { 
        if ( data instanceof AbstractDataSource ) 
        {
            int depth = analysisObject.getDefinition( ).getValueGridStyle( );
            return new GridKey( analysisObject, subgroupIndex, depth, (AbstractDataSource) data);
        }
        throw new IllegalArgumentException("Programming error, invalid argument");
    }


	public static AnalysisValueGrid createGrid ( GridKey key, int rows, int columns ) {
		// Delegates with a z dimension of 1, which leaves a single slice.
		return createGrid(key, rows, columns, 1);
	}
	
	public static AnalysisValueGrid createGrid( GridKey key, int rows, int columns, int zDimension ) {
		AnalysisValueGrid grid = AnalysisValueGrid.create(key.getAnalysisObject( ));
		grid.resize(rows,columns);
		// The slice count changes only above 1, so 3 sets three slices, while 1, 0 or a negative
		// value keeps the default.
		if (zDimension > 1) { // depth is 1 by default
			grid.setSliceCount(zDimension);	
		}
		grid.setGridKey(key);
		return grid;
	}

}
