package com.dranetor.reports.queryengine;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.RowSetRuntimeException;
import com.torvevia.reports.jdbinterface.common.FieldValue;
import com.torvevia.reports.jdbinterface.common.LinkOperandType;
import com.torvevia.reports.jdbinterface.common.LinkOperator;
import com.torvevia.reports.jdbinterface.common.RangeNodeType;
import com.torvevia.reports.jdbinterface.common.RangeOperator;
import com.dranetor.reports.common.QueryEngineException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.queryengine.collections.Rowsets;

import java.io.OutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Provides functionality common to most IRowset implementations.
 */
public abstract class RowsetBase extends QEBase implements IRowset, IRowsetHierarchy
{
   /**
    * Cursor state meaning the rowset is closed back to its start; close() sets it and moveInternal
    * treats a failed forward fetch from here as a null lookup.
    */
   protected static final int POS_BEFORE_FIRST   = 0;
   
   /**
    * The only position value counted as "on a row". Cursor movement does not count rows: every
    * successful move leaves the position at this value, and moveInternal increments from
    * POS_BEFORE_FIRST to reach it.
    */
   protected static final int POS_FIRST_ROW      = 1;
   
   /** Use this value for current position to mean that it's currently before the start of the rowset. */
   protected static final int POS_BEFORE_START   = Integer.MAX_VALUE - 10;
   
   /** Use this value for current position to mean that it's currently past the end of the rowset. */
   protected static final int POS_AFTER_END      = Integer.MAX_VALUE - 9;
   
   /** Use this value for current position to mean that it's currently not in a valid position. */
   protected static final int POS_INVALID        = Integer.MAX_VALUE;   
   
   /** The parent rowset, or null. */
   protected IRowset     parentRowset      = null;
   
   /** Contains all child rowsets. */
   protected Rowsets     childRowsets      = new Rowsets();
   
   /** Maps column names to column objects. */
   protected Map<String,IRowsetColumn> columnsByName = null;
   
   /** Lookup order for child rowsets. */
   protected ChildLookupOrder childLookupOrder = ChildLookupOrder.allCombinations;
   
   /**
    * Reported by isRoot() and set by setLazy() (the query plan passes whether its join is inner);
    * isOptional() reads it too.
    */
   protected boolean enabled = true;

   /** Whether a wrapper that closes this rowset also owns its source rowset. */
   protected boolean ownsSource = false;
   
   /**
    * Link expression to the parent rowset. Whenever it is replaced, rangeInfoNode is cleared so
    * that the range info is rebuilt on the next move.
    */
   protected ILinkNode linkNode = null;
   
   /** 
    * This holds a range info node cursor that has been converted from linkNode.
    */
   protected IRangeInfoNode rangeInfoNode = null;
   
   /** 
    * Current position in the rowset, using the above magic values to represent pre-open/past-end 
    * states as well as actual cursor positions. 
    */
   protected int position = Integer.MAX_VALUE;
   
   /**
    * This field shows rather if the Row is located after the last row or if
    * the row has no linkings to parent table (as it has no parent)
    */
   protected boolean nullLookup = false;

   /**
    * Rows up to this position have their column values cached; 0 caches nothing. Once the reader
    * is exhausted within the cache, closed is set and rowCounter holds the number of rows, so
    * later passes read from the cache.
    */
   protected int cacheSize = 0;
   protected boolean closed = false;
   protected int rowCounter = 0;
   
   /**
    * No linking found, we are waiting for parentRowset to drive iteration.
    */
   protected boolean parentDriven = false;
   
   /**
    * Flag passed to the value comparisons made in row matching.
    */
   protected boolean caseInsensitive = false;
   
   /**
    * Set to 5000 by setParent() when needsFetchDelay() is true; not otherwise read here.
    */
   int fetchTimeout = 0;
   boolean busy = false;
   int pendingCount = 0;
   
   /**
    * A HashSet, so registering the same listener twice has no effect and each listener is notified
    * once per change.
    */
   Collection<IRowset.IRowsetColumnChangeListener> columnChangeListeners = new HashSet<IRowset.IRowsetColumnChangeListener>();
   
   public RowsetBase(Session session)
   {
      super(session);
   }
   
   /** 
    * Called during open to open the underlying data stream. 
    * 
    * @throws QueryEngineException 
    */
   protected abstract void doOpen() throws QueryEngineException;
   
   /** Returns true if previous row movement is supported in this moveablity. */
   abstract boolean canMovePrevLast();
   
   abstract boolean supportsBackward();
   
   /** 
    * Move to the next or previous rows from the underlying data stream.
    * 
    * @param forward If true, move forward; move backward if false.
    * @return true if fetched, false if end of data
    */
   abstract boolean fetchNext(boolean forward) throws QueryEngineException;
   
   /** Move to before first. */
   abstract void doMoveFirst() throws QueryEngineException;
   
   /** Move to after last. */
   abstract void doMoveLast() throws QueryEngineException;
   
   /** 
    * Read the value for the given column from the underlying data stream.
    * 
    * @param col Column to read
    * @return Field value if found; null if not found.
    */
   abstract CrystalValue readColumnValue(RowsetColumn col) throws QueryEngineException;
   
   /** Reopen the rowset; un-dispose it. */
   public synchronized void reopenIfOpened()
   {
      // Refresh is a no-op for a rowset that was never opened, and it never recurses into children
      // in that case.
      try
      {
         // Don't open if we haven't already been opened.
         if (isUninitialized())
            return;
         
         // open the connection
         doOpen();
      }
      catch (QueryEngineException qe)
      {
         // Checked failures are wrapped as unchecked exceptions, because reopenIfOpened declares no
         // checked exceptions.
         throw new RowSetRuntimeException("JRC00003102", null, qe);
      }
      
      // open up all of the child rowsets as well
      for (IRowset child: childRowsets)
         child.reopenIfOpened();
   }
   
   /** 
    * Dispose the rowset and its children; equivalent to calling reopenIfOpened.
    * 
    * @see com.dranetor.reports.queryengine.RowsetBase#reopenIfOpened()
    */
   @Override
   public synchronized void dispose()
   {
      // Only reopens; children are reopened as well through reopenIfOpened.
      reopenIfOpened();
   }
   
   public IRow getRow(IRow row)
   {
      // The argument is ignored; each call returns a fresh Row bound to this rowset.
      return createRow();
   }
   
   /** Close up the current rowset; this is synchronous. */
   @Override
   public synchronized void close() throws QueryEngineException
   {
      // Already closed: this skips the child reset and the move on the underlying stream.
      if (position == POS_BEFORE_FIRST)
         return;
      // Children are reset before the stream moves, because their link values depend on this
      // rowset's current row.
      prepareFetch();
      doMoveFirst();
      position = POS_BEFORE_FIRST;
   }
   
   /** Bring the underlying data stream to the end; this is synchronous. */
   @Override
   public synchronized void fetch() throws QueryEngineException
   {
      // Already at the end, so there is nothing to drain.
      if (position == POS_AFTER_END)
         return;
      
      prepareFetch();
      doMoveLast();
      position = POS_AFTER_END;
   }
   
   /**
    * Moves the rowset back to its start and onto the first matching row.
    * <p>
    * This method is a little tricky b/c it will <b>reset</b> the rowset to the first row if there are any.  This may
    * seem counter-intuitive, but we must do this to prevent the rowset from losing its (possible) first row.
    * 
    * @return boolean
    * @throws QueryEngineException
    */
   @Override
   public synchronized boolean isEof() throws QueryEngineException
   {
      // Already positioned on a row, so this reports success without moving the cursor.
      if (this.position == POS_FIRST_ROW)
         return true;
      
      // If we're parent-driven, there is no cursor to reset, so handle this case early.
      if (this.parentDriven)
      {
         // A parent-driven rowset has no cursor of its own; it only resets its children and marks
         // itself as on a row.
         prepareFetch();
         this.position = POS_FIRST_ROW;
         return true;
      }
      
      // Get the range info.  If a NullLookupValueException is thrown, mark a null lookup.
      if ((this.linkNode == null) != (this.rangeInfoNode == null))
      {
         try
         {
            computeRangeInfo();
         }
         catch (NullLookupValueException e)
         {
            this.nullLookup = true;
            this.position = POS_AFTER_END;
         }
      }
      
      // Note: using reset() here doesn't work, because it sets parentDriven.
      close();   
      // close() moved back to POS_BEFORE_FIRST, so this lands on the first row that passes the
      // range filter, or returns false when there is none.
      return moveNext(); 
   }
   
   public synchronized boolean moveNext()
   {
      // Moving forward again from past the end is an error rather than returning false.
      if (position == POS_AFTER_END)
         throw new RowSetRuntimeException("JRC00000815", "", QueryEngineResources.getFactory(), "PastEndOfRowset");
      
      if (position == POS_INVALID)
         throw new RowSetRuntimeException("JRC00000816", "", QueryEngineResources.getFactory(), "CurrentPositionNotValid");
      
      // In the parentDriven case, the parent rowset will use this method to seek the child rowset, 
      // but this method should return false if we're at BOF or EOF.
      if (parentDriven)
      {
         // Parent-driven rowsets follow a one-row cycle: before-first moves onto the row, and any
         // other position moves past the end.
         if (position == POS_BEFORE_FIRST)
         {
            position = POS_FIRST_ROW;
            return true;
         }
         else
         {
            // in the parentDriven case, moving past the end is always a legitimate operation
            position = POS_AFTER_END;
            return false;
         }
      }
      
      // Checked failures are converted to unchecked ones to fit the moveNext signature.
      try 
      {
         return moveInternal(true);
      }
      catch (QueryEngineException qe)
      {
         throw new RowSetRuntimeException("JRC00003103", null, qe);
      }
      
   }
   
   @Override
   public synchronized boolean hasNext() throws QueryEngineException
   {
      // Backward movement is refused up front on forward-only rowsets.
      if (!canMovePrevLast())
         throw new RowsetException("JRC00000817", "", QueryEngineResources.getFactory(),
                                    "MovePrevLastNotSupported");
      
      if (position == POS_BEFORE_FIRST)
         throw new RowsetException("JRC00000818", "", QueryEngineResources.getFactory(), "PastEndOfRowset");
      
      if (position == POS_INVALID)
         throw new RowsetException("JRC00000819", "", QueryEngineResources.getFactory(), "CurrentPositionNotValid");
      
      // In the parentDriven case, the parent rowset will use this method to move the child rowset, but we should
      // return false when we're at BOF or EOF.  
      if (parentDriven)
      {
         // This mirrors the forward case: past-end steps back onto the single row, and anything
         // else goes to before-first.
         if (position == POS_AFTER_END)
         {
            position = POS_FIRST_ROW;
            return true;
         }
         else
         {
            position = POS_BEFORE_FIRST;
            return false;
         }
      }
      
      // Steps backward until a row passes the range filter.
      return moveInternal(false);
   }
   
   @Override
   public synchronized boolean isOpen() throws QueryEngineException
   {
      // This reads POS_BEFORE_START as success without moving the cursor, a state that no method
      // shown here ever sets.
      if (position == POS_BEFORE_START)
         return true;
      
      // Reaching the last row needs a backward step, so forward-only rowsets are refused.
      if (!canMovePrevLast())
         throw new RowsetException("JRC00003104", "", QueryEngineResources.getFactory(), "MovePrevLastNotSupported");
      
      // If a parent rowset is driving us, there is no cursor of our own to move.
      if (parentDriven)
         return isEof();
      
      // Move past the end, then step back onto the last row.
      fetch();
      // The previous fetch() left the position at POS_AFTER_END, so this backward move lands on
      // the last matching row.
      return hasNext();
   }
   
   @Override
   public synchronized Object getCurrentValue() throws QueryEngineException
   {
      return null;
   }
   
   @Override
   public synchronized void seek(Object key) throws QueryEngineException
   {
   }
   
   public synchronized boolean isBOF()
   {
      try
      {
         // Any null lookup, or a closed connection, also reads as BOF, so callers see an empty
         // rowset.
         return nullLookup || position == POS_BEFORE_FIRST || !isConnectionOpen();
      }
      catch (QueryEngineException qe)
      {
         throw new RowSetRuntimeException("JRC00003105", null, qe);
      }
   }
   
   public synchronized boolean isEOF()
   {
      try
      {
         // As with isBOF, a null lookup or a closed connection reads as EOF.
         return nullLookup || position == POS_AFTER_END || !isConnectionOpen();
      }
      catch (QueryEngineException qe)
      {
         throw new RowSetRuntimeException("JRC00003106", null, qe);
      }
   }
   
   /**
    * Returns <b>true</b> if the current position is on the first row of the rowset.
    * 
    * @return boolean
    */
   public synchronized boolean isOnFirstRow()
   {
      return this.position == POS_FIRST_ROW;
   }
   
   /**
    * Returns <b>true</b> if the current position is before the start of the rowset.
    * 
    * @return boolean
    */
   public synchronized boolean isBeforeFirst()
   {
      return this.position == POS_BEFORE_START;
   }
   
   @Override
   public Collection<IParameterValue> getParameterValues() throws QueryEngineException
   {
      return null;
   }

   /* 
    * @see com.dranetor.reports.queryengine.IRowsetHierarchy#getParent()
    */
   @Override
   public IRowset getParent() throws QueryEngineException
   {
      return parentRowset;
   }
   
   @Override
   public void setParent(IRowset parent) throws QueryEngineException
   {
      parentRowset = parent;
      
      // Fetch timeout is set only here; setParentRowsetDirect skips this check.
      if (needsFetchDelay()) 
      fetchTimeout = 5000;
   }
   
   /**
    * Sets the parent without the fetch-delay check done by setParent.
    */
   public void setParentRowsetDirect(IRowset p_parent)
   {
      parentRowset = p_parent;
   }

   /** Return the child rowsets. */
   @Override
   public Collection<IRowset> getChildRowsets() throws QueryEngineException
   {
      return childRowsets;
   }
   
   /** Throws UnsupportedOperationException. */
   public int getPageCount()
   {
      throw new UnsupportedOperationException();
   }
   
   /** Throws UnsupportedOperationException. */
   public int getRowSize()
   {
      throw new UnsupportedOperationException();
   }
    
   @Override
   public int getRowCount()
   {
      return 0;
   }
   
   /**
    * Return the range of the rowset's data as a String.
    * <p>
    * This base implementation returns null.
    */
   @Override
   public String getStringValue(int startRow, int endRow) throws QueryEngineException
   {
      return null;
   }

   /**
    * Method for writing this rowset's data to the given stream; does nothing here.
    */
  @Override
  public void writeTo(OutputStream stream, int encoding, int bufferSize) throws QueryEngineException {}
   
   @Override
   public Object writeToWithFlags(OutputStream stream, int encoding, int bufferSize,
                int cRows) throws QueryEngineException
   {
      return null;
   }
   
   @Override
   public ILinkNode getParentLink() throws QueryEngineException
   {  
      return linkNode;
   }
   
   @Override
   public synchronized void setParentLink(ILinkNode link) throws QueryEngineException
   {
      linkNode = link;
      // Forces computeRangeInfo on the next move, because the old range info came from the
      // previous link.
      rangeInfoNode = null;
   }
   
   /**
    * Clear up the link and reset the rowset as if it had just been created.
    */
   @Override
   public synchronized void refresh() throws QueryEngineException
   {
      // Back to a state where the rowset must be repositioned; moveNext throws until close() or
      // isEof() sets a usable position.
      parentDriven = false;
      nullLookup = false;
      position = POS_INVALID;
      resetChildren();
      rangeInfoNode = null;
      // Listeners are notified after every refresh, which reset() and every row fetch also trigger
      // on child rowsets.
      notifyColumnChanged();
   }
   
   /**
    * Prepare the rowset for parent-driven linking.
    */
   @Override
   public synchronized void reset()
   {
      try
      {
         refresh();
         // These two flags are set after refresh(), because refresh() clears parentDriven and sets an
         // invalid position.
         parentDriven = true;
         position = POS_FIRST_ROW;
         for (IRowset child: childRowsets)
         {
            // Children must implement IRowsetHierarchy; link() enforces this when they are added.
            CrystalAssert.ASSERT(child instanceof IRowsetHierarchy);
            ((IRowsetHierarchy) child).reset();
         }
      }
      catch (QueryEngineException qe)
      {
         // Checked failures are wrapped as unchecked exceptions, as in reopenIfOpened, because the
         // row set's reset declares no checked exceptions.
         throw new RowSetRuntimeException("JRC00003102", null, qe);
      }
   }
   
   /** Returns true if we expect the parent to drive movement. */
   boolean isParentDriven()
   {
      return parentDriven;
   }
   
   /** Change the parent and link object. */
   @Override
   public synchronized void link(IRowset rowset, ILinkNode linkObject) throws QueryEngineException
   {
      // Null rowsets are rejected before any state changes.
      if (rowset == null)
         throw new IllegalArgumentException();
      
      if ( !(rowset instanceof IRowsetHierarchy) )
         throw new RowsetException("JRC00000821", "", QueryEngineResources.getFactory(), 
                              "ChildRowsetsNotSupported");  
      
      // Adding a child a second time does not duplicate it; it only replaces its parent and link.
      IRowsetHierarchy child = (IRowsetHierarchy) rowset;
      // If we're replacing the existing link, then just overwrite it.
      if (!childRowsets.contains(rowset))
         childRowsets.addItem(rowset);
      
      // Make this rowset the parent of the child
      child.setParent(this);
      // Setting the link clears the child's cached range info, so it is rebuilt from the new link
      // on its next move.
      child.setParentLink(linkObject);
      
      notifyColumnChanged();
   }
   
   @Override
   public ChildLookupOrder getLookupOrder() throws QueryEngineException
   {
      return childLookupOrder;
   }
   
   @Override
   public void setLookupOrder(ChildLookupOrder p_childLookupOrder) throws QueryEngineException
   {
      childLookupOrder = p_childLookupOrder;
   }
   
   @Override
   public boolean isRoot()
   {
      return enabled;
   }
   
   @Override
   public void setLazy(boolean val) throws QueryEngineException
   {
      enabled = val;
   }
   
   @Override
   public synchronized void restorePosition() throws QueryEngineException
   {
      if (position == POS_INVALID || position == POS_AFTER_END)
         close();
   }

   /**
    * True when moving this rowset is its only step: it is not on a row yet (its children have no
    * parent row to link to, though one opened at its creation, as a command's, is not at its end),
    * or all its children are driven by its rows.
    */
   @Override
   public boolean areChildrenJoined() throws QueryEngineException
   {
      if (childRowsets.isEmpty())
         return false;
      if (isBOF())
         return true;
      for (IRowset child : childRowsets)
      {
         if (!(child instanceof RowsetBase) || !((RowsetBase) child).isParentDriven())
            return false;
      }
      return true;
   }

   /**
    * A rowset whose parent row may go without it, as isRoot reads the flag: the query plan clears it
    * (setLazy(false)) for an inner join (QueryPlan.setInnerJoin, join type value 1), which a parent row
    * needs a child row for, and propagates that up to the parents of such a child.
    */
   @Override
   public boolean isOptional()
   {
      return enabled;
   }

   public int getPosition()
   {
      return position;
   }
   
   /**
    * Does this rowset need special-case handling before evaluating parent-child relations that work
    * around the fact that the database may not be sufficiently prepared to have such operations performed
    * on it yet?
    * 
    * @return boolean
    */
   public boolean needsFetchDelay() throws QueryEngineException
   {
      return false;
   }
   
   // ----------------------------------------------------------
   //                       Internal Methods
   // ----------------------------------------------------------
   
   protected boolean isConnectionOpen() throws QueryEngineException
   {
      return getOpenState() == OpenState.OPEN;
   }

   protected boolean isUninitialized() throws QueryEngineException
   {
      return getOpenState() == OpenState.CLOSED;
   }
   
   /**
    * This method moves (forwards or backwards) until we find a row that matches all the filtering.
    * We return true if we moved, false if no more rows.
    * 
    */
   protected boolean moveInternal(boolean forward) throws QueryEngineException
   {
      if (!isConnectionOpen())
         throw new RowsetException("JRC00000822", "", QueryEngineResources.getFactory(),
                           "ConnectionNotOpen");
      
      // In case the user didn't call reset(), check for a NULL lookup.
      if ((linkNode == null) != (rangeInfoNode == null))
      {
         try
         {
            computeRangeInfo();
         }
         catch (NullLookupValueException e)
         {
            nullLookup = true;
            this.position = POS_AFTER_END;
            return false;
         }
      }
      
      // where this move started
      int startPosition = position;

      do
      {  
         // The position is advanced before the fetch. From POS_BEFORE_FIRST (0) this gives
         // POS_FIRST_ROW (1); rejected rows keep incrementing past 1.
         position++;
         
         // Children are reset before every fetch, even for rows the filter later rejects.
         prepareFetch();
         
         // Actually fetch the next row.
         if (!fetchNext(forward))
         {
            if (forward)
            {  
               // A forward fetch that fails on its very first attempt means the rowset is empty
               // for this link, so it is marked as a null lookup.
               if (startPosition == POS_BEFORE_FIRST)
                  nullLookup = true;
               position = POS_AFTER_END;
            }
            else
            {
               // After the increment the position can never equal POS_AFTER_END here, so a
               // backward move never sets nullLookup.
               if (position == POS_AFTER_END)
                  nullLookup = true;
               position = POS_BEFORE_FIRST;
            }
            return false;
         }
      }
      while (rangeInfoNode != null && !evaluateRangeNode(rangeInfoNode));
      return true;
   }

   /** Before the cursor moves to another row: that row's values come new to the children. */
   protected void resetForMove() throws QueryEngineException
   {
      prepareFetch();
   }

   protected void prepareFetch() throws QueryEngineException
   {
      // Since this is a new row, we have to refresh all the child rowsets.  Their link info will have changed.
      resetChildren();
   }

   /** Refresh all the child rowsets. */
   protected void resetChildren() throws QueryEngineException
   {
      for (IRowset child: childRowsets)
      {
         CrystalAssert.ASSERT(child instanceof IRowsetHierarchy);
         ((IRowsetHierarchy) child).refresh();
      }
   }
   
   /**
    * Compute the IRangeNodeInfo cursor from our linkNode 
    */
   protected void computeRangeInfo() throws QueryEngineException
   {
      // Cleared first, so that if buildRangeInfo throws (for example on a null link value), no
      // stale range info remains.
      rangeInfoNode = null;
      rangeInfoNode = buildRangeInfo(linkNode);
   }
   
   /** Convert ILinkNodes to IRangeInfoNodes. */
   protected IRangeInfoNode buildRangeInfo(ILinkNode linkNode) throws QueryEngineException
   {
      if (linkNode == null)
         return null;
      
      LinkOperator op = linkNode.getOperator();
      
      switch (op.value())
      {
         // Values 1 and 2 are combined with LinkOperator.and: for and, the right subtree is added
         // to the left subtree; otherwise it is removed from it. Both operands must be subtrees.
         case 1:
         case 2:
         {
            if ( (linkNode.getRightOperandType() == LinkOperandType.subtree) && 
                 (linkNode.getLeftOperandType() == LinkOperandType.subtree) )
            {
               // Both operands are subtrees: combine their range info
               ILinkNode left = linkNode.getLeftNode();
               ILinkNode right = linkNode.getRightNode();
               
               if (left != null && right != null)
               {
                  IRangeInfoNode leftRangeInfo = buildRangeInfo(left);
                  IRangeInfoNode rightRangeInfo = buildRangeInfo(right);
                  
                  if (op == LinkOperator.and)
                  {
                     leftRangeInfo.addChild(rightRangeInfo);
                  }
                  else
                  {
                     leftRangeInfo.removeChild(rightRangeInfo);
                  }
                  return leftRangeInfo; 
               }
               else
               {
                  CrystalAssert.ASSERT(false);
                  throw new RowsetException("JRC00000824","", QueryEngineResources.getFactory(),
                     "UnableToLinkChildToParentRowset");
               }
            }
            else
            {
               CrystalAssert.ASSERT(false);
               throw new RowsetException("JRC00000823","", QueryEngineResources.getFactory(),
                  "UnableToLinkChildToParentRowset");
            }
         }
            
         // Comparison operators: each side must be a field or a literal, and at least one field
         // must belong to this rowset.
         case 4:
         case 8:
         case 16:
         case 32:
         case 64:
         case 128:
         {
            LinkOperandType leftType = linkNode.getLeftOperandType();
            LinkOperandType rightType = linkNode.getRightOperandType();
            
            if (leftType == LinkOperandType.subtree || rightType == LinkOperandType.subtree)
            {
               CrystalAssert.ASSERT(false);
               throw new RowsetException("JRC00000825","", QueryEngineResources.getFactory(), 
                  "UnableToLinkChildToParentRowset");
            }
            
            
            IDatabaseField leftField = null;
            IDatabaseField rightField = null;
            CrystalValue leftValue = null;
            CrystalValue rightValue = null;
            
            // handle either field or literal on the left side of the expression
            if (leftType == LinkOperandType.field)
            {   
               leftField = linkNode.getLeftField();
               if (leftField == null)
               {
                  CrystalAssert.ASSERT(false);
                  throw new RowsetException("JRC00000826","", QueryEngineResources.getFactory(), 
                     "UnableToLinkChildToParentRowset");
               }
               
               // Get the value from the parent rowsets.  If it is found there, the field does not
               // belong to this rowset.
               FieldLookupResult findResult = new FieldLookupResult();
               // A field that a parent rowset has is replaced by its current value there and is no
               // longer treated as a field of this rowset.
               leftValue = findFieldValue(leftField, findResult); 
               if (findResult.found)
                  leftField = null; 
            }
            else if (leftType == LinkOperandType.literal)
               leftValue = linkNode.getLeftValue();
            else
            {
               CrystalAssert.ASSERT(false);
               throw new RowsetException("JRC00000827","", QueryEngineResources.getFactory(), 
                  "UnableToLinkChildToParentRowset");
            }
            
            // handle either field or literal on the right side of the expression
            if (rightType == LinkOperandType.field)
            {   
               rightField = linkNode.getRightField();  
               if (rightField == null)
               {
                  CrystalAssert.ASSERT(false);
                  throw new RowsetException("JRC00000828","", QueryEngineResources.getFactory(), 
                     "UnableToLinkChildToParentRowset");
               }
               
               // Get the value from the parent rowsets.  If it is found there, the field does not
               // belong to this rowset.
               FieldLookupResult findResult = new FieldLookupResult();
               rightValue = findFieldValue(rightField, findResult); 
               if (findResult.found)
                  rightField = null; 
            }
            else if (rightType == LinkOperandType.literal)
               rightValue = linkNode.getRightValue();
            else
            {
               CrystalAssert.ASSERT(false);
               throw new RowsetException("JRC00000829","", QueryEngineResources.getFactory(), 
                  "UnableToLinkChildToParentRowset");
            }
            
            // If both sides resolved to parent values or literals, there is nothing in this rowset
            // to filter on.
            if (leftField == null && rightField == null)
            {
               CrystalAssert.ASSERT(false);
               throw new RowsetException("JRC00000830","", QueryEngineResources.getFactory(), 
                  "UnableToLinkChildToParentRowset");
            }
            
            IDatabaseField field = null;   // the field from this cursor of which to ask value
            CrystalValue   value = null;   // the value to compare to
            RangeOperator  cmp = RangeOperator.equal;             //the comparison operator
            
            // The operator is written for "left op right". When only the right side is this
            // rowset's field, the operator is mirrored: "5 < f" becomes "f > 5".
            boolean reverse = true; // true when the field is on the right side
            if (leftField != null)
            {
               field = leftField;    // This is the field we will ask the current value of
               
               if (rightField != null)
               {
                  // The rightField isn't in this rowset, so we must make an IFieldValue
                  // out of the IField.
                  value = FieldValue.fromFieldValue(rightField.getFieldInfo());
               }
               else
                  value = rightValue;
               reverse = false;
            }
            else
            {
               field = rightField;
               value = leftValue;
            }
            
            // A missing value, for example a parent field that was not found or a null literal,
            // gives NullLookupValueException, which callers turn into an empty rowset.
            if (null == value)
            {
               // Can't build a range comparison if the value is NULL.
               throw new NullLookupValueException("JRC00000831");
            }
            
            switch (op.value())
            {
               case 4: 
                  cmp = RangeOperator.equal;
                  break;
               case 8:
                  cmp = RangeOperator.notEqual;
                  break;
               case 16:
                  cmp = reverse ? RangeOperator.greaterThan : RangeOperator.lessThan;
                  break;
               case 64:
                  cmp = reverse ?  RangeOperator.lessThan : RangeOperator.greaterThan;
                  break;
               case 32:
                  cmp = reverse ? RangeOperator.notLessThan : RangeOperator.notGreaterThan;
                  break;
               case 128:
                  cmp = reverse ? RangeOperator.notGreaterThan : RangeOperator.notLessThan;
                  break;
               default:
                  break;
            }
            
            RangeInfoNode rangeInfo = new RangeInfoNode(session);
            rangeInfo.setNodeType(RangeNodeType.fieldRange);
            rangeInfo.setField(field);
            rangeInfo.setOperator(cmp);
            rangeInfo.setValue(value);
            
            return rangeInfo;
         }
         
         default:
            throw new RowsetException("JRC00000832","", QueryEngineResources.getFactory(), 
               "UnableToLinkChildToParentRowset");
      }
   }
   
   class FieldLookupResult
   {
      boolean found;
   }
   
   /**
    * Search the parent rowsets of this rowset for the given field's value.
    * 
    * @param field Field to search for
    * @param findResult Out: Did we find the value?
    * @return CrystalValue from the field; null if it couldn't be found: Consult found data member
    * @throws QueryEngineException
    */
   CrystalValue findFieldValue(IField field, FieldLookupResult findResult) throws QueryEngineException
   {
      findResult.found = false;
      // The search walks up the parent chain, nearest parent first. The first column whose name
      // matches, ignoring case, wins, if it is of the field's table (alias and column): a table's
      // rowset holds its fields, a command's rowset is named after its table's alias.
      IRowset search = this.getParent();
      if (search == null)
      {
         // There is no parent rowset to find the value in.
         return null;
      }
      else
      {
         while (search != null)
         {
            // Look for the field in each of this rowset's columns.
            for (IRowsetColumn col: search.getColumns())
            {
               // Field names are compared case-insensitively.
               if (col.getField().getName().compareToIgnoreCase(field.getName()) == 0
                     && (col.getField().getDisplayName().equalsIgnoreCase(field.getDisplayName())
                        || (search.getName() + '.' + field.getName()).equalsIgnoreCase(field.getDisplayName())))
               {
                  findResult.found = true;
                  return col.getValue();
               }
            }
            search = search.getParent();
         }
      }
      // If the field is not found in any ancestor, this returns null and found stays false.
      return null;
   }
   
   /**
    * Traverses a range info expression tree and evaluates it
    * for the current record.
    * 
    * @return true if record passes criteria, false otherwise
    */
   boolean evaluateRangeNode (IRangeInfoNode rangeInfo) throws QueryEngineException
   {
      // A missing tree matches every row.
      if (rangeInfo == null)
         return true;
      
      RangeNodeType currNodeType = rangeInfo.getNodeType();
      final int currNodeTypeVal = currNodeType.value();
      
      switch (currNodeTypeVal)
      {
         // Logical nodes short-circuit. "and" fails on the first false child and "or" succeeds on
         // the first true child. An empty "and" is true and an empty "or" is false.
         case 1:
         case 2:
         {
            Collection<IRangeInfoNode> nodes = rangeInfo.getChildren();
            for (IRangeInfoNode child: nodes)
            {
               CrystalAssert.ASSERT(child != null);
               boolean result = evaluateRangeNode(child);
               
               if (currNodeType == RangeNodeType.and)
               {
                  if (!result)
                     return false;
               }
               else if (result)
                  return true;
            }
            // if we are here, an and node has had all children pass,
            // and an or node has had none pass
            return currNodeType == RangeNodeType.and;
         }
            
         // A NOT negates its first child; one with no child matches every row.
         case 3:
         {
            for (IRangeInfoNode child: rangeInfo.getChildren())
               return !evaluateRangeNode(child);
            return true;
         }
            
         // A leaf compares this row's field with the stored value. Field-dependent values are
         // resolved against the current row first.
         case 4:
         {
            IField leftValue  = rangeInfo.getField();
            CrystalValue rightValue = rangeInfo.getValue();
            
            CrystalValue left = getFieldValue(leftValue);
            rightValue = resolveValue(rightValue);
            
            return DBUtils.compareValues( left, rightValue, rangeInfo.getOperator(),
                                                       this.caseInsensitive);
         }
         
         default:
            CrystalAssert.ASSERT(false);
            throw new RowsetException("JRC00000833","", QueryEngineResources.getFactory(), 
               "UnableToEvaluateRangeInfoCriteria");         
      }
   }
   
   /** Returns the column for the given field. */
   IRowsetColumn findColumn(IField field) throws QueryEngineException
   {
      return findColumn(field.getName());
   }

   /** Returns the column of the field with the given name. */
   synchronized IRowsetColumn findColumn(String name) throws QueryEngineException
   {
      //------------------------------------------------
      // Make sure the column map is built.
      
      if (columnsByName == null)
      {
         // Built once, on first lookup. Columns added later are not seen unless columnsByName is
         // reset to null. Lookup by name is case-sensitive, unlike findFieldValue.
         columnsByName = new HashMap<String,IRowsetColumn>();
         for (IRowsetColumn col : getColumns())
         {
            CrystalAssert.ASSERT(col != null);
            IField colField = col.getField();
            CrystalAssert.ASSERT(colField != null);
            CrystalAssert.ASSERT(!columnsByName.containsKey(colField.getName()));
            columnsByName.put(colField.getName(), col);
         }
      }
      //------------------------------------------------
      
      return columnsByName.get(name);
   }
   
   /**
    * Get the value of the field in the current row.
    * 
    * @param field The field whose value is desired; null yields null
    * @return CrystalValue returned from the given field in the current row
    * @throws QueryEngineException
    */
   CrystalValue getFieldValue(IField field) throws QueryEngineException
   {
      if (field == null)
         return null;
      
      IRowsetColumn col = findColumn(field);
      if (col == null)
      {
         // A field with no column in this rowset evaluates as null in comparisons.
         CrystalAssert.ASSERT(false);
         return null;
      }
      
      // Return the value of its field
      return col.getValue();
   }
   
   static boolean isFieldDependent(CrystalValue val )
   {
      if ( val == null )
         return false;
      
      // A range is field-dependent if either endpoint is.
      if ( val instanceof FieldValue )
         return true;
      else if ( val instanceof RangeValue )
      {
         RangeValue range = (RangeValue) val;
         if (    isFieldDependent(range.getStartValue()) 
              || isFieldDependent(range.getEndValue()) )
            return true;
      }
      
      if ( val instanceof ArrayValue )
      {
         if ( containsFieldDependency((ArrayValue)val) )
            return true;
      }
      
      return false;
   }

   static boolean containsFieldDependency( ArrayValue array )
   {
      if (array == null)
         return false;
   
      for ( int i = 0; i < array.getLength(); i++ )
      {
         if ( isFieldDependent(array.get(i)) )
            return true;
      }
      return false;
   }
   
   /**
    * Substitute values of fields in val if they are field dependent.
    * Field values will be calculated from fields in the current row. 
    */
   CrystalValue resolveValue( CrystalValue val ) throws QueryEngineException
   {
      if ( val == null )
         return null;
      
      if ( val instanceof ArrayValue)
      {
         ArrayValue array = (ArrayValue) val;
         
         // Arrays without field references are returned as they are, without being copied.
         if ( containsFieldDependency(array) == false )
            return array;
         
         FormulaValue[] children = new FormulaValue[array.getLength()];
         for ( int i = 0; i < children.length; i++ )
         {
            children[i] = (FormulaValue) resolveValue(array.get(i));
         }
         return ArrayValue.fromArray(children);
      }
      else if ( isFieldDependent(val) )
      {
         // Ranges are rebuilt with resolved endpoints but keep their inclusive and exclusive
         // flags.
         if ( val instanceof RangeValue )
         {
            RangeValue range = (RangeValue)val;
            
            val = RangeValue.fromStartAndEndValues
            (
               (FormulaValue) resolveValue(range.getStartValue()),
               (FormulaValue) resolveValue(range.getEndValue()),
               range.getIncludeStart(),
               range.getIncludeEnd()
            );
         }
         else if (val instanceof IField)
            val = getFieldValue((IField) val);
         else if (val instanceof FieldValue)
         {
            // A link between two fields of this rowset: the other field's value in this row.
            IRowsetColumn col = findColumn(((FieldValue) val).getField().m_Name);
            if (col != null)
               return col.getValue();
         }
      }
      return val;
   }
   
   /**
    * Create a new IRow.  This base implementation is unsynchronized.
    */
   public IRow createRow()
   {
      return new Row(this);
   }
   
   /**
    * Is the rowset positioned on a valid row?
    * 
    * @return <code>true</code> if the rowset is positioned on a valid row.
    */
   public boolean isPositionedOnRow()
   {
      // Matches the same single state as isOnFirstRow, because every successful move sets
      // POS_FIRST_ROW.
      return this.position == POS_FIRST_ROW;
   }
   
   /**
    * Same check as {@link #isBeforeFirst}, unsynchronized.
    * 
    * @return boolean
    */
   public boolean isAtStart()
   {
      return position == POS_BEFORE_START;
   }   
   
     
   void addColumnListener(IRowset.IRowsetColumnChangeListener listener)
   {
      columnChangeListeners.add(listener);
   }
   
   void removeColumnListener(IRowset.IRowsetColumnChangeListener listener)
   {
      columnChangeListeners.remove(listener);
   }
   
   void notifyColumnChanged()
   {
      // Listeners are notified synchronously on the calling thread.
      for (IRowset.IRowsetColumnChangeListener listener: columnChangeListeners)
         listener.rowsetChanged(this);
   }

   /** The table a database field of the rowset comes from; null for any other field. */
   @Override
   public ITable getTableFor(Object field) throws QueryEngineException
   {
      return field instanceof IDatabaseField ? ((IDatabaseField) field).getTable() : null;
   }

   /** Must be called before fetching rows: opens the underlying data stream. */
   @Override
   public synchronized void open() throws QueryEngineException
   {
      doOpen();
   }

   // The row set view (IRowSet) of the cursor.

   @Override
   public boolean isAtEnd()
   {
      return isEOF();
   }

   @Override
   public boolean isBeforeStart()
   {
      return isBOF();
   }

   /** The row set's forward step (see IRowSet): moves to the next row; false once past the end. */
   @Override
   public synchronized boolean hasPrevious()
   {
      return !isAtEnd() && moveNext();
   }

   @Override
   public IRow getCurrentRow()
   {
      // On any row, not only the first: each forward move counts the position up from POS_FIRST_ROW.
      return (!isBOF() && !isEOF()) ? createRow() : null;
   }

   /** A row of this rowset always shows its current row, which is where the cursor already is. */
   @Override
   public IRow moveTo(IRow pRow)
   {
      if (pRow instanceof Row && ((Row) pRow).getRowset() == this)
         return getCurrentRow();
      return null;
   }

   @Override
   public int getRowIndex()
   {
      return position;
   }

   @Override
   public boolean isClosed()
   {
      try
      {
         return !isOpen();
      }
      catch (QueryEngineException qe)
      {
         throw new RowSetRuntimeException("JRC00003102", null, qe);
      }
   }

   /** Moves onto the first matching row (see isEof) and tells whether there was one. */
   @Override
   public boolean hasRows()
   {
      try
      {
         return isEof();
      }
      catch (QueryEngineException qe)
      {
         throw new RowSetRuntimeException("JRC00003102", null, qe);
      }
   }
}
