package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.ReportFormatInfoBase;
import com.dranetor.reports.formatter.formatter.ReportObjectFormatInfo;
import com.dranetor.reports.formatter.formatter.ReportPartFormatInfo;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.List;

/**
 * This class is used by ObjectFormatter classes to query for information
 * needed to perform the formatting of an object.  It contains information
 * on a per-object basis.  This really should be considered more of a
 * struct than a class and all access to it should be
 * 'direct' -- (e.g. class.member)
 */
public final class ObjectFormattingOptions
{
  /**
   * Contains the format information of the report that this object is
   * being read from.
   */
  final ReportFormatInfoBase formatInfo;

  /**
   * The size in which the object is allowed to format.  An object needs
   * to format in this size when dealing with both it's height and width.
   */
  private final TwipSize twipSize;

  /**
   * Tells whether the object should start on a new page as well as
   * whether the object should finish on a new page if it overflows
   */
  public final boolean newPage;

  /**
   * Tells the ObjectFormatter how to keep track of the position on the
   * section it is formatting an object on
   */
  public final int sectionIndex;

  /**
   * How deeply the object is nested via containers
   */
  public final int depth;

  /**
   * Tells the formatter how to deal with hidden, presentation only, and
   * blank container output.
   */
  public final FormattedObjectState hiddenState;

  /**
   * Tells the formatter how to deal with keep together around the object
   * being formatted.
   */
  public final FormattedObjectState keepState;

  /**
   * Flag is used for hide duplicates on container objects.
   */
  private final boolean collapsed;

  /**
   * Flag which tells whether IFormattedObject's contents should be clipped
   * to the dimesions specified.
   */
  public final boolean fixedHeight;

  /**
   * Page number being formatted on
   */
  public final int pageNumber;

  /**
   ***************************************************************************
   ** The list of objects which are to be formatted.
   ***************************************************************************
   */
  public final List<ReportObject> objects;

  /**
   ***************************************************************************
   * Tells whether blank output of the object is suppressed.
   ***************************************************************************
   */
  public final boolean suppressBlank;

  /**
   ***************************************************************************
   * Contains if the object being formatted is a detail or not.
   ***************************************************************************
   */
  public final boolean isDetail;

  /**
   ***************************************************************************
   * Contains the overriding IFormattedObject size.
   ***************************************************************************
   */
  private TwipSize overrideSize = null;

  /**
   * Fields the formatters read directly (struct access, see the class comment). They start unset:
   * a formatter that needs one sets it on the options it hands down.
   */
  /** Whether only the minimal pass (sizes, no content) is run. */
  public boolean minimal = false;

  /** Whether suppression formulas are ignored. */
  public boolean ignoreSuppression = false;

  /** Whether the object may grow past the available width. */
  public boolean unbounded = false;

  /** Whether field values are evaluated while formatting. */
  public boolean evaluateFields = true;

  /** Whether an earlier format result may be reused. */
  public boolean reuseFormat = false;

  /** Whether the object is the first one placed on its page. */
  public boolean firstOnPage = false;

  /** State the vertical formatting starts from (a continuation), or null. */
  public FormattedObjectState startingVerticalState = null;

  /** State of the object continued from the previous page, or null. */
  public FormattedObjectState continuedState = null;

  /** State of the enclosing container, or null. */
  public FormattedObjectState parentState = null;

  /** Vertical state of the object, or null. */
  public FormattedObjectState verticalState = null;

  /** Horizontal state the formatting starts from (a continuation), or null. */
  public FormattedObjectState startingHorizontalState = null;

  /** Horizontal state of the object, or null. */
  public FormattedObjectState horizontalState = null;

  /** State inherited from the container, or null. */
  public FormattedObjectState inheritedState = null;

  /** State left by the previous formatting of the object, or null. */
  public FormattedObjectState previousState = null;

  /** Same as previousState, under the name older formatters use. */
  public FormattedObjectState prevState = null;

  /** State of the base part this object is formatted from (a continuation), or null. */
  public FormattedObjectState baseState = null;

  /** Whether a vertical boundary limits the object. */
  public boolean verticalBoundary = false;

  /** State of the container the object is formatted in, or null. */
  public FormattedObjectState containerState = null;

  /** Formatted objects already placed beside the object. */
  public List<ReportObject> siblings = new java.util.ArrayList<ReportObject>();

  /** The format info, under the name the section formatters use. */
  public final ReportFormatInfoBase formatContext;

  /** Deepest group level whose data positions the container formats; unset: no limit. */
  public int maxLevel = Integer.MAX_VALUE;

  /** Whether the object may be laid out past the width limit. */
  public boolean ignoreWidthLimit = false;

  /** Whether the report is laid out on one wide page instead of horizontal pages. */
  public boolean useSingleWidePage = false;

  /** Whether suppressed objects and objects with null values are formatted all the same. */
  public boolean formatSuppressedAndNullValueObjects = false;

  /** Distance from the object to the next horizontal page break; 0 when there is none. */
  public int distanceToHorizontalBreak = 0;

  /** Whether the new objects are appended to the ones already formatted. */
  public boolean appendObjects = false;

  /** Whether the formatting is done to search text. */
  public boolean forSearch = false;

  /** Number of the page being formatted and of its horizontal page. */
  public int currentPageN = 0;
  public int currentHorizontalPageN = 0;

  /** Whether a page break may be inserted while formatting. */
  public boolean canInsertPageBreak = true;

  /** State the formatting starts from and the state it must end at, or null. */
  public FormattedObjectState initialState = null;
  public FormattedObjectState endState = null;

  /** Whether the container's contents are kept together on one page. */
  public boolean keepTogether = false;

  public boolean isKeepTogether()
  {
    return keepTogether;
  }

  /**
   * A full page is available to an object that is the first one placed on its page.
   */
  public boolean isFullPageAvailable()
  {
    return firstOnPage;
  }

  /**
   * Whether a horizontal state is handed to the object (horizontalState set).
   */
  public boolean hasHorizontalState()
  {
    return horizontalState != null;
  }

  /**
   * Whether the object continues one cut at the right edge of the previous horizontal page.
   */
  public boolean isContinuedHorizontallyFromPrevPage()
  {
    return startingHorizontalState != null;
  }

  /**
   * Whether this is a minimal pass (newPage), one that only works out where the next page starts.
   */
  public boolean isIncremental()
  {
    return newPage;
  }

  /**
   * Creates an ObjectFormattingOptions object with the set flags
   * @param pf Reference to ReportFormatInfoBase
   * @param size Size of the available area to format the object into
   * @param newPage Whether the BaseObjectFormatter is able to do a page break
   * @param sectionIndex Index of the section the object is located on
   * @param depth Depth of the object being read (where 0 means un-nested)
   * @param hiddenState What state to set an object if the object is hidden
   * @param keepState What state to set an object if the object is part of
   *        a group that needs to be kept together.
   * @param collapsed Boolean indicating objects is the only one which is collapsed.
   * @param fixedHeight If the object's contents are clipped to the dimensions specified
   * @param pageNumber The page number on which this object is placed
   * @param contents The list of objects which are to be formatted. Used for objects that have a dynamic Size
   *  Handling
   * @param suppressBlank Used to find out if the object being formatted is blank
   * @param isDetail True if the object being formatted is part of the details section
   */
  public ObjectFormattingOptions(ReportFormatInfoBase pf,
                                 TwipSize size,
                                 boolean newPage,
                                 int sectionIndex,
                                 int depth,
                                 FormattedObjectState hiddenState,
                                 FormattedObjectState keepState,
                                 boolean collapsed,
                                 boolean fixedHeight,
                                 int pageNumber,
                                 List<ReportObject> contents,
                                 boolean suppressBlank,
                                 boolean isDetail)
  {
    // No argument is checked. A null size or format info only fails later, when getHeight,
    // getWidth or a delegating getter dereferences it.
    this.formatInfo = pf;
    this.formatContext = pf;
    this.twipSize = size;
    this.newPage = newPage;
    this.sectionIndex = sectionIndex;
    this.hiddenState = hiddenState;
    this.collapsed = collapsed;
    this.fixedHeight = fixedHeight;
    this.pageNumber = pageNumber;
    this.depth = depth;
    this.keepState = keepState;
    this.objects = contents;
    this.suppressBlank = suppressBlank;
    this.isDetail = isDetail;
    // It starts unset, so a new instance, including one made by copy(), carries no override size.
    overrideSize = null;
  }

  /**
   * Gets the Height size in which the object can format.
   * @return  Maximum height which can be formatted.
   */
  public int getHeight()
  {
    // Reads the constructor's size. The override size is never consulted by getHeight, getWidth or
    // getSize.
    return twipSize.getHeight();
  }

  /**
   * Gets the Width size in which the object can format.
   * @return  Maximum width which can be formatted.
   */
  public int getWidth()
  {
    return twipSize.getWidth();
  }

  /**
   * Gets the size in which the object can format.
   * @return  Maximum size which can be formatted.
   */
  public TwipSize getSize()
  {
    return twipSize;
  }

  /**
   * Returns a reference to the report being used by the formatter (for any
   * objects which need to be querying off of it.)
   * @return Reference to the report containing the objects being formatted
   */
  public IReportDefinition getReportDefinition()
  {
    return formatInfo.getReportDefinition();
  }

  /**
   * Returns true if this object passed in should be tagged hidden.
   * @return True if the object is hidden
   */
  public boolean hasHiddenState()
  {
    // A null hiddenState is the only signal that no hidden handling applies; there is no separate
    // flag.
    return hiddenState != null;
  }

  /**
   * Returns true if this object passed in is tagged as part of a group
   * which needs to be kept together before outputting.
   * @return True if the object is part of a group that needs to be kept together
   *          before outputting
   */
  public boolean hasKeepState()
  {
    // Same rule as hasHiddenState: a null keepState means no keep-together handling.
    return keepState != null;
  }

  /**
   * Returns the format information relative to the object
   * @param ro Report Object to get information from
   * @return Format information associated with the Report Object
   */
  public ReportObjectFormatInfo getObjectFormatInfo(ReportObject ro)
  {
    return formatInfo.getReportObjectInfo(ro);
  }

  /**
   * Delegates to the report's format info, so a null formatInfo fails here.
   */
  public ReportFormatInfoBase getSubreportFormatInfo(SubreportObject so)
  {
    return formatInfo.getSubreportInfo(so);
  }

  /**
   * Returns whether the object is collapsed
   */
  public boolean isCollapsed()
  {
    return collapsed;
  }

  /**
   * Returns whether the format information belongs to a report part
   */
  public boolean isReportPart()
  {
    // True for ReportPartFormatInfo and its subclasses. It is false when formatInfo is null,
    // because instanceof on null is false.
    return formatInfo instanceof ReportPartFormatInfo;
  }

  /**
   * Passing null clears it. The value is not carried into copy().
   */
  public void setOverrideSize(TwipSize size)
  {
    overrideSize = size;
  }

  public TwipSize getOverrideSize()
  {
    return overrideSize;
  }

  /** The height the object may use: the override size's when one is set. */
  public int getMaximumHeight()
  {
    return overrideSize != null ? overrideSize.cy : getHeight();
  }

  /** The width the object may use: the override size's when one is set. */
  public int getMaximumWidth()
  {
    return overrideSize != null ? overrideSize.cx : getWidth();
  }

  public int getMaxHeight()
  {
    return getMaximumHeight();
  }

  public int getMaxWidth()
  {
    return getMaximumWidth();
  }

  public int getHeightLimit()
  {
    return getMaximumHeight();
  }

  public int getWidthLimit()
  {
    return getMaximumWidth();
  }

  public int getAvailableHeight()
  {
    return getMaximumHeight();
  }

  public int getAvailableWidth()
  {
    return getMaximumWidth();
  }

  /** The size the object may use. */
  public TwipSize getBounds()
  {
    return new TwipSize(getMaximumWidth(), getMaximumHeight());
  }

  /**
   * How many starting offsets the object has: the vertical and the horizontal continuation state
   * (the hiddenState and keepState slots: createOptions callers pass the vertical and the horizontal
   * state there) and the top of the page (the collapsed flag), where it starts at offset 0 of a
   * fresh page. An object with none is reusable (BaseObjectFormatter.isReusable) and is not cut.
   */
  public int getOffsetCount()
  {
    int count = 0;
    if (hiddenState != null)
    {
      count++;
    }
    if (keepState != null)
    {
      count++;
    }
    if (collapsed)
    {
      count++;
    }
    return count;
  }

  /** Whether the object is at the top of its page (the collapsed flag), where it may be cut. */
  public boolean usesViewport()
  {
    return collapsed;
  }

  public boolean hasVerticalBoundary()
  {
    return verticalBoundary;
  }

  /** Whether the object's contents are clipped to the dimensions given. */
  public boolean isClipped()
  {
    return fixedHeight;
  }

  /**
   * Whether objects may be cut across pages: only at the top of a page (the collapsed flag), where
   * the next page gives no more room. Elsewhere an object that does not fit moves to the next page.
   */
  public boolean allowsCutting()
  {
    return collapsed;
  }

  public boolean isFixedSize()
  {
    return fixedHeight;
  }

  public boolean isFirstOnPage()
  {
    return firstOnPage;
  }

  public boolean isTopOfPage()
  {
    return firstOnPage && startingVerticalState == null;
  }

  /**
   * Returns a new copy of these options.
   */
  public ObjectFormattingOptions copy()
  {
    // Every call returns a new instance, so a caller may set the public fields of its copy without
    // touching another caller's. The copy is shallow: format info, size, states and the objects
    // list are shared references. Its override size and public fields start unset.
    return new ObjectFormattingOptions(formatInfo,
                                       twipSize,
                                       newPage,
                                       sectionIndex,
                                       depth,
                                       hiddenState,
                                       keepState,
                                       collapsed,
                                       fixedHeight,
                                       pageNumber,
                                       objects,
                                       suppressBlank,
                                       isDetail);
  }
}
// eof.
