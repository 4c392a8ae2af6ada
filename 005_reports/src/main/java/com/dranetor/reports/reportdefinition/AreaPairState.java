/*
 * Mutable holder of a cell value, part kind and index; unset index is -1.
 */
package com.dranetor.reports.reportdefinition;

public class AreaPairState {
   CellValue area = null;
   PartKind kind = PartKind.ZERO;
   int index = -1;
}
