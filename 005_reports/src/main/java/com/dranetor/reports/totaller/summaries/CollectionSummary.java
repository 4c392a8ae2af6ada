/*
 * Base for summaries that keep a sorted list of distinct values, each paired with how often it was
 * seen. prepare() must run before accumulation so that the list exists and counting is switched
 * on. Values handed in through setValues instead are held but not counted. In that case
 * accumulate, merge and reset do nothing, and getValues returns null.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.collections.SortedList;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;

import java.util.Iterator;

abstract class CollectionSummary extends Summary {
  /**
   * Holds CountedValue entries, one per distinct value as judged by CountedValue.equals and the
   * list's findIndex.
   */
  protected SortedList values = null;

  protected boolean counted = false;


  public CollectionSummary(SummaryState context) {
    super(context);
  }


  /**
   * Null values are skipped. A value already present bumps its entry's count; otherwise a new
   * entry with count 1 is inserted. Example: accumulating 5, 5, 7 leaves the entries (5, 2) and
   * (7, 1).
   */
  public Summary accumulate(SummaryState context, Value value, Value value2)
      throws TotallerException {
    if ((this.counted) && (value != null)) {
      CountedValue newValue = CountedValue.create(value, 1, context.getComparator());

      if (newValue == null) {
        throw new TotallerException(TotallerResources.getFactory(),
            "FailedToCreateCountedValue");
      }

      int index = this.values.findIndex(newValue);

      if (index != -1) {
        CountedValue operand = (CountedValue) this.values.get(index);
        CrystalAssert.assertTrue(newValue.equals(operand));
        operand.addCount(1);
      } else {
        this.values.add(newValue);
      }
    }
    return this;
  }

  /**
   * Empty and zero summaries add nothing; any other summary is cast to CollectionSummary and its
   * counts are folded in. A value missing here is added as a new CountedValue built with this
   * context's comparator, so later addCount calls on this list never change the other summary's
   * entries.
   */
  public Summary merge(Summary summary) throws TotallerException {
    if (this.counted) {
      if (!(summary instanceof EmptySummary) && !(summary instanceof ZeroSummary)) {
        CollectionSummary other = (CollectionSummary) summary;
        Iterator it = other.values.iterator();
        while (it.hasNext()) {
          CountedValue newValue = (CountedValue) it.next();
          int index = this.values.findIndex(newValue);

          if (index != -1) {
            CountedValue operand = (CountedValue) this.values.get(index);
            CrystalAssert.assertTrue(newValue.equals(operand));
            operand.addCount(newValue.getCount());

          } else {
            CountedValue cloneValue = CountedValue.create(newValue.getValue(),
                newValue.getCount(), this.context.getComparator());

            this.values.add(cloneValue);
          }
        }
      }

      return this;
    }
    return this;
  }


  public Summary reset() {
    if (this.counted) {
      this.values.clear();
    }
    return this;
  }


  public SortedList getValues() {
    if (this.counted) {
      return this.values;
    }
    return null;
  }

  /**
   * Null creates a new counting list, and only while no list is set yet. A non-null list may only
   * be set while counting is off.
   */
  public void setValues(SortedList values) {
    if (values == null) {
      CrystalAssert.assertTrue((this.values == null));
      this.values = new SortedList();
      this.counted = true;
    } else {
      CrystalAssert.assertTrue(!this.counted);
      this.values = values;
    }
  }


  public void prepare() {
    setValues((SortedList) null);
  }
}
