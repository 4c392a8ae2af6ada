package com.dranetor.reports.exportinterface2;

import java.util.Locale;
import java.util.Properties;
import java.util.Set;

/**
 * This class gives various information about a given format that we can export to (e.g. PDF, etc).
 */
public
interface ICrystalExportFormatInfo
{
  /**
   * Shared property keys for all formats. Properties lookups are exact and case-sensitive, so any
   * code that sets or reads these keys must use these constants rather than retyped strings.
   */
  String formatSuppressedKey = "FormatSuppressedAndNullValueObjects";
  String breakWidePagesKey = "BreakWidePages";
  String preProcessPageCountKey = "PreProcessPageCount";
  
  /**
   * Gets the localized Name for this format
   */
  String getName(Locale locale);

  /**
   * Gets the localized Description for this format
   */
  String getDescription(Locale locale);

  /**
   * Some formats (e.g. RTF and HTML have pages) and some do not. This method tells us if the format supports pages.
   *
   * Generally speaking, page-less formats have only one page.
   */
  boolean isPageSupported();

  /**
   * Some formats have different variants (like HTML 3.2 vs HTML 4.0) or even which frames are used or not.
   *
   * Here we allow the user to specify which format to use.
   *
   * This returns a set of all of the keys that can be used to set properties. Using these keys, we can then
   * walk the set, and for each given key ask for its description, which in turn will give us the information we need.
   */
  java.util.Set<String> getPropertyNames();

  /**
   * This returns the default properties to use on this exporter
   */
  Properties getDefaultProperties();

  /**
   * Given a key (which is typically retrieved directly from getPropertyNames), we want to be able to get
   * some more information about what this key actually does. Here we do that.
   *
   * @param key The key for property we want to get details on
   */
  public IExportPropertyEntity getEntity(String key);

  /**
   * Returns all of the export properties and relations
   */
  public Set<IExportPropertyEntity> getEntities();

  /**
   * Gets the mime type
   */
   String getMimeType();

   /**
    * Gets the format ID
    */
   String getFormatId();
   
   String getFileExtension();
   
   /**
    * Gets the value of a property given its native id string.
    * @param propertyNativeIdString
    */
   Object getPropertyValue(String propertyNativeIdString);
}
