package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ColumnWidths;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.reportdefinition.Section;

/**
 *  This interface marks a data position when processing a report, so that
 *  processing can resume at that position.
 */
public interface DataCursor
{

    /**
     * @return  Returns the data position of this cursor
     */
    DataContext getPosition();

    /**
     * @return  Returns the start range of this cursor
     * @throws DataEngineException
     */
    GroupPath getStartRange() throws DataEngineException;

    /**
     * @return the end range of this cursor
     * @throws DataEngineException
     */
    GroupPath getEndRange() throws DataEngineException;

    /**
     *  @return the value range for this cursor
     *
     *  @throws DataEngineException
     */
    ColumnWidths getValueRange() throws DataEngineException;

    /**
     *  @return the name for this cursor
     * @throws DataEngineException
     */
    String getName() throws DataEngineException;

    /**
     *  @return the formatting object
     */
    Section getDefinition() throws DataEngineException;
}
