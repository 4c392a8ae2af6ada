/*
 * Serves either a CrystalResultSet passed in directly, or the public methods of a named class
 * whose return type is a result-set class, as tables. SetLogonProperties fills the shared
 * LogonInfo, and Open loads the class and constructs an instance. GetTables turns matching methods
 * into a sibling-linked chain of TableNodes. GetQueryDefinition returns a QueryDefinition whose
 * Execute looks up the method named by the first required field's table and wraps its result set
 * in an RSRecord. A directly supplied result set takes priority over the class in Open, GetTables,
 * GetAlias and Execute.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JavaBeanConnection implements
      IConnectionMetadataAdvanced, IExecute, IConnection, IParameters
{
   /**
    * Must equal LogonInfo.beanClassesKey (compared ignoring case) so that values entered under
    * this property are read back as the class name.
    */
   final String beanClassesLabel = "Java Bean Classes";
   final String resultSetLabel = "Java ResultSet";
   /**
    * Reported as the alias when a result set was supplied directly and no alias has been set.
    */
   final String resultSetTypeName = "PriteRio.ResultSet";

   protected String alias = null;
   /**
    * Returns null for every table name.
    */
   public String GetValidTableAlias (String table)
   {
      return null;
   }
   public IQueryDefinition GetQueryDefinition ()
   {
      return new QueryDefinition(this);
   }
   /**
    * SetLogonProperties must have run first; otherwise neither className nor resultSet is set and
    * logon fails.
    */
   public void Open () throws DBException
   {
      // Check logon info

      if ( logonInfo.className==null && logonInfo.resultSet==null)
         throw new JBLogonFailed("RCICRC99999999","", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");

      if (logonInfo.resultSet != null) {

         // We already contain the resultset so we are done!
         return;
      }
      // Try to load this class, then generate an instance
      try{
         // Any Throwable from the ClassJail loader falls back to Class.forName, and only a
         // ClassNotFoundException from that fallback becomes JBLogonFailed.
         logonInfo.beanClass = ClassJail.getDefault().loadClass(logonInfo.className);
      } catch (Throwable t) {
         try {
            logonInfo.beanClass=Class.forName(logonInfo.className);
         } catch (ClassNotFoundException e) {
            throw new JBLogonFailed("RCICRC99999999","", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");
         }
      }
      try {
         Constructor con = findConstructor(logonInfo.beanClass);
         // A class with no public constructor leaves beanInstance null, so GetTables then offers
         // only its static methods.
         if (con==null) return; // Whatever is requested should be static
         else if (con.getParameterTypes().length==0) {
            logonInfo.beanInstance = con.newInstance();
         } else {
            // The parameters field is filled only by getParameters, because setParameters ignores
            // its input; a constructor with arguments therefore needs getParameters to have been
            // called earlier.
            if (parameters==null || parameters.size()==0) {
               throw new MissingParameterException("RCICRC99999999","", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");
            }
            logonInfo.beanInstance = con.newInstance(ResultSetReader.ConvertParameterInfoToArgumentList(parameters).toArray());
         }
      } catch (DBException dbe) {
         throw dbe;
      } catch (Exception e) {
         throw new JBLogonFailed("RCICRC99999999","", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError",e);
      }
   }

   /**
    * className survives CleanUp, so a later Open can reload the class; a connection that only had
    * a direct result set fails logon if reopened.
    */
   public void Close ()
   {
      logonInfo.CleanUp();
   }
   public List<ParameterInfo> GetLogonProperties (LogonOptions opts)
   {
      // Any option other than ForLogon yields null; the two properties are returned without
      // values, to be filled in and passed back through SetLogonProperties.
      if (opts!=LogonOptions.ForLogon) return null;

      // Return two properties: the bean class name and the result set
      List<ParameterInfo> l = new ArrayList<ParameterInfo>();

      ParameterInfo pi;
      pi = new ParameterInfo();
      pi.m_Name=beanClassesLabel;
      pi.fieldKind = FieldKind.parameter;

      ParameterInfo pi2 = new ParameterInfo();
      pi2.m_Name=resultSetLabel;
      pi2.fieldKind = FieldKind.parameter;

      l.add(pi);
      l.add(pi2);
      return l;
   }
   public void SetLogonProperties (final List<ParameterInfo> propNVs)
   {
      logonInfo.Update(propNVs);
   }
   public boolean Matches (IConnection conn, boolean keepDefaultFalse)
         throws DBException
   {
      // Matches only the identical connection object, so no two instances are ever considered
      // equivalent.
      return this == conn;
   }
   public String GetAlias ()
   {
      // With no explicit alias, a direct result set gives resultSetTypeName and otherwise the bean
      // class name, which may be null before logon.
      if (alias==null){
         if (logonInfo.resultSet!=null)
            return resultSetTypeName;
         else return logonInfo.className;
      }
      else return alias;
   }
   public void SetAlias (String val)
   {
      alias = val;
   }
   /**
    * opts is not read, and a null or empty filter name means no filter; if nothing matches, the
    * result is null.
    */
   public TableNode GetTables(TableNode filter, FetchTableOptions opts) throws DBException
   {   
      TableNode ret = null;

      String myFilter=null;
      String name = filter.name;
      if (name!=null && !name.equals(""))
         myFilter = name;

      if (logonInfo.resultSet!=null) {
         // The single table takes the filter name if given, else "Table1".
         String resultSetName=myFilter!=null?myFilter:"Table1";
         JavaBeanTable rs = new JavaBeanTable(resultSetName,logonInfo.resultSet, this);
         ret = new TableNode();
         ret.nodeType = TableNodeType.Table;
         ret.nodeObj = rs;
      } else if (logonInfo.beanClass!=null) {
         // Grab a list of matching methods

         TableNode last=null;
         // getMethods includes inherited public methods, in no guaranteed order, so the chain
         // order and the first match for an overloaded name are not fixed.
         Method methodList[] = logonInfo.beanClass.getMethods();
         for (int i=0;i<methodList.length;i++) {
            Method method = methodList[i];
            // Instance methods are only usable once Open has built beanInstance; static methods
            // are always offered.
            if (logonInfo.beanInstance!=null || Modifier.isStatic(method.getModifiers())) {
               // Check return type
               if (CrystalResultSets.isResultSetClass( method.getReturnType()) 
                     && (myFilter==null || ((myFilter!=null) && (myFilter.compareTo(method.getName())==0))) ) {
                  TableNode t = new TableNode();
                  t.nodeType = TableNodeType.Table;
                  t.nodeObj = new JavaBeanTable(method, logonInfo.beanInstance, this);
                  // Builds a singly linked list: ret keeps the head while last tracks the tail to
                  // which the next sibling is attached.
                  if (last==null) {
                     last=t;
                     ret=t;
                  } else {
                     last.sibling = t;
                     last = t;
                  }
               }               
            }
         }
      }

      return ret;
   }
   public Map<ConnectionProperty, CrystalValue> GetConnectionCapabilities ()
   {
      // Returns a fresh map with the same two properties, both true, on every call.
      Map<ConnectionProperty, CrystalValue> m = new HashMap<ConnectionProperty, CrystalValue>();
      m.put(ConnectionProperty.isDatasourceAvailable, BooleanValue.TRUE);
      m.put(ConnectionProperty.fetchValuesSequentially, BooleanValue.TRUE);
      return m;
   }
   public List<Method> GetServerSQLInformation ()
   {
      return null;
   }

   protected List<ParameterInfo> parameters=null;
   public void setParameters (List<ParameterInfo> param)
   {
      // ignore
   }   
   /** Return the list of parameters of the bean class constructor */
   public List<ParameterInfo> getParameters ()
   {
      if (logonInfo.beanClass==null) return null;
      Constructor<?> con = findConstructor(logonInfo.beanClass);
      if (con==null) return null;
      parameters=
         ResultSetReader.GetParameters(con.getParameterTypes());
      return parameters;
   }
   /** Find the best constructor for a class. Pick null contructor if available, or the first one idenfieid */
   private Constructor<?> findConstructor (Class<?> clazz)
   {
      if (clazz==null) return null;

      Constructor<?> containers[] = clazz.getConstructors();
      if (containers.length==0) return null;
      for (int i=0;i<containers.length;i++) {
         if (containers[i].getParameterTypes().length==0) return containers[i];
      }
      return containers[0]; // arbitrary choice
   }
   /**
    * Shared with QueryDefinition, which reads it through its connection reference.
    */
   protected final LogonInfo logonInfo = new LogonInfo();
   /** The logon properties of the connection */
   private class LogonInfo {
      protected final String beanClassesKey = "Java Bean Classes";
      protected final String resultSetKey = "Java ResultSet";

      protected String className=null;
      protected CrystalResultSet resultSet=null;
      protected Class<?> beanClass=null;
      protected Object beanInstance=null;
      private List<ParameterInfo> parameterList = new ArrayList<ParameterInfo>();

      /**
       * Close errors are swallowed; className and parameterList are left as they were.
       */
      public void CleanUp ()
      {
         if (resultSet!=null) {
            try {resultSet.close();}catch (Throwable th){}
         }
         resultSet=null;
         beanClass=null;
         beanInstance=null;
      }
      /**
       * The previous result set is closed first, even if the new list holds none; a list without a
       * class entry keeps the old className.
       */
      public void Update (List<ParameterInfo> propList)
      {
         CleanUp();
         parameterList.clear();

         if (propList==null) return;
         Iterator<ParameterInfo> i = propList.iterator();
         ParameterInfo p;
         while (i.hasNext()) {
            p = i.next();
            parameterList.add(p);
            if (p.m_Name.compareToIgnoreCase(beanClassesKey)==0) {
               // set member to the value, stripping an s(...) wrapper
               if (p.currentValue!=null) {
                  className = p.currentValue.toString();
                  // A value such as "s(com.example.Bean)" becomes "com.example.Bean"; other values
                  // are kept as they are.
                  if (className!=null && className.startsWith("s(") && className.endsWith(")"))
                     className = className.substring(2,className.length()-1);
               }
            } else if (p.m_Name.compareToIgnoreCase(resultSetKey)==0) {
               if (p.currentValue!=null){
                  CrystalValue v = p.currentValue;
                  // Only a ReferenceValue sets resultSet; any other value kind leaves it null.
                  if (v instanceof ReferenceValue) {
                     resultSet = (CrystalResultSet) ((ReferenceValue)v).getObject();
                  }
               }
            }
         }
      }      
   }
   /** A JDB record, used to return resultsets */
   private class RSRecord implements IResultSetRecord 
   {
      public CrystalResultSet resultSet;
      public boolean cleanUp;
      public RSRecord (CrystalResultSet resultSet, boolean cleanUp)
      {
         super ();
         this.resultSet = resultSet;
         this.cleanUp = cleanUp;
      }
      public CrystalResultSet fetchResultSet ()
      {
         return resultSet;
      }
      public void close ()
      {
         if (cleanUp) {
            try {
               resultSet.close();
               Statement s=resultSet.getStatement();
               if (s!=null) {
                  s.close();
               }
            }catch(Throwable th) {}
         }
      }
      public ServerDriverType getServerDriverType ()
      {
         return ServerDriverType.JAVABEAN;
      }      
   }
   /** Query definition that executes against the bean's result set methods */
   private class QueryDefinition implements IQueryDefinition, IParameters {
      /**
       * Filled by SetRequiredFields; Execute reads only the first entry.
       */
      protected List<FieldInfo> requiredFields = new ArrayList<FieldInfo> ();
      protected JavaBeanConnection connection;
      private List<ParameterInfo> queryParameters = new ArrayList<ParameterInfo>();

      public List<ParameterInfo> getParameters ()
                          throws DBException
      {
         return queryParameters;
      }

      /** Set the parameters before execution. */
      public void setParameters (List<ParameterInfo> list)
                          throws DBException
      {
         // Replaces the stored list with the given entries in order; null simply clears it.
         queryParameters.clear();
         if (list==null) return;

         for (ParameterInfo pi : list) {
            queryParameters .add (pi);
         }
      }

      public QueryDefinition (JavaBeanConnection conn)
      {
         super ();
         this.connection = conn;
      }
      public void SetRequiredFields (List<FieldInfo> fld)
      {
         // Appends rather than replaces, so repeated calls accumulate and the first field ever
         // added keeps deciding which table Execute uses.
         if (fld==null) return;
         Iterator<FieldInfo> i = fld.iterator();
         while (i.hasNext()) {
            requiredFields.add(i.next());
         }
      }
      public List<FieldInfo> GetRequiredFields ()
      {
         return requiredFields;
      }
      public QueryOptions GetQueryOptions ()
      {
         return null;
      }
      public void SetQueryOptions (QueryOptions opts)
      {
         // Ignore
      }
      public List<TableInfo> GetRequiredTables ()
      {
         return null;
      }
      public void SetRequiredTables (List<TableInfo> tables)
      {
         // Ignore
      }
      public IRecord Execute () throws DBException
      {
         if (connection.logonInfo.resultSet!=null) {
            // Closing this record also closes the connection's own result set, while logonInfo
            // still refers to it.
            return new RSRecord (connection.logonInfo.resultSet,
                  true);
         }

         // Find the requested table name

         if (requiredFields.size()==0) throw new DBException("RCICRC99999999","", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");
         // The table name of the first required field is used as an exact method-name filter in
         // GetTables.
         FieldInfo fi = requiredFields.get(0);
         if (!(fi instanceof  DbFieldInfo)) throw new DBException("RCICRC99999999","", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");

         DbFieldInfo dbfi = (DbFieldInfo) fi;
         TableInfo table = dbfi.table;

         TableNode filter = new TableNode();
         filter.name=table.m_Name;
         filter.nodeType=TableNodeType.Table;

         // Passing null options is fine because GetTables does not read them; for overloaded names
         // the head of the chain is used.
         TableNode bean = connection.GetTables(filter, null);
         if (bean==null) throw new DBException("RCICRC99999999","", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");
         JavaBeanTable table1 = (JavaBeanTable) bean.nodeObj;

         // Query parameters are handed to the table before its result set is fetched, so
         // setParameters must be called before Execute.
         table1.setParameters(this.getParameters());
         return new RSRecord(table1.GetResultSet(),true);
      }

   }
}
