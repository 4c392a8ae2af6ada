/*
 * Keeps the data definition and database of one report client document, and answers questions
 * about their fields, groups, sorts and filters. Each sub-controller getter builds a new
 * controller that points back to this object. Lookups match either by equality through
 * DataDefinitionHelper or by formula name: database tables are searched first, then result,
 * parameter, formula and running-total fields. Edits go through execute, which either performs
 * them at once or wraps them in an UndoUnit run by the undo manager. A subreport's suppressed flag
 * is also pushed to its main document's controller, and on a main report, setting it clears the
 * property bag and the modified flag.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.DataDefinitionHelper;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.GroupNameHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.client.helper.SpecialFieldHelper;
import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.IRequestAction;
import com.jalrolor.proxy.remoteagent.RequestPriority;
import com.jalrolor.proxy.remoteagent.ResultCode;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.proxy.remoteagent.UndoUnit;
import com.jalrolor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.FieldKind;
import com.jalrolor.sdk.occa.report.data.FieldMappingInfos;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.GroupNameField;
import com.jalrolor.sdk.occa.report.data.Groups;
import com.jalrolor.sdk.occa.report.data.IDBField;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IDatabase;
import com.jalrolor.sdk.occa.report.data.IDateGroupOptions;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.data.IFilterItem;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IGroupOptions;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.data.IProcedure;
import com.jalrolor.sdk.occa.report.data.IRunningTotalField;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.data.ISummaryField;
import com.jalrolor.sdk.occa.report.data.ParameterField;
import com.jalrolor.sdk.occa.report.data.Sorts;
import com.jalrolor.sdk.occa.report.data.SpecialField;
import com.jalrolor.sdk.occa.report.data.SummaryField;
import com.jalrolor.sdk.occa.report.data.SummaryOperation;
import com.jalrolor.sdk.occa.report.data.Tables;
import com.jalrolor.sdk.occa.report.data.Values;
import com.jalrolor.sdk.occa.report.document.IReportDocument;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;

import com.jalrolor.xml.serialization.IXMLSerializable;
import java.util.EventObject;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

public class DataDefController extends ControllerBase {
   /**
    * Most lookups use this without a null check, so setDataDefinition must run first; only
    * getFilter and getFilterController test it and throw NullPointerException.
    */
   IDataDefinition dataDefinition = null;
   /**
    * findDbField and findDataFieldByName walk this database's tables without a null check, so it
    * must be set before any field lookup by name or formula form.
    */
   private IDatabase database = null;
   private ReportDefController reportDefController = null;
   /**
    * Values are cast to SubreportParameters in onRowsetRefresh, so every entry stored here must be
    * of that type; reset swaps in a new empty bag.
    */
   private PropertyBag propertyBag = new PropertyBag();
   private boolean modified = false;
   /**
    * Set through setSuppressed, which on a subreport also updates the main document's controller.
    */
   private boolean suppressed = false;
   /**
    * Read by isReadOnlyDocument, isCachedDocument and getName, so it must be set before any of
    * these is called.
    */
   private IReportDocument reportDocument = null;
   /**
    * Its runtime type alone decides isSubreport; a SubreportClientDocument makes this a subreport
    * controller.
    */
   private IReportClientDocument reportClientDocument = null;

   /**
    * Only the client document is stored; database, definition, report document and
    * report-definition controller arrive later through their setters.
    */
   DataDefController(IReportClientDocument document) {
      super();
      this.reportClientDocument = document;
   }

   /**
    * Summary and formula fields count as computed; every other kind, including running totals and
    * parameters, does not. A null field throws NullPointerException.
    */
   boolean isComputedField(IField field) {
      if (field == null) {
         throw new NullPointerException();
      } else if (field instanceof ISummaryField) {
         return true;
      } else {
         return field instanceof IFormulaField;
      }
   }

   /**
    * Record filters follow isRecordFilterable and group filters accept only computed fields; any
    * other filter type, such as viewTime, throws IllegalArgumentException.
    */
   boolean canFilter(FilterType filterType, IField field) {
      if (field == null) {
         throw new NullPointerException();
      } else {
         IField checkedField = field;
         if (filterType == FilterType.record) {
            return this.isRecordFilterable(checkedField);
         } else if (filterType == FilterType.group) {
            return this.isComputedField(checkedField);
         } else {
            throw new IllegalArgumentException();
         }
      }
   }

   boolean isRecordFilterable(IField field) {
      if (field == null) {
         throw new NullPointerException();
      } else {
         // Summary and parameter fields are never record-filterable, whatever else they implement,
         // because this test comes first.
         if (!(field instanceof ISummaryField) && !(field instanceof IParameterField)) {
            // A database field qualifies only for primitive types as judged by FieldHelper; a
            // formula field only when getIsRecurring is true; any other kind passes.
            if (field instanceof IDBField) {
               return FieldHelper.isPrimitiveType(((IDBField)field).getType());
            } else if (field instanceof IFormulaField) {
               return ((IFormulaField)field).getIsRecurring();
            } else {
               return true;
            }
         }

         return false;
      }
   }

   /**
    * Returns the database's own field object, not the argument, so callers get the live instance
    * from the tables.
    */
   IField findDbField(IDBField field) {
      if (field == null) {
         return null;
      } else {
         String formulaForm = field.getFormulaForm();
         // An empty formula form ends the search at once without scanning any table.
         if (formulaForm.length() == 0) {
            return null;
         } else {
            Tables tables = this.database.getTables();
            int tableCount = tables.size();

            // Tables and their fields are scanned in order and the first case-insensitive
            // formula-form match wins, so a duplicate in a later table is never returned.
            for(int tableIndex = 0; tableIndex < tableCount; ++tableIndex) {
               Fields dataFields = tables.getTable(tableIndex).getDataFields();
               int fieldCount = dataFields.size();

               for(int fieldIndex = 0; fieldIndex < fieldCount; ++fieldIndex) {
                  IField dataField = dataFields.getField(fieldIndex);
                  if (formulaForm.equalsIgnoreCase(dataField.getFormulaForm())) {
                     return dataField;
                  }
               }
            }

            return null;
         }
      }
   }

   /**
    * The instanceof checks run in a fixed order, so a field that implements more than one
    * interface is looked up only in the collection of the first match.
    */
   IField findFieldInDefinition(IField field) {
      if (field == null) {
         return null;
      } else {
         int index;
         if (field instanceof IDBField) {
            return this.findDbField((IDBField)field);
         } else if (field instanceof ISummaryField) {
            // Summary fields are located through the result field controller's index, and the
            // field at that index in the result fields is returned.
            index = this.getResultFieldController().indexOf(field);
            return index >= 0 ? this.dataDefinition.getResultFields().getField(index) : null;
         } else if (field instanceof IParameterField) {
            index = this.getParameterFieldController().indexOfParameterField((IParameterField)field);
            return index >= 0 ? this.dataDefinition.getParameterFields().getField(index) : null;
         } else if (field instanceof IFormulaField) {
            index = this.getFormulaFieldController().findFormulaFieldIndex((IFormulaField)field);
            return index >= 0 ? this.dataDefinition.getFormulaFields().getField(index) : null;
         } else if (field instanceof IRunningTotalField) {
            index = this.getRunningTotalFieldController().indexOfFormulaName((IRunningTotalField)field);
            return index >= 0 ? this.dataDefinition.getRunningTotalFields().getField(index) : null;
         } else {
            return null;
         }
      }
   }

   /**
    * Linear scan that returns the stored group equal to the argument by areEqualGroups, or null
    * when none matches or the argument is null.
    */
   IGroup findGroup(IGroup group) {
      if (group == null) {
         return null;
      } else {
         Groups groups = this.dataDefinition.getGroups();
         int count = groups.size();

         for(int i = 0; i < count; ++i) {
            IGroup candidate = groups.getGroup(i);
            if (DataDefinitionHelper.areEqualGroups(candidate, group)) {
               return candidate;
            }
         }

         return null;
      }
   }

   /**
    * groupSort selects group sorts or record sorts; within the chosen list the first stored sort
    * equal by areEqualSorts is returned.
    */
   ISort findSort(ISort sort, boolean groupSort) {
      if (sort == null) {
         return null;
      } else {
         int count;
         int i;
         if (groupSort) {
            Sorts groupSorts = this.dataDefinition.getGroupSorts();
            count = groupSorts.size();

            for(i = 0; i < count; ++i) {
               ISort candidate = groupSorts.getSort(i);
               if (DataDefinitionHelper.areEqualSorts(candidate, sort)) {
                  return candidate;
               }
            }
         } else {
            Sorts recordSorts = this.dataDefinition.getRecordSorts();
            count = recordSorts.size();

            for(i = 0; i < count; ++i) {
               ISort candidate = recordSorts.getSort(i);
               if (DataDefinitionHelper.areEqualSorts(candidate, sort)) {
                  return candidate;
               }
            }
         }

         return null;
      }
   }

   /**
    * Uses a locale-aware search on formula names, table by table; the first table that has the
    * name supplies the field.
    */
   private IField findDataFieldByName(String name) {
      Tables tables = this.database.getTables();
      int count = tables.size();

      for(int i = 0; i < count; ++i) {
         Fields dataFields = tables.getTable(i).getDataFields();
         int index = dataFields.find(name, FieldDisplayNameType.formulaName, this.getLocale());
         if (index >= 0) {
            return dataFields.getField(index);
         }
      }

      return null;
   }

   /**
    * Search order is database fields, then result fields, parameters, formula fields and running
    * totals, so a name found in more than one collection resolves to the earliest.
    */
   IField findFieldByName(String name) {
      // Table data fields are cast to IDBField here, so every field a table holds must implement
      // it.
      IDBField dbField = (IDBField)this.findDataFieldByName(name);
      if (dbField != null) {
         return dbField;
      } else {
         int index = this.getResultFieldController().indexOfName(name);
         if (index >= 0) {
            return this.dataDefinition.getResultFields().getField(index);
         } else {
            index = this.dataDefinition.getParameterFields().find(name, FieldDisplayNameType.formulaName, this.getLocale());
            if (index >= 0) {
               return this.dataDefinition.getParameterFields().getField(index);
            } else {
               index = this.dataDefinition.getFormulaFields().find(name, FieldDisplayNameType.formulaName, this.getLocale());
               if (index >= 0) {
                  return this.dataDefinition.getFormulaFields().getField(index);
               } else {
                  index = this.dataDefinition.getRunningTotalFields().find(name, FieldDisplayNameType.formulaName, this.getLocale());
                  return index >= 0 ? this.dataDefinition.getRunningTotalFields().getField(index) : null;
               }
            }
         }
      }
   }

   /**
    * Only DataDefEvent events are accepted. Added and removed events, and changed events
    * other than formatting, set the suppressed flag before any listener runs.
    */
   @Override
   void fireEvent(MappingEventType eventKind, EventObject event) throws ReportSDKException {
      // Events of any other class are rejected before any state changes or listener is called.
      if (!(event instanceof DataDefEvent)) {
         throw new IllegalArgumentException();
      } else {
         DataDefEvent changeEvent = (DataDefEvent)event;
         // Changed events for formatting alone leave the suppressed flag untouched; for example a
         // changed event whose action is formatting reaches onChanged without forcing a reload.
         switch (eventKind.getValue()) {
            case 0:
            case 8:
               this.setSuppressed(true);
               break;
            case 3:
               if (changeEvent.getAction() != RequestKind.formatting) {
                  this.setSuppressed(true);
               }
               break;
            default:
               break;
         }

         // The listener count is read again on every pass, and each listener is cast to
         // IDataDefControllerEventListener; event kinds other than the eight handled below reach
         // no listener.
         for(int i = 0; i < this.getListeners().size(); ++i) {
            IDataDefControllerEventListener listener = (IDataDefControllerEventListener)this.getListeners().elementAt(i);
            switch (eventKind.getValue()) {
               case 0:
                  listener.onAdded(changeEvent);
                  break;
               case 1:
                  listener.onAdding(changeEvent);
                  break;
               case 3:
                  listener.onChanged(changeEvent);
                  break;
               case 4:
                  listener.onChanging(changeEvent);
                  break;
               case 6:
                  listener.onMoved(changeEvent);
                  break;
               case 7:
                  listener.onMoving(changeEvent);
                  break;
               case 8:
                  listener.onRemoved(changeEvent);
                  break;
               case 9:
                  listener.onRemoving(changeEvent);
                  break;
               default:
                  break;
            }
         }

      }
   }

   PropertyBag getProperties() {
      return this.propertyBag;
   }

   IDatabase getDatabase() {
      return this.database;
   }

   public IDataDefinition getDataDefinition() {
      return this.dataDefinition;
   }

   /**
    * The index goes straight to the filter's item list, so it must lie within that list; only
    * record and group filter types give a filter here.
    */
   IFilterItem getFilterItem(FilterType filterType, int index) {
      return (IFilterItem)this.getFilter(filterType).getFilterItems().get(index);
   }

   /**
    * Record and group filters come from the definition; any other filter type, viewTime included,
    * gives null.
    */
   IFilter getFilter(FilterType filterType) {
      if (this.dataDefinition == null) {
         throw new NullPointerException();
      } else if (filterType == FilterType.record) {
         return this.dataDefinition.getRecordFilter();
      } else {
         return filterType == FilterType.group ? this.dataDefinition.getGroupFilter() : null;
      }
   }

   /**
    * Record and group types go through their own getters; viewTime gets a new FilterController,
    * and any other type returns null.
    */
   FilterController getFilterController(FilterType filterType) {
      if (this.dataDefinition == null) {
         throw new NullPointerException();
      } else if (filterType == FilterType.record) {
         return this.getRecordFilterController();
      } else if (filterType == FilterType.group) {
         return this.getGroupFilterController();
      } else {
         return (filterType == FilterType.viewTime ? new FilterController(this, FilterType.viewTime) : null);
      }
   }

   /**
    * Like each controller getter below, every call builds a new controller on this object, so
    * callers never share one instance through this class.
    */
   public FormulaFieldController getFormulaFieldController() {
      return new FormulaFieldController(this);
   }

   public GroupController getGroupController() {
      return new GroupController(this);
   }

   public FilterController getGroupFilterController() {
      return new FilterController(this, FilterType.group);
   }

   public ParameterFieldController getParameterFieldController() {
      return new ParameterFieldController(this);
   }

   public FilterController getRecordFilterController() {
      return new FilterController(this, FilterType.record);
   }

   public FilterController getViewTimeFilterController() {
      return new FilterController(this, FilterType.viewTime);
   }

   ReportDefController getReportDefController() {
      return this.reportDefController;
   }

   public ResultFieldController getResultFieldController() {
      return new ResultFieldController(this);
   }

   public SortController getSortController() {
      return new SortController(this);
   }

   public RecordSortController getRecordSortController() {
      return new RecordSortController(this);
   }

   public GroupSortController getGroupSortController() {
      return new GroupSortController(this);
   }

   public SummaryFieldController getSummaryFieldController() {
      return new SummaryFieldController(this);
   }

   public RunningTotalFieldController getRunningTotalFieldController() {
      return new RunningTotalFieldController(this);
   }

   /**
    * Tests bit value 2 of the report document's options; the report document must already be set.
    */
   boolean isReadOnlyDocument() {
      return (this.reportDocument.getOptions() & 2) != 0;
   }

   boolean isSubreport() {
      return this.reportClientDocument instanceof SubreportClientDocument;
   }

   String getName() {
      return this.reportDocument.getName();
   }

   /**
    * Tests bit value 8 of the same options word; ensureLoaded uses this to skip reloading.
    */
   boolean isCachedDocument() {
      return (this.reportDocument.getOptions() & 8) != 0;
   }

   /**
    * Returns true as soon as one group's options report hierarchical sorting; null groups and
    * groups without options are skipped, and a missing or empty group list gives false.
    */
   boolean hasHierarchicalSortGroup() {
      Groups groups = this.dataDefinition.getGroups();
      if (groups != null && groups.size() != 0) {
         for(int i = 0; i < groups.size(); ++i) {
            IGroup group = groups.getGroup(i);
            if (group != null && group.getOptions() != null && group.getOptions().isSortedHierarchically()) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   boolean isSuppressed() {
      return this.suppressed;
   }

   boolean isModified() {
      return this.modified;
   }

   /**
    * Marks the data for reload (the suppressed state, which also clears the main document's
    * state). Cached documents are never reloaded here.
    */
   void ensureLoaded() throws ReportSDKException {
      if (!this.isCachedDocument()) {
         this.setSuppressed(true);
      }

   }

   /**
    * Only REFRESH events act, and the event source must be a RowsetController, since it is cast to
    * read the refresh options.
    */
   void onRowsetRefresh(RowsetEvent event) {
      try {
         if (event.getActionKind() == CacheEventKind.REFRESH) {
            RowsetController rowsetController = (RowsetController)event.getSource();
            int refreshOptions = rowsetController.getRefreshOptions();
            // Subreport parameters held in the property bag are reset first, each under its own
            // report name, before the main report's parameters are reset with a null report name.
            Iterator keys = this.propertyBag.keySet().iterator();

            while(keys.hasNext()) {
               Object key = keys.next();
               Fields fields = ((SubreportParameters)this.propertyBag.get(key)).getFields();
               int count = fields.size();

               for(int i = 0; i < count; ++i) {
                  IParameterField parameterField = (IParameterField)fields.getField(i);
                  this.resetParameterValues(parameterField.getReportName(), parameterField, refreshOptions);
               }
            }

            Fields parameterFields = this.dataDefinition.getParameterFields();
            int count = parameterFields.size();

            for(int i = 0; i < count; ++i) {
               this.resetParameterValues((String)null, (IParameterField)parameterFields.getField(i), refreshOptions);
            }
         }
      } catch (ReportSDKException e) {
      }

   }

   /**
    * Only REFRESH events whose refresh options leave bit value 1 clear ask the parameter
    * controller for subreport fields with the All and IncludeOndemandSubreport options set; the
    * returned value is not used here.
    */
   void applyOnDemandSubreports(RowsetEvent event) {
      try {
         if (event.getActionKind() == CacheEventKind.REFRESH) {
            RowsetController rowsetController = (RowsetController)event.getSource();
            int refreshOptions = rowsetController.getRefreshOptions();
            if ((refreshOptions & 1) == 0) {
               PropertyBag options = new PropertyBag();
               options.put("All", Boolean.TRUE);
               options.put("IncludeOndemandSubreport", Boolean.TRUE);
               this.getParameterFieldController().getSubreportFields(options);
            }
         }
      } catch (ReportSDKException e) {
      }

   }

   /**
    * Event code 2 takes the parameters of an IProcedure payload, and code 6 takes a Fields payload
    * directly; any other code or payload type does nothing.
    */
   void loadProcedureParameters(MappingEvent event) {
      try {
         Fields fields = null;
         MappingKind kind = event.getType();
         Object payload = event.getData();
         if (kind.getCode() == 2) {
            if (payload instanceof IProcedure) {
               fields = ((IProcedure)payload).getParameters();
            }
         } else if (kind.getCode() == 6 && payload instanceof Fields) {
            fields = (Fields)payload;
         }

         if (fields != null) {
            // One command object is reused: each parameter is loaded into it with restoreItem(-1,
            // ...) and run at once, outside the undo manager.
            ParameterFieldCommand context = new ParameterFieldCommand();
            context.setController(this);
            int count = fields.size();

            for(int i = 0; i < count; ++i) {
               context.restoreItem(-1, (IParameterField)fields.getField(i));
               this.execute(context, true);
            }
         }
      } catch (Exception e) {
      }

   }

   void checkSource(MappingEvent event) {
      MappingKind kind = event.getType();
      if (kind.getCode() != 2 && kind.getCode() == 4) {
         return;
      }
   }

   void checkFieldMapping(MappingEvent event) {
      if (event.getType().getCode() == 5 && !(event.getData() instanceof FieldMappingInfos)) {
         return;
      }
   }

   /**
    * Null arguments throw NullPointerException, and an empty expression gives false.
    */
   boolean parseParameterExpression(String expression, IParameterField parameterField, int options) {
      if (expression != null && parameterField != null) {
         if (expression.length() == 0) {
            return false;
         } else {
            String remaining = expression;
            int length = expression.length();

            int nameLength;
            for(nameLength = 0; nameLength < length; ++nameLength) {
               if (remaining.substring(nameLength, nameLength).equals("{")) {
                  remaining = remaining.substring(nameLength + 1);
                  break;
               }

               if (remaining.charAt(nameLength) != ' ') {
                  return false;
               }
            }

            String parameterName = null;
            nameLength = 0;

            int index;
            for(index = 0; index < length; ++index) {
               if (remaining.substring(index, index).equals("?")) {
                  parameterName = remaining.substring(index + 1);
                  nameLength = 0;
                  remaining = remaining.substring(index + 1);
                  break;
               }

               if (remaining.charAt(index) != ' ') {
                  return false;
               }
            }

            for(index = 0; index < length; ++index) {
               if (remaining.substring(index, index).equals("}")) {
                  remaining = remaining + remaining.substring(index + 1);
                  break;
               }

               ++nameLength;
            }

            boolean hasIndex = false;

            for(index = 0; index < length; ++index) {
               if (remaining.charAt(index) == '[') {
                  remaining = remaining.substring(index + 1);
                  hasIndex = true;
                  break;
               }

               if (remaining.charAt(index) != ' ') {
                  return false;
               }
            }

            if (hasIndex) {
               String indexText = remaining;
               int indexLength = 0;

               for(index = 0; index < length; ++index) {
                  if (remaining.charAt(index) == ']') {
                     remaining = remaining.substring(index + 1);
                     break;
                  }

                  ++indexLength;
               }

               for(index = 0; index < length; ++index) {
                  if (remaining.charAt(index) == ' ') {
                     return false;
                  }
               }

               Integer.parseInt(indexText);
            }

            for(index = nameLength - 1; index > 0 && parameterName.charAt(index) == ' '; --index) {
               --nameLength;
            }

            String trimmedName = parameterName;
            Fields parameterFields = this.dataDefinition.getParameterFields();
            IParameterField matchedField = (IParameterField)parameterFields.get(parameterFields.find(trimmedName, FieldDisplayNameType.fieldName, Locale.getDefault()));
            return false;
         }
      } else {
         throw new NullPointerException();
      }
   }

   /**
    * With immediate set, the action runs directly and no undo record is kept; otherwise it runs
    * through the undo manager so it can be undone.
    */
   void execute(IRequestAction action, boolean immediate) throws ReportSDKException {
      if (immediate) {
         action.perform();
      } else {
         Object undoUnit = null;
         // An action that is already an UndoUnit is used as is; any other action is wrapped in a
         // new UndoUnit, and in both cases the remote agent is attached before execute.
         if (action instanceof UndoUnit) {
            undoUnit = (UndoUnit)action;
         } else {
            undoUnit = new UndoUnit();
            ((UndoUnit)undoUnit).setRequestAction(action);
         }

         ((UndoUnit)undoUnit).setRemoteAgent(this.getRemoteAgent());
         ((UndoUnit)undoUnit).execute(this.getUndoManager());
      }

   }

   /**
    * Throws a server exception when no remote agent is set; otherwise it fetches formula texts
    * from the agent and a failed result code is turned into an exception.
    */
   void refreshFormulaTexts() throws ReportSDKException {
      if (this.getRemoteAgent() == null) {
         ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", this.getLocale()));
      }

      ResultInfo resultInfo = this.getRemoteAgent().execute(203, 0, (IXMLSerializable)null, RequestPriority.NORMAL);
      if (ResultCode.FAILED(resultInfo.getResultCode())) {
         ExceptionHelper.throwResultInfoException(resultInfo, this.getLocale());
      }

      // The result bag maps formula names to formula text; each text is written into the formula
      // field found by a locale-aware name search.
      PropertyBag formulaTexts = (PropertyBag)resultInfo.getResultObj();
      if (formulaTexts != null) {
         Fields formulaFields = this.dataDefinition.getFormulaFields();
         Iterator keys = formulaTexts.keySet().iterator();

         while(keys.hasNext()) {
            Object key = keys.next();
            String text = (String)formulaTexts.get(key);
            String formulaName = (String)key;
            ((IFormulaField)formulaFields.getField(formulaFields.find(formulaName, FieldDisplayNameType.formulaName, this.getLocale()))).setText(text);
         }
      }

   }

   /**
    * With refresh bit value 1 clear, current values are copied before clearing and, if any
    * existed, set back through the parameter controller; with it set they are just cleared. For
    * example, options 0 and two values gives cleared then both restored; options 1 leaves the list
    * empty.
    */
   private void resetParameterValues(String reportName, IParameterField parameterField, int refreshOptions) throws ReportSDKException {
      Values previousValues = null;
      if (0 == (refreshOptions & 1)) {
         // The clone must be taken before clear below, or the snapshot would already be empty.
         previousValues = (Values)parameterField.getCurrentValues().clone(false);
      }

      parameterField.getCurrentValues().clear();
      if (0 == (refreshOptions & 1) && previousValues.size() > 0) {
         Object[] values = new Object[]{previousValues};
         this.getParameterFieldController().setCurrentValues(reportName, parameterField.getName(), values);
      }

   }

   /**
    * Removes everything that refers to the field: filter items, record sorts, groups, summaries,
    * parameter browse fields, running totals and their conditions, and finally the field's own
    * result entry.
    */
   void removeDependentObjects(IField field) throws ReportSDKException {
      int index = 0;

      // Each search resumes at the index just cleared, because removal moves the next entries into
      // that slot; when removeFilterItem reports a lower index, the next search starts there
      // instead.
      for(index = this.getRecordFilterController().findFilterItem(FilterType.record, 0, field); index >= 0; index = this.getRecordFilterController().findFilterItem(FilterType.record, index, field)) {
         int removedIndex = this.getRecordFilterController().removeFilterItem(FilterType.record, index, true);
         if (removedIndex != -1 && removedIndex < index) {
            index = removedIndex;
         }
      }

      for(index = this.getGroupFilterController().findFilterItem(FilterType.group, 0, field); index >= 0; index = this.getGroupFilterController().findFilterItem(FilterType.group, index, field)) {
         int removedIndex = this.getGroupFilterController().removeFilterItem(FilterType.group, index, true);
         if (removedIndex != -1 && removedIndex < index) {
            index = removedIndex;
         }
      }

      for(index = this.getRecordSortController().indexOfField(0, field); index >= 0; index = this.getRecordSortController().indexOfField(index, field)) {
         this.getRecordSortController().removeSortAt(index);
      }

      for(index = this.getGroupController().findGroupIndex(0, field); index >= 0; index = this.getGroupController().findGroupIndex(index, field)) {
         this.getGroupController().removeGroupInternal(index);
      }

      for(index = this.getSummaryFieldController().indexOfSummaryOn(0, field); index >= 0; index = this.getSummaryFieldController().indexOfSummaryOn(index, field)) {
         this.getResultFieldController().removeResultField(index);
      }

      // A parameter browsing this field is not removed: a deep clone with no browse field replaces
      // it through modify, so it no longer matches and the search moves on.
      for(index = this.getParameterFieldController().indexOfBrowseField(0, field); index >= 0; index = this.getParameterFieldController().indexOfBrowseField(index, field)) {
         ParameterField oldParameter = (ParameterField)this.dataDefinition.getParameterFields().getField(index);
         ParameterField newParameter = (ParameterField)oldParameter.clone(true);
         newParameter.setBrowseField(null);
         this.getParameterFieldController().modify(oldParameter, newParameter);
      }

      for(index = this.getRunningTotalFieldController().indexOfFieldFrom(0, field); index >= 0; index = this.getRunningTotalFieldController().indexOfFieldFrom(index, field)) {
         this.getRunningTotalFieldController().removeAt(index);
      }

      // Conditions on running totals that still remain are cleared for this field after those
      // computed from it have been removed.
      this.getRunningTotalFieldController().clearFieldConditions(field);
      index = this.getResultFieldController().indexOf(field);
      if (index >= 0) {
         this.getResultFieldController().removeResultField(index);
      }

      // Only a subreport fires the removed event, and that event also sets the suppressed flag
      // through fireEvent.
      if (this.isSubreport()) {
         this.fireEvent(MappingEventType.removed, new DataDefEvent(this, RequestKind.field, -1, -1, field.getFormulaForm()));
      }

   }

   void setProperties(PropertyBag properties) {
      this.propertyBag = properties;
   }

   /**
    * Does nothing until a data definition is set; afterwards it drops all stored properties and
    * clears the modified flag.
    */
   void reset() {
      if (this.dataDefinition != null) {
         this.propertyBag = new PropertyBag();
         this.modified = false;
      }
   }

   void setDatabase(IDatabase database) {
      this.database = database;
   }

   void setDataDefinition(IDataDefinition dataDefinition) {
      this.dataDefinition = dataDefinition;
   }

   /**
    * A subreport passes the flag to its main document's controller and does not reset its own bag;
    * a main report resets itself only when the flag becomes true.
    */
   void setSuppressed(boolean suppressed) {
      this.suppressed = suppressed;
      if (this.isSubreport()) {
         ((SubreportClientDocument)this.reportClientDocument).getClientDocument().getDataDefControllerInternal().setSuppressed(suppressed);
      } else {
         if (suppressed) {
            this.reset();
         }

      }
   }

   void setReportDefController(ReportDefController controller) {
      this.reportDefController = controller;
   }

   void setReportDocument(IReportDocument document) {
      this.reportDocument = document;
   }

   void setModified(boolean modified) {
      this.modified = modified;
   }

   /**
    * A special-field name gets a new SpecialField carrying that name on every call, not a stored
    * object; group-name lookups that throw are turned into null.
    */
   public IField findFieldByFormulaForm(String formulaForm) {
      if (SpecialFieldHelper.isSpecialField(formulaForm)) {
         SpecialField specialField = new SpecialField();
         specialField.setName(formulaForm);
         return specialField;
      } else if (GroupNameHelper.isGroupNameField(formulaForm)) {
         try {
            return this.findGroupNameField(formulaForm);
         } catch (ReportSDKException e) {
            return null;
         }
      } else {
         // A null formula form gives null; any other reaches the ordered name search of
         // findFieldByName.
         return formulaForm != null ? this.findFieldByName(formulaForm) : null;
      }
   }

   /**
    * The group name is split into a field name and a condition part; the field must be found by
    * name before any group is looked for.
    */
   IField findGroupNameField(String groupName) throws ReportSDKException {
      if (groupName != null && groupName.length() != 0) {
         String fieldName = GroupNameHelper.getFieldNameFromGroupName(groupName);
         String conditionInfo = GroupNameHelper.getConditionInfoFromGroupName(groupName);
         IField field = this.findFieldByName(fieldName);
         if (field != null) {
            IGroup group = null;
            GroupController groupController = this.getGroupController();
            FieldValueType type = field.getType();
            // date, date-time and time fields
            if (conditionInfo.length() > 0 && (type.value() == 9 || type.value() == 15 || type.value() == 10)) {
               // The first group on this field whose date condition formula matches the condition
               // text, ignoring case, is chosen; the search restarts one past each index tried.
               int matchIndex = -1;
               int index = groupController.findGroupIndex(0, field);

               while(index >= 0) {
                  IGroup candidate = groupController.getGroupAt(index);
                  if (candidate != null && candidate.getOptions() != null && candidate.getOptions() instanceof IDateGroupOptions && conditionInfo.equalsIgnoreCase(DataDefinitionHelper.getDateConditionFormula(((IDateGroupOptions)candidate.getOptions()).getDateCondition()))) {
                     group = candidate;
                     break;
                  }

                  index = groupController.findGroupIndex(index + 1, field);
               }
            } else {
               // With no condition, or for other types, the first group on the field is used.
               group = groupController.findGroup(field);
            }

            // A new GroupNameField wraps the stored group; null means the field or a matching
            // group was not found.
            if (group != null) {
               GroupNameField groupNameField = new GroupNameField();
               groupNameField.setGroup(group);
               return groupNameField;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Names containing '{' or '}' are rejected, since those characters delimit formula forms; null
    * counts as valid.
    */
   static boolean isValidFieldName(String name) {
      if (name == null) {
         return true;
      } else {
         return name.indexOf(123) >= 0 || name.indexOf(125) >= 0 ? false : true;
      }
   }

   /**
    * Design rights are checked first; a null or empty name throws IllegalArgumentException, and a
    * name equal to the current one, ignoring case, returns without change.
    */
   public void modifyFieldName(IField field, String newName) throws ReportSDKException {
      this.checkDesignRights();
      if (newName != null && newName.length() != 0) {
         if (newName.equalsIgnoreCase(field.getName())) {
            return;
         }

         if (!isValidFieldName(newName)) {
            ReportSDKException.throwReportSDKException(-2147213262, SDKResourceManager.getString("Error_InvalidFieldName", this.getLocale()));
         }

         Object previousValue = null;
         String newFormulaForm;
         // Kind value 2 gets the @ prefix, 3 the ? prefix and 7 the # prefix; for example kind 2
         // with the name Total gives {@Total}. Other kinds throw.
         switch (field.getKind().value()) {
            case 2:
               newFormulaForm = "{@" + newName + "}";
               break;
            case 3:
               newFormulaForm = "{?" + newName + "}";
               break;
            case 7:
               newFormulaForm = "{#" + newName + "}";
               break;
            default:
               ReportSDKException.throwReportSDKException(-2147213262, SDKResourceManager.getString("Error_UnsupportFieldKindToModifyName", this.getLocale()));
               return;
         }

         // The new formula form must not resolve to any existing field, or the rename is refused
         // with a name-in-use error.
         if (this.findFieldByFormulaForm(newFormulaForm) != null) {
            ReportSDKException.throwReportSDKException(-2147213262, SDKResourceManager.getString("Error_FieldNameInUse", this.getLocale()));
         } else {
            PropertyBag doProperties = new PropertyBag();
            doProperties.put("ModifyGeneric_OldName", field.getFormulaForm());
            doProperties.put("ModifyGeneric_NewName", newFormulaForm);
            // The undo bag holds the same two names swapped, so undo renames the field back to its
            // old formula form.
            PropertyBag undoProperties = new PropertyBag();
            undoProperties.put("ModifyGeneric_OldName", newFormulaForm);
            undoProperties.put("ModifyGeneric_NewName", field.getFormulaForm());
            ModifyFieldNameAction action = new ModifyFieldNameAction();
            action.setController(this);
            action.setBags(doProperties, undoProperties);
            // Not immediate, so the rename goes through the undo manager.
            this.execute(action, false);
         }

      } else {
         throw new IllegalArgumentException();
      }
   }

   /**
    * Acts only when both groups use the same condition field and hierarchical sorting is being
    * switched off; other changes leave summaries alone.
    */
   void mergeHierarchicalGroups(IGroup oldGroup, IGroup newGroup) throws ReportSDKException {
      if (DataDefinitionHelper.areEqualFields(oldGroup.getConditionField(), newGroup.getConditionField())) {
         IGroupOptions oldOptions = oldGroup.getOptions();
         IGroupOptions newOptions = newGroup.getOptions();
         if (oldOptions.isSortedHierarchically() && !newOptions.isSortedHierarchically()) {
            Fields summaryFields = this.dataDefinition.getSummaryFields();

            for(int i = 0; i < summaryFields.size(); ++i) {
               if (summaryFields.getField(i) instanceof ISummaryField) {
                  ISummaryField summaryField = (ISummaryField)summaryFields.getField(i);
                  // Only summaries on the old group that summarize across the hierarchy are
                  // touched, and each gets a deep clone with that option turned off.
                  if (summaryField.getGroup() != null && DataDefinitionHelper.areEqualGroups(oldGroup, summaryField.getGroup()) && summaryField.isSummarizedAcrossHierarchy()) {
                     ISummaryField newSummaryField = (ISummaryField)summaryField.clone(true);
                     newSummaryField.setSummarizedAcrossHierarchy(false);
                     // If the clone is not yet a result field, the summary is modified in place;
                     // otherwise report objects are pointed at the existing clone.
                     if (this.getResultFieldController().indexOf(newSummaryField) < 0) {
                        this.getSummaryFieldController().modifySummaryField(summaryField, newSummaryField);
                     } else {
                        this.reportDefController.replaceField(summaryField, newSummaryField);
                        if (!this.reportDefController.getReportObjectController().isFieldUsed(summaryField.getFormulaForm())) {
                           // The old summary is dropped once no report object uses it, and i steps
                           // back so the entry that moves into this slot is still checked.
                           summaryFields.remove(i);
                           --i;
                        }
                     }
                  }
               }
            }

         }
      }
   }

   IReportClientDocument getReportClientDocument() {
      return this.reportClientDocument;
   }

   /**
    * A known field gives its own type; otherwise a formula form that looks like a summary is
    * parsed for its type, and anything else is unknownField.
    */
   public FieldValueType guessFieldValueTypeFromFormulaForm(String formulaForm) throws ReportSDKException {
      IField field = this.findFieldByFormulaForm(formulaForm);
      if (field != null) {
         return field.getType();
      } else {
         FieldKind kind = FieldHelper.guessFieldTypeByFormulaForm(formulaForm);
         if (kind == FieldKind.summaryField) {
            ISummaryField summaryField = this.parseSummaryField(formulaForm);
            if (summaryField != null) {
               return summaryField.getType();
            }
         }

         return FieldValueType.unknownField;
      }
   }

   /**
    * Parses a summary formula form into a new SummaryField; for example, "Sum ({Orders.Amount},
    * {Orders.Region})" gives operation Sum, summarized field {Orders.Amount} and the group on
    * {Orders.Region}. Any part that does not resolve gives null.
    */
   ISummaryField parseSummaryField(String formulaForm) throws ReportSDKException {
      ISummaryField summaryField = new SummaryField();
      // Each nextToken(delims) call also changes the delimiters for the calls after it, so the
      // order of the calls below defines the grammar.
      StringTokenizer tokenizer = new StringTokenizer(formulaForm, "() \t");
      if (tokenizer.hasMoreTokens()) {
         SummaryOperation operation;
         try {
            String operationName = tokenizer.nextToken("( {").trim();
            int percentIndex = operationName.indexOf("PercentOf");
            // A PercentOf prefix marks a percentage summary and is cut off using the helper's
            // prefix length before the operation name is looked up.
            if (percentIndex > -1) {
               summaryField.setPercentageSummary(true);
               operationName = operationName.substring(percentIndex + DataDefinitionHelper.PERCENTAGE_SUMMARY_PREFIX_LENGTH);
            }

            operation = SummaryOperation.from_string(operationName);
            summaryField.setOperation(operation);
         } catch (IndexOutOfBoundsException e) {
            return null;
         }

         // operations that take a numeric parameter
         if (tokenizer.hasMoreTokens() && (operation.value() == 15 || operation.value() == 16 || operation.value() == 18 || operation.value() == 14)) {
            // Delimiters are still "( {" here; for example remaining text "(5, {F})" gives the
            // token "5," and the parameter 5.
            String parameterToken = tokenizer.nextToken().trim();
            // A token with no comma gives null, and the parse fails below.
            String parameterText = parameterToken.indexOf(",") < 0 ? null : parameterToken.substring(0, parameterToken.indexOf(","));
            if (parameterText == null) {
               return null;
            }

            try {
               summaryField.setOperationParameter(Integer.parseInt(parameterText));
            } catch (NumberFormatException e) {
               return null;
            }
         }

         if (!tokenizer.hasMoreTokens()) {
            return null;
         } else {
            // The summarized field is read up to the next '}', and a leading '(' or '{' is cut
            // back to the text after the brace, so "({F" becomes {F}.
            String token = tokenizer.nextToken("}").trim();
            if (token.startsWith("(") || token.startsWith("{")) {
               token = token.substring(token.indexOf(123) + 1);
            }

            String fieldFormulaForm = "{" + token + "}";
            // Field names are resolved through the report-definition controller, which must be set
            // before parsing.
            IField summarizedField = this.reportDefController.getDataDefController().findFieldByName(fieldFormulaForm);
            if (summarizedField == null) {
               return null;
            } else {
               summaryField.setSummarizedField(summarizedField);
               // operations that take a secondary summarized field
               if (tokenizer.hasMoreTokens() && (operation.value() == 10 || operation.value() == 11 || operation.value() == 12)) {
                  token = tokenizer.nextToken("}").trim();
                  // A secondary field token starting with a comma is cut back to the text after
                  // its opening brace.
                  if (token.startsWith(",")) {
                     token = token.substring(token.indexOf(123) + 1);
                  }

                  fieldFormulaForm = "{" + token + "}";
                  IField secondaryField = this.reportDefController.getDataDefController().findFieldByName(fieldFormulaForm);
                  if (secondaryField == null) {
                     return null;
                  }

                  summaryField.setSecondarySummarizedField(secondaryField);
               }

               IGroup group = null;
               if (tokenizer.hasMoreTokens()) {
                  // Skips text up to the next '{' so parseGroup starts at the group field's name;
                  // if nothing follows, the summary has no group.
                  tokenizer.nextToken("{");
                  if (tokenizer.hasMoreTokens()) {
                     group = this.parseGroup(tokenizer);
                     if (group == null) {
                        return null;
                     }

                     summaryField.setGroup(group);
                  }
               }

               // With no group, parsing stops here and the summary is returned as built so far.
               if (group == null) {
                  return summaryField;
               } else {
                  // Options text runs up to ')'; if it contains a '{', the second group's name and
                  // the rest up to the next ')' are added so the whole options text is kept
                  // together.
                  String options = tokenizer.nextToken(")");
                  if (options.indexOf("{") >= 0 && tokenizer.hasMoreTokens()) {
                     StringBuilder builder = new StringBuilder(options);
                     builder.append(tokenizer.nextToken("}"));
                     builder.append(tokenizer.nextToken(")"));
                     options = builder.toString();
                  }

                  if (options.length() > 0) {
                     StringTokenizer optionTokenizer = new StringTokenizer(options.toString());
                     // A second group is allowed only on a percentage summary, and its group index
                     // must not exceed the first group's.
                     if (options.indexOf("{") >= 0) {
                        if (!summaryField.isPercentageSummary()) {
                           return null;
                        }

                        optionTokenizer.nextToken("{");
                        if (optionTokenizer.hasMoreTokens()) {
                           IGroup secondGroup = this.parseGroup(optionTokenizer);
                           if (secondGroup == null) {
                              return null;
                           }

                           if (group.getGroupIndex() < secondGroup.getGroupIndex()) {
                              return null;
                           }

                           summaryField.setSecondGroupForPercentage(secondGroup);
                           // Quoted text after the groups must read "across hierarchy", ignoring
                           // case; any other quoted text makes the parse fail.
                           if (optionTokenizer.hasMoreTokens()) {
                              optionTokenizer.nextToken("\"");
                              if (optionTokenizer.hasMoreTokens()) {
                                 token = optionTokenizer.nextToken().trim();
                                 if (!token.equalsIgnoreCase("across hierarchy")) {
                                    return null;
                                 }

                                 summaryField.setSummarizedAcrossHierarchy(true);
                              }
                           }
                        }
                     } else {
                        int firstQuote = options.indexOf("\"");
                        int lastQuote = options.lastIndexOf("\"");
                        // Without a second group, quoted options are read only when two different
                        // quote positions exist.
                        if (firstQuote >= 0 && lastQuote >= 0 && firstQuote != lastQuote) {
                           optionTokenizer.nextToken("\"");
                           if (optionTokenizer.hasMoreTokens()) {
                              token = optionTokenizer.nextToken().trim();
                              if (!token.equalsIgnoreCase("across hierarchy")) {
                                 return null;
                              }

                              summaryField.setSummarizedAcrossHierarchy(true);
                           }
                        }
                     }
                  }

                  return summaryField;
               }
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Reads a group field name up to '}', cutting a leading '{', and resolves it by formula name;
    * an unknown field gives null.
    */
   private IGroup parseGroup(StringTokenizer tokenizer) throws ReportSDKException {
      GroupController groupController = this.reportDefController.getDataDefController().getGroupController();
      String token = tokenizer.nextToken("}").trim();
      if (token.startsWith("{")) {
         token = token.substring(token.indexOf(123) + 1);
      }

      String fieldFormulaForm = "{" + token + "}";
      IField field = this.reportDefController.getDataDefController().findFieldByName(fieldFormulaForm);
      if (field == null) {
         return null;
      } else {
         FieldValueType type = field.getType();
         // date, date-time and time fields are matched by their date condition
         if (type.value() != 9 && type.value() != 15 && type.value() != 10) {
            // For types other than date, date-time and time, the first group on the field is
            // returned, or null.
            return groupController.findGroup(field);
         } else {
            // Date-like fields need a quoted condition next; each group on the field is checked in
            // order and the first whose date condition formula matches, ignoring case, is
            // returned.
            tokenizer.nextToken("\"");
            if (tokenizer.hasMoreTokens()) {
               String condition = tokenizer.nextToken().trim();
               int matchIndex = -1;
               int index = groupController.findGroupIndex(0, field);

               while(index >= 0) {
                  IGroup group = groupController.getGroupAt(index);
                  if (group != null && group.getOptions() != null && group.getOptions() instanceof IDateGroupOptions && condition.equalsIgnoreCase(DataDefinitionHelper.getDateConditionFormula(((IDateGroupOptions)group.getOptions()).getDateCondition()))) {
                     return group;
                  }

                  index = groupController.findGroupIndex(index + 1, field);
               }
            }

            // Missing condition text, or no group with a matching condition, gives null, which
            // makes parseSummaryField fail.
            return null;
         }
      }
   }
}
