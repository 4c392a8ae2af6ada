/*
 * Builds a list with the size and order of an updated list, reusing objects from an original list
 * where they can be paired. merge() allocates the matched flags and match indexes, then runs a
 * content pass, then a positional pass, then a clone pass. Each pass reads the flags that the
 * earlier ones set, so this order is required. A paired original is updated in place from its
 * partner where possible and placed at the partner's index.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.client.helper.CloneUtil;

import java.util.ArrayList;
import java.util.Arrays;

class ArrayListMerger<E>
{
  final ControllableList<E> m_originalList;
  final ControllableList<E> m_updatedList;
  ArrayList<E> m_newList;
  boolean[] m_isOriginalAlreadyMatched;
  boolean[] m_isUpdatedAlreadyMatched;
  int[] m_matchIndex;
  
  public ArrayListMerger(ControllableList<E> originalList, ControllableList<E> updatedList)
  {
    this.m_originalList = originalList;
    this.m_updatedList = updatedList;
  }
  
  public ArrayList<E> merge()
  {
    this.m_isOriginalAlreadyMatched = new boolean[this.m_originalList.size()];
    Arrays.fill(this.m_isOriginalAlreadyMatched, false);
    this.m_isUpdatedAlreadyMatched = new boolean[this.m_updatedList.size()];
    Arrays.fill(this.m_isUpdatedAlreadyMatched, false);
    // An entry is meaningful only once its original is matched; it tells the next original where
    // to start searching.
    this.m_matchIndex = new int[this.m_originalList.size()];
    this.m_newList = new ArrayList(this.m_updatedList.size());
    // Pre-filled with nulls so that the passes can set() by updated index in any order.
    for (int i = 0; i < this.m_updatedList.size(); i++) {
      this.m_newList.add(null);
    }
    boolean matchByPosition = false;
    mergePass(matchByPosition);
    
    matchByPosition = true;
    mergePass(matchByPosition);
    
    clonePass();
    
    return this.m_newList;
  }
  
  /**
   * When matchByPosition is false, each unmatched original scans every updated slot circularly.
   * When it is true, the original tries only the single next slot and takes it if free, without
   * comparing content. Example: originals [A,B,C] and updated [A',X,C'], where only A~A' and C~C'
   * match by content. Pass one puts A at 0 and C at 2, and pass two gives B slot 1 (X).
   */
  private void mergePass(boolean matchByPosition)
  {
    int lastMatchIdx = -1;
    for (int originalListIdx = 0; originalListIdx < this.m_originalList.size(); originalListIdx++)
    {
      if (!this.m_isOriginalAlreadyMatched[originalListIdx])
      {
        E originalObject = this.m_originalList.get(originalListIdx);
        int searchLength = matchByPosition ? 1 : this.m_updatedList.size();
        // This guard is needed because the index below takes the remainder by the updated list's
        // size.
        if (this.m_updatedList.isEmpty()) {
          searchLength = 0;
        }
        for (int j = 0; (j < searchLength) && (!this.m_isOriginalAlreadyMatched[originalListIdx]); j++)
        {
          // search the updated list starting just after the last match
          int updatedListIdx = (j + lastMatchIdx + 1) % this.m_updatedList.size();
          if (!this.m_isUpdatedAlreadyMatched[updatedListIdx])
          {
            E updatedObject = this.m_updatedList.get(updatedListIdx);
            if ((matchByPosition) || (haveMatchingContent(originalObject, updatedObject)))
            {
              this.m_newList.set(updatedListIdx, mergeObjects(originalObject, updatedObject));
              this.m_isOriginalAlreadyMatched[originalListIdx] = true;
              this.m_isUpdatedAlreadyMatched[updatedListIdx] = true;
              this.m_matchIndex[originalListIdx] = updatedListIdx;
            }
          }
        }
      }
      // This also runs for originals matched in an earlier pass, so the positional pass starts
      // searching after their slot.
      if (this.m_isOriginalAlreadyMatched[originalListIdx]) {
        lastMatchIdx = this.m_matchIndex[originalListIdx];
      }
    }
  }
  
  private void clonePass()
  {
    for (int updatedListIdx = 0; updatedListIdx < this.m_updatedList.size(); updatedListIdx++) {
      if (!this.m_isUpdatedAlreadyMatched[updatedListIdx])
      {
        E updatedObject = this.m_updatedList.get(updatedListIdx);
        this.m_newList.set(updatedListIdx, cloneObject(updatedObject));
      }
    }
  }
  
  private E mergeObjects(E originalObject, E updatedObject)
  {
    // Reuse in place requires that the original list owns the object, that both sides are IClone,
    // and that CloneUtil.canCopyTo allows it; otherwise the updated object is cloned.
    if ((this.m_originalList.isOwner(originalObject)) && ((originalObject instanceof IClone)) && ((updatedObject instanceof IClone)))
    {
      IClone originalCloneable = (IClone)originalObject;
      IClone updatedCloneable = (IClone)updatedObject;
      if (CloneUtil.canCopyTo(updatedCloneable, originalCloneable))
      {
        updatedCloneable.copyTo(originalCloneable, true);
        return originalObject;
      }
    }
    return cloneObject(updatedObject);
  }
  
  private E cloneObject(E object)
  {
    // Elements that are not IClone are placed by reference, not copied.
    if ((object instanceof IClone)) {
      return (E)((IClone)object).clone(true);
    }
    return object;
  }
  
  /**
   * A unique ID on A decides alone, so a B without one never matches; otherwise IClone objects of
   * the same class compare by hasContent, and all others by null-safe equals.
   */
  private boolean haveMatchingContent(E objA, E objB)
  {
    Object uniqueIDOfA = this.m_originalList.getUniqueID(objA);
    Object uniqueIDOfB = this.m_originalList.getUniqueID(objB);
    if (uniqueIDOfA != null) {
      return uniqueIDOfA.equals(uniqueIDOfB);
    }
    if (((objA instanceof IClone)) && ((objB instanceof IClone)))
    {
      IClone cloneableA = (IClone)objA;
      IClone cloneableB = (IClone)objB;
      return (objA.getClass() == objB.getClass()) && (cloneableA.hasContent(cloneableB));
    }
    if (objA != null) {
      return objA.equals(objB);
    }
    return objB == null;
  }
}
