package com.dranetor.reports.queryengine.driverImpl.crdbjnibridge;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.FieldBindingInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.record.IRecordSet;
import com.dranetor.reports.common.value.CrystalValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Wraps one native rowset handle. Failures in Close, FetchFields, BindField and SetFieldOrder are
 * logged and swallowed. Only ReadBuffer lets a DBException reach the caller.
 */
public class CRDBJNIRecordSet implements IRecordSet
{
    private static final Logger logger = Logger.getLogger(CRDBJNIRecordSet.class);
    /**
     * The rowset ID represents a JNI rowset on the native side.
     */
    protected long rowsetHandle = 0;

    /**
     * The IQueryDefinition to associate with this rowset
     */
    protected CRDBJNIQueryDefinition queryDef = null;

    /**
     * The Connection need to access native methods
     */
    protected CRDBJNIConnection connection = null;

    /**
     * Constructor taking in the connection and rowset handles
     *
     * @param connection_ the connection used to access the native side.
     * @param queryDef_ the queryDef using this rowset
     * @param rowsetHandle_ a long representing the native rowset handle.
     */
    public CRDBJNIRecordSet(CRDBJNIConnection connection_, CRDBJNIQueryDefinition queryDef_, long rowsetHandle_)
    {
        connection = connection_;
        queryDef = queryDef_;
        rowsetHandle = rowsetHandle_;
    }

     /**
     * Not needed in the JNI
     */
    public void Open()
    {
        //Not needed in the JNI
    }

    /**
     * Closes a rowset on the native side.
     */
    public void Close()
    {
        try
        {
            // The handle is not reset after closing, so a second Close passes the same handle
            // again.
            connection.CloseRowset(rowsetHandle);
        }
        catch (DBException e)
        {
            logger.error(e.getLocalizedMessage(), e);
        }
    }

    /**
     * Return the list of fields available for this recordset
     *
     * @return  the list of fields available for this recordset
     */
    public List<FieldInfo> FetchFields()
    {
       FieldInfo[] fieldArray;

       //get the name desc pair from the native side
       List<FieldInfo> rowsetFields = new ArrayList<FieldInfo>();

       try
       {
           fieldArray = connection.FetchRowsetFields(rowsetHandle);
           // Arrays.asList gives a fixed-size list backed by the array. On failure the empty list
           // from above is returned, so an error looks the same as a rowset with no fields.
           rowsetFields = Arrays.asList(fieldArray);
       }
       catch (DBException e)
       {
           logger.error(e.getLocalizedMessage(), e);
       }

       return rowsetFields;
    }

    /**
     * Binds a field - Cannot handle this here, need to pass back to Native
     *
     * @param bindingInfo the FieldBindingInfo for the field to bind
     * @return the object representing a bound field
     */
    public Object BindField(FieldBindingInfo bindingInfo)
    {
        Object bindingHandle = null;

        try
        {
            // Stays null if binding fails.
            bindingHandle = connection.BindField(rowsetHandle, bindingInfo);
        }
        catch (DBException e)
        {
            logger.error(e.getLocalizedMessage(), e);
        }

        return bindingHandle;
    }

    /**
     * Handles the field ordering for the bound fields
     *
     * @param bindingHandleObjs an array of handles for the fields
     */
    public void SetFieldOrder(Object [] bindingHandleObjs)
    {
        // Every entry must be a non-null Long. Otherwise the unboxing throws before the native
        // call is made.
        long [] bindingHandles = new long[bindingHandleObjs.length];

        for(int i=0; i < bindingHandles.length; i++)
            bindingHandles[i] = ((Long)bindingHandleObjs[i]).longValue();

        try
        {
            connection.SetFieldOrder(rowsetHandle, bindingHandles);
        }
        catch (DBException e)
        {
            logger.error(e.getLocalizedMessage(), e);
        }

    }

    /**
     * Iterates over the recordset.
     *
     * @return The values for a record
     */
    public CrystalValue[] ReadBuffer() throws DBException
    {
        // Errors propagate here, unlike the other methods.
        return connection.ReadNext(rowsetHandle);
    }

}
