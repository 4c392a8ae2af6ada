package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * SectionStateIndex keeps states organized by section instance so that the
 * state nearest to a requested position can be retrieved.
 * <p>
 * States are expected to arrive in order of increasing <code>SectionInstance</code>s.
 * The states for the most recent section instances are kept in
 * <code>sectionStates</code>. <code>recordLast()</code> copies the last state into
 * <code>checkpoints</code>, and <code>resetLast()</code> drops every section state
 * except the last one.
 */

class SectionStateIndex {

   /**
    * The states recorded so far, indexed by their section instance.
    */
   private SortedMap<SectionInstance, SectionCursor> sectionStates =
         new TreeMap<SectionInstance, SectionCursor>();

   /** 
    * The collection of checkpoints, indexed by the section instance at which
    * they were recorded. */
   private SortedMap<SectionInstance, SectionCursor> checkpoints =
      new TreeMap<SectionInstance, SectionCursor>();

   /** The first state. Set in add(). */
   private SectionCursor m_firstState = null;

   /** The latest state. Set in add() and truncateTo(). */
   private SectionCursor m_lastState = null;

    //### Access of group and index information

   boolean hasFirstState() {
      // The first state and the first checkpoint are set together in add(), so either both exist
      // or neither does.
      CrystalAssert.ASSERT((m_firstState == null) == checkpoints.isEmpty());
      return (m_firstState != null);
   }
   
   SectionCursor getFirstState() {
      CrystalAssert.ASSERT(m_firstState != null);
      return m_firstState;
   }

   boolean hasLastState() {
      return m_lastState != null;
   }

   SectionCursor getLastState() {
      CrystalAssert.ASSERT(m_lastState != null);
      return m_lastState;
   }

    //### Mutators

   /**
    * Adds a state under its section instance. If both the new state and the
    * last state are transient and the last state lies before the new one, the
    * last state is dropped first. The first state added also becomes the first
    * checkpoint.
    * @param state The state to add
    */
   void add(SectionCursor state) {

      DataPosition statePos = state.getPosition();
      SectionInstance sectionInstance = statePos.getSectionInstance();
      // A run of transient states keeps only its latest entry: the previous transient last state
      // is replaced rather than kept, but only once more than one state is stored, so the first
      // state is never dropped here.
      if (state.isFlag() && (sectionStates.size() > 1) && (m_lastState != null) 
               && m_lastState.isFlag() && m_lastState.getPosition().compareTo(statePos) < 0) {
         // The dropped entry must be the last state itself, which holds while states arrive in
         // increasing section-instance order.
         CrystalAssert.ASSERT(sectionStates.get(sectionStates.lastKey()) == m_lastState);
         sectionStates.remove(sectionStates.lastKey());
         m_lastState = null;
      }
      // Each section instance may hold only one state; a second state for the same instance is not
      // expected.
      CrystalAssert.ASSERT(!sectionStates.containsKey(sectionInstance));
      
      ((SortedMap) sectionStates).put(sectionInstance, state);

      if (m_firstState == null) {
         // The first state added must sit at record number zero, since every later lookup falls
         // back to it.
         CrystalAssert.ASSERT(statePos.getRecordNumber() == 0);
         m_firstState = state;
         ((SortedMap) checkpoints).put(sectionInstance, state);
      }
      
      // The last state only moves forward; a state added at an earlier position does not replace
      // it.
      if ((m_lastState == null) || (m_lastState.getPosition().compareTo(statePos) < 0)) {
         m_lastState = state;
      }
   }

   /**
    * Returns the state nearest to, but not after, the position specified by the
    * <code>DataPosition</code>.
    * <p>
    * Both the checkpoints and the section states are searched; of the two floors
    * found, the one recorded at the later section instance is returned.
    * @param pos the target
    * @return The nearest state not after the target
    *
    */
   SectionCursor getStateAt(final DataPosition pos) {
      CrystalAssert.ASSERT(m_firstState != null);
      CrystalAssert.ASSERT(m_lastState != null);
      CrystalAssert.ASSERT(!sectionStates.isEmpty() || !checkpoints.isEmpty());
      // Positions before the first state have no floor, so callers must not ask for them.
      CrystalAssert.ASSERT((m_firstState).getPosition().compareTo(pos) <= 0);

      SectionCursor checkPointState = findFloorState(checkpoints, pos);
      SectionCursor sectionState = findFloorState(sectionStates, pos);
      // Either floor may be null only if the map search yields none; otherwise the one at the
      // later section instance wins.
      if (checkPointState == null) {
         return sectionState;
      }
      if (sectionState == null) {
         return checkPointState;
      }
      // Look for the larger of the two floors
      return (checkPointState.getPosition().getSectionInstance().
            compareTo(sectionState.getPosition().getSectionInstance()) >0)? 
            checkPointState : sectionState;
   }

   /**
    * Walks backwards through the map: each pass looks strictly before the current instance, so the
    * search key always shrinks and the loop ends at the map's start, where the first state is
    * returned.
    */
   private SectionCursor findFloorState(SortedMap map, final DataPosition pos) {
      SectionInstance insance = pos.getSectionInstance();
      for (;;) {
         // Take the entries whose section instance lies before the current one.
         SortedMap headMap = map.headMap(insance);
         if (headMap.isEmpty()) {
            // None
            return m_firstState;
         }
         SectionInstance floorInstance = (SectionInstance)headMap.lastKey();
         SectionCursor ss = (SectionCursor)headMap.get(floorInstance);
         // There should always be a value associated with the instance
         assert(ss != null);
         assert (pos.getSectionInstance().compareTo(ss.getPosition().getSectionInstance())> 0);
         // Use this state if its position does not go past pos.
         if (ss.getPosition().compareTo(pos) <= 0) {
            return ss;
         }
         // Otherwise keep looking further up the map.
         assert(floorInstance.compareTo(insance) < 0);
         insance = floorInstance;
      }
   }

   /**
    * Clears out the section states recorded after the <code>SectionInstance</code>
    * specified, and resets the last state.
    * @param in The section instance to truncate from
    */
   void truncateTo(final SectionInstance in) {
      // Remove all the states for instances after this one
      clearFrom(sectionStates, in);

      // Truncating from START removes every section state after it, so the last state falls back to
      // the first state.
      if (SectionInstance.minInstance == in) {
         m_lastState = m_firstState;
      } else {
         // For any later instance at least the entries before it must remain to supply a new last
         // state.
         CrystalAssert.ASSERT(!sectionStates.isEmpty());
         m_lastState = sectionStates.get(
               sectionStates.lastKey());
         CrystalAssert.ASSERT(m_lastState != null);
      }
   }

   /**
    * Removes all the states in the map from the tail key of the
    * <code>SectionInstance</code> provided on: the states after it. 
    */
   private void clearFrom(SortedMap<SectionInstance, SectionCursor>map, 
         final SectionInstance key) {
      if (map.isEmpty()) {
         return;
      }

      // Uses the instance's tail key, the next instance, so that the instance's own state stays and
      // everything after it is removed; the first state must never fall in that range.
      SortedMap tailMap = map.tailMap(key.nextHierarchyLevel());
      CrystalAssert.ASSERT(!tailMap.containsValue(m_firstState));
      tailMap.clear();
   }

   void recordLast() {
      CrystalAssert.ASSERT(m_lastState != null);
      // The first state is already a checkpoint from add(), so recording it again is skipped.
      if (m_firstState == m_lastState) {
         // So that the initial state isn't recorded again
         return;
      }
      SectionInstance instance = m_lastState.getPosition().getSectionInstance();
      CrystalAssert.ASSERT(sectionStates.containsKey(instance));
      ((SortedMap) checkpoints).put(instance, m_lastState);
   }

   /**
    * Requires a last state; the call uses it to rebuild the map with a single entry.
    */
   void resetLast() {
      // Drop all section states except the last one.
      SectionInstance lastKey = m_lastState.getPosition().getSectionInstance();
      sectionStates.clear();
      // Put the last state back into the map
      ((SortedMap) sectionStates).put(lastKey, m_lastState);
   }
}
