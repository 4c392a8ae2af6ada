package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.IDFSession;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.QueryEngineException;
import com.dranetor.reports.queryengine.collections.IProperties;

import java.util.Collection;

/**
 * The root of the query engine; it owns connections and creates engine objects.
 */
public interface ISession extends IQEBase, IDFSession {

    /**
     * Returns the database connections of this session.
     */
    Collection<IConnection> getConnections() throws QueryEngineException;

    /**
     * Returns the properties of this session.
     * 
     * @return property tree
     */
    IProperties getProperties() throws QueryEngineException;

    /**
     * Logs on to the server with the given connection.
     * 
     * @param connection connection to use
     * @param loginFlags login flags
     * @param bLoadProcedures whether to load procedures or not
     * @return logged in connection
     * @throws QueryEngineException if the logon process fails.
     */
    IConnection logon(IConnection connection, int loginFlags, boolean bLoadProcedures)
            throws QueryEngineException, LogonFailureException;

    void setDatabase(String aliasString) throws QueryEngineException;

    IConnection openConnection(String connectionInfo) throws QueryEngineException;

    IProperty getSessionProperty();

    /**
     * The getters below return new engine objects bound to this session.
     */
    ISummaryField getSummaryField();

    IQueryInfo getQueryInfo();

    IRangeInfoNode getRangeInfoNode();

    IJoinNode getJoinNode();

    ILinkNode getLinkNode();

    ILink getLink();

    ISessionSaver getSaver();

    ISessionLoader getLoader();

    IParameterValue getParameterValue();

    QueryModifications getModifications();

    ISortField createSortField(IField field, boolean isAscending);

    /**
     * Runs the query and returns at most maxRows rows.
     */
    IRowset executeRowset(Object query, int maxRows) throws QueryEngineException;
}
