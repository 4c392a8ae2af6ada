package com.dranetor.threedg.chart;

import com.dranetor.threedg.pfj.shapes.PropertyId;

/**
 * Until set is called, ref is null, index is 0 and selected is false.
 */
public class SelectionState {
  protected int index = 0;
  protected PropertyId ref;
  protected boolean selected = false;
  public SelectionState() {
    this.ref = null;
  }

  /**
   * All three fields are replaced together, with no checks on ref or index.
   */
  public void set(PropertyId ref, int index, boolean selected) {
    this.ref = ref;
    this.index = index;
    this.selected = selected;
  }

  public PropertyId getRef() {
    return ref;
  }

  public int getIndex() {
    return index;
  }

  /**
   * A value indicating the selection state of this item.
   * @return <code>boolean</code> true if selected.
   */
  public boolean isSelected() {
    return selected;
  }
}
