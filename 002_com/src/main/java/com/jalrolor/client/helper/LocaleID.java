/*
 * Converts between numeric locale ID codes and java.util.Locale objects, with one int code carried
 * by each LocaleID. Each code is declared twice: once as an int constant and once as a shared
 * LocaleID instance built from that constant. from_int turns a raw code into its shared instance,
 * the public constructor derives a code from a Locale's language and country, toLocale maps the
 * code back to a Locale, and value() exposes the raw code. An object's only state is that int,
 * which is set in a constructor and never changed afterwards. Codes that are not recognised, and
 * locales whose language is not recognised, fall back to the neutral code 0, and toLocale turns
 * that code into an empty Locale.
 */
package com.jalrolor.client.helper;

import java.util.Locale;

/**
 * Pre-defined Locale ID (LCID) Constants.
 * There are three different sets.  One for the constants, one with the methods and
 * one for the data members. They have been labeled with comments.
 */
		
public final class LocaleID 
{
	// -------------------------------------------------------------------------
	// START CONSTANTS
	//
	static public final int _localeNeutral         = 0x0000;
	/**
	 * Neither this value nor the system default below has a case in toLocale, so both come back as
	 * the empty Locale. The Locale constructor never produces them either. They are reached only
	 * through from_int or through the instance fields.
	 */
	static public final int _localeUserDefault     = 0x0400;   		// User default language is the default user locale.
	static public final int _localeSystemDefault   = 0x0800;   		// System default language is the default system locale.

	/**
	 * Every constant name in this block is used as a case label in from_int and in toLocale. A
	 * switch will not compile with two labels of the same value, so a new constant needs a value
	 * that no other constant in that switch uses. The regional variants of one language share
	 * their low byte: every German value ends in 07, every Spanish value in 0A and every Arabic
	 * value in 01.
	 */
	static public final int _localeAfrikaans                                         = 0x0436;
	static public final int _localeAlbanian                                          = 0x041C;
	/**
	 * The constructor selects an Arabic code by country from sixteen country codes and uses the
	 * Egypt value below for any other country, including an empty one.
	 */
	static public final int _localeArabicUAE                                         = 0x3801;
	static public final int _localeArabicBahrain                                     = 0x3c01;
	static public final int _localeArabicAlgeria                                     = 0x1401;
	static public final int _localeArabicEgypt                                       = 0x0C01;
	static public final int _localeArabicIraq                                        = 0x0801;
	static public final int _localeArabicJordan                                      = 0x2C01;
	static public final int _localeArabicKuwait                                      = 0x3401;
	static public final int _localeArabicLebanon                                     = 0x3001;
	static public final int _localeArabicLibya                                       = 0x1001;
	static public final int _localeArabicMorocco                                     = 0x1801;
	static public final int _localeArabicOman                                        = 0x2001;
	static public final int _localeArabicQatar                                       = 0x4001;
	static public final int _localeArabicSaudia                                      = 0x0401;
	static public final int _localeArabicSyria                                       = 0x2801;
	static public final int _localeArabicTunisia                                     = 0x1C01;
	static public final int _localeArabicYemen                                       = 0x2401;
	static public final int _localeBasque                                            = 0x042D;
	static public final int _localeBelarusian                                        = 0x0423;
	static public final int _localeBulgarian 					                     = 0x0402;
	static public final int _localeCatalan 			                                 = 0x0403;
	/**
	 * This name and the next one hold the same value, 0x040D. from_int uses this name as its case
	 * label and toLocale uses the other one, so each switch holds only one of the two.
	 */
	static public final int _localHebrew 					                         = 0x040D;
	static public final int _localeHebrew 					                         = 0x040D;
	/**
	 * The constructor maps zh with CN, HK, SG, TW or MO to these five values. Any other country,
	 * or none, gives the PRC value 0x0804.
	 */
	static public final int _localePRCChinese                                        = 0x0804;
	static public final int _localeTWChinese                                         = 0x0404;
	static public final int _localeHKChinese                                         = 0x0C04;
	static public final int _localeSPChinese                                         = 0x1004;
	static public final int _localeMOChinese                                         = 0x1404;
	static public final int _localeGerman                                            = 0x0407;
	static public final int _localeGermanSwitzerland                                 = 0x0807;
	static public final int _localeGermanAustria                                     = 0x0C07;
	static public final int _localeGermanLuxembourg                                  = 0x1007;
	static public final int _localeGermanLiechtenstein                               = 0x1407;
	/**
	 * Besides an explicit en_US, this value is what the constructor returns for English with any
	 * country outside its list, or with no country at all.
	 */
	static public final int _localeEnglishUS                                         = 0x0409;
	static public final int _localeEnglishUK                                         = 0x0809;
	static public final int _localeEnglishAustralia                                  = 0x0C09;
	static public final int _localeEnglishCanada                                     = 0x1009;
	static public final int _localeEnglishNewZealand                                 = 0x1409;
	static public final int _localeEnglishIreland                                    = 0x1809;
	static public final int _localeEnglishSouthAfrica                                = 0x1C09;
	static public final int _localeEnglishJamaica                                    = 0x2009;
	/**
	 * The constructor never returns this value. toLocale turns it into plain "en" with no country,
	 * and passing that Locale back to the constructor gives 0x0409 rather than 0x2409.
	 */
	static public final int _localeEnglishCaribbean                                  = 0x2409;
	static public final int _localeEnglishBelize                                     = 0x2809;
	static public final int _localeEnglishTrinidad                                   = 0x2C09;
	static public final int _localeEnglishZimbabwe                                   = 0x3009;
	static public final int _localeEnglishPhilippines                                = 0x3409;
	/**
	 * Any "fr" locale, whatever its country, makes the constructor return this generic value. The
	 * four regional French values below are reached only through from_int or their instance
	 * fields, although toLocale does give each of them its own country.
	 */
	static public final int _localeFrench                                            = 0x040C;
	static public final int _localeFrenchBelgium                                     = 0x080C;
	static public final int _localeFrenchCanada                                      = 0x0C0C;
	static public final int _localeFrenchSwitzerland                                 = 0x100C;
	static public final int _localeFrenchMonaco                                      = 0x140C;	
	/**
	 * The constructor treats only the country MD as regional. Every other Russian locale gets this
	 * generic value.
	 */
	static public final int _localeRussian                                           = 0x0419;
	static public final int _localeRussianMoldova                                    = 0x0819;
	/**
	 * Japanese, Thai and Korean each have a single value, and the constructor ignores the country
	 * for all three.
	 */
	static public final int _localeJapanese                                          = 0x0411;
	/**
	 * The constructor uses this value for Spanish with no country, with ES, and with any country
	 * outside its list of eighteen.
	 */
	static public final int _localeSpanish			                                 = 0x040A;
	static public final int _localeSpanishMexico                                     = 0x080A;
	/**
	 * The constructor never returns this value. toLocale gives it the same country-less "es"
	 * Locale as _localeSpanish, so a round trip comes back as 0x040A.
	 */
	static public final int _localeSpanishModern                                     = 0x0c0A;
	static public final int _localeSpanishGuatemala                                  = 0x100A;
	static public final int _localeSpanishCostaRica                                  = 0x140A;
	static public final int _localeSpanishPanama                                     = 0x180A;
	static public final int _localeSpanishDominicanRepublic                          = 0x1C0A;
	static public final int _localeSpanishVenezuela                                  = 0x200A;
	static public final int _localeSpanishColombia                                   = 0x240A;
	static public final int _localeSpanishPeru                                       = 0x280A;
	static public final int _localeSpanishArgentina                                  = 0x2C0A;
	static public final int _localeSpanishEcuador                                    = 0x300A;
	static public final int _localeSpanishChile                                      = 0x340A;
	static public final int _localeSpanishUruguay                                    = 0x380A;
	static public final int _localeSpanishParaguay                                   = 0x3C0A;
	static public final int _localeSpanishBolivia                                    = 0x400A;
	static public final int _localeSpanishElSalvador                                 = 0x440A;
	static public final int _localeSpanishHonduras                                   = 0x480A;
	static public final int _localeSpanishNicaragua                                  = 0x4C0A;
	static public final int _localeSpanishPuertoRico                                 = 0x500A;
	static public final int _localeItalian                                           = 0x0410;
	static public final int _localeItalianSwitzerland                                = 0x0810;
	/**
	 * toLocale turns this value into "pt" with no country. The constructor maps every Portuguese
	 * locale except pt_BR back to this value, so pt_PT and plain pt both give 0x0816.
	 */
	static public final int _localePortuguese                                        = 0x0816;   // Portuguese  Portugal
	static public final int _localePortugueseBrazilian                               = 0x0416;
	static public final int _localeThai                                              = 0x041e;
	static public final int _localeKorean                                            = 0x0412;
	/**
	 * Unlike most of the generic language values, this one converts to a Locale that carries a
	 * country (nl_NL). The constructor returns it for any Dutch country except BE.
	 */
	static public final int _localeDutchNetherlands                                  = 0x0413;
	static public final int _localeDutchBelgium                                      = 0x0813;
	/**
	 * The constructor returns this value for Swedish with any country except FI, and toLocale
	 * turns it into sv_SE.
	 */
	static public final int _localeSwedishSweden					                 = 0x041D;
	static public final int _localeSwedishFinland                                    = 0x081D;	
	static public final int _localeHungarian 					                     = 0x040E;
	static public final int _localePolish						                     = 0x0415;
	/**
	 * Adding a language takes four matching edits: a constant in this block, an instance below, a
	 * case in from_int, and a branch in the constructor together with a case in toLocale. If one
	 * is left out, that value falls back to neutral in the step that lacks it.
	 */
	static public final int _localeCzech 						                     = 0x0405;

	//
	// END CONSTANTS
	// -------------------------------------------------------------------------

	// -------------------------------------------------------------------------
	// START INSTANCES
	// 
	static public final LocaleID localeNeutral         = new LocaleID(_localeNeutral);
	/**
	 * Each field below wraps the constant of the same name in a single shared instance, and
	 * from_int returns these shared objects. The public constructor always creates a new object,
	 * and the class does not override equals. A LocaleID built from a Locale is therefore never ==
	 * to one of these fields, so compare objects through value() instead.
	 */
	static public final LocaleID localeUserDefault     = new LocaleID(_localeUserDefault);
	static public final LocaleID localeSystemDefault   = new LocaleID(_localeSystemDefault);

	/**
	 * Static fields are initialised in textual order. These instances can sit after the int block
	 * and still read it, because those ints are compile-time constants that are folded in where
	 * they are used.
	 */
	static public final LocaleID localeAfrikaans                                     = new LocaleID(_localeAfrikaans);
	static public final LocaleID localeAlbanian                                      = new LocaleID(_localeAlbanian);
	static public final LocaleID localeArabicUAE                                     = new LocaleID(_localeArabicUAE);
	static public final LocaleID localeArabicBahrain                                 = new LocaleID(_localeArabicBahrain);
	static public final LocaleID localeArabicAlgeria                                 = new LocaleID(_localeArabicAlgeria);
	static public final LocaleID localeArabicEgypt                                   = new LocaleID(_localeArabicEgypt);
	static public final LocaleID localeArabicIraq                                    = new LocaleID(_localeArabicIraq);
	static public final LocaleID localeArabicJordan                                  = new LocaleID(_localeArabicJordan);
	static public final LocaleID localeArabicKuwait                                  = new LocaleID(_localeArabicKuwait);
	static public final LocaleID localeArabicLebanon                                 = new LocaleID(_localeArabicLebanon);
	static public final LocaleID localeArabicLibya                                   = new LocaleID(_localeArabicLibya);
	static public final LocaleID localeArabicMorocco                                 = new LocaleID(_localeArabicMorocco);
	static public final LocaleID localeArabicOman                                    = new LocaleID(_localeArabicOman);
	static public final LocaleID localeArabicQatar                                   = new LocaleID(_localeArabicQatar);
	static public final LocaleID localeArabicSaudia                                  = new LocaleID(_localeArabicSaudia);
	static public final LocaleID localeArabicSyria                                   = new LocaleID(_localeArabicSyria);
	static public final LocaleID localeArabicTunisia                                 = new LocaleID(_localeArabicTunisia);
	static public final LocaleID localeArabicYemen                                   = new LocaleID(_localeArabicYemen);
	static public final LocaleID localeBasque                                        = new LocaleID(_localeBasque);
	static public final LocaleID localeBelarusian                                    = new LocaleID(_localeBelarusian);
	static public final LocaleID localeBulgarian                                     = new LocaleID(_localeBulgarian);
	static public final LocaleID localeCatalan                                       = new LocaleID(_localeCatalan);
	/**
	 * This instance is built from _localeHebrew. from_int returns it for the case _localHebrew,
	 * which holds the same value, 0x040D.
	 */
	static public final LocaleID localeHebrew 			                             = new LocaleID(_localeHebrew);
	static public final LocaleID localePRCChinese                                    = new LocaleID(_localePRCChinese);
	static public final LocaleID localeTWChinese                                     = new LocaleID(_localeTWChinese);
	static public final LocaleID localeHKChinese                                     = new LocaleID(_localeHKChinese);
	static public final LocaleID localeSPChinese                                     = new LocaleID(_localeSPChinese);
	static public final LocaleID localeMOChinese                                     = new LocaleID(_localeMOChinese);
	static public final LocaleID localeGerman                                        = new LocaleID(_localeGerman);
	static public final LocaleID localeGermanSwitzerland                             = new LocaleID(_localeGermanSwitzerland);
	static public final LocaleID localeGermanAustria                                 = new LocaleID(_localeGermanAustria);
	static public final LocaleID localeGermanLuxembourg                              = new LocaleID(_localeGermanLuxembourg);
	static public final LocaleID localeGermanLiechtenstein                           = new LocaleID(_localeGermanLiechtenstein);
	static public final LocaleID localeEnglishUS                                     = new LocaleID(_localeEnglishUS);
	static public final LocaleID localeEnglishUK                                     = new LocaleID(_localeEnglishUK);
	static public final LocaleID localeEnglishAustralia                              = new LocaleID(_localeEnglishAustralia);
	static public final LocaleID localeEnglishCanada                                 = new LocaleID(_localeEnglishCanada);
	static public final LocaleID localeEnglishNewZealand                             = new LocaleID(_localeEnglishNewZealand);
	static public final LocaleID localeEnglishIreland                                = new LocaleID(_localeEnglishIreland);
	static public final LocaleID localeEnglishSouthAfrica                            = new LocaleID(_localeEnglishSouthAfrica);
	static public final LocaleID localeEnglishJamaica                                = new LocaleID(_localeEnglishJamaica);
	/**
	 * This instance exists for from_int, although the constructor never produces its value.
	 */
	static public final LocaleID localeEnglishCaribbean                              = new LocaleID(_localeEnglishCaribbean);
	static public final LocaleID localeEnglishBelize                                 = new LocaleID(_localeEnglishBelize);
	static public final LocaleID localeEnglishTrinidad                               = new LocaleID(_localeEnglishTrinidad);
	static public final LocaleID localeEnglishZimbabwe                               = new LocaleID(_localeEnglishZimbabwe);
	static public final LocaleID localeEnglishPhilippines                            = new LocaleID(_localeEnglishPhilippines);
	static public final LocaleID localeFrench                                        = new LocaleID(_localeFrench);
	static public final LocaleID localeFrenchBelgium                                 = new LocaleID(_localeFrenchBelgium);
	static public final LocaleID localeFrenchCanada                                  = new LocaleID(_localeFrenchCanada);
	static public final LocaleID localeFrenchSwitzerland                             = new LocaleID(_localeFrenchSwitzerland);
	static public final LocaleID localeFrenchMonaco                                  = new LocaleID(_localeFrenchMonaco);
	static public final LocaleID localeJapanese                                      = new LocaleID(_localeJapanese);
	static public final LocaleID localeRussian                                       = new LocaleID(_localeRussian);
	static public final LocaleID localeRussianMoldova                                = new LocaleID(_localeRussianMoldova);	
	static public final LocaleID localeSpanish				                         = new LocaleID(_localeSpanish);
	static public final LocaleID localeSpanishMexico                                 = new LocaleID(_localeSpanishMexico);
	/**
	 * Like Caribbean English, this instance is reachable through from_int but never from the
	 * Locale constructor.
	 */
	static public final LocaleID localeSpanishModern                                 = new LocaleID(_localeSpanishModern);
	static public final LocaleID localeSpanishGuatemala                              = new LocaleID(_localeSpanishGuatemala);
	static public final LocaleID localeSpanishCostaRica                              = new LocaleID(_localeSpanishCostaRica);
	static public final LocaleID localeSpanishPanama                                 = new LocaleID(_localeSpanishPanama);
	static public final LocaleID localeSpanishDominicanRepublic                      = new LocaleID(_localeSpanishDominicanRepublic);
	static public final LocaleID localeSpanishVenezuela                              = new LocaleID(_localeSpanishVenezuela);
	static public final LocaleID localeSpanishColombia                               = new LocaleID(_localeSpanishColombia);
	static public final LocaleID localeSpanishPeru                                   = new LocaleID(_localeSpanishPeru);
	static public final LocaleID localeSpanishArgentina                              = new LocaleID(_localeSpanishArgentina);
	static public final LocaleID localeSpanishEcuador                                = new LocaleID(_localeSpanishEcuador);
	static public final LocaleID localeSpanishChile                                  = new LocaleID(_localeSpanishChile);
	static public final LocaleID localeSpanishUruguay                                = new LocaleID(_localeSpanishUruguay);
	static public final LocaleID localeSpanishParaguay                               = new LocaleID(_localeSpanishParaguay);
	static public final LocaleID localeSpanishBolivia                                = new LocaleID(_localeSpanishBolivia);
	static public final LocaleID localeSpanishElSalvador                             = new LocaleID(_localeSpanishElSalvador);
	static public final LocaleID localeSpanishHonduras                               = new LocaleID(_localeSpanishHonduras);
	static public final LocaleID localeSpanishNicaragua                              = new LocaleID(_localeSpanishNicaragua);
	static public final LocaleID localeSpanishPuertoRico                             = new LocaleID(_localeSpanishPuertoRico);
	static public final LocaleID localeItalian                                       = new LocaleID(_localeItalian);
	static public final LocaleID localeItalianSwitzerland                            = new LocaleID(_localeItalianSwitzerland);
	static public final LocaleID localePortuguese			                         = new LocaleID(_localePortuguese);
	static public final LocaleID localePortugueseBrazilian	                         = new LocaleID(_localePortugueseBrazilian);
	static public final LocaleID localeThai                                          = new LocaleID(_localeThai);
	static public final LocaleID localeKorean                                        = new LocaleID(_localeKorean);
	static public final LocaleID localeDutchNetherlands 	                         = new LocaleID(_localeDutchNetherlands);
	static public final LocaleID localeDutchBelgium    	                             = new LocaleID(_localeDutchBelgium);
	static public final LocaleID localeSwedishSweden		                         = new LocaleID(_localeSwedishSweden);
	static public final LocaleID localeSwedishFinland     	                         = new LocaleID(_localeSwedishFinland);	
	static public final LocaleID localeHungarian			                         = new LocaleID(_localeHungarian);	
	static public final LocaleID localePolish				                         = new LocaleID(_localePolish);	
	static public final LocaleID localeCzech				                         = new LocaleID(_localeCzech);	

	//
	// END INSTANCES
	// -------------------------------------------------------------------------
	
	// -------------------------------------------------------------------------
	// START METHODS
	// 

	static public final LocaleID from_int(int i)
	{
		// The switch maps a raw code to its shared instance without allocating anything. For
		// example, from_int(0x0807) returns localeGermanSwitzerland, whose value() is 0x0807. A
		// code with no case, such as 0x0C08 or any negative number, falls to the default and comes
		// back as localeNeutral.
		switch(i)
		{
			// This case gives the same result as the default branch, but it documents that 0 is a
			// recognised value and not a fallback.
			case _localeNeutral				        : return localeNeutral;
			case _localeUserDefault					: return localeUserDefault;
			case _localeSystemDefault				: return localeSystemDefault;
			case _localeAfrikaans					: return localeAfrikaans;
			case _localeAlbanian					: return localeAlbanian;
			case _localeArabicUAE					: return localeArabicUAE;
			case _localeArabicBahrain				: return localeArabicBahrain;
			case _localeArabicAlgeria				: return localeArabicAlgeria;
			case _localeArabicEgypt					: return localeArabicEgypt;
			case _localeArabicIraq					: return localeArabicIraq;
			case _localeArabicJordan				: return localeArabicJordan;
			case _localeArabicKuwait				: return localeArabicKuwait;
			case _localeArabicLebanon				: return localeArabicLebanon;
			case _localeArabicLibya					: return localeArabicLibya;
			case _localeArabicMorocco				: return localeArabicMorocco;
			case _localeArabicOman					: return localeArabicOman;
			case _localeArabicQatar					: return localeArabicQatar;
			case _localeArabicSaudia				: return localeArabicSaudia;
			case _localeArabicSyria					: return localeArabicSyria;
			case _localeArabicTunisia				: return localeArabicTunisia;			
			case _localeArabicYemen					: return localeArabicYemen;
			case _localeBasque                 		: return localeBasque;
			case _localeBelarusian             		: return localeBelarusian;
			case _localeBulgarian                  	: return localeBulgarian;
			case _localeCatalan                    	: return localeCatalan;
			// This label uses _localHebrew, not _localeHebrew. Both equal 0x040D, so a switch can
			// hold only one of them.
			case _localHebrew						: return localeHebrew;
			case _localePRCChinese	    	        : return localePRCChinese;
			case _localeTWChinese                	: return localeTWChinese;
			case _localeHKChinese                	: return localeHKChinese;
			case _localeSPChinese                	: return localeSPChinese;
			case _localeMOChinese                	: return localeMOChinese;
			case _localeGerman                 		: return localeGerman;
			case _localeGermanSwitzerland       	: return localeGermanSwitzerland;
			case _localeGermanAustria           	: return localeGermanAustria;
			case _localeGermanLuxembourg        	: return localeGermanLuxembourg;
			case _localeGermanLiechtenstein     	: return localeGermanLiechtenstein;
			case _localeEnglishUS                	: return localeEnglishUS;
			case _localeEnglishUK                	: return localeEnglishUK;
			case _localeEnglishAustralia        	: return localeEnglishAustralia;
			case _localeEnglishCanada           	: return localeEnglishCanada;
			case _localeEnglishNewZealand       	: return localeEnglishNewZealand;
			case _localeEnglishIreland          	: return localeEnglishIreland;
			case _localeEnglishSouthAfrica      	: return localeEnglishSouthAfrica;
			case _localeEnglishJamaica          	: return localeEnglishJamaica;
			case _localeEnglishCaribbean        	: return localeEnglishCaribbean;
			case _localeEnglishBelize           	: return localeEnglishBelize;
			case _localeEnglishTrinidad         	: return localeEnglishTrinidad;
			case _localeEnglishZimbabwe         	: return localeEnglishZimbabwe;
			case _localeEnglishPhilippines      	: return localeEnglishPhilippines;
			case _localeFrench                  	: return localeFrench;
			case _localeFrenchBelgium           	: return localeFrenchBelgium;
			case _localeFrenchCanada            	: return localeFrenchCanada;
			case _localeFrenchSwitzerland       	: return localeFrenchSwitzerland;
			case _localeFrenchMonaco               	: return localeFrenchMonaco;			
			case _localeJapanese                   	: return localeJapanese;
			case _localeRussian                    	: return localeRussian;
			case _localeRussianMoldova             	: return localeRussianMoldova;
			case _localeSpanish						: return localeSpanish;
			case _localeSpanishMexico               : return localeSpanishMexico;
			case _localeSpanishModern               : return localeSpanishModern;
			case _localeSpanishGuatemala            : return localeSpanishGuatemala;
			case _localeSpanishCostaRica            : return localeSpanishCostaRica;
			case _localeSpanishPanama               : return localeSpanishPanama;
			case _localeSpanishDominicanRepublic    : return localeSpanishDominicanRepublic;
			case _localeSpanishVenezuela            : return localeSpanishVenezuela;
			case _localeSpanishColombia             : return localeSpanishColombia;
			case _localeSpanishPeru                 : return localeSpanishPeru;
			case _localeSpanishArgentina            : return localeSpanishArgentina;
			case _localeSpanishEcuador              : return localeSpanishEcuador;
			case _localeSpanishChile                : return localeSpanishChile;
			case _localeSpanishUruguay              : return localeSpanishUruguay;
			case _localeSpanishParaguay             : return localeSpanishParaguay;
			case _localeSpanishBolivia              : return localeSpanishBolivia;
			case _localeSpanishElSalvador           : return localeSpanishElSalvador;
			case _localeSpanishHonduras             : return localeSpanishHonduras;
			case _localeSpanishNicaragua            : return localeSpanishNicaragua;
			case _localeSpanishPuertoRico           : return localeSpanishPuertoRico;
			case _localeItalian                     : return localeItalian;
			case _localeItalianSwitzerland          : return localeItalianSwitzerland;
			case _localePortuguese                  : return localePortuguese;
			case _localePortugueseBrazilian         : return localePortugueseBrazilian;
			case _localeThai                        : return localeThai;
			case _localeKorean                      : return localeKorean;
			case _localeDutchNetherlands            : return localeDutchNetherlands;
			case _localeDutchBelgium              	: return localeDutchBelgium;
			case _localeSwedishSweden		        : return localeSwedishSweden;
			case _localeSwedishFinland              : return localeSwedishFinland;
			case _localeHungarian					: return localeHungarian;
			case _localePolish						: return localePolish;
			case _localeCzech						: return localeCzech;

			// The input code is lost on this path. from_int(x).value() == x holds only for the
			// listed codes; for any other x the result has value 0.
			default:
			return localeNeutral;
		}
	}
	//
	// END METHODS
	// -------------------------------------------------------------------------
	
	// -------------------------------------------------------------------------
	// START DATA MEMBERS
	// 
	private int _value;
	//
	// END DATA MEMBERS
	// -------------------------------------------------------------------------
	
	// -------------------------------------------------------------------------
	// START PRIVATE
	// 
	private LocaleID(int val)
	{
		// Only the static instance fields call this constructor, so every object it creates is one
		// of the shared instances above.
		_value = val;
	}
	//
	// END PRIVATE
	// -------------------------------------------------------------------------

	public LocaleID(Locale locale)
	{
	    // The neutral value is set first so that a null locale, or a language no branch
	    // recognises, leaves the object at 0 without needing another assignment.
	    _value = _localeNeutral;
	    
	    // A null locale skips all the matching and keeps the neutral value, so it does not throw.
	    if(locale != null)
	    {	
    		// Locale stores the language in lowercase and the country in uppercase, or as an empty
    		// string when there is none. That is why the country tests below compare with
    		// uppercase literals. Each language test builds a Locale from a literal and reads
    		// getLanguage() back, so any rewriting Locale does to a language code, such as
    		// Hebrew's, is applied to both sides of the comparison in the same way.
    		final String _currentLanguage = locale.getLanguage();
    		// An empty country never equals any of the literals below, so a locale without a
    		// country always ends in the default branch of its language.
    		final String _currentCountry = locale.getCountry();
    		
    		//
    		// Afrikaans
    		if(_currentLanguage.equals(new Locale("af","","").getLanguage() ) )
    			_value = _localeAfrikaans;
    		else
    		//
    		// Albanian
    		if(_currentLanguage.equals(new Locale("sq","","").getLanguage()))
    		    _value = _localeAlbanian;
    		else 
    		//		    
    		// ARABIC
    		if(_currentLanguage.equals(new Locale("ar","","").getLanguage() ) )
    		{
    			// Each test is an exact match, so their order does not change the result. For
    			// example, ar_MA gives 0x1801, while plain "ar" and ar_SD both reach the final
    			// else and give Egypt, 0x0C01.
    			if(_currentCountry.equals("AE"))
    				_value = _localeArabicUAE;
    			else
    			if(_currentCountry.equals("BH"))
    				_value = _localeArabicBahrain;
    			else
    			if(_currentCountry.equals("DZ"))
    				_value = _localeArabicAlgeria;
    			else
    			if(_currentCountry.equals("EG"))
    				_value = _localeArabicEgypt;
    			else
    			if(_currentCountry.equals("IQ"))
    				_value = _localeArabicIraq;
    			else
    			if(_currentCountry.equals("JO"))
    				_value = _localeArabicJordan;
    			else
    			if(_currentCountry.equals("KW"))
    				_value = _localeArabicKuwait;
    			else
    			if(_currentCountry.equals("LB"))
    				_value = _localeArabicLebanon;
    			else
    			if(_currentCountry.equals("LY"))
    				_value = _localeArabicLibya;
    			else
    			if(_currentCountry.equals("MA"))
    				_value = _localeArabicMorocco;
    			else
    			if(_currentCountry.equals("OM"))
    				_value = _localeArabicOman;
    			else
    			if(_currentCountry.equals("QA"))
    				_value = _localeArabicQatar;
    			else
    			if(_currentCountry.equals("SA"))
    				_value = _localeArabicSaudia;
    			else
    			if(_currentCountry.equals("SY"))
    				_value = _localeArabicSyria;
    			else
    			if(_currentCountry.equals("TN"))
    				_value = _localeArabicTunisia;
    			else
    			if(_currentCountry.equals("YE"))
    				_value = _localeArabicYemen;
    			// Default is Egypt.
    			else
    				_value = _localeArabicEgypt;
    		}
    		else 
    		// 
    		// Basque
    		if(_currentLanguage.equals(new Locale("eu","","" ).getLanguage()) )
    			_value = _localeBasque;
    		else
			// 
			// Belarusian 
    		if( _currentLanguage.equals( new Locale("be","","").getLanguage()))
    			_value = _localeBelarusian;
    		else    		
    		// 
    		// Bulgarian 
    		if(_currentLanguage.equals( new Locale("bg","","").getLanguage() ))
    			_value = _localeBulgarian;
    		else
    		//    		
    		// CATALAN
    		if(_currentLanguage.equals(new Locale("ca","","").getLanguage()))
    			_value = _localeCatalan;
    		else
            // 
            // Hebrew
            if(_currentLanguage.equals( new Locale("he","","").getLanguage()) )
                _value = _localeHebrew;
            else 
    		//
    		// CHINESE
    		if(_currentLanguage.equals(new Locale("zh","","").getLanguage() ))
    		{
    			// Worked cases: zh_SG gives 0x1004, zh_MO gives 0x1404, and plain "zh" or zh_US
    			// falls through to the PRC value 0x0804.
    			if(_currentCountry.equals("CN"))
    				_value = _localePRCChinese;
    			else
    			if(_currentCountry.equals("HK"))
    				_value = _localeHKChinese;
    			else
    			if(_currentCountry.equals("SG"))
    				_value = _localeSPChinese;
    			else    				
    			if(_currentCountry.equals("TW"))
    				_value = _localeTWChinese;
				else					
				if( _currentCountry.equals("MO"))    
				    _value = _localeMOChinese;
    			/**
				* set to very common zh CHINA
				*/
    			else 
    				_value = _localePRCChinese;
    		}
    		else 
    		//
    		// ENGLISH
    		if(_currentLanguage.equals(new Locale("en","","").getLanguage()))
    		{
    			// This is a chain of twelve exact country tests. en_ZW gives 0x3009, en_IN gives
    			// the fallback 0x0409, and plain "en" also gives 0x0409. The explicit US test and
    			// the final else produce the same value.
    			if(_currentCountry.equals("AU"))
    				_value = _localeEnglishAustralia;
    			else
    			if(_currentCountry.equals("BZ"))
    				_value = _localeEnglishBelize;
    			else
    			if(_currentCountry.equals("CA"))
    				_value = _localeEnglishCanada;
				else					
				if( _currentCountry.equals("IE"))    
				    _value = _localeEnglishIreland;    
				else
    			if( _currentCountry.equals("JM"))
    				_value = _localeEnglishJamaica;
    			else
    			if(_currentCountry.equals("NZ"))
    				_value = _localeEnglishNewZealand;
    			else
    			if(_currentCountry.equals("PH"))
    				_value = _localeEnglishPhilippines;
    			else
    			if(_currentCountry.equals("ZA"))
    				_value = _localeEnglishSouthAfrica;
    			else
    			if(_currentCountry.equals("TT"))
    				_value = _localeEnglishTrinidad;
    			else
    			if(_currentCountry.equals("GB"))
    				_value = _localeEnglishUK;
    			else 
    			if(_currentCountry.equals("US"))
    				_value = _localeEnglishUS;
				else 
				if(_currentCountry.equals("ZW"))
				    _value = _localeEnglishZimbabwe;
				else     				    
				    _value = _localeEnglishUS;    				
				
    		}
    		else
    		// 
    		// FRENCH  
    		{	
    			// This test compares with the literal "fr". That works because getLanguage()
    			// returns lowercase and Locale leaves this code as it is. The country is never
    			// consulted, so fr_CA gives 0x040C, not 0x0C0C. Every language after French is
    			// tested inside the else block of this one.
    			if(_currentLanguage.equals("fr"))
    				_value = _localeFrench;
    			else		
    			{
    				// 
    				// GERMAN
    				if(_currentLanguage.equals(new Locale("de","","").getLanguage()))
    				{
    					// Worked cases: de_CH gives 0x0807, while de_DE and plain "de" fall to the
    					// generic 0x0407.
    					if(_currentCountry.equals("AT"))
    						_value = _localeGermanAustria;
    					else
    					if(_currentCountry.equals("LI"))
    						_value = _localeGermanLiechtenstein;
    					else
    					if(_currentCountry.equals("LU"))
    						_value = _localeGermanLuxembourg;
    					else
    					if(_currentCountry.equals("CH"))
    						_value = _localeGermanSwitzerland;
    					else 
    						_value = _localeGerman;
    				}
    				else 
    				// 
    				// ITALIAN
    				if(_currentLanguage.equals(new Locale("it","","").getLanguage()))
    				{
    					// Only CH is regional here, so it_CH gives 0x0810 and every other Italian
    					// locale gives 0x0410.
    					if(_currentCountry.equals("CH"))
    						_value = _localeItalianSwitzerland;
    					else 
    						_value = _localeItalian;	
    				}
    				else 
    				//
    				// JAPANESE
    				if(_currentLanguage.equals(new Locale("ja","","").getLanguage()))
    				{
    					// The country is not read for Japanese, so ja_JP and plain "ja" both give
    					// 0x0411.
    					_value = _localeJapanese;
    				}
    				else 
    				//
    				// PORTUGUESE
    				if(_currentLanguage.equals(new Locale("pt","","").getLanguage()))
    				{
    					// pt_BR gives 0x0416. Every other Portuguese locale, including pt_PT,
    					// gives 0x0816.
    					if(_currentCountry.equals("BR"))
    						_value = _localePortugueseBrazilian;
    					else 
    						_value = _localePortuguese;	
    				}
    				else 
    				//    				
    				// SPANISH
    				if(_currentLanguage.equals(new Locale("es","","").getLanguage()))
    				{
    					// There are eighteen exact country tests here. es_PR gives 0x500A, while
    					// es_ES, plain "es" and any unlisted country give 0x040A. No path sets
    					// _localeSpanishModern.
    					if(_currentCountry.equals("AR"))
    						_value = _localeSpanishArgentina;
						else
						if(_currentCountry.equals("BO"))    
						    _value = _localeSpanishBolivia;
    					else
    					if(_currentCountry.equals("CL"))
    						_value = _localeSpanishChile;
 						else 
						if(_currentCountry.equals("CO"))    
						    _value = _localeSpanishColombia;
    					else
    					if(_currentCountry.equals("CR"))
    						_value = _localeSpanishCostaRica;
						else
 						if(_currentCountry.equals("DO"))    
						    _value = _localeSpanishDominicanRepublic;
						else
    					if(_currentCountry.equals("EC"))
    						_value = _localeSpanishEcuador;    						
    					else 
    					if(_currentCountry.equals("SV"))
    						_value = _localeSpanishElSalvador;
    					else
    					if(_currentCountry.equals("GT"))
    						_value = _localeSpanishGuatemala;
    					else
    					if(_currentCountry.equals("HN"))
    						_value = _localeSpanishHonduras;
    					else
    					if(_currentCountry.equals("MX"))
    						_value = _localeSpanishMexico;
						else
						if(_currentCountry.equals("NI"))    
						    _value = _localeSpanishNicaragua;
    					else
						if( _currentCountry.equals("PA"))
						    _value = _localeSpanishPanama;    						
 						else 
						if(_currentCountry.equals("PY"))    
						    _value = _localeSpanishParaguay;
 						else 
						if(_currentCountry.equals("PE"))    
						    _value = _localeSpanishPeru;
    					else
						if( _currentCountry.equals("PR"))
							_value = _localeSpanishPuertoRico;
						else
						if( _currentCountry.equals("UY"))
							_value = _localeSpanishUruguay;
    					else 
    					if(_currentCountry.equals("VE"))
    						_value = _localeSpanishVenezuela;
						else 
							_value = _localeSpanish;	
					}
					else
					//
					// RUSSIAN 
					if(_currentLanguage.equals(new Locale("ru","","").getLanguage()))
					{
						// Only "MD" selects the regional ID. Every other country gives the generic
						// Russian ID.
						if(_currentCountry.equals("MD"))
							_value = _localeRussianMoldova;
						else 
							_value = _localeRussian;
					}
					else
					//
					// THAI 
					if(_currentLanguage.equals(new Locale("th","","").getLanguage()))
					{
						// The country is not read, so every Thai locale gives 0x041E.
						_value = _localeThai;
					}
					else
					//
					// KOREAN 
					if(_currentLanguage.equals(new Locale("ko","","").getLanguage()))
					{
						// The country is not read, so every Korean locale gives 0x0412.
						_value = _localeKorean;
					}
					else
					//
					// DUTCH
					if(_currentLanguage.equals(new Locale("nl","","").getLanguage()))
					{
					    // nl_BE gives 0x0813. Plain "nl", nl_NL and any other country give 0x0413.
					    if(_currentCountry.equals("BE"))    
					        _value = _localeDutchBelgium;
						else 
						    _value = _localeDutchNetherlands;
					}
					else 
					//
					// SWEDISH
					if(_currentLanguage.equals(new Locale("sv","","").getLanguage()))
					{
					    // sv_FI gives 0x081D. Plain "sv" and any other country give 0x041D.
					    if( _currentCountry.equals("FI"))
					        _value = _localeSwedishFinland;
						else 
						    _value = _localeSwedishSweden;
					}
					else 
					//
					// HUNGARIAN
					if(_currentLanguage.equals(new Locale("hu","","").getLanguage()))
						_value = _localeHungarian;
					else 
				 	//
					// POLISH
					if(_currentLanguage.equals(new Locale("pl","","").getLanguage()))
						_value = _localePolish;
					else 
				 	//
					// CZECH
					if(_currentLanguage.equals(new Locale("cs","","").getLanguage()))
						_value = _localeCzech;
					else 
					//
					// no match then let it stay as localeNeutral. 
	    			_value = _localeNeutral;
    			}	
    		}
    	}    			
	}
	  
    /**
     * Maps the stored code back to a Locale, usually as a new object and, for five generic
     * languages, as the shared Locale constants from the JDK. For most codes the round trip new
     * LocaleID(toLocale()).value() returns the same code. The exceptions are the codes the
     * constructor never produces, such as Caribbean English or Modern Spanish, and the regional
     * French codes, which come back as 0x040C.
     */
    public Locale toLocale()
    {
        // The default branch overwrites this null, so the method never returns null.
        Locale loc = null;
        // The case labels are compile-time constants, so this switch has to list the same names as
        // the constant block. A value with no case here ends up as the empty Locale.
        switch(_value)
        {
			   	case _localeAfrikaans                            :     loc = new Locale("af","",""); break;
			   	case _localeAlbanian                             :     loc = new Locale("sq","",""); break;                                        
			   	// Each regional Arabic code carries its country, so passing the Locale back to the
			   	// constructor hits the exact country test and returns the same code.
			   	case _localeArabicUAE                            :     loc = new Locale("ar","AE",""); break;                                        
			   	case _localeArabicBahrain                        :     loc = new Locale("ar","BH",""); break;                                        
			   	case _localeArabicAlgeria                        :     loc = new Locale("ar","DZ",""); break;                                        
			   	case _localeArabicEgypt                          :     loc = new Locale("ar","EG",""); break;                                        
			   	case _localeArabicIraq                           :     loc = new Locale("ar","IQ",""); break;                                        
			   	case _localeArabicJordan                         :     loc = new Locale("ar","JO",""); break;                                        
			   	case _localeArabicKuwait                         :     loc = new Locale("ar","KW",""); break;                                        
			   	case _localeArabicLebanon                        :     loc = new Locale("ar","LB",""); break;                                        
			   	case _localeArabicLibya                          :     loc = new Locale("ar","LY",""); break;                                        
			   	case _localeArabicMorocco                        :     loc = new Locale("ar","MA",""); break;                                        
			   	case _localeArabicOman                           :     loc = new Locale("ar","OM",""); break;                                        
			   	case _localeArabicQatar                          :     loc = new Locale("ar","QA",""); break;                                        
			   	case _localeArabicSaudia                         :     loc = new Locale("ar","SA",""); break;                                        
			   	case _localeArabicSyria                          :     loc = new Locale("ar","SY",""); break;                                        
			   	case _localeArabicTunisia                        :     loc = new Locale("ar","TN",""); break;                                        
			   	case _localeArabicYemen                          :     loc = new Locale("ar","YE",""); break;                                        
			   	case _localeBasque                               :     loc = new Locale("eu","",""); break;                                        
			   	case _localeBelarusian                           :     loc = new Locale("be","",""); break;                                        
			   	case _localeBulgarian                            :     loc = new Locale("bg","",""); break;                                        
			   	case _localeCatalan                              :     loc = new Locale("ca","",""); break;                                                                                                                                                       
			   	case _localeHebrew                               :     loc = new Locale("he","",""); break;
			   	case _localePRCChinese                           :     loc = new Locale("zh","CN",""); break;                                        
			   	case _localeTWChinese                            :     loc = new Locale("zh","TW",""); break;                                        
			   	case _localeHKChinese                            :     loc = new Locale("zh","HK",""); break;                                        
			   	case _localeSPChinese                            :     loc = new Locale("zh","SG",""); break;                                        
			   	case _localeMOChinese                            :     loc = new Locale("zh","MO",""); break;                                        
			   	// Locale.GERMAN has a language but no country. The constructor maps it back to the
			   	// generic value 0x0407, so the round trip holds.
			   	case _localeGerman                               :     loc = Locale.GERMAN; break;                                        
			   	case _localeGermanSwitzerland                    :     loc = new Locale("de","CH",""); break;                                        
			   	case _localeGermanAustria                        :     loc = new Locale("de","AT",""); break;                                        
			   	case _localeGermanLuxembourg                     :     loc = new Locale("de","LU",""); break;                                        
			   	case _localeGermanLiechtenstein                  :     loc = new Locale("de","LI",""); break;                                        
			   	case _localeEnglishUS                            :     loc = new Locale("en","US",""); break;                                        
			   	case _localeEnglishUK                            :     loc = new Locale("en","GB",""); break;                                        
			   	case _localeEnglishAustralia                     :     loc = new Locale("en","AU",""); break;                                        
			   	case _localeEnglishCanada                        :     loc = new Locale("en","CA",""); break;                                        
			   	case _localeEnglishNewZealand                    :     loc = new Locale("en","NZ",""); break;                                        
			   	case _localeEnglishIreland                       :     loc = new Locale("en","IE",""); break;                                        
			   	case _localeEnglishSouthAfrica                   :     loc = new Locale("en","ZA",""); break;                                        
			   	case _localeEnglishJamaica                       :     loc = new Locale("en","JM",""); break;                                        
			   	// This entry has no country, unlike the other regional English codes. Converting
			   	// the Locale back gives English US, 0x0409.
			   	case _localeEnglishCaribbean                     :     loc = new Locale("en","",""); break;                                        
			   	case _localeEnglishBelize                        :     loc = new Locale("en","BZ",""); break;                                        
			   	case _localeEnglishTrinidad                      :     loc = new Locale("en","TT",""); break;                                        
			   	case _localeEnglishZimbabwe                      :     loc = new Locale("en","ZW",""); break;                                        
			   	case _localeEnglishPhilippines                   :     loc = new Locale("en","PH",""); break;                                        
			   	// Locale.FRENCH has no country. The regional French cases below do carry their
			   	// countries, yet the constructor ignores the country for French, so fr_BE converts
			   	// back to 0x040C.
			   	case _localeFrench                               :     loc = Locale.FRENCH; break;                                        
			   	case _localeFrenchBelgium                        :     loc = new Locale("fr","BE",""); break;                                        
			   	case _localeFrenchCanada                         :     loc = new Locale("fr","CA",""); break;                                        
			   	case _localeFrenchSwitzerland                    :     loc = new Locale("fr","CH",""); break;                                        
			   	case _localeFrenchMonaco                         :     loc = new Locale("fr","MC",""); break;                                        
			   	case _localeJapanese                             :     loc = Locale.JAPANESE; break;                                        
			   	case _localeRussian                              :     loc = new Locale("ru","",""); break;                                        
			   	case _localeRussianMoldova                       :     loc = new Locale("ru","MD",""); break;                                        
			   	// This entry and _localeSpanishModern below produce equal Locales, so the two
			   	// codes cannot be told apart once converted.
			   	case _localeSpanish			                     :     loc = new Locale("es","",""); break;                                        
			   	case _localeSpanishMexico                        :     loc = new Locale("es","MX",""); break;                                        
			   	case _localeSpanishModern                        :     loc = new Locale("es","",""); break;                                        
			   	case _localeSpanishGuatemala                     :     loc = new Locale("es","GT",""); break;                                        
			   	case _localeSpanishCostaRica                     :     loc = new Locale("es","CR",""); break;                                        
			   	case _localeSpanishPanama                        :     loc = new Locale("es","PA",""); break;                                        
			   	case _localeSpanishDominicanRepublic             :     loc = new Locale("es","DO",""); break;                                        
			   	case _localeSpanishVenezuela                     :     loc = new Locale("es","VE",""); break;                                        
			   	case _localeSpanishColombia                      :     loc = new Locale("es","CO",""); break;                                        
			   	case _localeSpanishPeru                          :     loc = new Locale("es","PE",""); break;                                        
			   	case _localeSpanishArgentina                     :     loc = new Locale("es","AR",""); break;                                        
			   	case _localeSpanishEcuador                       :     loc = new Locale("es","EC",""); break;                                        
			   	case _localeSpanishChile                         :     loc = new Locale("es","CL",""); break;                                        
			   	case _localeSpanishUruguay                       :     loc = new Locale("es","UY",""); break;                                        
			   	case _localeSpanishParaguay                      :     loc = new Locale("es","PY",""); break;                                        
			   	case _localeSpanishBolivia                       :     loc = new Locale("es","BO",""); break;                                        
			   	case _localeSpanishElSalvador                    :     loc = new Locale("es","SV",""); break;                                        
			   	case _localeSpanishHonduras                      :     loc = new Locale("es","HN",""); break;                                        
			   	case _localeSpanishNicaragua                     :     loc = new Locale("es","NI",""); break;                                        
			   	case _localeSpanishPuertoRico                    :     loc = new Locale("es","PR",""); break;                                        
			   	case _localeItalian                              :     loc = Locale.ITALIAN; break;                                        
			   	case _localeItalianSwitzerland                   :     loc = new Locale("it","CH",""); break;                                        
			   	// With no country, this Locale converts back to 0x0816 through the constructor's
			   	// non-BR branch.
			   	case _localePortuguese			                 :     loc = new Locale("pt","",""); break;                                        
			   	case _localePortugueseBrazilian	                 :     loc = new Locale("pt","BR",""); break;                                        
			   	case _localeThai                                 :     loc = new Locale("th","",""); break;                                        
			   	case _localeKorean                               :     loc = Locale.KOREAN; break;                                        
			   	// This entry adds the country NL. The constructor would give 0x0413 for plain "nl"
			   	// as well, so the country does not change the round trip.
			   	case _localeDutchNetherlands 	                 :     loc = new Locale("nl","NL",""); break;                                        
			   	case _localeDutchBelgium    	                 :     loc = new Locale("nl","BE",""); break;                                        
			   	// This entry carries SE, and the constructor maps any non-FI Swedish locale back
			   	// to 0x041D.
			   	case _localeSwedishSweden		                 :     loc = new Locale("sv","SE",""); break;                                        
			   	case _localeSwedishFinland     	                 :     loc = new Locale("sv","FI",""); break;                                                
				case _localeHungarian			                 :     loc = new Locale("hu","",""); break;
				case _localePolish				                 :     loc = new Locale("pl","",""); break;
				case _localeCzech				                 :     loc = new Locale("cs","",""); break;
		   		// This branch covers neutral, user default, system default and any unlisted code.
		   		// The result is an empty Locale, not null. Passing it to the constructor gives
		   		// neutral, because an empty language matches no branch.
		   		default				: 
		   			loc = new Locale("","",""); break;
		   	}   		
		   	return loc;
        }
          
	public int value()
	{
		// This returns the raw code for comparing or storing. Passing it to from_int returns the
		// shared instance for a listed code and localeNeutral for any other code.
		return _value;
	}	
	//
	// END METHODS
	// -------------------------------------------------------------------------
}
