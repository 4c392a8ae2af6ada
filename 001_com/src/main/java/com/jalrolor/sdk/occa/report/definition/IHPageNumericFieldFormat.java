/*
 * A numeric format for horizontal page numbers that adds a prefix, a suffix and a flag to suppress
 * output when there is no horizontal page.
 */
package com.jalrolor.sdk.occa.report.definition;

public interface IHPageNumericFieldFormat extends INumericFieldFormat
{
	boolean getSuppressIfNoHPage();

	String getHPagePrefix();

	String getHPageSuffix();

	void setSuppressIfNoHPage(boolean p0);

	void setHPagePrefix(String p0);

	void setHPageSuffix(String p0);

}
