package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.data.ConstantValue;
import com.dranetor.sdk.occa.report.data.CursorType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IConstantValue;
import com.dranetor.sdk.occa.report.data.ICursor;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IRowset;
import com.dranetor.sdk.occa.report.data.IValue;
import com.dranetor.sdk.occa.report.data.Record;
import com.dranetor.sdk.occa.report.data.RecordBatches;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public final class RowsetUtil
{
  //methods
  /**
   * Returns an object of {@link com.dranetor.sdk.occa.report.data.Values} that
   * contains only distinct constant values from the specified values instance.
   *
   * @param values the values to process.
   * @return An instance of <code>Values</code> with distinct values.
   */
  public static Values distinctFieldValues(Values values)
  {
    Values result = null;
    if (values != null)
    {
      // Let's get the values into a pivot for dedup.
      result = new Values();
      IValue value;
      Object resultValue;
      boolean match;
      for (int i = 0, vCnt = values.size(); i < vCnt; ++i)
      {
        value = values.getValue(i);
        if (value instanceof ConstantValue)
        {
          match = false;
          ConstantValue cv = (ConstantValue)value;
          for (int j = 0, r = result.size(); j < r; ++j)
          {
            resultValue = result.get(j);
            if (resultValue instanceof ConstantValue)
            {
              if (cv.compareValue((ConstantValue)resultValue) == 0)
              {
                match = true;
                break;
              }
            }
          }
          if (!match)
          {
            result.add(cv);

          }
        }
      }
    }
    else
    {
      throw new NullPointerException();
    }
    return result;
  }

  /**
   * Returns the 0-based index of the specified field in the data fields of the
   * specified rowset's metadata or -1 if the field is not found.
   *
   * @param rowset the <code>IRowset</code> containing the field.
   * @param field the field to match.
   * @return The index of the field in the rowset. This index is 0-based.
   */
  public static int findField(IRowset rowset, IField field)
  {
    if (field != null && rowset != null)
    {
      int fIndex = -1;
      Fields rowsetFields = rowset.getMetaData().getDataFields();
      for (int i = 0, fCnt = rowsetFields.size(); i < fCnt; ++i)
      {
        if (field.hasContent((IField)rowsetFields.get(i)))
        {
          fIndex = i;
          break;
        } // end if rowset field matches being searched for
      } // end for each rowset field	in the meta data
      return fIndex;
    }
    else
    {
      throw new NullPointerException();
    }
  }

  /**
   * This method enumerates through a rowset's first batch of records and returns
   * all field values from the specified column.
   *
   * @param rowset the <code>IRowset</code> to get values from.
   * @param fieldIndex the 0-based value identifying the field to be retrieved.
   * @param maxPeekRowCount the maximum number of rows to retrieve.
   * @return array of values from the specified column in the specified rowset.
   * @throws com.dranetor.sdk.occa.report.lib.ReportSDKException
   */
  public static Values gatherFieldValues(IRowset rowset,
                                         int fieldIndex,
                                         int maxPeekRowCount) throws ReportSDKException
  {
    Values result = null;
    if (rowset != null)
    {
      if (fieldIndex >= 0 && maxPeekRowCount > 0)
      {
        result = new Values();

        RecordBatches batches = rowset.getRecordBatches();
        if (batches.size() > 0)
        {
          ICursor cursor = batches.get(0).createCursor(CursorType.readOnly, 0); // use first batch
          cursor.moveFirst();
          Record record = cursor.getCurrentRecord();
          int limit = Math.min(maxPeekRowCount, rowset.getBatchSize());
          Object z;
          IConstantValue cv;
          for (int i = 0; i < limit; ++i)
          {
            if (fieldIndex < record.size())
            {
              z = record.get(fieldIndex);
              if (z != null)
              {
                cv = new ConstantValue();
                if (cv == null)
                {
                  throw new OutOfMemoryError();
                }
                cv.setValue(z);
                result.add(cv);
              }
            }
            else
            {
              break;
            }
            if (!cursor.moveNext())
            {
              break;
            }
          }
        } // end if first record batch exists
      }
      else
      {
        throw new IllegalArgumentException();
      }
    }
    else
    {
      throw new NullPointerException();
    }
    return result;
  }
    // end gatherFieldValues(IRowset, int, int)



} // end Class
