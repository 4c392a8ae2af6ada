/*
 * Declares a cloneable container for a report's data definition. It holds formula, parameter,
 * result, summary and running-total field collections, groups, record and group filters, custom
 * functions, and three sort collections: general, group and record. Every part has a setter except
 * summary fields and custom functions, which are read-only here.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * The data definition of a report: fields, groups, sorts and filters.
 */

public interface IDataDefinition extends IClone {

    Fields getFormulaFields();

    IFilter getGroupFilter();

    Groups getGroups();

    Fields getParameterFields();

    IFilter getRecordFilter();

    Fields getResultFields();

    Sorts getSorts();

    Sorts getGroupSorts();

    Sorts getRecordSorts();

    Fields getSummaryFields();

    void setFormulaFields(Fields fields);

    void setGroupFilter(IFilter iFilter);

    void setGroups(Groups groups);

    void setParameterFields(Fields fields);

    void setRecordFilter(IFilter iFilter);

    void setResultFields(Fields fields);

    void setSorts(Sorts sorts);

    void setGroupSorts(Sorts groupSorts);

    void setRecordSorts(Sorts recordSorts);

    Fields getRunningTotalFields();

    void setRunningTotalFields(Fields runningTotalFields);

    CustomFunctions getCustomFunctions();

}
