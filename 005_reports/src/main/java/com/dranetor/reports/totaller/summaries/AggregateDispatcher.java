/*
 * Routes every summary operation on an item to a per-builder GroupSummaryState, found by the
 * builder the item returns from getField() and created the first time that builder is seen. Calls
 * that involve two items go to the state of one of them and, where needed, also receive the other
 * item's state. Level-based calls ask the SummaryManager for the builder at a level. readAll and
 * writeAllAt both walk the levels in the same order, from the last index down to 0.
 */
package com.dranetor.reports.totaller.summaries;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.streams.BlockReader;
import com.dranetor.reports.common.streams.BlockWriter;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.totaller.ColorSink;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.context.SummaryBuilder;
import com.dranetor.reports.totaller.context.SummaryManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AggregateDispatcher {
  private SummaryManager manager = null;
  /**
   * Maps each SummaryBuilder to its GroupSummaryState; entries are only ever added here, never
   * removed, so a state lives as long as this dispatcher.
   */
  private HashMap summaryStates = new HashMap();


  public AggregateDispatcher(SummaryManager manager) {
    this.manager = manager;
  }

  /**
   * Lookup with lazy creation: a builder seen for the first time gets a fresh state, so every
   * public method works even before any add for that builder. Key matching follows
   * SummaryBuilder's equals and hashCode, as HashMap does.
   */
  private GroupSummaryState getState(SummaryBuilder sb) {
    GroupSummaryState summaryState = (GroupSummaryState) this.summaryStates.get(sb);
    if (summaryState == null) {
      summaryState = new GroupSummaryState(sb);
      CrystalAssert.assertTrue(summaryState != null);
      this.summaryStates.put(sb, summaryState);
    }

    return summaryState;
  }

  public void remove(SummaryItem summaryItem) {
    getState(summaryItem.getField()).remove(summaryItem);
  }


  public void add(SummaryItem summaryItem, FieldKey fieldKey, boolean isRunningAggregate)
      throws TotallerException {
    getState(summaryItem.getField()).add(summaryItem, fieldKey, isRunningAggregate);
  }

  public void copy(SummaryItem from, SummaryItem to) throws TotallerException {
    getState(from.getField()).copy(from, to);
  }

  public void begin(SummaryItem summaryItem) throws TotallerException {
    getState(summaryItem.getField()).begin(summaryItem);
  }

  public void end(SummaryItem summaryItem) throws TotallerException {
    getState(summaryItem.getField()).end(summaryItem);
  }

  public void update(SummaryItem summaryItem) throws TotallerException {
    getState(summaryItem.getField()).update(summaryItem);
  }

  public void setContext(SummaryItem summaryItem, ColorSink colorSink)
      throws TotallerException {
    getState(summaryItem.getField()).setContext(summaryItem, colorSink);
  }

  public Value getValue(SummaryItem summaryItem, ReportObject summaryObject)
      throws TotallerException {
    return getState(summaryItem.getField()).getValue(summaryItem, summaryObject);
  }

  /**
   * Only the first item's state decides the order; the second item's builder is not consulted.
   */
  public int compare(SummaryItem summaryItem1, SummaryItem summaryItem2)
      throws TotallerException {
    return getState(summaryItem1.getField()).compare(summaryItem1, summaryItem2);
  }

  public int compareKeys(SummaryItem summaryItem1, SummaryItem summaryItem2,
                         ReportObject summaryObject) throws TotallerException {
    return getState(summaryItem1.getField()).compareKeys(summaryItem1, summaryItem2, summaryObject);
  }

  /**
   * firstBuilder is taken from the last item and lastBuilder from the first. The entries come from
   * the first item's builder at the last item's builder level, and the call runs on the first
   * item's state with the last item's state passed along.
   */
  public void reorderGroup(SummaryItem first, SummaryItem last)
      throws TotallerException {
    SummaryBuilder firstBuilder = last.getField();
    SummaryBuilder lastBuilder = first.getField();

    ArrayList fields = lastBuilder.getEntries(firstBuilder.getLevel());
    getState(lastBuilder).reorderGroup(first, last, getState(firstBuilder), fields);
  }

  /**
   * The item's own state does the sequencing and also gets the state of insertAfterItem's builder,
   * which may be a different one.
   */
  public void setSequence(int sequence, SummaryItem summaryItem,
                          SummaryItem insertAfterItem) throws TotallerException {
    getState(summaryItem.getField()).setSequence(sequence, summaryItem, insertAfterItem,
        getState(insertAfterItem.getField()));
  }


  public void addRow(SummaryBuilder sb, BlockWriter sw) {
    getState(sb).addRow(sw);
  }

  public void setLevel(SummaryBuilder sb, int level) {
    getState(sb).setLevel(level);
  }

  /**
   * Level lookups go through the manager, so asking about a level whose builder has no state yet
   * creates one.
   */
  public int getCountAt(int level) {
    return getState(this.manager.getSection(level)).getCount();
  }

  public void setCountAt(int level, int count) {
    getState(this.manager.getSection(level)).setCount(count);
  }

  public int getIndexAt(int level) {
    return getState(this.manager.getSection(level)).getIndex();
  }

  /**
   * Reads one block per level, starting at level getLevelCount() - 1 and ending at 0. With 3
   * levels the order is 2, 1, 0, the same order writeAllAt writes them in.
   */
  public void readAll(BlockReader sr) throws IOException {
    for (int i = this.manager.getLevelCount(); i > 0; i--) {
      getState(this.manager.getSection(i - 1)).read(sr);
    }
  }

  public double evaluate(SummaryItem summaryItem, int top, int last, double time)
      throws TotallerException {
    return getState(summaryItem.getField()).evaluate(summaryItem, top, last, time);
  }

  /**
   * Every level's state writes at the same offset, highest level index first, matching readAll.
   */
  public void writeAllAt(long offset, BlockWriter sw) throws IOException {
    for (int i = this.manager.getLevelCount(); i > 0; i--) {
      getState(this.manager.getSection(i - 1)).writeAt(offset, sw);
    }
  }
}
