/*
 * Defines three shared instances for how a chart groups its data, with codes 0 to 2. from_int,
 * from_string, toString and value convert between instances, their codes and their text names, and
 * each conversion round-trips.
 */
package com.jalrolor.sdk.occa.report.definition;

public final class ChartGroupType
{
    private ChartGroupType(int i) {
        this.index = 0;
        this.index = i;
    }
    
    private int index = 0;
    
    public static final int _onChangeOfGroup = 0;
    public static final int _forEachRecord   = 1;
    public static final int _forAllRecords   = 2;
    
    public static final ChartGroupType onChangeOfGroup = new ChartGroupType(_onChangeOfGroup);
    public static final ChartGroupType forEachRecord   = new ChartGroupType(_forEachRecord);
    public static final ChartGroupType forAllRecords   = new ChartGroupType(_forAllRecords);
    
    public static final ChartGroupType from_int(int i) {
        switch(i) {
            case _onChangeOfGroup: return ChartGroupType.onChangeOfGroup;
            case _forEachRecord: return ChartGroupType.forEachRecord;
            case _forAllRecords: return ChartGroupType.forAllRecords;
        }
        throw new IndexOutOfBoundsException();
    }
    
    /**
     * Parses the names that toString writes. Unknown text throws IndexOutOfBoundsException rather
     * than IllegalArgumentException, so callers that catch one must not assume the other.
     */
    public static final ChartGroupType from_string(String str) {
        if ( str.equals("OnChangeOfGroup")) return ChartGroupType.onChangeOfGroup;
        else if ( str.equals("ForEachRecord")) return ChartGroupType.forEachRecord;
        else if ( str.equals("ForAllRecords")) return ChartGroupType.forAllRecords;
        throw new IndexOutOfBoundsException();
    }
    
    public String toString() {
        switch(index) {
            case _onChangeOfGroup: return "OnChangeOfGroup";
            case _forEachRecord:   return "ForEachRecord";
            case _forAllRecords:   return "ForAllRecords";
            // Never reached, because the private constructor is only called with the three codes
            // handled above.
            default: return null;
        }
    }
    
    public int value() {
        return index;
    }
    
}
