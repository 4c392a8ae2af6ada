package com.dranetor.reports.queryengine.driverImpl.javabean;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.DbFieldInfo;
import com.torvevia.reports.jdbinterface.common.IDatabaseField;
import com.torvevia.reports.jdbinterface.common.IParameters;
import com.torvevia.reports.jdbinterface.common.ITable;
import com.torvevia.reports.jdbinterface.common.MissingParameterException;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.torvevia.reports.jdbinterface.common.ResultSetReader;
import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.torvevia.reports.jdbinterface.common.TableType;
import com.dranetor.reports.common.data.CrystalResultSet;
import com.dranetor.reports.common.data.CrystalResultSets;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;

import java.lang.reflect.Method;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A table backed either by a ready result set or by a bean method whose return value is turned
 * into a result set. Which members are used depends on tableType.
 */
public class JavaBeanTable implements ITable, IParameters
{

   protected TableInfo tableInfo = new TableInfo();
   protected String name;
   protected JavaBeanConnection connection;

   protected JavaBeanTableType tableType;  //The following members exist based upon this member
   protected Method method = null;
   protected Object target = null;
   protected CrystalResultSet resultSet = null;

   protected List<ParameterInfo> parameters = new ArrayList<ParameterInfo>();

   /**
    * Implements IParameters interface.
    * @param parameters
    */
   public void setParameters(List<ParameterInfo> parameters)
   {
      // The list is copied, so the caller's list is not kept.
      this.parameters.clear();
      if( parameters != null )
      {
         for( ParameterInfo parameter : parameters)
         {
            this.parameters.add(parameter);
         }
      }

      if(this.tableType == JavaBeanTableType.resultSetTable)
      {
         return;  //we don't have to do anything for result set types
      }

      //Record the Java type of each method argument on its parameter.
      Class<?>[] argClses = method.getParameterTypes();

      if(argClses == null || argClses.length == 0)
      {
         return;
      }

      // Parameters are matched to method arguments by position. More parameters than arguments
      // would index past argClses.
      for (int i = 0; i < this.parameters.size(); i++)
      {
         ParameterInfo parameter = this.parameters.get( i );
         Class<?> argCls = argClses[i];
         
         
         // The shared properties map is cleared before being replaced. Anyone still holding the
         // old map sees it emptied.
         if( parameter.m_Properties != null )
         {
            parameter.m_Properties.clear();
         }

         //Add the data type as a property in a string value
         parameter.m_Properties = new HashMap<>();
         // Each parameter is tagged with its argument's class name, for example "java.lang.String"
         // for a String argument.
         parameter.m_Properties.put( "Java Type", StringValue.fromString( argCls.getName() ) );
      }
   }

   public JavaBeanTable(String n, CrystalResultSet set, JavaBeanConnection c)
   {
      name = n;
      connection = c;

      tableType = JavaBeanTableType.resultSetTable;
      resultSet = set;

      //Initialize the TableInfo structure
      tableInfo.m_Name = n;
      tableInfo.m_Alias = n;
      tableInfo.m_Description = n;
      tableInfo.m_IsConstant = false;
      tableInfo.m_IsLinkable = true;
      tableInfo.m_QualifiedName = n;
      tableInfo.m_Qualifiers = null;
      tableInfo.m_Type = TableType.storedProc;

   }

   public JavaBeanTable(Method m, Object t, JavaBeanConnection c)
   {
      // The method name becomes the table name, alias and qualified name. The result set stays
      // null because it is produced on each GetResultSet call.
      this(m.getName(), null, c);
      tableType = JavaBeanTableType.methodTable;
      target = t;
      method = m;
   }

   public List<ParameterInfo> getParameters()
   {
      if( this.tableType == JavaBeanTableType.resultSetTable)
      {
         return this.parameters;  //The parameters have already been set, either through the ResultSet
                                  //or through the other setParameters method
      }


      //If this is a method, then we need to derive the parameter list.
      this.parameters = ResultSetReader.GetParameters( method.getParameterTypes() );
      if(this.parameters == null)
      {
         this.parameters = new ArrayList<ParameterInfo>();
      }
      return this.parameters;
   }

   public TableInfo getInfo()
   {
      return tableInfo;
   }

   public List<IDatabaseField> GetFields() throws DBException
   {
      try
      {
         // For a method table this invokes the method, so fields need valid parameter values.
         CrystalResultSet set = GetResultSet();
         if( set == null )
         {
            //we should throw an exception.
            throw new DBException( "RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError" );
         }

         List<DbFieldInfo> fields = ResultSetReader.GetFields( set, this );
         if(fields == null)
         {
            return null;
         }

         Iterator<DbFieldInfo> i = fields.iterator();
         List<IDatabaseField> rc = new ArrayList<IDatabaseField>();
         while(i.hasNext())
         {
            rc.add(new JavaBeanField( this, (DbFieldInfo)i.next() ));
         }

         // Only sets produced by a method call are closed. The logged-on result set is shared and
         // stays open.
         if( tableType == JavaBeanTableType.methodTable)
         {
            try
            {
               set.close();
               Statement statement = set.getStatement();
               if( statement != null)
               {
                  statement.close();
               }
            }
            catch( Throwable t) {}
         }
         return rc;
      }
      //Don't catch the exception just thrown
      catch (DBException dbe) {throw dbe;}
      catch (Exception e)
      {
         // The cause is not kept; every failure surfaces as the same generic error.
         throw new DBException( "RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError" );
      }
   }

   public CrystalResultSet GetResultSet() throws DBException
   {
      if( this.tableType == JavaBeanTableType.resultSetTable)
      {
         return resultSet;
      }

      //This an object method.  Do the reflection necessary to run the method and
      //return the resultset
      if( this.parameters.size() < method.getParameterTypes().length )
      {
         //We don't have the correct number of parameters
         throw new MissingParameterException( "RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError" );
      }

      try
      {
         List<?> args = ResultSetReader.ConvertParameterInfoToArgumentList( parameters );
         // target is null for static methods when no bean instance exists.
         Object returnedObject = method.invoke( target, args.toArray() );
         CrystalResultSet rc = CrystalResultSets.toCrystalResultSet(returnedObject);
         return rc;
      }
      //We want to return a DBException
      catch(Throwable t)
      {
         // Exceptions thrown by the bean method are not kept as the cause.
         throw new DBException( "RCICRC99999999", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError" );
      }
   }

   public List<ITable> GetChildren()
   {
      return null;  //No children in JavaBeans - only Tables
   }

   private enum JavaBeanTableType{
      resultSetTable, methodTable
   }

}
