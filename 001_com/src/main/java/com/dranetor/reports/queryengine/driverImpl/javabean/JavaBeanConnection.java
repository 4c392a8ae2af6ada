/*
 * Exposes either a Java class's public result-set-returning methods or a single supplied result
 * set as report tables. SetLogonProperties fills the shared LogonInfo with a class name or a
 * result set; Open then loads the class and, when possible, creates an instance through
 * findConstructor. GetTables turns the logon state into a sibling-linked list of JavaBeanTable
 * nodes, and QueryDefinition.Execute looks up the table named by its first required field through
 * GetTables and wraps the resulting set in an RSRecord. The expected order is SetLogonProperties,
 * Open, then GetTables or Execute; Close and SetLogonProperties both discard the loaded class,
 * instance and result set.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldInfo;
import com.torvevia.reports.jdbinterface.common.FieldKind;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.MissingParameterException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.ResultSetReader;
import com.torvevia.reports.jdbinterface.common.ServerDriverType;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.connection.ConnectionProperty;
import com.torvevia.reports.jdbinterface.connection.FetchTableOptions;
import com.torvevia.reports.jdbinterface.connection.IConnection;
import com.torvevia.reports.jdbinterface.connection.IConnectionMetadataAdvanced;
import com.torvevia.reports.jdbinterface.connection.IExecute;
import com.torvevia.reports.jdbinterface.connection.LogonOptions;
import com.torvevia.reports.jdbinterface.connection.TableNode;
import com.torvevia.reports.jdbinterface.connection.TableNodeType;
import com.torvevia.reports.jdbinterface.querydefinition.IQueryDefinition;
import com.torvevia.reports.jdbinterface.querydefinition.QueryOptions;
import com.torvevia.reports.jdbinterface.record.IRecord;
import com.torvevia.reports.jdbinterface.record.IResultSetRecord;
import com.dranetor.reports.common.classjail.ClassJail;
import com.dranetor.reports.common.data.CrystalResultSet;
import com.dranetor.reports.common.data.CrystalResultSets;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ReferenceValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaBeanConnection implements IConnectionMetadataAdvanced, IExecute, IConnection, IParameters
{

   /**
    * Implements the IParametrers interface
    * @return The list of parameters required by the JavaBean class
    */
   public List<ParameterInfo> getParameters()
   {
      ////We need to figure out what parameters are required by the JavaBean Class
      //if the bean class name has not been set, then we have no parameters
      if( logonInfo.beanClass == null )
      {
         // Null rather than an empty list whenever no class is loaded, which covers result-set
         // logons and calls made before Open.
         return null;
      }

      // Because findConstructor prefers a no-argument constructor, a class that has one yields an
      // empty parameter list here even if it also has constructors with arguments.
      Constructor<?> constructor = findConstructor( logonInfo.beanClass );
      if( constructor == null )
      {
         return null;
      }
      // The list is kept in the parameters field, which Open turns into constructor arguments;
      // this class's setParameters leaves that field untouched, so within this class values reach
      // Open only through the objects in this returned list.
      parameters = ResultSetReader.GetParameters( constructor.getParameterTypes() );

      return parameters;
   }

   /**
    * These names are what GetLogonProperties offers and what LogonInfo.Update matches, ignoring
    * case.
    */
   final String beanClassesLabel = "Java Bean Classes";
   final String resultSetLabel = "Java ResultSet";
   /**
    * Reported by GetAlias for result-set logons when no explicit alias was set.
    */
   final String resultSetAlias = "PriteRio.ResultSet";

   /**
    * Null means GetAlias derives a name from the logon state.
    */
   protected String alias = null;
   protected final LogonInfo logonInfo = new LogonInfo();

   protected List<ParameterInfo> parameters = null;

   /**
    * Returns null for every input; the argument is not used.
    */
   public String GetValidTableAlias( String alias)
   {
      //If any cleaning up needs to be done on the alias, for use as OLAP dimension,
      //measure or category name, do that here.
      return null;
   }

   public IQueryDefinition GetQueryDefinition()
   {
      return new QueryDefinition( this );
   }

   public void Open() throws DBException
   {
      // A class name or a result set must have come through SetLogonProperties before Open.
      if(logonInfo.className == null && logonInfo.resultSet == null)
      {
         throw new JBLogonFailed( "RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError" );
      }
      // A supplied result set needs no class loading; GetTables wraps it directly.
      if( logonInfo.resultSet != null)
      {
         //Note that parameters will already be set so that there is at least one table
         //to be found
         return;
      }

      //Load the class

      try
      {
         //Load the class in jail first
         logonInfo.beanClass = ClassJail.getDefault().loadClass( logonInfo.className );
      }
      catch (Throwable t)
      {
         // Any failure from the jail, errors included, falls back to Class.forName; only
         // ClassNotFoundException from that call becomes a logon failure, so other errors it
         // raises propagate.
         try
         {
            logonInfo.beanClass = Class.forName( logonInfo.className );
         }
         catch( ClassNotFoundException e )
         {
            throw new JBLogonFailed( "RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError" );
         }
      }


      //Create an instance of the JavaBean object
      try
      {
         Constructor<?> constructor = findConstructor( logonInfo.beanClass );

         // With no public constructor, Open returns without an instance, but beanClass stays set,
         // so GetTables can still list the class's static methods.
         if( constructor == null)
         {
            //we have a problem. a JavaBean must have a default (no parameters) constructor
            return;
         }

         if( constructor.getParameterTypes().length == 0 )
         {
            logonInfo.beanInstance = constructor.newInstance();
         }
         //Depending upon the parameters specified, build a parameter list
         else
         {
            // Only the parameters field is consulted here, so getParameters must have produced
            // that list and the caller must have filled its values first.
            if( parameters == null || parameters.size() == 0)
            {
               //we have a problem
               throw new MissingParameterException( "RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError" );
            }
            List<?> args = ResultSetReader.ConvertParameterInfoToArgumentList( parameters );
            // A mismatch between the converted arguments and the constructor's types surfaces as a
            // reflection exception, which the generic handler below wraps.
            logonInfo.beanInstance = constructor.newInstance( args.toArray() );
         }
      }
      catch (DBException e)  //re-throw these exceptions
      {
         // DBException and its subclasses pass through unchanged; any other exception is wrapped
         // as JBLogonFailed with the cause attached.
         throw e;
      }
      catch (Exception e )
      {
         throw new JBLogonFailed( "RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError", e );
      }
   }

   public void Close()
   {
      // className and alias survive, so a later Open reloads the same class.
      logonInfo.CleanUp();
   }

   /////////////////////
   // IConnection
   public List<ParameterInfo> GetLogonProperties( LogonOptions logonOptions)
   {
      // Only LogonOptions.ForLogon produces descriptors; every other option yields null.
      if( logonOptions == LogonOptions.ForLogon)
      {
         List<ParameterInfo> rc = new ArrayList<ParameterInfo>();
         ParameterInfo parameter;

         //Java Bean Classes
         parameter = new ParameterInfo();
         parameter.m_Name = beanClassesLabel;
         parameter.fieldKind = FieldKind.parameter;
         rc.add( parameter );  //note that we don't fill in the current value. Preserve current value.

         //Java ResultSet
         parameter = new ParameterInfo();
         parameter.m_Name = resultSetLabel;
         parameter.fieldKind = FieldKind.parameter;
         rc.add( parameter );

         return rc;
      }

      return null;
   }


   /* (non-Javadoc)
    * @see com.torvevia.reports.jdbinterface.connection.IConnection#SetLogonProperties(java.util.List)
    */
   public void SetLogonProperties(List<ParameterInfo> arg)
   {
      // Update starts with CleanUp, so new properties close any previous result set and drop the
      // loaded class and instance; Open must run again afterwards.
      logonInfo.Update( arg );
   }

   public boolean Matches( IConnection connection, boolean checkLogonProperties) throws DBException
   {
      // Only the identical object matches; checkLogonProperties is ignored.
      return (this == connection);  //We don't have a way to tell if two parms would match up.
   }

   /**
    * Precedence is the explicit alias, then resultSetAlias for a result-set logon, then the class
    * name, which is null before any logon.
    */
   public String GetAlias()
   {
      if( alias == null )
      {
         if( logonInfo.resultSet != null )
         {
            return resultSetAlias;
         }

         return logonInfo.className;
      }

      return alias;
   }

   public void SetAlias( String alias)
   {
      this.alias = alias;
   }

   public TableNode GetTables( TableNode startNode, FetchTableOptions fetchTableOptions) throws DBException
   {
      String destTableName = null;
      TableNode rc = null;
      // startNode must not be null; a null or empty name lists every table, while any other name
      // filters by method name.
      String tableName = startNode.name;
      if( tableName != null && !tableName.equals("") )
      {
         destTableName = tableName;
      }

      if( logonInfo.resultSet != null )
      {
         // A result-set logon always yields exactly one node, named "Table1" unless a name was
         // requested, and any requested name is accepted.
         String name = destTableName!=null ? destTableName : "Table1";
         JavaBeanTable jbTable = new JavaBeanTable( name, logonInfo.resultSet, this);
         rc = new TableNode();
         rc.nodeType = TableNodeType.Table;
         rc.nodeObj = jbTable;
      }
      else if( logonInfo.beanClass != null )
      {
         // getMethods returns public methods, inherited ones included, in no guaranteed order, so
         // sibling order can vary between runs.
         Method[] methods = logonInfo.beanClass.getMethods();
         TableNode currentNode = null;
         for (int i = 0; i < methods.length; i++)
         {
            Method method = methods[i];
            // Without an instance, only static methods can be invoked later, so instance methods
            // are skipped.
            if( logonInfo.beanInstance == null && !Modifier.isStatic( method.getModifiers() ) )  //if instance doesn't exist, then method must be static
            {
               continue;
            }
            Class<?> returnType = method.getReturnType();
            // The return type alone decides whether a method becomes a table; its parameters are
            // not checked here.
            if(CrystalResultSets.isResultSetClass(returnType))
            {
               // With a requested name, every overload of that name still produces its own node.
               if(destTableName == null || (destTableName != null && destTableName.compareTo(method.getName()) == 0))
               {
                  //We have a possible JavaBean table.
                  TableNode newNode = new TableNode();
                  newNode.nodeType = TableNodeType.Table;
                  newNode.nodeObj = new JavaBeanTable( method, logonInfo.beanInstance, this);

                  //Add or append the new table
                  if(currentNode == null)
                  {
                     // The first match becomes the head; later matches hang off the previous
                     // node's sibling.
                     rc = newNode;
                     currentNode = rc;
                  }
                  else
                  {
                     currentNode.sibling = newNode;
                     currentNode = newNode;
                  }
               }
            }
         }//for (int i = 0; i < methods.length; i++)
      }//end else if( logonInfo.beanClass != null )

      // Null when nothing matched, or when neither a result set nor a class is present.
      return rc;
   }

   public Map<ConnectionProperty,CrystalValue> GetConnectionCapabilities()
   {
      // A new map is built on each call, so callers may change it freely.
      Map<ConnectionProperty,CrystalValue> map = new HashMap<ConnectionProperty,CrystalValue>();
      map.put( ConnectionProperty.isDatasourceAvailable, BooleanValue.TRUE);
      map.put( ConnectionProperty.fetchValuesSequentially, BooleanValue.TRUE);
      return map;
   }

   public List<Method> GetServerSQLInformation() 
   {
      //No server SQL information for JavaBeans.
      return null;
   }

   // /IConnection
   /////////////////////

   /////////////////////
   // IExecute
   private class QueryDefinition implements IQueryDefinition, IParameters
   {
      /**
       * Fields are appended on every SetRequiredFields call and never cleared, so repeated calls
       * accumulate entries and the earliest one keeps deciding the table in Execute.
       */
      protected List<FieldInfo> requiredFields = new ArrayList<FieldInfo>();
      protected JavaBeanConnection connection;
      /**
       * Separate from the connection's own parameters; these go to the method that produces the
       * table, not to the bean's constructor.
       */
      private List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();

      /**
       * Implementation of IParameters.  Overrides the base QueryDefinition method
       * @return The parameters required by the JavaBean method
       */
      public List<ParameterInfo> getParameters() throws DBException
      {
         return parameters;
      }

      /**
       * Implementation of IParameters Interface.  Called by CR to set the parameters
       */
      public void setParameters(List<ParameterInfo> parameters) throws DBException
      {
         // Copies the list so later changes to the caller's list do not alter it, though the
         // ParameterInfo objects themselves are shared.
         this.parameters.clear();

         if( parameters != null )
         {
            for( ParameterInfo parameter : parameters)
            {
               this.parameters.add(parameter);
            }
         }
      }


      public QueryDefinition( JavaBeanConnection connection)
      {
         this.connection = connection;
      }

      public void SetRequiredFields( List<FieldInfo> requiredFields)
      {
         if(requiredFields == null)
         {
            return;
         }

         for(FieldInfo field : requiredFields)
         {
            this.requiredFields.add( field );
         }
      }
      public List<FieldInfo> GetRequiredFields()
      {
         return requiredFields;
      }

      public QueryOptions GetQueryOptions()
      {
         //The query options are left null for JavaBeans.
         return null;
      }

      public void SetQueryOptions( QueryOptions queryOptions){}

      public List<TableInfo> GetRequiredTables()
      {
         return null;
      }

      public void SetRequiredTables( List<TableInfo> tables ){}

      @Override
      public IRecord Execute() throws DBException
      {
         // A result-set logon ignores the required fields and returns the supplied set directly.
         if( connection.logonInfo.resultSet != null )
         {
            return new RSRecord( connection.logonInfo.resultSet, true);
         }

         //Need to get the table name
         if( requiredFields.size() == 0 )
         {
            //We should have a table name
            throw new DBException( "RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError" );
         }
         // Only the first required field is used to find the table; the others are assumed to come
         // from the same table.
         FieldInfo fieldInfo = requiredFields.get( 0 );
         if( fieldInfo instanceof DbFieldInfo )
         {
            DbFieldInfo dbFieldInfo = (DbFieldInfo)fieldInfo;
            TableInfo tableInfo = dbFieldInfo.table;
            //Now, get the loaded table from GetTables()
            TableNode startNode = new TableNode();
            startNode.name = tableInfo.m_Name;
            startNode.nodeType = TableNodeType.Table;
            // GetTables filters by the field's table name; the fetch options argument is not read
            // there, so null is passed.
            TableNode tables = connection.GetTables( startNode, null);
            if( tables == null )
            {
               //We should have a table name
               throw new DBException( "RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError" );
            }

            // Only the head node is used, so with overloaded methods of the same name the first
            // one from getMethods is the one invoked.
            JavaBeanTable table = (JavaBeanTable)tables.nodeObj;
            // Besides storing the values, JavaBeanTable.setParameters records each argument's Java
            // type as a property on these shared parameter objects.
            table.setParameters( this.getParameters() );
            return new RSRecord( table.GetResultSet(), true);
         }
         else
         {
            //Uknown FieldInfo.  We should have a table name
            throw new DBException( "RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError" );
         }
      }

   }

   private class RSRecord implements IResultSetRecord
   {
      /**
       * Exposed as public fields; fetchResultSet and close both read them.
       */
      public CrystalResultSet resultSet;
      public boolean cleanUp;

      public RSRecord( CrystalResultSet rs, boolean doCleanUp)
      {
         resultSet = rs;
         cleanUp = doCleanUp;
      }

      public CrystalResultSet fetchResultSet()
      {
         return this.resultSet;
      }

      public void close()
      {
         // When cleanUp is set, close shuts the set and then its statement; every failure is
         // swallowed so closing cannot throw.
         if(cleanUp)
         {
            try
            {
               resultSet.close();
               Statement statement = resultSet.getStatement();
               if( statement != null)
               {
                  statement.close();
               }
            }
            catch( Throwable t) {}
         }
      }

      public ServerDriverType getServerDriverType()
      {
         return ServerDriverType.JAVABEAN;
      }
   }

   /**
    * Returns the public constructor without parameters, otherwise the first public constructor,
    * or null if there is none
    */
   private Constructor<?> findConstructor( Class<?> cls)
   {
      // A null class, as with a result-set logon, yields no constructor.
      if(cls == null)
      {
         return null;
      }
      Constructor<?>[] constructors = cls.getConstructors();
      if( constructors.length == 0 )
      {
         return null;
      }

      // Example: with public constructors (String) and (), the loop returns the no-argument one
      // even though it is listed second.
      for (int i = 0; i < constructors.length; i++)
      {
         if( constructors[i].getParameterTypes().length == 0)
         {
            return constructors[i];
         }
      }

      //Don't have a constructor with no parameters. Just hope the first works
      return constructors[0];
   }

   /**
    * Implementation of IParameters Interface
    */
   public void setParameters(List<ParameterInfo> parameters)
   {
   }

   /**
    * Holds the parsed logon properties and the class and instance that Open loads from them.
    */
   private class LogonInfo
   {
      protected final String beanClassesLabel = "Java Bean Classes";
      protected final String resultSetLabel = "Java ResultSet";

      protected String className = null;
      protected CrystalResultSet resultSet = null;

      //Set on Open
      protected Class<?> beanClass = null;
      protected Object beanInstance = null;

      /**
       * Keeps the raw properties from the last Update, in the order they were given.
       */
      private List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();

      public void CleanUp()
      {
         if(resultSet != null)
         {
            try
            {
               resultSet.close();
            }
            catch( Throwable t ) {}
         }
         // These fields are cleared even when closing the result set failed.
         resultSet = null;
         beanClass = null;
         beanInstance = null;
      }

      public void Update( List<ParameterInfo> parameters )
      {
         CleanUp();
         this.parameters.clear();

         if( parameters == null)
         {
            return;
         }

         for( ParameterInfo parameter : parameters)
         {
            this.parameters.add( parameter );
            // Property names are matched ignoring case; properties with any other name are stored
            // but otherwise ignored.
            if( parameter.m_Name.compareToIgnoreCase( beanClassesLabel ) == 0)
            {
               if( parameter.currentValue != null )
               {
                  // The class name comes from the value's string form, whose delimiters are
                  // stripped below; for example "s(MyBean)" becomes "MyBean".
                  className = parameter.currentValue.toString();
                  if( className != null)
                  {
                     if( className.startsWith( "s(" ) && className.endsWith( ")" ) )
                     {
                        //This is how the string value is delimited.
                        className = className.substring( 2, className.length() - 1);
                     }
                  }
               }
            }
            else if( parameter.m_Name.compareToIgnoreCase( resultSetLabel ) == 0)
            {
               if( parameter.currentValue != null )
               {
                  CrystalValue value = parameter.currentValue;
                  // A value that is not a ReferenceValue is ignored, leaving resultSet null after
                  // the earlier CleanUp.
                  if( value instanceof ReferenceValue )
                  {
                     ReferenceValue referenceValue = (ReferenceValue)value;
                     CrystalResultSet serializeableResultSet =
                        (CrystalResultSet)referenceValue.getObject();
                     // The referenced object is cast straight to CrystalResultSet, so any other
                     // type throws ClassCastException out of Update.
                     resultSet = serializeableResultSet;
                  }
               }
            }
         }
      }
   }

   // / IExecute
   // /////////////////
}
