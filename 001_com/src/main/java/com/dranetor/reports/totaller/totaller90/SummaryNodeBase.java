package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IDataReceiver;
import com.torvevia.reports.dpom.IDataReceiverFactory;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.ConditionCrystalValueComparator;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.summaries.ISummaryLookup;
import com.dranetor.reports.totaller.summaries.Summary;
import com.dranetor.reports.totaller.summaries.SummaryManager;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * Base for one group node of the totaller: a contiguous row span (position, rowCount), its
 * condition range (startValue..endValue), the summaries kept for it and the data receivers fed its
 * rows.
 */
abstract class SummaryNodeBase implements ISummaryLookup {

   /**
    * -1 until a row offset has been assigned; RangeSummaryNode.mergeFrom treats -1 as unset when
    * taking the minimum.
    */
   protected int startOffset = -1;  // Start position in original table

   protected int position = -1;      // Nth range is positioned from this index
   protected int rowCount = 0;      // the range includes rowCount rows

   /**
    * level for this summary group in the condition group
    */
   private int groupLevel = -1;

   private CrystalValue startValue;     // start value of range
   private CrystalValue endValue;     // end   value of range

   protected boolean finished;

   /**
    * Shared sentinel; identity against it means receivers were never created for this node, and
    * being unmodifiable it must never be cleared or added to.
    */
   private static final List<IDataReceiver> EMPTY_RECEIVERS = Collections.unmodifiableList(new ArrayList<IDataReceiver>());

   /**
    * Initialized to EMPTY_RECEIVERS, set to new list of data receivers if it is empty.
    * list will contain all the data receivers associated with the group.
    * This will be used to clear the data receivers when the keys are updated.
    */
   private List<IDataReceiver> dataReceivers = EMPTY_RECEIVERS;

   SummaryNodeBase(CrystalValue inOwnedStartValue,
                   CrystalValue inOwnedEndValue) {
      // The values are owned by the node; finish() may drop them for non-top levels.
      this.startValue = inOwnedStartValue;
      this.endValue = inOwnedEndValue;
      finished = false;
   }
    
   void onStart() {
   }

   public abstract Totaller getTotaller();

   @Override
   public abstract SubtotalInfo getSubtotalInfo();

   /** The key under which the summary manager keeps this node's summaries. */
   private int lookupKey;

   @Override
   public int getLookupKey() {
      return lookupKey;
   }

   @Override
   public void setLookupKey(int key) {
      lookupKey = key;
   }

   public SummaryManager getSummaryManager() {
      return getTotaller().getSummaryManager();
   }

/*
===============================================================================
 *
 * Public access methods
 *
===============================================================================
*/
    
   public int getLevel() {
      return getSubtotalInfo().getGroupLevel();
   }

   public TotallerInfo getTotallerInfo() {
      return getTotaller().getInfo();
   }

   int getStartOffset() {
      return startOffset;
   }

   int getRowCount() {
      return rowCount;
   }

   int getPosition() {
      return position;
   }

   /**
    * Inclusive last position, e.g. position 10 with rowCount 3 gives 12; with rowCount 0 it is
    * position - 1.
    */
   int getEndPosition() {
      return position + (rowCount-1);
   }

   public CrystalValue getStartValue() {
      return startValue;
   }

   void setStartValue(CrystalValue set) {
      startValue = set;
   }

   public CrystalValue getEndValue() {
      return endValue;
   }

   public int getGroupLevel() {
      return groupLevel;
   }

/*
===============================================================================
 *
 * Public mutation methods
 *
===============================================================================
*/

   // *@param   set  new position of range

   void setPosition(int set) {
      this.position = set;
   }

   void setStartOffset(int set) {
      this.startOffset = set;
   }

   public void setGroupLevel(int set) {
      this.groupLevel = set;
   }

   boolean isMergeable() {
      return false;
   }

   boolean isRange() {
      return false;
   }

   boolean isHierarchical() {
      return false;
   }

   protected abstract FormulaValue getStartFormula() throws TotallerException;

   protected abstract FormulaValue getEndFormula() throws TotallerException;

   /**
    * Writes one debug line; indent adds four spaces per level, and compact omits the offset,
    * position and count.
    */
   void logNode(String message, boolean compact, boolean indent) {

      Logger logger = getTotallerInfo().getLogger();

      String start = (null == startValue) ? "Null" : startValue.toString();
      String end   = (null == endValue)   ? "Null" : endValue.toString();
      int level = getLevel();

      // Insert indentation depending on node depth

      String indentation = "";
      String nextLevel   = "    ";

      if (indent) {
         for (int i= 0; i < level; i++) {
            indentation += nextLevel;
         }
      }
        
      String msg = indentation + message + "  [" + level + "] " + start;

      // The end value is appended only when present, so single-value groups show just the start.
      if (endValue != null) {
         msg += " " + end;
      }

      if (!compact) {
         msg += "  SO " +  startOffset +
                " PT " +  position +
                "  # " +  rowCount;
      }
        
      logger.debug(msg);
   }

   CrystalValue getFieldValue(IAdvancedSummaryField field)
      throws TotallerException {

      return getSummaryManager().getValue(this, field);
   }

   Summary getSummary(IAdvancedSummaryField field)
      throws TotallerException {

      return getSummaryManager().getSummaryForField(this, field);
   }
    
    
  /**
   * Process one data row.
   * The row is added to the summaries (flagged as first row when it is
   * the first one of this node) and sent to the data receivers.
   * <p>
   * @param values row of values
   * 
   * @exception TotallerException if summarizing or a data receiver fails
   * 
   */
   public void processRow( IRow values )
      throws TotallerException {

      // ensure data receivers have been initialized
      if ( dataReceivers == EMPTY_RECEIVERS ) {
         // Receivers are made on the first row, not at construction, so nodes that never get rows
         // never create any.
         createDataReceivers();
      }
      SubtotalInfo subtotalInfo = getSubtotalInfo();
      // Counted before summarizing so the first row of the node sees rowCount == 1.
      rowCount++;
      // The count grows and receivers still get the row even when summaries are disabled or
      // absent.
      if ( subtotalInfo.isIncluded() ) {
         if ( subtotalInfo.hasSummaries() ) {
            boolean firstRow = (rowCount == 1);
            this.getSummaryManager().processRow(this, values, firstRow);
         }
      }

      try {
         sendRow(values);
      } catch (DataProcessingException de) {
         throw new TotallerException(
               "JRC00003613", 
               "", de);
      }
   }
    
   /*
    * start of "EVENT" code
    * tells me when I have completed
    */

   // allocated lazily, since most nodes have no ITotallerEventListeners
   private ArrayList<ITotallerEventListener> eventListeners = null;

   /**
    * Listeners are kept in insertion order; with avoidDuplicates an equal listener already present
    * is not added again.
    */
   public void addListener(
      ITotallerEventListener listener,
      boolean avoidDuplicates) {

      //Lazy allocation
      if (eventListeners == null)
         eventListeners = new ArrayList<ITotallerEventListener>();


      if (avoidDuplicates)
         for (Object listenerTest : eventListeners) {
            if (listener.equals(listenerTest))
               return;
         }

      eventListeners.add(listener);
   }

   public boolean isFinished() {
      return finished;
   }

   /*
    * finish() informs all listeners that the processing has
    * terminated.  No more rows will be processed.
    * Any summaries must be finished.
    * Calling finish more than once has no further effect.
    *
    * Throws:
    * TotallerException
    */
   void finish()
      throws TotallerException {

      // Guard that makes a second finish() a no-op, so summaries are not finished twice and
      // listeners are not notified twice.
      if (finished) {
         return;
      }
      
      // Set before the work below, so a failure after this point still leaves the node marked
      // finished.
      finished = true;

      // finish summaries
      this.getSummaryManager().evaluateLookup(this);
         
      // release the start/end values if we do not need to
      if ((getLevel() != 0) && !getTotallerInfo().needToKeepConditionFieldValues()) {
          // Level 0 always keeps its values; lower levels drop them unless the totaller info says
          // condition values are still needed.
          startValue = null;
          endValue = null;
      }

      try {
         // Receivers are told no more records come only after the summaries are finished.
         notifyNoMoreRecords();
      } catch (DataProcessingException ex) {
         throw new TotallerException(
               "JRC00003614", "", ex);
      }
      
      //
      // if there are any listeners, inform them.
      //
      if (null != eventListeners) {

         for (ITotallerEventListener listener : eventListeners) {
            // Listeners are notified last, after summaries and receivers are complete.
            listener.onEvent(TotallerEvent.ZERO);
         }
      }
   }
    
   /**
    * create data receivers for the group
    */
   private void createDataReceivers() {
      // A null factory list leaves an immutable empty list, which ends the lazy check in
      // processRow without ever being cleared.
      List factories = getSubtotalInfo().getDataReceiverFactories();
      if (factories != null) {
         dataReceivers = new LinkedList<IDataReceiver>();
         Iterator iter = factories.iterator();
         while(iter.hasNext()) {
            IDataReceiverFactory factory = (IDataReceiverFactory)iter.next();
            IDataReceiver dataReceiver = factory.createDataReceiver();
            dataReceivers.add(dataReceiver);
         }
      } else {
         dataReceivers = Collections.emptyList();
      }
   }

   /**
    * notify data receivers that no more records are expected
    * @throws DataProcessingException
    */
   private void notifyNoMoreRecords() throws DataProcessingException {
      Iterator iter = dataReceivers.iterator();
      while(iter.hasNext()) {
         IDataReceiver dataReceiver = (IDataReceiver)iter.next();
         dataReceiver.noMoreRecords();
      }
   }

   /**
    * send one row of data received to the data receivers
    * @param row the record to send
    * @throws DataProcessingException
    */
   private void sendRow(IRow row) throws DataProcessingException {
      Iterator iter = dataReceivers.iterator();
      while(iter.hasNext()) {
         IDataReceiver dataReceiver = (IDataReceiver)iter.next();
         dataReceiver.oneMoreRecord(row);
      }
   }

   /**
    * set the group key for the data receivers
    * @throws TotallerException 
    */
   void updateKeys() throws TotallerException {

      // The key is built from this node's level and current position, so position must be final
      // before this is called.
      GroupPath key = getTotaller().getGroupPath(getLevel(), position);

      try {
         for (IDataReceiver dataReceiver : dataReceivers) {
            dataReceiver.updateKey(key);
         }
      } catch (DataProcessingException e) {
         throw new TotallerException(
               "JRC00003615", "", e);
      }
      //release the data receivers ref in the group
      if (dataReceivers != EMPTY_RECEIVERS) {
         // The list is emptied after the keys are set; rows or end-of-data sent afterwards reach
         // no receiver, and processRow will not recreate them because the list is no longer the
         // sentinel.
         dataReceivers.clear();
      }
   }

   
   /**
    * 
    * compares the start and end values of this summary node with the given ones
    */
   public int compareValues(
      CrystalValue otherStart,
      CrystalValue otherEnd)
   {
      CrystalValue thisStart = startValue;
      CrystalValue thisEnd = endValue;
      
      CrystalValue s1=thisStart;
      CrystalValue s2=otherStart;
      CrystalValue f1=thisEnd;
      CrystalValue f2=otherEnd;

      SubtotalInfo info = getSubtotalInfo();
      // For reverse order the operands are swapped, not the result negated, so the null rules
      // below flip too.
      if(info.isDescendingOrder())
      {
         //reverse the compare order
         s1 = otherStart;
         s2 = thisStart;
         f1 = otherEnd;
         f2 = thisEnd;
      }
      
      // A null start sorts before any non-null start; two nulls are equal.
      if(s1==null)
      {
         return s2==null ? 0 : -1;
      }
      
      if(s2==null)
      {
         return 1;
      }
      
      ConditionCrystalValueComparator cmp = info.getComparator();
      
      int result = cmp.compare(s1, s2);
      if( result == 0)
      {
         // Ends are only compared when starts tie; a null end sorts first, but a null f2 with
         // non-null f1 goes straight to the comparator.
         if( f1 == null )
            return f2==null ? 0 : -1;
            
         return cmp.compare(f1, f2);
      }

      return result;
   }
   
   protected boolean isConditionAbsent() {
      return getTotallerInfo().getLevelCount() <= 1;
   }
}
