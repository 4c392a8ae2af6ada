/*
 * Base class for objects placed in a report section or grid. Each object keeps its position and
 * owning section in a container reference, and also holds a size, an anchor, a formatting block, a
 * condition-formula block, a drill-down formula group, hyperlink text and offsets, and a list of
 * child links. readObject reads a record header and passes the archive to the loader for that
 * object type. writeContent/readContent and writeState/readState serialise the shared parts, each
 * pair using the same field order. Subclasses override the many is...() type tests, and those
 * answers drive layout checks, XML element naming and the formatted-type label. dispose marks the
 * object disposed, unlinks its children and drops its property blocks.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Anchor;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.FontContext;
import com.dranetor.reports.common.FormatContext;
import com.dranetor.reports.common.LifecycleState;
import com.dranetor.reports.common.ReportComponent;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ScreenPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.io.RecordHeader;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class ReportObject2
  extends ReportComponent
{
  private static final Logger LOG = Logger.getLogger("com.dranetor.reports.reportdefinition.reportobject");
  /**
   * Format info on this reference is the position and layout info is the owning section; dispose
   * sets it to null, after which getPosition returns the origin and getSectionRef returns null.
   */
  ReportElement containerRef = null;
  /**
   * Holds NestedElement links; dispose unlinks each one before clearing the list.
   */
  List children = new ArrayList();
  String linkText = "";
  int linkOffsetX = 0;
  int linkOffsetY = 0;
  String linkTarget = "";
  com.dranetor.reports.common.TwipSize size = com.dranetor.reports.common.TwipSize.ZERO_SIZE;
  Anchor anchor = Anchor.DEFAULT;
  ReportObjectProperties formatting = null;
  AdornmentProperties conditionFormulas = null;
  TextFormat objectState = null;
  boolean suppressed = false;
  FormulaGroup drillDownInfo = null;
  /**
   * Fallback used by getObjectName when the tooltip is empty; resetState clears it.
   */
  private String alternateName = null;
  
  static boolean isUnsupported()
  {
    return false;
  }
  
  ReportDocument2 getLocaleContext()
  {
    return getReportContext().getOwner();
  }
  
  /**
   * Every other constructor chains here, so objectState exists and is disabled before the
   * container and property blocks are assigned.
   */
  private ReportObject2()
  {
    initState();
  }
  
  /**
   * Section-hosted object with fresh default property blocks, placed at the origin of its section.
   */
  ReportObject2(ObjectSource section)
  {
    this();
    this.containerRef = new ElementSize(section, ScreenPoint.ORIGIN);
    this.formatting = new ReportObjectProperties();
    this.conditionFormulas = new AdornmentProperties();
  }
  
  /**
   * Grid-hosted object; its container is an ObjectSizeData, which getGridRef casts back to.
   * Non-null blocks passed in are wrapped in new instances built from them, and null blocks are
   * replaced with defaults.
   */
  ReportObject2(GridSection grid, ReportObjectProperties formatting, AdornmentProperties conditionFormulas)
  {
    this();
    this.containerRef = new ObjectSizeData(grid, ScreenPoint.ORIGIN);
    if (formatting == null) {
      this.formatting = new ReportObjectProperties();
    } else {
      this.formatting = new ReportObjectProperties(formatting);
    }
    if (conditionFormulas == null) {
      this.conditionFormulas = new AdornmentProperties();
    } else {
      this.conditionFormulas = new AdornmentProperties(conditionFormulas);
    }
  }
  
  ReportObject2(ObjectSource section, ReportObjectProperties formatting, AdornmentProperties conditionFormulas)
  {
    this();
    this.containerRef = new ElementSize(section, ScreenPoint.ORIGIN);
    if (formatting == null) {
      this.formatting = new ReportObjectProperties();
    } else {
      this.formatting = new ReportObjectProperties(formatting);
    }
    if (conditionFormulas == null) {
      this.conditionFormulas = new AdornmentProperties();
    } else {
      this.conditionFormulas = new AdornmentProperties(conditionFormulas);
    }
  }
  
  /**
   * The object is marked disposed before its links are torn down. The drill-down group is cleared
   * through setDrillDownInfo rather than by plain assignment so the old group gets reset.
   */
  void dispose()
  {
    setLifecycleState(LifecycleState.DISPOSED);
    for (NestedElement child : (List<NestedElement>) this.children) {
      child.clearConnection();
    }
    this.children.clear();
    this.containerRef = null;
    this.formatting = null;
    this.conditionFormulas = null;
    this.objectState = null;
    setDrillDownInfo(null);
  }
  
  ReportElement getContainerRef()
  {
    return this.containerRef;
  }
  
  void setContainerRef(ReportElement containerRef)
  {
    this.containerRef = containerRef;
  }
  
  boolean isLayoutEnabled()
  {
    return true;
  }
  
  public boolean isFieldObject()
  {
    return false;
  }
  
  boolean isGroupObject()
  {
    return false;
  }
  
  boolean isTextObject()
  {
    return false;
  }
  
  boolean isBarcodeObject()
  {
    return false;
  }
  
  public boolean isDataObject()
  {
    return false;
  }
  
  boolean isLineObject()
  {
    return false;
  }
  
  boolean isBoxObject()
  {
    return false;
  }
  
  boolean isOleObject()
  {
    return false;
  }
  
  boolean isSubreportObject()
  {
    return false;
  }
  
  boolean isNestedObject()
  {
    return false;
  }
  
  public boolean isCrossTabObject()
  {
    return false;
  }
  
  public boolean isGridObject()
  {
    return false;
  }
  
  public boolean isOlapObject()
  {
    return false;
  }
  
  boolean isMovable()
  {
    return false;
  }
  
  boolean isResizable()
  {
    return false;
  }
  
  public boolean isPrintOnly()
  {
    return false;
  }
  
  boolean isChartObject()
  {
    return false;
  }
  
  boolean isMapObject()
  {
    return false;
  }
  
  boolean isPictureObject()
  {
    return false;
  }
  
  public boolean isHyperlinked()
  {
    return false;
  }
  
  public boolean hasCustomFormatting()
  {
    return this.formatting.isReadOnly();
  }
  
  boolean isSectionTypeObject()
  {
    ObjectSource section = getSectionRef();
    return (section.isLocked()) || (section.isVisibleInAnyView());
  }
  
  boolean isGridHeadingObject()
  {
    return getReportContext().hasExportOptions();
  }
  
  public void setFormattingState(boolean state)
  {
    this.formatting.setState(state);
  }
  
  /**
   * Returns null when the object has no section, so getLocalizedString, initializeFormatting and
   * getFormattedName all need a section to be set.
   */
  public ReportDocument getReportContext()
  {
    ObjectSource section = getSectionRef();
    return section == null ? null : section.getDocument();
  }
  
  protected String getLocalizedString(String key)
  {
    return ReportDefinitionResources.loadString(getReportContext().getLocale(), key);
  }
  
  public ObjectSource getSectionRef()
  {
    return this.containerRef == null ? null : this.containerRef.getLayoutInfo();
  }
  
  void setSectionRef(ObjectSource section)
  {
    this.containerRef.setLayoutInfo(section);
  }
  
  /**
   * The container's lock flag marks grid hosting; an object without a container is never treated
   * as grid-hosted.
   */
  public boolean isGridContainer()
  {
    if (this.containerRef == null) {
      return false;
    }
    return this.containerRef.isLocked();
  }
  
  /**
   * Meaningful only for grid-hosted objects; otherwise the assertion fails and null is returned.
   */
  public GridSection getGridRef()
  {
    CrystalAssert.check(isGridContainer());
    if (isGridContainer()) {
      return ((ObjectSizeData)this.containerRef).getOwner();
    }
    return null;
  }
  
  int getChildCount()
  {
    return this.children.size();
  }
  
  NestedElement getChild(int index)
  {
    return (NestedElement)this.children.get(index);
  }
  
  void addChild(NestedElement child)
  {
    this.children.add(child);
  }
  
  /**
   * With no container the origin is returned rather than failing, so getLeft, getTop and getBounds
   * still produce values.
   */
  public ScreenPoint getPosition()
  {
    return this.containerRef == null ? ScreenPoint.ORIGIN : this.containerRef.getFormatInfo();
  }
  
  /**
   * Unlike getPosition, this requires a container reference to be present.
   */
  public void setPosition(ScreenPoint position)
  {
    this.containerRef.setFormatInfo(position);
  }
  
  public com.dranetor.reports.common.TwipSize getSize()
  {
    return this.size;
  }
  
  void setSize(com.dranetor.reports.common.TwipSize size)
  {
    this.size = size;
  }
  
  public TwipRect getBounds()
  {
    return new TwipRect(getPosition(), getSize());
  }
  
  void setBounds(TwipRect bounds)
  {
    setPosition(bounds.getPosition());
    setSize(bounds.getSize());
  }
  
  int getUnsetValue()
  {
    return Integer.MIN_VALUE;
  }
  
  /**
   * Without condition formulas this is the same as getBounds; otherwise the condition formulas
   * adjust a rectangle built from the current position and size using their border insets.
   */
  public TwipRect getConditionedBounds()
  {
    if (this.conditionFormulas == null) {
      return getBounds();
    }
    TwipRect bounds = new TwipRect(getPosition(), getSize());
    return this.conditionFormulas.applyBorderInsets(bounds);
  }
  
  /**
   * Integer.MIN_VALUE marks the absence of bounds, the same sentinel that getUnsetValue uses.
   */
  public int getBoundsWidth()
  {
    TwipRect bounds = getConditionedBounds();
    return bounds == null ? Integer.MIN_VALUE : bounds.getWidth();
  }
  
  public int getBoundsHeight()
  {
    TwipRect bounds = getConditionedBounds();
    return bounds == null ? Integer.MIN_VALUE : bounds.getHeight();
  }
  
  /**
   * The base getUnsetValue always returns Integer.MIN_VALUE, so the stored size height is used; a
   * subclass override that returns another value wins. Example: with size 1440x360 and no override
   * the result is 360.
   */
  public int getHeight()
  {
    int height = getUnsetValue();
    if (height == Integer.MIN_VALUE) {
      height = getSizeHeight();
    }
    return height;
  }
  
  public int getSizeHeight()
  {
    return this.size.getHeight();
  }
  
  /**
   * Keeps the current width and replaces only the height with a new size object.
   */
  void setCanGrow(int height)
  {
    this.size = new com.dranetor.reports.common.TwipSize(this.size.getWidth(), height);
  }
  
  public int getWidth()
  {
    return this.size.getWidth();
  }
  
  void setWidth(int width)
  {
    this.size = new com.dranetor.reports.common.TwipSize(width, this.size.getHeight());
  }
  
  /**
   * With no container, or with a PaddingProperties container, the assertion fails and nothing
   * changes; otherwise a new point is built from the given left and a second coordinate read from
   * the container.
   */
  void setLeft(int left)
  {
    if ((this.containerRef == null) || ((this.containerRef instanceof PaddingProperties)))
    {
      CrystalAssert.check(false, "containerRef == null || (containerRef instanceof GridSectionHeadingContainerRef)");
      return;
    }
    this.containerRef.setFormatInfo(new ScreenPoint(left, this.containerRef.getFormatWidth()));
  }
  
  void setTop(int top)
  {
    if ((this.containerRef == null) || ((this.containerRef instanceof PaddingProperties)))
    {
      CrystalAssert.check(false, "containerRef == null || (containerRef instanceof GridSectionHeadingContainerRef)");
      return;
    }
    this.containerRef.setFormatInfo(new ScreenPoint(this.containerRef.getFormatAlignment(), top));
  }
  
  com.dranetor.reports.common.TwipSize getDefaultSize()
  {
    return com.dranetor.reports.common.TwipSize.ZERO_SIZE;
  }
  
  public int getLeft()
  {
    return getPosition().x;
  }
  
  public int getTop()
  {
    return getPosition().y;
  }
  
  public Anchor getAnchor()
  {
    return this.anchor;
  }
  
  public int getAnchorX()
  {
    return this.anchor.getX();
  }
  
  public int getAnchorWidth()
  {
    return this.anchor.getWidth();
  }
  
  public int getAnchorMargin()
  {
    return this.anchor.getMargin();
  }
  
  public int getAnchorY()
  {
    return this.anchor.getY();
  }
  
  void setAnchor(Anchor anchor)
  {
    this.anchor = anchor;
  }
  
  /**
   * Without condition formulas the default anchor is returned; otherwise the condition formulas'
   * border insets serve as the anchor.
   */
  public Anchor getConditionAnchor()
  {
    if (this.conditionFormulas == null) {
      return Anchor.DEFAULT;
    }
    return this.conditionFormulas.getBorderInsets();
  }
  
  /**
   * True when the hyperlink text is non-empty or a hyperlink text formula is set; null text counts
   * as empty.
   */
  boolean hasContent()
  {
    String text = this.formatting.getHyperlinkText();
    return ((text != null) && (text.length() > 0)) || (!FormulaUtils.isEmpty(this.formatting.getHyperlinkTextFormula()));
  }
  
  public ReportObjectProperties getFormatting()
  {
    return this.formatting;
  }
  
  void setFormatting(ReportObjectProperties formatting)
  {
    // A current block is required, since isValidating is called on it before the replacement.
    CrystalAssert.check(!this.formatting.isValidating());
    this.formatting = formatting;
  }
  
  public AdornmentProperties getConditionFormulas()
  {
    return this.conditionFormulas;
  }
  
  void setConditionFormulas(AdornmentProperties conditionFormulas)
  {
    CrystalAssert.check(!this.conditionFormulas.isValidating());
    this.conditionFormulas = conditionFormulas;
  }
  
  void setBackground(Color colour) {}
  
  public abstract FontColourProperties getFontColour();
  
  FontContext getFontContext()
  {
    return null;
  }
  
  public CellValue getFieldDefinition()
  {
    return null;
  }
  
  /**
   * Each block is optional here, so an object whose blocks were dropped by dispose adds nothing.
   * References are accumulated into the caller's set.
   */
  public void collectReferences(Set references, ReportOptions options)
  {
    if (this.formatting != null) {
      this.formatting.collectReferences(references, options);
    }
    if (this.conditionFormulas != null) {
      this.conditionFormulas.collectReferences(references, options);
    }
    if (this.drillDownInfo != null) {
      this.drillDownInfo.collectFormulaFields(references, options);
    }
  }
  
  void flushDrillDown()
  {
    if (this.drillDownInfo != null) {
      this.drillDownInfo.refreshFormulas();
    }
  }
  
  void writeContent(ITslvOutputRecordArchive out, ReportDocument document)
    throws ReportException, ReadException
  {
    // The order after this line must match readContent: width, height, anchor as bounds, base
    // data, a constant -1, object state, drill-down group, link text, the two link offsets, then
    // link target.
    out.startRecord(158, 1792, 4);
    out.storeInt32(this.size.getWidth());
    out.storeInt32(this.size.getHeight());
    Anchor.toBounds(this.anchor).write(out);
    super.writeBase(out);
    out.storeInt32(-1);
    this.objectState.write(out);
    FormulaGroup.write(out, this.drillDownInfo);
    out.storeString(this.linkText);
    out.storeInt32(this.linkOffsetX);
    out.storeInt32(this.linkOffsetY);
    out.storeString(this.linkTarget);
    out.endRecord();
  }
  
  void readContent(ITslvInputRecordArchive in, ReportDocument document)
    throws ReportException, ReadException
  {
    in.loadRecord(158, 1792, 101);
    int width = in.loadInt32();
    int height = in.loadInt32();
    // stored sizes may be negative; only the magnitude is used
    if (width < 0) {
      // Example: a stored width of -2880 becomes 2880.
      width = -width;
    }
    if (height < 0) {
      height = -height;
    }
    this.size = new com.dranetor.reports.common.TwipSize(width, height);
    this.anchor = Anchor.fromBounds(TwipRect.Load(in));
    super.readBase(in, document.getOwner());
    if (LOG.isDebugEnabled()) {
      LOG.debug("# Loading " + describe());
    }
    // Reads and discards the -1 that writeContent stores at this position.
    in.loadInt32();
    // optional trailing parts are present only while data remains in the record
    if (in.getNBytesLeftInRecord() > 0) {
      this.objectState.read(in);
    }
    if (in.getNBytesLeftInRecord() > 0) {
      this.drillDownInfo = FormulaGroup.read(in, document, this);
    }
    // The link text and both offsets form one group; the assertions expect the offsets to follow
    // whenever the text is present.
    if (in.getNBytesLeftInRecord() > 0)
    {
      this.linkText = in.loadString();
      CrystalAssert.check(in.getNBytesLeftInRecord() > 0);
      this.linkOffsetX = in.loadInt32();
      CrystalAssert.check(in.getNBytesLeftInRecord() > 0);
      this.linkOffsetY = in.loadInt32();
    }
    if (in.getNBytesLeftInRecord() > 0) {
      this.linkTarget = in.loadString();
    }
    // Skips any bytes still unread so the archive is positioned at the next record even when the
    // record carries extra data.
    in.skipRestOfRecord();
  }
  
  /**
   * Reads the next record header and delegates to the loader for its type. The map type and the
   * three OLAP grid types raise a not-supported ReportException, and any other type fails the
   * assertion and then throws.
   */
  static ReportObject2 readObject(ITslvInputRecordArchive in, ReportDocument document, ObjectSource section)
    throws ReportException, ReadException
  {
    switch (in.loadRecord(new RecordHeader()).recordType)
    {
    case 159: 
      return LayoutElement.readObject(in, document, section);
    case 165: 
      return TextObject.readObject(in, document, section);
    case 175: 
      return PictureObject.readObject(in, document, section);
    case 172: 
      return BoxElement.readObject(in, document, section);
    case 170: 
      return LineObject.readObject(in, document, section);
    case 180: 
      return GraphObject.readObject(in, document, section);
    case 163: 
      return SubreportObject.readObject(in, document, section);
    case 185: 
      return CrossTabObject.load(in, document, section);
    case 177: 
      return BlobFieldDefinition.readObject(in, document, section);
    case 182: 
      throw new ReportException(ReportDefinitionResources.getFactory(), "MapObjectNotSupported");
    case 187: 
    case 351: 
    case 353: 
      throw new ReportException(ReportDefinitionResources.getFactory(), "OlapGridsNotSupported");
    }
    CrystalAssert.check(false, "Unexpected Report Object Type");
    throw new ReportException(ReportDefinitionResources.getFactory(), "UnexpectedReportObjectType");
  }
  
  /**
   * Writes the container's format info first, then the formatting block, then the condition
   * formulas, which is the order readState reads back.
   */
  void writeState(ITslvOutputRecordArchive out, ReportDocument document)
    throws ReportException, ReadException
  {
    this.containerRef.writeFormat(out);
    this.formatting.write(out, document);
    this.conditionFormulas.write(out, document);
  }
  
  /**
   * Only the position is taken from the stored container reference, and the existing reference
   * keeps its section, which the assertion expects to equal the given one. Both property blocks
   * are replaced with loaded ones and set to be owned by this object.
   */
  void readState(ITslvInputRecordArchive in, ReportDocument document, ObjectSource section)
    throws ReportException, ReadException
  {
    CrystalAssert.check(this.containerRef != null);
    ReportElement storedRef = ReportElement.readFormat(in);
    this.containerRef.setFormatInfo(storedRef.getFormatInfo());
    CrystalAssert.check(((Object)this.containerRef.getLayoutInfo()).equals(section), "Failed Assert: containerRef.getSection().equals (section)");
    this.formatting = ReportObjectProperties.readInstance(in, document);
    this.formatting.setOwner(this);
    this.conditionFormulas = AdornmentProperties.read(in, document);
    this.conditionFormulas.setOwner(this);
  }
  
  void afterLoad() {}
  
  void removeChild(ObjectLinkInfo child)
  {
    this.children.remove(child);
  }
  
  boolean canMergeWith(ReportObject2 other)
  {
    return false;
  }
  
  boolean canMergeWithContext(ReportObject2 other, BorderInfo border)
  {
    return false;
  }
  
  ReportObject2 findMergeTarget(BorderInfo border)
  {
    return null;
  }
  
  boolean isMergeable()
  {
    return true;
  }
  
  void onPreRender() {}
  
  void onPostRender() {}
  
  void setFormattingFlag(boolean expand)
  {
    this.formatting.setExpand(expand);
  }
  
  /**
   * True when a keep-together or expand formula is set, when the condition formulas have a line
   * decoration, or, for non-text objects only, when the font has a size or font-name formula.
   */
  boolean needsCustomLayout()
  {
    ConditionFormula keepTogetherFormula = this.formatting.getKeepObjectTogetherFormula();
    ConditionFormula expandFormula = this.formatting.getExpandFormula();
    if ((!FormulaUtils.isEmpty(keepTogetherFormula)) || (!FormulaUtils.isEmpty(expandFormula))) {
      return true;
    }
    if (getConditionFormulas().hasLineDecoration()) {
      return true;
    }
    if (!isTextObject())
    {
      FontColourProperties fontColour = getFontColour();
      if (fontColour != null)
      {
        ConditionFormula sizeFormula = fontColour.getSizeFormula();
        ConditionFormula fontNameFormula = fontColour.getFontNameFormula();
        if ((!FormulaUtils.isEmpty(sizeFormula)) || (!FormulaUtils.isEmpty(fontNameFormula))) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Example: a subreport that is also a data object returns false, because isUnformattable, which
   * is isDataObject in the base, overrides the other conditions.
   */
  boolean needsSeparateLayout()
  {
    return ((this.formatting.isKeepObjectTogether()) || (isCrossTabObject()) || (isSubreportObject())) && (!isUnformattable());
  }
  
  public boolean needsSpecialHandling()
  {
    return (needsSeparateLayout()) || (needsCustomLayout());
  }
  
  boolean isUnformattable()
  {
    return isDataObject();
  }
  
  boolean isGridCell()
  {
    return false;
  }
  
  boolean isIncluded()
  {
    return true;
  }
  
  /**
   * Uses a throwaway set with formulas, fields and parameters all enabled, so a single such
   * reference from the formatting, the condition formulas or the drill-down group makes this true.
   */
  boolean hasReferences()
  {
    Set references = new HashSet();
    ReportOptions options = new ReportOptions();
    options.includeFormulas = true;
    options.includeFields = true;
    options.includeParameters = true;
    collectReferences(references, options);
    return !references.isEmpty();
  }
  
  public boolean isSelectable()
  {
    return true;
  }
  
  public boolean isRepeatable()
  {
    return false;
  }
  
  /**
   * The tooltip is preferred; when it is null or empty, or the formatting block is null, the
   * alternate name is used, and that name may itself be null.
   */
  public String getObjectName()
  {
    String name = this.formatting == null ? "" : this.formatting.getToolTip();
    if ((name == null) || (name.length() == 0)) {
      name = this.alternateName;
    }
    return name;
  }
  
  void setAlternateName(String alternateName)
  {
    this.alternateName = alternateName;
  }
  
  /**
   * Clears the alternate name so getObjectName depends only on the tooltip again, and invalidates
   * the border insets held by the condition formulas, which getConditionedBounds and
   * getConditionAnchor use.
   */
  public void resetState()
  {
    this.alternateName = null;
    this.conditionFormulas.invalidateBorderInsets();
  }
  
  boolean isEmbeddedObject()
  {
    return false;
  }
  
  /**
   * False with no section; otherwise true when the section is on an edge or is a detail section.
   */
  boolean isOnSectionEdge()
  {
    ObjectSource section = getSectionRef();
    if (section == null) {
      return false;
    }
    return (section.isOnEdge()) || (section.isInDetail());
  }
  
  /**
   * XML documents get a unique localized element or field name, and other documents get a fixed
   * type label; either name is registered with the document. The state is enabled for suppressed
   * sections, areas that suppress formatting, and data, OLE, chart or map objects; otherwise its
   * enabled flag is left as it was.
   */
  void initializeFormatting()
  {
    ReportDocument document = getReportContext();
    String name;
    if (document.isXmlType()) {
      name = getFormattedName();
    } else {
      name = getFormattedType();
    }
    this.objectState.setName(name);
    document.addStringToSet(name);
    ObjectSource section = getSectionRef();
    Area area = section.getOwner();
    if ((section.isSuppressed()) || (area.isSuppressFormat()) || (isDataObject()) || (isOleObject()) || (isChartObject()) || (isMapObject())) {
      this.objectState.setEnabled(true);
    }
  }
  
  TextFormat getObjectState()
  {
    return this.objectState;
  }
  
  /**
   * Type tests run in a fixed order and the first match selects the resource key, so an object
   * answering true to several tests gets the earlier key, and an object matching none gets the
   * generic report-object key.
   */
  String getXmlElementName()
  {
    getReportContext().getLocale();
    if (isTextObject()) {
      return getLocalizedString("XML_TEXTOBJ");
    }
    if (isSubreportObject()) {
      return getLocalizedString("XML_SUBREPORTOBJ");
    }
    if (isGridObject()) {
      return getLocalizedString("XML_CROSSTABOBJ");
    }
    if (isOlapObject()) {
      return getLocalizedString("XML_OLAPOBJ");
    }
    if (isOleObject()) {
      return getLocalizedString("XML_OLEOBJ");
    }
    if (isFieldObject()) {
      return getLocalizedString("XML_FIELDOBJ");
    }
    if (isChartObject()) {
      return getLocalizedString("XML_CHARTOBJ");
    }
    if (isMapObject()) {
      return getLocalizedString("XML_MAPOBJ");
    }
    if (isLineObject()) {
      return getLocalizedString("XML_LINEOBJ");
    }
    if (isBoxObject()) {
      return getLocalizedString("XML_BOXOBJ");
    }
    return getLocalizedString("XML_REPORTOBJ");
  }
  
  /**
   * A field object uses its field definition's name in place of the element name, and
   * makeUniqueName is told which of the two cases applies.
   */
  String getFormattedName()
  {
    ReportDocument document = getReportContext();
    boolean isField = false;
    String name = getXmlElementName();
    if (isFieldObject())
    {
      name = getFieldDefinition().getName();
      isField = true;
    }
    return document.makeUniqueName(name, isField);
  }
  
  /**
   * A field object maps to FormattedField only when its value type code is one of the listed
   * values; for any other code, such as 12, it ends at UnknownObject, because the picture branch
   * is an else of the field test.
   */
  String getFormattedType()
  {
    if (isTextObject()) {
      return "FormattedText";
    }
    if (isSubreportObject()) {
      return "FormattedSubreport";
    }
    if (isGridObject()) {
      return "FormattedGrid";
    }
    if (isOlapObject()) {
      return "FormattedGrid";
    }
    if (isFieldObject())
    {
      CellValue fieldDefinition = getFieldDefinition();
      switch (fieldDefinition.getValueTypeCopy().getTypeCode())
      {
      case 0: 
      case 1: 
      case 2: 
      case 3: 
      case 4: 
      case 5: 
      case 6: 
      case 7: 
      case 8: 
      case 9: 
      case 10: 
      case 11: 
      case 13: 
      case 15: 
        return "FormattedField";
      }
    }
    else if ((isOleObject()) || (isChartObject()) || (isMapObject()))
    {
      return "FormattedPicture";
    }
    return "UnknownObject";
  }
  
  public boolean isSuppressed()
  {
    return this.suppressed;
  }
  
  void setSuppressed(boolean suppressed)
  {
    this.suppressed = suppressed;
  }
  
  FormulaGroup getDrillDownInfo()
  {
    return this.drillDownInfo;
  }
  
  /**
   * Any previous group is reset before being replaced, so passing null both detaches and resets
   * it.
   */
  void setDrillDownInfo(FormulaGroup drillDownInfo)
  {
    if (this.drillDownInfo != null) {
      this.drillDownInfo.reset();
    }
    this.drillDownInfo = drillDownInfo;
  }
  
  /**
   * Creates a fresh state with its enabled flag off; the private constructor calls this, so every
   * object starts disabled until initializeFormatting or readContent changes the state.
   */
  void initState()
  {
    this.objectState = new TextFormat();
    this.objectState.setEnabled(false);
  }
  
  protected FormatContext getFormatContext()
  {
    return getLocaleContext();
  }
  
  /**
   * The page number is not used; visibility depends only on the formatting block's hidden flag.
   */
  public boolean isShownOn(int page)
  {
    return !getFormatting().isHidden();
  }
}
