/*
 * Writes table names into SQL clause text by overriding NameBuilder's full-table-name step,
 * passing every constructor setting unchanged to the superclass.
 */
package com.dranetor.reports.queryengine.querybuilder.namebuilder;

import com.torvevia.reports.jdbinterface.common.TableInfo;
import com.dranetor.reports.queryengine.querybuilder.ExtendableOptions;

public class IngresNameBuilder extends NameBuilder {
  public IngresNameBuilder(QuoteCharType quoteCharType, QualifierSeparatorCharType catalogSeparatorCharType, QualifierSeparatorCharType schemaSeparatorCharType, FullyQualifiedNameOptionType fullyQualifiedNameOptionType, QualifierLocation qualifierLocationType, ExtendableOptions options) {
    super(quoteCharType, catalogSeparatorCharType, schemaSeparatorCharType, fullyQualifiedNameOptionType, qualifierLocationType, options);
  }

  /**
   * Ignores options and the quote and separator settings, so the output holds only whatever
   * quoting and qualifiers m_QualifiedName already has.
   */
  @Override
  public void buildFullTableName(TableInfo table, ExtendableOptions options, StringBuffer clause) {
    // A null table leaves clause unchanged.
    if (table == null) {
      return;
    }
    clause.append(table.m_QualifiedName);
  }
}
