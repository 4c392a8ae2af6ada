/*
 * Adapts one driver connection to all the connection-side interfaces at once. The constructor
 * tests which optional interfaces the wrapped object implements and keeps a typed reference for
 * each, and each method forwards to the matching reference. Optional features fall back to null,
 * an empty map or a no-op when the connection lacks them, while the core connection methods always
 * forward to the wrapped object. Matches unwraps another wrapper, so the two inner connections are
 * compared.
 */
package com.dranetor.reports.queryengine;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.connection.ConnectionProperty;
import com.torvevia.reports.jdbinterface.connection.FetchTableOptions;
import com.torvevia.reports.jdbinterface.connection.IConnectionMetadata;
import com.torvevia.reports.jdbinterface.connection.IConnectionMetadataAdvanced;
import com.torvevia.reports.jdbinterface.connection.IExecute;
import com.torvevia.reports.jdbinterface.connection.ISimpleRecord;
import com.torvevia.reports.jdbinterface.connection.LogonOptions;
import com.torvevia.reports.jdbinterface.connection.TableNode;
import com.torvevia.reports.jdbinterface.logonui.ILogonUI;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.record.IRecord;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.value.CrystalValue;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JDBConnectionWrapper
        implements IParameters, IExecute, IConnectionMetadataAdvanced, ISimpleRecord,
        com.torvevia.reports.jdbinterface.connection.IConnection {
    protected com.torvevia.reports.jdbinterface.connection.IConnection connection = null;
    protected IParameters parameters = null;
    protected IExecute execute = null;
    protected IConnectionMetadata connectionMetadata = null;
    protected IConnectionMetadataAdvanced connectionMetadataAdvanced = null;
    protected ISimpleRecord simpleRecord = null;
    protected ILogonUI logonUI = null;

    public JDBConnectionWrapper(com.torvevia.reports.jdbinterface.connection.IConnection connection) {
        // A null connection is refused up front, so the core methods below can forward without
        // null checks.
        if (connection == null) {
            throw new NullPointerException();
        }

        this.connection = connection;
        // Each check is independent: one object may fill several fields, and every field it does
        // not match stays null, which the forwarding methods read as the feature being absent.
        if (connection instanceof IParameters) {
            this.parameters = (IParameters)connection;
        }

        if (connection instanceof IExecute) {
            this.execute = (IExecute)connection;
        }

        if (connection instanceof IConnectionMetadataAdvanced) {
            this.connectionMetadataAdvanced = (IConnectionMetadataAdvanced)connection;
        }

        if (connection instanceof IConnectionMetadata) {
            this.connectionMetadata = (IConnectionMetadata)connection;
        }

        if (connection instanceof ISimpleRecord) {
            this.simpleRecord = (ISimpleRecord)connection;
        }

        if (connection instanceof ILogonUI) {
            this.logonUI = (ILogonUI)connection;
        }

    }

    public String GetValidTableAlias(String strTableName) {
        // Null when the connection offers no metadata; no alias is made up here.
        return this.connectionMetadata == null ? null : this.connectionMetadata.GetValidTableAlias(strTableName);
    }

    @Override
    public void setParameters(List<ParameterInfo> parameterInfoList) throws DBException {
        // Without parameter support the list is ignored rather than rejected.
        if (this.parameters != null) {
            this.parameters.setParameters(parameterInfoList);
        }
    }

    @Override
    public List<ParameterInfo> getParameters() throws DBException {
        return this.parameters == null ? null : this.parameters.getParameters();
    }

    @Override
    public IQueryDefinition GetQueryDefinition() {
        return this.execute == null ? null : this.execute.GetQueryDefinition();
    }

    @Override
    public Map<ConnectionProperty, CrystalValue> GetConnectionCapabilities() {
        // Callers always get a map: missing support and a null answer from the driver both give a
        // new empty HashMap, while a non-null driver map is returned as is.
        if (this.connectionMetadataAdvanced == null) {
            return new HashMap();
        } else {
            Map<ConnectionProperty, CrystalValue> connectionCapabilitiesMap = this.connectionMetadataAdvanced
                    .GetConnectionCapabilities();
            return connectionCapabilitiesMap == null ? new HashMap() : connectionCapabilitiesMap;
        }
    }

    @Override
    public List<Method> GetServerSQLInformation() {
        // Unlike the capabilities map, this can return null.
        return this.connectionMetadataAdvanced == null ? null : this.connectionMetadataAdvanced.GetServerSQLInformation();
    }

    public TableNode GetTables(TableNode parentNode, FetchTableOptions options) throws DBException {
        // GetTables goes through the basic metadata interface; null means the connection cannot
        // list tables.
        return this.connectionMetadata == null ? null : this.connectionMetadata.GetTables(parentNode, options);
    }

    @Override
    public IRecord FetchRecord() {
        // Null when the connection cannot fetch records directly.
        return this.simpleRecord == null ? null : this.simpleRecord.FetchRecord();
    }

    @Override
    public void Open() throws DBException {
        // Lifecycle, logon and alias calls go straight to the wrapped connection with no checks or
        // added state.
        this.connection.Open();
    }

    @Override
    public void Close() {
        this.connection.Close();
    }

    @Override
    public List<ParameterInfo> GetLogonProperties(LogonOptions logonOptions) {
        return this.connection.GetLogonProperties(logonOptions);
    }

    @Override
    public void SetLogonProperties(List<ParameterInfo> parameterInfoList) {
        this.connection.SetLogonProperties(parameterInfoList);
    }

    @Override
    public String GetAlias() {
        return this.connection.GetAlias();
    }

    @Override
    public void SetAlias(String strConnectionAlias) {
        this.connection.SetAlias(strConnectionAlias);
    }

    @Override
    public boolean Matches(com.torvevia.reports.jdbinterface.connection.IConnection connection,
            boolean includePassword) throws DBException {
        // A wrapper argument is unwrapped first, so the inner connection is compared against the
        // other inner connection rather than against the wrapper object itself.
        if (connection instanceof JDBConnectionWrapper) {
            JDBConnectionWrapper wrapper = (JDBConnectionWrapper)connection;
            return this.connection.Matches(wrapper.connection, includePassword);
        } else {
            return this.connection.Matches(connection, includePassword);
        }
    }

    public List<UIProperty> fetchLogonUIProperties(List<ParameterInfo> parameterInfoList) {
        // Logon UI requests pass through only when the connection implements ILogonUI; otherwise
        // the result is null.
        return this.logonUI == null ? null : this.logonUI.fetchLogonUI(parameterInfoList);
    }

    public List<UIProperty> handleUIRequest(int propertyID, UIMessage message, List<UIProperty> uiProperties) {
        // The property id, message and current properties reach the connection unchanged, and its
        // returned list comes back as is, or null without logon UI support.
        return this.logonUI == null ? null : this.logonUI.handleUIRequest(propertyID, message, uiProperties);
    }
}
