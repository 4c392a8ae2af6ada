/*
 * Exports a report's records as separated-value text, with one call to writeDocument per record.
 * open must come first: it builds the CharBufferPrintStream writer and the FieldTextFormatter from
 * the quote, separator and encoding set before it, and endOutput ends the last row and flushes.
 * For each record, writeRecord walks its areas in report order, writeArea picks the visible,
 * unsuppressed sections, writeSection orders their field and text objects, and writeObject formats
 * each one. Field orderings are computed on first use and cached per area and section, and
 * pendingNewline marks a row that still needs its newline.
 */
package com.dranetor.reports.exporters.format.record.sepv.dom;

import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.exporters.format.record.sepv.dom.fieldordering.AbstractFieldOrderingAlgorithm;
import com.dranetor.reports.exporters.format.record.sepv.dom.fieldordering.Crystal45FieldOrderingAlgorithm;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.InternalFormatterException;
import com.dranetor.reports.recordcontentmodel.IRCMAreaObject;
import com.dranetor.reports.recordcontentmodel.IRCMBooleanField;
import com.dranetor.reports.recordcontentmodel.IRCMContentObject;
import com.dranetor.reports.recordcontentmodel.IRCMCurrencyField;
import com.dranetor.reports.recordcontentmodel.IRCMDateField;
import com.dranetor.reports.recordcontentmodel.IRCMDateTimeField;
import com.dranetor.reports.recordcontentmodel.IRCMFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMGroup;
import com.dranetor.reports.recordcontentmodel.IRCMInPlaceSubreport;
import com.dranetor.reports.recordcontentmodel.IRCMModeller;
import com.dranetor.reports.recordcontentmodel.IRCMNumberField;
import com.dranetor.reports.recordcontentmodel.IRCMObject;
import com.dranetor.reports.recordcontentmodel.IRCMReportView;
import com.dranetor.reports.recordcontentmodel.IRCMSectionObject;
import com.dranetor.reports.recordcontentmodel.IRCMStringField;
import com.dranetor.reports.recordcontentmodel.IRCMSubreportObject;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;
import com.dranetor.reports.recordcontentmodel.IRCMTimeField;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SepvEnhancedDocumentModeller
{

   /**
    * Incremented in writeDocument for each record whose model is a report view; startTimeMillis
    * and timingStarted record when the first such record arrived.
    */
   private long   recordCount;
   private long   startTimeMillis;
   private boolean timingStarted;
   static final boolean                logEnabled    = false;
   private static final boolean        timeRunEnabled      = false;
   /**
    * Passed to FieldTextFormatter in open.
    */
   static final boolean        byteMode      = false;
   static final boolean        charMode      = false;
   /**
    * A single ordering instance, shared by every modeller that keeps the default ordering.
    */
   private static final AbstractFieldOrderingAlgorithm DEFAULT_ORDERING = new Crystal45FieldOrderingAlgorithm();

   // configuration members
   private boolean                     separateGroups;
   /**
    * For each section, computes the order in which its field and text objects become columns.
    */
   private AbstractFieldOrderingAlgorithm   fieldOrdering;
   private String                      quote;
   private String                      separator;
   /**
    * Set by markHeaderPrinted, and read by both isHeaderPrinted and isHeaderPending. When true,
    * the report and page headers get rows of their own on the first record, and their footers on
    * the last, instead of being repeated in every record's row.
    */
   private boolean                     headerPrinted;
   private boolean                     separateAreas;
   private boolean                     dataOnly;
   private String                      encoding;
   private boolean                     suppressEmptyAreas;
   /**
    * Count the sections written and the sections whose ordering had to be computed.
    */
   private int orderedSectionCount    = 0;
   private int sectionCount           = 0;

   // state kept between records
   private boolean                     groupChanged;
   private boolean                     firstRecord         = true;
   /**
    * Both this and writer stay null until open runs, and every write path uses them.
    */
   private FieldTextFormatter                valueFormatter;
   private RecordWriter                writer              = null;

   /**
    * Scratch list reused by writeSection and cleared on each call; it holds the current section's
    * field and text objects in model order.
    */
   private final List<IRCMContentObject> contentObjects;
   /**
    * One flag per group, created on the first record that is not data-only; a group's flag is set
    * when its header levels are written in separate-area mode.
    */
   private boolean[]                   groupHasContent     = null;
   private boolean                     ready               = false;


   // field orderings computed once per area and reused for later records
   private int[][]                     reportHeaderLayout   = null;
   private int[][]                     reportFooterLayout   = null;
   private int[][]                     pageHeaderLayout     = null;
   private int[][]                     pageFooterLayout     = null;
   private int[][]                     detailsLayout        = null;
   /**
    * Indexed by group, then by the area's contained object, giving that section's ordering; the
    * outer arrays are sized by the group count of the first record that needs them.
    */
   private int[][][]                   groupHeaderLayouts   = null;
   private int[][][]                   groupFooterLayouts   = null;
  
   /**
    * Set by writeObject whenever it writes or reserves a field, and cleared wherever a row is
    * ended with println.
    */
   private boolean pendingNewline;
   
   public void setEncoding (String enc)
   {
      this.encoding = enc;
   }
   
   public void enableDataOnly ()
   {
      this.dataOnly = true;
   }
   
   public void enableSuppressEmpty ()
   {
      this.suppressEmptyAreas = true;
   }
   
   private boolean isSeparateAreas ()
   {
      return separateAreas;
   }
   
   /**
    * Returns false, so newGroupAreas in writeRecord is false and writeRecord does not call
    * writeAreaBoundaries.
    */
   private boolean isPaged ()
   {
      return false;
   }
   
   private boolean isDataOnly ()
   {
      return dataOnly;
   }
   
   /**
    * Both suppression checks read suppressEmptyAreas, so enableSuppressEmpty drops the report and
    * page header and footer areas together.
    */
   private boolean isPageSuppressEmpty ()
   {
      return suppressEmptyAreas;
   }

   private boolean isReportSuppressEmpty ()
   {
      return suppressEmptyAreas;
   }
   
   private boolean isHeaderPrinted ()
   {
      return headerPrinted;
   }
   
   private boolean isHeaderPending ()
   {
      return headerPrinted;
   }
   
   /**
    * Returning true makes every suppression check use the runtime suppressed state rather than
    * suppressedByDesign.
    */
   private boolean usesSuppressedState ()
   {
      return true;
   }
   
   public SepvEnhancedDocumentModeller() 
   {
      writer            = null;

      groupHasContent   = null;
      ready             = false;

      timingStarted     = false;
      recordCount       = 0;

      reportHeaderLayout= null;
      reportFooterLayout= null;
      pageHeaderLayout  = null;
      pageFooterLayout  = null;
      detailsLayout     = null;
      groupHeaderLayouts= null;
      groupFooterLayouts= null;

      this.contentObjects = new ArrayList<IRCMContentObject>( 10 ); // 10 = initial capacity

      CrystalAssert.ASSERT( !logEnabled,
                            "Sepv: Warning - log must be false for release");
                            
      CrystalAssert.ASSERT( !timeRunEnabled,
                            "Sepv: Warning - timeRun must be false for release");
                            
      CrystalAssert.ASSERT( true,
                            "Sepv: Warning - progressMonitor must be false for release");

      separateGroups    = false;
      fieldOrdering     = DEFAULT_ORDERING;
      quote             =  "\"";
      separator         =  ",";
      // These defaults, and any setter values, are only read by open, so setters must run before
      // open to take effect.
      encoding          = "UTF8";
      headerPrinted     = false;
      separateAreas     = false;
      dataOnly          = false;
      suppressEmptyAreas= false;
   }
   
   public void markHeaderPrinted ()
   {
     headerPrinted = true;
   }
   
   public void setQuote (String q) 
   { 
     this.quote = q; 
   }
   
   public void setSeparator (String s) 
   {
     this.separator = s; 
   }

   /**
    *  This opens the Writer channel, configuring it based on the config params set
    *  previously.
    */ 
   public void open(OutputStream out) throws UnsupportedEncodingException 
   {
      // The stream is wrapped in a BufferedOutputStream with autoFlush off, so output reaches the
      // stream only when endOutput flushes or the buffers fill. An unknown encoding throws here.
      this.writer = new CharBufferPrintStream( new BufferedOutputStream(out), quote, separator, false, encoding );
      // separateGroups is set to false by the constructor, and no code here changes it.
      this.valueFormatter = new FieldTextFormatter( separateGroups, byteMode);
   }

   /**
    * Ends any unfinished row and flushes the char buffer through to the stream; the lastPage argument is
    * not read.
    */
   public void endOutput(boolean lastPage) {
      // Ends a row left open by the last record, then flushes both the char buffer and the byte
      // buffer beneath it.
      if (pendingNewline) {
         pendingNewline = false;
         writer.println();
      }
      writer.flush();
   }

   /**
    * Called once for each record of the document; models the record content
    * and writes it out.
    */
   public void writeDocument(IRCMModeller recordModeller) throws IOException, ExportException {
  
      try {
         // Roots that are not report views are skipped without output; a CrystalException from
         // modelling or writing is wrapped in InternalFormatterException.
         IRCMObject root = recordModeller.modelContent( true);
         
         if (root instanceof IRCMReportView) {
            if (!timingStarted) {
               startTimeMillis = System.currentTimeMillis();
               timingStarted = true;
            }
            recordCount++;
            
            writeRecord((IRCMReportView) root );
            
            final IRCMReportView reportView = (IRCMReportView) root;
            if (reportView.isLastRecord()) {
               System.currentTimeMillis();
            }
         }
      } 
      catch (CrystalException e) {
         throw new InternalFormatterException( "JRC00003698", e);
      }

   }
   
   /**
    * Writes one row of column headers. Every area is written with hackFirstRow true, so each field
    * prints its object name, quoted. Areas follow the same order as a record row: report and page
    * headers, group headers from outermost, details, group footers from innermost, then report and
    * page footers. The layouts computed here are cached and reused by the data rows, so headers
    * and values line up.
    */
   private void writeAreaBoundaries( IRCMReportView reportView, boolean writeReportSection, boolean writePageSection ) throws CrystalException,IOException
   {
      final IRCMAreaObject nullArea = null;
      if (writeReportSection && !isReportSuppressEmpty())
      {
         IRCMAreaObject obj = reportView.getReportHeader();
         reportHeaderLayout = writeArea( reportHeaderLayout, obj, false, true );
      }
      
      if (writePageSection && !isPageSuppressEmpty())
      {
         IRCMAreaObject obj = reportView.getPageHeader();
         pageHeaderLayout = writeArea( pageHeaderLayout, obj, false, true );
      }

      final int numGroups = reportView.getGroupCount();
      if (!isDataOnly())
      {
         CrystalAssert.ASSERT( !separateAreas, "SeparateGroupAreas must be false to generate column " +
                                               "headers based on object names" );
         if (null==groupHeaderLayouts || null==groupFooterLayouts) {
            groupHeaderLayouts = new int[numGroups][][];
            groupFooterLayouts = new int[numGroups][][];
            for (int i=0; i<numGroups; i++) {
               groupHeaderLayouts[i] = null;
               groupFooterLayouts[i] = null;
            }
         }
         for (int i=0; i<numGroups; i++) {
            IRCMAreaObject obj = reportView.getGroupN(i).getHeaderArea(0);
            groupHeaderLayouts[i] = writeArea( groupHeaderLayouts[i], obj, false, true );
         }
      }

      final IRCMAreaObject detailsArea = reportView.getDetails();
      detailsLayout = writeArea( detailsLayout, detailsArea, false, true );

      if (!isDataOnly())
      {
         for (int i=numGroups-1; i>=0; i--) {
            IRCMGroup group = reportView.getGroupN(i);
            // Uses the footer at the deepest open level, open plus opening level count minus one;
            // with one open and one opening level that is footer 1.
            IRCMAreaObject f = group.getFooterArea(group.getOpenLevelCount()+group.getOpeningLevelCount() - 1);
            groupFooterLayouts[i] = writeArea( groupFooterLayouts[i], f, false, true );
         }
      }
      
      if (writeReportSection && !isReportSuppressEmpty())
      {
            IRCMAreaObject reportFooterArea = reportView.getReportFooter();
            reportFooterLayout = writeArea( reportFooterLayout, reportFooterArea, false, true );
      }

      if (writePageSection && !isPageSuppressEmpty())
      {
         IRCMAreaObject pageFooterArea = reportView.getPageFooter();
         pageFooterLayout = writeArea( pageFooterLayout, pageFooterArea, false, true );
      }
      
      if (pendingNewline)
      {
         pendingNewline = false;
         writer.println();
      }

   }
   
   /**
    * Individual records are actually written out here, where this method is responsible for
    * delegating out correct area where each piece of data should be layed out on the record, 
    * and who should then format/render that data.
    */
   private void writeRecord(IRCMReportView recordView) throws CrystalException,IOException {
     
     // isPaged returns false, so this is false and the writeAreaBoundaries call below does not
     // run.
     boolean newGroupAreas = firstRecord && isPaged();
      
      final IRCMAreaObject nullArea = null;
      
      // on the first record print report and page headers when configured
      if (firstRecord)
      {
         // With headerPrinted set, the report and page headers are written once, on the first
         // record. Passing true for resetPendingNewline ends the row after each section, so
         // pendingNewline is expected to be false afterwards.
         if ( isHeaderPending() && !isReportSuppressEmpty())
         {
            IRCMAreaObject obj = recordView.getReportHeader();
            reportHeaderLayout = writeArea( reportHeaderLayout, obj, headerPrinted, false );
            if (pendingNewline) {
               CrystalAssert.ASSERT( ! pendingNewline );
               pendingNewline = false;
               writer.println();
            }
         }
      
         if ( isHeaderPrinted() && !isPageSuppressEmpty() )
         {
            IRCMAreaObject pageHeaderArea = recordView.getPageHeader();
            pageHeaderLayout = writeArea( pageHeaderLayout, pageHeaderArea, isHeaderPrinted(), false );
            if (pendingNewline) {
               CrystalAssert.ASSERT( ! pendingNewline );
               pendingNewline = false;
               writer.println();
            }
         }
      }

      // gather data structures/state used for this record
      final int numGroups = recordView.getGroupCount();
      // Group arrays are sized from the first record's group count and then kept, so later records
      // are expected to have the same number of groups.
      if (!isDataOnly() && ((null==groupHeaderLayouts) || (null==groupFooterLayouts)) ) {
         groupHeaderLayouts = new int[numGroups][][];
         groupFooterLayouts = new int[numGroups][][];
         for (int i=0; i<numGroups; i++) {
            groupHeaderLayouts[i] = null;
            groupFooterLayouts[i] = null;
         }
      }
      if (!isDataOnly() && (null==groupHasContent) ) {
         groupHasContent = new boolean[numGroups];
         for (int i=0; i<groupHasContent.length; i++) {
            groupHasContent[i] = false;
         }
      }
      
      if (!isDataOnly())
      {
         // write the header areas (starting with outermost first) for just opening groups for this record
         if (isSeparateAreas())
         {
            // In separate-area mode each newly opening level gets its own row. For a group with 1
            // open and 2 opening levels, header levels 1 and 2 are written, outermost group first.
            for ( int index = 0 ; index < numGroups ; index++ )
            {
               IRCMGroup group = recordView.getGroupN( index );
               final int closeLevels = group.getOpenLevelCount();
               final int levelsToWrite = group.getOpeningLevelCount();
    
               final int startLevel = closeLevels;
               final int endLevel = startLevel + levelsToWrite;  // exclusive end of the loop
               for ( int level = startLevel ; level < endLevel ; level++ )
               {
                  IRCMAreaObject headerArea = group.getHeaderArea( level );
                  groupHeaderLayouts[index] = writeArea( groupHeaderLayouts[index], headerArea, true, false );
                  CrystalAssert.ASSERT( ! pendingNewline );
               }
               groupHasContent[index] = true;
               groupChanged = true;
            }
         }
      }

      // if the header boundaries for the record have been triggered then re-write entire
      // record boundaries
      if (newGroupAreas && groupChanged)
      {
         writeAreaBoundaries( recordView, !headerPrinted, !isHeaderPrinted() );
         groupChanged = false;
      }
      
      // if the header isn't pending, write the report header as data
      if (( !isHeaderPending() )  && (!isReportSuppressEmpty()))
      {
         // Without headerPrinted, the report and page headers are written into every record's row.
         // pendingNewline stays set, so the following areas extend the same row.
         IRCMAreaObject obj = recordView.getReportHeader();
         reportHeaderLayout = writeArea( reportHeaderLayout, obj, false, false );
      }
      
      if ( !isHeaderPrinted() && (!isPageSuppressEmpty()) )
      {
         IRCMAreaObject pageHeaderArea = recordView.getPageHeader();
         pageHeaderLayout = writeArea(pageHeaderLayout, pageHeaderArea, false, false );
      }
      
      // The row's group part is one header area per group, at level open plus opening count minus
      // one; with 0 open and 1 opening level, header 0 is used.
      if (!isSeparateAreas() && !isDataOnly()) {
         // otherwise summarize the group if needed
         for ( int index = 0 ; index < numGroups ; index++ )
         {
           IRCMGroup group = recordView.getGroupN( index );
           final int level = group.getOpenLevelCount()+group.getOpeningLevelCount() - 1;
           groupHeaderLayouts[index] = writeArea( groupHeaderLayouts[index], group.getHeaderArea(level), false, false );
         } 
      }

      // finally, write out the record detail itself...
      final IRCMAreaObject detailsArea = recordView.getDetails();
      // Details, then group footers innermost first, then report and page footers complete the
      // row, in the same order as writeAreaBoundaries.
      detailsLayout = writeArea( detailsLayout, detailsArea, false, false );

      if (!isSeparateAreas() && !isDataOnly()) {
         // write group footers
         for ( int index = numGroups-1 ; index >= 0 ; index-- )
         {
            IRCMGroup group = recordView.getGroupN( index );
            IRCMAreaObject footerObj = group.getFooterArea(
                     group.getOpenLevelCount()+group.getOpeningLevelCount() - 1);
            groupFooterLayouts[index] = writeArea( groupFooterLayouts[index], footerObj, false, false );
         }
      }
      
      if (!isHeaderPending() && !isReportSuppressEmpty())
      {
         IRCMAreaObject reportFooterArea = recordView.getReportFooter();
         reportFooterLayout = writeArea( reportFooterLayout, reportFooterArea, false, false );
      }
      
      if ( !isHeaderPrinted() && (!isPageSuppressEmpty()) )
      {
         
         IRCMAreaObject pageFooterArea = recordView.getPageFooter();
         pageFooterLayout = writeArea( pageFooterLayout, pageFooterArea, false, false );
      }

      if (isSeparateAreas()&& !isDataOnly())
      {
      	// The record's row is ended before the closing group footers, so each footer level gets
      	// its own row.
      	if (pendingNewline) {
      		writer.println();
      		pendingNewline = false;
      	}
         // write footers for the closing groups
         for ( int index = numGroups-1 ; index >= 0 ; index-- )
         {
            IRCMGroup group = recordView.getGroupN( index );
            // Footers close from the deepest level down. With 1 open, 2 opening and 2 closing
            // levels, start is 2 and end is 0, so levels 2 and 1 are written.
            final int startLevel = group.getOpenLevelCount()+group.getOpeningLevelCount() - 1;
            final int endLevel = startLevel - group.getClosingLevelCount();
            for ( int level = startLevel ; level > endLevel ; level-- )
            {
               IRCMAreaObject footerArea = group.getFooterArea(level);
               groupFooterLayouts[index] = writeArea( groupFooterLayouts[index], footerArea, true, false );
            }
         } 
      }

      // at the end of the recordset write the report and page footers
      if (recordView.isLastRecord()) {
         // With headerPrinted set, the report and page footers are written only here, after the
         // last record, each starting a fresh row.
         if (( isHeaderPending() && (!isReportSuppressEmpty())) )
         {
            if (pendingNewline) {
               pendingNewline = false;
               writer.println();
            }
            IRCMAreaObject reportFooterArea = recordView.getReportFooter();
            reportFooterLayout = writeArea( reportFooterLayout, reportFooterArea, true, false );
         }

         if ( (isHeaderPrinted()) && (!isPageSuppressEmpty())  )
         {
            if (pendingNewline) {
               pendingNewline = false;
               writer.println();
            }
            IRCMAreaObject pageFooterArea = recordView.getPageFooter();
            pageFooterLayout = writeArea(pageFooterLayout, pageFooterArea, true, false );
         }
      }


      // Ends the record's row; if no field was written, pendingNewline is false and no blank line
      // is added.
      if (pendingNewline) {
         pendingNewline = false;
         writer.println();
      }
      
      firstRecord = false;
   }

   /**
    * Writes each visible, unsuppressed section of the area and returns the area's layout. The
    * layout has one entry per contained object; it is created on first use, and each entry takes
    * its section's ordering the first time that section is written. A null or hidden area returns
    * the layout unchanged, possibly null, so it is built on a later call. resetPendingNewline ends
    * the row after each section, and hackFirstRow is passed on so names are printed.
    */
   private int[][] writeArea( int[][] layout, IRCMAreaObject obj, boolean resetPendingNewline, boolean hackFirstRow) throws CrystalException, IOException 
   {
      if ((obj != null) && !obj.hidden()) 
      {
         final int cnt = obj.getContainedObjectCount();
         if (null==layout) {
            layout = new int[cnt][];
            for (int i=0; i<cnt; i++) {
               layout[i] = null;
            }
         }
            
         // write all the contained sections in the area
         for (int i = 0; i < cnt; i++) 
         {
            IRCMObject subobj = obj.getContainedObject(i);
            if (subobj instanceof IRCMSectionObject) 
            {
               IRCMSectionObject section      = (IRCMSectionObject) subobj;
               if ( section.hidden() ) {
                  continue;
               }
  
               boolean writeIfTrue = false;
  
               if ( usesSuppressedState() )
               {
                  writeIfTrue = !section.suppressed();
               }
               else
               {
                  writeIfTrue = !section.suppressedByDesign();
               }
               
               if ( writeIfTrue ) 
               {
                  final int[] childLayout = 
                        writeSection( layout[i], section, hackFirstRow );
                  // A cached ordering is kept; only an empty slot takes the ordering writeSection
                  // just computed.
                  if (null==layout[i]) {
                     layout[i] = childLayout;
                  }
                  if (resetPendingNewline && pendingNewline) {
                     writer.println();
                     pendingNewline = false;
                  }
               } 
            } 
         }
      } 
      return layout;
   }

   /**
    *  This procedure is responsible for getting a list of non-whitespace data (headers)
    *  and calling the column ordering algorithm passed in.
    */
   private int[] writeSection(int[] layout, IRCMSectionObject section, boolean hackFirstRow ) throws CrystalException, IOException 
   {
      sectionCount++;
      final int cnt = section.getContainedObjectCount();

      // Field and text objects are collected in model order, and other objects in the section are
      // ignored. Because the list is shared, it is cleared first so it holds only this section's
      // objects.
      this.contentObjects.clear();
      
      for (int i=0; i<cnt; i++) 
      {
         IRCMContentObject subobj = section.getContainedObject(i);

         if (subobj instanceof IRCMFieldObject || subobj instanceof IRCMTextObject) 
         {
            this.contentObjects.add(subobj);
         }
      }

      // call column-ordering algorithm if we don't already have it...
      if (null == layout) 
      {
         // Called once per section slot. The result maps output position to list index, so layout
         // {2,0,1} writes the third collected object first. Later records reuse the ordering and
         // must hold the same objects.
         layout = fieldOrdering.computeOrder(this.contentObjects, section.getMinimumContentSize());
         orderedSectionCount++;
      }
      final List objs = this.contentObjects;
   
      // An empty ordering, or a section with no field or text objects, writes nothing.
      if ( (layout == null) || (layout.length <= 0) || (objs.size() == 0) ) 
      {
         return layout;
      }

      boolean writeIfTrue = false;

      // A suppressed section is still written when it has a suppression formula. Its fields are
      // then written as dummies below, so its columns stay in place as empty fields.
      if ( usesSuppressedState() )
      {
         if ( section.suppressed() == false )
         {
            writeIfTrue = true;
         }
         else if ( section.hasSuppressionFormula() )
         {
            // always write out even if suppressed
            writeIfTrue = true;
         }
      }
      else
      {
         writeIfTrue = !section.suppressedByDesign();
      }
      
      // write the objects in layout order; non-data objects may write nothing
      for (int i=0; i<objs.size(); i++) 
      {
         // layout is expected to have at least as many entries as there are collected objects.
         final IRCMContentObject obj = (IRCMContentObject)objs.get( layout[i]);
         CrystalAssert.ASSERT( obj != null,
                               "Sepv: How did we get a null object reference?" );
         if (null != obj && writeIfTrue ) {
            writeObject( obj, i, hackFirstRow, ( section.suppressed() && section.hasSuppressionFormula() ) );
         }
      }
      return layout;
   }
   
   // writes one field of a section; objects that are not content objects are skipped
   private void writeObject(IRCMObject fieldObject, int index, boolean hackFirstRow, boolean writeDummyField ) throws CrystalException, IOException 
   {
      if (!(fieldObject instanceof IRCMContentObject)) 
      {
         return;
      }

      IRCMContentObject obj = (IRCMContentObject) fieldObject;
      boolean writeIfTrue = false;

      if ( usesSuppressedState() )
      {
         writeIfTrue = false;

         if ( obj.suppressed() == false )
         {
            writeIfTrue = true;
         }
      }
      else
      {
         writeIfTrue = !obj.suppressedByDesign();
      }

      // A suppressed object with a suppression formula writes an empty field to keep its column. A
      // suppressed object without one writes nothing and takes no column.
      if ( !writeIfTrue )
      {
         if (obj.hasSuppressionFormula())
         {
            pendingNewline = true;
            writer.printField( null );
         }
      }
      else if (writeDummyField)
      {
         pendingNewline = true;
         writer.printField( null );
      }
      else if (hackFirstRow) // no formatting necessary for XTab data cell headers
      {
         // For the header row, the object's name is written quoted instead of its value; a null or
         // empty name leaves an empty column.
         pendingNewline = true;
         final String name = obj.getObjectName();
         writer.printQuotedValue( name );
      }
      else if (obj instanceof IRCMNumberField) 
      {
        // Types are tested in this order. An object matching none of them writes nothing and
        // leaves pendingNewline as it was.
        valueFormatter.writeNumber(writer, (IRCMNumberField) obj );

        pendingNewline = true;
      }
      else if (obj instanceof IRCMCurrencyField) 
      {
         valueFormatter.writeCurrency( writer, (IRCMCurrencyField) obj );
         pendingNewline = true;
      }
      else if (obj instanceof IRCMDateField) 
      {
         valueFormatter.writeDate(writer, (IRCMDateField)obj);
         pendingNewline = true;
      } 
      else if (obj instanceof IRCMTimeField) 
      {
         valueFormatter.writeTime(writer, (IRCMTimeField) obj );
         pendingNewline = true;
      } 
      else if (obj instanceof IRCMDateTimeField) {
         valueFormatter.writeDateTime(writer, (IRCMDateTimeField) obj );
         pendingNewline = true;
      } 
      else if (obj instanceof IRCMInPlaceSubreport) 
      {
            IRCMInPlaceSubreport subreport = (IRCMInPlaceSubreport) obj;
            // writeSubreport writes nothing, but the row still counts as started.
            writeSubreport(subreport);
            pendingNewline = true;
      } 
      else if (obj instanceof IRCMBooleanField) 
      {
         valueFormatter.writeBoolean( writer, (IRCMBooleanField) obj );
         pendingNewline = true;
      } 
      else if (obj instanceof IRCMStringField) 
      {
      valueFormatter.writeStringField( writer, (IRCMStringField)obj );
         pendingNewline = true;    
      } 
      else if (obj instanceof IRCMTextObject) 
      {
         valueFormatter.writeTextObject( writer, (IRCMTextObject) obj );
         pendingNewline = true;
      }
   }

   // subreport contents are not exported
   private void writeSubreport(IRCMSubreportObject subreport) throws CrystalException, IOException 
   {
   }

   /**
    * Turns on separateAreas, not separateGroups. Opening group header levels and closing footer
    * levels then get rows of their own, instead of one header and one footer in each record's row.
    * Unless data-only is enabled, writeAreaBoundaries asserts that this is off.
    */
   public void setSeparateGroupAreas () 
   {
      separateAreas = true;
   }
}
