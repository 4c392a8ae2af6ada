/*
 * Manages a report's data definition for one client document: it resolves fields and groups from
 * formula forms, decides which fields may drive record or group filters, and hands out
 * sub-controllers for filters, sorts, groups and each field kind, each built with this controller.
 * Edits run as request actions, performed at once or wrapped in an undo unit carrying the remote
 * agent. Events from those edits pass through fireOnEvent, which sets the modified flag and
 * notifies listeners; a subreport's controller copies the flag to its main report's controller,
 * and a main report that becomes modified drops its cached subreport parameter info. Rowset cache
 * clears re-apply parameter current values, and database additions become parameter fields. The
 * data definition, database and report document come from setters, so lookups need those set
 * first.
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

import java.util.EventObject;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Controller for actions supported by data definition.
 */
public class DataDefController extends ActionControllerBase
{
   /**
    * Errors caught in the rowset-cache and database event handlers are written here instead of
    * being rethrown, so those ReportSDKExceptions, and in onDBAdded any Exception, do not reach
    * the event source.
    */
   private static final Logger logger = Logger.getLogger(DataDefController.class);

   /**
    * Package-visible holder of the groups, sorts, filters and field collections that most lookups
    * read; it stays null until setDataDefinition, and getFilter and getFilterController throw
    * NullPointerException while it is null, whereas resetData simply returns.
    */
   IDataDefinition m_DataDefinition = null;
   /**
    * Source of the tables scanned by findEqualFieldInDatabase and findFieldInDatabase; both
    * dereference it directly, so setDatabase must run before any database field lookup.
    */
   private IDatabase m_Database = null;
   private ReportDefController m_ReportDefController = null;
   /**
    * Keyed by subreport name, each value a SubreportParameterFieldInfo whose parameter fields
    * onCacheStatusChanged re-applies; resetData replaces it with an empty bag rather than clearing
    * it.
    */
   private PropertyBag m_CachedSubreportParameterFieldInfos = new PropertyBag();
   /**
    * Reported by isSubreportParameterFieldFetched and set by its setter; resetData puts it back to
    * false together with the cache above.
    */
   private boolean m_SubreportParameterFieldFetched = false;
   /**
    * Raised by fireOnEvent for added, removed and most changed events; on a subreport controller
    * each assignment is mirrored into the main report's controller.
    */
   private boolean m_DataDefModified = false;
   /**
    * Supplies the option bits read by hasSubreport and hasRowRestriction and the name returned by
    * getReportDocumentName; set only through setReportDocument.
    */
   private IReportDocument m_ReportDocument = null;
   /**
    * The client document this controller belongs to; when it is a SubreportClientDocument, this
    * controller acts for a subreport and forwards its modified flag to the main report.
    */
   private IReportClientDocument m_reportClientDocument = null;

   /**
    * Only the owning document is bound here; the data definition, database, report document and
    * report definition controller arrive later through their setters, so lookups fail until those
    * have run.
    */
   DataDefController(IReportClientDocument document)
   {
      m_reportClientDocument = document;
   }

   /**
    * Group filters accept only summary and formula fields; every other kind, including database,
    * parameter and running total fields, yields false, and a null field throws
    * NullPointerException.
    */
   boolean canFilterGroupOn(IField field)
   {
      if (field == null)
         throw new NullPointerException();
      if ((field instanceof ISummaryField))
      {
         return true;
      }
      else if ((field instanceof IFormulaField))
      {
         return true;
      }
      return false;
   }

   /**
    * Checks whether or not a specific field can be used for filtering.
    *
    * @param fieldToCheck
    *            field
    * @return result of the inquiry.
    */
   boolean canFilterOn(FilterType filterType, IField fieldToCheck)
   {
      // Dispatches on the filter type after the null-field check: record and group types go to
      // their own checks, and any other value, including viewTime or null, throws
      // IllegalArgumentException. For example, a summary field is accepted for a group filter but
      // refused for a record filter.
      if (fieldToCheck == null)
         throw new NullPointerException();
      if (filterType == FilterType.record)
         return canFilterRecordOn(fieldToCheck);
      else if (filterType == FilterType.group)
         return canFilterGroupOn(fieldToCheck);
      else
         throw new IllegalArgumentException();
   }

   /**
    * Kinds are tested in a fixed order and the first match decides: summaries and parameters are
    * refused, database fields pass only when FieldHelper reports a primitive value type, formula
    * fields pass only when they are recurring, and any kind not tested, such as a running total or
    * special field, is accepted.
    */
   boolean canFilterRecordOn(IField field)
   {
      if (field == null)
         throw new NullPointerException();
      if ((field instanceof ISummaryField))
      {
         return false;
      }
      else if ((field instanceof IDBField))
      {
         return FieldHelper.isPrimitiveType(((IDBField) field).getType());
      }
      else if ((field instanceof IFormulaField))
      {
         return ((IFormulaField) field).getIsRecurring();
      }
      else if ((field instanceof IParameterField))
      {
         return false;
      }
      return true;
   }

   /**
    * Matching is by formula form alone, compared ignoring case, across the data fields of every
    * table in table order; the first hit wins, so a same-named field in a later table is never
    * returned. A null field returns null, and an empty formula form returns null before any table
    * is read.
    */
   IField findEqualFieldInDatabase(IDBField field)
   {
      if (field == null) return null;
      String ff = field.getFormulaForm();
      if (ff.length() == 0) return null;
      Tables tables = m_Database.getTables();
      int tabeN = tables.size();
      for (int i = 0; i < tabeN; i++)
      {
         Fields fields = tables.getTable(i).getDataFields();
         int fieldN = fields.size();
         for (int j = 0; j < fieldN; j++)
         {
            IField f = fields.getField(j);
            if (ff.equalsIgnoreCase(f.getFormulaForm())) return f;
         }
      }
      return null;
   }

   /**
    * Routes by field kind: database fields are matched against the tables, while summary,
    * parameter, formula and running total fields use their sub-controller's index search and then
    * read the element at that index from the data definition. Summaries resolve against the result
    * field list, not the summary list. Any other kind, or a negative index, yields null.
    */
   IField findEqualFieldInDocument(IField field)
   {
      if (field == null)
         return null;
      if ((field instanceof IDBField)) return findEqualFieldInDatabase((IDBField) field);
      if ((field instanceof ISummaryField))
      {
         int i = getResultFieldController().findResultField(field);
         if (i >= 0) return (IField) m_DataDefinition.getResultFields().getField(i);
         else return null;
      }
      else if ((field instanceof IParameterField))
      {
         int i = getParameterFieldController().findParameterField((IParameterField) field);
         if (i >= 0) return (IField) m_DataDefinition.getParameterFields().getField(i);
         else
            return null;
      }
      else if ((field instanceof IFormulaField))
      {
         int i = getFormulaFieldController().findFormulaField((IFormulaField) field);
         if (i >= 0) return (IField) m_DataDefinition.getFormulaFields().getField(i);
         else
            return null;
      }
      else if ((field instanceof IRunningTotalField))
      {
         int i = getRunningTotalFieldController().findRunningTotalField((IRunningTotalField) field);
         if (i >= 0) return (IField) m_DataDefinition.getRunningTotalFields().getField(i);
         else
            return null;
      }
      return null;
   }

   /**
    * Returns the definition's own group instance rather than the argument, so callers act on the
    * object the definition holds; equality is decided by DataDefinitionHelper.areEqualGroups and
    * the first equal group in group order is chosen.
    */
   IGroup findEqualGroupInDataDefinition(IGroup group)
   {
      if (group == null) return null;
      Groups groups = m_DataDefinition.getGroups();
      int groupN = groups.size();
      for (int i = 0; i < groupN; i++)
      {
         IGroup group2 = groups.getGroup(i);
         if (DataDefinitionHelper.areEqualGroups(group2, group)) return group2;
      }
      return null;
   }

   /**
    * Find the equal Sort object in the group sorts or the record sorts.
    */
   ISort findEqualSortInDataDefinition(ISort sort, boolean fromGroupSorts)
   {
      // Only one list is searched, chosen by the flag: true searches group sorts and false
      // searches record sorts, so a sort present only in the other list yields null.
      if (sort == null) return null;
      if (fromGroupSorts)
      {
         Sorts sorts = m_DataDefinition.getGroupSorts();
         int sortN = sorts.size();
         for (int i = 0; i < sortN; i++)
         {
            ISort sort2 = sorts.getSort(i);
            if (DataDefinitionHelper.areEqualSorts(sort2, sort)) return sort2;
         }
      }
      else
      {
         Sorts sorts = m_DataDefinition.getRecordSorts();
         int sortN = sorts.size();
         for (int i = 0; i < sortN; i++)
         {
            ISort sort2 = sorts.getSort(i);
            if (DataDefinitionHelper.areEqualSorts(sort2, sort)) return sort2;
         }
      }

      return null;
   }

   /**
    * Looks the name up with formula-name matching in the controller locale, table by table, and
    * returns the first table's match; the comparison rules here are those of Fields.find, not the
    * ignore-case comparison used by findEqualFieldInDatabase.
    */
   private IField findFieldInDatabase(String formulaName)
   {
      Tables tables = m_Database.getTables();
      int tabeN = tables.size();
      for (int i = 0; i < tabeN; i++)
      {
         Fields fields = tables.getTable(i).getDataFields();
         int fieldIdx = fields.find(formulaName, FieldDisplayNameType.formulaName, getLocale());
         if (fieldIdx >= 0) return (IField) fields.getField(fieldIdx);
      }
      return null;
   }

   /**
    * Search order is database fields, result fields, parameter fields, formula fields, then
    * running total fields; a formula form present in more than one collection resolves to the
    * earliest. Special and group name forms are resolved by findFieldByFormulaForm before it falls
    * back to this method.
    */
   IField findFieldInDocument(String formulaName)
   {
      IField field = (IDBField) findFieldInDatabase(formulaName);
      if (field != null) return field;
      int di = getResultFieldController().findResultField(formulaName);
      if (di >= 0) return (IField) m_DataDefinition.getResultFields().getField(di);
      di = m_DataDefinition.getParameterFields().find(
                                                      formulaName,
                                                      FieldDisplayNameType.formulaName,
                                                      getLocale());
      if (di >= 0) return (IField) m_DataDefinition.getParameterFields().getField(di);
      di = m_DataDefinition.getFormulaFields().find(formulaName,
                                                    FieldDisplayNameType.formulaName,
                                                    getLocale());
      if (di >= 0) return (IField) m_DataDefinition.getFormulaFields().getField(di);
      di = m_DataDefinition.getRunningTotalFields().find(
                                                         formulaName,
                                                         FieldDisplayNameType.formulaName,
                                                         getLocale());
      if (di >= 0) return (IField) m_DataDefinition.getRunningTotalFields().getField(di);
      // maybe we can check SpecialField and GroupNameField
      return null;
   }

   /**
    * Works in two passes: first the modified flag is updated from the event type, then every
    * registered listener is called with the same event object. An event that is not a
    * DataDefControllerEvent throws IllegalArgumentException before either pass, so no listener
    * sees it.
    */
   @Override
   void fireOnEvent(EventType eventType, EventObject event) throws ReportSDKException
   {
      if (!(event instanceof DataDefControllerEvent)) throw new IllegalArgumentException();
      DataDefControllerEvent dataDefEvent = (DataDefControllerEvent) event;
      switch (eventType.value())
      {
         case 0: // added
         case 8: // removed
         {
            setDataDefModified(true);

         }
            break;
         case 3: // changed
         {
            // Changes to parameter current values are left out, so setting prompt values does not
            // mark the definition modified and, on a main report, does not reset the cached
            // subreport parameter info.
            if (dataDefEvent.getDataDefChangeType() != DataDefChangeType.parameterFieldCurrentValues) setDataDefModified(true);
         }
            break;
         default:
         {
            //nothing
         }
            break;
      }
      // The listener count is re-read on each iteration and listeners are called in their stored
      // order. Each type value is routed to one callback, pairing the in-progress form (adding,
      // changing, moving, removing) with the completed form; values without a case reach no
      // callback.
      for (int i = 0; i < getControllerEventListeners().size(); i++)
      {
         IDataDefControllerEventListener listener = (IDataDefControllerEventListener) getControllerEventListeners()
         .elementAt(i);
         switch (eventType.value())
         {
            case 1:
            {
               listener.onAdding(dataDefEvent);
            }
               break;
            case 0:
            {
               listener.onAdded(dataDefEvent);
            }
               break;
            case 4:
            {
               listener.onChanging(dataDefEvent);
            }
               break;
            case 3:
            {
               listener.onChanged(dataDefEvent);
            }
               break;
            case 7:
            {
               listener.onMoving(dataDefEvent);
            }
               break;
            case 6:
            {
               listener.onMoved(dataDefEvent);
            }
               break;
            case 9:
            {
               listener.onRemoving(dataDefEvent);
            }
               break;
            case 8:
            {
               listener.onRemoved(dataDefEvent);
            }
               break;
            default:
            {
               //nothing
            }
               break;
         }
      }
   }

   PropertyBag getCachedSubreportParameterFieldInfos()
   {
      // Returns the bag itself, so entries a caller puts into it become part of this controller's
      // cache until resetData or setCachedSubreportParameterFieldInfos replaces it.
      return m_CachedSubreportParameterFieldInfos;
   }

   IDatabase getDatabase()
   {
      return m_Database;
   }

   /**
    * Get data definition information of the associated report document.
    */
   public IDataDefinition getDataDefinition()
   {
      return m_DataDefinition;
   }

   IFilterItem getFieldRangeItemAt(FilterType filterType, int index)
   {
      // The index goes straight to the item list of getFilter, so only record and group types
      // resolve here; getFilter returns null for any other type.
      return (IFilterItem) getFilter(filterType).getFilterItems().get(index);
   }

   IFilter getFilter(FilterType filterType)
   {
      // Unlike getFilterController, this offers no view-time filter: any type other than record or
      // group returns null.
      if (m_DataDefinition == null)
         throw new NullPointerException();
      if (filterType == FilterType.record)
         return m_DataDefinition.getRecordFilter();
      else if (filterType == FilterType.group) return m_DataDefinition.getGroupFilter();
      else
         return null;
   }

   FilterController getFilterController(FilterType filterType)
   {
      // Returns a new controller on every call; the view-time branch builds its controller inline,
      // matching getViewTimeFilterController, and unknown types return null.
      if (m_DataDefinition == null)
         throw new NullPointerException();
      if (filterType == FilterType.record)
         return getRecordFilterController();
      else if (filterType == FilterType.group)
         return getGroupFilterController();
      else if (filterType == FilterType.viewTime)
         return new FilterController(this, FilterType.viewTime);
      else
         return null;
   }

   /**Get Formula Field controller of the associated report document.*/
   public FormulaFieldController getFormulaFieldController()
   {
      // Each sub-controller getter in this class constructs a fresh instance bound to this
      // controller, so repeated calls return distinct objects; removeAllDependencies, for example,
      // creates a new one for every find and remove it performs.
      return new FormulaFieldController(this);
   }

   /**Get Group controller of the associated report document.*/
   public GroupController getGroupController()
   {
      return new GroupController(this);
   }

   /**
    * Get filter controller for Group filter of the associated report document.
    */
   public FilterController getGroupFilterController()
   {
      return new FilterController(this, FilterType.group);
   }

   /**Get Parameter Field controller of the associated report document.*/
   public ParameterFieldController getParameterFieldController()
   {
      return new ParameterFieldController(this);
   }

   /**
    * Get filter controller for Record filter of the associated report document.
    */
   public FilterController getRecordFilterController()
   {
      return new FilterController(this, FilterType.record);
   }

   /**
    * Get filter controller for ViewTime filter of the associated report document.
    */
   public FilterController getViewTimeFilterController()
   {
      return new FilterController(this, FilterType.viewTime);
   }

   ReportDefController getReportDefController()
   {
      return m_ReportDefController;
   }

   /**Get Result Field controller of the associated report document.*/
   public ResultFieldController getResultFieldController()
   {
      return new ResultFieldController(this);
   }

   /**Get Sort controller of the associated report document.*/
   public SortController getSortController()
   {
      return new SortController(this);
   }

   /**Get Record Sort controller of the associated report document.*/
   public RecordSortController getRecordSortController()
   {
      return new RecordSortController(this);
   }

   /**Get Group Sort controller of the associated report document.*/
   public GroupSortController getGroupSortController()
   {
      return new GroupSortController(this);
   }

   /**Get Summary Field controller of the associated report document.*/
   public SummaryFieldController getSummaryFieldController()
   {
      return new SummaryFieldController(this);
   }

   /**Get Running Total Field controller of the associated report document.*/
   public RunningTotalFieldController getRunningTotalFieldController()
   {
      return new RunningTotalFieldController(this);
   }

   boolean hasSubreport()
   {
      // option bit 2: report has subreports
      return (m_ReportDocument.getOptions() & 2) != 0;
   }

   boolean isSubreportDatadefController()
   {
      // Subreport status comes only from the type of the client document given to the constructor,
      // not from the report document's option bits.
      return (m_reportClientDocument instanceof SubreportClientDocument);
   }

   String getReportDocumentName()
   {
      return m_ReportDocument.getName();
   }

   boolean hasRowRestriction()
   {
      // option bit 8: report has a row restriction filter
      return (m_ReportDocument.getOptions() & 8) != 0;
   }

   boolean hasHierarchicalGroup()
   {
      // Returns true on the first group sorted hierarchically; groups that are null or have null
      // options are skipped, and a null or empty group list gives false.
      Groups groups = m_DataDefinition.getGroups();
      if (groups == null || groups.size() == 0) return false;
      for (int i = 0; i != groups.size(); i++)
      {
         IGroup group = groups.getGroup(i);
         if (group != null && group.getOptions() != null)
         {
            if (group.getOptions().isSortedHierarchically()) return true;
         }
      }
      return false;
   }

   boolean isDataDefModified()
   {
      return m_DataDefModified;
   }

   boolean isSubreportParameterFieldFetched()
   {
      return m_SubreportParameterFieldFetched;
   }

   void checkModifyParameterCurrentValueRight() throws ReportSDKException
   {
      // With a row restriction in place the refresh right is not checked at all; otherwise
      // changing a parameter's current value is gated by the same check as refreshing the report.
      if (!hasRowRestriction()) checkRefreshReportRight();
   }

   void onCacheStatusChanged(RowsetControllerEvent event)
   {
      try
      {
         // Runs only for a server-side clear: parameters cached for subreports are re-applied
         // first, each under its own report name, then the main report's parameters with a null
         // report name. The rowset controller's refresh options decide in refreshParameterField
         // whether values survive. A ReportSDKException stops the remaining fields and is only
         // logged.
         if ((event.getCacheStatusChangedType()) == CacheStatusChangedType.serverSideClear)
         {
            RowsetController rowsetController = (RowsetController) event.getSource();
            int refreshOption = rowsetController.getRefreshOptions();
            for (Iterator iterator = m_CachedSubreportParameterFieldInfos.keySet().iterator(); iterator
                     .hasNext(); )
            {
               Object subreportName = iterator.next();
               SubreportParameterFieldInfo subreportParameterFieldInfo = (SubreportParameterFieldInfo) m_CachedSubreportParameterFieldInfos
                        .get(subreportName);
               Fields subreportParameterFields = subreportParameterFieldInfo.getParameterFields();
               for (int i = 0; i < subreportParameterFields.size(); ++i)
               {
                  IParameterField field = (IParameterField) subreportParameterFields
                           .getField(i);
                  refreshParameterField(field.getReportName(), field, refreshOption);
               }
            }
            Fields parameterFields = m_DataDefinition.getParameterFields();
            for (int i = 0; i < parameterFields.size(); ++i)
            {
               IParameterField pf = (IParameterField) parameterFields.getField(i);
               refreshParameterField(null, pf, refreshOption);
            }
         }
      }
      catch (ReportSDKException ex)
      {
         logger.error("[JLin]", ex);
      }
   }

   void onCacheStatusChanging(RowsetControllerEvent event)
   {
      try
      {
         if ((event.getCacheStatusChangedType()) == CacheStatusChangedType.serverSideClear)
         {
            RowsetController rowsetController = (RowsetController) event.getSource();
            // Counterpart of onCacheStatusChanged, run before the clear: when the Do Not Refresh
            // Prompt bit is clear, it requests all prompt parameter fields, including on-demand
            // subreports, through a new parameter field controller, and does not use the returned
            // value. Failures are logged, not raised.
            if ((rowsetController.getRefreshOptions() & 1) == 0)
            {
               PropertyBag promptParameterFieldsOptions = new PropertyBag();
               promptParameterFieldsOptions.put("All", Boolean.TRUE);
               promptParameterFieldsOptions.put("IncludeOndemandSubreport", Boolean.TRUE);
               getParameterFieldController().getPromptParameterFields(promptParameterFieldsOptions);
            }
         }
      }
      catch (ReportSDKException ex)
      {
         logger.error("[JLin]", ex);
      }
   }

   void onDBAdded(DatabaseControllerEvent event)
   {
      try
      {
         Fields fields = null;
         DatabaseChangeType changeType = event.getDatabaseChangeType();
         Object changeObj = event.getObject();
         // Turns parameters of a newly added database object into report parameter fields: for one
         // change type the parameters of a procedure are used, for another a Fields collection
         // passed as the object; anything else returns without work.
         if (changeType.value() == 2)
         {
            if (changeObj instanceof IProcedure) fields = ((IProcedure) changeObj).getParameters();
         }
         else if (changeType.value() == 6
                  && changeObj instanceof Fields) fields = (Fields) changeObj;
         if (fields == null) return;
         // One action object is reused and re-primed with setParam before each run; each field is
         // performed immediately at index -1, outside the undo manager. Any exception stops the
         // loop and is logged, leaving earlier fields added.
         AddParameterFieldAction paramFieldAction = new AddParameterFieldAction();
         paramFieldAction.setController(this);
         int n = fields.size();
         for (int i = 0; i < n; i++)
         {
            paramFieldAction.setParam(-1, (IParameterField) fields.getField(i));
            perform(paramFieldAction, true);
         }
      }
      catch (Exception ex)
      {
         logger.error("[JLin]", ex);
      }
   }

   void onDBAliasChanged(DatabaseControllerEvent event)
   {
      DatabaseChangeType changeType = event.getDatabaseChangeType();
      if (changeType.value() != 2
               && changeType.value() == 4) return;
   }

   void onDBDataSourceChanged(DatabaseControllerEvent event)
   {
      if (event.getDatabaseChangeType().value() == 5
               && !(event.getObject() instanceof FieldMappingInfos)) return;
   }

   boolean parseExpression(String text, IParameterField field, int valueType)
   {
      // Null text or field throws NullPointerException, and empty text returns false before any
      // scanning.
      if (text == null || field == null) throw new NullPointerException();
      if (text.length() == 0) return false;
      int i;
      String beginChar = "{";
      String endChar = "}";
      String parameterFieldIdentifier = "?";
      int nameLength = 0;
      int leftBracketPos;
      String all1 = text;
      int n = all1.length();
      // opening brace
      for (i = 0; i < n; i++)
      {
         String ch = all1.substring(i, i);
         if (ch.equals(beginChar))
         {
            all1 = all1.substring(i + 1);
            break;
         }
         else if (all1.charAt(i) == ' ')
         {}
         else
            return false;
      }
      // parameter field, field name
      String part6 = null;
      for (i = 0; i < n; i++)
      {
         String ch = all1.substring(i, i);
         if (ch.equals(parameterFieldIdentifier))
         {
            part6 = all1.substring(i + 1);
            nameLength = 0;
            all1 = all1.substring(i + 1);
            break;
         }
         else if (all1.charAt(i) == ' ')
         {}
         else return false;
      }
      String all2 = all1;
      for (i = 0; i < n; i++)
      {
         String ch = all1.substring(i, i);
         if (ch.equals(endChar))
         {
            all2 = all1 + all1.substring(i + 1);
            break;
         }
         else
            nameLength++;
      }

      all1 = all2;
      int valueIndex = 0;
      boolean hasLeftBracket = false;
      for (leftBracketPos = 0; leftBracketPos < n; leftBracketPos++)
         if (all1.charAt(leftBracketPos) == '[')
         {
            hasLeftBracket = true;
            break;
         }
         else if (all1.charAt(leftBracketPos) == ' ')
         {}
         else return false;
      if (hasLeftBracket)
      {
         all1 = all1.substring(leftBracketPos + 1);
         String valueText = all1;
         for (i = 0; i < n; i++)
            if (all1.charAt(i) == ']')
            {
               all1 = all1.substring(i + 1);
               break;
            }
            else valueIndex++;
         for (i = 0; i < n; i++)
            if (all1.charAt(i) == ' ') return false;
         valueIndex = Integer.parseInt(valueText);
      }

      String fieldName = part6;
      for (i = nameLength - 1; i > 0 && fieldName.charAt(i) == ' '; i--)
         nameLength--;
      Fields fields = m_DataDefinition.getParameterFields();
      int fieldIdx = fields.find(fieldName, FieldDisplayNameType.fieldName, Locale
               .getDefault());
      IParameterField pf = (IParameterField) fields.get(fieldIdx);
      return false;
   }

   /**
    * Perform a user action.
    */
   @Override
   void perform(IRequestAction action, boolean immediately) throws ReportSDKException
   {
      // Immediate actions run directly, with no undo unit and no remote agent attached by this
      // method. Otherwise an action that is already an UndoUnit is used as is and any other is
      // wrapped in a new one; the remote agent is attached before the unit is performed through
      // the undo manager.
      if (immediately) action.perform();
      else
      {
         UndoUnit undoUnit = null;
         if (action instanceof UndoUnit) undoUnit = (UndoUnit) action;
         else
         {
            undoUnit = new UndoUnit();
            undoUnit.setRequestAction(action);
         }
         undoUnit.setRemoteAgent(getRemoteAgent());
         undoUnit.perform(getUndoManager());
      }
   }

   /**
    * Refresh all formula fields text.
    */
   void refreshFormulaText() throws ReportSDKException
   {
      // Fails with a server exception when no remote agent is set, before sending anything; a
      // failed result code is turned into an exception by ExceptionHelper.
      if (getRemoteAgent() == null)
      {
         ReportSDKServerException.throwReportSDKServerException(
                                                               -2147217387,
                                                               SDKResourceManager.getString(
                                                                                            "Error_RemoteAgentNotSet", //$NON-NLS-1$
                                                                                            getLocale()));
      }
      // request the text of all formula fields
      ResultInfo result = getRemoteAgent().send(203, 0, null, RequestPriority.NORMAL);
      if (ResultCode.FAILED(result.getResultCode()))
         ExceptionHelper.throwResultInfoException(result, getLocale());

      // The result maps formula names to formula text; each name is looked up among the formula
      // fields with formula-name matching and that field's text is replaced. A null result object
      // leaves every formula unchanged.
      PropertyBag textBag = (PropertyBag) result.getResultObj();
      if (textBag != null)
      {
         Fields formulas = m_DataDefinition.getFormulaFields();
         for (Iterator iterator = textBag.keySet().iterator(); iterator.hasNext(); )
         {
            String fieldName = (String) iterator.next();
            String fieldText = (String) textBag.get(fieldName);
            int idx = formulas.find(fieldName, FieldDisplayNameType.formulaName, getLocale());
            IFormulaField field = (IFormulaField) formulas.getField(idx);
            field.setText(fieldText);
         }
      }
   }

   /**
    * Refresh parameter field
    */
   private void refreshParameterField(String reportName, IParameterField field,
            int refreshOption) throws ReportSDKException
   {
      // Snapshots the current values before clearing them, because the clear would otherwise empty
      // the only copy. Example: refreshOption 0 has bit 1 clear, so values [A, B] are cloned,
      // cleared and written back through the parameter field controller under the given report
      // name; refreshOption 1 leaves the values cleared. An empty snapshot is not written back.
      Values values = null;
      // Preserve values if Do Not Refresh Prompt option (bit 1) is not selected
      if (0 == (refreshOption & 1)) values = (Values) field
               .getCurrentValues().clone(false);
      // Clear Current Values
      field.getCurrentValues().clear();
      if ((0 == (refreshOption & 1))
               && (values.size() > 0))
      {
         getParameterFieldController().setCurrentValues(reportName, field.getName(),
                                                        new Object[]
                                                        {
                                                         values
                                                        });
      }
   }

   /**
    * Remove all filters, sorts, groups, summaries and other entries that refer to the field.
    */
   void removeAllDependencies(IField field) throws ReportSDKException
   {
      // Removes, in order, record filter items, group filter items, record sorts, groups,
      // summaries, parameter browse links and running totals that refer to the field, then the
      // field's own result field entry, so dependents go before the field. Each loop resumes its
      // search at the index just handled rather than past it.
      int i;
      for (i = getRecordFilterController().findFilterItem(FilterType.record, 0, field); i >= 0; i = getRecordFilterController()
               .findFilterItem(FilterType.record, i, field))
      {
         // removeFilterItem reports an index; when it is not -1 and is below i, the next search
         // resumes there. Example: removing item 3 that reports 1 restarts the search at 1, while
         // -1 or any value at or above i leaves it at 3.
         int j = getRecordFilterController().removeFilterItem(FilterType.record, i, true);
         if (j != -1 && j < i) i = j;
      }
      for (i = getGroupFilterController().findFilterItem(FilterType.group, 0, field); i >= 0; i = getGroupFilterController()
               .findFilterItem(FilterType.group, i, field))
      {
         int j = getGroupFilterController().removeFilterItem(FilterType.group, i, true);
         if (j != -1 && j < i) i = j;
      }
      for (i = getRecordSortController().findSort(0, field); i >= 0; i = getRecordSortController()
               .findSort(i, field))
         getRecordSortController().removeSort(i);

      for (i = getGroupController().findGroup(0, field); i >= 0; i = getGroupController()
               .findGroup(i, field))
         getGroupController().removeGroup(i);

      for (i = getSummaryFieldController().findSummary(0, field); i >= 0; i = getSummaryFieldController()
               .findSummary(i, field))
         getResultFieldController().removeResultField(i);
      for (i = getParameterFieldController().findParameterFieldWithBrowingField(0, field); i >= 0; i = getParameterFieldController()
               .findParameterFieldWithBrowingField(i, field))
      {
         // Parameters that browse the field are not removed: a deep clone with the browse field
         // cleared replaces the original through modify, keeping the parameter in the definition.
         ParameterField oldParam = (ParameterField) (m_DataDefinition
                  .getParameterFields().getField(i));
         ParameterField newParam = (ParameterField) (oldParam.clone(true));
         newParam.setBrowseField(null);
         getParameterFieldController().modify(oldParam, newParam);
      }
      for (i = getRunningTotalFieldController()
               .findRunningTotalFieldWithSummarizedField(0, field); i >= 0; i = getRunningTotalFieldController()
               .findRunningTotalFieldWithSummarizedField(i, field))
         getRunningTotalFieldController().removeRunningTotalField(i);
      // After the matching running totals are removed, the remaining ones are updated for the
      // removed field.
      getRunningTotalFieldController().updateRunningTotalOnRemovingField(field);
      i = getResultFieldController().findResultField(field);
      if (i >= 0) getResultFieldController().removeResultField(i);

      // Only a subreport controller announces the removal, as a field-name removing event carrying
      // -1 for both indexes and the field's formula form.
      if (isSubreportDatadefController())
         fireOnEvent(EventType.removing, new DataDefControllerEvent(this,
                                                                    DataDefChangeType.fieldName,
                                                                    -1, -1, field
                                                                             .getFormulaForm()));

   }

   void setCachedSubreportParameterFieldInfos(PropertyBag cachedSubreportParameterFieldInfos)
   {
      // Replaces the bag reference; the caller's bag is then used directly by onCacheStatusChanged
      // and by callers of the getter.
      m_CachedSubreportParameterFieldInfos = cachedSubreportParameterFieldInfos;
   }

   void resetData()
   {
      // Does nothing until a data definition is set. A new bag is created rather than clearing the
      // old one, so a bag previously returned by getCachedSubreportParameterFieldInfos keeps its
      // entries but is no longer this controller's cache.
      if (m_DataDefinition == null) return;
      m_CachedSubreportParameterFieldInfos = new PropertyBag();
      m_SubreportParameterFieldFetched = false;
   }

   void setDatabase(IDatabase db)
   {
      m_Database = db;
   }

   void setDataDefinition(IDataDefinition dataDefinition)
   {
      m_DataDefinition = dataDefinition;
   }

   void setDataDefModified(boolean dataDefModified)
   {
      // On a subreport the flag is copied to the main report's controller, whose own call then
      // resets its cache when the flag is true; the subreport's own cache is not reset. On a main
      // report, true resets cached subreport data, while false only lowers the flag.
      m_DataDefModified = dataDefModified;
      if (isSubreportDatadefController())
         ((SubreportClientDocument) m_reportClientDocument).getMainReport()
                  .internalGetDataDefController().setDataDefModified(m_DataDefModified);
      else
      {
         if (dataDefModified)
         {
            resetData();
         }
      }
   }

   void setReportDefController(ReportDefController controller)
   {
      m_ReportDefController = controller;
   }

   void setReportDocument(IReportDocument document)
   {
      m_ReportDocument = document;
   }

   void setSubreportParameterFieldFetched(boolean subreportParameterFieldFetched)
   {
      m_SubreportParameterFieldFetched = subreportParameterFieldFetched;
   }

   /**
    * Find the field by its formula form, not just <code>SpecialField</code>s <code>GroupNameField</code>s
    */
   public IField findFieldByFormulaForm(String ff)
   {
      // Special field forms yield a new SpecialField named by the form rather than a lookup; group
      // name forms are resolved through their group, with any ReportSDKException turned into null;
      // other non-null forms search the document with findFieldInDocument.
      if (SpecialFieldHelper.isSpecialField(ff))
      {
         SpecialField sf = new SpecialField();
         sf.setName(ff);
         return sf;
      }
      else if (GroupNameHelper.isGroupNameField(ff))
      {
         try
         {
            return createGroupNameFieldFromFormulaForm(ff);
         }
         catch (ReportSDKException e)
         {
            return null;
         }
      }
      else if (ff != null)
      {
         return findFieldInDocument(ff);
      }
      return null;
   }

   /**
    * Create GroupNameField from formula form
    */
   IField createGroupNameFieldFromFormulaForm(String ff) throws ReportSDKException
   {
      // GroupNameHelper splits the form into the condition field's formula form and a condition
      // text. Returns null when the form is null or empty, the condition field is absent, or no
      // group matches; otherwise it returns a new GroupNameField bound to the matched group.
      if (ff == null || ff.length() == 0) return null;

      String conditionFieldFormulaForm = GroupNameHelper.getFieldNameFromGroupName(ff);
      String condition = GroupNameHelper.getConditionInfoFromGroupName(ff);
      IField conditionField = findFieldInDocument(conditionFieldFormulaForm);
      if (conditionField != null)
      {
         IGroup group = null;
         GroupController gc = getGroupController();
         FieldValueType conditionFieldType = conditionField.getType();
         // date, date-time and time condition fields
         if (condition.length() > 0
                  && (conditionFieldType.value() == 9
                           || conditionFieldType.value() == 15 || conditionFieldType
                           .value() == 10))
         {
            //Try to find the group
            int gn = gc.findGroup(0, conditionField);
            // Walks the groups on the condition field in order, resuming after each index, and
            // takes the first whose date options give a date condition formula equal, ignoring
            // case, to the condition text. Groups without date options are passed over.
            while (gn >= 0)
            {
               IGroup curGroup = gc.getGroup(gn);
               if (curGroup != null && curGroup.getOptions() != null)
               {
                  IGroupOptions options = curGroup.getOptions();
                  if (options instanceof IDateGroupOptions)
                  {
                     IDateGroupOptions dateGroupOptions = (IDateGroupOptions) options;
                     if (condition.equalsIgnoreCase(DataDefinitionHelper
                              .getDateConditionFormula(dateGroupOptions.getDateCondition())))
                     {
                        group = curGroup;
                        break;
                     }
                  }
               }
               gn = gc.findGroup(gn + 1, conditionField);
            }
         }
         else
         {
            // Without a condition text, or for other value types, the group controller's own field
            // lookup picks the group.
            group = gc.findGroup(conditionField);
         }
         //If found any, create GroupNameField from it
         if (group != null)
         {
            GroupNameField groupNameField = new GroupNameField();
            groupNameField.setGroup(group);
            return groupNameField;
         }
      }
      return null;
   }

   /**
    * check if the field name is valid or not
    */
   static boolean isValidFieldName(String fieldName)
   {
      // A null name counts as valid, and a name with an opening brace anywhere is rejected, since
      // the name is later wrapped in braces to form the formula form, as in {@Name}.
      if (fieldName != null
               && (fieldName.indexOf('{') >= 0 || fieldName.indexOf('}') > 0))
      {
         return false;
      }
      else
      {
         return true;
      }
   }

   /**
    * Change the field name.
    */
   public void modifyFieldName(IField field, String newName) throws ReportSDKException
   {
      // Checks the modify right before any validation. A new name equal to the current one
      // ignoring case returns without an action, so a change of case alone does nothing.
      checkModifyReportRight();
      if (newName == null || newName.length() == 0) throw new IllegalArgumentException();
      if (newName.equalsIgnoreCase(field.getName())) return;

      if (!isValidFieldName(newName))
         ReportSDKException.throwReportSDKException(
                                                    -2147213262,
                                                    SDKResourceManager.getString(
                                                                                 "Error_InvalidFieldName",
                                                                                 getLocale()));

      String newFullName = null;
      // Only formula, parameter and running total fields can be renamed; the kind picks the prefix
      // of the new formula form. Example: renaming a formula field to Net gives {@Net}, and a
      // parameter field to Net gives {?Net}.
      switch (field.getKind().value())
      {
         case 2: // formula field
            newFullName = "{@" + newName + "}";
         break;
         case 3: // parameter field
            newFullName = "{?" + newName + "}";
         break;
         case 7: // running total field
            newFullName = "{#" + newName + "}";
         break;
         default:
            ReportSDKException
            .throwReportSDKException(
                                     -2147213262,
                                     SDKResourceManager
                                              .getString(
                                                         "Error_UnsupportFieldKindToModifyName",
                                                         getLocale()));
            return;
      }
      // Uniqueness is checked by resolving the complete new formula form across the document with
      // findFieldByFormulaForm; any hit throws the name-in-use error.
      if (findFieldByFormulaForm(newFullName) != null)
      {
         ReportSDKException.throwReportSDKException(
                                                    -2147213262,
                                                    SDKResourceManager.getString(
                                                                                 "Error_FieldNameInUse",
                                                                                 getLocale()));
         return;
      }
      // The redo and undo parameter bags are mirror images under the same two keys: redo renames
      // the old form to the new one, undo renames the new form back. The action is performed with
      // immediately false, so it goes through an undo unit.
      PropertyBag props = new PropertyBag();
      final String OLDNAME_KEY = "ModifyGeneric_OldName";
      final String NEWNAME_KEY = "ModifyGeneric_NewName";
      props.put(OLDNAME_KEY, field.getFormulaForm());
      props.put(NEWNAME_KEY, newFullName);

      PropertyBag unDoProps = new PropertyBag();
      unDoProps.put(OLDNAME_KEY, newFullName);
      unDoProps.put(NEWNAME_KEY, field.getFormulaForm());

      ModifyFieldNameAction action = new ModifyFieldNameAction();
      action.setController(this);
      action.setParam(props, unDoProps);
      perform(action, false);
   }

   void onGroupChanged(IGroup oldGroup, IGroup newGroup) throws ReportSDKException
   {
      // Proceeds only when the group keeps the same condition field; a group moved to another
      // field returns at once.
      if (!(DataDefinitionHelper.areEqualFields(oldGroup.getConditionField(),
                                                newGroup.getConditionField()))) return;
      IGroupOptions oldOptions = oldGroup.getOptions();
      IGroupOptions newOptions = newGroup.getOptions();

      // Only a change from hierarchical to non-hierarchical sorting matters: summaries on the old
      // group that summarize across the hierarchy lose that setting.
      if ((oldOptions.isSortedHierarchically())
               && (!newOptions.isSortedHierarchically()))
      {
         Fields summaries = m_DataDefinition.getSummaryFields();
         for (int i = 0; i < summaries.size(); i++)
         {
            if (summaries.getField(i) instanceof ISummaryField)
            {
               ISummaryField oldSummary = (ISummaryField) (summaries.getField(i));
               if (oldSummary.getGroup() != null)
               {
                  if ((DataDefinitionHelper.areEqualGroups(oldGroup, oldSummary
                           .getGroup()))
                           && (oldSummary.isSummarizedAcrossHierarchy()))
                  {
                     ISummaryField newSummary = (ISummaryField) (oldSummary.clone(true));
                     newSummary.setSummarizedAcrossHierarchy(false);

                     // A summary that is not a result field is modified through the summary
                     // controller. One that is a result field is handed to the report definition
                     // controller for its report objects, and the old summary is dropped from the
                     // summary list when no report object uses its formula form.
                     if (getResultFieldController().findResultField(newSummary) < 0)
                        getSummaryFieldController()
                                 .modifySummaryField(oldSummary, newSummary);
                     else
                     {
                        m_ReportDefController.onDataDefModifyField(oldSummary, newSummary);
                        if (!(m_ReportDefController.getReportObjectController()
                                 .isFieldUsed(oldSummary.getFormulaForm())))
                        {
                           summaries.remove(i);
                           // Stepping i back keeps the entry that now sits at this index from
                           // being skipped. Example: in [A, B, C], removing B at index 1 sets i to
                           // 0 and the loop increment returns to 1, now holding C.
                           --i;
                        }
                     }
                  }

               }
            }
         }
      }
   }

   IReportClientDocument getReportClientDocument()
   {
      return m_reportClientDocument;
   }

   /**
    * Guess the type of a field in the report document by its formula form
    */
   public FieldValueType guessFieldValueTypeFromFormulaForm(final String ff)
            throws ReportSDKException
   {
      // Tries, in order, a field already known to the document, then a summary built from the form
      // when FieldHelper classifies it as a summary, and falls back to unknownField when neither
      // yields a field.
      IField field = findFieldByFormulaForm(ff);
      if (field != null) return field.getType();
      if (FieldHelper.guessFieldTypeByFormulaForm(ff) == FieldKind.summaryField)
      {
         IField summaryField = createSummaryFieldFromFormulaForm(ff);
         if (summaryField != null) return summaryField.getType();
      }
      return FieldValueType.unknownField;
   }

   /**
    * Create a summary field from its formulaForm
    */
   ISummaryField createSummaryFieldFromFormulaForm(String ff) throws ReportSDKException
   {
      // Parses forms like Op ({T.F}, {T.G}) with one tokenizer whose delimiters are swapped per
      // call, since nextToken with a delimiter argument keeps that set for later calls. Parts are
      // read in order: the operation, an optional numeric parameter, the summarized field, an
      // optional secondary field, an optional group, then trailing options. Any part that cannot
      // be resolved returns null instead of a partial summary.
      ISummaryField summaryField = new SummaryField();
      StringTokenizer tokens = new StringTokenizer(ff, "() \t");
      if (!tokens.hasMoreTokens()) return null;
      SummaryOperation summaryOperation = null;
      try
      {
         // The operation is the leading text up to '(', space or '{'. A PercentOf prefix marks a
         // percentage summary and the text after it is parsed as the operation; an
         // IndexOutOfBoundsException from that step returns null.
         String operationText = tokens.nextToken("( {").trim();
         final int percentPrefixPos = operationText
                  .indexOf("PercentOf");
         if (percentPrefixPos > -1)
         {
            summaryField.setPercentageSummary(true);
            operationText = operationText
                     .substring(percentPrefixPos
                                + DataDefinitionHelper.PERCENTAGE_SUMMARY_PREFIX_LENGTH);
         }
         summaryOperation = SummaryOperation.from_string(operationText);
         summaryField.setOperation(summaryOperation);
      }
      catch (IndexOutOfBoundsException e)
      {
         return null;
      }
      // operations that take a numeric parameter
      if (tokens.hasMoreTokens()
               && (summaryOperation.value() == 15
                        || summaryOperation.value() == 16
                        || summaryOperation.value() == 18 || summaryOperation
                        .value() == 14))
      {
         // The parameter is the text before the first comma of the next token, so it must come
         // before the field. Example: ({T.F} written as (5, {T.F}) gives token 5, and parameter 5;
         // a token with no comma returns null, as does non-numeric text.
         String operationParameter = tokens.nextToken().trim();
         operationParameter = operationParameter.indexOf(",") < 0 ? null
                  : operationParameter.substring(0, operationParameter.indexOf(","));
         if (operationParameter == null)
         {
            return null;
         }
         else
         {
            try
            {
               summaryField.setOperationParameter(Integer.parseInt(operationParameter));
            }
            catch (NumberFormatException e)
            {
               return null;
            }
         }
      }
      if (tokens.hasMoreTokens())
      {
         // Reads up to the next '}' and strips everything through the first '{' when the text
         // opens with '(' or '{', then re-wraps it in braces. Example: text ({T.F gives {T.F},
         // which is then resolved with findFieldInDocument.
         String summarizedFieldFormulaForm = tokens.nextToken("}").trim();
         if (summarizedFieldFormulaForm.startsWith("(")
                  || summarizedFieldFormulaForm.startsWith("{"))
            summarizedFieldFormulaForm = summarizedFieldFormulaForm
                     .substring(summarizedFieldFormulaForm.indexOf('{') + 1);
         summarizedFieldFormulaForm = "{" + summarizedFieldFormulaForm + "}";
         IField summarizedField = m_ReportDefController.getDataDefController()
                  .findFieldInDocument(summarizedFieldFormulaForm);
         if (summarizedField != null)
         {
            summaryField.setSummarizedField(summarizedField);
         }
         else
         {
            return null;
         }
         // operations that take a secondary summarized field
         if (tokens.hasMoreTokens()
                  && (summaryOperation.value() == 10
                           || summaryOperation.value() == 11 || summaryOperation
                           .value() == 12))
         {
            // The secondary field follows a comma: the text , {T.G is cut after its '{' and
            // re-wrapped, so Op ({T.F}, {T.G}) yields {T.G}.
            String secondarySummarizedFieldFormulaForm = tokens.nextToken("}").trim();
            if (secondarySummarizedFieldFormulaForm.startsWith(","))
               secondarySummarizedFieldFormulaForm = secondarySummarizedFieldFormulaForm
                        .substring(secondarySummarizedFieldFormulaForm.indexOf('{') + 1);
            secondarySummarizedFieldFormulaForm = "{"
                     + secondarySummarizedFieldFormulaForm + "}";
            IField secondarySummarizedField = m_ReportDefController.getDataDefController()
                     .findFieldInDocument(secondarySummarizedFieldFormulaForm);
            if (secondarySummarizedField != null)
            {
               summaryField.setSecondarySummarizedField(secondarySummarizedField);
            }
            else
            {
               return null;
            }
         }
         IGroup group = null;
         if (tokens.hasMoreTokens())
         {
            //Skip field
            tokens.nextToken("{");
            if (tokens.hasMoreTokens())
            {
               group = getGroupFromFormulaTokens(tokens);
               if (group == null)
               {
                  return null;
               }
               else
               {
                  summaryField.setGroup(group);
               }
            }
         }
         // Without a group the summary is complete, and any text left in the form is not examined.
         if (group == null) return summaryField;
         // The rest is the text up to the next ')'. If it contains a '{' and more text remains,
         // the text up to the next '}' and then up to the next ')' is appended, so the rest
         // extends past that ')'.
         String theRest = tokens.nextToken(")");
         if (theRest.indexOf("{") >= 0 && tokens.hasMoreTokens())
         {
            StringBuilder theRestBuilder = new StringBuilder(theRest);
            theRestBuilder.append(tokens.nextToken("}"));
            theRestBuilder.append(tokens.nextToken(")"));
            theRest = theRestBuilder.toString();
         }
         if (theRest.length() > 0)
         {
            StringTokenizer restTokens = new StringTokenizer(theRest.toString());
            // A '{' in the rest names a second group, allowed only for percentage summaries.
            // Example: a percentage form ending ({T.F}, {T.G1}, {T.G2}) leaves the rest }, {T.G2},
            // whose braced field resolves the second group.
            if (theRest.indexOf("{") >= 0)
            {
               if (!summaryField.isPercentageSummary()) return null;
               //Skip field
               restTokens.nextToken("{");
               if (restTokens.hasMoreTokens())
               {
                  IGroup secondGroup = getGroupFromFormulaTokens(restTokens);
                  if (secondGroup == null)
                  {
                     return null;
                  }
                  else
                  {
                     // The second group's index may not exceed the first group's: first group
                     // index 2 with second group index 3 returns null, while indexes 2 and 1 are
                     // accepted.
                     if (group.getGroupIndex() < secondGroup.getGroupIndex())
                     {
                        return null;
                     }
                     else
                     {
                        summaryField.setSecondGroupForPercentage(secondGroup);
                     }
                  }
                  // After a second group, a quoted option may follow; its text must be across
                  // hierarchy, ignoring case, or the parse returns null.
                  if (restTokens.hasMoreTokens())
                  {
                     //Skip "
                     restTokens.nextToken("\"");
                     if (restTokens.hasMoreTokens())
                     {
                        if (restTokens.nextToken().trim().equalsIgnoreCase(
                                                                           "across hierarchy"))
                        {
                           summaryField.setSummarizedAcrossHierarchy(true);
                        }
                        else
                        {
                           return null;
                        }
                     }
                  }
               }
            }
            else
            {
               // Without a second group, an option is read only when the rest holds two distinct
               // quote marks. Example: the rest }, "across hierarchy" is skipped up to the first
               // quote, the next token is across hierarchy, and the flag is set; any other quoted
               // text returns null.
               int index = theRest.indexOf("\"");
               int lastIndex = theRest.lastIndexOf("\"");
               if (index >= 0 && lastIndex >= 0 && index != lastIndex)
               {
                  //Skip "
                  restTokens.nextToken("\"");
                  if (restTokens.hasMoreTokens())
                  {
                     if (restTokens.nextToken().trim().equalsIgnoreCase(
                                                                        "across hierarchy"))
                     {
                        summaryField.setSummarizedAcrossHierarchy(true);
                     }
                     else
                     {
                        return null;
                     }
                  }
               }
            }
         }
         return summaryField;
      }
      else
      {
         return null;
      }
   }

   /**
    * Consumes from the caller's tokenizer up to the next '}' to get the condition field,
    * re-wrapped in braces as in the summarized field step. Date, date-time and time fields also
    * consume a quoted condition that selects among groups on that field; other types take the
    * group controller's own lookup. The tokenizer is left advanced with its delimiters changed, so
    * the caller continues after what was read. An unknown field, missing condition text or no
    * match returns null.
    */
   private IGroup getGroupFromFormulaTokens(StringTokenizer tokens)
            throws ReportSDKException
   {
      GroupController groupController = m_ReportDefController.getDataDefController()
               .getGroupController();
      String groupConditionFieldFormulaForm = tokens.nextToken("}").trim();
      if (groupConditionFieldFormulaForm.startsWith("{"))
         groupConditionFieldFormulaForm = groupConditionFieldFormulaForm
                  .substring(groupConditionFieldFormulaForm.indexOf('{') + 1);
      groupConditionFieldFormulaForm = "{" + groupConditionFieldFormulaForm + "}";
      IField groupConditionField = m_ReportDefController.getDataDefController()
               .findFieldInDocument(groupConditionFieldFormulaForm);
      if (groupConditionField == null)
      {
         return null;
      }
      else
      {
         FieldValueType fieldValueType = groupConditionField.getType();
         // date, date-time and time condition fields
         if (fieldValueType.value() == 9
                  || fieldValueType.value() == 15
                  || fieldValueType.value() == 10)
         {
            String str = null;
            // The text up to the next quote is dropped, and the token after it is the condition
            // text, compared ignoring case with each date group's condition formula; the first
            // match is returned.
            tokens.nextToken("\"");
            if (tokens.hasMoreTokens())
            {
               str = tokens.nextToken().trim();
            }
            else
            {
               return null;
            }
            int gn = groupController.findGroup(0, groupConditionField);
            while (gn >= 0)
            {
               IGroup group = groupController.getGroup(gn);
               if (group != null && group.getOptions() != null)
                  if (group.getOptions() instanceof IDateGroupOptions)
                  {
                     IDateGroupOptions options = (IDateGroupOptions) group.getOptions();
                     if (str.equalsIgnoreCase(DataDefinitionHelper
                              .getDateConditionFormula(options.getDateCondition())))
                     {
                        return group;
                     }
                  }
               gn = groupController.findGroup(gn + 1, groupConditionField);
            }
         }
         else
         {
            IGroup group = groupController.findGroup(groupConditionField);
            return group;
         }
      }
      return null;
   }
}
