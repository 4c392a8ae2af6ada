/*
 * Holds a sorted set of objects split across blocks, each a SortedArrayList, so an insert shifts
 * elements inside one block rather than across the whole collection. add binary-searches the
 * blocks by their first elements through containsElement, then inserts at the block and offset
 * that search leaves in the blockIndex and offset fields. A block that reaches MAX_BLOCK_SIZE is
 * split in half first. Index-based methods map a global index to a block and offset with locate,
 * or reuse the position from the last indexOf when the index equals cachedIndex; each insertion
 * and removal resets cachedIndex to NONE because later indexes shift.
 */
package com.dranetor.reports.common.collections;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.dranetor.reports.common.assertions.Assert;

public class BlockSortedList extends AbstractCollection implements SortedCollection
{

   /**
    * Field initializers run before this body, so blocks already exists; the single empty block
    * gives insertAt and locate a block to work on even while the list is empty.
    */
   public BlockSortedList()
   {
      blocks.add(new SortedArrayList());
   }

   public BlockSortedList(Collection c)
   {
      blocks.add(new SortedArrayList());
      // addAll from AbstractCollection calls add for each element, so an element comparing equal
      // to one already present is skipped.
      addAll(c);
   }

   public BlockSortedList(int initialCapacity)
   {
      throw new UnsupportedOperationException();
   }

   public BlockSortedList(Comparator comparator)
   {
      // Later blocks created by splitBlock and clear take the comparator from the field set here.
      blocks.add(new SortedArrayList(comparator));
      this.comparator = comparator;
   }

   //
   // Helpers
   //

   private class BlockIterator implements Iterator
   {
      private int index = 0;
      private int block = 0;
      private int offset = 0;
      private boolean canRemove = false;

      public boolean hasNext()
      {
         return index < size();
      }

      public Object next()
      {
         if (!hasNext())
         {
            throw new NoSuchElementException();
         }
         canRemove = true;
         Object obj;

         SortedArrayList theBlock = blocks.getBlock(block);
         obj = theBlock.get(offset);

         if (offset + 1 == theBlock.size())
         {
            block++;
            offset = 0;
         }
         else
         {
            offset++;
         }

         index++;
         return obj;
      }

      public void remove()
      {
         if (canRemove)
         {
            // Removes the element last returned and steps index back, so the next call to next
            // returns the element that moved into that position.
            BlockSortedList.this.remove(--index);
            canRemove = false;
            if (hasNext())
            {
               // Removal shifts offsets in the block and may drop an emptied block, so the cursor
               // is recomputed; locate writes the outer blockIndex and offset fields, which are
               // copied here.
               locate(index);
               block = blockIndex;
               offset = BlockSortedList.this.offset;
            }
         }
         else
         {
            throw new java.lang.IllegalStateException();
         }
      }
   }

   //
   // Accessors
   //

   public Iterator iterator()
   {
      return new BlockIterator();
   }

   public int size()
   {
      return count;
   }

   public Comparator getComparator()
   {
      return comparator;
   }

   public Object first()
   {
      return get(0);
   }

   public Object last()
   {
      return get(size() - 1);
   }

   public boolean contains(Object obj)
   {
      return containsElement(obj);
   }

   /**
    * Maps a global index to blockIndex and offset by summing block sizes until the running total
    * exceeds index; for block sizes 3 and 5, index 4 gives blockIndex 1 and offset 4 - (8 - 5) =
    * 1. Requires index < count, and its results live in shared fields that callers must read right
    * after the call.
    */
   private void locate(int index)
   {
      int l = 0;

      Assert.assertTrue(index < count);

      if (blocks.size() == 0)
      {
         blockIndex = 0;
         offset = index;
      }

      for (blockIndex = 0; blockIndex < blocks.size(); ++blockIndex)
      {
         l += blocks.getBlock(blockIndex).size();
         if (l > index)
         {
            break;
         }
      }

      Assert.assertTrue(index < l);
      if (index >= l)
      {
         index = l - 1;
         blockIndex--;
      }

      offset = index - (l - blocks.getBlock(blockIndex).size());
   }

   public Object get(int index)
   {
      // The position from the last indexOf is reused only for the same index and only while its
      // offset still falls inside that block.
      if (index == cachedIndex && cachedOffset < blocks.getBlock(cachedBlock).size())
      {
         blockIndex = cachedBlock;
         offset = cachedOffset;
      }
      else
      {
         locate(index);
      }

      return blocks.getBlock(blockIndex).get(offset);
   }

   /**
    * Adds each block's size to cachedIndex while the block's first element sorts below object, and
    * stops at the first block whose first element is above it. With two blocks of 4 whose first
    * elements are 10 and 50, searching 30 stops at cachedBlock 1; stepping back gives block 0 and
    * cachedIndex 0, and the search continues inside block 0. A match, or the insertion point on a
    * miss, is left in cachedIndex and cachedOffset.
    */
   public int indexOf(Object object)
   {
      cachedIndex = 0;
      if (count == 0)
      {
         return NONE;
      }

      for (cachedBlock = 0, cachedOffset = 0; cachedBlock < blocks.size(); ++cachedBlock)
      {
         SortedArrayList theBlock = blocks.getBlock(cachedBlock);
         Assert.assertTrue(theBlock.size() > 0);
         if (theBlock.size() == 0)
         {
            continue;
         }

         int compareTo = compareElements(object, theBlock.get(0));
         if (compareTo == 0)
         {
            return cachedIndex;
         }
         if (compareTo > 0)
         {
            cachedIndex += theBlock.size();
         }
         else
         {
            break;
         }
      }
      // The loop ends one block past the candidate, or past the end when object exceeds every
      // first element, so step back and subtract that block's size.
      if (cachedBlock > 0)
      {
         --cachedBlock;
         cachedIndex -= blocks.getBlock(cachedBlock).size();
      }
      int intermediateResult = blocks.getBlock(cachedBlock).indexOf(object, comparator);
      cachedOffset = blocks.getBlock(cachedBlock).getLastIndex();
      cachedIndex += cachedOffset;

      if (intermediateResult == NONE)
      {
         return NONE;
      }
      return cachedIndex;
   }

   /**
    * Replaces the stored comparator for all later comparisons and new blocks, not only for this
    * search.
    */
   public int indexOf(Object object, Comparator comparator)
   {
      this.comparator = comparator;
      return indexOf(object);
   }

   public int getLastIndex()
   {
      return cachedIndex;
   }

   //
   // Mutators
   //

   private void splitBlock(int index)
   {
      SortedArrayList newBlock = new SortedArrayList(comparator);
      newBlock.ensureCapacity(SPLIT_BLOCK_SIZE + 10);
      blocks.insert(index + 1, newBlock);

      SortedArrayList oldBlock = blocks.getBlock(index);
      System.arraycopy(oldBlock.elements, SPLIT_BLOCK_SIZE, newBlock.elements, 0, SPLIT_BLOCK_SIZE);
      newBlock.count = SPLIT_BLOCK_SIZE;
      oldBlock.truncate(SPLIT_BLOCK_SIZE);
   }

   /**
    * containsElement both checks for a duplicate and leaves blockIndex and offset at the insertion
    * point, so nothing may run between these two calls.
    */
   public boolean add(Object object)
   {
      if (containsElement(object))
      {
         return false;
      }
      return insertAt(blockIndex, offset, object);
   }

   /**
    * Places object by position only, without comparing it to its neighbours; an index at or past
    * count appends to the last block.
    */
   public boolean insert(int index, Object object)
   {
      Assert.assertTrue(index != NONE);

      if (index >= count)
      {
         blockIndex = blocks.size() - 1;
         offset = blocks.getBlock(blockIndex).size();
      }
      else if (index == cachedIndex)
      {
         blockIndex = cachedBlock;
         offset = cachedOffset;
      }
      else
      {
         locate(index);
      }

      return insertAt(blockIndex, offset, object);
   }

   /**
    * When the target offset falls in the moved half, it is rebased into the new block, so offset
    * 3000 becomes offset 468 in block blockIdx + 1.
    */
   public boolean insertAt(int blockIdx, int off, Object object)
   {

      if (blocks.getBlock(blockIdx).size() >= MAX_BLOCK_SIZE)
      {
         splitBlock(blockIdx);
         if (off >= SPLIT_BLOCK_SIZE)
         {
            off -= SPLIT_BLOCK_SIZE;
            blockIdx++;
         }
      }

      blocks.getBlock(blockIdx).insert(off, object);

      count++;
      cachedIndex = NONE;

      return true;
   }

   /**
    * Replaces in place without re-sorting and keeps the cached position, since no index moves.
    */
   public void set(int index, Object object)
   {
      Assert.assertTrue(index != NONE);
      Assert.assertTrue(index < count);

      if (index >= count)
      {
         blockIndex = blocks.size() - 1;
         offset = blocks.getBlock(blockIndex).size();
      }
      else if (index == cachedIndex && cachedOffset < blocks.getBlock(cachedBlock).size())
      {
         blockIndex = cachedBlock;
         offset = cachedOffset;
      }
      else
      {
         locate(index);
      }

      blocks.getBlock(blockIndex).set(offset, object);
   }

   public Object getByName(String name)
   {
      throw new UnsupportedOperationException();
   }

   public Object remove(int index)
   {
      if (isEmpty() || index >= count)
      {
         return null;
      }

      locate(index);
      SortedArrayList blk = blocks.getBlock(blockIndex);
      Assert.assertTrue(blk.size() > 0);
      Object obj = blk.remove(offset);
      count--;
      cachedIndex = NONE;

      // An emptied block is dropped unless it is the only one, so insertAt and locate always have
      // a block.
      if (blk.size() == 0 && blocks.size() > 1)
      {
         blocks.remove(blockIndex);
      }

      return obj;
   }

   /**
    * Keeps the first index elements: it drops the blocks after the located one, cuts that block at
    * offset, and removes it if it is now empty and not the first. For block sizes 3 and 5,
    * truncate(3) locates block 1 at offset 0, removes that block and leaves count 3.
    */
   public void truncate(int index)
   {
      if (isEmpty() || index >= size())
      {
         return;
      }
      if (index == cachedIndex)
      {
         blockIndex = cachedBlock;
         offset = cachedOffset;
      }
      else
      {
         locate(index);
      }

      blocks.truncate(blockIndex + 1);
      blocks.getBlock(blockIndex).truncate(offset);
      if (offset == 0 && blockIndex > 0)
      {
         blocks.remove(blockIndex);
      }
      this.count = index;
      cachedIndex = NONE;

   }

   public Object removeByName(String name)
   {
      throw new UnsupportedOperationException();
   }

   public boolean remove(Object object)
   {
      // Matching goes through indexOf, so it uses a comparison result of 0 rather than equals.
      int e = indexOf(object);
      if (e == NONE)
      {
         return false;
      }
      remove(e);
      return true;
   }

   public void clear()
   {
      if (isEmpty())
      {
         return;
      }

      for (int i = 0; i < blocks.size(); ++i)
      {
         blocks.getBlock(i).clear();
      }
      blocks.clear();

      // Restores the constructed state: one empty block with the current comparator, and all
      // positions reset.
      blocks.insert(0, new SortedArrayList(comparator));
      count = 0;
      cachedIndex = NONE;
      cachedBlock = 0;
      cachedOffset = 0;
      blockIndex = 0;
      offset = 0;
   }

   public void ensureCapacity(int capacity)
   {
   }

   public Object clone() throws CloneNotSupportedException
   {
      throw new UnsupportedOperationException();
   }

   //
   // Utility methods
   //

   private int compareElements(Object a, Object b)
   {
      // Uses the comparator when one is set, otherwise the Comparable order of a; a result of 0
      // counts as equal for every lookup and duplicate check.
      int compareTo = 0;

      if (comparator == null)
      {
         if (a instanceof Comparable)
         {
            if (a == null)
            {
               compareTo = b == null ? 0 : -1 * ((Comparable)b).compareTo(a);
            }
            else
            {
               compareTo = ((Comparable)a).compareTo(b);
            }
         }
      }
      else
      {
         compareTo = comparator.compare(a, b);
      }

      return compareTo;
   }

   /**
    * Binary-searches the blocks by their first elements, keeping in blockIndex the last block
    * whose first element does not exceed o. For first elements 10, 50 and 90 with o = 60, guess 1
    * sets low to 2 and blockIndex to 1, then guess 2 sets high to 2; the search continues inside
    * block 1, and on a miss offset is that block's insertion point.
    */
   protected boolean containsElement(Object o)
   {

      if (isEmpty())
      {
         cachedIndex = NONE;
         return false;
      }

      blockIndex = 0;
      offset = 0;

      int low = 0;
      int high = blocks.size();
      int guess = blocks.size() / 2;
      Object current = null;

      while (low < high)
      {
         SortedArrayList blk = blocks.getBlock(guess);
         if (blk.size() == 0)
         {
            blockIndex = guess;
            offset = 0;
            return false;
         }
         int compareTo = compareElements(o, blk.get(0));
         if (compareTo == 0)
         {
            blockIndex = guess;
            offset = 0;
            return true;
         }

         if (compareTo < 0)
         {
            high = guess;
            // o sorts before this block's first element, so the candidate is the previous block,
            // or block 0 if none precedes it.
            blockIndex = guess > 0 ? guess - 1 : 0;
         }
         else
         {
            low = guess + 1;
            blockIndex = guess;
         }

         // update the median guess
         guess = (low + high) / 2;
      }

      offset = blocks.getBlock(blockIndex).indexOf(o);
      if (offset != NONE)
      {
         return true;
      }

      offset = blocks.getBlock(blockIndex).getLastIndex();
      return false;
   }

   //
   // Fields
   //

   private static final int NONE = -1;
   private static final int DEFAULT_BLOCK_SIZE = 10;
   /**
    * A block is split on reaching this size; SPLIT_BLOCK_SIZE, 2532, is the size of each half.
    */
   private static final int MAX_BLOCK_SIZE = 5064;
   private static final int SPLIT_BLOCK_SIZE = MAX_BLOCK_SIZE / 2;

   /**
    * Holds the blocks by position: apart from the constructors' add into an empty list, blocks are
    * only inserted, read, removed and truncated by index.
    */
   private SortedArrayList blocks = new SortedArrayList();
   private int count = 0;
   /**
    * Global index from the last indexOf, with cachedBlock and cachedOffset giving its location;
    * NONE marks it stale.
    */
   private int cachedIndex = NONE;
   private int cachedBlock = 0;
   private int cachedOffset = 0;
   private int blockIndex = 0;
   private int offset = 0;
   private Comparator comparator = null;
}
