package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.IClone;

import java.util.Locale;

/**
 * Represents a field. A field is something in a report: it may be a
 * formula field that calculates data, or it may be an actual field in
 * a record set which introduces some data from the outside.
 */
public interface IField extends IClone {
  /**
   * Gets the description of this field.
   * @return description of this field
   */
  String getDescription();

  /**
   * Gets the text in this field, which might be its
   * database column name, or the name of the formula it computes.
   * @return This field's name
   */
  String getName();

  /**
   * Gets the <code>FieldValueType</code> of this field.
   * @return This field's value type.
   */
  FieldValueType getType();

  /**
   * Gets the type of the field.
   * @return the field type
   */
  FieldKind getKind();


  /**
   * Sets the description of this field.
   * @param description the description of this field
   */
  void setDescription(String description);

  /**
   * Sets the value type of this field.
   * @param type the type of the field
   */
  void setType(FieldValueType type);

  /**
   * Gets the field long name.
   * @param locale the locale in which to return the long name
   * @return the long name
   */
  String getLongName(Locale locale);

  /**
   * Checks if this field is recurring.
   * @return <code>true</code> if the field is recurring.
   */
  boolean getIsRecurring();

  /**
   * Sets the name of this field.
   * @param name the name of the field
   */
  void setName(String name);

  /**
   * Gets the field short name.
   * @param location the locale in which to return the short name
   * @return the short name
   */
  String getShortName(Locale location);

  /**
   * Gets the heading text of this field.
   * @return heading text of the field.
   */
  String getHeadingText();

  /**
   * Sets the length of this field.
   * @param nLength the length of this field
   */
  void setLength(int nLength);

  /**
   * Gets the formula text
   * @return the formula text
   */
  String getFormulaForm();

  /**
   * Sets the heading text to this field
   * @param headingText the heading text
   */
  void setHeadingText(String headingText);

  /**
   * Gets the length of this field.
   * @return the length of this field.
   */
  int getLength();

  /**
   * Returns the display name text corresponding to the given display name type.
   * @param displayNameType The type of name the caller wants to fetch
   * @param locale Locale to use for the name display
   * @return The display name text.
   */
  String getDisplayName(FieldDisplayNameType displayNameType, Locale locale);

}
