/*
 * A type-safe enumeration of how a chart groups records, with exactly three shared instances keyed
 * 0 to 2. from_int and from_string return those same instances, so identity comparison works. For
 * each instance, toString yields the text from_string accepts, so from_string(x.toString()) == x.
 */
package com.dranetor.sdk.occa.report.definition;

public final class ChartGroupType
{
    public static final int _onChangeOfGroup = 0;
    public static final int _forEachRecord = 1;
    public static final int _forAllRecords = 2;

    public static final ChartGroupType onChangeOfGroup = new ChartGroupType (_onChangeOfGroup);
    public static final ChartGroupType forEachRecord = new ChartGroupType (_forEachRecord);
    public static final ChartGroupType forAllRecords = new ChartGroupType (_forAllRecords);

    private int value = 0;


    /**
     * Private, so only the three constants exist.
     */
    private ChartGroupType (int _value)
    {
        value = _value;
    }


    public static final ChartGroupType from_int (int _value)
    {
        switch (_value)
        {
          case _onChangeOfGroup:
            return ChartGroupType.onChangeOfGroup;
          case _forEachRecord:
            return ChartGroupType.forEachRecord;
          case _forAllRecords:
            return ChartGroupType.forAllRecords;
          default:
            // Any int outside 0..2 throws rather than returning null.
            throw new IndexOutOfBoundsException();
        }
    }


    /**
     * Matching is case-sensitive. Any other text throws IndexOutOfBoundsException, and a null
     * argument throws NullPointerException from equals.
     */
    public static final ChartGroupType from_string (String _value)
  {
    if (_value.equals("OnChangeOfGroup")) {
      return ChartGroupType.onChangeOfGroup;
    }
    else if (_value.equals("ForEachRecord")) {
      return ChartGroupType.forEachRecord;
    }
    else if (_value.equals("ForAllRecords")) {
      return ChartGroupType.forAllRecords;
    }
    else {
      throw new IndexOutOfBoundsException();
    }
  }


    public String toString ()
  {
    switch (value) {
      case _onChangeOfGroup:
        return "OnChangeOfGroup";
      case _forEachRecord:
        return "ForEachRecord";
      case _forAllRecords:
        return "ForAllRecords";
      default:
        return null;
    }
    }


  /**
   * value is in the range 0..2.
   */
  public int value()
  {
    return value;
  }

}
