package com.jalrolor.reports.queryengine;

import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.queryengine.collections.IProperties;

/**
 * Query engine session. It holds tables, properties and a connection, and creates query objects,
 * rowsets, and the saver and loader used for archives.
 */
public interface ISession extends IQEBase
{
    public String getSessionName();
    public void setSessionName(String sessionName) throws QueryEngineException;

    /**
     * Returns the collection of table objects on the session
     */
    ICollectionBase getTables() throws QueryEngineException;

    IProperties getProperties() throws QueryEngineException;
    IProperty getDefaultProperty();

    IExplorer getExplorer() throws QueryEngineException;

    /**
     * Open a connection with this session, reusing an existing connection if possible.
     *
     * @param connection is an existing connection, or null.
     * @param mode Connection mode.
     */
    IConnection openConnection(IConnection connection, int mode, boolean keepConnection)
            throws QueryEngineException;

    /**
     * Set the user name of this session.
     */
    void setUserName(String Name) throws QueryEngineException;

    /**
     * returns its connection
     */
    IConnection getConnection() throws QueryEngineException;

    /**
     * Get common session objects
     */
    ISummaryField         getSummaryField();
    /**
     * Each of these getters returns a session object of the given kind, for building queries.
     */
    IQueryInfo            getQueryInfo();
    IRangeInfoNode        getRangeInfoNode();
    IJoinNode             getJoinNode();
    ILinkNode             getLinkNode();
    ILink                 getLink();

    /**
     * Creates a single sort field
     * @return an ISortField for the corresponding field
     */
    ISortField createSortField(IField field, boolean ascending);

    /**
     * Creates an empty range node of this session.
     */
    IRangeInfoNode createRangeInfoNode();

    IParameterValue getParameterValue();

    /**
     * The saver and loader persist session objects that implement IQEPersist.
     */
    ISessionSaver getSaver();
    ISessionLoader getLoader();

    /**
     * Return the modifications depending on the modifiers
     */
    public QueryModifications getModifications();

    /**
     *  Open a rowset view on the specified query or object.
     *
     *  @param inputData   A object recognizable by this session, of type "input table".
     *  @param OpenMode    A collection of bit flags that direct how the
     *                     rowset is created.
     *
     */
    IRowset openRowset(Object inputData, int OpenMode) throws QueryEngineException;
}
