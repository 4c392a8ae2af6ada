/*
 * Converts between java.util.Locale and a set of named integer locale codes held in LocaleID
 * objects. The public constructor picks a code from a Locale's language and then its country,
 * falling back to a default for each language and finally to NO_LOCALE. fromLcid turns a code into
 * one of the shared static instances, toLocale turns the stored code back into a Locale, and
 * getLcid exposes the raw code. These are three separate tables, so not every code round-trips:
 * some codes can only be reached through fromLcid, and some come back as a Locale without a
 * country. The int field is set only during construction and has no setter.
 */
package com.renrotor.prompting.internal;

import java.util.Locale;

public final class LocaleID {
  /**
   * These codes drive every other member, and fromLcid and toLocale use them as switch case
   * labels. They must therefore stay compile-time constants, and two codes with the same value
   * cannot both appear as labels in one switch, because that would not compile.
   */
  public final static int NO_LOCALE                  = 0x0000;
  /**
   * NEUTRAL_DEFAULT and NEUTRAL_SYSTEM are never chosen by the Locale constructor. Only fromLcid
   * yields them, and toLocale sends them to its default branch, which returns an empty Locale.
   */
  public final static int NEUTRAL_DEFAULT            = 0x0400;
  public final static int NEUTRAL_SYSTEM             = 0x0800;
  public final static int AFRIKAANS_SOUTH_AFRICA     = 0x0436;
  public final static int ALBANIAN_ALBANIA           = 0x041C;
  public final static int ARABIC_UAE                 = 0x3801;
  public final static int ARABIC_BAHRAIN             = 0x3C01;
  public final static int ARABIC_ALGERIA             = 0x1401;
  public final static int ARABIC_EGYPT               = 0x0C01;
  public final static int ARABIC_IRAQ                = 0x0801;
  public final static int ARABIC_JORDAN              = 0x2C01;
  public final static int ARABIC_KUWAIT              = 0x3401;
  public final static int ARABIC_LEBANON             = 0x3001;
  public final static int ARABIC_LIBYA               = 0x1001;
  public final static int ARABIC_MOROCCO             = 0x1801;
  public final static int ARABIC_OMAN                = 0x2001;
  public final static int ARABIC_QATAR               = 0x4001;
  public final static int ARABIC_SAUDI_ARABIA        = 0x0401;
  public final static int ARABIC_SYRIA               = 0x2801;
  public final static int ARABIC_TUNISIA             = 0x1C01;
  public final static int ARABIC_YEMEN               = 0x2401;
  public final static int BASQUE                     = 0x042D;
  public final static int BELARUSIAN                 = 0x0423;
  public final static int BULGARIAN                  = 0x0402;
  public final static int CATALAN                    = 0x0403;
  public final static int HEBREW                     = 0x040D;
  /**
   * HEBREW_ALT has the same value as HEBREW, so it has no instance or case label of its own;
   * fromLcid(HEBREW_ALT) returns HEBREW_ID, and a separate case for it would be a duplicate label.
   */
  public final static int HEBREW_ALT                 = 0x040D;
  public final static int CHINESE_PRC                = 0x0804;
  public final static int CHINESE_TAIWAN             = 0x0404;
  public final static int CHINESE_HONG_KONG          = 0x0c04;
  public final static int CHINESE_SINGAPORE          = 0x1004;
  public final static int CHINESE_MACAU              = 0x1404;
  public final static int GERMAN_GERMANY             = 0x0407;
  public final static int GERMAN_SWITZERLAND         = 0x0807;
  public final static int GERMAN_AUSTRIA             = 0x0C07;
  public final static int GERMAN_LUXEMBOURG          = 0x1007;
  public final static int GERMAN_LIECHTENSTEIN       = 0x1407;
  public final static int ENGLISH_US                 = 0x0409;
  public final static int ENGLISH_UK                 = 0x0809;
  public final static int ENGLISH_AUSTRALIA          = 0x0C09;
  public final static int ENGLISH_CANADA             = 0x1009;
  public final static int ENGLISH_NEW_ZEALAND        = 0x1409;
  public final static int ENGLISH_JERSEY             = 0x1809;
  public final static int ENGLISH_SOUTH_AFRICA       = 0x1C09;
  public final static int ENGLISH_JAMAICA            = 0x2009;
  /**
   * ENGLISH_CARIBBEAN is never produced by the Locale constructor, which has no country test for
   * it, so this code can only be obtained through fromLcid.
   */
  public final static int ENGLISH_CARIBBEAN          = 0x2409;
  public final static int ENGLISH_BELIZE             = 0x2809;
  public final static int ENGLISH_TRINIDAD           = 0x2C09;
  public final static int ENGLISH_ZIMBABWE           = 0x3009;
  public final static int ENGLISH_PHILIPPINES        = 0x3409;
  /**
   * The constructor maps every "fr" locale to FRENCH_FRANCE whatever its country, so the other
   * four French codes come only from fromLcid.
   */
  public final static int FRENCH_FRANCE              = 0x040C;
  public final static int FRENCH_BELGIUM             = 0x080C;
  public final static int FRENCH_CANADA              = 0x0C0C;
  public final static int FRENCH_SWITZERLAND         = 0x100C;
  public final static int FRENCH_LUXEMBOURG          = 0x140C;
  public final static int RUSSIAN                    = 0x0419;
  public final static int RUSSIAN_MOLDOVA            = 0x0819;
  public final static int JAPANESE                   = 0x0411;
  public final static int SPANISH_TRADITIONAL        = 0x040A;
  public final static int SPANISH_MEXICO             = 0x080A;
  /**
   * SPANISH_INTERNATIONAL is never produced by the constructor, because "es" with no country or an
   * unmatched country gives SPANISH_TRADITIONAL instead.
   */
  public final static int SPANISH_INTERNATIONAL      = 0x0C0A;
  public final static int SPANISH_GUATEMALA          = 0x100A;
  public final static int SPANISH_COSTA_RICA         = 0x140A;
  public final static int SPANISH_PANAMA             = 0x180A;
  public final static int SPANISH_DOMINICAN          = 0x1C0A;
  public final static int SPANISH_VENEZUELA          = 0x200A;
  public final static int SPANISH_COLOMBIA           = 0x240A;
  public final static int SPANISH_PERU               = 0x280A;
  public final static int SPANISH_ARGENTINA          = 0x2C0A;
  public final static int SPANISH_ECUADOR            = 0x300A;
  public final static int SPANISH_CHILE              = 0x340A;
  public final static int SPANISH_URUGUAY            = 0x380A;
  public final static int SPANISH_PARAGUAY           = 0x3C0A;
  public final static int SPANISH_BOLIVIA            = 0x400A;
  public final static int SPANISH_EL_SALVADOR        = 0x440A;
  public final static int SPANISH_HONDURAS           = 0x480A;
  public final static int SPANISH_NICARAGUA          = 0x4C0A;
  public final static int SPANISH_PUERTO_RICO        = 0x500A;
  public final static int ITALIAN                    = 0x0410;
  public final static int ITALIAN_SWITZERLAND        = 0x0810;
  public final static int PORTUGUESE                 = 0x0816;
  public final static int PORTUGUESE_BRAZIL          = 0x0416;
  public final static int THAI                       = 0x041E;
  public final static int KOREAN                     = 0x0412;
  public final static int DUTCH                      = 0x0413;
  public final static int DUTCH_BELGIUM              = 0x0813;
  public final static int SWEDISH                    = 0x041D;
  public final static int SWEDISH_FINLAND            = 0x081D;

  /**
   * There is one shared instance per code except HEBREW_ALT. fromLcid hands these out instead of
   * building new objects, so looking up the same code twice gives the same object. They are built
   * during class initialisation from the int constants above, which are compile-time constants and
   * so already have their values.
   */
  final public static LocaleID NO_LOCALE_ID                 = new LocaleID(NO_LOCALE);
  final public static LocaleID NEUTRAL_DEFAULT_ID           = new LocaleID(NEUTRAL_DEFAULT);
  final public static LocaleID NEUTRAL_SYSTEM_ID            = new LocaleID(NEUTRAL_SYSTEM);
  final public static LocaleID AFRIKAANS_SOUTH_AFRICA_ID    = new LocaleID(AFRIKAANS_SOUTH_AFRICA);
  final public static LocaleID ALBANIAN_ALBANIA_ID          = new LocaleID(ALBANIAN_ALBANIA);
  final public static LocaleID ARABIC_UAE_ID                = new LocaleID(ARABIC_UAE);
  final public static LocaleID ARABIC_BAHRAIN_ID            = new LocaleID(ARABIC_BAHRAIN);
  final public static LocaleID ARABIC_ALGERIA_ID            = new LocaleID(ARABIC_ALGERIA);
  final public static LocaleID ARABIC_EGYPT_ID              = new LocaleID(ARABIC_EGYPT);
  final public static LocaleID ARABIC_IRAQ_ID               = new LocaleID(ARABIC_IRAQ);
  final public static LocaleID ARABIC_JORDAN_ID             = new LocaleID(ARABIC_JORDAN);
  final public static LocaleID ARABIC_KUWAIT_ID             = new LocaleID(ARABIC_KUWAIT);
  final public static LocaleID ARABIC_LEBANON_ID            = new LocaleID(ARABIC_LEBANON);
  final public static LocaleID ARABIC_LIBYA_ID              = new LocaleID(ARABIC_LIBYA);
  final public static LocaleID ARABIC_MOROCCO_ID            = new LocaleID(ARABIC_MOROCCO);
  final public static LocaleID ARABIC_OMAN_ID               = new LocaleID(ARABIC_OMAN);
  final public static LocaleID ARABIC_QATAR_ID              = new LocaleID(ARABIC_QATAR);
  final public static LocaleID ARABIC_SAUDI_ARABIA_ID       = new LocaleID(ARABIC_SAUDI_ARABIA);
  final public static LocaleID ARABIC_SYRIA_ID              = new LocaleID(ARABIC_SYRIA);
  final public static LocaleID ARABIC_TUNISIA_ID            = new LocaleID(ARABIC_TUNISIA);
  final public static LocaleID ARABIC_YEMEN_ID              = new LocaleID(ARABIC_YEMEN);
  final public static LocaleID BASQUE_ID                    = new LocaleID(BASQUE);
  final public static LocaleID BELARUSIAN_ID                = new LocaleID(BELARUSIAN);
  final public static LocaleID BULGARIAN_ID                 = new LocaleID(BULGARIAN);
  final public static LocaleID CATALAN_ID                   = new LocaleID(CATALAN);
  final public static LocaleID HEBREW_ID                    = new LocaleID(HEBREW);
  final public static LocaleID CHINESE_PRC_ID               = new LocaleID(CHINESE_PRC);
  final public static LocaleID CHINESE_TAIWAN_ID            = new LocaleID(CHINESE_TAIWAN);
  final public static LocaleID CHINESE_HONG_KONG_ID         = new LocaleID(CHINESE_HONG_KONG);
  final public static LocaleID CHINESE_SINGAPORE_ID         = new LocaleID(CHINESE_SINGAPORE);
  final public static LocaleID CHINESE_MACAU_ID             = new LocaleID(CHINESE_MACAU);
  final public static LocaleID GERMAN_GERMANY_ID            = new LocaleID(GERMAN_GERMANY);
  final public static LocaleID GERMAN_SWITZERLAND_ID        = new LocaleID(GERMAN_SWITZERLAND);
  final public static LocaleID GERMAN_AUSTRIA_ID            = new LocaleID(GERMAN_AUSTRIA);
  final public static LocaleID GERMAN_LUXEMBOURG_ID         = new LocaleID(GERMAN_LUXEMBOURG);
  final public static LocaleID GERMAN_LIECHTENSTEIN_ID      = new LocaleID(GERMAN_LIECHTENSTEIN);
  final public static LocaleID ENGLISH_US_ID                = new LocaleID(ENGLISH_US);
  final public static LocaleID ENGLISH_UK_ID                = new LocaleID(ENGLISH_UK);
  final public static LocaleID ENGLISH_AUSTRALIA_ID         = new LocaleID(ENGLISH_AUSTRALIA);
  final public static LocaleID ENGLISH_CANADA_ID            = new LocaleID(ENGLISH_CANADA);
  final public static LocaleID ENGLISH_NEW_ZEALAND_ID       = new LocaleID(ENGLISH_NEW_ZEALAND);
  final public static LocaleID ENGLISH_JERSEY_ID            = new LocaleID(ENGLISH_JERSEY);
  final public static LocaleID ENGLISH_SOUTH_AFRICA_ID      = new LocaleID(ENGLISH_SOUTH_AFRICA);
  final public static LocaleID ENGLISH_JAMAICA_ID           = new LocaleID(ENGLISH_JAMAICA);
  final public static LocaleID ENGLISH_CARIBBEAN_ID         = new LocaleID(ENGLISH_CARIBBEAN);
  final public static LocaleID ENGLISH_BELIZE_ID            = new LocaleID(ENGLISH_BELIZE);
  final public static LocaleID ENGLISH_TRINIDAD_ID          = new LocaleID(ENGLISH_TRINIDAD);
  final public static LocaleID ENGLISH_ZIMBABWE_ID          = new LocaleID(ENGLISH_ZIMBABWE);
  final public static LocaleID ENGLISH_PHILIPPINES_ID       = new LocaleID(ENGLISH_PHILIPPINES);
  final public static LocaleID FRENCH_FRANCE_ID             = new LocaleID(FRENCH_FRANCE);
  final public static LocaleID FRENCH_BELGIUM_ID            = new LocaleID(FRENCH_BELGIUM);
  final public static LocaleID FRENCH_CANADA_ID             = new LocaleID(FRENCH_CANADA);
  final public static LocaleID FRENCH_SWITZERLAND_ID        = new LocaleID(FRENCH_SWITZERLAND);
  final public static LocaleID FRENCH_LUXEMBOURG_ID         = new LocaleID(FRENCH_LUXEMBOURG);
  final public static LocaleID RUSSIAN_ID                   = new LocaleID(RUSSIAN);
  final public static LocaleID RUSSIAN_MOLDOVA_ID           = new LocaleID(RUSSIAN_MOLDOVA);
  final public static LocaleID JAPANESE_ID                  = new LocaleID(JAPANESE);
  final public static LocaleID SPANISH_TRADITIONAL_ID       = new LocaleID(SPANISH_TRADITIONAL);
  final public static LocaleID SPANISH_MEXICO_ID            = new LocaleID(SPANISH_MEXICO);
  final public static LocaleID SPANISH_INTERNATIONAL_ID     = new LocaleID(SPANISH_INTERNATIONAL);
  final public static LocaleID SPANISH_GUATEMALA_ID         = new LocaleID(SPANISH_GUATEMALA);
  final public static LocaleID SPANISH_COSTA_RICA_ID        = new LocaleID(SPANISH_COSTA_RICA);
  final public static LocaleID SPANISH_PANAMA_ID            = new LocaleID(SPANISH_PANAMA);
  final public static LocaleID SPANISH_DOMINICAN_ID         = new LocaleID(SPANISH_DOMINICAN);
  final public static LocaleID SPANISH_VENEZUELA_ID         = new LocaleID(SPANISH_VENEZUELA);
  final public static LocaleID SPANISH_COLOMBIA_ID          = new LocaleID(SPANISH_COLOMBIA);
  final public static LocaleID SPANISH_PERU_ID              = new LocaleID(SPANISH_PERU);
  final public static LocaleID SPANISH_ARGENTINA_ID         = new LocaleID(SPANISH_ARGENTINA);
  final public static LocaleID SPANISH_ECUADOR_ID           = new LocaleID(SPANISH_ECUADOR);
  final public static LocaleID SPANISH_CHILE_ID             = new LocaleID(SPANISH_CHILE);
  final public static LocaleID SPANISH_URUGUAY_ID           = new LocaleID(SPANISH_URUGUAY);
  final public static LocaleID SPANISH_PARAGUAY_ID          = new LocaleID(SPANISH_PARAGUAY);
  final public static LocaleID SPANISH_BOLIVIA_ID           = new LocaleID(SPANISH_BOLIVIA);
  final public static LocaleID SPANISH_EL_SALVADOR_ID       = new LocaleID(SPANISH_EL_SALVADOR);
  final public static LocaleID SPANISH_HONDURAS_ID          = new LocaleID(SPANISH_HONDURAS);
  final public static LocaleID SPANISH_NICARAGUA_ID         = new LocaleID(SPANISH_NICARAGUA);
  final public static LocaleID SPANISH_PUERTO_RICO_ID       = new LocaleID(SPANISH_PUERTO_RICO);
  final public static LocaleID ITALIAN_ID                   = new LocaleID(ITALIAN);
  final public static LocaleID ITALIAN_SWITZERLAND_ID       = new LocaleID(ITALIAN_SWITZERLAND);
  final public static LocaleID PORTUGUESE_ID                = new LocaleID(PORTUGUESE);
  final public static LocaleID PORTUGUESE_BRAZIL_ID         = new LocaleID(PORTUGUESE_BRAZIL);
  final public static LocaleID THAI_ID                      = new LocaleID(THAI);
  final public static LocaleID KOREAN_ID                    = new LocaleID(KOREAN);
  final public static LocaleID DUTCH_ID                     = new LocaleID(DUTCH);
  final public static LocaleID DUTCH_BELGIUM_ID             = new LocaleID(DUTCH_BELGIUM);
  final public static LocaleID SWEDISH_ID                   = new LocaleID(SWEDISH);
  final public static LocaleID SWEDISH_FINLAND_ID           = new LocaleID(SWEDISH_FINLAND);

  /**
   * The code this object stands for. It starts at 0, which equals NO_LOCALE, and only the
   * constructors write it. Every path through them stores one of the named constants.
   */
  private int localeId = 0;

  /**
   * Stores the given code without checking it. Because it is private, only the static instances
   * use it; outside code cannot wrap an arbitrary int and gets NO_LOCALE_ID from fromLcid for
   * unknown codes.
   */
  private LocaleID(int l) { localeId = l; }

  /**
   * Builds a new object from a Locale by matching its language first and then, for languages that
   * have regional codes, its country; a language not listed gives NO_LOCALE. The result is a fresh
   * instance, separate from the shared constants, and equals is not overridden here, so compare
   * getLcid() values rather than objects. For example, ("de", "AT") reaches the German branch and
   * stores GERMAN_AUSTRIA, while ("de", "") falls to GERMAN_GERMANY.
   */
  public LocaleID(Locale l) {
      // A null Locale skips all matching and leaves the field at its initial 0, which is the same
      // as NO_LOCALE.
      if (l != null) {
          // Set the LocaleID based on l
          String ll = l.getLanguage();
          // getCountry returns an empty string rather than null when no country is set, so the
          // equals calls below do not throw on language-only locales; those reach each branch's
          // default. Only the language and country are read, so the variant and script play no
          // part.
          String lc = l.getCountry();
           // Each language is compared with the getLanguage value of a freshly built Locale rather
           // than a plain literal. Locale can rewrite some legacy language codes, such as he and
           // iw, and building a Locale puts both sides of the comparison through the same
           // rewriting.
           if (ll.equals(new Locale("af", "","").getLanguage())) {
               localeId = AFRIKAANS_SOUTH_AFRICA;
          }
           else if (ll.equals(new Locale("sq", "","").getLanguage())) {
               localeId = ALBANIAN_ALBANIA;
          }
           else if (ll.equals(new Locale("ar", "","").getLanguage())) {
               // Sixteen countries are matched. For example, ("ar", "SA") gives
               // ARABIC_SAUDI_ARABIA, while ("ar", "") or an unlisted country reaches the Egypt
               // default.
               if (lc.equals("AE")) {
                   localeId = ARABIC_UAE;
               }
               else if (lc.equals("BH")) {
                   localeId = ARABIC_BAHRAIN;
               }
               else if (lc.equals("DZ")) {
                   localeId = ARABIC_ALGERIA;
               }
               else if (lc.equals("EG")) {
                   localeId = ARABIC_EGYPT;
               }
               else if (lc.equals("IQ")) {
                   localeId = ARABIC_IRAQ;
               }
               else if (lc.equals("JO")) {
                   localeId = ARABIC_JORDAN;
               }
               else if (lc.equals("KW")) {
                   localeId = ARABIC_KUWAIT;
               }
               else if (lc.equals("LB")) {
                   localeId = ARABIC_LEBANON;
               }
               else if (lc.equals("LY")) {
                   localeId = ARABIC_LIBYA;
               }
               else if (lc.equals("MA")) {
                   localeId = ARABIC_MOROCCO;
               }
               else if (lc.equals("OM")) {
                   localeId = ARABIC_OMAN;
               }
               else if (lc.equals("QA")) {
                   localeId = ARABIC_QATAR;
               }
               else if (lc.equals("SA")) {
                   localeId = ARABIC_SAUDI_ARABIA;
               }
               else if (lc.equals("SY")) {
                   localeId = ARABIC_SYRIA;
               }
               else if (lc.equals("TN")) {
                   localeId = ARABIC_TUNISIA;
               }
               else if (lc.equals("YE")) {
                   localeId = ARABIC_YEMEN;
               }
               else { //  use Arabic(Egypt) as the default for Arabic
                   localeId = ARABIC_EGYPT;
               }
           }
           else if (ll.equals(new Locale("eu", "","").getLanguage())) {
               localeId = BASQUE;
          }
           else if (ll.equals(new Locale("be", "","").getLanguage())) {
               localeId = BELARUSIAN;
          }
           else if (ll.equals(new Locale("bg", "","").getLanguage())) {
               localeId = BULGARIAN;
          }
           else if (ll.equals(new Locale("ca", "","").getLanguage())) {
               localeId = CATALAN;
          }
           else if (ll.equals(new Locale("he", "","").getLanguage())) {
               // The toLocale HEBREW case builds the same ("he", "") Locale that is compared here,
               // so the pair round-trips whichever form of the language code the JDK reports.
               localeId = HEBREW;
          }
           else if (ll.equals(new Locale("zh", "","").getLanguage())) {
               // Only the country decides. ("zh", "TW") gives CHINESE_TAIWAN, and ("zh", "") or an
               // unlisted country gives CHINESE_PRC.
               if (lc.equals("CN")) {
                   localeId = CHINESE_PRC;
               }
               else if (lc.equals("HK")) {
                   localeId = CHINESE_HONG_KONG;
               }
               else if (lc.equals("SG")) {
                   localeId = CHINESE_SINGAPORE;
               }
               else if (lc.equals("TW")) {
                   localeId = CHINESE_TAIWAN;
               }
               else if (lc.equals("MO")) {
                   localeId = CHINESE_MACAU;
               }
               else { // use CHINESE_PRC for the default for any Chinese variant
                   localeId = CHINESE_PRC;
               }
           }
           else if (ll.equals(new Locale("en", "","").getLanguage())) {
               // Twelve countries are matched. Any other country, for example IN, or no country at
               // all gives ENGLISH_US, so ("en", "") comes back from toLocale as ("en", "US").
               if (lc.equals("AU")) {
                   localeId = ENGLISH_AUSTRALIA;
               }
               else if (lc.equals("BZ")) {
                   localeId = ENGLISH_BELIZE;
               }
               else if (lc.equals("CA")) {
                   localeId = ENGLISH_CANADA;
               }
               else if (lc.equals("IE")) {
                   localeId = ENGLISH_JERSEY;
               }
               else if (lc.equals("JM")) {
                   localeId = ENGLISH_JAMAICA;
               }
               else if (lc.equals("NZ")) {
                   localeId = ENGLISH_NEW_ZEALAND;
               }
               else if (lc.equals("PH")) {
                   localeId = ENGLISH_PHILIPPINES;
               }
               else if (lc.equals("ZA")) {
                   localeId = ENGLISH_SOUTH_AFRICA;
               }
               else if (lc.equals("TT")) {
                   localeId = ENGLISH_TRINIDAD;
               }
               else if (lc.equals("GB")) {
                   localeId = ENGLISH_UK;
               }
               else if (lc.equals("US")) {
                   localeId = ENGLISH_US;
               }
               else if (lc.equals("ZW")) {
                   localeId = ENGLISH_ZIMBABWE;
               }
               else { //  use US as the default for English
                   localeId = ENGLISH_US;
               }
           }
           else if (ll.equals("fr")) {
               localeId = FRENCH_FRANCE;
          }
           else if (ll.equals(new Locale("de", "","").getLanguage())) {
               // AT, LI, LU and CH select regional codes. DE, no country or any other country
               // gives GERMAN_GERMANY, which toLocale returns as the language-only Locale.GERMAN.
               if (lc.equals("AT")) {
                   localeId = GERMAN_AUSTRIA;
               }
               else if (lc.equals("LI")) {
                   localeId = GERMAN_LIECHTENSTEIN;
               }
               else if (lc.equals("LU")) {
                   localeId = GERMAN_LUXEMBOURG;
               }
               else if (lc.equals("CH")) {
                   localeId = GERMAN_SWITZERLAND;
               }
               else { // use German for the default for any German variant
                   localeId = GERMAN_GERMANY;
               }
           }
           else if (ll.equals(new Locale("it", "","").getLanguage())) {
               if (lc.equals("CH")) {
                   localeId = ITALIAN_SWITZERLAND;
               }
               else { // use Italian for the default for any Italian variant
                   localeId = ITALIAN;
               }
           }
           else if (ll.equals(new Locale("ja", "","").getLanguage())) {
               localeId = JAPANESE;
          }
           else if (ll.equals(new Locale("pt", "","").getLanguage())) {
               // Only BR is distinct. pt_PT and plain pt both give PORTUGUESE, which toLocale
               // returns as pt with no country.
               if (lc.equals("BR")) {
                   localeId = PORTUGUESE_BRAZIL;
               }
               else  { // use Portuguese for the default for any Portuguese variant
                   localeId = PORTUGUESE;
               }
           }
           else if (ll.equals(new Locale("es", "","").getLanguage())) {
               // Eighteen countries are matched. ES, no country or any other country gives
               // SPANISH_TRADITIONAL.
               if (lc.equals("AR")) {
                   localeId = SPANISH_ARGENTINA;
               }
               else if (lc.equals("BO")) {
                   localeId = SPANISH_BOLIVIA;
               }
               else if (lc.equals("CL")) {
                   localeId = SPANISH_CHILE;
               }
               else if (lc.equals("CO")) {
                   localeId = SPANISH_COLOMBIA;
               }
               else if (lc.equals("CR")) {
                   localeId = SPANISH_COSTA_RICA;
               }
               else if (lc.equals("DO")) {
                   localeId = SPANISH_DOMINICAN;
               }
               else if (lc.equals("EC")) {
                   localeId = SPANISH_ECUADOR;
               }
               else if (lc.equals("SV")) {
                   localeId = SPANISH_EL_SALVADOR;
               }
               else if (lc.equals("GT")) {
                   localeId = SPANISH_GUATEMALA;
               }
               else if (lc.equals("HN")) {
                   localeId = SPANISH_HONDURAS;
               }
               else if (lc.equals("MX")) {
                   localeId = SPANISH_MEXICO;
               }
               else if (lc.equals("NI")) {
                   localeId = SPANISH_NICARAGUA;
               }
               else if (lc.equals("PA")) {
                   localeId = SPANISH_PANAMA;
               }
               else if (lc.equals("PY")) {
                   localeId = SPANISH_PARAGUAY;
               }
               else if (lc.equals("PE")) {
                   localeId = SPANISH_PERU;
               }
               else if (lc.equals("PR")) {
                   localeId = SPANISH_PUERTO_RICO;
               }
               else if (lc.equals("UY")) {
                   localeId = SPANISH_URUGUAY;
               }
               else if (lc.equals("VE")) {
                   localeId = SPANISH_VENEZUELA;
               }
               else  { // use Spanish for the default for any Spanish variant
                   localeId = SPANISH_TRADITIONAL;
               }
           }
           else if (ll.equals(new Locale("ru", "","").getLanguage())) {
               // Only the country "MD" selects RUSSIAN_MOLDOVA. All others give RUSSIAN.
               if (lc.equals("MD")) {
                   localeId = RUSSIAN_MOLDOVA;
               }
               else { // use Russian for the default for any Russian variant
                   localeId = RUSSIAN;
               }
           }
           else if (ll.equals(new Locale("th", "","").getLanguage())) {
               localeId = THAI;
          }
           else if (ll.equals(new Locale("ko", "","").getLanguage())) {
               localeId = KOREAN;
          }
           else if (ll.equals(new Locale("nl", "","").getLanguage())) {
               // Only BE is distinct. Plain nl and nl with any other country give DUTCH, which
               // toLocale returns as ("nl", "NL").
               if (lc.equals("BE")) {
                   localeId = DUTCH_BELGIUM;
               }
               else { // use Dutch for the default for any Dutch variant
                   localeId = DUTCH;
               }
           }
           else if (ll.equals(new Locale("sv", "","").getLanguage())) {
               // Only FI is distinct. Plain sv and sv with any other country give SWEDISH.
               if (lc.equals("FI")) {
                   localeId = SWEDISH_FINLAND;
               }
               else  { // use Swedish for the default for any Swedish variant
                   localeId = SWEDISH;
               }
           }
           else  {
               localeId = NO_LOCALE;
           }
      }
  }

  /**
   * Finds the shared instance for a code by switching over the constants, so it never allocates,
   * never returns null, and returns the same object for the same code. Any value not listed,
   * including a negative one, returns NO_LOCALE_ID, so callers cannot tell an unknown code from
   * NO_LOCALE by the result alone.
   */
  final static public LocaleID fromLcid(int lcid) {
        switch(lcid) {
            case NO_LOCALE : return NO_LOCALE_ID;
            case NEUTRAL_DEFAULT : return NEUTRAL_DEFAULT_ID;
            case NEUTRAL_SYSTEM : return NEUTRAL_SYSTEM_ID;
            case AFRIKAANS_SOUTH_AFRICA : return AFRIKAANS_SOUTH_AFRICA_ID;
            case ALBANIAN_ALBANIA : return ALBANIAN_ALBANIA_ID;
            case ARABIC_UAE : return ARABIC_UAE_ID;
            case ARABIC_BAHRAIN : return ARABIC_BAHRAIN_ID;
            case ARABIC_ALGERIA : return ARABIC_ALGERIA_ID;
            case ARABIC_EGYPT : return ARABIC_EGYPT_ID;
            case ARABIC_IRAQ : return ARABIC_IRAQ_ID;
            case ARABIC_JORDAN : return ARABIC_JORDAN_ID;
            case ARABIC_KUWAIT : return ARABIC_KUWAIT_ID;
            case ARABIC_LEBANON : return ARABIC_LEBANON_ID;
            case ARABIC_LIBYA : return ARABIC_LIBYA_ID;
            case ARABIC_MOROCCO : return ARABIC_MOROCCO_ID;
            case ARABIC_OMAN : return ARABIC_OMAN_ID;
            case ARABIC_QATAR : return ARABIC_QATAR_ID;
            case ARABIC_SAUDI_ARABIA : return ARABIC_SAUDI_ARABIA_ID;
            case ARABIC_SYRIA : return ARABIC_SYRIA_ID;
            case ARABIC_TUNISIA : return ARABIC_TUNISIA_ID;
            case ARABIC_YEMEN : return ARABIC_YEMEN_ID;
            case BASQUE : return BASQUE_ID;
            case BELARUSIAN : return BELARUSIAN_ID;
            case BULGARIAN : return BULGARIAN_ID;
            case CATALAN : return CATALAN_ID;
            case HEBREW : return HEBREW_ID;
            case CHINESE_PRC : return CHINESE_PRC_ID;
            case CHINESE_TAIWAN : return CHINESE_TAIWAN_ID;
            case CHINESE_HONG_KONG : return CHINESE_HONG_KONG_ID;
            case CHINESE_SINGAPORE : return CHINESE_SINGAPORE_ID;
            case CHINESE_MACAU : return CHINESE_MACAU_ID;
            case GERMAN_GERMANY : return GERMAN_GERMANY_ID;
            case GERMAN_SWITZERLAND : return GERMAN_SWITZERLAND_ID;
            case GERMAN_AUSTRIA : return GERMAN_AUSTRIA_ID;
            case GERMAN_LUXEMBOURG : return GERMAN_LUXEMBOURG_ID;
            case GERMAN_LIECHTENSTEIN : return GERMAN_LIECHTENSTEIN_ID;
            case ENGLISH_US : return ENGLISH_US_ID;
            case ENGLISH_UK : return ENGLISH_UK_ID;
            case ENGLISH_AUSTRALIA : return ENGLISH_AUSTRALIA_ID;
            case ENGLISH_CANADA : return ENGLISH_CANADA_ID;
            case ENGLISH_NEW_ZEALAND : return ENGLISH_NEW_ZEALAND_ID;
            case ENGLISH_JERSEY : return ENGLISH_JERSEY_ID;
            case ENGLISH_SOUTH_AFRICA : return ENGLISH_SOUTH_AFRICA_ID;
            case ENGLISH_JAMAICA : return ENGLISH_JAMAICA_ID;
            case ENGLISH_CARIBBEAN : return ENGLISH_CARIBBEAN_ID;
            case ENGLISH_BELIZE: return ENGLISH_BELIZE_ID;
            case ENGLISH_TRINIDAD : return ENGLISH_TRINIDAD_ID;
            case ENGLISH_ZIMBABWE: return ENGLISH_ZIMBABWE_ID;
            case ENGLISH_PHILIPPINES: return ENGLISH_PHILIPPINES_ID;
            case FRENCH_FRANCE: return FRENCH_FRANCE_ID;
            case FRENCH_BELGIUM : return FRENCH_BELGIUM_ID;
            case FRENCH_CANADA: return FRENCH_CANADA_ID;
            case FRENCH_SWITZERLAND: return FRENCH_SWITZERLAND_ID;
            case FRENCH_LUXEMBOURG: return FRENCH_LUXEMBOURG_ID;
            case RUSSIAN: return RUSSIAN_ID;
            case RUSSIAN_MOLDOVA: return RUSSIAN_MOLDOVA_ID;
            case JAPANESE: return JAPANESE_ID;
            case SPANISH_TRADITIONAL: return SPANISH_TRADITIONAL_ID;
            case SPANISH_MEXICO: return SPANISH_MEXICO_ID;
            case SPANISH_INTERNATIONAL : return SPANISH_INTERNATIONAL_ID;
            case SPANISH_GUATEMALA : return SPANISH_GUATEMALA_ID;
            case SPANISH_COSTA_RICA : return SPANISH_COSTA_RICA_ID;
            case SPANISH_PANAMA : return SPANISH_PANAMA_ID;
            case SPANISH_DOMINICAN : return SPANISH_DOMINICAN_ID;
            case SPANISH_VENEZUELA : return SPANISH_VENEZUELA_ID;
            case SPANISH_COLOMBIA : return SPANISH_COLOMBIA_ID;
            case SPANISH_PERU : return SPANISH_PERU_ID;
            case SPANISH_ARGENTINA : return SPANISH_ARGENTINA_ID;
            case SPANISH_ECUADOR : return SPANISH_ECUADOR_ID;
            case SPANISH_CHILE : return SPANISH_CHILE_ID;
            case SPANISH_URUGUAY : return SPANISH_URUGUAY_ID;
            case SPANISH_PARAGUAY : return SPANISH_PARAGUAY_ID;
            case SPANISH_BOLIVIA : return SPANISH_BOLIVIA_ID;
            case SPANISH_EL_SALVADOR : return SPANISH_EL_SALVADOR_ID;
            case SPANISH_HONDURAS : return SPANISH_HONDURAS_ID;
            case SPANISH_NICARAGUA : return SPANISH_NICARAGUA_ID;
            case SPANISH_PUERTO_RICO : return SPANISH_PUERTO_RICO_ID;
            case ITALIAN: return ITALIAN_ID;
            case ITALIAN_SWITZERLAND: return ITALIAN_SWITZERLAND_ID;
            case PORTUGUESE: return PORTUGUESE_ID;
            case PORTUGUESE_BRAZIL: return PORTUGUESE_BRAZIL_ID;
            case THAI: return THAI_ID;
            case KOREAN: return KOREAN_ID;
            case DUTCH: return DUTCH_ID;
            case DUTCH_BELGIUM: return DUTCH_BELGIUM_ID;
            case SWEDISH: return SWEDISH_ID;
            case SWEDISH_FINLAND: return SWEDISH_FINLAND_ID;
            default: return  NO_LOCALE_ID;
        }
    }

  /**
   * Builds a Locale from the stored code. Most cases create a new Locale on each call, while
   * GERMAN_GERMANY, the French codes, ITALIAN, JAPANESE and KOREAN return the shared constants of
   * Locale. The cases are not the exact inverse of the constructor: for example, the constructor
   * maps de_DE to GERMAN_GERMANY, but toLocale gives language-only de, which the constructor then
   * maps back to GERMAN_GERMANY.
   */
  public Locale toLocale() {
      switch(localeId) {
          case ARABIC_SAUDI_ARABIA : return new Locale("ar", "SA");
          // bg has a single code in the constructor, so this language-only Locale maps back to
          // BULGARIAN. The same holds for the other single-code languages below, such as ca, sq,
          // th, be, eu and af.
          case BULGARIAN : return new Locale("bg", "");
          case CATALAN : return new Locale("ca", "");
          case CHINESE_TAIWAN : return new Locale("zh", "TW");
          // Locale.GERMAN carries no country, unlike the DUTCH and SWEDISH cases below, which add
          // NL and SE.
          case GERMAN_GERMANY : return Locale.GERMAN;
          case ENGLISH_US : return new Locale("en", "US");
          // This returns the same language-only pair as SPANISH_INTERNATIONAL, so the two codes
          // cannot be told apart from the returned Locale.
          case SPANISH_TRADITIONAL : return new Locale("es", "");
          // The five French codes fall through to one return that drops the region. Passing the
          // result to the constructor gives FRENCH_FRANCE for each of them.
          case FRENCH_FRANCE :
          case FRENCH_BELGIUM :
          case FRENCH_CANADA :
          case FRENCH_SWITZERLAND :
          case FRENCH_LUXEMBOURG : return Locale.FRENCH;
          case HEBREW : return new Locale("he", "");
          case ITALIAN: return Locale.ITALIAN;
          case JAPANESE: return Locale.JAPANESE;
          case KOREAN: return Locale.KOREAN;
          // The country NL is added even though the constructor accepts any Dutch country except
          // BE, and building a LocaleID from this result gives DUTCH again.
          case DUTCH: return new Locale("nl", "NL");
          case PORTUGUESE_BRAZIL: return new Locale("pt", "BR");
          case RUSSIAN: return new Locale("ru", "");
          case ALBANIAN_ALBANIA: return new Locale("sq", "");
          // SWEDISH comes back as sv_SE, so a LocaleID built from plain sv returns a Locale with a
          // country that the original did not have.
          case SWEDISH: return new Locale("sv", "SE");
          case THAI: return new Locale("th", "");
          case BELARUSIAN: return new Locale("be", "");
          case BASQUE: return new Locale("eu", "");
          case AFRIKAANS_SOUTH_AFRICA: return new Locale("af", "");
          case ARABIC_IRAQ: return new Locale("ar", "IQ");
          case CHINESE_PRC: return new Locale("zh", "CN");
          case GERMAN_SWITZERLAND : return new Locale("de", "CH");
          case ENGLISH_UK: return new Locale("en", "GB");
          case SPANISH_MEXICO: return new Locale("es", "MX");
          case ITALIAN_SWITZERLAND: return new Locale("it", "CH");
          case DUTCH_BELGIUM: return new Locale("nl", "BE");
          // Language only, which the constructor maps back to PORTUGUESE because only BR is
          // distinct there.
          case PORTUGUESE: return new Locale("pt", "");
          // Maps to country "MD", which mirrors the country the constructor checks for
          // RUSSIAN_MOLDOVA, so this pair round-trips.
          case RUSSIAN_MOLDOVA: return new Locale("ru", "MD");
          case SWEDISH_FINLAND: return new Locale("sv", "FI");
          case ARABIC_EGYPT: return new Locale("ar", "EG");
          case CHINESE_HONG_KONG: return new Locale("zh", "HK");
          case GERMAN_AUSTRIA: return new Locale("de", "AT");
          case ENGLISH_AUSTRALIA: return new Locale("en", "AU");
          // Language only, so the constructor turns this result into SPANISH_TRADITIONAL rather
          // than SPANISH_INTERNATIONAL.
          case SPANISH_INTERNATIONAL: return new Locale("es", "");
          case ARABIC_LIBYA: return new Locale("ar", "LY");
          case CHINESE_SINGAPORE: return new Locale("zh", "SG");
          case GERMAN_LUXEMBOURG: return new Locale("de", "LU");
          case ENGLISH_CANADA: return new Locale("en", "CA");
          case SPANISH_GUATEMALA: return new Locale("es", "GT");
          case ARABIC_ALGERIA: return new Locale("ar", "DZ");
          case CHINESE_MACAU: return new Locale("zh", "MO");
          case GERMAN_LIECHTENSTEIN: return new Locale("de", "LI");
          case ENGLISH_NEW_ZEALAND: return new Locale("en", "NZ");
          case SPANISH_COSTA_RICA: return new Locale("es", "CR");
          case ARABIC_MOROCCO: return new Locale("ar", "MA");
          // The constructor sends the country IE to ENGLISH_JERSEY, so this pair round-trips.
          case ENGLISH_JERSEY: return new Locale("en", "IE");
          case SPANISH_PANAMA: return new Locale("es", "PA");
          case ARABIC_TUNISIA: return new Locale("ar", "TN");
          case ENGLISH_SOUTH_AFRICA: return new Locale("en", "ZA");
          case SPANISH_DOMINICAN: return new Locale("es", "DO");
          case ARABIC_OMAN: return new Locale("ar", "OM");
          case ENGLISH_JAMAICA: return new Locale("en", "JM");
          case SPANISH_VENEZUELA: return new Locale("es", "VE");
          case ARABIC_YEMEN: return new Locale("ar", "YE");
          // No country is given, so building a LocaleID from this result gives ENGLISH_US rather
          // than ENGLISH_CARIBBEAN.
          case ENGLISH_CARIBBEAN: return new Locale("en", "");
          case SPANISH_COLOMBIA: return new Locale("es", "CO");
          case ARABIC_SYRIA: return new Locale("ar", "SY");
          case ENGLISH_BELIZE: return new Locale("en", "BZ");
          case SPANISH_PERU: return new Locale("es", "PE");
          case ARABIC_JORDAN: return new Locale("ar", "JO");
          case ENGLISH_TRINIDAD: return new Locale("en", "TT");
          case SPANISH_ARGENTINA: return new Locale("es", "AR");
          case ARABIC_LEBANON: return new Locale("ar", "LB");
          case ENGLISH_ZIMBABWE: return new Locale("en", "ZW");
          case SPANISH_ECUADOR: return new Locale("es", "EC");
          case ARABIC_KUWAIT: return new Locale("ar", "KW");
          case ENGLISH_PHILIPPINES: return new Locale("en", "PH");
          case SPANISH_CHILE: return new Locale("es", "CL");
          case ARABIC_UAE: return new Locale("ar", "AE");
          case SPANISH_URUGUAY: return new Locale("es", "UY");
          case ARABIC_BAHRAIN: return new Locale("ar", "BH");
          case SPANISH_PARAGUAY: return new Locale("es", "PY");
          case ARABIC_QATAR: return new Locale("ar", "QA");
          case SPANISH_BOLIVIA: return new Locale("es", "BO");
          case SPANISH_EL_SALVADOR: return new Locale("es", "SV");
          case SPANISH_HONDURAS: return new Locale("es", "HN");
          case SPANISH_NICARAGUA: return new Locale("es", "NI");
          case SPANISH_PUERTO_RICO: return new Locale("es", "PR");
          // Only NO_LOCALE, NEUTRAL_DEFAULT and NEUTRAL_SYSTEM reach this branch and get a Locale
          // with an empty language and country. Passing that Locale to the constructor gives
          // NO_LOCALE.
          default: return new Locale("", "");
      }
      
  }
  /**
   * Returns 0 for an object built from null or from an unmatched language. Passing the result to
   * fromLcid gives the shared instance for that code, which is a way to compare a constructed
   * LocaleID with the static ones, since equals compares identity.
   */
  public int getLcid() { return localeId; }
}
