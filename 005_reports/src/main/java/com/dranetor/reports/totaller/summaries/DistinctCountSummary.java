/*
 * Reports how many entries its bag of values holds; the bag is a sorted list that several
 * summaries may share through a reference count. A merge into an empty summary adopts the other
 * summary's bag instead of copying it. Every later change first copies a bag that is shared, so
 * summaries that share a bag never see each other's additions. finish() leaves the summary with a
 * bag of its own, and reset() releases the bag and starts a new one.
 */
package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.ReferenceCounted;
import com.dranetor.reports.common.collections.SortedList;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.ValueComparator;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

import java.util.Comparator;

class DistinctCountSummary extends Summary {
  /**
   * Shared when getRefCount() is above 1; this summary holds one reference to whichever bag it
   * points at.
   */
  private RefCountedBag bag = null;

  public DistinctCountSummary(SummaryState context) {
    super(context);
    // The first bag is ordered by the context's value collection; reset() instead wraps the
    // context's comparator in a new ValueComparator.
    ValueComparator collection = context.getValueCollection();
    this.bag = new RefCountedBag(this, collection);
    this.bag.retain();
  }

  public Summary accumulate(SummaryState context, CrystalValue value, CrystalValue value2)
      throws TotallerException {
    if (value != null) {
      addValue(value);
    }

    return this;
  }

  /**
   * Example: if this bag is empty and the other holds 4 values, both summaries now point at that
   * one bag, whose count goes from 1 to 2. If this bag holds 2 values, it is first copied when
   * shared, and then the other bag's entries are added to it.
   */
  public Summary merge(Summary summary) throws TotallerException {
    if (!(summary instanceof EmptySummary) && !(summary instanceof ZeroSummary)) {
      DistinctCountSummary other = (DistinctCountSummary) summary;
      if (this.bag.size() == 0) {
        this.bag.release();
        this.bag = other.bag;
        this.bag.retain();
      } else {
        if (this.bag.getRefCount() > 1) {
          rebuildBag();
        }
        this.bag.addAll(other.bag);
      }
    }

    return this;
  }

  public CrystalValue getValue() {
    return NumberValue.fromLong(this.bag.size());
  }

  /**
   * Copies the bag when another summary still holds a reference, so this summary ends with a bag
   * that only it references.
   */
  public void finish() {
    if (this.bag.getRefCount() > 1) {
      rebuildBag();
    }
  }


  public Summary reset() {
    this.bag.release();
    ValueComparator collection = new ValueComparator(this.context.getComparator());
    this.bag = new RefCountedBag(this, collection);
    this.bag.retain();
    return this;
  }

  public int compareTo(Object o) {
    DistinctCountSummary other = (DistinctCountSummary) o;

    return this.bag.size() == other.bag.size() ? 0 : this.bag.size() > other.bag.size() ? 1 : -1;
  }

  // copy-on-write: a bag shared with another summary is copied before it is changed
  private void rebuildBag() {
    // The copy keeps the old bag's comparator. The old bag is released only after copying, because
    // a release that drops its count to 0 clears it.
    RefCountedBag n = new RefCountedBag(this, this.bag.getComparator());
    n.addAll(this.bag);
    n.retain();
    this.bag.release();
    this.bag = n;
  }

  private void addValue(CrystalValue value) {
    if (value == null) {
      return;
    }

    if (this.bag.getRefCount() > 1) {
      rebuildBag();
    }

    this.bag.add(value);
  }




  /**
   * The reference count starts at 0, so each creator must call retain(). release() clears the
   * entries once the count reaches 0, and a release at 0 fails the assertion.
   */
  private static class RefCountedBag extends SortedList implements ReferenceCounted {
    private int refCount;
    @SuppressWarnings("unused")
    private final DistinctCountSummary owner;

    RefCountedBag(DistinctCountSummary owner) {
      this.owner = owner;
      this.refCount = 0;
    }

    RefCountedBag(DistinctCountSummary owner, Comparator comparator) {
      super(comparator);
      this.owner = owner;
      this.refCount = 0;
    }

    public void retain() {
      ++this.refCount;
    }

    public void release() {
      Assertions.check((this.refCount > 0));
      --this.refCount;
      if (this.refCount == 0) {
        clear();
      }
    }

    public int getRefCount() {
      return this.refCount;
    }
  }
}
