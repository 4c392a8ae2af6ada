/*
 * Declares a cloneable filter item that yields text through computeText, or through displayText
 * for a given name type and locale.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

import java.util.Locale;

public interface IFilterItem extends IClone {

    String computeText();

    String displayText(FieldDisplayNameType fieldDisplayNameType, Locale locale);

}
