package com.dranetor.reports.queryengine.driverImpl.javabean;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.LogonParameterInfo;
import com.torvevia.reports.jdbinterface.common.MissingParameterException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.ResultSetReader;
import com.torvevia.reports.jdbinterface.common.ServerDriverType;
import com.torvevia.reports.jdbinterface.common.TableForeignKey;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.connection.ConnectionProperty;
import com.torvevia.reports.jdbinterface.connection.FetchTableOptions;
import com.torvevia.reports.jdbinterface.connection.IConnection;
import com.torvevia.reports.jdbinterface.connection.IConnectionMetadataAdvanced;
import com.torvevia.reports.jdbinterface.connection.IExecute;
import com.torvevia.reports.jdbinterface.connection.LogonOptions;
import com.torvevia.reports.jdbinterface.connection.TableNode;
import com.torvevia.reports.jdbinterface.connection.TableNodeType;
import com.torvevia.reports.jdbinterface.logonui.ILogonUI;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.torvevia.reports.jdbinterface.querydefinition.QueryType;
import com.torvevia.reports.jdbinterface.record.IRecord;
import com.torvevia.reports.jdbinterface.record.IResultSetRecord;
import com.dranetor.reports.common.classjail.ClassJail;
import com.dranetor.reports.common.data.CrystalResultSet;
import com.dranetor.reports.common.data.CrystalResultSets;
import com.dranetor.reports.common.dblogoninfo.UIMessage;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ReferenceValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;
import com.dranetor.reports.queryengine.driverImpl.javabean.logonui.JavaBeanLogonUI;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Connection for the Java Bean driver. Its data comes either from a ResultSet passed in through
 * the logon properties, or from a bean class whose public methods returning a result set are
 * listed as tables.
 */
public class JavaBeanConnection implements IConnectionMetadataAdvanced,
                                           IExecute,
                                           IConnection,
                                           IParameters,
                                           ILogonUI
{
    private static final Logger logger =
        Logger.getLogger(JavaBeanConnection.class);
    /**
     * These names must match the LogonInfo constants, because Update picks properties out by name
     * (ignoring case) and GetLogonProperties reports them under these names.
     */
    final String JAVABEAN_CLASS = "Java Bean Classes";
    final String JAVA_RESULTSET = "Java ResultSet";
    /**
     * Alias reported when the connection is backed by a supplied ResultSet and no alias has been
     * set.
     */
    final String DATA_PUSHDOWN_DEFAULT_SERVERNAME =
        "PriteRio.ResultSet";
    /** Connection Alias */
    protected String connectionAlias = null;
    /** javabeanLogonInfo stores the connection's logon information.*/
    protected final LogonInfo javabeanLogonInfo = new LogonInfo();
    /**
     * Values for the bean constructor's arguments, read by Open when the chosen constructor takes
     * any. It is assigned only by getParameters; setParameters on this class leaves it untouched.
     */
    protected List<ParameterInfo> connectionParameters = null;
    private JavaBeanLogonUI logonUI = new JavaBeanLogonUI();
    public JavaBeanConnection()
    {
    }
    /**
     * Describes the arguments of the constructor Open would use. Returns null until Open has
     * loaded the bean class, or when the class has no public constructor. The list is also kept,
     * so a later Open passes these same ParameterInfo objects, with whatever values were put into
     * them, to the constructor.
     */
    public List<ParameterInfo> getParameters()
    {
        if (javabeanLogonInfo.beanClass == null) return null;
        
        Constructor<?> constructor = GetBestConstructor(javabeanLogonInfo.beanClass);
        if (constructor == null) return null;
        connectionParameters =
                ResultSetReader.GetParameters(constructor.getParameterTypes());
        return connectionParameters;
    }
    public String GetValidTableAlias(String proposedAlias)
    {
        return null;
    }
    /**
     * @return IQueryDefinition  a QueryDefinition object that can be used to
     *                           build a query against the connection.
     */
    public IQueryDefinition GetQueryDefinition()
    {
        // Each call gives a new definition with no fields or parameters. It reads the connection's
        // logon state when Execute runs, not when it is created.
        return new QueryDefinition(this);
    }
    /**
     * This function logons to the database server by loading the JavaBean
     * class and creating an instance of it, unless a ResultSet has been
     * supplied directly.
     */
    public void Open()
       throws DBException
    {
        // Verify that all needed values are present.  If any are missing,
        // then fail the logon.
        // One of the LogonInfo parameters must be non-null, either the
        // class name, or the ResultSet.
        if ((javabeanLogonInfo.className == null) &&
                (javabeanLogonInfo.resultSet == null))
        {
            // Neither a class name nor a ResultSet arrived through SetLogonProperties.
            throw new JBLogonFailed("CRC00000179", "",
                DatabaseConnectorResources.getFactory(),
                "UnexpectedDatabaseConnectorError");
        }
        // At this point either the classname or the result set has been specified.
        // If the result set has been specified, complete the logon.
        if (javabeanLogonInfo.resultSet != null)
        {
            // A supplied ResultSet takes precedence over a class name: no class is loaded and no
            // bean is created, so GetTables reports just one table.
            return;
        }
        // try to load the class.
        try
        {
            // The class jail is tried first because JavaBeanDriver adds the configured
            // JavaBeansClassPath entries to it. Any failure, not only a missing class, falls back
            // to the default loader.
            javabeanLogonInfo.beanClass = ClassJail.getDefault().loadClass(javabeanLogonInfo.className);
        }
        catch (Throwable exp)
        {
            try
            {
                // Only ClassNotFoundException becomes a logon failure here; other errors from this
                // call propagate as they are.
                javabeanLogonInfo.beanClass = Class.forName(javabeanLogonInfo.className);
            }
            catch (ClassNotFoundException exp2)
            {
                // If the class can not be found, the connection can not be opened.
                throw new JBLogonFailed("CRC00000180", "", DatabaseConnectorResources.getFactory(),
                        "UnexpectedDatabaseConnectorError");
            }
         }
         // The connection can be opened now.
         // Find the constructor that is going to be used to bulid an instance.
         Constructor<?> constructor;
         try
         {
             constructor = GetBestConstructor(javabeanLogonInfo.beanClass);
             // With no public constructor Open still succeeds without an instance, and GetTables
             // then lists only static result-set methods.
             if (constructor == null) return;
             if (constructor.getParameterTypes().length == 0)
             {
                 javabeanLogonInfo.beanInstance = constructor.newInstance();   
             }
             else
             {
                 // check if parameters values have been set
                 if ((connectionParameters == null) || (connectionParameters.size() == 0))
                 {
                     // Argument values must have been supplied through getParameters before Open;
                     // an empty list counts as missing.
                     throw new MissingParameterException("CRC00000181", "", DatabaseConnectorResources.getFactory(),
                              "UnexpectedDatabaseConnectorError");                          
                 }
                 // Arguments are built from connectionParameters in list order, which is the order
                 // of the constructor's parameter types as returned by getParameters.
                 javabeanLogonInfo.beanInstance =
                     constructor.newInstance(ResultSetReader.ConvertParameterInfoToArgumentList(connectionParameters).toArray());
             }         
         }
         catch (DBException dbe)
         {
             // Driver errors are rethrown unchanged so they keep their own code instead of being
             // wrapped below.
             throw dbe;
         }
         catch (Exception exp)
         {
             // Reflection failures, including an exception thrown by the bean's constructor,
             // become a logon failure that carries the cause.
             throw new JBLogonFailed("CRC00000182", "", DatabaseConnectorResources.getFactory(),
                     "UnexpectedDatabaseConnectorError", exp);
         }
    }
    /**
     * This function logs off the database server and releases any resouces obtain
     * during the logon.
     *    Note: The exception is not thrown because error for JavaBean connection
     * is not displayed to user.
     */
    public void Close()
    {
        // Closes a supplied ResultSet, runs the bean's logoff callback and forgets the class and
        // instance. className and the stored logon properties remain, so Open can be called again.
        javabeanLogonInfo.CleanUp();
    }
    /**
     * This function retrieves the logon properties needed to open this connection.
     * @param logonOption     The logon option type
     * @return List          Returns a list of parameter objects that contains the logon parameters(with name and value)
     */
    public List<ParameterInfo> GetLogonProperties(LogonOptions logonOption)
    {
        // Always returns both properties. Only the class name gets a value, and only for ForSave;
        // the ResultSet is never returned as a value.
        List<ParameterInfo> params = new ArrayList<ParameterInfo>();    
        
        ParameterInfo classProperty = new ParameterInfo();
        classProperty.m_Name = JAVABEAN_CLASS;
        classProperty.fieldKind = FieldKind.parameter;
        if (logonOption == LogonOptions.ForSave )
        {
            if ( javabeanLogonInfo.className != null)
                classProperty.currentValue = StringValue.fromString(javabeanLogonInfo.className);
        }

        ParameterInfo resultSetProperty = new ParameterInfo();
        resultSetProperty.m_Name = JAVA_RESULTSET;
        resultSetProperty.fieldKind = FieldKind.parameter;

        params.add(classProperty);
        params.add(resultSetProperty);

        return params;
    }
    public void SetLogonProperties(List<ParameterInfo> logonProperties)
    {
        // Clean-up comes first so the old result set is closed and the bean's callback runs before
        // new values arrive; the same result set handed again (the properties pushed for a session
        // match, then at logon) is kept open. The list is cleared because Update only appends.
        // className is not reset, so a list without the class property keeps the previous name.
        LogonInfo pushed = new LogonInfo();
        pushed.Update(logonProperties);
        if (pushed.resultSet == javabeanLogonInfo.resultSet)
            javabeanLogonInfo.resultSet = null;
        javabeanLogonInfo.CleanUp();
        javabeanLogonInfo.logonProperties.clear();
        javabeanLogonInfo.Update(logonProperties);
    }
    /**
     * This function compares two connection object and determine if they match.
     * @param otherConnection    The other connection against which to match.
     * @param compareParameters  Determines if the parameters are used in the comparison.
     * @return true is connections matches, else false
     * @exception DBException
     */
    public boolean Matches(IConnection otherConnection, boolean compareParameters)
        throws DBException
    {
        // Only the very same object matches; compareParameters is not used.
        return (this == otherConnection) ? true : false;
    }
     public String GetAlias()
    {
        // May return null when neither a result set nor a class name has been set.
        if (connectionAlias == null)
        {
           // If no alias is set, alias it to the class name (or the default for a resultset)
           if (javabeanLogonInfo.resultSet != null)
           {
                return DATA_PUSHDOWN_DEFAULT_SERVERNAME;
           }
           else
           {
             return javabeanLogonInfo.className;
           }
        }
        return connectionAlias;
    }
    public void SetAlias(String alias)
    {
        connectionAlias = alias;
    }
    /*----------------------------------------------------------------------------+
    |  IConnectionMetadataAdvanced                                                |
    +----------------------------------------------------------------------------*/
    /**
     * It returns the structure of Java bean classes. If the classes
     * have constructors defined, then it uses whcih ever one has the 
     * 0 arguments. If a 0 argument constructor is not defined, then 
     * this API makes call to use the first constructor. If a constructor
     * with parameters is used, then the values for those parameters are
     * determined at loadtime by calling getParameters API. After that 
     * instance of the ResultSet method is maintained as long as the 
     * connection is open.
     */
    public TableNode GetTables(TableNode startNode, FetchTableOptions fetchTablesOptions)
        throws DBException
    {
        // startNode must not be null. Its name filters by method name; a null or empty name means
        // all tables.
        String tableToFind = null;
        TableNode startNode1 = null;
        String qualifiedPath = startNode.name;
        if ((qualifiedPath != null) && (qualifiedPath.equals("") == false))
        {
            tableToFind = qualifiedPath;
        }
        // Return the table for which data has already been provided in the result set and 
        // return immidiately if there is only one table for all the data.
        if (javabeanLogonInfo.resultSet != null)
        {
            // With a supplied ResultSet there is exactly one table, named as requested or
            // "Table1"; any bean class is not examined.
            String tableName = tableToFind != null ? tableToFind : "Table1";
            JavaBeanTable table = new JavaBeanTable(tableName, javabeanLogonInfo.resultSet, this);
            startNode1 = new TableNode();
            startNode1.nodeType = TableNodeType.Table;
            startNode1.nodeObj = table;
        }
        // Now look for other ResultSet methods defined in the Class of the JavaBeans
        else if (javabeanLogonInfo.beanClass != null)
        {
            Method[] methods = javabeanLogonInfo.beanClass.getMethods();
            TableNode nextNode = null;
            for (int i=0; i<methods.length; i++)
            {
                Method method = methods[i];
                // Without an instance only static methods can be invoked, so instance methods stay
                // hidden until Open has created the bean.
                if ((javabeanLogonInfo.beanInstance != null) || (Modifier.isStatic(method.getModifiers()) == true))
                {
                    Class<?> c = method.getReturnType();
                    if (CrystalResultSets.isResultSetClass(c))
                    {
                        // Only the ResultSet methods are returned.
                        if ((tableToFind == null) || ((tableToFind != null) && (tableToFind.compareTo(method.getName()) == 0)))
                        {
                            TableNode tmp = new TableNode();
                            tmp.nodeType = TableNodeType.Table;
                            tmp.nodeObj = new JavaBeanTable(method, javabeanLogonInfo.beanInstance, this);
                            // Tables are chained through sibling in the order getMethods returns
                            // them, an order the JVM does not fix.
                            if (nextNode == null)
                            {
                                // Set the head of the linked list of tables found.
                                startNode1 = tmp;
                                nextNode = tmp;
                            }
                            else
                            {
                                nextNode.sibling = tmp;
                                nextNode = tmp;
                            }
                        }
                    }
                }
            }
        }
        // Null when nothing matched.
        return startNode1;
    }
    /**
     * This function retrieves from the server the foreign key referential
     *    integrity information for the specified primary key table.
     *    Note: This function is required by IConnectionMetadataAdvanced
     *          and is simply stubbed to return NULL since not foreign keys
     *          exist for JavaBeans.
     */
    public List<TableForeignKey> GetForeignKeyInfo(TableInfo pkTable, TableInfo fkTable)
       throws DBException
    {
       return null;
    }
    /**
     * This function retrieves the driver capabilities
     * @return Map - connection property name is the key and the value is the 
     * CrystalValue that indicates whether the connection property is supported or not.
     * @see com.torvevia.reports.jdbinterface.connection.ConnectionProperty
     */
    public Map<ConnectionProperty, CrystalValue> GetConnectionCapabilities()
    {
        // A new map on each call. Only these two properties are declared; any other is absent.
        Map<ConnectionProperty, CrystalValue> map = new HashMap<ConnectionProperty, CrystalValue>();
        map.put(ConnectionProperty.isDatasourceAvailable, BooleanValue.TRUE);
        map.put(ConnectionProperty.fetchValuesSequentially, BooleanValue.TRUE);
        return map;
    }
    /**
     * This function retrieves a list of Java methods that can be called 
     * on the server side. None are provided for JavaBeans.
     *
     * @return List<Method>  Always null.
     */
    public List<Method> GetServerSQLInformation()
    {
        return null;
    }
    /**
     * A class that defines a QueryDefinition that can be used
     * to build a query.
     */
    private class QueryDefinition implements IQueryDefinition, IParameters
    {
        /**
         * Returns the live list; setParameters empties and refills it in place.
         */
        public List<ParameterInfo> getParameters() throws DBException
        {
            return parameters;
        }

        public void setParameters(List<ParameterInfo> parameterInfoList)
            throws DBException
        {
            // Copied element by element, so later changes to the caller's list are not seen. A
            // null list just leaves it empty.
            if (parameterInfoList == parameters) return;
            parameters.clear();
            if (parameterInfoList != null) {
                for (Iterator<ParameterInfo> iter = parameterInfoList.iterator(); iter.hasNext(); )
                {
                    ParameterInfo parameterInfo =iter.next();
                    parameters.add(parameterInfo);
                }
            }
        }

        /** Only two possible query situations are supported by the driver:
         * - One using an explicit resultset without any parameters
         * - Other getting the resultset by invoking proper ResultSet method
         */
        /** Fields that should be added to the query.*/
        protected List<FieldInfo> fields = new ArrayList<FieldInfo>();
        /** Connection that is being queried.*/
        protected JavaBeanConnection connection;
        private List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();

        /**
         * The constructor creates a querydefinion for a connection.
         * @param queryConnection
         */
        public QueryDefinition(JavaBeanConnection queryConnection)
        {
            this.connection = queryConnection;
        }
       /**
        *  This function sets the list of Fields that should be
        * returned from the query.
        */
        public void SetRequiredFields(List<FieldInfo> requiredFields)
        {
            // Fields accumulate across calls; nothing here removes them.
            if (requiredFields == null) return;
            
            for (Iterator<FieldInfo> iter = requiredFields.iterator(); iter.hasNext(); )
            {
                fields.add(iter.next());
            }
        }
        /**
          * This function retrieves the list of fields contained in this query.
          * @return List<FieldInfo>,  A list of field objects containing the fields contained in this query
          */
        public List<FieldInfo> GetRequiredFields()
        {
            return fields;
        }
        /**
         * Returns the options and/or hints associated with this query.
         * @return QueryOptions
         */
        public QueryOptions GetQueryOptions()
        {
            return null;
        }
        /**
         * Sets the options and/or hints associated with this query.
         * @param queryOptions
         */
        public void SetQueryOptions(QueryOptions queryOptions)
        {
        }
       /**
         * This function returns the tables required by the query.
         * Required tables are not tracked by this driver.
         */
        public List<TableInfo> GetRequiredTables()
        {
            return null;
        }
        /**
         * This function sets the tables required by the query; it is ignored.
         * @param tables
         */
        public void SetRequiredTables(List<TableInfo> tables)
        {
        }
        /**
         * This function sets the query type.
         * @param queryType
         */
        public void SetQueryType(QueryType queryType)
        {
        }
        /**
         * This function executes the query
         * @return IRecord  The next available record. Only resultset records should
        *                   be returned.
         * @exception DBException
        */
        public IRecord Execute()
            throws DBException
        {
            // A supplied ResultSet is returned whatever fields were requested. Both records are
            // created with cleanUp set, so closing the record closes the result set.
            if (connection.javabeanLogonInfo.resultSet != null)
                return new RSRecord(connection.javabeanLogonInfo.resultSet, true);
              
            if (fields.size() == 0)
                throw new DBException("CRC00000183", "", DatabaseConnectorResources.getFactory(),
                        "UnexpectedDatabaseConnectorError");
            // Return the first table for which any field is requested by Crystal Reports.
            TableInfo tableInfo = null;
            // Only the first field decides the table; fields from other tables are neither checked
            // nor joined.
            FieldInfo fieldInfo = fields.get(0);
            if (fieldInfo instanceof DbFieldInfo)
            {
                DbFieldInfo dbField = (DbFieldInfo) fieldInfo;
                tableInfo = dbField.table;
            }
            else
            {
                // The first field must be a database field, since its table names the method to
                // call.
                throw new DBException("CRC00000184", "", DatabaseConnectorResources.getFactory(),
                        "UnexpectedDatabaseConnectorError");
            }
            TableNode nodeToFind = new TableNode();
            nodeToFind.name = tableInfo.m_Name;
            nodeToFind.nodeType = TableNodeType.Table;
            // Looks the method up by table name. Fetch options may be null because GetTables does
            // not read them.
            TableNode node = connection.GetTables(nodeToFind, null);
            if (node == null)
                throw new DBException("CRC00000185", "", DatabaseConnectorResources.getFactory(),
                        "UnexpectedDatabaseConnectorError");
            // When overloads share the name, the first node in the sibling chain is used.
            JavaBeanTable table = (JavaBeanTable) node.nodeObj;
            // The query's parameters reach the table before the result set is fetched.
            table.setParameters(getParameters());
            return new RSRecord(table.GetResultSet(), true);
        }
    }
    /**
     * Record returned by Execute. With cleanUp set, close releases the result set and its
     * Statement; errors are logged, never thrown.
     */
    private class RSRecord implements IResultSetRecord
    {
        public CrystalResultSet resultSet;
        public boolean cleanUp;
        public RSRecord(CrystalResultSet resultSet, boolean cleanUp)
        {
            this.resultSet = resultSet;
            this.cleanUp = cleanUp;
        }
        public CrystalResultSet fetchResultSet()
        {
            return resultSet;
        }
        public void close()
        {
            if (cleanUp)
            {
                try
                {
                    Statement stmt = resultSet.getStatement();
                    resultSet.close();
                    if (stmt != null)
                    {
                        stmt.close();
                    }
                }
                catch (Throwable exp)
                {
                    logger.error(exp.getLocalizedMessage(), exp);
                }
            }
        }
        public ServerDriverType getServerDriverType()
        {
            return ServerDriverType.JAVABEAN;
        }
    }
    /**
     * This function returns the constructor without parameters if there is one,
     * otherwise the first public constructor.
     */
    private Constructor<?> GetBestConstructor(Class<?> clas)
    {
        // Null for a null class or one with no public constructor. Among constructors that take
        // arguments, the choice follows getConstructors order, which is not specified.
        if (clas == null) return null;
        Constructor<?>[] constructors = clas.getConstructors();
        if (constructors.length == 0) return null;
        for (int i=0; i<constructors.length; i++)
        {
            if (constructors[i].getParameterTypes().length == 0) return constructors[i];
        }
        return constructors[0];
    }
    /**
     * The same structure as LogonInfo object is used to store the JavaBean specific
     * logon info in the connection object.
     */
    private class LogonInfo
    {
        /**
         * Matched case-insensitively by Update; must agree with the names the connection reports.
         */
        protected final String JAVA_BEAN_CLASSES = "Java Bean Classes";
        protected final String JAVA_RESULTSET_PROP
           = "Java ResultSet";
        protected String  className = null;
        protected CrystalResultSet resultSet = null;
        protected Class<?>  beanClass = null;
        protected Object  beanInstance = null;
        /**
         * Every property given to Update, including child parameters, in the order seen.
         */
        private List<ParameterInfo> logonProperties = new ArrayList<ParameterInfo>();
        /**
          * This function cleans up the structure.
          */
        public void CleanUp()
        {
            // Close errors are only logged so the callback and the reset below still run.
            if (resultSet != null)
            {
                try
                {
                    resultSet.close();
                }
                catch (Throwable exp)
                {
                    logger.error(exp.getLocalizedMessage(), exp);
                } 
            }
            // If the JavaBean has a defined callback method then make sure that is called.
            if (beanClass != null &&
                beanInstance != null && JavaBeanDriver.callBackFunction != null)
            {
                // Each public method with the configured callback name is invoked with one empty
                // ArrayList as its argument. The first failure is logged and ends the loop.
                try
                {
                    Method[] methods = beanClass.getMethods();
                    for (int i=0; i<methods.length; i++)
                    {
                        Method method = methods[i];
                        if (method.getName().equals(JavaBeanDriver.callBackFunction))
                        {
                            method.invoke(beanInstance, new ArrayList());
                        }
                    }
                }
                catch (Throwable exp)
                {
                    logger.error(exp.getLocalizedMessage(), exp);
                }
            }
            // Cleared even if closing or the callback failed, so CleanUp can safely run more than
            // once.
            resultSet = null;
            beanClass = null;
            beanInstance = null;
        }
        /**
          * This function stores the given logon properties and picks up the
          * class name and the result set from them.
          */
        public void Update(List<ParameterInfo> logonProperties)
        {
            // A null list changes nothing. Fields are overwritten only when a matching property
            // appears, so earlier values otherwise remain.
            if (logonProperties == null) return;
            
            for (Iterator<ParameterInfo> iter = logonProperties.iterator(); iter.hasNext(); )
            {
               ParameterInfo param = iter.next();
                this.logonProperties.add(param);
                
                // m_Name must not be null here.
                if (param.m_Name.compareToIgnoreCase(JAVA_BEAN_CLASSES)  == 0)
                {
                    if (param.currentValue != null)
                    {
                        className = param.currentValue.toString();
                        if (className != null)
                        {
                        	// A value wrapped as s(...) is unwrapped: "s(com.x.Bean)" gives
                        	// "com.x.Bean". This happens only when both the prefix and the closing
                        	// parenthesis are present.
                        	if (className.startsWith("s("))
                        	{
                        		if (className.endsWith(")"))
                        		{
                        			className = className.substring(2, className.length()-1);
                        		}
                        	}
                        }
                    }
                }
                else if (param.m_Name.compareToIgnoreCase(JAVA_RESULTSET_PROP) == 0)
                {
                    if (param.currentValue != null)
                    {
                        CrystalValue value = param.currentValue;
                        // A value that is not a reference is skipped, leaving any earlier result
                        // set in place.
                        if (!(value instanceof ReferenceValue)) continue;
                        ReferenceValue refValue = (ReferenceValue)value;
                        resultSet = (CrystalResultSet)refValue.getObject();
                    }
                }
                else if (param instanceof LogonParameterInfo )
                {
                   // Child parameters of a group property go through the same rules. A name match
                   // above takes precedence over this branch.
                   List<ParameterInfo> childParams = ((LogonParameterInfo)param).getChildParameters();
                   // Recursively call to update connection information
                   Update(childParams);
                }
            }
        }
    }
    /**
     * Does nothing; constructor argument values come only from the list kept by getParameters.
     */
    public void setParameters(List<ParameterInfo> parameterList)
    {
    	
    }
	/**
	 * Logon UI handling is delegated entirely to JavaBeanLogonUI.
	 */
	public List<UIProperty> fetchLogonUI(List<ParameterInfo> parameters)
	{
		return logonUI.fetchLogonUI(parameters);
	}
	public List<UIProperty> handleUIRequest(int handlerID, UIMessage message, List<UIProperty> props)
	{
		return logonUI.handleUIRequest(handlerID, message,props);
	}
}
