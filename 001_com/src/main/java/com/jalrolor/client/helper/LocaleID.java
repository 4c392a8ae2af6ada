/*
 * Converts between integer locale codes and java.util.Locale values. Named int constants define
 * every supported code, and one shared LocaleID per code is created when the class loads. from_int
 * maps an int back to one of those shared instances, while the public Locale constructor derives a
 * code from a Locale's language and then, for languages with regional codes, from its country.
 * toLocale goes the other way through a switch that yields a language and, for most regional
 * codes, a country. The two directions are not exact inverses, because several codes produce the
 * same Locale and each language falls back to one default code.
 */
package com.jalrolor.client.helper;

import java.util.Locale;

/**
 * Final, with the int constructor private, so instances come only from the shared static fields,
 * from_int, or the public Locale constructor. No equals or hashCode is defined, so an instance
 * built by the Locale constructor is a distinct object from the shared one even when it holds the
 * same code; compare such instances through value().
 */
public final class LocaleID
{
    /**
     * Zero is also the initial value of lcid_, so a Locale constructor call that gets null or an
     * unrecognised language leaves an instance whose value matches this code.
     */
    public final static int _localeNeutral = 0x0000;
    /**
     * The user and system default codes have shared instances and from_int cases, but the Locale
     * constructor never produces them and toLocale has no case for them, so they convert to a
     * Locale with an empty language and country.
     */
    public final static int _localeUserDefault = 0x0400;
    public final static int _localeSystemDefault = 0x0800;
    public final static int _localeAfrikaans = 0x0436;
    public final static int _localeAlbanian = 0x041C;
    /**
     * Variants of one language share the low byte here and differ in the higher bits; for example
     * every Arabic code ends in 01 (0x3801, 0x0C01) and every English code ends in 09. Nothing in
     * this class relies on that split, since each conversion is an explicit switch or string test.
     */
    public final static int _localeArabicUAE = 0x3801;
    public final static int _localeArabicBahrain = 0x3C01;
    public final static int _localeArabicAlgeria = 0x1401;
    /**
     * This is also the code the Locale constructor chooses for Arabic when the country is missing
     * or is not one of the sixteen it tests, so plain ar and ar_SA map to different codes (0x0C01
     * and 0x0401).
     */
    public final static int _localeArabicEgypt = 0x0C01;
    public final static int _localeArabicIraq = 0x0801;
    public final static int _localeArabicJordan = 0x2C01;
    public final static int _localeArabicKuwait = 0x3401;
    public final static int _localeArabicLebanon = 0x3001;
    public final static int _localeArabicLibya = 0x1001;
    public final static int _localeArabicMorocco = 0x1801;
    public final static int _localeArabicOman = 0x2001;
    public final static int _localeArabicQatar = 0x4001;
    public final static int _localeArabicSaudia = 0x0401;
    public final static int _localeArabicSyria = 0x2801;
    public final static int _localeArabicTunisia = 0x1C01;
    public final static int _localeArabicYemen = 0x2401;
    public final static int _localeBasque = 0x042D;
    public final static int _localeBelarusian = 0x0423;
    public final static int _localeBulgarian = 0x0402;
    public final static int _localeCatalan = 0x0403;
    public final static int _localeHebrew = 0x040D;
    /**
     * Holds the same value as _localeHebrew, so it has no case of its own in from_int (a second
     * label with that value would not compile) and no separate shared instance; from_int returns
     * localeHebrew for either name.
     */
    public final static int _localHebrew = _localeHebrew;   // Handle Old Typo:)
    /**
     * Default for Chinese in the Locale constructor: zh with no country, or with an unlisted one
     * such as zh_US, gets 0x0804.
     */
    public final static int _localePRCChinese = 0x0804;
    public final static int _localeTWChinese = 0x0404;
    public final static int _localeHKChinese = 0x0C04;
    /**
     * toLocale renders this code with country SG, and the Locale constructor maps zh_SG back to
     * it.
     */
    public final static int _localeSPChinese = 0x1004;
    public final static int _localeMOChinese = 0x1404;
    public final static int _localeGerman = 0x0407;
    public final static int _localeGermanSwitzerland = 0x0807;
    public final static int _localeGermanAustria = 0x0C07;
    public final static int _localeGermanLuxembourg = 0x1007;
    public final static int _localeGermanLiechtenstein = 0x1407;
    /**
     * Default for English: en with no country, or with one outside the twelve the Locale
     * constructor tests, gets this code.
     */
    public final static int _localeEnglishUS = 0x0409;
    public final static int _localeEnglishUK = 0x0809;
    public final static int _localeEnglishAustralia = 0x0C09;
    public final static int _localeEnglishCanada = 0x1009;
    public final static int _localeEnglishNewZealand = 0x1409;
    public final static int _localeEnglishIreland = 0x1809;
    public final static int _localeEnglishSouthAfrica = 0x1C09;
    public final static int _localeEnglishJamaica = 0x2009;
    /**
     * toLocale gives this code no country, so converting it to a Locale and back through the
     * Locale constructor yields _localeEnglishUS instead.
     */
    public final static int _localeEnglishCaribbean = 0x2409;
    public final static int _localeEnglishBelize = 0x2809;
    public final static int _localeEnglishTrinidad = 0x2C09;
    public final static int _localeEnglishZimbabwe = 0x3009;
    public final static int _localeEnglishPhilippines = 0x3409;
    /**
     * The Locale constructor returns this code for every fr Locale, whatever its country.
     */
    public final static int _localeFrench = 0x040C;
    /**
     * toLocale gives the four regional French codes a country (fr_BE, fr_CA, fr_CH, fr_MC), but
     * the Locale constructor tests only the language for French, so each converts back to
     * _localeFrench.
     */
    public final static int _localeFrenchBelgium = 0x080C;
    public final static int _localeFrenchCanada = 0x0C0C;
    public final static int _localeFrenchSwitzerland = 0x100C;
    public final static int _localeFrenchMonaco = 0x140C;
    /**
     * The Locale constructor maps ru with any country other than MD, or with none, to this code.
     */
    public final static int _localeRussian = 0x0419;
    public final static int _localeRussianMoldova = 0x0819;
    public final static int _localeJapanese = 0x0411;
    public final static int _localeSpanish = 0x040A;
    public final static int _localeSpanishMexico = 0x080A;
    /**
     * Both this code and _localeSpanish convert to a plain es Locale, and es with no country
     * converts back to _localeSpanish. This code is therefore reachable only through its constant
     * or from_int.
     */
    public final static int _localeSpanishModern = 0x0C0A;
    public final static int _localeSpanishGuatemala = 0x100A;
    public final static int _localeSpanishCostaRica = 0x140A;
    public final static int _localeSpanishPanama = 0x180A;
    public final static int _localeSpanishDominicanRepublic = 0x1C0A;
    public final static int _localeSpanishVenezuela = 0x200A;
    public final static int _localeSpanishColombia = 0x240A;
    public final static int _localeSpanishPeru = 0x280A;
    public final static int _localeSpanishArgentina = 0x2C0A;
    public final static int _localeSpanishEcuador = 0x300A;
    public final static int _localeSpanishChile = 0x340A;
    public final static int _localeSpanishUruguay = 0x380A;
    public final static int _localeSpanishParaguay = 0x3C0A;
    public final static int _localeSpanishBolivia = 0x400A;
    public final static int _localeSpanishElSalvador = 0x440A;
    public final static int _localeSpanishHonduras = 0x480A;
    public final static int _localeSpanishNicaragua = 0x4C0A;
    public final static int _localeSpanishPuertoRico = 0x500A;
    public final static int _localeItalian = 0x0410;
    public final static int _localeItalianSwitzerland = 0x0810;
    /**
     * In the Locale constructor, Portuguese with no country or with any country other than BR maps
     * here; toLocale gives this code no country.
     */
    public final static int _localePortuguese = 0x0816;
    public final static int _localePortugueseBrazilian = 0x0416;
    public final static int _localeThai = 0x041E;
    public final static int _localeKorean = 0x0412;
    /**
     * Default for Dutch: nl with any country but BE maps here, and toLocale renders this code as
     * nl_NL.
     */
    public final static int _localeDutchNetherlands = 0x0413;
    public final static int _localeDutchBelgium = 0x0813;
    /**
     * Default for Swedish: sv with no country or any country but FI gets this code. toLocale
     * renders it as sv_SE, so plain sv becomes sv_SE after a round trip.
     */
    public final static int _localeSwedishSweden = 0x041D;
    public final static int _localeSwedishFinland = 0x081D;
    public final static int _localeHungarian = 0x040E;
    public final static int _localePolish = 0x0415;
    public final static int _localeCzech = 0x0405;
    
    /**
     * One shared instance per code, created at class load. from_int hands these out, so its
     * results can be compared with == against these fields. The int constants they read are
     * compile-time constants, so these fields see the correct values regardless of declaration
     * order.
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
     * Built from _localeHebrew; the _localHebrew alias has no instance of its own because it
     * carries the same code.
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
    public static final LocaleID localeSpanishBolivia = new LocaleID(_localeSpanishBolivia );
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
    public static final LocaleID localeSwedishSweden = new LocaleID(_localeSwedishSweden );    
    public static final LocaleID localeSwedishFinland = new LocaleID(_localeSwedishFinland);
    public static final LocaleID localeHungarian = new LocaleID(_localeHungarian);
    public static final LocaleID localePolish = new LocaleID(_localePolish);
    public static final LocaleID localeCzech = new LocaleID(_localeCzech);

    /**
     * Stores the code without checking it. Because it is private and called only by the static
     * fields above, it only ever receives one of the named constants.
     */
    private LocaleID(int lcid) {lcid_ = lcid; }

    /**
     * Field initializers run before each constructor body, whatever their position in the source.
     * This 0 is therefore in place before either constructor runs, and it remains when the Locale
     * constructor gets null or an unmatched language. Only the constructors assign it, so an
     * instance's code does not change after construction.
     */
    private int lcid_ = 0;

    /**
     * Returns the shared instance for a code through a switch on the constants. Any unlisted
     * value, for example 0x1234 or -1, returns localeNeutral rather than null or a new object, so
     * an unknown code cannot be told apart from a real neutral one. Every code the constructors
     * store is listed here, so from_int(id.value()) yields the shared instance with the same code;
     * this gives ==-comparable objects for instances built from a Locale.
     */
    public static final LocaleID from_int(int x)
    {
        // Each label must be a compile-time constant with a distinct value, so a new constant that
        // repeats an existing value cannot be added as another case here.
        switch (x)
        {
            // Zero gets the same instance through this case as it would through the default
            // branch.
            case _localeNeutral : return LocaleID.localeNeutral;
            case _localeUserDefault : return LocaleID.localeUserDefault;
            case _localeSystemDefault : return LocaleID.localeSystemDefault;
            case _localeAfrikaans : return LocaleID.localeAfrikaans;
            case _localeAlbanian : return LocaleID.localeAlbanian;
            case _localeArabicUAE : return LocaleID.localeArabicUAE;
            case _localeArabicBahrain : return LocaleID.localeArabicBahrain;
            case _localeArabicAlgeria : return LocaleID.localeArabicAlgeria;
            case _localeArabicEgypt : return LocaleID.localeArabicEgypt;
            case _localeArabicIraq : return LocaleID.localeArabicIraq;
            case _localeArabicJordan : return LocaleID.localeArabicJordan;
            case _localeArabicKuwait : return LocaleID.localeArabicKuwait;
            case _localeArabicLebanon : return LocaleID.localeArabicLebanon;
            case _localeArabicLibya : return LocaleID.localeArabicLibya;
            case _localeArabicMorocco : return LocaleID.localeArabicMorocco;
            case _localeArabicOman : return LocaleID.localeArabicOman;
            case _localeArabicQatar : return LocaleID.localeArabicQatar;
            case _localeArabicSaudia : return LocaleID.localeArabicSaudia;
            case _localeArabicSyria : return LocaleID.localeArabicSyria;
            case _localeArabicTunisia : return LocaleID.localeArabicTunisia;
            case _localeArabicYemen : return LocaleID.localeArabicYemen;
            case _localeBasque : return LocaleID.localeBasque;
            case _localeBelarusian : return LocaleID.localeBelarusian;
            case _localeBulgarian : return LocaleID.localeBulgarian;
            case _localeCatalan : return LocaleID.localeCatalan;
            // Also matches _localHebrew, which has the same value.
            case _localeHebrew : return LocaleID.localeHebrew;
            case _localePRCChinese : return LocaleID.localePRCChinese;
            case _localeTWChinese : return LocaleID.localeTWChinese;
            case _localeHKChinese : return LocaleID.localeHKChinese;
            case _localeSPChinese : return LocaleID.localeSPChinese;
            case _localeMOChinese : return LocaleID.localeMOChinese;
            case _localeGerman : return LocaleID.localeGerman;
            case _localeGermanSwitzerland : return LocaleID.localeGermanSwitzerland;
            case _localeGermanAustria : return LocaleID.localeGermanAustria;
            case _localeGermanLuxembourg : return LocaleID.localeGermanLuxembourg;
            case _localeGermanLiechtenstein : return LocaleID.localeGermanLiechtenstein;
            case _localeEnglishUS : return LocaleID.localeEnglishUS;
            case _localeEnglishUK : return LocaleID.localeEnglishUK;
            case _localeEnglishAustralia : return LocaleID.localeEnglishAustralia;
            case _localeEnglishCanada : return LocaleID.localeEnglishCanada;
            case _localeEnglishNewZealand : return LocaleID.localeEnglishNewZealand;
            case _localeEnglishIreland : return LocaleID.localeEnglishIreland;
            case _localeEnglishSouthAfrica : return LocaleID.localeEnglishSouthAfrica;
            case _localeEnglishJamaica : return LocaleID.localeEnglishJamaica;
            case _localeEnglishCaribbean : return LocaleID.localeEnglishCaribbean;
            case _localeEnglishBelize : return LocaleID.localeEnglishBelize;
            case _localeEnglishTrinidad : return LocaleID.localeEnglishTrinidad;
            case _localeEnglishZimbabwe : return LocaleID.localeEnglishZimbabwe;
            case _localeEnglishPhilippines : return LocaleID.localeEnglishPhilippines;
            case _localeFrench : return LocaleID.localeFrench;
            case _localeFrenchBelgium : return LocaleID.localeFrenchBelgium;
            case _localeFrenchCanada : return LocaleID.localeFrenchCanada;
            case _localeFrenchSwitzerland : return LocaleID.localeFrenchSwitzerland;
            case _localeFrenchMonaco : return LocaleID.localeFrenchMonaco;
            case _localeRussian : return LocaleID.localeRussian;
            case _localeRussianMoldova : return LocaleID.localeRussianMoldova;
            case _localeJapanese : return LocaleID.localeJapanese;
            case _localeSpanish : return LocaleID.localeSpanish;
            case _localeSpanishMexico : return LocaleID.localeSpanishMexico;
            case _localeSpanishModern : return LocaleID.localeSpanishModern;
            case _localeSpanishGuatemala : return LocaleID.localeSpanishGuatemala;
            case _localeSpanishCostaRica : return LocaleID.localeSpanishCostaRica;
            case _localeSpanishPanama : return LocaleID.localeSpanishPanama;
            case _localeSpanishDominicanRepublic : return LocaleID.localeSpanishDominicanRepublic;
            case _localeSpanishVenezuela : return LocaleID.localeSpanishVenezuela;
            case _localeSpanishColombia : return LocaleID.localeSpanishColombia;
            case _localeSpanishPeru : return LocaleID.localeSpanishPeru;
            case _localeSpanishArgentina : return LocaleID.localeSpanishArgentina;
            case _localeSpanishEcuador : return LocaleID.localeSpanishEcuador;
            case _localeSpanishChile : return LocaleID.localeSpanishChile;
            case _localeSpanishUruguay : return LocaleID.localeSpanishUruguay;
            case _localeSpanishParaguay : return LocaleID.localeSpanishParaguay;
            case _localeSpanishBolivia : return LocaleID.localeSpanishBolivia;
            case _localeSpanishElSalvador : return LocaleID.localeSpanishElSalvador;
            case _localeSpanishHonduras : return LocaleID.localeSpanishHonduras;
            case _localeSpanishNicaragua : return LocaleID.localeSpanishNicaragua;
            case _localeSpanishPuertoRico : return LocaleID.localeSpanishPuertoRico;
            case _localeItalian : return LocaleID.localeItalian;
            case _localeItalianSwitzerland : return LocaleID.localeItalianSwitzerland;
            case _localePortuguese : return LocaleID.localePortuguese;
            case _localePortugueseBrazilian : return LocaleID.localePortugueseBrazilian;
            case _localeThai : return LocaleID.localeThai;
            case _localeKorean : return LocaleID.localeKorean;
            case _localeDutchNetherlands : return LocaleID.localeDutchNetherlands;
            case _localeDutchBelgium : return LocaleID.localeDutchBelgium;
            case _localeSwedishSweden : return LocaleID.localeSwedishSweden;
            case _localeSwedishFinland : return LocaleID.localeSwedishFinland;
            case _localeHungarian : return LocaleID.localeHungarian;
            case _localePolish : return LocaleID.localePolish;
            case _localeCzech : return LocaleID.localeCzech;
            // Unknown codes fall back to the neutral instance; no exception is thrown.
            default : return LocaleID.localeNeutral;
        }
    }
    
    /**
     * Builds a new Locale on every call from a lowercase language and an uppercase country chosen
     * by a switch on lcid_. Many codes get only a language, for example _localeGerman gives de and
     * _localeFrench gives fr. Most regional codes also get a country, for example
     * _localeGermanAustria gives de_AT. The neutral and default codes give an empty Locale.
     */
    public Locale toLocale()
	{
	    // Both start empty so that a code without a case, which can only be the user or system
	    // default code, still reaches the Locale constructor with empty strings.
	    String country = "";
	    String language = "";
	    
	    // Cases are grouped by language rather than in the order of the constants. Every named
	    // code except the user and system defaults has a case, and each case sets both strings and
	    // breaks, so none falls into the next.
	    switch (this.lcid_)
	    {
	        // Gives the same empty result as a code with no case. Converting it back through the
	        // Locale constructor yields neutral again, because an empty language matches no branch
	        // there.
	        case LocaleID._localeNeutral:
	        {
	            language = "";
	            country = "";
	            break;
	        }	        
	        // Single-language codes like this one get no country, and the Locale constructor maps
	        // af with any country back to this same code.
	        case LocaleID._localeAfrikaans:
	        {
	            language = "af";
	            country = "";
  	            break;	            
 	        }
	        case LocaleID._localeAlbanian:
	        {
	            language = "sq";
	            country = "";
  	            break;	            
 	        }
	        
	        //Arabic
	        case LocaleID._localeArabicUAE:
	        {
	            // All sixteen Arabic codes carry a country, and the Locale constructor tests the
	            // same sixteen countries, so each converts back to its own code.
	            language = "ar";
	            country = "AE";
  	            break;	            
 	        }
	        case LocaleID._localeArabicBahrain:
	        {
	            language = "ar";
	            country = "BH";
  	            break;	            
 	        }
	        case LocaleID._localeArabicAlgeria:
	        {
	            language = "ar";
	            country = "DZ";
  	            break;	            
 	        }
	        case LocaleID._localeArabicEgypt:
	        {
	            language = "ar";
	            country = "EG";
  	            break;	            
 	        }
	        case LocaleID._localeArabicIraq:
	        {
	            language = "ar";
	            country = "IQ";
  	            break;	            
 	        }
	        case  LocaleID._localeArabicJordan:
	        {
	            language = "ar";
	            country = "JO";
  	            break;	            
 	        }
	        case LocaleID._localeArabicKuwait:
	        {
	            language = "ar";
	            country = "KW";
  	            break;	            
 	        }
	        case LocaleID._localeArabicLebanon:
	        {
	            language = "ar";
	            country = "LB";
  	            break;	            
 	        }
	        case LocaleID._localeArabicLibya:
	        {
	            language = "ar";
	            country = "LY";
  	            break;	            
 	        }
	        case LocaleID._localeArabicMorocco:
	        {
	            language = "ar";
	            country = "MA";
  	            break;	            
 	        }
	        case LocaleID._localeArabicOman:
	        {
	            language = "ar";
	            country = "OM";
  	            break;	            
 	        }
	        case LocaleID._localeArabicQatar:
	        {
	            language = "ar";
	            country = "QA";
  	            break;	            
 	        }
	        case LocaleID._localeArabicSaudia:
	        {
	            language = "ar";
	            country = "SA";
  	            break;	            
 	        }	        
	        case LocaleID._localeArabicSyria:
	        {
	            language = "ar";
	            country = "SY";
  	            break;	            
 	        }
	        case LocaleID._localeArabicTunisia:
	        {
	            language = "ar";
	            country = "TN";
  	            break;	            
 	        }
	        case LocaleID._localeArabicYemen:
	        {
	            language = "ar";
	            country = "YE";
  	            break;	            
 	        }
	        
	        //Others
	        case LocaleID._localeBasque:
	        {
	            language = "eu";
	            country = "";
  	            break;
 	        }
	        case LocaleID._localeBelarusian:
	        {
	            language = "be";
	            country = "";
  	            break;	            
 	        }
	        case LocaleID._localeBulgarian:
	        {
	            language = "bg";
	            country = "";
  	            break;	            
 	        }
	        
	        //Catalan
	        case LocaleID._localeCatalan:
	        {
	            language = "ca";
	            country = "";
  	            break;	            
 	        }
	        
	        //Chinese
	        case LocaleID._localeTWChinese:
	        {
	            // Each Chinese code carries a country, and the Locale constructor tests the same
	            // five countries, so all five convert back to their own codes.
	            language = "zh";
	            country = "TW";
  	            break;	            
 	        } 	        
	        case LocaleID._localePRCChinese:
	        {
	            language = "zh";
	            country = "CN";
  	            break;	            
 	        }        
	        case LocaleID._localeHKChinese:
	        {
	            language = "zh";
	            country = "HK";
  	            break;	            
 	        }
	        case LocaleID._localeSPChinese:
	        {
	            // The constant's name uses SP, but the Locale country is SG, which is the value
	            // the Locale constructor tests for.
	            language = "zh";
	            country = "SG";
  	            break;	            
 	        }
	        case LocaleID._localeMOChinese:
	        {
	            language = "zh";
	            country = "MO";
  	            break;	            
 	        }
	        
	        //Czech
	        case LocaleID._localeCzech:
	        {
	            language = "cs";
	            country = "";
  	            break;	            
 	        }
	       
	        //English
	        
	        case LocaleID._localeEnglishAustralia:
	        {
	            // Twelve English codes carry a country that the Locale constructor also tests, so
	            // they convert back to themselves. Only the Caribbean code, which has no country,
	            // does not.
	            language = "en";
	            country = "AU";
  	            break;	            
 	        }
	        case LocaleID._localeEnglishBelize:
	        {
	            language = "en";
	            country = "BZ";
  	            break;	            
 	        }
	        case LocaleID._localeEnglishCanada:
	        {
	            language = "en";
	            country = "CA";
  	            break;	            
 	        }
	        case LocaleID._localeEnglishIreland:
	        {
	            language = "en";
	            country = "IE";
  	            break;	            
 	        }
	        case LocaleID._localeEnglishJamaica:
	        {
	            language = "en";
	            country = "JM";
  	            break;	            
 	        }
	        case LocaleID._localeEnglishNewZealand:
	        {
	            language = "en";
	            country = "NZ";
  	            break;	            
 	        }
	        case LocaleID._localeEnglishPhilippines:
	        {
	            language = "en";
	            country = "PH";
  	            break;	            
 	        }
	        case LocaleID._localeEnglishSouthAfrica:
	        {
	            language = "en";
	            country = "ZA";
  	            break;	            
 	        }
	        case LocaleID._localeEnglishTrinidad:
	        {
	            language = "en";
	            country = "TT";
  	            break;	            
 	        }	        
	        case LocaleID._localeEnglishUK:
	        {
	            // The constant's name says UK, but the Locale country is GB, which is the value
	            // the Locale constructor tests for.
	            language = "en";
	            country = "GB";
  	            break;	            
 	        }
	        case LocaleID._localeEnglishUS:
	        {
	            language = "en";
	            country = "US";
  	            break;	            
 	        }
	        case LocaleID._localeEnglishZimbabwe:
	        {
	            language = "en";
	            country = "ZW";
  	            break;	            
 	        }
	        // No country is set for this code, so the result is plain en, which converts back to
	        // _localeEnglishUS.
	        case LocaleID._localeEnglishCaribbean:
	        {
	            language = "en";
	            country = "";
  	            break;	            
 	        }
	        
	        
	        //Dutch
	        
	        case LocaleID._localeDutchBelgium:
	        {
	            // Both Dutch codes carry a country. The Locale constructor maps nl_BE back to the
	            // Belgian code, and nl with any other country, or none, to the Netherlands code.
	            language = "nl";
	            country = "BE";
  	            break;	            
 	        }
	        case LocaleID._localeDutchNetherlands:
	        {
	            language = "nl";
	            country = "NL";
  	            break;	            
 	        }
	        
	        //Finnish
	        //Follows Swedish
	        
	        //Français
	        case LocaleID._localeFrenchBelgium:
	        {
	            // The regional French codes get a country here, but the Locale constructor checks
	            // only the language for French, so fr_BE and the others convert back to
	            // _localeFrench.
	            language = "fr";
	            country = "BE";
  	            break;	            
 	        }
	        case LocaleID._localeFrenchCanada:
	        {
	            language = "fr";
	            country = "CA";
  	            break;	            
 	        }
	        case LocaleID._localeFrenchMonaco:
	        {
	            language = "fr";
	            country = "MC";
  	            break;	            
 	        }
	        case LocaleID._localeFrenchSwitzerland:
	        {
	            language = "fr";
	            country = "CH";
  	            break;	            
 	        }
	        case LocaleID._localeFrench:
	        {
	            // Plain French has no country; fr converts back to this code.
	            language = "fr";
	            country = "";
  	            break;	            
 	        }
	        
	        //German
	        case LocaleID._localeGermanAustria:
	        {
	            // All German regional codes carry the country the Locale constructor tests, so
	            // they convert back to themselves. de_DE is not among them and maps to plain
	            // German.
	            language = "de";
	            country = "AT";
  	            break;	            
 	        }
	        
	        case LocaleID._localeGermanLiechtenstein:
	        {
	            language = "de";
	            country = "LI";
  	            break;	            
 	        }
	        case LocaleID._localeGermanLuxembourg:
	        {
	            language = "de";
	            country = "LU";
  	            break;	            
 	        }
	        case LocaleID._localeGermanSwitzerland:
	        {
	            language = "de";
	            country = "CH";
  	            break;	            
 	        }	        
	        case LocaleID._localeGerman:
	        {
	            // Plain German gets no country, so the result is de, which converts back here.
	            language = "de";
	            country ="";
  	            break;	            
 	        }
	        
	        //Hebrew
	    	case LocaleID._localeHebrew:
	        {
	            // Locale may report this language as iw rather than he, depending on the runtime.
	            // The Locale constructor compares against the language of a fresh Locale built
	            // from he instead of a bare literal, so the two directions agree in either case.
	            language = "he";
	            country = "";
  	            break;	            
 	        }
	        
	        //Hungarian
	    	case LocaleID._localeHungarian:
	        {
	            // Hungarian, like Japanese, Korean, Polish and Thai below, gets only a language,
	            // and the Locale constructor ignores the country for these languages.
	            language = "hu";
	            country = "";
  	            break;	            
 	        }
	    	
	    	//Italian
	    	case LocaleID._localeItalianSwitzerland:
	        {
	            // it_CH converts back to the Swiss code. it with any other country, or none, maps
	            // to plain Italian, which toLocale renders as it.
	            language = "it";
	            country = "CH";
  	            break;	            
 	        }
	    	case LocaleID._localeItalian:
	        {
	            language = "it";
	            country = "";
  	            break;	            
 	        }
	    	
	    	//Japanese
	    	case LocaleID._localeJapanese:
	        {
	            language = "ja";
	            country = "";
  	            break;	            
 	        }
	        
	    	//Korean
	    	case LocaleID._localeKorean:
	        {
	            language = "ko";
	            country = "";
  	            break;	            
 	        }
	    	
	    	//Polish
	    	case LocaleID._localePolish:
	        {
	            language = "pl";
	            country = "";
  	            break;	            
 	        }
	    	
	    	//Portuguese
	    	case LocaleID._localePortugueseBrazilian:
	        {
	            // pt_BR converts back to the Brazilian code. Portuguese 0x0816 becomes plain pt,
	            // which the Locale constructor maps back to _localePortuguese.
	            language = "pt";
	            country = "BR";
  	            break;	            
 	        }
	    	case LocaleID._localePortuguese:
	        {
	            language = "pt";
	            country = "";
  	            break;	            
 	        }
	    	
	    	
	    	//Russian
	    	case LocaleID._localeRussianMoldova:
	        {
	            // ru_MD converts back to the Moldova code, and plain ru converts back to
	            // _localeRussian.
	            language = "ru";
	            country = "MD";
  	            break;	            
 	        }
	    	case LocaleID._localeRussian:
	        {
	            language = "ru";
	            country = "";
  	            break;	            
 	        }
	    	
	    	
	        
	    		        
	        //Spanish
	        case LocaleID._localeSpanishArgentina:
	        {
	            // Eighteen regional Spanish codes carry the country the Locale constructor tests,
	            // so each converts back to itself.
	            language = "es";
	            country = "AR";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishBolivia:
	        {
	            language = "es";
	            country = "BO";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishChile:
	        {
	            language = "es";
	            country = "CL";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishColombia:
	        {
	            language = "es";
	            country = "CO";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishCostaRica:
	        {
	            language = "es";
	            country = "CR";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishDominicanRepublic:
	        {
	            language = "es";
	            country = "DO";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishEcuador:
	        {
	            language = "es";
	            country = "EC";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishElSalvador:
	        {
	            language = "es";
	            country = "SV";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishGuatemala:
	        {
	            language = "es";
	            country = "GT";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishHonduras:
	        {
	            language = "es";
	            country = "HN";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishMexico:
	        {
	            language = "es";
	            country = "MX";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishNicaragua:
	        {
	            language = "es";
	            country = "NI";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishPanama:
	        {
	            language = "es";
	            country = "PA";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishParaguay:
	        {
	            language = "es";
	            country = "PY";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishPeru:
	        {
	            language = "es";
	            country = "PE";
  	            break;	            
 	        }
	        
	        case LocaleID._localeSpanishPuertoRico:
	        {
	            language = "es";
	            country = "PR";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishUruguay:
	        {
	            language = "es";
	            country = "UY";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishVenezuela:
	        {
	            language = "es";
	            country = "VE";
  	            break;	            
 	        }
	        case LocaleID._localeSpanish:
	        {
	            // Plain es, which converts back to this code.
	            language = "es";
	            country = "";
  	            break;	            
 	        }
	        case LocaleID._localeSpanishModern:
	        {
	            // Same result as _localeSpanish, so a round trip through Locale turns this code
	            // into _localeSpanish (0x0C0A becomes 0x040A).
	            language = "es";
	            country = "";
  	            break;	            
 	        }
	        
	        //Swedish
	        case LocaleID._localeSwedishFinland:
	        {
	            // sv_FI converts back here; sv with any other country maps to the Sweden code.
	            language = "sv";
	            country = "FI";
  	            break;	            
 	        }
	        case LocaleID._localeSwedishSweden:
	        {
	            // Unlike most plain-language codes, this one gets a country, SE.
	            language = "sv";
	            country = "SE";
  	            break;	            
 	        }
	        
	        //Thai
	        case LocaleID._localeThai:
	        {
	            // Thai gets only a language.
	            language = "th";
	            country = "";
  	            break;	            
 	        }
	        
	    }    
	    
	    // The strings are already a lowercase language and an uppercase country, the form Locale
	    // normalizes to. With both empty, the result has no language or country, and the Locale
	    // constructor maps it to neutral.
	    return new Locale(language,country);
	}

    /**
     * Returns the stored code, for example 0x0409 for localeEnglishUS; pass it to from_int to get
     * the matching shared instance.
     */
    public int value()
    {
        return lcid_;
    }
    
    /**
     * Derives the code from a Locale: first from its language, then from its country for Arabic,
     * Chinese, English, German, Italian, Portuguese, Spanish, Russian, Dutch and Swedish, with a
     * default code per language when the country is absent or unlisted. Unlike from_int, it always
     * makes a new object. Variants, scripts and extensions of the Locale are not consulted. It
     * never yields the user or system default codes, _localeEnglishCaribbean, _localeSpanishModern
     * or the regional French codes.
     */
    public LocaleID(Locale l)
    {
        // With a null Locale the body is skipped, and lcid_ keeps its initial 0, the neutral code.
        if (l != null)
        {
            // getLanguage and getCountry return empty strings, not null, when the Locale lacks
            // them, so the equals calls below cannot fail and an absent country falls through to
            // each language's default. The country comes back in uppercase, matching the literals.
            String language = l.getLanguage();
            String country = l.getCountry();

            // Each language is compared with what a fresh Locale reports for the same literal, so
            // the test matches whatever form this runtime's Locale normalizes the code to. The
            // French branch is the one that compares against a bare literal instead. Each branch
            // tests a different language, so their order does not change the result.
            if (language.equals(new Locale("af", "", "").getLanguage()))
                lcid_ = LocaleID._localeAfrikaans;
            else if (language.equals(new Locale("sq", "", "").getLanguage()))
                lcid_ = LocaleID._localeAlbanian;
            
            //Arabic
            else if (language.equals(new Locale("ar", "", "").getLanguage()))
            {
                // Country tests run in sequence on exact uppercase matches. ar_SA stops at SA and
                // gives 0x0401, while ar_FR reaches the final else and gives the Egypt code
                // 0x0C01.
                if (country.equals("AE"))
                    lcid_ = LocaleID._localeArabicUAE;
                else if (country.equals("BH"))
                    lcid_ = LocaleID._localeArabicBahrain;
                else if (country.equals("DZ"))
                    lcid_ = LocaleID._localeArabicAlgeria; 
                else if (country.equals("EG"))
                    lcid_ = LocaleID._localeArabicEgypt;
                else if (country.equals("IQ"))
                    lcid_ = LocaleID._localeArabicIraq;
                else if (country.equals("JO"))
                    lcid_ = LocaleID._localeArabicJordan;
                else if (country.equals("KW"))
                    lcid_ = LocaleID._localeArabicKuwait;
                else if (country.equals("LB"))
                    lcid_ = LocaleID._localeArabicLebanon;
                else if (country.equals("LY"))   
                    lcid_ = LocaleID._localeArabicLibya;
                else if (country.equals("MA"))
                    lcid_ = LocaleID._localeArabicMorocco; 
                else if (country.equals("OM"))
                    lcid_ = LocaleID._localeArabicOman;
                else if (country.equals("QA"))
                    lcid_ = LocaleID._localeArabicQatar;
                else if (country.equals("SA"))   
                    lcid_ = LocaleID._localeArabicSaudia;
                else if (country.equals("SY"))
                    lcid_ = LocaleID._localeArabicSyria; 
                else if (country.equals("TN"))
                    lcid_ = LocaleID._localeArabicTunisia;
                else if (country.equals("YE"))
                    lcid_ = LocaleID._localeArabicYemen;
                else
                    lcid_ = LocaleID._localeArabicEgypt;
            }
            
            //Others
            else if (language.equals(new Locale("eu", "", "").getLanguage()))
                lcid_ = LocaleID._localeBasque;
            else if (language.equals(new Locale("be", "", "").getLanguage()))
                lcid_ = LocaleID._localeBelarusian;
            else if (language.equals(new Locale("bg", "", "").getLanguage()))
                lcid_ = LocaleID._localeBulgarian;
            
            //Catalan
            else if (language.equals(new Locale("ca", "", "").getLanguage()))
                lcid_ = LocaleID._localeCatalan;
            
            //Chinese
            else if (language.equals(new Locale("zh", "", "").getLanguage()))
            {
                // zh_SG maps to the SP constant. zh with no country, or with an unlisted one such
                // as zh_US, falls to the PRC code 0x0804.
                if (country.equals("CN"))
                    lcid_ = LocaleID._localePRCChinese;
                else if (country.equals("HK"))
                    lcid_ = LocaleID._localeHKChinese;
                else if (country.equals("SG"))
                    lcid_ = LocaleID._localeSPChinese; 
                else if (country.equals("TW"))
                    lcid_ = LocaleID._localeTWChinese;
                else if (country.equals("MO"))
                    lcid_ = LocaleID._localeMOChinese;
                else 
                    lcid_ = LocaleID._localePRCChinese;
            }
            
            
            
            //Czech
            else if (language.equals(new Locale("cs", "", "").getLanguage()))
                lcid_ = LocaleID._localeCzech;
            
            
            //English
            else if (language.equals(new Locale("en", "", "").getLanguage()))
            {
                // en_GB gives 0x0809 and en_US gives 0x0409. en with no country, or with one not
                // tested such as en_IN, also gives 0x0409.
                if (country.equals("AU"))
                    lcid_ = LocaleID._localeEnglishAustralia;
                else if (country.equals("BZ"))
                    lcid_ = LocaleID._localeEnglishBelize;
                else if (country.equals("CA"))
                    lcid_ = LocaleID._localeEnglishCanada;
                else if (country.equals("IE"))
                    lcid_ = LocaleID._localeEnglishIreland;
                else if (country.equals("JM"))
                    lcid_ = LocaleID._localeEnglishJamaica;
                else if (country.equals("NZ"))   
                    lcid_ = LocaleID._localeEnglishNewZealand;
                else if (country.equals("PH"))
                    lcid_ = LocaleID._localeEnglishPhilippines; 
                else if (country.equals("ZA"))
                    lcid_ = LocaleID._localeEnglishSouthAfrica;
                else if (country.equals("TT"))   
                    lcid_ = LocaleID._localeEnglishTrinidad;
                else if (country.equals("GB"))
                    lcid_ = LocaleID._localeEnglishUK;
                else if (country.equals("US"))
                    lcid_ = LocaleID._localeEnglishUS;
                else if (country.equals("ZW"))
                    lcid_ = LocaleID._localeEnglishZimbabwe;
                else 
                    lcid_ = LocaleID._localeEnglishUS;
            }
            
           
        
            
            //French
            else if (language.equals("fr")) 
                lcid_ = LocaleID._localeFrench;
            
            
            
            //German
            else if (language.equals(new Locale("de", "", "").getLanguage()))
            {
                // The French branch just above checks only the language, against a bare literal.
                // German tests four countries; de_DE, plain de or any other country gives the
                // plain German code 0x0407.
                if (country.equals("AT"))
                    lcid_ = LocaleID._localeGermanAustria;
                else if (country.equals("LI"))
                    lcid_ = LocaleID._localeGermanLiechtenstein;
                else if (country.equals("LU"))
                    lcid_ = LocaleID._localeGermanLuxembourg; 
                else if (country.equals("CH" ))
                    lcid_ = LocaleID._localeGermanSwitzerland;
                else 
                    lcid_ = LocaleID._localeGerman;
            }
            
            //Italian
            else if (language.equals(new Locale("it", "", "").getLanguage()))
            {
                // it_CH gives 0x0810, and anything else gives 0x0410. The Portuguese, Russian,
                // Dutch and Swedish branches further on have no braces. Each inner if has its own
                // else, so it forms a complete statement and the following else binds to the outer
                // language test, keeping the chain intact. An inner if without an else there would
                // capture that else instead.
                if (country.equals("CH"))
                    lcid_ = LocaleID._localeItalianSwitzerland;
                else 
                    lcid_ = LocaleID._localeItalian;
            }
            
            //Japanese
            else if (language.equals(new Locale("ja", "", "").getLanguage()))
                lcid_ = LocaleID._localeJapanese;
            
            
            //Portuguese
            else if (language.equals(new Locale("pt", "", "").getLanguage()))
                if (country.equals("BR"))
                    lcid_ = LocaleID._localePortugueseBrazilian;
                else 
                    lcid_ = LocaleID._localePortuguese;
            
            
            //Spanish
            else if (language.equals(new Locale("es", "", "").getLanguage()))
            {
                // es_MX gives 0x080A. es with no country, or with an unlisted one such as es_ES,
                // gives _localeSpanish 0x040A, never the Modern code. The remaining branches
                // follow the same pattern: ru_MD, nl_BE and sv_FI pick their regional codes and
                // other countries take the language default, while Thai, Korean, Hungarian, Polish
                // and Hebrew ignore the country. Any language not tested, or an empty one, ends in
                // _localeNeutral.
                if (country.equals("AR"))
                    lcid_ = LocaleID._localeSpanishArgentina;
                else if (country.equals("BO"))
                    lcid_ = LocaleID._localeSpanishBolivia;
                else if (country.equals("CL"))
                    lcid_ = LocaleID._localeSpanishChile;
                else if (country.equals("CO"))
                    lcid_ = LocaleID._localeSpanishColombia;
                else if (country.equals("CR"))
                    lcid_ = LocaleID._localeSpanishCostaRica;
                else if (country.equals("DO"))   
                    lcid_ = LocaleID._localeSpanishDominicanRepublic;
                else if (country.equals("EC"))
                    lcid_ = LocaleID._localeSpanishEcuador; 
                else if (country.equals("SV"))
                    lcid_ = LocaleID._localeSpanishElSalvador;
                else if (country.equals("GT"))   
                    lcid_ = LocaleID._localeSpanishGuatemala;
                else if (country.equals("HN"))   
                    lcid_ = LocaleID._localeSpanishHonduras;
                else if (country.equals("MX"))
                    lcid_ = LocaleID._localeSpanishMexico; 
                else if (country.equals("NI"))
                    lcid_ = LocaleID._localeSpanishNicaragua;
                else if (country.equals("PA"))   
                    lcid_ = LocaleID._localeSpanishPanama;
                else if (country.equals("PY"))
                    lcid_ = LocaleID._localeSpanishParaguay;
                else if (country.equals("PE"))
                    lcid_ = LocaleID._localeSpanishPeru;
                else if (country.equals("PR"))   
                    lcid_ = LocaleID._localeSpanishPuertoRico;
                else if (country.equals("UY"))
                    lcid_ = LocaleID._localeSpanishUruguay; 
                else if (country.equals("VE"))
                    lcid_ = LocaleID._localeSpanishVenezuela;
                else 
                    lcid_ = LocaleID._localeSpanish;
            }
            
            //Russian
            else if (language.equals(new Locale("ru", "", "").getLanguage()))
                if (country.equals("MD"))
                    lcid_ = LocaleID._localeRussianMoldova;
                else 
                    lcid_ = LocaleID._localeRussian;
            
            
            
            //Thai
            else if (language.equals(new Locale("th", "", "").getLanguage()))
                lcid_ = LocaleID._localeThai;
            
            
            //Korean
            else if (language.equals(new Locale("ko", "", "").getLanguage()))
                lcid_ = LocaleID._localeKorean;
            

            //Dutch
            else if (language.equals(new Locale("nl", "", "").getLanguage()))
                if (country.equals("BE"))
                    lcid_ = LocaleID._localeDutchBelgium;
                else 
                    lcid_ = LocaleID._localeDutchNetherlands;
            

            //Swedish
            else if (language.equals(new Locale("sv", "", "").getLanguage()))
                if (country.equals("FI"))
                    lcid_ = LocaleID._localeSwedishFinland;
                else 
                    lcid_ = LocaleID._localeSwedishSweden;
            
            
            //Hungarian
            else if (language.equals(new Locale("hu", "", "").getLanguage()))
                lcid_ = LocaleID._localeHungarian;
            
            //Polish
            else if (language.equals(new Locale("pl", "", "").getLanguage()))
                lcid_ = LocaleID._localePolish;
            
            //Hebrew
            else if (language.equals(new Locale("he", "", "").getLanguage()))
                lcid_ = LocaleID._localeHebrew;
            
            //others
            else
                lcid_ = LocaleID._localeNeutral;
        }
    }
    
    
    
}
