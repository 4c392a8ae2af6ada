package com.dranetor.reports.queryengine.driverImpl.crdbjnibridge;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.ITable;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.TableInfo;

import java.util.ArrayList;
import java.util.List;

public class CRDBJNITable implements ITable, IParameters
{
    /**
     * A handle to the factory
     */
    protected CRDBJNIConnection connection = null;

    /**
     * The information about the table
     */
    protected TableInfo info = null;

    /**
     * Becomes null after setParameters(null). GetFields passes whatever is here, null included.
     */
    private ArrayList<ParameterInfo> parameters = new ArrayList<ParameterInfo>();

    /**
     * @param connection_ handle to the Factory
     * @param info_ the Table info
     */
    public CRDBJNITable(CRDBJNIConnection connection_, TableInfo info_)
    {
        connection = connection_;
        info = info_;
    }

    /**
     * @return the information about this table
     */
    public TableInfo getInfo()
    {
        return info;
    }

    /**
     * @return the fields for this table
     * @throws DBException exception
     */
    public List<IDatabaseField> GetFields() throws DBException
    {
        ArrayList<IDatabaseField> dbFieldList = new ArrayList<IDatabaseField>();
        IDatabaseField dbField;
        // Uses the parameters last given to setParameters, not those from getParameters.
        DbFieldInfo[] dbFields = connection.FetchTableFields(info, parameters);

        for (int i = 0; i < dbFields.length; i++)
        {
            dbField = new CRDBJNIDatabaseField(this, dbFields[i]);
            dbFieldList.add(dbField);
        }

        return dbFieldList;
    }

    /**
     * Return sub tables
     *
     * @return list of child tables - Not needed
     * @throws com.torvevia.reports.jdbinterface.common.DBException
     */
    public List<ITable> GetChildren() throws DBException
    {
        // Returns null, not an empty list.
        return null;
    }

    public List<ParameterInfo> getParameters() throws DBException
    {
        List<ParameterInfo> parameterList = new ArrayList<ParameterInfo>();

        // Asks the native side on every call and ignores the list stored by setParameters. A null
        // or empty result yields an empty list.
        ParameterInfo[] params = connection.FetchTableParameters(info);
        if ((params != null) && (params.length>0))
        {
            for (ParameterInfo param : params)
            {
                parameterList.add(param);
            }
        }

        return parameterList;
    }

    /**
     * sets the parameters on this datasource
     *
     * @param tableParameters the list of table parameters
     * @throws com.torvevia.reports.jdbinterface.common.DBException
     */
    public void setParameters(List<ParameterInfo> tableParameters) throws DBException
    {
        // Both branches end by pushing the list to the connection's query definition, which clears
        // its own copy when given null. The cast fails if GetQueryDefinition returns another type.
        if (tableParameters == null)
        {
            parameters = null;
        }

        else
        {
            // the list may have been dropped by an earlier call with null
            if (this.parameters == null)
            {
                this.parameters = new ArrayList<ParameterInfo>();
            }
            this.parameters.clear();
            for (ParameterInfo parameterInfo : tableParameters)
            {
                this.parameters.add(parameterInfo);
            }
        }
        ((CRDBJNIQueryDefinition)connection.GetQueryDefinition()).setParameters(parameters);
    }
}
