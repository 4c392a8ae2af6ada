package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.data.ConstantValue;
import com.jalrolor.sdk.occa.report.data.CursorType;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.IConstantValue;
import com.jalrolor.sdk.occa.report.data.ICursor;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IRecordBatch;
import com.jalrolor.sdk.occa.report.data.IRowset;
import com.jalrolor.sdk.occa.report.data.IValue;
import com.jalrolor.sdk.occa.report.data.Record;
import com.jalrolor.sdk.occa.report.data.RecordBatches;
import com.jalrolor.sdk.occa.report.data.Values;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/**
 * A stateless class that provides miscellaneous utilities acting on an IRowset.
 */
public final class RowsetUtil
{

    /**
     * Strip the list of values to distinct values (no duplicates)
     *
     * @param p_fieldValues  List of values to remove duplicates from
     * @return               Values array with duplicates removed
     */
    public static Values distinctFieldValues(Values p_fieldValues)
    {
        if (p_fieldValues == null)
        {
            throw new NullPointerException();
        }
        Values results = new Values();

        for (int i = 0, s = p_fieldValues.size(); i < s; i++)
        {
            final IValue value = p_fieldValues.getValue(i);
            if (value instanceof ConstantValue)
            {
                final ConstantValue constant = (ConstantValue)value;
                boolean duplicate = false;
                for (int j = 0, rs = results.size(); j < rs; j++)
                {
                    final Object result = results.get(j);
                    if (    result instanceof ConstantValue
                            &&  constant.compareValue((ConstantValue)result) == 0)
                    {
                        duplicate = true;
                        break;
                    }
                }
                /* Do not add if it is duplicate */
                if (!duplicate)
                {
                    results.add(constant);
                }
            }
        }

        return results;
    }

    /**
     * Find the offset of an IField in an IRowset.   Useful for lookup of
     * a field on a IRowset.
     *  @param rowset IRowset on which to search.
     *  @param field  Field to search for.
     *  @return   Integer offset of the field in the rowset, or -1
     *            if the field was not located.
     */
    static public int findField(IRowset rowset,IField field)
    {
        if (field == null || rowset == null)
        {
            throw new NullPointerException();
        }
        Fields dataFields=rowset.getMetaData().getDataFields();
        int n=dataFields.size();
        for (int i=0; i<n; i++)
        {
            IField f=(IField)dataFields.get(i);
            if (field.hasContent(f))
            {
                return i;
            }
        }
        return -1;
    }


    /**
     * Retrieve values from a rowset for the specified field.
     * @param  rowset      rowset that contains values of field
     * @param  fieldIndex  index of the field whose values to retrieve
     * @param  maxCount    maximum number of values to return
     * @return             values of field
     *
     * @exception  ReportSDKException                       when the cursor for the first batch cannot
	 *                                                      be created or moved.
     * @exception  IllegalArgumentException                 when fieldIndex is negative, or when
     *                                                      maxCount <= 0
     * @exception  java.util.NullPointerException
     */
    static public Values gatherFieldValues(IRowset rowset, int fieldIndex, int maxCount) throws ReportSDKException
    {
        if (rowset == null)
        {
            throw new NullPointerException();
        }
        if (fieldIndex < 0 || maxCount <= 0)
        {
            throw new IllegalArgumentException();
        }
        Values results = new Values();
        RecordBatches recordBatches = rowset.getRecordBatches();
        int batchCount = recordBatches.size();

        if (batchCount <=0 )
        {
            return results;
        }
        IRecordBatch recordBatch = (IRecordBatch)recordBatches.get(0);
        ICursor cursor = recordBatch.createCursor(CursorType.readOnly, 0);

        cursor.moveFirst();
        Record record  = cursor.getCurrentRecord();
        int batchSize = Math.min(maxCount, rowset.getBatchSize());

         for (int i = 0; i < batchSize; i++)
        {
            if (fieldIndex < record.size())
            {
                 Object value = record.get(fieldIndex);
                if (value != null)
                {
                    IConstantValue constantValue = new ConstantValue();
                    if (constantValue == null)
                    {
                        throw new OutOfMemoryError();
                    }
                    constantValue.setValue(value);
                    results.add(constantValue);
                }

                if (cursor.moveNext() == false)
                {
                    break;
                }
                record = cursor.getCurrentRecord();
             }
        }
        return results;
    }
}
