/*
 * Declares a formula that also acts as a filter. It has a writable name, filter type, filter items
 * and free-editing text, plus computeText and a displayText that takes a name type and a locale.
 */
package com.jalrolor.sdk.occa.report.data;

import java.util.Locale;

public interface IFilter extends IFormula {

    String computeText();

    String displayText(FieldDisplayNameType fieldDisplayNameType, Locale locale);

    FilterItems getFilterItems();

    FilterType getFilterType();

    String getFreeEditingText();

    String getName();

    void setFilterItems(FilterItems filterItems);

    void setFilterType(FilterType filterType);

    void setFreeEditingText( String sText );

    void setName( String sName );

}
