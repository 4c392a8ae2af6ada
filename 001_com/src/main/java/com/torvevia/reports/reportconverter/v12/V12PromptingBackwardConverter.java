/*
 * Rebuilds the LOV data sources and LOV networks held by a prompt manager in the older
 * renrotor/jalrolor object model, including the prompts, pick lists and values of each network.
 * Conversion runs lazily: the first call to getDataSources or getNetworks runs load. load first
 * converts every data source, each with its own DataSourceConverter, and indexes the results by
 * UUID. It then converts every network, which finds its converted data source in that index. Data
 * sources that are not enterprise data sources need the static DatabaseProvider to be set
 * beforehand. Their converter rebuilds the report's tables, joins and connection infos into a
 * query definition for the LOV factory.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.lov.ILOVField;
import com.torvevia.lov.ILOVObject;
import com.torvevia.lov.SortOrder;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.IPrompt.ISort;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IDiscrete;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IPromptValueList;
import com.torvevia.prompting.objectmodel.common.IPromptValue.IRange;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.crprompting.ValueConverter;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFProperty;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.sdk.builder.ConnectionDatabaseBuilder;
import com.renrotor.lov.ILOVDataSource;
import com.renrotor.prompting.objectmodel.common.DiscreteValue;
import com.renrotor.prompting.objectmodel.common.ILOVNetwork;
import com.renrotor.prompting.objectmodel.common.IPromptPickList;
import com.renrotor.prompting.objectmodel.common.IPromptPickListColumn;
import com.renrotor.prompting.objectmodel.common.IRangeValue;
import com.renrotor.prompting.objectmodel.common.IValue;
import com.renrotor.prompting.objectmodel.common.LOVNetwork;
import com.renrotor.prompting.objectmodel.common.Prompt;
import com.renrotor.prompting.objectmodel.common.PromptPickList;
import com.renrotor.prompting.objectmodel.common.PromptPickListColumn;
import com.renrotor.prompting.objectmodel.common.PromptSortType;
import com.renrotor.prompting.objectmodel.common.RangeValue;
import com.renrotor.prompting.objectmodel.common.RangeValueBoundType;
import com.renrotor.prompting.objectmodel.common.Values;
import com.renrotor.reports.crlov.CRLOVFactory;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.DatabaseField;
import com.dranetor.reports.reportdefinition.IPromptManager;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.sdk.occa.report.data.ConnectionInfoKind;
import com.dranetor.sdk.occa.report.data.FieldLinks;
import com.dranetor.sdk.occa.report.data.ICommandTable;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IDBField;
import com.dranetor.sdk.occa.report.data.IDatabase;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IFieldLink;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.IProcedure;
import com.dranetor.sdk.occa.report.data.IQueryDefinition;
import com.dranetor.sdk.occa.report.data.ITableJoin;
import com.dranetor.sdk.occa.report.data.QueryDefinition;
import com.dranetor.sdk.occa.report.data.TableJoinEnforced;
import com.dranetor.sdk.occa.report.data.TableJoinOperator;
import com.dranetor.sdk.occa.report.lib.IClonableList;
import com.jalrolor.sdk.occa.report.data.CommandTable;
import com.jalrolor.sdk.occa.report.data.ConnectionInfo;
import com.jalrolor.sdk.occa.report.data.DBField;
import com.jalrolor.sdk.occa.report.data.Field;
import com.jalrolor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.FieldLink;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.data.ParameterField;
import com.jalrolor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.jalrolor.sdk.occa.report.data.ParameterFieldRangeValue;
import com.jalrolor.sdk.occa.report.data.Procedure;
import com.jalrolor.sdk.occa.report.data.Table;
import com.jalrolor.sdk.occa.report.data.TableJoin;
import com.jalrolor.sdk.occa.report.data.TableJoins;
import com.jalrolor.sdk.occa.report.data.Tables;
import com.jalrolor.sdk.occa.report.lib.ClonableList;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Converts the LOV data sources and LOV networks of a prompt manager into their version 12 equivalents.
 */
public class V12PromptingBackwardConverter 
{
  /**
   * Compares prompts with indexOf, so the result is -1 when the definition's prompt is not in the
   * network's list. convertNetwork adds converted prompts in the order of that same getAllPrompts
   * list, so a returned index also locates the prompt among the converted network's prompts.
   */
  static int getPromptIndex(ParameterFieldDefinition pfd)
  {
    //Index of the definition's prompt among all prompts of its LOV network.
    com.torvevia.prompting.objectmodel.common.ILOVNetwork doclovn = pfd.getLOVNetwork();
    List<IPrompt> allprompts = doclovn.getAllPrompts();

    IPrompt prompt = pfd.getPrompt();
    
    // List.indexOf matches with equals and returns the first match only.
    return allprompts.indexOf(prompt);
  }

  /**
   * The uri of the parameter's prompt meta object, which the version 12 parameter writes once with
   * its next record (setPendingEnterpriseUri). The version 13 parameter keeps that link, read from
   * the same record slot, as its pending description; it is handed over unchanged (null for none).
   */
  static String convertParameterPromptInfo(ParameterFieldDefinition pfd)
  {
    return pfd.getPendingDescription();
  }
  
  /**
   * Supplies the database of a report document. It is used to build the query definition
   * of data sources that are not enterprise data sources.
   */
  public static interface DatabaseProvider
  {
    /**
     * Called once for each data source that does not have an enterprise URI. If it throws a
     * CrystalException, the caller builds the LOV factory from a query definition whose tables and
     * joins were never set.
     */
    public IDatabase getDatabase(ReportDocument doc) throws CrystalException;
  }

  /**
   * Static and shared by every converter instance. It must be set through setDatabaseProvider
   * before any non-enterprise data source is converted, otherwise loadQueryDefinition dereferences
   * null.
   */
  private static DatabaseProvider databaseProvider;

  /** @see DatabaseProvider */
  public static void setDatabaseProvider(DatabaseProvider dbprovider)
  {
    // Replaces the provider for all converters, including instances created earlier that have not
    // loaded yet.
    databaseProvider = dbprovider;
  }


  /**
   * Only stores its arguments. No conversion happens until load, getDataSources or getNetworks is
   * called.
   */
  public V12PromptingBackwardConverter(IPromptManager promptmgr, ReportDocument doc)
  {
    promptManager = promptmgr;
    reportDocument = doc;
  }

  private final IPromptManager promptManager;
  private final ReportDocument reportDocument;
  private List<ILOVNetwork> networks;
  private List<ILOVDataSource> dataSources;
  /**
   * Converted networks keyed by their ID. A new map is created on each load.
   */
  private HashMap<UUID, ILOVNetwork> networksById;
  /**
   * Converted data sources keyed by their ID. It must be complete before networks are converted,
   * because convertNetwork resolves each network's data source here.
   */
  private HashMap<UUID, ILOVDataSource> dataSourcesById;
  /**
   * Becomes true only after both conversion steps have finished. Calling load directly again
   * rebuilds all lists and maps from the prompt manager.
   */
  private boolean initialized;
  
  /**
   * @return the converted data sources, loading them first if needed.
   */
  public List<ILOVDataSource> getDataSources()
  {
    // The first getter call triggers the full conversion. Later calls return the same list object
    // until load is called again.
    if(!initialized)
      load();
    return this.dataSources;
  }  
  
  /**
   * @return the converted networks, loading them first if needed.
   */
  public List<ILOVNetwork> getNetworks()
  {
    if(!initialized)
      load();
    return this.networks;
  }  
  /**
   * Converts all data sources first, then all networks, which look up their converted data source by ID.
   */
  public void load()
  {
    // Both maps are recreated here, and loadDataSources and loadNetworks recreate the lists, so a
    // repeated load does not mix old and new results.
    dataSourcesById = new HashMap<UUID, ILOVDataSource>();
    networksById = new HashMap<UUID, ILOVNetwork>();
    // Must come before loadNetworks: convertNetwork reads dataSourcesById, and with the order
    // reversed every network would get a null data source.
    loadDataSources();
    loadNetworks();
    initialized = true;
  }

  /**
   * Each source gets its own DataSourceConverter, so the connection info cache is never shared
   * between data sources.
   */
  private void loadDataSources()
  {
    dataSources = new ArrayList<ILOVDataSource>();
    
    // A null list from the prompt manager leaves dataSources empty rather than null.
    IClonableList ds13s = promptManager.getLovDataSources();
    if (ds13s != null)
    {
      for (com.torvevia.lov.ILOVDataSource ds13 : (IClonableList<com.torvevia.lov.ILOVDataSource>)ds13s)
      {
        ILOVDataSource dataSource12 = DataSourceConverter.convert(ds13, reportDocument);
        // convertDataSource returns null for static data sources, so those are left out of both
        // the list and the ID map.
        if (dataSource12 == null)
          continue;
        dataSources.add(dataSource12);
        // If two converted sources share an ID, both stay in the list but the map keeps only the
        // later one.
        dataSourcesById.put(dataSource12.getID(), dataSource12);
      }
    }
  }

  private void loadNetworks()
  {
    networks = new ArrayList<ILOVNetwork>();
    
    IClonableList netw13 = promptManager.getLovNetworks();
    if (netw13 != null)
    {
      for(com.torvevia.prompting.objectmodel.common.ILOVNetwork network13 : (IClonableList<com.torvevia.prompting.objectmodel.common.ILOVNetwork>)netw13)
      {
        // Null entries are skipped, so the networks list can be shorter than the prompt manager's
        // list.
        if (network13 == null)
          continue;
        LOVNetwork network12 = new LOVNetwork();
        convertNetwork(network13, network12);
        networks.add(network12);
        networksById.put(network12.getID(), network12);
      }
    }
  }

  private void convertNetwork
    (
    com.torvevia.prompting.objectmodel.common.ILOVNetwork network13,
    LOVNetwork network
     )
  {
    network.setEnterpriseURI(network13.getEnterpriseURI());
    network.setName(network13.getName());
    network.setID(network13.getUUID());
    network.setDescription(network13.getDescription());
    // The network's data source must be non-null here. If that source was static and so not
    // converted, the lookup yields null and the network is left without a converted data source.
    UUID dataSourceID = network13.getLOVDataSource().getUUID();
    network.setLOVDataSource(this.dataSourcesById.get(dataSourceID));
    List<IPrompt> prompt13s = network13.getAllPrompts();
    List<Prompt> prompts = new ArrayList<Prompt>();
    // The original data source is passed on, not the converted one, because pick lists read the
    // original LOV objects and static rows.
    convertPrompts(prompt13s, prompts, network13.getLOVDataSource());
    for(Prompt prompt : prompts) 
      network.addPrompt(prompt);
  }


  /**
   * Converts the prompts in iteration order, one new Prompt each, so the output order matches the
   * input order.
   */
  private void convertPrompts(Collection<IPrompt> prompt13s, Collection<Prompt> prompts, com.torvevia.lov.ILOVDataSource lovdatasource13)
  {
    for(IPrompt prompt13 : prompt13s)
    {
      Prompt prompt = new Prompt();
      convertPrompt(prompt13, prompt, lovdatasource13);
      prompts.add(prompt);        
    }
  }

  private void convertPrompt(IPrompt prompt13, Prompt prompt, com.torvevia.lov.ILOVDataSource lovdatasource13)
  {
    prompt.setName(prompt13.getName());
    
    prompt.setUUID(prompt13.getUUID());
    prompt.setDefaultPromptText(prompt13.getDefaultPromptText());
    prompt.setAllowCustomValue(prompt13.getAllowCustomValue());
    prompt.setAllowDiscreteValue(prompt13.getAllowDiscreteValue());
    prompt.setAllowMultipleValues(prompt13.getAllowMultipleValues());
    prompt.setAllowRangeValue(prompt13.getAllowRangeValue());
    
    IPromptValueList defaultValueList = prompt13.getDefaultValues();
    // An empty default value list is stored as null rather than as an empty Values. For example,
    // zero defaults gives null, and two defaults give a Values of two entries.
    if(defaultValueList.size() > 0)
    {
      prompt.setDefaultValues(convertValues(defaultValueList));
    }
    else
    {
      prompt.setDefaultValues(null);
    }
    
    prompt.setEditMask(prompt13.getEditMask());
    prompt.setIsPassword(prompt13.getIsPassword());
    prompt.setLOVUUID(prompt13.getLOVObjectUUID());
    // Min and max are reduced to their string form by ValueConverter.
    prompt.setMax(ValueConverter.getIValueString(prompt13.getMax()));
    prompt.setMin(ValueConverter.getIValueString(prompt13.getMin()));
    prompt.setNullable(prompt13.getNullable());
    prompt.setPickList(buildPickList(prompt13, lovdatasource13));
    // Uses the metadata key for column index 0, the same key buildPickList reads for the first
    // pick list column's field ID.
    prompt.setFieldID(prompt13.getMetadataProperty(PromptingUtils.getFieldIDKey(0)));
    List<UUID> rqcuids = prompt13.getRequiredPromptCUIDs();
    // Required prompt CUIDs are copied into a new ClonableList only when present. When absent they
    // are left unset.
    if(rqcuids!=null)
      prompt.setRequiredPromptCUIDs(new ClonableList<UUID>(rqcuids));
    prompt.setValueRequired(prompt13.getValueRequired());
    // Unlike the defaults, an empty value list gives an empty Values here. convertValues returns
    // null only for a null list.
    prompt.setValues(convertValues(prompt13.getValues()));
    prompt.setValueType(V12PrimitivesBackward.convertPromptValueType(prompt13.getValueType()));
  }

  /**
   * Only the first sort of the prompt is used. Columns come from the fields of the prompt's LOV
   * object, and rows come from the static LOV rows. Without a matching LOV object, the pick list
   * carries only its sort settings.
   */
  private IPromptPickList buildPickList(IPrompt prompt13, com.torvevia.lov.ILOVDataSource lovdatasource13)
  {
    IPromptPickList pickList = new PromptPickList();
    PromptSortType promptSortType = null;
    
    List<ISort> sorts = prompt13.getLOVSorts();
    if ((sorts != null) && (sorts.size() > 0))
    {
      ISort prompt13Sort = sorts.get(0);
      pickList.setSortingIndex(prompt13Sort.getSortIndex());
      promptSortType = toSortType(prompt13Sort.getSortOrder());
      pickList.setSortingType(promptSortType);
    }
    else
    {
      // Assertions are active only with -ea. Otherwise the pick list falls back to no sorting on
      // column index 0.
      assert false : "V13Prompt does not have valid sorts";
      promptSortType = PromptSortType.NO_SORT;
      pickList.setSortingIndex(0);
      pickList.setSortingType(promptSortType);
    }
    

    UUID lovUUID = prompt13.getLOVObjectUUID();
    // lovdatasource13 must be non-null. The LOV object is found by the prompt's LOV object UUID.
    com.torvevia.lov.ILOVObject lov13 = lovdatasource13.getLOVObject(lovUUID);
    if (lov13 != null)
    {
      // Holds column indices. contains(columnCount) boxes the int to Integer, so it matches by
      // value. For example, hidden fields [1] make the second column invisible.
      List<Integer> hiddenFields = prompt13.getLOVHiddenFields();
      List<? extends ILOVField> fields13 = (List<? extends ILOVField>)lov13.getFields();
      for (ILOVField field13 : fields13)
      {
        // Read before addColumn, so it equals the index of the column being built: 0 for the first
        // field, 1 for the second, and so on.
        int columnCount = pickList.getColumnCount();
        IPromptPickListColumn column = new PromptPickListColumn();
        column.setName(field13.getName());
        //The field ID of each column is a metadata property of the prompt, keyed by the column index.
        String fieldIDKey = PromptingUtils.getFieldIDKey(columnCount);
        String fieldID = prompt13.getMetadataProperty(fieldIDKey);
        column.setFieldID(fieldID);
        column.setValueType(V12PrimitivesBackward.convertPromptValueType(field13.getValueType()));
        // hiddenFields must be non-null whenever the LOV object exists.
        column.setVisible(!hiddenFields.contains(columnCount));
        
        pickList.addColumn(column);
      }
      
      // Each static row becomes one pick list row through the same value conversion used for
      // prompt values.
      List<IPromptValueList> rows = PromptingUtils.getStaticLOVRows(prompt13, lovdatasource13);
      for (IPromptValueList row : rows)
      {
        pickList.addRow(convertValues(row));
      }
    }
    else
    {
      // With assertions disabled, the pick list is returned with no columns and no rows.
      assert false : "V13Prompt does not have a valid LOVObject";
    }
    
    return pickList;
  }

  private PromptSortType toSortType(SortOrder sortOrder)
  {
    PromptSortType sortType;
    
    // Maps Ascending, Descending and NoSort one to one. Any other constant falls back to NO_SORT
    // when assertions are disabled.
    switch (sortOrder)
    {
      case Ascending:
        sortType = PromptSortType.ASCENDING;
        break;
      case Descending:
        sortType = PromptSortType.DESCENDING;
        break;
      case NoSort:
        sortType = PromptSortType.NO_SORT;
        break;
      default:
        assert false : "Unrecognized SortOrder";
        sortType = PromptSortType.NO_SORT;
        break;
    }
    
    return sortType;
  }
  
  private Values convertValues(IPromptValueList promptValues)
  {
    // A null list gives null. A non-null list gives a Values that may be shorter than the input,
    // because null entries and unknown value types are dropped when assertions are disabled. For
    // example, [discrete, null, range] gives two values.
    if(promptValues==null)
      return null;
    Values values = new Values();
    for(IPromptValue promptValue : promptValues)
    {
      IValue value = null;
      
      if (promptValue == null)
      {
        assert false : "V13 prompt repersentation of null should be CRPromptValue.NULL";
        continue;
      }
      else if (promptValue.isNull())
      {
        // isNull is checked before the type tests, so a null discrete or range value becomes a
        // DiscreteValue holding null, not a range.
        value = createNullValue();
      }
      else if (promptValue instanceof IDiscrete)
      {
        value = convertDiscrete((IDiscrete)promptValue);
      }
      else if (promptValue instanceof IRange)
      {
        value = convertRange((IRange)promptValue);
      }
      else
      {
        assert false : "Invalid instance of IPromptValue";
        continue;
      }

      // Values are appended in input order, so defaults, values and pick list rows keep their
      // positions.
      values.add(value);
    }
    return values;
  }

  private IValue createNullValue()
  {
    // A null prompt value is represented as a discrete value whose string is null.
    return new DiscreteValue(null);
  }
  
  /**
   * A missing start or end value gives an unbounded side of the range.
   * @return may return null
   */
  private IRangeValue convertRange(IRange prange)
  {
    if(prange==null)
      return null;
    IRangeValue rangeValue = new RangeValue();
    // Each side is decided separately. For example, a start value with includeStart true and no
    // end value gives lower INCLUSIVE and upper UNBOUNDED. A start with includeStart false gives
    // EXCLUSIVE.
    RangeValueBoundType lowerBoundType = (prange.getStartValue() == null) ? RangeValueBoundType.UNBOUNDED
      : (prange.includeStart() ? RangeValueBoundType.INCLUSIVE : RangeValueBoundType.EXCLUSIVE);
    rangeValue.setLowerBoundType(lowerBoundType);
    rangeValue.setLowerBound(ValueConverter.getIValueString(prange.getStartValue()));
    RangeValueBoundType upperBoundType = (prange.getEndValue() == null) ? RangeValueBoundType.UNBOUNDED
      : (prange.includeEnd() ? RangeValueBoundType.INCLUSIVE : RangeValueBoundType.EXCLUSIVE);
    rangeValue.setUpperBoundType(upperBoundType);
    rangeValue.setUpperBound(ValueConverter.getIValueString(prange.getEndValue()));
    return rangeValue;
  }

  /**
   * @return may return null
   */
  private DiscreteValue convertDiscrete(IDiscrete pdiscrete)
  {
    if(pdiscrete==null)
      return null;
    // Only the string form of the value survives the conversion.
    return new DiscreteValue(ValueConverter.getIValueString(pdiscrete));
  }
  
  /**
   * One instance converts one data source. It holds the LOV factory chosen for that source and a
   * cache of the connection infos converted while building its query definition.
   */
  private static class DataSourceConverter
  {
    //Converted connection infos, keyed by the original connection info, so equal connections share one converted instance.
    private HashMap<com.dranetor.sdk.occa.report.data.IConnectionInfo, com.jalrolor.sdk.occa.report.data.IConnectionInfo> connectionInfoCache;
    
    /**
     * Null when the data source is null, the null factory for enterprise URIs, and otherwise a
     * factory over the converted report query definition.
     */
    private final CRLOVFactory lovFactory;
    
    private final com.torvevia.lov.ILOVDataSource dataSource13;
    private final ReportDocument document;

    public static ILOVDataSource convert(com.torvevia.lov.ILOVDataSource dataSource13, ReportDocument document)
    {
      return new DataSourceConverter(dataSource13, document).convertDataSource();
    }

    /**
     * The factory, and with it the whole query definition, is built here in the constructor,
     * before convertDataSource checks for a static source. A static source without an enterprise
     * URI therefore still calls the DatabaseProvider and converts every table.
     */
    private DataSourceConverter(com.torvevia.lov.ILOVDataSource dataSource13, ReportDocument doc)
    {
      this.dataSource13 = dataSource13;
      this.document = doc;
      this.connectionInfoCache = new HashMap<IConnectionInfo, com.jalrolor.sdk.occa.report.data.IConnectionInfo>();

      //Enterprise data sources need no query definition; all others get a factory built on the report's tables and joins.
      this.lovFactory = (dataSource13 == null)?null
        : (PromptingUtils.isCEURI(dataSource13.getEnterpriseURI()) ? CRLOVFactory.getNullFactory()
          : CRLOVFactory.forQueryDefinition(this.convertQueryDefinition(loadQueryDefinition())));
    }

    private IQueryDefinition loadQueryDefinition()
    {
      IQueryDefinition queryDefinition = new QueryDefinition();
      try
      {
        // Fails with a NullPointerException when no provider was set, because databaseProvider is
        // static and starts as null.
        IDatabase database = V12PromptingBackwardConverter.databaseProvider.getDatabase(document);
        queryDefinition.setTableJoins(database.getTableJoins());
        queryDefinition.setTables(database.getTables());
      }
      catch(CrystalException x)
      {
        // With assertions disabled, the exception is swallowed and the definition is returned
        // without tables or joins set.
        assert false : "failed to build EROM Database";
      }
      return queryDefinition;
    }
    
    private ILOVDataSource convertDataSource()
    {
      // Static data sources give null, and loadDataSources drops them.
      if (PromptingUtils.isStatic(this.dataSource13))
        return null;
      
      // The converted source keeps the original UUID, name and enterprise URI, so networks can
      // find it by ID.
      return lovFactory.createDataSource(
        this.dataSource13.getUUID(),
        this.dataSource13.getName(),
        this.dataSource13.getEnterpriseURI(),
        convertObjects(this.dataSource13.getLOVObjects()));
    }

    private List<com.renrotor.lov.ILOVObject> convertObjects(List<ILOVObject> lovobject13s)
    {
      // A null list gives null. Null objects are dropped, so the result may be shorter than the
      // input.
      if(lovobject13s==null)
        return null;
      ArrayList<com.renrotor.lov.ILOVObject> lovobject12s = new ArrayList<com.renrotor.lov.ILOVObject>();
      for(ILOVObject object13 : lovobject13s)
        if(object13!=null)
          lovobject12s.add(convertObject(object13));
      return lovobject12s;
    }
    
    private com.renrotor.lov.ILOVObject convertObject(ILOVObject object13)
    {
      // Requires at least one field, because subList(1, size) and get(0) need one. For example,
      // fields [A, B, C] give default field A and others [B, C], while [A] alone gives A and null
      // for the others.
      if(object13==null)
        return null;
      List<? extends ILOVField> field13s = object13.getFields();
      
      //The first field is the default field; the remaining ones are passed separately.
      List<? extends ILOVField> subList = field13s.subList(1, field13s.size());
      // The sort order passed to the factory is always Ascending, whatever the original object
      // uses. An object with exactly one field passes null rather than an empty list for the
      // remaining fields.
      return this.lovFactory.createLOVObject
        (
        object13.getName(),
        object13.getUUID(),
        object13.getDependentUUIDs(),
        V12PrimitivesBackward.convertFilterType(object13.getFilterType()),
        com.renrotor.lov.SortOrder.Ascending,
        convertField(field13s.get(0)),
        convertFields(subList.isEmpty()? null : subList)
        );
    }
    
    private com.renrotor.lov.ILOVField convertField(ILOVField field13)
    {
      if(field13==null)
        return null;
      
      // Every property is passed through unchanged except the value type, which is mapped to the
      // older prompt value type.
      return this.lovFactory.createLOVField
        (
        field13.getName(),
        field13.getDescription(),
        field13.getUniqueName(),
        field13.getQualifier(),
        V12PrimitivesBackward.convertPromptValueType(field13.getValueType()),
        field13.getLength(),
        field13.getAttributes()
        );
    }
    private List<com.renrotor.lov.ILOVField> convertFields(List<? extends ILOVField> field13s)
    {
      if(field13s==null)
        return null;
      ArrayList<com.renrotor.lov.ILOVField> fields = new ArrayList<com.renrotor.lov.ILOVField>();
      // Null fields are skipped, so positions can shift relative to the input list.
      for(ILOVField field13 : field13s)
        if(field13!=null)
          fields.add(convertField(field13));
      return fields;
    }

    private com.jalrolor.sdk.occa.report.data.IQueryDefinition convertQueryDefinition(IQueryDefinition iqueryDefinition)
    {
      com.jalrolor.sdk.occa.report.data.QueryDefinition queryDefinition = new com.jalrolor.sdk.occa.report.data.QueryDefinition();
      Tables tables = new Tables();
      // Tables are converted first because join conversion resolves its source and target tables
      // by alias among the converted tables.
      convertTables(iqueryDefinition.getTables(), tables);
      queryDefinition.setTables(tables);
      TableJoins tablejoins = new TableJoins();
      convertTableJoins(iqueryDefinition.getTableJoins(), tablejoins, tables);
      queryDefinition.setTableJoins(tablejoins);
      return queryDefinition;
    }

    private void convertTableJoins(List<? extends ITableJoin> tableJoins, TableJoins tablejoins, Tables tables)
    {
      for (int i = 0; i < tableJoins.size(); i++)
      {
        ITableJoin tableJoin13 = tableJoins.get(i);
        TableJoin tableJoin12 = new TableJoin();
        // The aliases are looked up in the converted Tables, so a join refers to the converted
        // table objects created in convertTables.
        convertTableJoin
          (
          tableJoin13, 
          tableJoin12, 
          tables.findTableByAlias(tableJoin13.getSourceTableAlias())
            , tables.findTableByAlias(tableJoin13.getTargetTableAlias())
            );
        tablejoins.add(tableJoin12);
      }
    }

    private void convertTableJoin(ITableJoin tableJoin13, TableJoin tableJoin12, ITable sourceTable13, ITable targetTable13)
    {  
      tableJoin12.setSourceTableAlias(tableJoin13.getSourceTableAlias());
      tableJoin12.setTargetTableAlias(tableJoin13.getTargetTableAlias());
      // The enforce flag and operator are set only when present. Otherwise the new TableJoin keeps
      // its own defaults.
      copyEnforceJoin(tableJoin13, tableJoin12);
      copyJoinOperator(tableJoin13, tableJoin12);
      // The field links are converted against the two resolved tables passed in.
      FieldLinks fieldLinks13 = tableJoin13.getFieldLinks();
      com.jalrolor.sdk.occa.report.data.FieldLinks fieldLinks12 = new com.jalrolor.sdk.occa.report.data.FieldLinks();
      convertFieldLinks(fieldLinks13, fieldLinks12, sourceTable13, targetTable13); 
      tableJoin12.setFieldLinks(fieldLinks12);
    }

    private void copyEnforceJoin(ITableJoin tableJoin13, TableJoin tableJoin12)
    {
      TableJoinEnforced enforceJoin13 = tableJoin13.getEnforceJoin();
      if(enforceJoin13!=null)
        tableJoin12.setEnforceJoin(V12PrimitivesBackward.convertTableJoinEnforced(enforceJoin13));
    }

    private void copyJoinOperator(ITableJoin tableJoin13, TableJoin tableJoin12)
    {
      TableJoinOperator joinOperator13 = tableJoin13.getJoinOperator();
      if(joinOperator13!=null)
        tableJoin12.setJoinOperator(V12PrimitivesBackward.convertTableJoinOperator(joinOperator13));
    }
    
    private void convertFieldLinks(List<IFieldLink> fieldLinks13, com.jalrolor.sdk.occa.report.data.FieldLinks fieldLinks12, ITable sourceTable13, ITable targetTable13)
    {
      for (IFieldLink fieldLink13 : fieldLinks13)
      {
        FieldLink fieldLink12 = new FieldLink();
        convertFieldLink(fieldLink13, fieldLink12, sourceTable13, targetTable13);
        fieldLinks12.add(fieldLink12);
      }
    }
    
    private void convertFieldLink(IFieldLink fieldLink13, FieldLink fieldLink12, ITable sourceTable13, ITable targetTable13)
    {
      IField fromField13 = fieldLink13.getFromField();
      // The link's field is located in the resolved table by its formula form matched as a formula
      // name, then cast to DBField. Both resolved tables must be present and must contain the
      // field.
      fieldLink12.setFromField((DBField)sourceTable13.getDataFields().findField(fromField13.getFormulaForm(), FieldDisplayNameType.formulaName, null));
      fieldLink12.setLinkOperator(V12PrimitivesBackward.convertFieldLinkOperator(fieldLink13.getLinkOperator()));
      IField toField13 = fieldLink13.getToField();
      fieldLink12.setToField((DBField)targetTable13.getDataFields().findField(toField13.getFormulaForm(), FieldDisplayNameType.formulaName, null));
    }

    private void copyField(IField field13, com.jalrolor.sdk.occa.report.data.IField field12)
    {
      field12.setDescription(field13.getDescription());
      field12.setHeadingText(field13.getHeadingText());
      field12.setLength(field13.getLength());
      field12.setName(field13.getName());
      // The field type crosses the two models through its integer value: from_int rebuilds the
      // dranetor FieldValueType, which is then mapped to the older type.
      field12.setType(V12PrimitivesBackward.convertFieldValueType(com.dranetor.sdk.occa.report.data.FieldValueType.from_int(field13.getType().value())));
    }

    private void copyDBField(IDBField dbfield13, com.jalrolor.sdk.occa.report.data.IDBField dbfield12, IDFField field)
    {
      copyField(dbfield13, dbfield12);
      // The length from copyField is overwritten with the length of the data foundation field, if any.
      if (field != null)
        dbfield12.setLength(field.getFieldSize());
      // The table alias is copied after the length, so the copied field keeps its link to its
      // table.
      dbfield12.setTableAlias(dbfield13.getTableAlias());
      if ((field instanceof DatabaseField) && (dbfield12 instanceof Field))
      {
        // Only when the data foundation field is a DatabaseField and the target is a Field, the
        // field's precision is stored in the Field's attribute bag under this key. That attribute
        // bag must already exist.
        int dbtype = ((DatabaseField)field).getPrecision();
        Field field12impl = (Field)dbfield12;
        PropertyBag crlprops = field12impl.getAttributes();
        crlprops.putIntValue("MetaDataDataDBFieldDataType", dbtype);
      }
    }

    private void copyDiscreteValue(IParameterFieldDiscreteValue discreteValue13, com.jalrolor.sdk.occa.report.data.IParameterFieldDiscreteValue discreteValue12)
    {
      discreteValue12.setDescription(discreteValue13.getDescription());
      discreteValue12.setValue(discreteValue13.getValue());
    }

    private void copyRangeValue(IParameterFieldRangeValue rangeValue13, com.jalrolor.sdk.occa.report.data.IParameterFieldRangeValue rangeValue12)
    {
      rangeValue12.setDescription(rangeValue13.getDescription());
      rangeValue12.setBeginValue(rangeValue13.getBeginValue());
      rangeValue12.setEndValue(rangeValue13.getEndValue());
      rangeValue12.setLowerBoundType(V12PrimitivesBackward.convertRangeValueBoundType(rangeValue13.getLowerBoundType()));
      rangeValue12.setUpperBoundType(V12PrimitivesBackward.convertRangeValueBoundType(rangeValue13.getUpperBoundType()));
    }

    private void copyValues(com.dranetor.sdk.occa.report.data.Values values13, com.jalrolor.sdk.occa.report.data.Values values12)
    {
      // An empty list leaves values12 untouched.
      if (values13.size() == 0)
        return;
      
      ParameterFieldDiscreteValue discreteValue12 = null;
      ParameterFieldRangeValue rangeValue12 = null;
      for (int i = 0; i < values13.size(); i++)
      {
        com.dranetor.sdk.occa.report.data.IValue iValue13 = values13.getValue(i);
        // Only discrete and range values are copied. Any other value kind is skipped, and the
        // order of the copied values is kept.
        if (iValue13 instanceof IParameterFieldDiscreteValue)
        {
          discreteValue12 = new ParameterFieldDiscreteValue();
          copyDiscreteValue((IParameterFieldDiscreteValue)iValue13, discreteValue12);
          values12.add(discreteValue12);
        }
        else if (iValue13 instanceof IParameterFieldRangeValue)
        {
          rangeValue12 = new ParameterFieldRangeValue();
          copyRangeValue((IParameterFieldRangeValue)iValue13, rangeValue12);
          values12.add(rangeValue12);
        }
      }
    }

    private void copyParameterField(IParameterField parameterField13, ParameterField parameterField12)
    {      
      copyField(parameterField13, parameterField12);
      parameterField12.setAllowCustomCurrentValues(parameterField13.getAllowCustomCurrentValues());
      parameterField12.setAllowMultiValue(parameterField13.getAllowMultiValue());
      parameterField12.setAllowNullValue(parameterField13.getAllowNullValue());
      parameterField12.setDefaultValueDisplayType(V12PrimitivesBackward.convertParameterDefaultValueDisplayType(parameterField13.getDefaultValueDisplayType()));
      com.dranetor.sdk.occa.report.data.Values values13 = parameterField13.getDefaultValues();
      // Default values are set only when the original has a list. Otherwise the new field keeps
      // its own default.
      if (values13 != null)
      {
        com.jalrolor.sdk.occa.report.data.Values values12 = new com.jalrolor.sdk.occa.report.data.Values();
        copyValues(values13, values12);
        parameterField12.setDefaultValues(values12);
      }
      parameterField12.setDefaultValueSortMethod(V12PrimitivesBackward.convertParameterSortMethod(parameterField13.getDefaultValueSortMethod()));
      parameterField12.setDefaultValueSortOrder(V12PrimitivesBackward.convertParameterSortOrder(parameterField13.getDefaultValueSortOrder()));
      parameterField12.setEditMask(parameterField13.getEditMask());
      IParameterFieldDiscreteValue maximumValue13 = parameterField13.getMaximumValue();
      if (maximumValue13 != null)
      {
        ParameterFieldDiscreteValue maximumValue12 = new ParameterFieldDiscreteValue();
        copyDiscreteValue(maximumValue13, maximumValue12);
        parameterField12.setMaximumValue(maximumValue12);
      }
      IParameterFieldDiscreteValue minimumValue13 = parameterField13.getMinimumValue();
      if (minimumValue13 != null)
      {
        ParameterFieldDiscreteValue minimumValue12 = new ParameterFieldDiscreteValue();
        copyDiscreteValue(minimumValue13, minimumValue12);
        parameterField12.setMinimumValue(minimumValue12);
      }
      parameterField12.setParameterType(V12PrimitivesBackward.convertParameterFieldType(parameterField13.getParameterType()));
      // The prompt text is never carried over. Every converted parameter gets an empty prompt
      // text.
      parameterField12.setPromptText("");
      parameterField12.setValueRangeKind(V12PrimitivesBackward.convertParameterValueRangeKind(parameterField13.getValueRangeKind()));
      // Usage is copied only when the field is the concrete dranetor ParameterField class, because
      // getUsage is declared there.
      if (parameterField13 instanceof com.dranetor.sdk.occa.report.data.ParameterField)
      {
        int parametfielUsage = ((com.dranetor.sdk.occa.report.data.ParameterField)parameterField13).getUsage();
        parameterField12.setUsage(parametfielUsage);
      }
    }

    private void convertDBFields(List<IField> fields13, Fields fields12, IDFTable idmatable)
    {
      for (int i = 0; i < fields13.size(); i++)
      {
        IField field13 = fields13.get(i);
        // Null fields are skipped.
        if (field13 != null)
        {
          if (field13 instanceof IDBField)
          {
            DBField field12 = new DBField();
            IDBField dbfield13 = (IDBField)field13;
            // The data foundation field is matched by the field's name. Without a matching table
            // or field, the length set by copyField stays.
            IDFField matchingField = idmatable == null ? null : idmatable.getField(field13.getName());
            copyDBField(dbfield13, field12, matchingField);
            fields12.add(field12);
          }
          else
            // not expecting a parameter field here.
            assert false;
        }
      }
    }
    
    private void convertTables(com.dranetor.sdk.occa.report.data.Tables tables13, Tables tables12)
    {
      IReportDataFoundation dataFoundation = document.getDataSourceManager().getReportDataFoundation();
      for (int i = 0; i < tables13.size(); i++)
      {
        com.dranetor.sdk.occa.report.data.ITable table13 = tables13.getTable(i);
        IDFMTable idmatable = null;
        // The first data foundation table whose alias equals this table's alias, ignoring case, is
        // used.
        Iterator matables = dataFoundation.getTables().iterator();
        // Scans every data foundation table for each report table, casting each element to
        // IDFMTable, and stops at the first case-insensitive alias match. When nothing matches,
        // idmatable stays null.
        for (; matables.hasNext(); )
        {
          IDFTable matable = (IDFMTable)matables.next();
          if (matable.getAlias().equalsIgnoreCase(table13.getAlias()))
          {
            idmatable = (IDFMTable)matable;
            break;
          }
        }
        if (table13 != null)
        {
          // Command tables must be tested before procedures: a command table is also passed as an
          // IProcedure, so testing IProcedure first would convert it as a plain Procedure and lose
          // its command text.
          if (table13 instanceof ICommandTable)
          {
            CommandTable table12 = new CommandTable();
            convertCommandTable((ICommandTable)table13, table12, idmatable);
            tables12.add(table12);
          }
          else if (table13 instanceof IProcedure)
          {
            Procedure table12 = new Procedure();
            convertProcedure((IProcedure)table13, table12, idmatable);
            tables12.add(table12);
          }
          else
          {
            Table table12 = new Table();
            convertTable(table13, table12, idmatable);
            tables12.add(table12);
          }
        }
      }
    }
    
    private void convertTable(com.dranetor.sdk.occa.report.data.ITable table13, Table table12, IDFTable idmatable)
    {
      table12.setAlias(table13.getAlias());
      table12.setDescription(table13.getDescription());
      table12.setName(table13.getName());
      table12.setQualifiedName(table13.getQualifiedName());
      // Applies only when the data foundation table is a query engine table. Its isSelectable
      // value is stored as Table_IsLinkable, creating the attribute bag if the new table has none.
      if(idmatable instanceof com.dranetor.reports.queryengine.ITable)
      {
        com.dranetor.reports.queryengine.ITable idmatable12 = (com.dranetor.reports.queryengine.ITable) idmatable;
        PropertyBag crlprops = table12.getAttributes();
        if(crlprops == null)
        {
          crlprops = new PropertyBag();
          table12.setAttributes(crlprops);
        }
        boolean bValue = idmatable12.isSelectable();
        crlprops.putBooleanValue("Table_IsLinkable", bValue);
      }

           
      Fields fields12 = null;
      com.dranetor.sdk.occa.report.data.Fields fields13 = table13.getDataFields();
      if (fields13 != null)
      {
        fields12 = new Fields();
        // The field lengths and precisions come from the matched data foundation table when there
        // is one.
        convertDBFields(fields13, fields12, idmatable);
        table12.setDataFields(fields12);
      }
      
      IConnectionInfo connection13 = table13.getConnectionInfo();
      if (connection13 != null)
      {
        com.jalrolor.sdk.occa.report.data.IConnectionInfo connection12 = null;
        // The cache is keyed by the original connection info, so tables whose connection infos are
        // equal share one converted ConnectionInfo, and normalization runs once per distinct
        // connection.
        if(this.connectionInfoCache.containsKey(connection13))
          connection12 = this.connectionInfoCache.get(connection13);
        else 
        {
          connection12 = new ConnectionInfo();
          copyConnectionInfo(connection13, connection12);
          this.connectionInfoCache.put(connection13, connection12);
        }
        
        table12.setConnectionInfo(connection12);
      }
    }
    
    /**
     * Copies every parameter in order, with no null checks.
     */
    private void convertParameterFields(com.dranetor.sdk.occa.report.data.Fields<IParameterField> parameterFields13, Fields fields12)
    {
      for (int i = 0; i < parameterFields13.size(); i++)
      {
        ParameterField parameterField12 = new ParameterField();
        IParameterField parameterField13 = parameterFields13.get(i);
        copyParameterField(parameterField13, parameterField12);
        fields12.add(parameterField12);
      }
    }
    
    private void convertProcedure(IProcedure procedure13, Procedure procedure12, IDFTable idmatable)
    {
      // The table part is converted first, and then the parameters are added into the new
      // procedure's own parameter list.
      convertTable(procedure13, procedure12, idmatable);
      convertParameterFields(procedure13.getParameters(), procedure12.getParameters());
    }
    
    private void convertCommandTable(ICommandTable commandTable13, CommandTable commandTable12, IDFTable idmatable)
    {
      convertProcedure(commandTable13, commandTable12, idmatable);
      // The command text is set after the procedure conversion, which has already filled the table
      // part and the parameters.
      commandTable12.setCommandText(commandTable13.getCommandText());
    }

    /**
     * Returns a copy of the connection info with its attributes rewritten into QE logon and QE properties,
     * unless the copy already has QE logon properties.
     */
    private IConnectionInfo normalizeConnectionInfo(IConnectionInfo connection13)
    {
      if(connection13 == null)
        return null;
      // Works on a deep clone, so the original connection info is left unchanged. Its attributes
      // are still read from the original below.
      IConnectionInfo connection = (IConnectionInfo)connection13.clone(true);
      com.dranetor.sdk.occa.report.lib.PropertyBag attrs = connection.getAttributes();
      // A connection that already has logon properties is returned as an unchanged clone, and its
      // kind is not changed.
      if (attrs.containsKey("QE_LogonProperties"))
        return connection;
      
      connection.setKind(ConnectionInfoKind.CRQE);
      attrs = connection.getAttributes();
      // The clone's attributes are emptied and refilled from the original's attributes.
      attrs.clear();
      com.dranetor.sdk.occa.report.lib.PropertyBag srcAttrs = connection13.getAttributes();
      com.dranetor.sdk.occa.report.lib.PropertyBag qeProps = new com.dranetor.sdk.occa.report.lib.PropertyBag();
      // Keys are matched ignoring case, and non-String keys are skipped. For example, {Server
      // Name: S, Server Type: T, Database Name: D, X: 1} gives QE_ServerDescription S and
      // QE_DatabaseType T in the attributes, and X 1 in the logon properties, while D is dropped.
      Iterator matable = srcAttrs.keySet().iterator();
      for (; matable.hasNext(); )
      {
        Object key = matable.next();
        if (!(key instanceof String))
          continue;
        String keyString = (String)key;
        if (keyString.equalsIgnoreCase("Server Name"))
          attrs.putStringValue("QE_ServerDescription", srcAttrs.getStringValue(keyString));
        else if (keyString.equalsIgnoreCase("Server Type"))
          attrs.putStringValue("QE_DatabaseType", srcAttrs.getStringValue(keyString));
        else if (keyString.equalsIgnoreCase("Database DLL"))
          attrs.putStringValue(keyString, srcAttrs.getStringValue(keyString));
        else if (keyString.equalsIgnoreCase("Database Name"))
          continue;
        else if (keyString.equalsIgnoreCase("PreQEServerName"))
          continue;
        else
          qeProps.put(keyString, srcAttrs.get(keyString));
      }
      // A non-empty user name moves into the logon properties as User ID, and the connection's own
      // user name is cleared. A null or empty user name is left as it is.
      String userID = connection.getUserName();
      if (userID != null && userID.length() > 0)
      {
        connection.setUserName("");
        qeProps.putStringValue("User ID", userID);
      }
      // The logon bag is stored only after the user ID has been added to it.
      attrs.put("QE_LogonProperties", qeProps);
      
      // The QE properties come from the first data foundation table whose connection matches the
      // original connection info. The loop resets idmaconnection to null after each miss, so it is
      // null only if no table matches.
      IDFConnection idmaconnection = null;
      IReportDataFoundation rdf = document.getDataSourceManager().getReportDataFoundation();
      Collection tables = rdf.getTables();
      Iterator iter = tables.iterator();
      for (; iter.hasNext(); )
      {
        IDFMTable dfmtable = (IDFMTable)iter.next();
        idmaconnection = dfmtable.getConnection();
        if (ConnectionDatabaseBuilder.toConnectionInfo(idmaconnection).isMatch(connection13, true))
          break;
        idmaconnection = null;
      }
      // A matching data foundation connection is required, because its properties are read next.
      assert idmaconnection != null;
      
      // A new bag is used, so the logon properties stored above are not mixed with the QE
      // properties.
      qeProps = new com.dranetor.sdk.occa.report.lib.PropertyBag();
      Iterator matables = idmaconnection.getProperties().iterator();
      for (; matables.hasNext(); )
      {
        IDFProperty prop = (IDFProperty)matables.next();
        // Pointer values are stored as their objects. Other values are stored by type: strings as
        // strings, booleans as booleans, numbers as int or double, a null value as an empty
        // string, and anything else as its toString.
        if (prop.getValueType() == ValueType.pointer)
        {
          qeProps.put(prop.getName(), prop.getObjectValue());
          continue;
        }
        CrystalValue value = prop.getValue();
        if (value instanceof StringValue)
          qeProps.put(prop.getName(), ((StringValue)value).getString());
        else if (value instanceof BooleanValue)
          qeProps.putBooleanValue(prop.getName(), ((BooleanValue)value).getBoolean());
        else if (value instanceof NumericValue)
        {
          NumericValue nvalue = (NumericValue)value;
          // Integer values keep int type. For example, a numeric value 5 is stored as the int 5,
          // while 2.5 is stored as a double.
          if (nvalue.isIntegerValue())
            qeProps.putIntValue(prop.getName(), nvalue.getInt());
          else
            qeProps.putDoubleValue(prop.getName(), nvalue.getDouble());
        }
        else
          qeProps.put(prop.getName(), value == null ? "" : value.toString());
      }
      // After this step the attributes hold the mapped server entries, QE_LogonProperties and
      // QE_QEProperties.
      attrs.put("QE_QEProperties", qeProps);
      
      return connection;
    }
    
    private void copyConnectionInfo(IConnectionInfo connection13, com.jalrolor.sdk.occa.report.data.IConnectionInfo connection12)
    {
      // All fields below are read from the normalized copy, so the user name may already have been
      // cleared and moved into the logon properties.
      connection13 = normalizeConnectionInfo(connection13);
      connection12.setPassword(connection13.getPassword());
      connection12.setUserName(connection13.getUserName());
      // The kind is converted only when set. Normalization sets it to CRQE unless logon properties
      // already existed.
      if(connection13.getKind()!=null)
        connection12.setKind(V12PrimitivesBackward.convertConnectionInfoKind(connection13.getKind()));
      // The attributes are copied into a new older-model bag rather than shared with the
      // normalized copy.
      com.dranetor.sdk.occa.report.lib.PropertyBag attributes11 = connection13.getAttributes();
      if (attributes11 != null)
      {
        PropertyBag attributes12 = new PropertyBag();
        copyPropertyBag(attributes11, attributes12);
        connection12.setAttributes(attributes12);
      }
    }
    
    /**
     * Copies the entries of a property bag into a version 12 property bag.
     */
    private void copyPropertyBag(com.dranetor.sdk.occa.report.lib.PropertyBag attributes11, PropertyBag attributes12)
    {
      copyPropertyBagRecursive(attributes11, attributes12);
    }

    /**
     * Nested property bags are converted as well.
     */
    private void copyPropertyBagRecursive(com.dranetor.sdk.occa.report.lib.PropertyBag attributes11, PropertyBag attributes12)
    {
      // Nested dranetor property bags are rebuilt as new older-model bags at every depth. All
      // other values, and all keys, are put into the new bag as the same objects.
      Iterator iter = attributes11.keySet().iterator();
      for (; iter.hasNext(); )
      {
        Object key = iter.next();
        Object value = attributes11.get(key);
        if (value instanceof com.dranetor.sdk.occa.report.lib.PropertyBag)
        {
          com.dranetor.sdk.occa.report.lib.PropertyBag propbag11 = (com.dranetor.sdk.occa.report.lib.PropertyBag)value;
          PropertyBag propbag12 = new PropertyBag();
          copyPropertyBagRecursive(propbag11, propbag12);
          value = propbag12;
        }
        attributes12.put(key, value);
      }
    }
    
  };

}
