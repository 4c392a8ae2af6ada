package com.dranetor.reports.totaller.summary;

import com.dranetor.reports.common.IntPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.totaller.CellFormat;
import com.dranetor.reports.totaller.ColorSink;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.SectionVisitor;
import com.dranetor.reports.totaller.TextFormatter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.context.SummaryManager;

/**
 * The GroupTotaller class keeps a tree of subtotallers for a report
 * with group levels.
 */
class GroupTotaller extends SummaryBase
{
   /**
    * Creates a new GroupTotaller using the given SummaryManager,
    * TextFormatter and SectionVisitor.
    *
    * @param summaryManager SummaryManager Collection of options that
    *                       control summary processing.
    * @param groupDefs      TextFormatter The group definitions.
    * @param sectionVisitor SectionVisitor Passed on to the base class.
    */
   GroupTotaller(SummaryManager summaryManager, TextFormatter groupDefs,
                 SectionVisitor sectionVisitor)
   {
      // The base class gets null as its last argument. The subtotaller tree does not exist until
      // the next line.
      super(summaryManager, groupDefs, sectionVisitor, null);

      // The field initializer below runs after super() returns. Code reached from the base
      // constructor therefore sees m_subtotallers as null, and the root group exists only from
      // here on.
      m_subtotallers = new RootGroup(this);
   }

   // Subtotallers maintained by this GroupTotaller
   RootGroup m_subtotallers = null;

   /**
    * Passes the record on to the subtotaller tree.
    */
   public void addRecord(FieldKey fields) throws TotallerException
   {
      // The cursor is only passed on when the input is presorted.
      EntryIndex scope = ( expectsPresortedOnly() ? m_cursor : null );

      // Outside presorted mode the scope is null, so the tree does not register nodes against a
      // cursor.
      m_subtotallers.addRecord(fields, scope);
   }


   /**
    * Finishes processing once no more records arrive.
    */
   public void clear() throws TotallerException
   {
      // With no nodes, none of the finishing steps run, including the running-total linking and
      // the debug dump.
      if ( getCount() == 0 )
      {
         // Report has no records.
         return;
      }

      // The modes are tested in this order, so the presorted flag wins if more than one is set.
      if ( expectsPresortedOnly() )
      {
         m_subtotallers.processNode(m_cursor);
      }
      else if ( expectsUnsortedOnly() )
      {
         // A fresh counter starts at zero for each finishing pass.
         RecordCounter count = new RecordCounter();
         m_subtotallers.addRecordState(count, m_cursor);
      }
      else if ( hasGroupLevels() )
      {
         if ( m_dataSource.hasSubreports() )
         {
            CrystalAssert.check(false);
         }
         else
         {
            RecordCounter count = new RecordCounter();
            m_subtotallers.addEndRecord(count, m_cursor);
         }

         // Start and end are counted separately, each from zero.
         RecordCounter count1 = new RecordCounter();
         RecordCounter count2 = new RecordCounter();
         m_subtotallers.addRange(count1, count2);
      }

      // This runs after the mode-specific finishing above, so footers are linked over the finished
      // tree.
      if ( getSummaryManager().hasRunningTotalsFlag() )
      {
         GroupLinker linker = new GroupLinker(m_dataSource);
         m_subtotallers.addFooter(linker);
      }

      if ( getSummaryManager().isDebug() )
      {
         encapsulateNode(null, "End of noMoreRecords");
      }
   }

   public int getCount()
   {
      // A null check guards calls made before the constructor assigns the root; see the
      // constructor.
      return ( m_subtotallers == null ? 0 : m_subtotallers.getNodeCount() );
   }

   public boolean isSet(int level, int detail)
   {
      // This returns before getCellFormat, which would otherwise build a cursor on the root for
      // level 0.
      if ( level == 0 )
      {
         // Default cell is never set.
         return false;
      }

      // The cast requires the cell format built for this level to be a GridInfo.
      CellFormat cell = getCellFormat(level, detail);
      CrystalAssert.check(cell != null);

      return ( (GridInfo) cell ).isComplete();
   }

   /**
    * Edges start at -1, meaning no group border. first and last are the inclusive bounds of the
    * run that holds recordNumber.
    */
   void fillRecordBuffer(int recordNumber, RunWriter recordBuffer)
      throws TotallerException
   {
      recordBuffer.setLastEdge(-1);
      recordBuffer.setFirstEdge(-1);

      // Only the deepest level, getLevelCount() - 1, is consulted; its chain is walked below.
      GridInfo complete = (GridInfo) getCellFormat(m_dataSource
         .getLevelCount() - 1, recordNumber);

      recordBuffer.setLastEdge(complete.getEdge());

      int first = -1;
      int last = -1;

      if ( complete.hasSegments() )
      {
         // Find the segment that contains the record number.
         int i = 0;
         int gLength = complete.getHeight();
         boolean found = false;
         // rowStart adds up segment lengths. With lengths 3 and 4 from offset 10, record 12 falls
         // in [10,12] and record 14 in [13,16].
         int rowStart = complete.getStartOffset(false);
         for (; i < gLength; ++i)
         {
            int testStart = complete.getStart(i);
            int testLength = complete.getLength(i);
            if ( (recordNumber >= rowStart)
               && (recordNumber < (rowStart + testLength)) )
            {
               // The range keeps the record offset and the segment's own start separately.
               recordBuffer.setRange(rowStart, testStart, testLength);
               first = rowStart;
               last = rowStart + testLength - 1;
               found = true;
               break;
            }
            rowStart += testLength;
         }

         // A record past the last segment is an error rather than an empty range.
         if (!found)
         {
            throw new TotallerException(TotallerResources.getFactory(),
               "Record number does not map to a valid subtotaller");
         }
      }
      else
      {
         // A single run covers the record. Offset 5 with run length 3 gives first 5 and last 7.
         first = complete.getStartOffset(false);
         last = first + complete.getRunLength() - 1;
         recordBuffer.setRange(first, complete.getRunStart(),
            complete.getRunLength());
      }

      // Now notify the RecordBuffer of group borders.
      while ( complete != null )
      {
         // Each node in the chain whose run begins at first or ends at last reports its level as
         // an edge.
         int length = complete.getRunLength();
         int gLevel = complete.getLevel();
         int offset = complete.getStartOffset(false);

         if ( first == offset )
         {
            // This is the start of the range.
            recordBuffer.setFirstEdge(gLevel);
            if ( m_dataSource.isDebugEnabled() )
            {
               m_dataSource.getLogger().debug(
                  "GL " + gLevel + "  Start of " + complete.getLabel());
            }
         }

         if ( last == ( offset + length - 1 ) )
         {
            // This is the end of the range.
            recordBuffer.setLastEdge(gLevel);
            if ( m_dataSource.isDebugEnabled() )
            {
               m_dataSource.getLogger().debug(
                  "GL " + gLevel + "  End of " + complete.getLabel());
            }
         }

         if ( complete.isLastRun() )
         {
            // The last run of a level sets the override one level up.
            recordBuffer.recordOverride(complete.getLevel() - 1, true);
         }

         complete = (GridInfo) complete.getNext();
      }
   }

   /**
    * Level 0 passes no array. Otherwise findSubtotaller fills one group value per level.
    */
   public CellFormat getCellFormat(int level, int detail)
   {
      // Level 0 asks for the default summary.
      int[] groupValues = ( level == 0 ? null : new int[ level ] );
      TotalNode startNode = findSubtotaller(level, detail, groupValues);

      if ( startNode == null )
      {
         // Rows past the node count give null, not an exception.
         return null;
      }

      // Add the base group number to row values.
      IntPath subtotallerPath = new IntPath(groupValues).withOffset(
         getStartValue());

      return new RecordCursor(this, startNode, subtotallerPath);
   }

   public CellFormat findCellFormat(IntPath indices)
   {
      // Convert the external IntPath (which accounts for offset)
      // to a path relative to the top of this totaller.
      IntPath gPath = indices.relativeTo(getStartValue());

      if ( gPath.depth() == 0 )
      {
         // Return a cursor for the grand total.
         return new RecordCursor(this, m_subtotallers, indices);
      }

      TotalNode node = m_subtotallers.findSubtotallerByValues(gPath);

      return ( node == null ? null : new RecordCursor(this, node, indices) );
   }

   /**
    * Locates the subtotaller at the specified group level and row.
    * <p>When groupValues is not null, it receives the group value
    * for each level up to the group level.</p>
    */
   TotalNode findSubtotaller(int groupLevel, int row, int[] groupValues)
   {
      // The level must be below the level count; a level equal to it also throws.
      if ( groupLevel >= m_dataSource.getLevelCount() )
      {
         throw new IllegalArgumentException(
            "Illegal arugment in findSubtotaller:  groupLevel");
      }

      if ( row >= m_subtotallers.getNodeCount() )
      {
         return null;
      }

      // The root answers level 0, and groupValues is left untouched.
      if ( groupLevel == 0 )
      {
         Object topFormatter = null;
         return m_subtotallers;
      }

      return m_subtotallers.findSubtotaller(groupLevel, row, groupValues);
   }

   /**
    * Returns the path of the cell at the specified level and row.
    */
   public IntPath getSection(int summaryLevel, int row)
   {
      // The assertion means callers must pass a row within the node count.
      CellFormat cell = getCellFormat(summaryLevel, row);
      CrystalAssert.check(cell != null);

      return cell.getPath();
   }

   /**
    * Asks the subtotaller at the specified level and index for a new
    * CrossTabGrid for the specified <param>spec</param>.
    */
   public CrossTabGrid createGrid(int groupLevel, int index, CrossTabObject spec)
      throws TotallerException
   {
      TotalNode topFormatter = findSubtotaller(groupLevel, index,
         (int[]) null);

      return topFormatter.createGrid(spec);
   }

   /**
    * Adds a section to the subtotaller at the specified path.
    */
   public void addSection(IntPath gPath, ColorSink section)
      throws TotallerException
   {
      // A path of depth 0 addresses the root itself.
      if ( gPath.depth() == 0 )
      {
         m_subtotallers.addSection(section);
      }
      else
      {
         TotalNode topFormatter = m_subtotallers
            .findSubtotallerByValues(gPath);

         topFormatter.addSection(section);
      }
   }

   String getSubtotalText(int level) throws TotallerException
   {
      // Only the root's child is asked. A root with no child gives an empty label.
      BaseTotaller nextFormatter = m_subtotallers.getChild();
      if ( nextFormatter != null )
      {
         return nextFormatter.getSubtotaller(level).getTotalText();
      }
      else
      {
         return "";
      }
   }
}
