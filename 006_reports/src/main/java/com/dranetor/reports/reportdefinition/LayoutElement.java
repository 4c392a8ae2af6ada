/*
 * Interface for a layout element that exposes its height, its index and group settings by
 * position.
 */
package com.dranetor.reports.reportdefinition;

import java.util.Set;

public interface LayoutElement {
   public int getHeight();

   public void applyTo(Set set, DependencyCollector dependencycollector);

   public int getIndex();

   public GroupSettings getObjectAt(int i, boolean bool);
}
