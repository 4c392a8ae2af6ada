/*
 * Declares a row of pick-list column values, addressable by column index as strings or as IValue
 * objects, and convertible to and from an IValues collection.
 */
package com.dranetor.sdk.prompting;

public interface IPromptPickListRow
{
    int getColumnCount ();

    void setColumnCount (int colcount);

    void addColumn (String colValue);

    void insertColumn (int colIdx, String cValue);

    void removeColumn (int colIdx);

    String getValue (int colIdx);

    void setValue (int colIdx, String colValue);

    void SetValue (int colIdx, IValue valueToSet);

    IValue GetValue (int colIdx);

    IValues toValues ();

    void fromValues (IValues valuesToFrom);
}
