/*
 * Gives a grid processor id, adds its dependency fields into a caller's set, counts them, and
 * returns group options.
 */
package com.dranetor.reports.reportdefinition;

import java.util.Set;

public interface IGridDataProcessorKey {
   int getProcessorId();

   void addDependencyFields(Set<FieldDefinition> fields, DependencyFieldSetOptions options);

   int getDependencyFieldCount();

   IGroupOptions getGroupOptionsFor(int index, boolean flag);
}
