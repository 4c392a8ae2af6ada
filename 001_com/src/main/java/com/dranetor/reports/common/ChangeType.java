package com.dranetor.reports.common;

/**
 * Kinds of change that dependents are notified of.
 */
public enum ChangeType
{
    /**
     * Sent by notifyUnknownChange() when the kind of change is not given.
     */
    unknown,

    /** If this is passed as a ChangeType then it is time for the listener and
        its dependencies to be deleted. */
    toBeDeleted,

    /** The value type has changed. */
    changeValueType,

    /** Size has changed. */
    changeDataSize,

    /** This object changed name.*/
    changeName,

    /** SortRecords have been added or changed. */
    changeRecordSorts,

    /** sortGroups have been added or changed. */
    changeGroupSorts,

    /** All the groups have changed or a new group is added */
    changeGroups,

    /** Only the data has changed, size is the same*/
    changeData,

    /** The formula text has changed in a manner that must be compiled to be valid. */
    changeFormulaText,

    /** Changes the groupN and to reflect which area we are in */
    changeAreaGroupN,

    /** Something inside the options on group headers or the group header parameters have
        changed */
    changeGroupOptions,

    /** This means the type of formula has changed. */
    changeFormulaEvaluationType,

    /** This occurs when the text inside a simple paragraph element changes. */
    changeParagraphElement,

    /** Something worth re-running summaries for was just changed. */
    changeSummaryField,

    /** There is a new parameter or its entries might changed*/
    changeParameterOptions;

    /** Gets the values. 
     * @return returns the values.
     */
    public static ChangeType[] copyValues()
    {
        // values() already returns a new array on each call; the clone adds a second copy, so
        // callers may change the result freely.
        return values().clone();
    }
}
