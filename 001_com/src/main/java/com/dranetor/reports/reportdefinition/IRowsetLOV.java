package com.dranetor.reports.reportdefinition;

import com.torvevia.lov.ILOVInfo;
import com.torvevia.lov.ILOVRowsetDescription;
import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.dranetor.reports.common.CrystalException;

/**
 * A list of values of a parameter that gives its values as rowsets.
 */
public interface IRowsetLOV {
    /**
     * @return the description of this list of values.
     */
    ILOVInfo getLOVInfo();

    /**
     * @return the column metadata of this list of values.
     */
    ILOVInfo.ILOVMetadata getLOVMetadata();

    /**
     * @return the rowset of values that the description asks for.
     */
    IRARowSet getRowset(ILOVRowsetDescription rowsetDescription) throws CrystalException;
}
