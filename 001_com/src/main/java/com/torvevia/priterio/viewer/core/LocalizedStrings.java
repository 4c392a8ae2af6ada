/*
 * Holds the language names and codes the viewer offers and works out the language used for UI
 * strings from a requested locale. setLocale keeps the requested locale as the report locale, maps
 * every Chinese locale onto simplified or traditional Chinese, and calls the subclass hook
 * setUILanguageTo only when the resulting locale name changes. Subclasses read their text through
 * getString and getStrings, which strip one leading dot and fall back quietly on a missing entry.
 * toLocale parses underscore-separated names, and expand fills %1 to %9 placeholders.
 */
package com.torvevia.priterio.viewer.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class LocalizedStrings
{
  // Language names (always in English)
  public static final String englishName            = "English";
  public static final String czechName              = "Czech";
  public static final String dutchName              = "Dutch";
  public static final String frenchName             = "French";
  public static final String germanName             = "German";
  public static final String hungarianName          = "Hungarian";
  public static final String italianName            = "Italian";
  public static final String japaneseName           = "Japanese";
  public static final String koreanName             = "Korean";
  public static final String polishName             = "Polish";
  public static final String portugueseName         = "Portuguese";
  public static final String russianName            = "Russian";
  public static final String spanishName            = "Spanish";
  public static final String swedishName            = "Swedish";
  public static final String chineseName            = "Chinese";
  public static final String simplifiedChineseName  = "Simplified Chinese";
  public static final String traditionalChineseName = "Traditional Chinese";
  public static final String hongKongChineseName    = "Hong Kong Chinese";
  public static final String macauChineseName       = "Macau Chinese";
  public static final String malaysianChineseName   = "Malaysian Chinese";
  public static final String pseudoLocName          = "Pseudo-Loc";

  // these country codes override language defaults for Chinese
  private static final String simplifiedChineseCountryCode  = "CN";
  private static final String taiwanCountryCode             = "TW";
  private static final String hongKongCountryCode           = "HK";
  private static final String macauCountryCode              = "MO";
  private static final String malaysiaCountryCode           = "MY";

  // 2-character language codes
  public static final String englishCode  = "en";
  public static final String czechCode    = "cs";
  public static final String dutchCode    = "nl";
  public static final String frenchCode   = "fr";
  public static final String germanCode   = "de";
  public static final String hungarianCode= "hu";
  public static final String italianCode  = "it";
  public static final String japaneseCode = "ja";
  public static final String koreanCode   = "ko";
  public static final String polishCode   = "pl";
  public static final String portugueseCode= "pt";
  public static final String russianCode  = "ru";
  public static final String spanishCode  = "es";
  public static final String swedishCode  = "sv";
  public static final String chineseCode  = "zh";
  public static final String simplifiedChineseCode  = "zh_CN";
  public static final String traditionalChineseCode = "zh_TW";
  public static final String hongKongChineseCode    = "zh_HK";
  public static final String macauChineseCode       = "zh_MO";
  public static final String malaysianChineseCode   = "zh_MY";
  public static final String pseudoLocCode          = "xx";

  /**
   * Parallel to languageCodes: entry n here names the language whose code is entry n there, with
   * 20 entries in the same order; the pseudo-loc name and code are in neither array.
   */
  public static final String[] languageNames =
  { englishName, czechName, dutchName, frenchName, germanName, hungarianName, 
    italianName, japaneseName, koreanName, polishName, portugueseName, russianName, 
    spanishName, swedishName, chineseName, simplifiedChineseName, traditionalChineseName, 
    hongKongChineseName, macauChineseName, malaysianChineseName };

  public static final String[] languageCodes =
  { englishCode, czechCode, dutchCode, frenchCode, germanCode, hungarianCode, 
    italianCode, japaneseCode, koreanCode, polishCode, portugueseCode, russianCode, 
    spanishCode, swedishCode, chineseCode, simplifiedChineseCode, traditionalChineseCode, 
    hongKongChineseCode, macauChineseCode, malaysianChineseCode };
  
  /**
   * Locale has no predefined constants for these languages, so each is built with an empty
   * country.
   */
  public static final java.util.Locale czechLocale    = new java.util.Locale(czechCode, "");
  public static final java.util.Locale dutchLocale    = new java.util.Locale(dutchCode, "");
  public static final java.util.Locale hungarianLocale= new java.util.Locale(hungarianCode, "");
  public static final java.util.Locale polishLocale   = new java.util.Locale(polishCode, "");
  public static final java.util.Locale portugueseLocale=new java.util.Locale(portugueseCode, "");
  public static final java.util.Locale russianLocale  = new java.util.Locale(russianCode, "");
  public static final java.util.Locale spanishLocale  = new java.util.Locale(spanishCode, "");
  public static final java.util.Locale swedishLocale  = new java.util.Locale(swedishCode, "");
  public static final java.util.Locale pseudoLocLocale= new java.util.Locale(pseudoLocCode, "");
    
  /**
   * reportLocale starts as English; uiLocaleName stays null until the first setLocale, so that
   * first call always reaches setUILanguageTo.
   */
  private Locale reportLocale = Locale.ENGLISH;
  private String uiLocaleName;

  protected LocalizedStrings()
  {
  }
  
  public Locale getReportLocale()
  {
    return reportLocale;
  }
  
  public String getUILanguage()
  {
    return uiLocaleName;
  }

  /**
   * Splits the name on underscores: "zh_tw_x" gives language "zh", country "TW" and variant "X",
   * and "en" gives "en" with empty country and variant. The language is lowercased and the rest
   * uppercased; a null name throws NullPointerException in the parse helpers.
   */
  public static Locale toLocale(String localeName)
  {
    return new Locale(parseLanguage(localeName),
                      parseCountry(localeName),
                      parseVariant(localeName));
  }
  private static String parseLanguage(String localeName)
  {
    String language = localeName.toLowerCase();
    int split = language.indexOf('_');
    if (split >= 0)
      language = language.substring(0, split);
    return language;
  }
  private static String parseCountry(String localeName)
  {
    int split = localeName.indexOf('_');
    if (split < 0)
      return "";
    String country = localeName.substring(split + 1).toUpperCase();
    split = country.indexOf('_');
    if (split >= 0)
      country = country.substring(0, split);
    return country;
  }
  private static String parseVariant(String localeName)
  {
    int split = localeName.indexOf('_');
    if (split < 0)
      return "";
    // A variant exists only after a second underscore, and all text after it is kept, so "a_b_c_d"
    // gives "C_D".
    split = localeName.indexOf('_', split + 1);
    if (split < 0)
      return "";
    return localeName.substring(split + 1).toUpperCase();
  }
    
  public void setLocale(java.util.Locale locale)
  {
    reportLocale = locale;
    if (locale.getLanguage().equals(chineseCode))
    {
      // Taiwan, Hong Kong, Macau and Malaysia map to zh_TW; plain zh and any other country map to
      // zh_CN, so a zh_HK report gets zh_TW strings and zh_SG gets zh_CN.
      if (locale.getCountry().equals(taiwanCountryCode)
      ||  locale.getCountry().equals(hongKongCountryCode)
      ||  locale.getCountry().equals(macauCountryCode)
      ||  locale.getCountry().equals(malaysiaCountryCode))
        locale = java.util.Locale.TRADITIONAL_CHINESE;
      else
        locale = java.util.Locale.SIMPLIFIED_CHINESE;
    }
    String name = locale.toString();
    // An unchanged name skips the reload; uiLocaleName is assigned only after setUILanguageTo
    // returns, so a hook that throws leaves the old name and the next call tries again.
    if (!name.equals(uiLocaleName))
    {
      setUILanguageTo(locale);
      uiLocaleName = name;
    }
  }
  /**
   * Receives the UI locale worked out by setLocale, which for Chinese differs from the report
   * locale, e.g. zh_TW for a zh_MO report.
   */
  protected abstract void setUILanguageTo(java.util.Locale reportLocale);
  
  /**
   * Returns the bundle value with one leading dot removed, so ".Total" gives "Total" and "..x"
   * gives ".x"; a key the bundle lacks comes back as the key itself instead of an exception.
   */
  protected String getString(ResourceBundle localizer, String key)
  {
    try
    {
      String value = localizer.getString(key);
      if (value.startsWith("."))
        value = value.substring(1);
      return value;
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }
  /**
   * Reads key_0, key_1 and so on, stopping at the first missing index or at a value exactly "..",
   * and strips one leading dot from each kept value. With menu_0=".Open", menu_1="Close",
   * menu_2=".." the result is {"Open", "Close"}; a missing key_0 gives an empty array.
   */
  protected String[] getStrings(ResourceBundle localizer, String key)
  {
    List key_values = new ArrayList();
    for (int i=0; true; ++i)
    {
      try
      {
        String value = localizer.getString(key + "_" + i);
        // The terminator is tested before the dot is stripped, so "..." is kept as "..".
        if (value.equals(".."))
          break;
        else
        {
          if (value.startsWith("."))
            value = value.substring(1);
          key_values.add(value);
        }
      }
      catch (MissingResourceException e)
      {
        break;
      }
    }
    return (String[]) key_values.toArray(new String[key_values.size()]);
  }
  /**
   * Turns %1 to %9 into args[0] to args[8] and %% into %: "Page %1 of %2 (%%)" with {"3","7"}
   * gives "Page 3 of 7 (%)". A number beyond the args, or any number when args is null, adds
   * nothing; a % before any other character stays, so "%a" is kept.
   */
  public static String expand(String format, String[] args)
  {
    int args_count = 0;
    if (args != null)
      args_count = args.length;
    StringBuffer result = new StringBuffer();
    boolean sawFirst = false;
    int len = format.length();
    for (int i=0; i<len; ++i)
    {
      char test = format.charAt(i);
      if (sawFirst)
      {
        sawFirst = false;
        switch (test)
        {
          case '%':
            result.append('%');
            break;
          case '1':
          case '2':
          case '3':
          case '4':
          case '5':
          case '6':
          case '7':
          case '8':
          case '9':
            // Only one digit is read: '3' gives index 2, and "%12" becomes args[0] followed by a
            // literal 2.
            int index = test - '1';
            if (index < args_count) {
              assert args != null;
              result.append(args[index]);
            }
            break;
          default:
            result.append('%').append(test);
          break;
        }
      }
      else if (test == '%')
        sawFirst = true;
      else
        result.append(test);
    }
    // A format ending in a lone % leaves sawFirst set after the loop, so that % is dropped.
    return result.toString();
  }
}
