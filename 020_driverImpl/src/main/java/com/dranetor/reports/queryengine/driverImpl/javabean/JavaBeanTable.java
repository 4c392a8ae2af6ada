/*
 * Presents a reporting table backed either by a result set supplied at construction or by a bean
 * method invoked reflectively to produce one. Method tables derive their parameter list from the
 * method's argument types, accept values through setParameters, and call the method each time a
 * result set or the field list is requested. GetFields reads the column layout from a result set
 * and wraps each column in a JavaBeanField, closing that set again when the table produced it
 * itself. Failures are reported as DBException with distinct message codes.
 */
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

import org.apache.log4j.Logger;

public class JavaBeanTable implements ITable, IParameters {
   private enum JavaBeanTableType {
      resultSetTable,
      methodTable;

      private JavaBeanTableType() {
      }
   }

   private static final Logger logger;
   protected TableInfo info;
   protected String name;
   protected JavaBeanConnection connection;
   /**
    * Chooses between returning resultSet and invoking method on beanInstance; set by the
    * constructors and not changed afterwards.
    */
   protected JavaBeanTableType tableType;
   protected Method method;
   protected Object beanInstance;
   protected CrystalResultSet resultSet;
   protected List<ParameterInfo> parameterList;

   /**
    * Copies the given values, with null simply clearing them, and for method tables tags each
    * value with the class name of the method argument at the same position.
    */
   public void setParameters(List<ParameterInfo> parameters) {
      this.parameterList.clear();
      if (parameters != null) {
         Iterator<ParameterInfo> iterator = parameters.iterator();

         while(iterator.hasNext()) {
            ParameterInfo parameterInfo = iterator.next();
            this.parameterList.add(parameterInfo);
         }
      }

      if (this.tableType == JavaBeanTableType.resultSetTable) {
         return;
      }

      Class<?>[] parameterTypes = this.method.getParameterTypes();
      if (parameterTypes == null || parameterTypes.length == 0) {
         return;
      }

      // Record the Java type of the matching method argument on each parameter
      for(int iParam = 0; iParam < this.parameterList.size(); ++iParam) {
         ParameterInfo param = this.parameterList.get(iParam);
         Class<?> parameterType = parameterTypes[iParam];
         // Earlier properties are emptied and replaced by a new map holding only the Java Type
         // entry, so no other property survives this call.
         if (param.m_Properties != null) {
            param.m_Properties.clear();
         }

         param.m_Properties = new HashMap<>();
         param.m_Properties.put("Java Type", StringValue.fromString(parameterType.getName()));
      }

   }

   public JavaBeanTable(String name, CrystalResultSet resultSet, JavaBeanConnection connection) {
      this.info = new TableInfo();
      this.method = null;
      this.beanInstance = null;
      this.resultSet = null;
      this.parameterList = new ArrayList<>();
      this.name = name;
      this.connection = connection;
      this.tableType = JavaBeanTableType.resultSetTable;
      this.resultSet = resultSet;
      // The table's name doubles as alias, description and qualified name, and the table is typed
      // as a stored procedure.
      this.info.m_Name = name;
      this.info.m_Alias = name;
      this.info.m_Description = name;
      this.info.m_IsConstant = false;
      this.info.m_IsLinkable = true;
      this.info.m_QualifiedName = name;
      this.info.m_Qualifiers = null;
      this.info.m_Type = TableType.storedProc;
   }

   public JavaBeanTable(Method method, Object beanInstance, JavaBeanConnection connection) {
      // A method table is named after its method and starts with no stored result set.
      this(method.getName(), null, connection);
      this.tableType = JavaBeanTableType.methodTable;
      this.beanInstance = beanInstance;
      this.method = method;
   }

   public List<ParameterInfo> getParameters() {
      if (this.tableType == JavaBeanTableType.resultSetTable) {
         return this.parameterList;
      } else {
         // The list is rebuilt from the argument types on every call, replacing any values stored
         // by setParameters, so values set before this call are lost.
         this.parameterList = ResultSetReader.GetParameters(this.method.getParameterTypes());
         if (this.parameterList == null) {
            this.parameterList = new ArrayList<>();
         }

         return this.parameterList;
      }
   }

   public TableInfo getInfo() {
      return this.info;
   }

   public List<IDatabaseField> GetFields() throws DBException {
      try {
         CrystalResultSet rs = this.GetResultSet();
         if (rs == null) {
            throw new DBException("CRC00000186", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");
         } else {
            List<DbFieldInfo> fieldInfos;
            try {
               // If reading fails, a method table's result set is closed before the error reaches
               // the handlers below.
               fieldInfos = ResultSetReader.GetFields(rs, this);
            } catch (Exception e) {
               this.closeMethodResultSet(rs);
               throw e;
            }
            // A null field list also closes the set and is passed on to the caller as null.
            if (fieldInfos == null) {
               this.closeMethodResultSet(rs);
               return null;
            } else {
               Iterator<DbFieldInfo> iterator = fieldInfos.iterator();

               List<IDatabaseField> fields;
               for(fields = new ArrayList<>(); iterator.hasNext(); fields.add(new JavaBeanField(this, iterator.next()))) {
               }

               // A method table produced its own result set just to read the fields, so release it
               this.closeMethodResultSet(rs);

               return fields;
            }
         }
      } catch (DBException edb) {
         // DBExceptions pass through unchanged; any other exception is replaced by DBException
         // CRC00000187.
         throw edb;
      } catch (Exception e) {
         throw new DBException("CRC00000187", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");
      }
   }

   public CrystalResultSet GetResultSet() throws DBException {
      if (this.tableType == JavaBeanTableType.resultSetTable) {
         // Every call returns the same stored result set.
         return this.resultSet;
      } else if (this.parameterList.size() < this.method.getParameterTypes().length) {
         throw new MissingParameterException("CRC00000188", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");
      } else {
         try {
            // Stored values become an argument array in list order; a failure in conversion, in
            // the call itself or in converting the result becomes DBException CRC00000189.
            Object rs = this.method.invoke(this.beanInstance, ResultSetReader.ConvertParameterInfoToArgumentList(this.parameterList).toArray());
            return CrystalResultSets.toCrystalResultSet(rs);
         } catch (Throwable e) {
            throw new DBException("CRC00000189", "", DatabaseConnectorResources.getFactory(), "UnexpectedDatabaseConnectorError");
         }
      }
   }

   public List<ITable> GetChildren() {
      return null;
   }

   private void closeMethodResultSet(CrystalResultSet rs) {
      // Only method tables close the set, because a result-set table hands its stored set out
      // again on later calls.
      if (this.tableType == JavaBeanTableType.methodTable) {
         try {
            // The statement is read before the result set is closed; any failure here is only logged.
            Statement stmt = rs.getStatement();
            rs.close();
            if (stmt != null) {
               stmt.close();
            }
         } catch (Throwable e) {
            logger.error(e.getLocalizedMessage(), e);
         }
      }
   }

   static {
      logger = Logger.getLogger(JavaBeanTable.class);
   }
}
