/*
 * Declares a cloneable value that renders itself as text, either with no locale or for a given
 * Locale.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

import java.util.Locale;

public interface IValue extends IClone {
  String computeText();

  String displayText(Locale locale);
}
