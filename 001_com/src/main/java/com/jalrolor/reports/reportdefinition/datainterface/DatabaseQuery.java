/*
 * Builds one query against the data interface's session and runs it into a DatabaseRowset. open
 * must come first: it opens the table connections, takes the session's query info and copies the
 * current modifications into its options. The add, set and createRowset methods then write into or
 * read that query info, so calling them before open hits a null query info. Engine failures are
 * logged and wrapped as DataInterfaceException, except in setParameterValue, which lets them pass
 * unchanged.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.queryengine.IField;
import com.jalrolor.reports.queryengine.ILink;
import com.jalrolor.reports.queryengine.IParameter;
import com.jalrolor.reports.queryengine.IParameterValue;
import com.jalrolor.reports.queryengine.IQueryInfo;
import com.jalrolor.reports.queryengine.IRangeInfoNode;
import com.jalrolor.reports.queryengine.IRowset;
import com.jalrolor.reports.queryengine.ISessionSaver;
import com.jalrolor.reports.queryengine.ParameterValue;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.QueryOptions;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.reportdefinition.ExceptionLogger;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DatabaseQuery {
   private final DataInterface dataInterface;
   private IQueryInfo queryInfo = null;
   /**
    * Once setForceEmpty sets it, isEmpty2 reports true whatever fields were added; nothing here
    * resets it.
    */
   boolean forceEmpty = false;

   public DatabaseQuery(DataInterface dataInterface) {
      this.dataInterface = dataInterface;
      // A null interface fails here at construction, not later in open.
      if (dataInterface == null) {
         throw new NullPointerException();
      }
   }

   /**
    * The tables' connections are opened first (needConnections, as getExpressionFieldInfo does before
    * its query); a connection failure passes through as DatabaseConnectionException. Modifications
    * are copied after that, so the options reflect the data interface's current modifications.
    * Engine failures are logged, then wrapped.
    */
   public void open(boolean reopen) throws DataInterfaceException {
      try {
         this.dataInterface.needConnections(reopen);
         this.queryInfo = this.dataInterface.getSession().getQueryInfo();
         this.queryInfo.getQueryOptions().getModifications().copyFrom(this.dataInterface.getQueryModifications());
      } catch (QueryEngineException e) {
         ExceptionLogger.logError(e);
         throw new DataInterfaceException(e);
      }
   }

   /**
    * Each field-adding method resolves the report field to its engine field through the data
    * interface before adding it to the matching list of the query info.
    */
   public void addSelectField(FieldDefinition fieldDef) throws DataInterfaceException {
      try {
         IField queryField = this.dataInterface.getField(fieldDef);
         this.queryInfo.getFields().add(queryField);
      } catch (QueryEngineException e) {
         ExceptionLogger.logError(e);
         throw new DataInterfaceException(e);
      }
   }

   /**
    * The session builds a sort field from the resolved field and the direction, and that sort
    * field is what gets added.
    */
   public void addOrderField(FieldDefinition fieldDef, boolean isAscending) throws DataInterfaceException {
      try {
         IField queryField = this.dataInterface.getField(fieldDef);
         this.queryInfo.getSortFields().add(this.dataInterface.getSession().createSortField(queryField, isAscending));
      } catch (QueryEngineException e) {
         ExceptionLogger.logError(e);
         throw new DataInterfaceException(e);
      }
   }

   public void addGroupField(FieldDefinition fieldDef) throws DataInterfaceException {
      try {
         IField queryField = this.dataInterface.getField(fieldDef);
         this.queryInfo.getGroupFields().add(queryField);
      } catch (QueryEngineException e) {
         ExceptionLogger.logError(e);
         throw new DataInterfaceException(e);
      }
   }

   public void setRangeInfo(IRangeInfoNode rangeInfo) throws DataInterfaceException {
      try {
         this.queryInfo.setRangeNode(rangeInfo);
      } catch (QueryEngineException e) {
         ExceptionLogger.logError(e);
         throw new DataInterfaceException(e);
      }
   }

   public void addLink(ILink filterLink) throws DataInterfaceException {
      try {
         this.queryInfo.getLinks().add(filterLink);
      } catch (QueryEngineException e) {
         ExceptionLogger.logError(e);
         throw new DataInterfaceException(e);
      }
   }

   /**
    * Passes the wrapped engine link to addLink.
    */
   public void addDatabaseLink(DatabaseLink filterLink) throws DataInterfaceException {
      this.addLink(filterLink.getLink());
   }

   /**
    * Collects the engine parameters for the report parameter's name, with expansion on, and adds
    * one ParameterValue per match, all holding the same value; when none match, nothing is added.
    * The session must be a Session for the cast to succeed.
    */
   public void setParameterValue(ParameterFieldDefinition param, CrystalValue value) throws QueryEngineException {
      ICollectionBase values = this.queryInfo.getParameterValues();
      Session session = (Session)this.dataInterface.getSession();
      boolean expand = true;
      List parameters = new ArrayList();
      this.dataInterface.collectParameters(param.getName(), parameters, expand);

      for(int i = 0; i < parameters.size(); ++i) {
         IParameter p = (IParameter)parameters.get(i);
         IParameterValue parameterValue = new ParameterValue(session);
         parameterValue.setParameter(p);
         parameterValue.setValue(value);
         values.add(parameterValue);
      }

   }

   public void addSummaryField(FieldDefinition field) throws DataInterfaceException {
      try {
         IField queryField = this.dataInterface.getField(field);
         this.queryInfo.getSummaryFields().add(queryField);
      } catch (QueryEngineException e) {
         ExceptionLogger.logError(e);
         throw new DataInterfaceException(e);
      }
   }

   /**
    * The flag is stored as selectDistinct, so true requests distinct rows.
    */
   public void setRetainRows(boolean retainRows) throws DataInterfaceException {
      try {
         this.queryInfo.getQueryOptions().selectDistinct = retainRows;
      } catch (QueryEngineException e) {
         ExceptionLogger.logError(e);
         throw new DataInterfaceException(e);
      }
   }

   /**
    * Without forceEmpty, only the select fields count; sort, group and summary fields do not make
    * the query non-empty.
    */
   public boolean isEmpty2() throws DataInterfaceException {
      try {
         return this.forceEmpty ? true : this.queryInfo.getFields().isEmpty();
      } catch (QueryEngineException e) {
         ExceptionLogger.logError(e);
         throw new DataInterfaceException(e);
      }
   }

   /**
    * Case sensitivity and composite rowsets are set on the query info's own options before the
    * fetch. With the static dump flags on, the query info and then the fetched rowset go to temp
    * XML files; dump failures are only logged as warnings and the rowset is still returned.
    */
   public DatabaseRowset createRowset(boolean caseSensitive, boolean keepRaw) throws DataInterfaceException {
      try {
         if (DataInterface.dumpQueryInfo) {
            this.saveQueryInfoToXml();
         }

         QueryOptions options = this.queryInfo.getQueryOptions();
         options.useCompositeRowset = true;
         options.caseSensitive = caseSensitive;
         IRowset rowset = this.queryInfo.getResultRowset();
         if (DataInterface.dumpRowset) {
            try {
               File file = File.createTempFile("rowset", ".xml");
               try (FileOutputStream out = new FileOutputStream(file)) {
                  rowset.exportData(out, 0, 0);
               }
               rowset.isAtEnd();
            } catch (Exception e) {
               ExceptionLogger.logWarning("Exception while writing rowset XML.", e);
            }
         }

         return new DatabaseRowset(this.dataInterface, rowset);
      } catch (QueryEngineException e) {
         ExceptionLogger.logError(e);
         throw new DataInterfaceException(e);
      }
   }

   public String[] getFieldNames() throws DataInterfaceException {
      try {
         // Passes true so that the query info returns only its relevant column names.
         boolean relevantOnly = true;
         return this.queryInfo.getColumnNames(relevantOnly);
      } catch (QueryEngineException e) {
         ExceptionLogger.logError(e);
         throw new DataInterfaceException(e);
      }
   }

   /**
    * Marks the query as returning no records.
    */
   public void setForceEmpty() {
      this.forceEmpty = true;
   }

   /**
    * Writes the query info through the session saver to a new temp file; any failure, including
    * creating that file, is logged as a warning and swallowed.
    */
   private void saveQueryInfoToXml() {
      try {
         ISessionSaver saver = this.dataInterface.getSession().getSaver();
         Object[] objects = new Object[]{this.queryInfo};
         saver.setTargetName(File.createTempFile("queryinfo", ".xml").getPath());
         saver.writeObjects(objects, 2, 0);
      } catch (Exception e) {
         ExceptionLogger.logWarning("Exception in saveToXml().", e);
      }

   }
}
