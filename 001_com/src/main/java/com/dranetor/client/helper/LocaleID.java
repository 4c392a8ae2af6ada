/*
 * Converts between fixed integer locale ids and java.util.Locale values, using a final class with
 * a private int and shared static instances in place of an enum. Every id is a compile-time int
 * constant with one matching static LocaleID. from_int finds that instance for an int, the public
 * constructor picks an id from a Locale's language and then its country, and toLocale turns the id
 * back into a Locale. Both directions fall back to the neutral id 0, or to a Locale with empty
 * language and country, when nothing matches. Round trips are not exact: several ids share one
 * Locale, and some Locales lose or gain a country on the way back.
 */
package com.dranetor.client.helper;

import java.util.Locale;

/**
 * Represents a locale ID.
 * This is an enum simulation class for providing locale id abstraction from fixed integer values.
 */
public final class LocaleID
{
    /**
     * The neutral id. from_int returns its instance for any int it does not list. The Locale
     * constructor leaves lcid at this value for a null Locale and sets it for an unlisted
     * language. toLocale turns it into a Locale with empty language and country.
     */
    public static final int _localeNeutral                = 0;
    /**
     * User default and system default, 1024 and 2048, are never produced by the Locale
     * constructor. They are reached only through from_int or their static instances. toLocale
     * gives both the same empty Locale as the neutral id, so this code attaches no language to
     * them.
     */
    public static final int _localeUserDefault            = 1024;
    public static final int _localeSystemDefault          = 2048;
    /**
     * The ids are plain int constants so that the switches in from_int and toLocale can use them
     * as case labels, which must be compile-time constants. Apart from the Hebrew alias below,
     * each value must differ from all the others, since two case labels with one value in the same
     * switch do not compile.
     */
    public static final int _localeAfrikaans              = 1078;
    public static final int _localeAlbanian               = 1052;
    public static final int _localeArmenian               = 1067;
    public static final int _localeArabicUAE              = 14337;
    public static final int _localeArabicBahrain          = 15361;
    public static final int _localeArabicAlgeria          = 5121;
    public static final int _localeArabicEgypt            = 3073;
    public static final int _localeArabicIraq             = 2049;
    public static final int _localeArabicJordan           = 11265;
    public static final int _localeArabicKuwait           = 13313;
    public static final int _localeArabicLebanon          = 12289;
    public static final int _localeArabicLibya            = 4097;
    public static final int _localeArabicMorocco          = 6145;
    public static final int _localeArabicOman             = 8193;
    public static final int _localeArabicQatar            = 16385;
    public static final int _localeArabicSaudia           = 1025;
    public static final int _localeArabicSyria            = 10241;
    public static final int _localeArabicTunisia          = 7169;
    public static final int _localeArabicYemen            = 9217;
    public static final int _localeBasque                 = 1069;
    public static final int _localeBelarusian             = 1059;
    public static final int _localeBulgarian              = 1026;
    public static final int _localeCatalan                = 1027;
    public static final int _localePRCChinese             = 2052;
    public static final int _localeTWChinese              = 1028;
    public static final int _localeHKChinese              = 3076;
    public static final int _localeSPChinese              = 4100;
    public static final int _localeMOChinese              = 5124;
    public static final int _localeCzech                  = 1029;
    public static final int _localeCroatian               = 1050;
    public static final int _localeDanish                 = 1030;
    public static final int _localeDutchNetherlands       = 1043;
    public static final int _localeDutchBelgium           = 2067;
    public static final int _localeEnglishUS              = 1033;
    public static final int _localeEnglishUK              = 2057;
    public static final int _localeEnglishAustralia       = 3081;
    public static final int _localeEnglishCanada          = 4105;
    public static final int _localeEnglishNewZealand      = 5129;
    public static final int _localeEnglishIreland         = 6153;
    public static final int _localeEnglishSouthAfrica     = 7177;
    public static final int _localeEnglishJamaica         = 8201;
    public static final int _localeEnglishCaribbean       = 9225;
    public static final int _localeEnglishBelize          = 10249;
    public static final int _localeEnglishTrinidad        = 11273;
    public static final int _localeEnglishZimbabwe        = 12297;
    public static final int _localeEnglishPhilippines     = 13321;
    public static final int _localeEstonian               = 1061;
    public static final int _localeFaroese                = 1080;
    public static final int _localeFinnish                = 1035;
    public static final int _localeFrench                 = 1036;
    public static final int _localeFrenchBelgium          = 2060;
    public static final int _localeFrenchCanada           = 3084;
    public static final int _localeFrenchSwitzerland      = 4108;
    public static final int _localeFrenchLuxembourg       = 5132;
    public static final int _localeFrenchMonaco           = 6156;
    public static final int _localeGallegan               = 1110;
    public static final int _localeGerman                 = 1031;
    public static final int _localeGermanSwitzerland      = 2055;
    public static final int _localeGermanAustria          = 3079;
    public static final int _localeGermanLuxembourg       = 4103;
    public static final int _localeGermanLiechtenstein    = 5127;
    public static final int _localeGujarati               = 1095;
    public static final int _localeGreek                  = 1032;
    /**
     * Has the same value, 1037, as _localeHebrew on the next line. Only _localeHebrew appears in
     * the switches and the constructor; a case label for this name as well would repeat 1037 and
     * fail to compile. Code that passes this name to from_int still gets the Hebrew instance.
     */
    public static final int _localHebrew                  = 1037;
    public static final int _localeHebrew                 = 1037;
    public static final int _localeHindi                  = 1081;
    public static final int _localeHungarian              = 1038;
    public static final int _localeIcelandic              = 1039;
    public static final int _localeIndonesian             = 1057;
    public static final int _localeItalian                = 1040;
    public static final int _localeItalianSwitzerland     = 2064;
    public static final int _localeJapanese               = 1041;
    public static final int _localeKannada                = 1099;
    public static final int _localeKonkani                = 1111;
    public static final int _localeKorean                 = 1042;
    public static final int _localeLatvian                = 1062;
    public static final int _localeLithuanian             = 1063;
    public static final int _localeMacedonian             = 1071;
    public static final int _localeMarathi                = 1102;
    /**
     * Malay, Norwegian and Swedish each have a small id with no region (62, 20 and 29) beside
     * larger regional ids. For Malay and Swedish the constructor picks the small id when the
     * country is empty or unlisted. For Norwegian it picks 20 from the no language code alone.
     */
    public static final int _localeMalay                  = 62;
    public static final int _localeMalayMalaysia          = 1086;
    public static final int _localeMalayBrunei            = 2110;
    public static final int _localeNorwegian              = 20;
    public static final int _localeNorwegianBokmal        = 1044;
    public static final int _localeNorwegianNynorsk       = 2068;
    public static final int _localePersian                = 1065;
    public static final int _localePolish                 = 1045;
    public static final int _localePortuguese             = 2070;
    public static final int _localePortugueseBrazilian    = 1046;
    public static final int _localeRomanian               = 1048;
    public static final int _localeRussian                = 1049;
    public static final int _localeRussianMoldova         = 2073;
    public static final int _localeSerbian                = 2074;
    public static final int _localeSerbianBosnia          = 6170;
    public static final int _localeSlovak                 = 1051;
    public static final int _localeSlovenian              = 1060;
    public static final int _localeSpanish                = 1034;
    public static final int _localeSpanishMexico          = 2058;
    /**
     * No branch of the Locale constructor produces 3082. It is reached only through from_int or
     * its static instance, and toLocale gives it the same Locale as plain Spanish.
     */
    public static final int _localeSpanishModern          = 3082;
    public static final int _localeSpanishGuatemala       = 4106;
    public static final int _localeSpanishCostaRica       = 5130;
    public static final int _localeSpanishPanama          = 6154;
    public static final int _localeSpanishDominicanRepublic = 7178;
    public static final int _localeSpanishVenezuela       = 8202;
    public static final int _localeSpanishColombia        = 9226;
    public static final int _localeSpanishPeru            = 10250;
    public static final int _localeSpanishArgentina       = 11274;
    public static final int _localeSpanishEcuador         = 12298;
    public static final int _localeSpanishChile           = 13322;
    public static final int _localeSpanishUruguay         = 14346;
    public static final int _localeSpanishParaguay        = 15370;
    public static final int _localeSpanishBolivia         = 16394;
    public static final int _localeSpanishElSalvador      = 17418;
    public static final int _localeSpanishHonduras        = 18442;
    public static final int _localeSpanishNicaragua       = 19466;
    public static final int _localeSpanishPuertoRico      = 20490;
    public static final int _localeSwahili                = 1089;
    public static final int _localeSwedish                = 29;
    public static final int _localeSwedishSweden          = 1053;
    public static final int _localeSwedishFinland         = 2077;
    public static final int _localeTamil                  = 1097;
    public static final int _localeTelugu                 = 1098;
    public static final int _localeThai                   = 1054;
    public static final int _localeTurkish                = 1055;
    public static final int _localeUkrainian              = 1058;
    public static final int _localeVietnamese             = 1066;
    /**
     * The ids from here to the end of the list have no regional variants in this class. The
     * constructor ignores the country for each of them and toLocale returns a Locale with no
     * country, so each one converts back to itself on a round trip.
     */
    public static final int _localeAzerbaijani            = 1068;
    public static final int _localeBengali                = 1093;
    /**
     * Bosnian, 5146, comes only from the bs language code. Serbian spoken in Bosnia is a different
     * id, 6170, reached from sr with country BA.
     */
    public static final int _localeBosnian                = 5146;
    public static final int _localeGeorgian               = 1079;
    public static final int _localeKazakh                 = 1087;
    public static final int _localeMalayalam              = 1100;
    public static final int _localeMaltese                = 1082;
    public static final int _localeMongolian              = 1104;
    public static final int _localePunjabi                = 1094;
    public static final int _localeSami                   = 1083;
    public static final int _localeSyriac                 = 1114;
    public static final int _localeTswana                 = 1074;
    public static final int _localeUzbek                  = 1091;
    public static final int _localeWelsh                  = 1106;
    public static final int _localeXhosa                  = 1076;
    public static final int _localeZulu                   = 1077;
    
    /**
     * One shared instance per id, made with the private constructor during class initialisation.
     * from_int returns these same objects, so two of its results for the same id are the same
     * reference. Instances made by the Locale constructor are new objects each time, so compare
     * those by value() instead.
     */
    public static final LocaleID localeNeutral                = new LocaleID(_localeNeutral);
    public static final LocaleID localeUserDefault            = new LocaleID(_localeUserDefault);
    public static final LocaleID localeSystemDefault          = new LocaleID(_localeSystemDefault);
    public static final LocaleID localeAfrikaans              = new LocaleID(_localeAfrikaans);
    public static final LocaleID localeAlbanian               = new LocaleID(_localeAlbanian);
    public static final LocaleID localeArmenian               = new LocaleID(_localeArmenian);
    public static final LocaleID localeArabicUAE              = new LocaleID(_localeArabicUAE);
    public static final LocaleID localeArabicBahrain          = new LocaleID(_localeArabicBahrain);
    public static final LocaleID localeArabicAlgeria          = new LocaleID(_localeArabicAlgeria);
    public static final LocaleID localeArabicEgypt            = new LocaleID(_localeArabicEgypt);
    public static final LocaleID localeArabicIraq             = new LocaleID(_localeArabicIraq);
    public static final LocaleID localeArabicJordan           = new LocaleID(_localeArabicJordan);
    public static final LocaleID localeArabicKuwait           = new LocaleID(_localeArabicKuwait);
    public static final LocaleID localeArabicLebanon          = new LocaleID(_localeArabicLebanon);
    public static final LocaleID localeArabicLibya            = new LocaleID(_localeArabicLibya);
    public static final LocaleID localeArabicMorocco          = new LocaleID(_localeArabicMorocco);
    public static final LocaleID localeArabicOman             = new LocaleID(_localeArabicOman);
    public static final LocaleID localeArabicQatar            = new LocaleID(_localeArabicQatar);
    public static final LocaleID localeArabicSaudia           = new LocaleID(_localeArabicSaudia);
    public static final LocaleID localeArabicSyria            = new LocaleID(_localeArabicSyria);
    public static final LocaleID localeArabicTunisia          = new LocaleID(_localeArabicTunisia);
    public static final LocaleID localeArabicYemen            = new LocaleID(_localeArabicYemen);
    public static final LocaleID localeBasque                 = new LocaleID(_localeBasque);
    public static final LocaleID localeBelarusian             = new LocaleID(_localeBelarusian);
    public static final LocaleID localeBulgarian              = new LocaleID(_localeBulgarian);
    public static final LocaleID localeCatalan                = new LocaleID(_localeCatalan);
    public static final LocaleID localePRCChinese             = new LocaleID(_localePRCChinese);
    public static final LocaleID localeTWChinese              = new LocaleID(_localeTWChinese);
    public static final LocaleID localeHKChinese              = new LocaleID(_localeHKChinese);
    public static final LocaleID localeSPChinese              = new LocaleID(_localeSPChinese);
    public static final LocaleID localeMOChinese              = new LocaleID(_localeMOChinese);
    public static final LocaleID localeCzech                  = new LocaleID(_localeCzech);
    public static final LocaleID localeCroatian               = new LocaleID(_localeCroatian);
    public static final LocaleID localeDanish                 = new LocaleID(_localeDanish);
    public static final LocaleID localeDutchNetherlands       = new LocaleID(_localeDutchNetherlands);
    public static final LocaleID localeDutchBelgium           = new LocaleID(_localeDutchBelgium);
    public static final LocaleID localeEnglishUS              = new LocaleID(_localeEnglishUS);
    public static final LocaleID localeEnglishUK              = new LocaleID(_localeEnglishUK);
    public static final LocaleID localeEnglishAustralia       = new LocaleID(_localeEnglishAustralia);
    public static final LocaleID localeEnglishCanada          = new LocaleID(_localeEnglishCanada);
    public static final LocaleID localeEnglishNewZealand      = new LocaleID(_localeEnglishNewZealand);
    public static final LocaleID localeEnglishIreland         = new LocaleID(_localeEnglishIreland);
    public static final LocaleID localeEnglishSouthAfrica     = new LocaleID(_localeEnglishSouthAfrica);
    public static final LocaleID localeEnglishJamaica         = new LocaleID(_localeEnglishJamaica);
    public static final LocaleID localeEnglishCaribbean       = new LocaleID(_localeEnglishCaribbean);
    public static final LocaleID localeEnglishBelize          = new LocaleID(_localeEnglishBelize);
    public static final LocaleID localeEnglishTrinidad        = new LocaleID(_localeEnglishTrinidad);
    public static final LocaleID localeEnglishZimbabwe        = new LocaleID(_localeEnglishZimbabwe);
    public static final LocaleID localeEnglishPhilippines     = new LocaleID(_localeEnglishPhilippines);
    public static final LocaleID localeEstonian               = new LocaleID(_localeEstonian);
    public static final LocaleID localeFaroese                = new LocaleID(_localeFaroese);
    public static final LocaleID localeFinnish                = new LocaleID(_localeFinnish);
    public static final LocaleID localeFrench                 = new LocaleID(_localeFrench);
    public static final LocaleID localeFrenchBelgium          = new LocaleID(_localeFrenchBelgium);
    public static final LocaleID localeFrenchCanada           = new LocaleID(_localeFrenchCanada);
    public static final LocaleID localeFrenchSwitzerland      = new LocaleID(_localeFrenchSwitzerland);
    public static final LocaleID localeFrenchLuxembourg       = new LocaleID(_localeFrenchLuxembourg);
    public static final LocaleID localeFrenchMonaco           = new LocaleID(_localeFrenchMonaco);
    public static final LocaleID localeGallegan               = new LocaleID(_localeGallegan);
    public static final LocaleID localeGerman                 = new LocaleID(_localeGerman);
    public static final LocaleID localeGermanSwitzerland      = new LocaleID(_localeGermanSwitzerland);
    public static final LocaleID localeGermanAustria          = new LocaleID(_localeGermanAustria);
    public static final LocaleID localeGermanLuxembourg       = new LocaleID(_localeGermanLuxembourg);
    public static final LocaleID localeGermanLiechtenstein    = new LocaleID(_localeGermanLiechtenstein);
    public static final LocaleID localeGreek                  = new LocaleID(_localeGreek);
    public static final LocaleID localeGujarati               = new LocaleID(_localeGujarati);
    /**
     * Wraps 1037. No separate instance exists for the _localHebrew alias; from_int returns this
     * one for 1037 whichever name the caller used.
     */
    public static final LocaleID localeHebrew                 = new LocaleID(_localeHebrew);
    public static final LocaleID localeHindi                  = new LocaleID(_localeHindi);
    public static final LocaleID localeHungarian              = new LocaleID(_localeHungarian);
    public static final LocaleID localeIcelandic              = new LocaleID(_localeIcelandic);
    public static final LocaleID localeIndonesian             = new LocaleID(_localeIndonesian);
    public static final LocaleID localeItalian                = new LocaleID(_localeItalian);
    public static final LocaleID localeItalianSwitzerland     = new LocaleID(_localeItalianSwitzerland);
    public static final LocaleID localeJapanese               = new LocaleID(_localeJapanese);
    public static final LocaleID localeKannada                = new LocaleID(_localeKannada);
    public static final LocaleID localeKonkani                = new LocaleID(_localeKonkani);
    public static final LocaleID localeKorean                 = new LocaleID(_localeKorean);
    public static final LocaleID localeLatvian                = new LocaleID(_localeLatvian);
    public static final LocaleID localeLithuanian             = new LocaleID(_localeLithuanian);
    public static final LocaleID localeMacedonian             = new LocaleID(_localeMacedonian);
    public static final LocaleID localeMarathi                = new LocaleID(_localeMarathi);
    public static final LocaleID localeMalay                  = new LocaleID(_localeMalay);
    public static final LocaleID localeMalayMalaysia          = new LocaleID(_localeMalayMalaysia);
    public static final LocaleID localeMalayBrunei            = new LocaleID(_localeMalayBrunei);
    public static final LocaleID localeNorwegian              = new LocaleID(_localeNorwegian);
    public static final LocaleID localeNorwegianBokmal        = new LocaleID(_localeNorwegianBokmal);
    public static final LocaleID localeNorwegianNynorsk       = new LocaleID(_localeNorwegianNynorsk);
    public static final LocaleID localePersian                = new LocaleID(_localePersian);
    public static final LocaleID localePolish                 = new LocaleID(_localePolish);
    public static final LocaleID localePortuguese             = new LocaleID(_localePortuguese);
    public static final LocaleID localePortugueseBrazilian    = new LocaleID(_localePortugueseBrazilian);
    public static final LocaleID localeRomanian               = new LocaleID(_localeRomanian);
    public static final LocaleID localeRussian                = new LocaleID(_localeRussian);
    public static final LocaleID localeRussianMoldova         = new LocaleID(_localeRussianMoldova);
    public static final LocaleID localeSerbian                = new LocaleID(_localeSerbian);
    public static final LocaleID localeSerbianBosnia          = new LocaleID(_localeSerbianBosnia);
    public static final LocaleID localeSlovak                 = new LocaleID(_localeSlovak);
    public static final LocaleID localeSlovenian              = new LocaleID(_localeSlovenian);
    public static final LocaleID localeSpanish                = new LocaleID(_localeSpanish);
    public static final LocaleID localeSpanishMexico          = new LocaleID(_localeSpanishMexico);
    public static final LocaleID localeSpanishModern          = new LocaleID(_localeSpanishModern);
    public static final LocaleID localeSpanishGuatemala       = new LocaleID(_localeSpanishGuatemala);
    public static final LocaleID localeSpanishCostaRica       = new LocaleID(_localeSpanishCostaRica);
    public static final LocaleID localeSpanishPanama          = new LocaleID(_localeSpanishPanama);
    public static final LocaleID localeSpanishDominicanRepublic = new LocaleID(_localeSpanishDominicanRepublic);
    public static final LocaleID localeSpanishVenezuela       = new LocaleID(_localeSpanishVenezuela);
    public static final LocaleID localeSpanishColombia        = new LocaleID(_localeSpanishColombia);
    public static final LocaleID localeSpanishPeru            = new LocaleID(_localeSpanishPeru);
    public static final LocaleID localeSpanishArgentina       = new LocaleID(_localeSpanishArgentina);
    public static final LocaleID localeSpanishEcuador         = new LocaleID(_localeSpanishEcuador);
    public static final LocaleID localeSpanishChile           = new LocaleID(_localeSpanishChile);
    public static final LocaleID localeSpanishUruguay         = new LocaleID(_localeSpanishUruguay);
    public static final LocaleID localeSpanishParaguay        = new LocaleID(_localeSpanishParaguay);
    public static final LocaleID localeSpanishBolivia         = new LocaleID(_localeSpanishBolivia);
    public static final LocaleID localeSpanishElSalvador      = new LocaleID(_localeSpanishElSalvador);
    public static final LocaleID localeSpanishHonduras        = new LocaleID(_localeSpanishHonduras);
    public static final LocaleID localeSpanishNicaragua       = new LocaleID(_localeSpanishNicaragua);
    public static final LocaleID localeSpanishPuertoRico      = new LocaleID(_localeSpanishPuertoRico);
    public static final LocaleID localeSwahili                = new LocaleID(_localeSwahili);
    public static final LocaleID localeSwedish                = new LocaleID(_localeSwedish);
    public static final LocaleID localeSwedishSweden          = new LocaleID(_localeSwedishSweden);
    public static final LocaleID localeSwedishFinland         = new LocaleID(_localeSwedishFinland);
    public static final LocaleID localeTamil                  = new LocaleID(_localeTamil);
    public static final LocaleID localeTelugu                 = new LocaleID(_localeTelugu);
    public static final LocaleID localeThai                   = new LocaleID(_localeThai);
    public static final LocaleID localeTurkish                = new LocaleID(_localeTurkish);
    public static final LocaleID localeUkrainian              = new LocaleID(_localeUkrainian);
    public static final LocaleID localeVietnamese             = new LocaleID(_localeVietnamese);
    public static final LocaleID localeAzerbaijani            = new LocaleID(_localeAzerbaijani);
    public static final LocaleID localeBengali                = new LocaleID(_localeBengali);
    public static final LocaleID localeBosnian                = new LocaleID(_localeBosnian);
    public static final LocaleID localeGeorgian               = new LocaleID(_localeGeorgian);
    public static final LocaleID localeKazakh                 = new LocaleID(_localeKazakh);
    public static final LocaleID localeMalayalam              = new LocaleID(_localeMalayalam);
    public static final LocaleID localeMaltese                = new LocaleID(_localeMaltese);
    public static final LocaleID localeMongolian              = new LocaleID(_localeMongolian);
    public static final LocaleID localePunjabi                = new LocaleID(_localePunjabi);
    public static final LocaleID localeSami                   = new LocaleID(_localeSami);
    public static final LocaleID localeSyriac                 = new LocaleID(_localeSyriac);
    public static final LocaleID localeTswana                 = new LocaleID(_localeTswana);
    public static final LocaleID localeUzbek                  = new LocaleID(_localeUzbek);
    public static final LocaleID localeWelsh                  = new LocaleID(_localeWelsh);
    public static final LocaleID localeXhosa                  = new LocaleID(_localeXhosa);
    public static final LocaleID localeZulu                   = new LocaleID(_localeZulu);

    

    /**
     * Returns the corresponding LocaleID enum value from the provided int.
     * 
     * If the int value does not match any enum values, localeNeutral is returned.
     * 
     * @param val the locale id value
     * @return the matching LocaleID
     */
    public static final LocaleID from_int(int val)
    {
        // Looks val up among the int constants and returns the shared instance built from the same
        // constant. An int with no case returns the neutral instance, so from_int(9999).value() is
        // 0, not 9999. The result alone cannot tell an unknown id from a real 0.
        switch (val)
        {
            // 0, 1024 and 2048 each have their own case and instance, though toLocale later gives
            // all three the same empty Locale.
            case _localeNeutral:              return localeNeutral;
            case _localeUserDefault:          return localeUserDefault;
            case _localeSystemDefault:        return localeSystemDefault;
            case _localeAfrikaans:            return localeAfrikaans;
            case _localeAlbanian:             return localeAlbanian;
            case _localeArmenian:             return localeArmenian;
            case _localeArabicUAE:            return localeArabicUAE;
            case _localeArabicBahrain:        return localeArabicBahrain;
            case _localeArabicAlgeria:        return localeArabicAlgeria;
            case _localeArabicEgypt:          return localeArabicEgypt;
            case _localeArabicIraq:           return localeArabicIraq;
            case _localeArabicJordan:         return localeArabicJordan;
            case _localeArabicKuwait:         return localeArabicKuwait;
            case _localeArabicLebanon:        return localeArabicLebanon;
            case _localeArabicLibya:          return localeArabicLibya;
            case _localeArabicMorocco:        return localeArabicMorocco;
            case _localeArabicOman:           return localeArabicOman;
            case _localeArabicQatar:          return localeArabicQatar;
            case _localeArabicSaudia:         return localeArabicSaudia;
            case _localeArabicSyria:          return localeArabicSyria;
            case _localeArabicTunisia:        return localeArabicTunisia;
            case _localeArabicYemen:          return localeArabicYemen;
            case _localeBasque:               return localeBasque;
            case _localeBelarusian:           return localeBelarusian;
            case _localeBulgarian:            return localeBulgarian;
            case _localeCatalan:              return localeCatalan;
            case _localePRCChinese:           return localePRCChinese;
            case _localeTWChinese:            return localeTWChinese;
            case _localeHKChinese:            return localeHKChinese;
            case _localeSPChinese:            return localeSPChinese;
            case _localeMOChinese:            return localeMOChinese;
            case _localeCzech:                return localeCzech;
            case _localeCroatian:             return localeCroatian;
            case _localeDanish:               return localeDanish;
            case _localeDutchNetherlands:     return localeDutchNetherlands;
            case _localeDutchBelgium:         return localeDutchBelgium;
            case _localeEnglishUS:            return localeEnglishUS;
            case _localeEnglishUK:            return localeEnglishUK;
            case _localeEnglishAustralia:     return localeEnglishAustralia;
            case _localeEnglishCanada:        return localeEnglishCanada;
            case _localeEnglishNewZealand:    return localeEnglishNewZealand;
            case _localeEnglishIreland:       return localeEnglishIreland;
            case _localeEnglishSouthAfrica:   return localeEnglishSouthAfrica;
            case _localeEnglishJamaica:       return localeEnglishJamaica;
            case _localeEnglishCaribbean:     return localeEnglishCaribbean;
            case _localeEnglishBelize:        return localeEnglishBelize;
            case _localeEnglishTrinidad:      return localeEnglishTrinidad;
            case _localeEnglishZimbabwe:      return localeEnglishZimbabwe;
            case _localeEnglishPhilippines:   return localeEnglishPhilippines;
            case _localeEstonian:             return localeEstonian;
            case _localeFaroese:              return localeFaroese;
            case _localeFinnish:              return localeFinnish;
            case _localeFrench:               return localeFrench;
            case _localeFrenchBelgium:        return localeFrenchBelgium;
            case _localeFrenchCanada:         return localeFrenchCanada;
            case _localeFrenchSwitzerland:    return localeFrenchSwitzerland;
            case _localeFrenchLuxembourg:     return localeFrenchLuxembourg;
            case _localeFrenchMonaco:         return localeFrenchMonaco;
            case _localeGallegan:             return localeGallegan;
            case _localeGerman:               return localeGerman;
            case _localeGermanSwitzerland:    return localeGermanSwitzerland;
            case _localeGermanAustria:        return localeGermanAustria;
            case _localeGermanLuxembourg:     return localeGermanLuxembourg;
            case _localeGermanLiechtenstein:  return localeGermanLiechtenstein;
            case _localeGreek:                return localeGreek;
            case _localeGujarati:             return localeGujarati;
            // Both Hebrew names hold 1037, so this one case serves either name.
            case _localeHebrew:               return localeHebrew;
            case _localeHindi:                return localeHindi;
            case _localeHungarian:            return localeHungarian;
            case _localeIcelandic:            return localeIcelandic;
            case _localeIndonesian:           return localeIndonesian;
            case _localeItalian:              return localeItalian;
            case _localeItalianSwitzerland:   return localeItalianSwitzerland;
            case _localeJapanese:             return localeJapanese;
            case _localeKannada:              return localeKannada;
            case _localeKonkani:              return localeKonkani;
            case _localeKorean:               return localeKorean;
            case _localeLatvian:              return localeLatvian;
            case _localeLithuanian:           return localeLithuanian;
            case _localeMacedonian:           return localeMacedonian;
            case _localeMarathi:              return localeMarathi;
            // 62 and 1086 are separate cases, so from_int keeps the language-only Malay id apart
            // from Malay in Malaysia.
            case _localeMalay:                return localeMalay;
            case _localeMalayMalaysia:        return localeMalayMalaysia;
            case _localeMalayBrunei:          return localeMalayBrunei;
            case _localeNorwegian:            return localeNorwegian;
            case _localeNorwegianBokmal:      return localeNorwegianBokmal;
            case _localeNorwegianNynorsk:     return localeNorwegianNynorsk;
            case _localePersian:              return localePersian;
            case _localePolish:               return localePolish;
            case _localePortuguese:           return localePortuguese;
            case _localePortugueseBrazilian:  return localePortugueseBrazilian;
            case _localeRomanian:             return localeRomanian;
            case _localeRussian:              return localeRussian;
            case _localeRussianMoldova:       return localeRussianMoldova;
            case _localeSerbian:              return localeSerbian;
            case _localeSerbianBosnia:        return localeSerbianBosnia;
            case _localeSlovak:               return localeSlovak;
            case _localeSlovenian:            return localeSlovenian;
            case _localeSpanish:              return localeSpanish;
            case _localeSpanishMexico:        return localeSpanishMexico;
            case _localeSpanishModern:        return localeSpanishModern;
            case _localeSpanishGuatemala:     return localeSpanishGuatemala;
            case _localeSpanishCostaRica:     return localeSpanishCostaRica;
            case _localeSpanishPanama:        return localeSpanishPanama;
            case _localeSpanishDominicanRepublic: return localeSpanishDominicanRepublic;
            case _localeSpanishVenezuela:     return localeSpanishVenezuela;
            case _localeSpanishColombia:      return localeSpanishColombia;
            case _localeSpanishPeru:          return localeSpanishPeru;
            case _localeSpanishArgentina:     return localeSpanishArgentina;
            case _localeSpanishEcuador:       return localeSpanishEcuador;
            case _localeSpanishChile:         return localeSpanishChile;
            case _localeSpanishUruguay:       return localeSpanishUruguay;
            case _localeSpanishParaguay:      return localeSpanishParaguay;
            case _localeSpanishBolivia:       return localeSpanishBolivia;
            case _localeSpanishElSalvador:    return localeSpanishElSalvador;
            case _localeSpanishHonduras:      return localeSpanishHonduras;
            case _localeSpanishNicaragua:     return localeSpanishNicaragua;
            case _localeSpanishPuertoRico:    return localeSpanishPuertoRico;
            case _localeSwahili:              return localeSwahili;
            // 29 and 1053 are separate cases, so from_int keeps Swedish without a region apart
            // from Swedish in Sweden, matching the distinction the constructor makes.
            case _localeSwedish:              return localeSwedish;
            case _localeSwedishSweden:        return localeSwedishSweden;
            case _localeSwedishFinland:       return localeSwedishFinland;
            case _localeTamil:                return localeTamil;
            case _localeTelugu:               return localeTelugu;
            case _localeThai:                 return localeThai;
            case _localeTurkish:              return localeTurkish;
            case _localeUkrainian:            return localeUkrainian;
            case _localeVietnamese:           return localeVietnamese;
            case _localeAzerbaijani:          return localeAzerbaijani;
            case _localeBengali:              return localeBengali;
            case _localeBosnian:              return localeBosnian;
            case _localeGeorgian:             return localeGeorgian;
            case _localeKazakh:               return localeKazakh;
            case _localeMalayalam:            return localeMalayalam;
            case _localeMaltese:              return localeMaltese;
            case _localeMongolian:            return localeMongolian;
            case _localePunjabi:              return localePunjabi;
            case _localeSami:                 return localeSami;
            case _localeSyriac:               return localeSyriac;
            case _localeTswana:               return localeTswana;
            case _localeUzbek:                return localeUzbek;
            case _localeWelsh:                return localeWelsh;
            case _localeXhosa:                return localeXhosa;
            case _localeZulu:                 return localeZulu;
        }
        // Reached for any int without a case above, including negative values and ids of languages
        // this class does not list.
        return localeNeutral;
    }
    
    /**
     * The id this instance stands for. It is assigned only in the two constructors and never
     * afterwards, so an instance does not change once built. The initial 0 remains when the Locale
     * constructor gets null.
     */
    private int lcid = 0;
    
    /**
     * Called only for the static instances above, each time with one of the int constants. It
     * stores val without checking it. Outside this class, new instances come only from the Locale
     * constructor.
     */
    private LocaleID(int val)
    {
        // Replaces the 0 set by the field initializer, which runs before the constructor body.
        lcid = val;
    }
    
    /**
     * Chooses the id from the Locale's language first and, for languages with regional ids, from
     * its country. Exactly one branch of the else-if chain runs and assigns lcid once. The final
     * else gives the neutral id to any language not listed.
     */
    public LocaleID(java.util.Locale langID)
    {
        // A null Locale skips the whole body without an exception, so lcid keeps the 0 from its
        // initializer.
        if (langID != null)
        {
            // Locale stores the language in lower case and the country in upper case, so the tests
            // below compare against lower-case language codes and upper-case country codes.
            // getCountry gives an empty string rather than null when there is no country. Example:
            // new Locale("EN","gb") reads here as en and GB and lands on 2057.
            String  lang = langID.getLanguage();
            String  country = langID.getCountry();
    
            // Each language test compares with the language of a Locale built from the code rather
            // than with the bare literal. A JDK that rewrites some codes, such as he to iw or id
            // to in, rewrites both sides the same way, so the test still matches.
            if (lang.equals(new java.util.Locale("af","","").getLanguage()))
            {
                    // Each test builds a new Locale only to read its language, so a language near
                    // the end of the chain, such as zu, creates many short-lived Locale objects
                    // before its branch runs. The branches test distinct codes, so their order
                    // does not change which id is chosen.
                    lcid = _localeAfrikaans;
            }
            else if (lang.equals(new java.util.Locale("sq","","").getLanguage()))
            {
                    lcid = _localeAlbanian;
            }
            else if (lang.equals(new java.util.Locale("hy","","").getLanguage()))
            {
                    lcid = _localeArmenian;
            }
            else if (lang.equals(new java.util.Locale("ar","","").getLanguage()))
            {
                // Sixteen countries have their own Arabic id; any other country, or none, gives
                // the Saudi id 1025. Example: ar with country XX gives 1025, and toLocale then
                // returns ar_SA, so the unknown country is replaced.
                if (country.equals("AE"))
                    lcid = _localeArabicUAE;
                else if (country.equals("BH"))
                    lcid = _localeArabicBahrain;
                else if (country.equals("DZ"))
                    lcid = _localeArabicAlgeria;
                else if (country.equals("EG"))
                    lcid = _localeArabicEgypt;
                else if (country.equals("IQ"))
                    lcid = _localeArabicIraq;
                else if (country.equals("JO"))
                    lcid = _localeArabicJordan;
                else if (country.equals("KW"))
                    lcid = _localeArabicKuwait;
                else if (country.equals("LB"))
                    lcid = _localeArabicLebanon;
                else if (country.equals("LY"))
                    lcid = _localeArabicLibya;
                else if (country.equals("MA"))
                    lcid = _localeArabicMorocco;
                else if (country.equals("OM"))
                    lcid = _localeArabicOman;
                else if (country.equals("QA"))
                    lcid = _localeArabicQatar;
                else if (country.equals("SA"))
                    lcid = _localeArabicSaudia;
                else if (country.equals("SY"))
                    lcid = _localeArabicSyria;
                else if (country.equals("TN"))
                    lcid = _localeArabicTunisia;
                else if (country.equals("YE"))
                    lcid = _localeArabicYemen;
                else
                    lcid = _localeArabicSaudia;
            }
            else if (lang.equals(new java.util.Locale("eu","","").getLanguage()))
            {
                // Basque, like every branch that assigns a single id, ignores the country: eu_ES
                // and plain eu both give 1069.
                lcid = _localeBasque;
            }
            else if (lang.equals(new java.util.Locale("be","","").getLanguage()))
            {
                lcid = _localeBelarusian;
            }
            else if (lang.equals(new java.util.Locale("bg","","").getLanguage()))
            {
                lcid = _localeBulgarian;
            }
            else if (lang.equals(new java.util.Locale("ca","","").getLanguage()))
            {
                lcid = _localeCatalan;
            }
            else if (lang.equals(new java.util.Locale("fo","","").getLanguage()))
            {
                lcid = _localeFaroese;
            }
            else if (lang.equals(new java.util.Locale("gu","","").getLanguage()))
            {
                lcid = _localeGujarati;
            }
            else if (lang.equals(new java.util.Locale("he","","").getLanguage()))
            {
                // On a JDK that writes he as iw, getLanguage returns iw for input given as either
                // he or iw. The comparison value is rewritten to iw as well, so both spellings
                // reach 1037.
                lcid = _localeHebrew;
            }
            else if (lang.equals(new java.util.Locale("hi","","").getLanguage()))
            {
                lcid = _localeHindi;
            }
            else if (lang.equals(new java.util.Locale("zh","","").getLanguage()))
            {
                // Five country codes select a Chinese id directly. The strings HANT and HANS are
                // also accepted in the country field and choose the Taiwan and PRC ids. Any other
                // value, including an empty country, gives 2052. Example: zh with country HANT
                // gives 1028, which toLocale returns as zh_TW.
                if (country.equals("CN"))
                    lcid = _localePRCChinese;
                else if (country.equals("HK"))
                    lcid = _localeHKChinese;
                else if (country.equals("SG"))
                    lcid = _localeSPChinese;
                else if (country.equals("TW"))
                    lcid = _localeTWChinese;
                else if (country.equals("MO"))
                    lcid = _localeMOChinese;
                else if (country.equals("HANT"))
                    lcid = _localeTWChinese;
                else if (country.equals("HANS"))
                    lcid = _localePRCChinese;
                else
                    lcid = _localePRCChinese;
            }
            else if (lang.equals(new java.util.Locale("en","","").getLanguage()))
            {       
                // "IE" gives _localeEnglishIreland, and toLocale() maps that id back to "IE", so
                // the round trip stays stable. No country maps to _localeEnglishCaribbean.
                // Anything else gives the US id.
                if (country.equals("AU"))
                    lcid = _localeEnglishAustralia;
                else if (country.equals("BZ"))
                    lcid = _localeEnglishBelize;            
                else if (country.equals("CA"))
                    lcid = _localeEnglishCanada;            
                else if (country.equals("IE"))
                    lcid = _localeEnglishIreland;
                else if (country.equals("JM"))
                    lcid = _localeEnglishJamaica;            
                else if (country.equals("NZ"))
                    lcid = _localeEnglishNewZealand;            
                else if (country.equals("PH"))
                    lcid = _localeEnglishPhilippines;
                else if (country.equals("ZA"))
                    lcid = _localeEnglishSouthAfrica;            
                else if (country.equals("TT"))
                    lcid = _localeEnglishTrinidad;            
                else if (country.equals("GB"))
                    lcid = _localeEnglishUK;            
                else if (country.equals("US"))
                    lcid = _localeEnglishUS;
                else if (country.equals("ZW"))
                    lcid = _localeEnglishZimbabwe;
                else
                    lcid = _localeEnglishUS;        
            }
            else if (lang.equals(new java.util.Locale("fi","","").getLanguage()))
            {
                lcid = _localeFinnish;
            }
            else if (lang.equals("fr"))
            {
                // This test uses the literal fr, which works like the Locale-built form because
                // Locale does not rewrite fr. CA, BE, CH, MC and LU select regional ids; FR, an
                // empty country or any other code gives 1036.
                if (country.equals("CA"))
                    lcid = _localeFrenchCanada;
                else if (country.equals("BE"))
                    lcid = _localeFrenchBelgium;
                else if (country.equals("CH"))
                    lcid = _localeFrenchSwitzerland;
                else if (country.equals("MC"))
                    lcid = _localeFrenchMonaco;
                else if (country.equals("LU"))
                    lcid = _localeFrenchLuxembourg;
                else
                    lcid = _localeFrench;
            }
            else if (lang.equals(new java.util.Locale("de","","").getLanguage()))
            {
                // AT, LI, LU and CH select regional German ids; DE, an empty country or any other
                // code gives 1031.
                if (country.equals("AT"))
                    lcid = _localeGermanAustria;
                else if (country.equals("LI"))
                    lcid = _localeGermanLiechtenstein;
                else if (country.equals("LU"))
                    lcid = _localeGermanLuxembourg;
                else if (country.equals("CH"))
                    lcid = _localeGermanSwitzerland;
                else
                    lcid = _localeGerman;
            }
            else if (lang.equals(new java.util.Locale("el","","").getLanguage()))
            {
                lcid = _localeGreek;
            }
            else if (lang.equals(new java.util.Locale("it","","").getLanguage()))
            {
                // Only CH is told apart; it_IT, it_SM and plain it all give 1040.
                if (country.equals("CH"))
                    lcid = _localeItalianSwitzerland;
                else
                    lcid = _localeItalian;
            }
            else if (lang.equals(new java.util.Locale("ja","","").getLanguage()))
            {
                lcid = _localeJapanese;
            }
            else if (lang.equals(new java.util.Locale("pt","","").getLanguage()))
            {       
                // BR alone selects 1046; pt_PT, pt_AO and plain pt all give 2070.
                if(country.equals("BR"))
                            lcid = _localePortugueseBrazilian;
                else
                            lcid = _localePortuguese;
            }
            else if (lang.equals(new java.util.Locale("es","","").getLanguage()))
            {       
                // Eighteen country codes of the Americas have their own Spanish id. ES, an empty
                // country or any other code gives 1034. The modern Spanish id 3082 is never chosen
                // here.
                if (country.equals("AR"))
                    lcid = _localeSpanishArgentina;
                else if (country.equals("BO"))
                    lcid = _localeSpanishBolivia;
                else if (country.equals("CL"))
                    lcid = _localeSpanishChile;
                else if (country.equals("CO"))
                    lcid = _localeSpanishColombia;
                else if (country.equals("CR"))
                    lcid = _localeSpanishCostaRica;
                else if (country.equals("DO"))
                    lcid = _localeSpanishDominicanRepublic;
                else if (country.equals("EC"))
                    lcid = _localeSpanishEcuador;
                else if (country.equals("SV"))
                    lcid = _localeSpanishElSalvador;
                else if (country.equals("GT"))
                    lcid = _localeSpanishGuatemala;
                else if (country.equals("HN"))
                    lcid = _localeSpanishHonduras;
                else if (country.equals("MX"))
                    lcid =_localeSpanishMexico;
                else if (country.equals("NI"))
                    lcid = _localeSpanishNicaragua;
                else if (country.equals("PA"))
                    lcid = _localeSpanishPanama;
                else if (country.equals("PY"))
                    lcid = _localeSpanishParaguay;
                else if (country.equals("PE"))
                    lcid = _localeSpanishPeru;
                else if (country.equals("PR"))
                    lcid = _localeSpanishPuertoRico;
                else if (country.equals("UY"))
                    lcid = _localeSpanishUruguay;
                else if (country.equals("VE"))
                    lcid = _localeSpanishVenezuela;
                else
                    lcid = _localeSpanish;
            }       
            else if (lang.equals(new java.util.Locale("sw","","").getLanguage()))
            {       
                lcid = _localeSwahili;
            }
            else if (lang.equals(new java.util.Locale("ta","","").getLanguage()))
            {
                lcid = _localeTamil;
            }
            else if (lang.equals(new java.util.Locale("te","","").getLanguage()))
            {
                lcid = _localeTelugu;
            }
            else if (lang.equals(new java.util.Locale("tr","","").getLanguage()))
            {
                lcid = _localeTurkish;
            }
            else if (lang.equals(new java.util.Locale("uk","","").getLanguage()))
            {
                // uk here is the language code, not a country. The country is ignored, so uk_UA
                // gives 1058.
                lcid = _localeUkrainian;
            }
            else if (lang.equals(new java.util.Locale("ru","","").getLanguage()))
            {
                // "MD" selects _localeRussianMoldova, and toLocale() writes "MD" back, so the pair
                // stays consistent.
                if (country.equals("MD"))
                    lcid = _localeRussianMoldova;
                else
                    lcid = _localeRussian;
            }
            else if (lang.equals(new java.util.Locale("th","","").getLanguage()))
            {
                lcid = _localeThai;
            }
            else if (lang.equals(new java.util.Locale("ko","","").getLanguage()))
            {
                lcid = _localeKorean;
            }
            else if (lang.equals(new java.util.Locale("nl","","").getLanguage()))
            {
                // BE alone selects Dutch Belgium. Every other case, including an empty country,
                // gives 1043, which toLocale returns as nl_NL, so new Locale("nl") gains a country
                // on a round trip.
                if (country.equals("BE"))
                    lcid = _localeDutchBelgium;
                else
                    lcid = _localeDutchNetherlands;
            }
            else if (lang.equals(new java.util.Locale("sv","","").getLanguage()))
            {
                // FI and SE select regional ids; an empty country and an unlisted one both end
                // with 29. Example: sv_SE gives 1053 and comes back as sv_SE, while plain sv gives
                // 29 and comes back as plain sv.
                if (country.length() > 0)
                {
                    if (country.equals("FI"))
                            lcid = _localeSwedishFinland;
                    else if (country.equals("SE"))
                            lcid = _localeSwedishSweden;
                    else
                            lcid = _localeSwedish;
                }
                else
                    lcid = _localeSwedish;
            }
            else if (lang.equals(new java.util.Locale("sr","","").getLanguage()))
            {
                // BA selects Serbian Bosnia, 6170, which toLocale returns as sr_BA. Any other
                // country, such as RS, gives 2074 and comes back as plain sr.
                if (country.equals("BA"))
                    lcid = _localeSerbianBosnia;
                else
                    lcid = _localeSerbian;
            }
            else if (lang.equals(new java.util.Locale("sk","","").getLanguage()))
            {
                lcid = _localeSlovak;
            }
            else if (lang.equals(new java.util.Locale("sl","","").getLanguage()))
            {
                lcid = _localeSlovenian;
            }
            else if (lang.equals(new java.util.Locale("cs","","").getLanguage()))
            {
                lcid = _localeCzech;
            }
            else if (lang.equals(new java.util.Locale("hr","","").getLanguage()))
            {
                lcid = _localeCroatian;
            }
            else if (lang.equals(new java.util.Locale("da","","").getLanguage()))
            {
                lcid = _localeDanish;
            }
            else if (lang.equals(new java.util.Locale("et","","").getLanguage()))
            {
                lcid = _localeEstonian;
            }
            else if (lang.equals(new java.util.Locale("gl","","").getLanguage()))
            {
                lcid = _localeGallegan;
            }
            else if (lang.equals(new java.util.Locale("hu","","").getLanguage()))
            {
                lcid = _localeHungarian;
            }
            else if (lang.equals(new java.util.Locale("is","","").getLanguage()))
            {
                lcid = _localeIcelandic;
            }
            else if (lang.equals(new java.util.Locale("id","","").getLanguage()))
            {
                // id is another code that some JDKs rewrite, to in. Because both sides of the test
                // go through Locale, either spelling gives 1057.
                lcid = _localeIndonesian;
            }
            else if (lang.equals(new java.util.Locale("kn","","").getLanguage()))
            {
                lcid = _localeKannada;
            }
            else if (lang.equals(new java.util.Locale("kok","","").getLanguage()))
            {
                // kok is a three-letter language code. Locale keeps it as given and toLocale
                // writes kok back, so Konkani round-trips to 1111.
                lcid = _localeKonkani;
            }
            else if (lang.equals(new java.util.Locale("lv","","").getLanguage()))
            {
                lcid = _localeLatvian;
            }
            else if (lang.equals(new java.util.Locale("lt","","").getLanguage()))
            {
                lcid = _localeLithuanian;
            }
            else if (lang.equals(new java.util.Locale("mk","","").getLanguage()))
            {
                lcid = _localeMacedonian;
            }
            else if (lang.equals(new java.util.Locale("mr","","").getLanguage()))
            {
                lcid = _localeMarathi;
            }
            else if (lang.equals(new java.util.Locale("ms","","").getLanguage()))
            {
                // Both the two-letter and the three-letter codes for Malaysia and Brunei are
                // accepted, so MY and MYS both give 1086, and BN and BRN both give 2110. Any other
                // country, or none, gives 62.
                if (country.length() > 0)
                {
                        if (country.equals("MY") || country.equals("MYS"))
                                lcid = _localeMalayMalaysia;
                        else if (country.equals("BN") || country.equals("BRN"))
                                lcid = _localeMalayBrunei;
                        else
                                lcid = _localeMalay;
                }
                else
                    lcid = _localeMalay;
            }
            else if (lang.equals(new java.util.Locale("no","","").getLanguage()))
            {
                // no, nb and nn are separate languages to Locale and are tested separately. no
                // gives 20 whatever its country, so no_NO does not reach 1044 or 2068.
                lcid = _localeNorwegian;
            }
            else if (lang.equals(new java.util.Locale("nb","","").getLanguage()))
            {
                lcid = _localeNorwegianBokmal;
            }
            else if (lang.equals(new java.util.Locale("nn","","").getLanguage()))
            {
                lcid = _localeNorwegianNynorsk;
            }
            else if (lang.equals(new java.util.Locale("fa","","").getLanguage()))
            {
                lcid = _localePersian;
            }
            else if (lang.equals(new java.util.Locale("pl","","").getLanguage()))
            {
                lcid = _localePolish;
            }
            else if (lang.equals(new java.util.Locale("ro","","").getLanguage()))
            {
                lcid = _localeRomanian;
            }
            else if (lang.equals(new java.util.Locale("vi","","").getLanguage()))
            {
                lcid = _localeVietnamese;
            }
            else if (lang.equals(new java.util.Locale("az","","").getLanguage()))
            {
                lcid = _localeAzerbaijani;
            }
            else if (lang.equals(new java.util.Locale("bn","","").getLanguage()))
            {
                lcid = _localeBengali;
            }
            else if (lang.equals(new java.util.Locale("bs","","").getLanguage()))
            {
                lcid = _localeBosnian;
            }
            else if (lang.equals(new java.util.Locale("ka","","").getLanguage()))
            {
                lcid = _localeGeorgian;
            }
            else if (lang.equals(new java.util.Locale("kk","","").getLanguage()))
            {
                lcid = _localeKazakh;
            }
            else if (lang.equals(new java.util.Locale("ml","","").getLanguage()))
            {
                lcid = _localeMalayalam;
            }
            else if (lang.equals(new java.util.Locale("mt","","").getLanguage()))
            {
                lcid = _localeMaltese;
            }
            else if (lang.equals(new java.util.Locale("mn","","").getLanguage()))
            {
                lcid = _localeMongolian;
            }
            else if (lang.equals(new java.util.Locale("pa","","").getLanguage()))
            {
                lcid = _localePunjabi;
            }
            else if (lang.equals(new java.util.Locale("se","","").getLanguage()))
            {
                // se is compared as a language code, so it has no effect on the SE country code
                // that the Swedish branch tests.
                lcid = _localeSami;
            }
            else if (lang.equals(new java.util.Locale("syr","","").getLanguage()))
            {
                // syr is a three-letter language code like kok, kept as is by Locale and written
                // back unchanged by toLocale.
                lcid = _localeSyriac;
            }
            else if (lang.equals(new java.util.Locale("tn","","").getLanguage()))
            {
                lcid = _localeTswana;
            }
            else if (lang.equals(new java.util.Locale("uz","","").getLanguage()))
            {
                lcid = _localeUzbek;
            }
            else if (lang.equals(new java.util.Locale("cy","","").getLanguage()))
            {
                lcid = _localeWelsh;
            }
            else if (lang.equals(new java.util.Locale("xh","","").getLanguage()))
            {
                lcid = _localeXhosa;
            }
            else if (lang.equals(new java.util.Locale("zu","","").getLanguage()))
            {
                lcid = _localeZulu;
            }
            else 
            {
                // Any language not listed above, including the empty language of Locale.ROOT, gets
                // the neutral id; toLocale then returns an empty Locale.
                lcid = _localeNeutral;
            }

        }
    }
    
    /**
     * Builds a Locale for lcid. Most cases return a new Locale on each call; the French, German,
     * Italian, Japanese and Korean ids return shared Locale constants instead. It is not the exact
     * inverse of the constructor: several ids share a Locale, and some ids come back from the
     * constructor as a different id.
     */
    public Locale toLocale()
    {
        switch (lcid)
        {
            // Neutral, user default and system default all give a Locale with empty language and
            // country. Passed to the constructor, that Locale matches no language and gives 0, so
            // 1024 and 2048 turn into 0 after a round trip.
            case _localeNeutral:              return new Locale("","");
            case _localeUserDefault:          return new Locale("","");
            case _localeSystemDefault:        return new Locale("","");
            case _localeAfrikaans:            return new Locale("af","");
            case _localeAlbanian:             return new Locale("sq","");
            case _localeArmenian:             return new Locale("hy","");
            // Every Arabic id carries its country, so each one converts back through the
            // constructor to the id it came from.
            case _localeArabicUAE:            return new Locale("ar","AE");
            case _localeArabicBahrain:        return new Locale("ar","BH");
            case _localeArabicAlgeria:        return new Locale("ar","DZ");
            case _localeArabicEgypt:          return new Locale("ar","EG");
            case _localeArabicIraq:           return new Locale("ar","IQ");
            case _localeArabicJordan:         return new Locale("ar","JO");
            case _localeArabicKuwait:         return new Locale("ar","KW");
            case _localeArabicLebanon:        return new Locale("ar","LB");
            case _localeArabicLibya:          return new Locale("ar","LY");
            case _localeArabicMorocco:        return new Locale("ar","MA");
            case _localeArabicOman:           return new Locale("ar","OM");
            case _localeArabicQatar:          return new Locale("ar","QA");
            case _localeArabicSaudia:         return new Locale("ar","SA");
            case _localeArabicSyria:          return new Locale("ar","SY");
            case _localeArabicTunisia:        return new Locale("ar","TN");
            case _localeArabicYemen:          return new Locale("ar","YE");
            case _localeBasque:               return new Locale("eu","");
            case _localeBelarusian:           return new Locale("be","");
            case _localeBulgarian:            return new Locale("bg","");
            case _localeCatalan:              return new Locale("ca","");
            // Each Chinese id carries its country, so zh_CN, zh_TW, zh_HK, zh_SG and zh_MO each
            // map back to their own id.
            case _localePRCChinese:           return new Locale("zh","CN");
            case _localeTWChinese:            return new Locale("zh","TW");
            case _localeHKChinese:            return new Locale("zh","HK");
            case _localeSPChinese:            return new Locale("zh","SG");
            case _localeMOChinese:            return new Locale("zh","MO");
            case _localeCzech:                return new Locale("cs","");
            case _localeCroatian:             return new Locale("hr","");
            case _localeDanish:               return new Locale("da","");
            // nl_NL here, although the constructor never checks for NL; it gives 1043 for any
            // country other than BE.
            case _localeDutchNetherlands:     return new Locale("nl","NL");
            case _localeDutchBelgium:         return new Locale("nl","BE");
            case _localeEnglishUS:            return new Locale("en","US");
            case _localeEnglishUK:            return new Locale("en","GB");
            case _localeEnglishAustralia:     return new Locale("en","AU");
            case _localeEnglishCanada:        return new Locale("en","CA");
            case _localeEnglishNewZealand:    return new Locale("en","NZ");
            case _localeEnglishIreland:       return new Locale("en","IE");
            case _localeEnglishSouthAfrica:   return new Locale("en","ZA");
            case _localeEnglishJamaica:       return new Locale("en","JM");
            // Plain en for the Caribbean id. With no country the constructor picks 1033, so a
            // round trip turns 9225 into the US id.
            case _localeEnglishCaribbean:     return new Locale("en","");
            case _localeEnglishBelize:        return new Locale("en","BZ");
            case _localeEnglishTrinidad:      return new Locale("en","TT");
            case _localeEnglishZimbabwe:      return new Locale("en","ZW");
            case _localeEnglishPhilippines:   return new Locale("en","PH");
            case _localeEstonian:             return new Locale("et","");
            case _localeFaroese:              return new Locale("fo","");
            case _localeFinnish:              return new Locale("fi","");
            // Locale.FRENCH is a shared constant with language fr and no country. Example: fr_FR
            // gives 1036 in the constructor and comes back here as fr, losing FR.
            case _localeFrench:               return Locale.FRENCH;
            case _localeFrenchBelgium:        return new Locale("fr","BE");
            case _localeFrenchCanada:         return new Locale("fr","CA");
            case _localeFrenchSwitzerland:    return new Locale("fr","CH");
            case _localeFrenchLuxembourg:     return new Locale("fr","LU");
            case _localeFrenchMonaco:         return new Locale("fr","MC");
            case _localeGallegan:             return new Locale("gl","");
            // Locale.GERMAN has no country, so de_DE comes back as plain de after passing through
            // 1031.
            case _localeGerman:               return Locale.GERMAN;
            case _localeGermanSwitzerland:    return new Locale("de","CH");
            case _localeGermanAustria:        return new Locale("de","AT");
            case _localeGermanLuxembourg:     return new Locale("de","LU");
            case _localeGermanLiechtenstein:  return new Locale("de","LI");
            case _localeGreek:                return new Locale("el","");
            case _localeGujarati:             return new Locale("gu","");
            // Built from he. On a JDK that rewrites it, the returned Locale reports iw, which the
            // constructor still maps to 1037.
            case _localeHebrew:               return new Locale("he","");
            case _localeHindi:                return new Locale("hi","");
            case _localeHungarian:            return new Locale("hu","");
            case _localeIcelandic:            return new Locale("is","");
            case _localeIndonesian:           return new Locale("id","");
            // Locale.ITALIAN has no country, so it_IT comes back as plain it.
            case _localeItalian:              return Locale.ITALIAN;
            case _localeItalianSwitzerland:   return new Locale("it","CH");
            // Locale.JAPANESE has no country. The constructor ignores the country for ja, so ja_JP
            // gives 1041 and returns here as plain ja.
            case _localeJapanese:             return Locale.JAPANESE;
            case _localeKannada:              return new Locale("kn","");
            case _localeKonkani:              return new Locale("kok","");
            // Locale.KOREAN likewise has no country, so ko_KR comes back as plain ko.
            case _localeKorean:               return Locale.KOREAN;
            case _localeLatvian:              return new Locale("lv","");
            case _localeLithuanian:           return new Locale("lt","");
            case _localeMacedonian:           return new Locale("mk","");
            case _localeMarathi:              return new Locale("mr","");
            // Malay with no country. The constructor reads this back as 62, so the language-only
            // id is stable.
            case _localeMalay:                return new Locale("ms","");
            // Always the two-letter MY, so a Locale that came in with MYS leaves with MY.
            case _localeMalayMalaysia:        return new Locale("ms","MY");
            case _localeMalayBrunei:          return new Locale("ms","BN");
            // Plain no with no country; read back, it gives 20 again. nb and nn on the next lines
            // likewise keep their own language and ids.
            case _localeNorwegian:            return new Locale("no","");
            case _localeNorwegianBokmal:      return new Locale("nb","");
            case _localeNorwegianNynorsk:     return new Locale("nn","");
            case _localePersian:              return new Locale("fa","");
            case _localePolish:               return new Locale("pl","");
            // pt with no country; read back, it gives 2070 again, so pt_PT input ends up as plain
            // pt.
            case _localePortuguese:           return new Locale("pt","");
            case _localePortugueseBrazilian:  return new Locale("pt","BR");
            case _localeRomanian:             return new Locale("ro","");
            case _localeRussian:              return new Locale("ru","");
            case _localeRussianMoldova:       return new Locale("ru","MD");
            case _localeSerbian:              return new Locale("sr","");
            case _localeSerbianBosnia:        return new Locale("sr","BA");
            case _localeSlovak:               return new Locale("sk","");
            case _localeSlovenian:            return new Locale("sl","");
            // Plain es. es_ES and es_US both reach 1034 in the constructor and come back here
            // without their country.
            case _localeSpanish:              return new Locale("es","");
            case _localeSpanishMexico:        return new Locale("es","MX");
            // Same Locale as plain Spanish, so a round trip turns 3082 into 1034.
            case _localeSpanishModern:        return new Locale("es","");
            case _localeSpanishGuatemala:     return new Locale("es","GT");
            case _localeSpanishCostaRica:     return new Locale("es","CR");
            case _localeSpanishPanama:        return new Locale("es","PA");
            case _localeSpanishDominicanRepublic: return new Locale("es","DO");
            case _localeSpanishVenezuela:     return new Locale("es","VE");
            case _localeSpanishColombia:      return new Locale("es","CO");
            case _localeSpanishPeru:          return new Locale("es","PE");
            case _localeSpanishArgentina:     return new Locale("es","AR");
            case _localeSpanishEcuador:       return new Locale("es","EC");
            case _localeSpanishChile:         return new Locale("es","CL");
            case _localeSpanishUruguay:       return new Locale("es","UY");
            case _localeSpanishParaguay:      return new Locale("es","PY");
            case _localeSpanishBolivia:       return new Locale("es","BO");
            case _localeSpanishElSalvador:    return new Locale("es","SV");
            case _localeSpanishHonduras:      return new Locale("es","HN");
            case _localeSpanishNicaragua:     return new Locale("es","NI");
            case _localeSpanishPuertoRico:    return new Locale("es","PR");
            case _localeSwahili:              return new Locale("sw","");
            case _localeSwedish:              return new Locale("sv","");
            case _localeSwedishSweden:        return new Locale("sv","SE");
            case _localeSwedishFinland:       return new Locale("sv","FI");
            case _localeTamil:                return new Locale("ta","");
            case _localeTelugu:               return new Locale("te","");
            case _localeThai:                 return new Locale("th","");
            case _localeTurkish:              return new Locale("tr","");
            case _localeUkrainian:            return new Locale("uk","");
            case _localeVietnamese:           return new Locale("vi","");
            case _localeAzerbaijani:          return new Locale("az","");
            case _localeBengali:              return new Locale("bn","");
            case _localeBosnian:              return new Locale("bs","");
            case _localeGeorgian:             return new Locale("ka","");
            case _localeKazakh:               return new Locale("kk","");
            case _localeMalayalam:            return new Locale("ml","");
            case _localeMaltese:              return new Locale("mt","");
            case _localeMongolian:            return new Locale("mn","");
            case _localePunjabi:              return new Locale("pa","");
            case _localeSami:                 return new Locale("se","");
            case _localeSyriac:               return new Locale("syr","");
            case _localeTswana:               return new Locale("tn","");
            case _localeUzbek:                return new Locale("uz","");
            case _localeWelsh:                return new Locale("cy","");
            case _localeXhosa:                return new Locale("xh","");
            case _localeZulu:                 return new Locale("zu","");

        }
        // Fallback for an lcid with no case above; it gives the same empty Locale as the neutral
        // id.
        return new Locale("","");
    }

    /**
     * Returns the raw id. For an instance from the Locale constructor it is one of the constants
     * above or 0. Passing it to from_int returns the shared instance with the same value.
     */
    public int value()
    {
        return lcid;
    }  
}
