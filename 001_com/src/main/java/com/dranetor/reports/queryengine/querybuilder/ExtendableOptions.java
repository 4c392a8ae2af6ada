/*
 * Carries the quote characters, catalog and schema separators and qualifier location that
 * IQueryBuilder uses when generating query text.
 */
package com.dranetor.reports.queryengine.querybuilder;

import com.dranetor.reports.queryengine.querybuilder.namebuilder.QualifierLocation;

public class ExtendableOptions {
	public String leftQuoteChar;
	public String rightQuoteChar;
	public String catalogSeparatorChar;
	public String schemaSeparatorChar;
	public QualifierLocation qualifierLocation = QualifierLocation.unknown;
}
