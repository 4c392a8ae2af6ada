/*
 * Base for tables that report an integer tag through getTag.
 */
package com.dranetor.reports.exporters.format.page.pdf.fontembedding.opentype.tables;

abstract class TaggedTable {
   public abstract int getTag();
}
