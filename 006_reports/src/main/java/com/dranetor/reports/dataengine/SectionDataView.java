package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ColumnWidths;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.collections.SimpleMap;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.DependencyCollector;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IntervalProvider;
import com.jalrolor.reports.reportdefinition.ChartObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionCode;
import com.jalrolor.reports.reportdefinition.IChartKey;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.jalrolor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.ValueSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A view on a data processor that keeps, per section, the formula fields
 * that the section and its report objects depend on.
 */
public class SectionDataView implements ReportDataSource3
{
  private final IReportDefinition fields;

  // the underlying engine that generates rows
  private final DataProcessor2 engine;

  // this controls which objects we need to watch for conditional suppression
  private final boolean checkVisibility;

  // cache of section info.
  // Maps from SectionCode->SectionInfo
  private Map sectionCaches = null;

  // cache of subview section info
  // Maps from Section->Map from SectionCode->SectionInfo
  private Map childViews = null;

  // cached value source, cleared whenever the position changes
  private ValueSource cachedReader = null;

  /**
   * Create a new view on the given fields.
   * @param mode the view context used when a new engine is created
   * @param fields the fields to show data for
   * @param checkVisibility if this is true, then visibility (of objects) should be checked.
   * If false, then visibility is not checked.
   * @param useCachedObjects passed on when a new engine is created
   * @param engine the engine to use, null - create one from the fields
   * @param sections the section caches to reuse, null - build them
   */
  public SectionDataView( DataMode mode, IReportDefinition fields, boolean checkVisibility,
    boolean useCachedObjects, DataProcessor2 engine, Map sections )
    throws DataEngineException
  {
    this.fields = fields;
    this.checkVisibility = checkVisibility;
    if (engine != null)
    {
      this.engine = engine;
    }
    else
    {
      this.engine = DataProcessor.create( mode, fields, checkVisibility, useCachedObjects );
    }

    if (sections != null)
    {
      this.sectionCaches = sections;
    }
    else
    {
      buildSectionCaches();
    }
  }

  /**
   * Builds the value source for the current row on first use and reuses it until a move clears it.
   * Every method that repositions the engine calls invalidateCache before moving, so a source
   * built for one row is never returned for another.
   */
  public ValueSource getReport() throws DataEngineException
  {
    if (cachedReader == null)
    {
      // Both the affected objects and the section's fields come from the section at the current
      // position, so the new source matches the row it was built on.
      Set affectedObjects = findAffectedObjects();
      IReportDefinition fields= getCurrentSection().section.getReportPart();
      return cachedReader = new SectionValueSource(
        engine, affectedObjects, fields, fields.getReportDocument().getFormulaService());
    }
    return cachedReader;
  }

  public boolean hasMoreRows() throws DataEngineException
  {
    // The cache is dropped before the move, so it is cleared even when the engine reports that no
    // section follows.
    invalidateCache();
    return engine.moveToNextSection();
  }

  public boolean isAtEnd() throws DataEngineException
  {
    invalidateCache();
    return engine.moveToNextValid();
  }

  public GridRow getPosition()
  {
    return engine.getPosition();
  }

  public boolean canSeekTo(GridRow position) throws DataEngineException
  {
    invalidateCache();
    return engine.moveToPosition(position);
  }

  public GroupPath getEndRange() throws DataEngineException
  {
    return engine.getEndRange();
  }

  public ColumnWidths getValueRange() throws DataEngineException
  {
    return engine.getValueRange();
  }

  public GroupPath getStartRange() throws DataEngineException
  {
    return engine.getStartRange();
  }

  public boolean seekToPosition(GroupPath pos) throws DataEngineException
  {
    invalidateCache();
    return engine.seekToPosition(pos, true, 0);
  }

  public String getName() throws DataEngineException
  {
    return engine.getName();
  }

  public com.jalrolor.reports.reportdefinition.Section getDefinition() throws DataEngineException
  {
    return engine.getDefinition();
  }

  public void applyFilter(com.jalrolor.reports.dataengine.PageBreakPosition filter) throws DataEngineException
  {
    invalidateCache();
    // The cache is dropped before the engine gets the filter, so the next getReport builds a fresh
    // source.
    engine.addPageBreak(filter);
  }

  /**
   * Each call creates a new child engine. The child's section caches are built once per section:
   * the first view stores them in childViews, and later views for the same section reuse them.
   */
  public ReportDataSource3 getSubReportView(Section section) throws DataEngineException
  {
    DataProcessor2 childEngine = engine.createSubprocessor(section, true);
    if (childViews == null)
    {
      childViews = new SimpleMap();
    }
    Map childSectionCache = (Map) childViews.get(section);
    SectionDataView result =
      new SectionDataView(
        DataMode.DEFAULT, section.getCachedDefinition(), this.checkVisibility,
        false, childEngine, childSectionCache);

    if (childSectionCache == null)
    {
      // childSectionCache was null, so the constructor built fresh caches. They are kept for the
      // next view on this section.
      childViews.put(section, result.sectionCaches);
    }
    return result;
  }

  public IntervalProvider getSummaryFor(ReportObject formatField) throws DataEngineException
  {
    return engine.getSummaryFor(formatField);
  }

  public IChartKey getFormatFor(ReportObject field) throws DataEngineException
  {
    if (field instanceof ChartObject )
    {
      return engine.getFormatFor( (ChartObject)field );
    }
    // Only LinkedObject targets are supported. Any other target fails the assertion, and null is
    // returned if execution continues.
    CrystalAssert.check( false );
    return null;
  }

  public ReportDataSource getSummaryStore()
  {
    return engine.getReportDataEngine();
  }

  // discard the cached value source
  private void invalidateCache()
  {
    this.cachedReader = null;
  }

  // builds the dependency information for every section of the fields
  private void buildSectionCaches()
  {
    CrystalAssert.check( this.fields != null );
    this.sectionCaches = new HashMap();

    // build the section caches.
    int count = fields.getObjectCount();
    for (int i = 0; i < count; i++)
    {
      // sections in the report
      com.jalrolor.reports.reportdefinition.Section formatting = fields.getObjectAt( i );
      SectionCode code = formatting.getKind();

      // collect outstanding references
      Set sharedDependencies = new HashSet();
      Map objectDependencies = new HashMap();  // ConnectionTarget->ObjectDependencies

      // find all the dependencies for the objects in this section
      collectDependencies( formatting, sharedDependencies, objectDependencies );

      SectionInfo info = new SectionInfo( formatting, sharedDependencies, objectDependencies );
      CrystalAssert.check( !this.sectionCaches.containsKey( code ) );
      this.sectionCaches.put( code, info );
      CrystalAssert.check( this.sectionCaches.containsKey( code ) );
    }
  }

  // collect the formula fields that the section and its objects depend on
  private void collectDependencies(
    com.jalrolor.reports.reportdefinition.Section formatting, Set sharedDependencies, Map objectDependencies )
  {
    CrystalAssert.check( formatting != null );

    // The same collector is used for the section format, the container and every object. It
    // gathers format references only, without hidden items, borders or plain fields.
    DependencyCollector collector = new DependencyCollector();
    collector.showHidden = false;
    collector.includeBorders = false;
    collector.includeFormat = true;
    collector.includeFields = false;

    // collect the dependencies of the section format
    SectionProperties properties = formatting.getFormat();
    HashSet fields = new HashSet();
    properties.collectReferences( fields, collector );
    addDependentFields( fields, sharedDependencies );

    // add the dependencies for the container
    properties = formatting.getOwner().getProperties();
    fields = new HashSet();
    properties.collectReferences(fields, collector);
    addDependentFields( fields, sharedDependencies );

    // now collect the dependencies on the individual objects
    int count = formatting.getObjectCount();
    for (int j = 0; j < count; j++)
    {
      // individual report object
      ReportObject object = formatting.getObject( j );
      com.jalrolor.reports.dataengine.ObjectVisibility visibility = com.jalrolor.reports.dataengine.ObjectVisibility.forReportObject(object);

      // If we will never show the object, then it's dependencies
      // are unimportant.
      if (checkVisibility && visibility == com.jalrolor.reports.dataengine.ObjectVisibility.NEVER)
      {
        continue;
      }

      // collect references that refer to this object
      Set refs = new HashSet();
      FieldDefinition2 field = object.getFieldDefinition();
      if (field != null)
      {
        refs.add(field);
      }
      if (object instanceof TextObject)
      {
        HashSet textReferences = new HashSet();
        ((TextObject)object).collectReferences( textReferences );
        refs.addAll( textReferences );
      }

      // collect the object's own dependencies
      HashSet objectRefs = new HashSet();
      object.collectDependencies( objectRefs, collector );
      addDependentFields( objectRefs, refs );

      // if we track this object's visibility
      // keep track of it's references
      if (checkVisibility && visibility != com.jalrolor.reports.dataengine.ObjectVisibility.ALWAYS)
      {
        ObjectDependencies dependencies = new ObjectDependencies(refs);
        CrystalAssert.check( !objectDependencies.containsKey(object) );
        objectDependencies.put( object, dependencies );

      }
      // else just add it to the list of all references
      else
      {
        sharedDependencies.addAll( refs );
      }
    }

    // Trimming waits until all objects are processed, because the shared set keeps growing inside
    // the loop.
    for (Iterator oIter = objectDependencies.entrySet().iterator(); oIter.hasNext();)
    {
      Map.Entry objectDependencyEntry = (Map.Entry) oIter.next();
      ObjectDependencies od = (ObjectDependencies) objectDependencyEntry.getValue();

      // drop the dependencies that the section already shares
      od.objects.removeAll(sharedDependencies);
    }
  }

  /**
   * Adds the formula fields found in ds to dependencies.
   * @param ds the collected fields
   * @param dependencies the set that receives the formula fields
   */
  private static void addDependentFields( Set ds, Set dependencies )
  {
    for (Iterator it = ds.iterator(); it.hasNext();)
    {
      FieldDefinition2 fieldDef = (FieldDefinition2) it.next();
      if (fieldDef instanceof FormatFormulaFieldDefinition)
      {
        dependencies.add( fieldDef );
      }
    }
  }

  /**
   * Example: shared {A, B}, one visible tracked object needing {C} and one hidden one needing {D}
   * gives {A, B, C}. The copy keeps the unmodifiable shared set itself untouched.
   */
  private Set findAffectedObjects() throws DataEngineException
  {
    SectionInfo info = getCurrentSection();
    Set result = null;
    for (Iterator objectIter = info.objectDependencies.entrySet().iterator(); objectIter.hasNext();)
    {
      Map.Entry cursorDependencyEntry = (Map.Entry) objectIter.next();
      ReportObject object = (ReportObject) cursorDependencyEntry.getKey();
      ObjectDependencies dependencies = (ObjectDependencies) cursorDependencyEntry.getValue();

      // a visible object adds its own dependencies to the shared ones
      CrystalAssert.check( object != null );
      CrystalAssert.check( dependencies != null );
      if (engine.isObjectVisible( object ))
      {
        if (result == null)
        {
          // start from all the shared dependencies
          result = new HashSet( info.dependencies );
        }
        result.addAll( dependencies.objects );
      }
    }

    // no visible tracked object: the shared dependencies are used as they are
    if (result == null)
    {
      // The returned set is the unmodifiable shared set itself, so callers must not try to add to
      // it.
      result = info.dependencies;
    }

    return result;
  }


  /**
   * Finds the SectionInfo for the section at the current position.
   * @return the current section info
   * @throws DataEngineException if there is no info for the current section
   */
  private SectionInfo getCurrentSection() throws DataEngineException
  {
    // The cache is keyed by the section kind of the current position. A position whose kind was
    // never cached throws.
    GridRow location = getPosition();
    SectionInfo info = (SectionInfo) this.sectionCaches.get( location.getFormat() );
    if (info == null)
    {
      throw new DataEngineException( DataEngineResources.getFactory(), "UnexpectedDataEngineError" );
    }
    return info;
  }

  public boolean isObjectVisible(ReportObject object) throws DataEngineException
  {
    return engine.isObjectVisible(object);
  }

  // ============================== Classes ===========================================

  // the dependency information of one section
  private static class SectionInfo
  {
    final com.jalrolor.reports.reportdefinition.Section section;
    /**
     * These are unmodifiable views built after collectDependencies has finished trimming, so the
     * maps are fixed once stored.
     */
    final Set dependencies;           // either all the dependencies or just the shared dependencies
    final Map objectDependencies; // object->ObjectDependencies

    SectionInfo( com.jalrolor.reports.reportdefinition.Section section, Set dependencies, Map objectDependencies )
    {
      this.section = section;
      this.dependencies = Collections.unmodifiableSet(dependencies);
      this.objectDependencies = Collections.unmodifiableMap( objectDependencies );
    }
  }

  // the formula fields that a conditionally visible object depends on
  private static class ObjectDependencies
  {
    /**
     * The set is held as given, without a copy, which is why removeAll in collectDependencies
     * trims it in place.
     */
    final Set objects;

    ObjectDependencies( Set objects )
    {
      this.objects = objects;
    }
  }

}
