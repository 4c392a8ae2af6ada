/*
 * Immutable pairing of a cell value with a boolean flag, both fixed at construction and exposed
 * only by getters.
 */
package com.dranetor.reports.reportdefinition;

public class FieldFlag {

      public FieldFlag(CellValue fieldobject, boolean flag)
      {
            field = fieldobject;
            m_flag = flag;
      }

      public CellValue getField() {
            return field;
      }

      public boolean isFlag() {
            return m_flag;
      }

      private final CellValue field;
      private final boolean m_flag;
}
