/*
 * Represents one formatted report section as a container of formatted child objects, and writes it
 * to a record archive in two passes. prepare registers the section, its properties, its CSS class
 * string and its totaller nodes with the EncapsulationInfo. encapsulate later looks up the indices
 * those registrations produced, so prepare must run first on the same info object or its index
 * asserts fail. encapsulate writes a header record, then the children with the page size set to
 * zero, then a closing record. Paging queries read the section properties and flags fixed at
 * construction, and child navigation uses a lazily built list of child indices sorted by position.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import org.apache.log4j.Logger;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.HierarchyLevels;
import com.dranetor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.TotallerNodeID;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.FindTextOptions;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * A formatted section: holds the formatted objects of one report section and writes
 * them out during encapsulation.
 */
public class FormattedSection extends FormattedObjectContainer implements IFormattedSection {

   //the section from the report definition; this may be null
   private final Section section;

   //the data position associated with the section
   private final DataPosition dataPosition;

   //the properties of this section; this may be null
   private final SectionProperties sectionProperties;

   /**
    * Second set of properties, exposed as the default section properties; hasFlagSet also checks
    * its suppress flag.
    */
   private final SectionProperties formatProperties;

   /**
    * Set through setGroupPath; prepare builds a totaller node from it, and encapsulate looks that
    * node up again by this path for group and detail areas when keep formatting is on.
    */
   private GroupPath groupPath = null;

   /**
    * Together with groupPath and totallerKey, forms the TotallerNodeID registered in prepare; it
    * is not written directly.
    */
   private String groupName = null;

   /**
    * Third part of the TotallerNodeID registered in prepare; it is not written directly.
    */
   private String totallerKey = null;


   /**
    * When non-null, prepare registers a second totaller node for it (group sections only, per the
    * assert), and encapsulate sets flag value 2 and writes that node's index.
    */
   private GroupPath totallerPath = null;


   /**
    * Sections without hierarchy keep the EMPTY value unless a setter changes it.
    */
   private HierarchyLevels hierarchyLevels = HierarchyLevels.EMPTY;

   /**
    * Returned by isSpecialOne; a hidden section never counts as print-at-bottom-of-page in
    * isSpecialFour.
    */
   private boolean hidden = false;

   /**
    * Makes isSpecialTwo true regardless of the section properties.
    */
   private boolean forceNewPageBefore = false;
   private static final Logger logger = Logger.getLogger(FormattedSection.class);

   //child indices in paint order, built on first use
   private List<Integer> sortedIndices;

   /**
    * Makes hasFlagSet true even when neither property set is suppressed.
    */
   private final boolean hasCustomLayout;

   /**
    * Both states go to the container; the page-break-after flag is computed once here from
    * isSpecialThree, which tolerates null section properties.
    */
   FormattedSection( FormattedObjectState stateTopLeft,
                     FormattedObjectState stateBottomRight,
                     Section section,
                     DataPosition dataPosition,
                     boolean forceNewPageBefore,
                     boolean hidden,
                     SectionProperties sectionProperties,
                     SectionProperties formatProperties,
                     boolean hasCustomLayout ) {
      super( stateTopLeft, stateBottomRight );
      this.section = section;
      this.dataPosition = dataPosition;
      this.forceNewPageBefore = forceNewPageBefore;
      this.hidden = hidden;
      this.sectionProperties = sectionProperties;
      this.formatProperties = formatProperties;
      this.hasCustomLayout = hasCustomLayout;
      // The area's break-after asks its last section's (FormattedArea.hasBreakAfter).
      setNeedNewPageAfter( isSpecialThree() );
   } // constructor


   /**
    * The section name appears twice, and a null section shows as "null"; dataPosition must be
    * non-null.
    */
   public String toString() {
      String name = ( section != null ) ? section.getName() : null;
      return "Formatted section object (" + name + " : " + name + " : " + dataPosition.toString() + ")";
   }


   /**
    * True when either property set is suppressed or the section has a custom layout; both property
    * sets must be non-null here.
    */
   public boolean hasFlagSet() {
      return formatProperties.isSuppressed() || sectionProperties.isSuppressed() || (hasCustomLayout);
   }

   /**
    * Reports the keep-together setting of the section properties.
    */
   public boolean hasValidProperties() {
      return sectionProperties.isKeepTogether();
   }

   /**
    * A new page is needed before this section when forced at construction, when the properties ask
    * for one, or when hasKeepFlag holds; the forced case returns before the properties are read.
    */
   public boolean isSpecialTwo() {
      if ( forceNewPageBefore ) {
         return true;
      }
      return sectionProperties.isNewPageBefore() || (hasKeepFlag());
   }

   /**
    * Null properties give false, so the constructor can call this without a null check.
    */
   public boolean isSpecialThree() {
      return sectionProperties != null && sectionProperties.isNewPageAfter();
   }

   /**
    * Print at bottom of page only applies to a section that is not hidden.
    */
   public boolean isSpecialFour() {
      return sectionProperties.isPrintAtBottomOfPage() && !isSpecialOne();
   }

   public String getText() {
      // simple type name for debugging
      return "Section: " + section.getName();
   }

   /**
    * Returns the data position to which this section corresponds.
    */
   public DataPosition getDataPosition() {
      return dataPosition;
   }

   public GroupPath getGroupPath() {
      return groupPath;
   }

   void setGroupPath( GroupPath groupPath ) {
      this.groupPath = groupPath;
   }

   public GroupPath getTotallerPath() {
      return totallerPath;
   }

   void setTotallerPath( GroupPath totallerPath ) {
      this.totallerPath = totallerPath;
   }

   HierarchyLevels getHierarchyLevels() {
      return hierarchyLevels;
   }

   void setHierarchyLevels( HierarchyLevels hierarchyLevels ) {
      this.hierarchyLevels = hierarchyLevels;
   }

   public SectionProperties getSectionProperties() {
      return this.sectionProperties;
   }

   /**
    * Returns formatProperties, not the section's own properties.
    */
   public SectionProperties getDefaultSectionProperties() {
      return this.formatProperties;
   }

   public String getObjectName() {
      return section.getName();
   }

   public Object getReportObject() {
      return section;
   }

   public Section getSection() {
      return section;
   }


   /**
    * The section, its properties and the totaller nodes registered here are exactly what
    * encapsulate looks up later by index.
    */
   public void prepare( EncapsulationInfo encapInfo ) throws EncapsulationException {
      super.prepare( encapInfo );

      // we only store the one section
      if ( section != null ) {
         encapInfo.addSection( section );
      }

      // The CSS class goes into the string table (record 92 stores its index) only when
      // exporting data and properties exist.
      if ( encapInfo.isExportData() && sectionProperties != null ) {
         encapInfo.addString( sectionProperties.getCssClass() );
      }

      if ( sectionProperties != null ) {
         encapInfo.addSectionProperties( sectionProperties );
      }

      // With keep formatting, group and detail sections register a node built from groupPath,
      // groupName and totallerKey; encapsulate later finds it by groupPath alone.
      if ( encapInfo.isKeepFormatting() && hasTotallerNode() )
         encapInfo.addTotallerNode( new TotallerNodeID( groupPath, groupName, totallerKey ) );

      // The totaller path gets its own node with no name or key.
      if ( totallerPath != null ) {
         assert section.isGroupSection();
         encapInfo.addTotallerNode( new TotallerNodeID( totallerPath, null, null ) );
      }
   }

   /**
    * True for group and detail areas and false for every other area.
    */
   private boolean hasTotallerNode() {
      if ( dataPosition.getArea().isGroupArea() ) {
         return true;
      }
      else if ( dataPosition.getArea().isDetailArea() ) {
         return true;
      }
      else {
         return false;
      }
   }


   /**
    * Writes record 46 with position, size, colour, area bits, indices and flags, then the
    * children, then an empty record 47; nothing is written when there is no section.
    */
   public void encapsulate( EncapsulationInfo encapInfo, ITslvOutputRecordArchive recordArchive )
           throws ArchiveException, EncapsulationException {
      if ( section == null ) // nothing is written without a section
      {
         return;
      }
      recordArchive.startRecord( 46, encapInfo.getStreamVersion(), 2 );

      // The current page size is used as an offset from zero, so a page size of 100 by 200 twips
      // gives a top-left of (100, 200); children later see zero because the page size is cleared
      // for them.
      TwipPoint topLeft = TwipPoint.ZERO_POSITION.addOffset( encapInfo.getPageSize() );
      TwipSize size = getPreferredSize();
      try {
         topLeft.store( recordArchive );
         size.store( recordArchive );
      } catch ( SaveLoadException se ) {
         logger.error( se );
         throw new EncapsulationException( "JRC00002183", "", se );
      }

      // A null colour is stored when there are no properties.
      Color bgColor = ( sectionProperties != null ) ? sectionProperties.getBackgroundColour() : null;
      recordArchive.storeColour( bgColor );

      // Bit index from 0 to 6: group header 0, group footer 1, report 2 and 3, page 4 and 5 (header
      // first), detail 6, as the page reader expects (a group section is bit 0 or 1). Without keep
      // formatting, every section is written as detail.
      int areaPairSenseVal = 0;
      AreaCode ac = dataPosition.getArea().getAreaCode();
      if ( encapInfo.isKeepFormatting() ) {
         switch ( ac.getAreaPairKind() ) {
            case report:
               areaPairSenseVal = ac.isBottom() ? 3 : 2;
               break;
            case page:
               areaPairSenseVal = ac.isBottom() ? 5 : 4;
               break;
            case group:
               areaPairSenseVal = ac.isBottom() ? 1 : 0;
               break;
            case detail:
               areaPairSenseVal = 6;
               break;
            default:
               // With assertions off, an unknown kind leaves bit index 0, so the section is
               // written as a group header.
               assert false : "Unknown area pair kind";
               break;
         }
      }
      else {
         areaPairSenseVal = 6;
      }


      // one bit per area pair kind and side
      areaPairSenseVal = 1 << areaPairSenseVal;

      // Underlay sections add 0x80, above the highest area bit 0x40; for example an underlay page
      // footer writes 0x20 | 0x80 = 0xA0.
      if ( isSpecialSix() ) {
         areaPairSenseVal |= 0x80;
      }

      recordArchive.storeInt8u( areaPairSenseVal );

      // Group sections under keep formatting also write the index of the totaller node registered
      // for groupPath.
      if ( encapInfo.isKeepFormatting() && ac.isGroup() ) {
         int groupIndex = encapInfo.getTotallerNodeIndex( groupPath );
         assert groupIndex != -1 : "GroupPath not found in encapInfo";
         recordArchive.storeInt16Compressed( groupIndex );
      }

      // These indices come from prepare; -1 means the object was never registered.
      int sectionIdx = encapInfo.getSectionIndex( section );
      assert sectionIdx != -1 : "Section not found in encapInfo";
      recordArchive.storeInt16Compressed( sectionIdx );

      int secPropIdx = encapInfo.getSectionPropertiesIndex( getSectionProperties() );
      assert secPropIdx != -1 : "Section properties not found in encapInfo";
      recordArchive.storeInt16Compressed( secPropIdx );


      // A group section writes its level plus one, a detail section the number of group area pairs
      // plus one, and any other section 0; for example a detail section in a report with two
      // groups writes 3.
      int groupPairCount = 0;
      if ( ac.isGroup() ) {
         groupPairCount = ac.getGroupLevel() + 1;
      }
      else if ( ac.isDetail() ) {
         groupPairCount = ReportHelper.getGroupAreaPairs( this.section.getReportDefinition() ).size() + 1;
      }

      recordArchive.storeInt16Compressed( groupPairCount );


      // Value 1 says a group path index follows (keep formatting and detail area), value 2 says a
      // totaller path index follows; the indices are written in that order after the flags.
      int flags = 0;
      boolean hasGroupPath = encapInfo.isKeepFormatting() && ac.isDetail();
      if ( hasGroupPath )
         flags |= 1;
      boolean hasTotallerPath = totallerPath != null;
      if ( hasTotallerPath )
         flags |= 2;

      recordArchive.storeInt8u( flags );
      if ( hasGroupPath ) {
         int groupIndex = encapInfo.getTotallerNodeIndex( groupPath );
         assert groupIndex != -1 : "GroupPath not found in encapInfo";
         recordArchive.storeInt16Compressed( groupIndex );
      }
      if ( hasTotallerPath )
      {
         int totalIndex = encapInfo.getTotallerNodeIndex(totallerPath);
         assert totalIndex != -1 : "GroupPath not found in encapInfo";
         recordArchive.storeInt16Compressed(totalIndex);
      }

      recordArchive.endRecord();


      // the child objects are written with a zero offset

      TwipSize curPS = encapInfo.getPageSize();
      // Children are written relative to the section, so the page size that supplies their offset
      // is zeroed; the finally restores it even if a child fails, so later sections still see the
      // real page size.
      encapInfo.setPageSize( TwipSize.ZERO_SIZE );
      try {
      // send all the child objects
          super.encapsulate(encapInfo, recordArchive);
      }
      finally {
          encapInfo.setPageSize( curPS );
      }


      // Record 47 closes the section after its children and carries no data.
      recordArchive.startRecord( 47, encapInfo.getStreamVersion(), 0 );
      recordArchive.endRecord();
   }


   /**
    * True for underlay sections; false when there are no properties.
    */
   public boolean isSpecialSix() {
      return sectionProperties != null && sectionProperties.isUnderlaySection();
   }

   /**
    * Caches isSpecialSix in the inherited bottomCached/bottomValue fields on the first call, so
    * later property changes are not seen.
    */
   @Override
   public boolean collectsMultipleHits() {
      if ( !bottomCached ) {
         bottomValue = isSpecialSix();
         bottomCached = true;
      }
      return bottomValue;
   }

   public boolean isAreaBottom() {
      return dataPosition.getArea().getAreaCode().isBottom();
   }

   /**
    * Fills from the origin with width and height taken from the left and top offsets converted
    * from twips to points; a null colour draws nothing, and the previous paint is restored even if
    * filling fails.
    */
   private void fillRect( Graphics2D graphics, Color fillColour ) {
      if ( fillColour != null ) {
         Paint oldPaint = graphics.getPaint();
         try {
            graphics.setPaint( fillColour );
            Shape s;
            s = new Rectangle2D.Double( 0, 0, Twip.TwipsToPoints( getLeftOffset() ), Twip.TwipsToPoints( getTopOffset() ) );
            graphics.fill( s );
         } finally {
            graphics.setPaint( oldPaint );
         }
      }
   }
   /**
    * The section properties must be non-null here, unlike in getBackgroundColour.
    */
   public void paintBackground( Graphics2D g2 ) {
      fillRect( g2, sectionProperties.getBackgroundColour() );
   }

   public void paintContent(Graphics2D g2)
   {
      super.renderForeground( g2 );
   }

   /**
    * Returns the position; if checkFlags is false and the position is undefined, returns null.
    */
   public DataPosition findFirstDataPosition( boolean checkFlags ) {
      // With checkFlags true the position is returned even when it is undefined.
      if ( checkFlags ) {
         return dataPosition;
      }
      else {
         return dataPosition.isUndefined() ? null : dataPosition;
      }
   }

   /**
    * Same result as findFirstDataPosition, since a section has a single data position.
    */
   public DataPosition findLastDataPosition(boolean noException)
   {
       return findFirstDataPosition(noException);
   }

   /**
    * Returns the background colour for this instance, or null if there are no section properties.
    */
   public Color getBackgroundColour() {
      return sectionProperties != null ? sectionProperties.getBackgroundColour() : null;
   }

   /**
    * Returns the kind of the associated area pair.
    */
   public AreaPairKind getAreaPairKind() {
      return dataPosition.getArea().getAreaCode().getAreaPairKind();
   }

   public String getTotallerKey() {
      return totallerKey;
   }

   public void setTotallerKey( String totallerKey ) {
      this.totallerKey = totallerKey;
   }

   public String getGroupName() {
      return groupName;
   }

   public void setGroupName( String groupName ) {
      this.groupName = groupName;
   }

   /**
    * Returns the hidden flag set at construction or later by setHidden.
    */
   public boolean isSpecialOne() {
      return hidden;
   }

   /**
    * Children are keyed by their report object, so two children of the same report object share a
    * key.
    */
   protected Object getChildKey( IFormattedObject child ) {
      return child.getReportObject();
   }

   /**
    * Searches each child in index order with a fresh index stack and a copy of the options whose
    * second flag is forced to false, stopping at the first hit; a section with no children accepts
    * nothing.
    */
   boolean acceptsSearch( FindTextOptions searchOptions, String searchText ) {
      int most = getChildCount();
      Stack blahIndexStack = null;
      for ( int ii = 0; ii < most; ++ii ) {
         final IFormattedObject child = getChild( ii );
         FindTextOptions tmpsearchOptions =
                 new FindTextOptions( searchOptions.matchCase, false, searchOptions.wholeWords, searchOptions.searchBackward );
         boolean foundIt = child.searchText( new Stack<Integer>(), tmpsearchOptions, searchText );
         if ( foundIt ) {
            return true;
         }
      }
      return false;
   }

   /**
    * Built once from 0 to childCount - 1 and sorted with compareChildPosition; since it is never
    * rebuilt, children added afterwards are not included.
    */
   private List<Integer> getSortedIndices() {
      if ( sortedIndices == null ) {
         sortedIndices = new ArrayList<Integer>( getChildCount() );
         for ( int i = 0; i < getChildCount(); ++i ) {
            sortedIndices.add( i );
         }
         Collections.sort(sortedIndices, new ChildIndexComparator());
      }
      return sortedIndices;
   }

   /**
    * Adapts compareChildPosition, which compares children by index, to the Comparator the sort
    * needs.
    */
   private class ChildIndexComparator implements Comparator<Integer> {
      public int compare( Integer lhs, Integer rhs ) {
         return compareChildPosition( lhs, rhs );
      }
   }


   /**
    * Widens the section to limitValue only when it exceeds the current left offset; smaller or
    * equal values are ignored.
    */
   @Override
   protected void setWidthOnlyChildren(int limitValue) {
       if (limitValue > getLeftOffset()) {
           setWidth(limitValue);
       }
   }

   protected void applyMap( Map mapTo ) {
   }

   /**
    * Children whose report object is a ReportObject take its defined position; others fall back to
    * the container default.
    */
   protected TwipPoint getDefaultPosition(IFormattedObject child) {
       Object obj = child.getReportObject();
       if (obj != null && obj instanceof ReportObject) {
           return ((ReportObject) obj).getPosition();
       }
       return super.getDefaultPosition(child);
   }


   /**
    * Matching is case-insensitive and whole-name: a part name "Sec1;Chart2" becomes
    * ";sec1;chart2;", which contains ";chart2;" for a child named Chart2 but not ";chart;" for a
    * child named Chart.
    */
   public boolean containsReportPart( ReportPartInfo reportPartInfo ) {
      // semicolon-separated list of object names
      String bands = ";" + reportPartInfo.partName.toLowerCase() + ";";

      int most = getChildCount();
      for ( int ii = 0; ii < most; ++ii ) {
         IFormattedObject curChild = getChild( ii);
         if (bands.indexOf( ";"+curChild.getObjectName().toLowerCase()+";" ) > -1 ) {
            return true;
         }
      }
      return false;
   }


   /**
    * Counts children through the cached sorted list, so the result stays at the count when that
    * list was first built.
    */
   @Override
   public int getSize2() {
      return getSortedIndices().size();
   }

   /**
    * Maps a position in paint order to the child at that sorted index; positions outside 0 to size
    * - 1 give null instead of failing.
    */
   @Override
   public IFormattedObject getChildAt(final int i) {
      if ( i >= getSortedIndices().size() )
         return null;
      if ( i < 0 )
         return null;

      return getChild( getSortedIndices().get( i ) );
   }

   /**
    * Replaces the constructor's hidden value and so changes isSpecialOne and isSpecialFour.
    */
   @Override
   public void setHidden(boolean hidden) {
      this.hidden = hidden;
   }

   /** Set by the formatter when the section is suppressed (for example at a page break). */
   private boolean suppressed;

   @Override
   public void setSuppressed(boolean suppressed) {
      this.suppressed = suppressed;
   }

   @Override
   public boolean isSuppressed() {
      return suppressed;
   }
}
