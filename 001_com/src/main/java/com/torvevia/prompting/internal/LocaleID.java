/*
 * Translates between java.util.Locale and a fixed table of integer locale codes, each wrapped in a
 * LocaleID. The int constants name the codes, and the private constructor builds one shared
 * LocaleID per code. from_int returns the matching shared object, or localeNeutral for an unknown
 * code. The public Locale constructor picks a code by language and, for some languages, by
 * country, falling back to a default variant per language and to neutral for null or unlisted
 * languages. toLocale goes the other way and value() exposes the raw code; the two directions are
 * not exact inverses, since several codes map to the same Locale.
 */
package com.torvevia.prompting.internal;

import java.util.Locale;

public final class LocaleID
{
	/**
	 * Zero is the fallback code in all three conversions: the Locale constructor uses it for null
	 * or unmatched languages, from_int returns its shared instance for unknown ints, and toLocale
	 * turns it into a Locale with empty language and country.
	 */
	public static final int _localeNeutral = 0;
	   /**
	    * The constructor never assigns this code or _localeSystemDefault. toLocale has no case for
	    * either, so both come back as the same empty Locale as _localeNeutral.
	    */
	   public static final int _localeUserDefault = 0x0400;
	   public static final int _localeSystemDefault = 0x0800;
	   /**
	    * Regional variants of one language share the low byte and differ in the upper bits. For
	    * example, English is 0x0409, 0x0809, 0x0C09 and so on, and every Arabic code ends in 01.
	    * Each value must stay distinct from every other except the Hebrew pair, because from_int
	    * and toLocale use them as switch labels.
	    */
	   public static final int _localeAfrikaans = 0x0436;
	   public static final int _localeAlbanian = 0x041C;
	   public static final int _localeArabicUAE = 0x3801;
	   public static final int _localeArabicBahrain = 0x3C01;
	   public static final int _localeArabicAlgeria = 0x1401;
	   public static final int _localeArabicEgypt = 0x0C01;
	   public static final int _localeArabicIraq = 0x0801;
	   public static final int _localeArabicJordan = 0x2C01;
	   public static final int _localeArabicKuwait = 0x3401;
	   public static final int _localeArabicLebanon = 0x3001;
	   public static final int _localeArabicLibya = 0x1001;
	   public static final int _localeArabicMorocco = 0x1801;
	   public static final int _localeArabicOman = 0x2001;
	   public static final int _localeArabicQatar = 0x4001;
	   public static final int _localeArabicSaudia = 0x0401;
	   public static final int _localeArabicSyria = 0x2801;
	   public static final int _localeArabicTunisia = 0x1C01;
	   public static final int _localeArabicYemen = 0x2401;
	   public static final int _localeBasque = 0x042D;
	   public static final int _localeBelarusian = 0x0423;
	   public static final int _localeBulgarian = 0x0402;
	   public static final int _localeCatalan = 0x0403;
	   /**
	    * Holds the same value as _localeHebrew. Java rejects two case labels with equal values, so
	    * the switches list only _localeHebrew. from_int(_localHebrew) therefore returns
	    * localeHebrew.
	    */
	   public static final int _localHebrew = 0x040D;
	   public static final int _localeHebrew = 0x040D;
	   public static final int _localePRCChinese = 0x0804;
	   public static final int _localeTWChinese = 0x0404;
	   public static final int _localeHKChinese = 0x0C04;
	   public static final int _localeSPChinese = 0x1004;
	   public static final int _localeMOChinese = 0x1404;
	   public static final int _localeGerman = 0x0407;
	   public static final int _localeGermanSwitzerland = 0x0807;
	   public static final int _localeGermanAustria = 0x0C07;
	   public static final int _localeGermanLuxembourg = 0x1007;
	   public static final int _localeGermanLiechtenstein = 0x1407;
	   /**
	    * The constructor uses 0x0409 as the English fallback, so any "en" locale whose country has
	    * no branch below ends up here.
	    */
	   public static final int _localeEnglishUS = 0x0409;
	   public static final int _localeEnglishUK = 0x0809;
	   public static final int _localeEnglishAustralia = 0x0C09;
	   public static final int _localeEnglishCanada = 0x1009;
	   public static final int _localeEnglishNewZealand = 0x1409;
	   public static final int _localeEnglishIreland = 0x1809;
	   public static final int _localeEnglishSouthAfrica = 0x1C09;
	   public static final int _localeEnglishJamaica = 0x2009;
	   public static final int _localeEnglishCaribbean = 0x2409;
	   public static final int _localeEnglishBelize = 0x2809;
	   public static final int _localeEnglishTrinidad = 0x2C09;
	   public static final int _localeEnglishZimbabwe = 0x3009;
	   public static final int _localeEnglishPhilippines = 0x3409;
	   public static final int _localeFrench = 0x040C;
	   public static final int _localeFrenchBelgium = 0x080C;
	   public static final int _localeFrenchCanada = 0x0C0C;
	   public static final int _localeFrenchSwitzerland = 0x100C;
	   public static final int _localeFrenchMonaco = 0x140C;
	   public static final int _localeRussian = 0x0419;
	   public static final int _localeRussianMoldova = 0x0819;
	   public static final int _localeJapanese = 0x0411;
	   public static final int _localeSpanish = 0x040A;
	   public static final int _localeSpanishMexico = 0x080A;
	   /**
	    * Differs from _localeSpanish (0x040A), but toLocale turns both into a bare "es" locale.
	    * The constructor maps that back to 0x040A, so this code does not survive a Locale round
	    * trip.
	    */
	   public static final int _localeSpanishModern = 0x0C0A;
	   public static final int _localeSpanishGuatemala = 0x100A;
	   public static final int _localeSpanishCostaRica = 0x140A;
	   public static final int _localeSpanishPanama = 0x180A;
	   public static final int _localeSpanishDominicanRepublic = 0x1C0A;
	   public static final int _localeSpanishVenezuela = 0x200A;
	   public static final int _localeSpanishColombia = 0x240A;
	   public static final int _localeSpanishPeru = 0x280A;
	   public static final int _localeSpanishArgentina = 0x2C0A;
	   public static final int _localeSpanishEcuador = 0x300A;
	   public static final int _localeSpanishChile = 0x340A;
	   public static final int _localeSpanishUruguay = 0x380A;
	   public static final int _localeSpanishParaguay = 0x3C0A;
	   public static final int _localeSpanishBolivia = 0x400A;
	   public static final int _localeSpanishElSalvador = 0x440A;
	   public static final int _localeSpanishHonduras = 0x480A;
	   public static final int _localeSpanishNicaragua = 0x4C0A;
	   public static final int _localeSpanishPuertoRico = 0x500A;
	   public static final int _localeItalian = 0x0410;
	   public static final int _localeItalianSwitzerland = 0x0810;
	   /**
	    * Here the plain variant carries the 0x08 prefix and the Brazilian one 0x04. The pattern of
	    * the unqualified form having 0x04 does not hold for every language in this table.
	    */
	   public static final int _localePortuguese = 0x0816;
	   public static final int _localePortugueseBrazilian = 0x0416;
	   public static final int _localeThai = 0x041e;
	   public static final int _localeKorean = 0x0412;
	   public static final int _localeDutchNetherlands = 0x0413;
	   public static final int _localeDutchBelgium = 0x0813;
	   public static final int _localeSwedishSweden = 0x041D;
	   public static final int _localeSwedishFinland = 0x081D;
	
	
	/**
	 * One shared instance per code, built through the private constructor. from_int returns these
	 * objects, so callers who go through from_int get the same object for the same code.
	 */
	public static final LocaleID localeNeutral = new LocaleID(_localeNeutral);
    public static final LocaleID localeUserDefault = new LocaleID(_localeUserDefault);
    public static final LocaleID localeSystemDefault = new LocaleID(_localeSystemDefault);
    public static final LocaleID localeAfrikaans = new LocaleID(_localeAfrikaans);
    public static final LocaleID localeAlbanian = new LocaleID(_localeAlbanian);
    public static final LocaleID localeArabicUAE = new LocaleID(_localeArabicUAE);
    public static final LocaleID localeArabicBahrain = new LocaleID(_localeArabicBahrain);
    public static final LocaleID localeArabicAlgeria = new LocaleID(_localeArabicAlgeria);
    public static final LocaleID localeArabicEgypt = new LocaleID(_localeArabicEgypt);
    public static final LocaleID localeArabicIraq = new LocaleID(_localeArabicIraq);
    public static final LocaleID localeArabicJordan = new LocaleID(_localeArabicJordan);
    public static final LocaleID localeArabicKuwait = new LocaleID(_localeArabicKuwait);
    public static final LocaleID localeArabicLebanon = new LocaleID(_localeArabicLebanon);
    public static final LocaleID localeArabicLibya = new LocaleID(_localeArabicLibya);
    public static final LocaleID localeArabicMorocco = new LocaleID(_localeArabicMorocco);
    public static final LocaleID localeArabicOman = new LocaleID(_localeArabicOman);
    public static final LocaleID localeArabicQatar = new LocaleID(_localeArabicQatar);
    public static final LocaleID localeArabicSaudia = new LocaleID(_localeArabicSaudia);
    public static final LocaleID localeArabicSyria = new LocaleID(_localeArabicSyria);
    public static final LocaleID localeArabicTunisia = new LocaleID(_localeArabicTunisia);
    public static final LocaleID localeArabicYemen = new LocaleID(_localeArabicYemen);
    public static final LocaleID localeBasque = new LocaleID(_localeBasque);
    public static final LocaleID localeBelarusian = new LocaleID(_localeBelarusian);
    public static final LocaleID localeBulgarian = new LocaleID(_localeBulgarian);
    public static final LocaleID localeCatalan = new LocaleID(_localeCatalan);
    /**
     * There is no separate instance for _localHebrew; this object serves both Hebrew constants.
     */
    public static final LocaleID localeHebrew = new LocaleID(_localeHebrew);
    public static final LocaleID localePRCChinese = new LocaleID(_localePRCChinese);
    public static final LocaleID localeTWChinese = new LocaleID(_localeTWChinese);
    public static final LocaleID localeHKChinese = new LocaleID(_localeHKChinese);
    public static final LocaleID localeSPChinese = new LocaleID(_localeSPChinese);
    public static final LocaleID localeMOChinese = new LocaleID(_localeMOChinese);
    public static final LocaleID localeGerman = new LocaleID(_localeGerman);
    public static final LocaleID localeGermanSwitzerland = new LocaleID(_localeGermanSwitzerland);
    public static final LocaleID localeGermanAustria = new LocaleID(_localeGermanAustria);
    public static final LocaleID localeGermanLuxembourg = new LocaleID(_localeGermanLuxembourg);
    public static final LocaleID localeGermanLiechtenstein = new LocaleID(_localeGermanLiechtenstein);
    public static final LocaleID localeEnglishUS = new LocaleID(_localeEnglishUS);
    public static final LocaleID localeEnglishUK = new LocaleID(_localeEnglishUK);
    public static final LocaleID localeEnglishAustralia = new LocaleID(_localeEnglishAustralia);
    public static final LocaleID localeEnglishCanada = new LocaleID(_localeEnglishCanada);
    public static final LocaleID localeEnglishNewZealand = new LocaleID(_localeEnglishNewZealand);
    public static final LocaleID localeEnglishIreland = new LocaleID(_localeEnglishIreland);
    public static final LocaleID localeEnglishSouthAfrica = new LocaleID(_localeEnglishSouthAfrica);
    public static final LocaleID localeEnglishJamaica = new LocaleID(_localeEnglishJamaica);
    public static final LocaleID localeEnglishCaribbean = new LocaleID(_localeEnglishCaribbean);
    public static final LocaleID localeEnglishBelize = new LocaleID(_localeEnglishBelize);
    public static final LocaleID localeEnglishTrinidad = new LocaleID(_localeEnglishTrinidad);
    public static final LocaleID localeEnglishZimbabwe = new LocaleID(_localeEnglishZimbabwe);
    public static final LocaleID localeEnglishPhilippines = new LocaleID(_localeEnglishPhilippines);
    public static final LocaleID localeFrench = new LocaleID(_localeFrench);
    public static final LocaleID localeFrenchBelgium = new LocaleID(_localeFrenchBelgium);
    public static final LocaleID localeFrenchCanada = new LocaleID(_localeFrenchCanada);
    public static final LocaleID localeFrenchSwitzerland = new LocaleID(_localeFrenchSwitzerland);
    public static final LocaleID localeFrenchMonaco = new LocaleID(_localeFrenchMonaco);
	public static final LocaleID localeJapanese = new LocaleID(_localeJapanese);
    public static final LocaleID localeRussian = new LocaleID(_localeRussian);
    public static final LocaleID localeRussianMoldova = new LocaleID(_localeRussianMoldova);
    public static final LocaleID localeSpanish = new LocaleID(_localeSpanish);
    public static final LocaleID localeSpanishMexico = new LocaleID(_localeSpanishMexico);
    public static final LocaleID localeSpanishModern = new LocaleID(_localeSpanishModern);
    public static final LocaleID localeSpanishGuatemala = new LocaleID(_localeSpanishGuatemala);
    public static final LocaleID localeSpanishCostaRica = new LocaleID(_localeSpanishCostaRica);
    public static final LocaleID localeSpanishPanama = new LocaleID(_localeSpanishPanama);
    public static final LocaleID localeSpanishDominicanRepublic = new LocaleID(_localeSpanishDominicanRepublic);
    public static final LocaleID localeSpanishVenezuela = new LocaleID(_localeSpanishVenezuela);
    public static final LocaleID localeSpanishColombia = new LocaleID(_localeSpanishColombia);
    public static final LocaleID localeSpanishPeru = new LocaleID(_localeSpanishPeru);
    public static final LocaleID localeSpanishArgentina = new LocaleID(_localeSpanishArgentina);
    public static final LocaleID localeSpanishEcuador = new LocaleID(_localeSpanishEcuador);
    public static final LocaleID localeSpanishChile = new LocaleID(_localeSpanishChile);
    public static final LocaleID localeSpanishUruguay = new LocaleID(_localeSpanishUruguay);
    public static final LocaleID localeSpanishParaguay = new LocaleID(_localeSpanishParaguay);
    public static final LocaleID localeSpanishBolivia = new LocaleID(_localeSpanishBolivia);
    public static final LocaleID localeSpanishElSalvador = new LocaleID(_localeSpanishElSalvador);
    public static final LocaleID localeSpanishHonduras = new LocaleID(_localeSpanishHonduras);
    public static final LocaleID localeSpanishNicaragua = new LocaleID(_localeSpanishNicaragua);
    public static final LocaleID localeSpanishPuertoRico = new LocaleID(_localeSpanishPuertoRico);
    public static final LocaleID localeItalian = new LocaleID(_localeItalian);
    public static final LocaleID localeItalianSwitzerland = new LocaleID(_localeItalianSwitzerland);
    public static final LocaleID localePortuguese = new LocaleID(_localePortuguese);
	public static final LocaleID localePortugueseBrazilian = new LocaleID(_localePortugueseBrazilian);
    public static final LocaleID localeThai = new LocaleID(_localeThai);
 	public static final LocaleID localeKorean = new LocaleID(_localeKorean);
 	public static final LocaleID localeDutchNetherlands = new LocaleID(_localeDutchNetherlands);
    public static final LocaleID localeDutchBelgium = new LocaleID(_localeDutchBelgium);
    public static final LocaleID localeSwedishSweden = new LocaleID(_localeSwedishSweden);
    public static final LocaleID localeSwedishFinland = new LocaleID(_localeSwedishFinland);

		
	/**
	 * The only state of a LocaleID. It is assigned once in a constructor and nothing in the class
	 * changes it afterwards. Every path stores one of the declared constants, so value() never
	 * returns an unlisted code.
	 */
	private int localeCode;
	
	
	/**
	 * Used only for the shared static instances. Outside code cannot wrap an arbitrary int, and
	 * must go through from_int, which falls back to neutral.
	 */
	private LocaleID(int localeCode)
	{
		this.localeCode = localeCode;
	}
	
	
	/**
	 * Builds a new object rather than returning a shared one. LocaleID is final and defines no
	 * equals, so comparison is by identity: compare value() results, or pass value() to from_int
	 * to get the shared instance. Example: Locale("es", "MX") gives lang "es" and country "MX",
	 * selecting _localeSpanishMexico (0x080A), and toLocale then returns es_MX again.
	 */
	public LocaleID(Locale locale)
	{
		// Set first so that a null locale, or a language with no branch below, keeps the neutral
		// code. For example, Locale("fi", "FI") matches nothing and stays 0.
		this.localeCode = LocaleID._localeNeutral;

	  	// Without this guard, the getLanguage call on the next line would throw for a null
	  	// argument.
	  	if (locale != null) {
	  		// Locale normalises the language to lower case and the country to upper case. That is
	  		// why the country tests use upper-case literals such as "AE". Variant and script are
	  		// never read, so they cannot affect the result.
	  		String lang = locale.getLanguage();
			String country = locale.getCountry();
			// Each test compares against getLanguage() of a freshly built Locale rather than a raw
			// literal. Both sides then pass through the same normalisation inside Locale, which
			// matters for codes such as "he" that Locale may rewrite to a legacy form.
			if (lang.equals((new Locale("af", "", "")).getLanguage())) {
				this.localeCode = _localeAfrikaans;
			} else if (lang.equals((new Locale("sq", "", "")).getLanguage())){ 
				this.localeCode = _localeAlbanian;
			} else if (lang.equals((new Locale("ar", "", "")).getLanguage())){ 
				// Arabic picks its code by country. Any other country, including none, falls back
				// to Egypt, so Locale("ar") becomes 0x0C01, and toLocale later returns ar_EG,
				// which adds a country that was not there.
				if (country.equals("AE"))
					this.localeCode = _localeArabicUAE;
				else if (country.equals("BH"))
					this.localeCode = _localeArabicBahrain;
				else if (country.equals("DZ"))
					this.localeCode = _localeArabicAlgeria;
				else if (country.equals("EG"))
					this.localeCode = _localeArabicEgypt;
				else if (country.equals("IQ"))
					this.localeCode = _localeArabicIraq;
				else if (country.equals("JO"))
					this.localeCode = _localeArabicJordan;
				else if (country.equals("KW"))
					this.localeCode = _localeArabicKuwait;
				else if (country.equals("LB"))
					this.localeCode = _localeArabicLebanon;
				else if (country.equals("LY"))
					this.localeCode = _localeArabicLibya;
				else if (country.equals("MA"))
					this.localeCode = _localeArabicMorocco;
				else if (country.equals("OM"))
					this.localeCode = _localeArabicOman;
				else if (country.equals("QA"))
					this.localeCode = _localeArabicQatar;
				else if (country.equals("SA"))
					this.localeCode = _localeArabicSaudia;
				else if (country.equals("SY"))
					this.localeCode = _localeArabicSyria;
				else if (country.equals("TN"))
					this.localeCode = _localeArabicTunisia;
				else if (country.equals("YE"))
					this.localeCode = _localeArabicYemen;
				else 
					this.localeCode = _localeArabicEgypt;
			} else if (lang.equals((new Locale("eu", "", "")).getLanguage())) {
				// The Basque, Belarusian, Bulgarian and Catalan branches ignore the country
				// entirely, and toLocale returns these languages without one.
				this.localeCode = _localeBasque;
			} else if (lang.equals((new Locale("be", "", "")).getLanguage())){ 
				this.localeCode = _localeBelarusian;
			} else if (lang.equals((new Locale("bg", "", "")).getLanguage())){ 
				this.localeCode = _localeBulgarian;
			} else if (lang.equals((new Locale("ca", "", "")).getLanguage())){ 
				this.localeCode = _localeCatalan;
			} else if (lang.equals((new Locale("he", "", "")).getLanguage())){ 
				// Only _localeHebrew is assigned here, never _localHebrew. toLocale returns "he",
				// which this same test matches on the way back.
				this.localeCode = _localeHebrew;
			} else if (lang.equals((new Locale("zh", "", "")).getLanguage())){ 
				// "SG" selects _localeSPChinese. Any other country, or none, falls back to
				// _localePRCChinese, so Locale("zh") round-trips to zh_CN.
				if (country.equals("CN"))
					this.localeCode = _localePRCChinese;
				else if (country.equals("HK"))
					this.localeCode = _localeHKChinese;
				else if (country.equals("SG"))
					this.localeCode = _localeSPChinese;
				else if (country.equals("TW"))
					this.localeCode = _localeTWChinese;
				else if (country.equals("MO"))
					this.localeCode = _localeMOChinese;
				else 
					this.localeCode = _localePRCChinese;			
			} else if (lang.equals((new Locale("en", "", "")).getLanguage())){
				// Unlisted countries fall back to US; for example Locale("en", "IN") becomes
				// 0x0409 and toLocale gives en_US. No branch yields _localeEnglishCaribbean, which
				// can only come from from_int or its static field.
				if (country.equals("AU"))
					this.localeCode = _localeEnglishAustralia;
				else if (country.equals("BZ"))
					this.localeCode = _localeEnglishBelize;
				else if (country.equals("CA"))
					this.localeCode = _localeEnglishCanada;
				else if (country.equals("IE"))
					this.localeCode = _localeEnglishIreland;
				else if (country.equals("JM"))
					this.localeCode = _localeEnglishJamaica;
				else if (country.equals("NZ"))
					this.localeCode = _localeEnglishNewZealand;
				else if (country.equals("PH"))
					this.localeCode = _localeEnglishPhilippines;
				else if (country.equals("ZA"))
					this.localeCode = _localeEnglishSouthAfrica;
				else if (country.equals("TT"))
					this.localeCode = _localeEnglishTrinidad;
				else if (country.equals("GB"))
					this.localeCode = _localeEnglishUK;
				else if (country.equals("US"))
					this.localeCode = _localeEnglishUS;
				else if (country.equals("ZW"))
					this.localeCode = _localeEnglishZimbabwe;
				else 
					this.localeCode = _localeEnglishUS;
			} else if (lang.equals(Locale.FRENCH.getLanguage())){
				// Every French locale maps to _localeFrench whatever its country. The Belgium,
				// Canada, Switzerland and Monaco codes are therefore never produced here, only
				// through from_int.
				this.localeCode = _localeFrench;
			}  else if (lang.equals((new Locale("de", "", "")).getLanguage())){
				// de_DE, or "de" with no country, takes the fallback _localeGerman. toLocale
				// answers that code with Locale.GERMAN, which carries no country.
				if (country.equals("AT"))
					this.localeCode = _localeGermanAustria;
				else if (country.equals("LI"))
					this.localeCode = _localeGermanLiechtenstein;
				else if (country.equals("LU"))
					this.localeCode = _localeGermanLuxembourg;
				else if (country.equals("CH"))
					this.localeCode = _localeGermanSwitzerland;
				else 
					this.localeCode = _localeGerman;
			} else if (lang.equals((new Locale("it", "", "")).getLanguage())){
				// Only "CH" is distinguished; any other Italian locale becomes _localeItalian,
				// which toLocale returns as Locale.ITALIAN.
				if (country.equals("CH"))
					this.localeCode = _localeItalianSwitzerland;
				else 
					this.localeCode = _localeItalian;
			} else if (lang.equals((new Locale("ja", "", "")).getLanguage())){
				// The Japanese, Thai and Korean branches ignore the country, and toLocale returns
				// the matching locale without one.
				this.localeCode = _localeJapanese;		
			} else if (lang.equals((new Locale("pt", "", "")).getLanguage())){
				// Only "BR" is distinguished; pt_PT and bare "pt" both become _localePortuguese
				// (0x0816), which toLocale returns as "pt" with no country.
				if (country.equals("BR"))
					this.localeCode = _localePortugueseBrazilian;
				else 
					this.localeCode = _localePortuguese;
			} else if (lang.equals((new Locale("es", "", "")).getLanguage())){
				// "ES" has no branch, so es_ES and bare "es" both fall back to _localeSpanish.
				// This constructor never yields _localeSpanishModern.
				if (country.equals("AR"))
					this.localeCode = _localeSpanishArgentina;
				else if (country.equals("BO"))
					this.localeCode = _localeSpanishBolivia;
				else if (country.equals("CL"))
					this.localeCode = _localeSpanishChile;
				else if (country.equals("CO"))
					this.localeCode = _localeSpanishColombia;
				else if (country.equals("CR"))
					this.localeCode = _localeSpanishCostaRica;
				else if (country.equals("DO"))
					this.localeCode = _localeSpanishDominicanRepublic;
				else if (country.equals("EC"))
					this.localeCode = _localeSpanishEcuador;
				else if (country.equals("SV"))
					this.localeCode = _localeSpanishElSalvador;
				else if (country.equals("GT"))
					this.localeCode = _localeSpanishGuatemala;
				else if (country.equals("HN"))
					this.localeCode = _localeSpanishHonduras;
				else if (country.equals("MX"))
					this.localeCode = _localeSpanishMexico;
				else if (country.equals("NI"))
					this.localeCode = _localeSpanishNicaragua;
				else if (country.equals("PA"))
					this.localeCode = _localeSpanishPanama;
				else if (country.equals("PY"))
					this.localeCode = _localeSpanishParaguay;
				else if (country.equals("PE"))
					this.localeCode = _localeSpanishPeru;
				else if (country.equals("PR"))
					this.localeCode = _localeSpanishPuertoRico;
				else if (country.equals("UY"))
					this.localeCode = _localeSpanishUruguay;
				else if (country.equals("VE"))
					this.localeCode = _localeSpanishVenezuela;
				else 
					this.localeCode = _localeSpanish;
			} else if (lang.equals((new Locale("ru", "", "")).getLanguage())){
				// "MD" selects Moldova here, and toLocale writes Moldova back as "ru"/"MD". These
				// two places must stay in step for the code to survive a round trip.
				if (country.equals("MD"))
					this.localeCode = _localeRussianMoldova;
				else 
					this.localeCode = _localeRussian;
			} else if (lang.equals((new Locale("th", "", "")).getLanguage())){
				this.localeCode = _localeThai;		
			} else if (lang.equals((new Locale("ko", "", "")).getLanguage())){
				this.localeCode = _localeKorean;		
			} else if (lang.equals((new Locale("nl", "", "")).getLanguage())){
				// Any Dutch locale other than Belgium becomes _localeDutchNetherlands, including a
				// bare "nl". toLocale then returns nl_NL, adding a country.
				if (country.equals("BE"))
					this.localeCode = _localeDutchBelgium;
				else 
					this.localeCode = _localeDutchNetherlands;
			} else if (lang.equals((new Locale("sv", "", "")).getLanguage())){
				// Likewise, any Swedish locale except Finland becomes _localeSwedishSweden, and
				// toLocale returns sv_SE for it.
				if (country.equals("FI"))
					this.localeCode = _localeSwedishFinland;
				else 
					this.localeCode = _localeSwedishSweden;
			}
		}
	}
	
	
	/**
	 * Maps a raw code to its shared instance. Negative, unlisted or out-of-range ints all return
	 * localeNeutral rather than failing, so a caller cannot tell an unknown code from a genuine 0.
	 * Example: from_int(0x0C07) returns localeGermanAustria, while from_int(0x0C08) returns
	 * localeNeutral.
	 */
	public static final LocaleID from_int(int i)
	{
		// Case labels must be compile-time constants with distinct values. A new constant that
		// reuses an existing value would stop this switch from compiling unless it is left out, as
		// _localHebrew is.
		switch(i)
		{
			case _localeNeutral:
				return localeNeutral;
			case _localeUserDefault:
				return localeUserDefault;
			case _localeSystemDefault:
				return localeSystemDefault;
			case _localeAfrikaans:
				return localeAfrikaans;
			case _localeAlbanian:
				return localeAlbanian;
			case _localeArabicUAE:
				return localeArabicUAE;
			case _localeArabicBahrain:
				return localeArabicBahrain;
			case _localeArabicAlgeria:
				return localeArabicAlgeria;
			case _localeArabicEgypt:
				return localeArabicEgypt;
			case _localeArabicIraq:
				return localeArabicIraq;
			case _localeArabicJordan:
				return localeArabicJordan;
			case _localeArabicKuwait:
				return localeArabicKuwait;
			case _localeArabicLebanon:
				return localeArabicLebanon;
			case _localeArabicLibya:
				return localeArabicLibya;
			case _localeArabicMorocco:
				return localeArabicMorocco;
			case _localeArabicOman:
				return localeArabicOman;
			case _localeArabicQatar:
				return localeArabicQatar;
			case _localeArabicSaudia:
				return localeArabicSaudia;
			case _localeArabicSyria:
				return localeArabicSyria;
			case _localeArabicTunisia:
				return localeArabicTunisia;
			case _localeArabicYemen:
				return localeArabicYemen;
			case _localeBasque:
				return localeBasque;
			case _localeBelarusian:
				return localeBelarusian;
			case _localeBulgarian:
				return localeBulgarian;
			case _localeCatalan:
				return localeCatalan;
			// This case also catches _localHebrew, since both constants hold the same value.
			case _localeHebrew:
				return localeHebrew;
			case _localePRCChinese:
				return localePRCChinese;
			case _localeTWChinese:
				return localeTWChinese;
			case _localeHKChinese:
				return localeHKChinese;
			case _localeSPChinese:
				return localeSPChinese;
			case _localeMOChinese:
				return localeMOChinese;
			case _localeGerman:
				return localeGerman;
			case _localeGermanSwitzerland:
				return localeGermanSwitzerland;
			case _localeGermanAustria:
				return localeGermanAustria;
			case _localeGermanLuxembourg:
				return localeGermanLuxembourg;
			case _localeGermanLiechtenstein:
				return localeGermanLiechtenstein;
			case _localeEnglishUS:
				return localeEnglishUS;
			case _localeEnglishUK:
				return localeEnglishUK;
			case _localeEnglishAustralia:
				return localeEnglishAustralia;
			case _localeEnglishCanada:
				return localeEnglishCanada;
			case _localeEnglishNewZealand:
				return localeEnglishNewZealand;
			case _localeEnglishIreland:
				return localeEnglishIreland;
			case _localeEnglishSouthAfrica:
				return localeEnglishSouthAfrica;
			case _localeEnglishJamaica:
				return localeEnglishJamaica;
			case _localeEnglishCaribbean:
				return localeEnglishCaribbean;
			case _localeEnglishBelize:
				return localeEnglishBelize;
			case _localeEnglishTrinidad:
				return localeEnglishTrinidad;
			case _localeEnglishZimbabwe:
				return localeEnglishZimbabwe;
			case _localeEnglishPhilippines:
				return localeEnglishPhilippines;
			case _localeFrench:
				return localeFrench;
			case _localeFrenchBelgium:
				return localeFrenchBelgium;
			case _localeFrenchCanada:
				return localeFrenchCanada;
			case _localeFrenchSwitzerland:
				return localeFrenchSwitzerland;
			case _localeFrenchMonaco:
				return localeFrenchMonaco;
			case _localeJapanese:
				return localeJapanese;
			case _localeRussian:
				return localeRussian;
			case _localeRussianMoldova:
				return localeRussianMoldova;
			case _localeSpanish:
				return localeSpanish;
			case _localeSpanishMexico:
				return localeSpanishMexico;
			case _localeSpanishModern:
				return localeSpanishModern;
			case _localeSpanishGuatemala:
				return localeSpanishGuatemala;
			case _localeSpanishCostaRica:
				return localeSpanishCostaRica;
			case _localeSpanishPanama:
				return localeSpanishPanama;
			case _localeSpanishDominicanRepublic:
				return localeSpanishDominicanRepublic;
			case _localeSpanishVenezuela:
				return localeSpanishVenezuela;
			case _localeSpanishColombia:
				return localeSpanishColombia;
			case _localeSpanishPeru:
				return localeSpanishPeru;
			case _localeSpanishArgentina:
				return localeSpanishArgentina;
			case _localeSpanishEcuador:
				return localeSpanishEcuador;
			case _localeSpanishChile:
				return localeSpanishChile;
			case _localeSpanishUruguay:
				return localeSpanishUruguay;
			case _localeSpanishParaguay:
				return localeSpanishParaguay;
			case _localeSpanishBolivia:
				return localeSpanishBolivia;
			case _localeSpanishElSalvador:
				return localeSpanishElSalvador;
			case _localeSpanishHonduras:
				return localeSpanishHonduras;
			case _localeSpanishNicaragua:
				return localeSpanishNicaragua;
			case _localeSpanishPuertoRico:
				return localeSpanishPuertoRico;			
			case _localeItalian:
				return localeItalian;
			case _localeItalianSwitzerland:
				return localeItalianSwitzerland;
			case _localePortuguese:
				return localePortuguese;
			case _localePortugueseBrazilian:
				return localePortugueseBrazilian;
			case _localeThai:
				return localeThai;
			case _localeKorean:
				return localeKorean;
			case _localeDutchNetherlands:
				return localeDutchNetherlands;
			case _localeDutchBelgium:
				return localeDutchBelgium;
			case _localeSwedishSweden:
				return localeSwedishSweden;
			case _localeSwedishFinland:
				return localeSwedishFinland;
			// This default is why from_int never returns null.
			default:
				return localeNeutral;
		}
	}


	/**
	 * Most cases build a new Locale on each call; a few return the shared JDK constants such as
	 * Locale.FRENCH. Several codes map to the same Locale, so new LocaleID(id.toLocale()) can
	 * yield a different code than id. For example, _localeFrenchCanada gives Locale.FRENCH, which
	 * the constructor turns into _localeFrench.
	 */
	public Locale toLocale()
	{
		// The switch has no case for _localeNeutral, _localeUserDefault or _localeSystemDefault.
		// Those codes fall through to the final return.
		switch(localeCode)
		{
			case _localeAfrikaans:
				return (new Locale("af", "", ""));
			case _localeAlbanian:
				return (new Locale("sq", "", ""));
			case _localeArabicUAE:
				return (new Locale("ar", "AE", ""));
			case _localeArabicBahrain:
				return (new Locale("ar", "BH", ""));
			case _localeArabicAlgeria:
				return (new Locale("ar", "DZ", ""));
			case _localeArabicEgypt:
				return (new Locale("ar", "EG", ""));
			case _localeArabicIraq:
				return (new Locale("ar", "IQ", ""));
			case _localeArabicJordan:
				return (new Locale("ar", "JO", ""));
			case _localeArabicKuwait:
				return (new Locale("ar", "KW", ""));
			case _localeArabicLebanon:
				return (new Locale("ar", "LB", ""));
			case _localeArabicLibya:
				return (new Locale("ar", "LY", ""));
			case _localeArabicMorocco:
				return (new Locale("ar", "MA", ""));
			case _localeArabicOman:
				return (new Locale("ar", "OM", ""));
			case _localeArabicQatar:
				return (new Locale("ar", "QA", ""));
			case _localeArabicSaudia:
				return (new Locale("ar", "SA", ""));
			case _localeArabicSyria:
				return (new Locale("ar", "SY", ""));
			case _localeArabicTunisia:
				return (new Locale("ar", "TN", ""));
			case _localeArabicYemen:
				return (new Locale("ar", "YE", ""));
			case _localeBasque:
				return (new Locale("eu", "", ""));
			case _localeBelarusian:
				return (new Locale("be", "", ""));
			case _localeBulgarian:
				return (new Locale("bg", "", ""));
			case _localeCatalan:
				return (new Locale("ca", "", ""));
			case _localeHebrew:
				return (new Locale("he", "", ""));
			case _localePRCChinese:
				return (new Locale("zh", "CN", ""));
			case _localeTWChinese:
				return (new Locale("zh", "TW", ""));
			case _localeHKChinese:
				return (new Locale("zh", "HK", ""));
			case _localeSPChinese:
				return (new Locale("zh", "SG", ""));
			case _localeMOChinese:
				return (new Locale("zh", "MO", ""));
			// Locale.GERMAN has no country. The constructor maps it back to _localeGerman through
			// its fallback, so this code round-trips.
			case _localeGerman:
				return Locale.GERMAN;
			case _localeGermanSwitzerland:
				return (new Locale("de", "CH", ""));
			case _localeGermanAustria:
				return (new Locale("de", "AT", ""));
			case _localeGermanLuxembourg:
				return (new Locale("de", "LU", ""));
			case _localeGermanLiechtenstein:
				return (new Locale("de", "LI", ""));
			case _localeEnglishUS:
				return (new Locale("en", "US", ""));
			case _localeEnglishUK:
				return (new Locale("en", "GB", ""));
			case _localeEnglishAustralia:
				return (new Locale("en", "AU", ""));
			case _localeEnglishCanada:
				return (new Locale("en", "CA", ""));
			case _localeEnglishNewZealand:
				return (new Locale("en", "NZ", ""));
			case _localeEnglishIreland:
				return (new Locale("en", "IE", ""));
			case _localeEnglishSouthAfrica:
				return (new Locale("en", "ZA", ""));
			case _localeEnglishJamaica:
				return (new Locale("en", "JM", ""));
			// Has no country, so the constructor reads it back as plain English and picks
			// _localeEnglishUS.
			case _localeEnglishCaribbean:
				return (new Locale("en", "", ""));
			case _localeEnglishBelize:
				return (new Locale("en", "BZ", ""));
			case _localeEnglishTrinidad:
				return (new Locale("en", "TT", ""));
			case _localeEnglishZimbabwe:
				return (new Locale("en", "ZW", ""));
			case _localeEnglishPhilippines:
				return (new Locale("en", "PH", ""));
			// All five French codes return the same country-less Locale.FRENCH. The regional
			// distinction is lost here, and the constructor can only produce _localeFrench from
			// it.
			case _localeFrench:
				return Locale.FRENCH;
			case _localeFrenchBelgium:
				return Locale.FRENCH;
			case _localeFrenchCanada:
				return Locale.FRENCH;
			case _localeFrenchSwitzerland:
				return Locale.FRENCH;
			case _localeFrenchMonaco:
				return Locale.FRENCH;
			case _localeJapanese:
				return Locale.JAPANESE;
			case _localeRussian:
				return (new Locale("ru", "", ""));
			case _localeRussianMoldova:
				// Paired with the "MD" test in the constructor.
				return (new Locale("ru", "MD", ""));
			case _localeSpanish:
				return (new Locale("es", "", ""));
			case _localeSpanishMexico:
				return (new Locale("es", "MX", ""));
			// Returns the same bare "es" locale as _localeSpanish. The constructor maps it to
			// 0x040A, never back to 0x0C0A.
			case _localeSpanishModern:
				return (new Locale("es", "", ""));
			case _localeSpanishGuatemala:
				return (new Locale("es", "GT", ""));
			case _localeSpanishCostaRica:
				return (new Locale("es", "CR", ""));
			case _localeSpanishPanama:
				return (new Locale("es", "PA", ""));
			case _localeSpanishDominicanRepublic:
				return (new Locale("es", "DO", ""));
			case _localeSpanishVenezuela:
				return (new Locale("es", "VE", ""));
			case _localeSpanishColombia:
				return (new Locale("es", "CO", ""));
			case _localeSpanishPeru:
				return (new Locale("es", "PE", ""));
			case _localeSpanishArgentina:
				return (new Locale("es", "AR", ""));
			case _localeSpanishEcuador:
				return (new Locale("es", "EC", ""));
			case _localeSpanishChile:
				return (new Locale("es", "CL", ""));
			case _localeSpanishUruguay:
				return (new Locale("es", "UY", ""));
			case _localeSpanishParaguay:
				return (new Locale("es", "PY", ""));
			case _localeSpanishBolivia:
				return (new Locale("es", "BO", ""));
			case _localeSpanishElSalvador:
				return (new Locale("es", "SV", ""));
			case _localeSpanishHonduras:
				return (new Locale("es", "HN", ""));
			case _localeSpanishNicaragua:
				return (new Locale("es", "NI", ""));
			case _localeSpanishPuertoRico:
				return (new Locale("es", "PR", ""));			
			case _localeItalian:
				return Locale.ITALIAN;
			case _localeItalianSwitzerland:
				return (new Locale("it", "CH", ""));
			case _localePortuguese:
				return (new Locale("pt", "", ""));
			case _localePortugueseBrazilian:
				return (new Locale("pt", "BR", ""));
			case _localeThai:
				return (new Locale("th", "", ""));
			case _localeKorean:
				return Locale.KOREAN;
			// Unlike most base codes, this one returns a locale with a country. The constructor
			// sends any non-Belgian "nl" to this code anyway, so it round-trips either way.
			case _localeDutchNetherlands:
				return (new Locale("nl", "NL", ""));
			case _localeDutchBelgium:
				return (new Locale("nl", "BE", ""));
			case _localeSwedishSweden:
				return (new Locale("sv", "SE", ""));
			case _localeSwedishFinland:
				return (new Locale("sv", "FI", ""));
		}
		// Reached for the neutral and two default codes, which have no case above. It yields a
		// Locale with empty language and country, which the constructor in turn maps back to
		// _localeNeutral.
		return (new Locale("", ""));
	}


	/**
	 * Returns the stored code unchanged. Passing it to from_int gives the shared instance; for
	 * example, new LocaleID(Locale.KOREAN).value() is 0x0412, and from_int of that returns
	 * localeKorean.
	 */
	public int value()
	{
		return localeCode;
	}

}
