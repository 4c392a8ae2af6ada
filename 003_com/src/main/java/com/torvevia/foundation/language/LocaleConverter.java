package com.torvevia.foundation.language;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Handles converting between IDs and Locales
 */
public class LocaleConverter
{
    
    //
    // List of locale and id constants
    //
    
    /**
     * Locale id for the user-settable default locale for the thread.
     */
    public static final Integer ceLocaleUserDefault = new Integer( 1024 );
    
    /**
     * Locale id for the system-wide default if a thread locale is not set. 
     */
    public static final Integer ceLocaleSystemDefault = new Integer( 2048 );

    //
    // Explicitly list those languages that belong to certain groups
    //
    
    /**
     * German language group.
     */
    public static final Integer ceLocaleGermanGroup = new Integer( 7 );

    /**
     * German is not country specific.
     */
    public static final Integer ceLocaleGerman = new Integer( 0x0407 );
    /**
     * German language, Germany.
     */
    public static final Integer ceLocaleGermanGermany = new Integer( 0x0407 );
    /**
     * German language, Switzerland.
     */
    public static final Integer ceLocaleGermanSwitzerland = new Integer( 0x0807 );
    /**
     * German language, Austria.
     */
    public static final Integer ceLocaleGermanAustria = new Integer( 0x0c07 );
    /**
     * German language, Luxembourg.
     */
    public static final Integer ceLocaleGermanLuxembourg = new Integer( 0x1007 );
    /**
     * German language, Liechtenstein.
     */
    public static final Integer ceLocaleGermanLiechtenstein = new Integer( 0x1407 );
    
    /**
     * English group.
     */
    public static final Integer ceLocaleEnglishGroup = new Integer( 0x0009 );
    /**
     * English is not country specific. 
     */
    public static final Integer ceLocaleEnglish = new Integer( 0x0409 );
    /**
     * English language, United States. 
     */
    public static final Integer ceLocaleEnglishUS = new Integer( 0x0409 );
    /**
     * English language, United Kingdom. 
     */
    public static final Integer ceLocaleEnglishUK = new Integer( 0x0809 );
    /**
     * English language, Australia. 
     */
    public static final Integer ceLocaleEnglishAustralia = new Integer( 0x0c09 );
    /**
     * English language, Canada. 
     */
    public static final Integer ceLocaleEnglishCanada = new Integer( 0x1009 );
    /**
     * English language, New Zealand. 
     */
    public static final Integer ceLocaleEnglishNewZealand = new Integer( 0x1409 );
    /**
     * English language, Ireland. 
     */
    public static final Integer ceLocaleEnglishIreland = new Integer( 0x1809 );
    /**
     * English language, South Africa. 
     */
    public static final Integer ceLocaleEnglishSouthAfrica = new Integer( 0x1c09 );
    /**
     * English language, Jamaica. 
     */
    public static final Integer ceLocaleEnglishJamaica = new Integer( 0x2009 );
    /**
     * English language, Caribbean. 
     */
    public static final Integer ceLocaleEnglishCaribbean = new Integer( 0x2409 );
    /**
     * English language, Caribbean, Virgin Islands. 
     */
    public static final Integer ceLocaleEnglishVirginIslands = new Integer( 0x2409 );
    /**
     * English language, Belize. 
     */
    public static final Integer ceLocaleEnglishBelize = new Integer( 0x2809 );
    /**
     * English language, Trinidad. 
     */
    public static final Integer ceLocaleEnglishTrinidad = new Integer( 0x2c09 );
    /**
     * English language, Zimbabwe. 
     */
    public static final Integer ceLocaleEnglishZimbabwe = new Integer( 0x3009 );
    /**
     * English language, Philippines. 
     */
    public static final Integer ceLocaleEnglishPhilippines = new Integer( 0x3409 );
    
    /** 
     * French language group.
     */
    public static final Integer ceLocaleFrenchGroup = new Integer( 0x000c );
    /** 
     * French language, France.
     */
    public static final Integer ceLocaleFrench = new Integer( 0x040c );
    /** 
     * French language, Belgium.
     */
    public static final Integer ceLocaleFrenchBelgium = new Integer( 0x080c );
    /** 
     * French language, Canada.
     */
    public static final Integer ceLocaleFrenchCanada = new Integer( 0x0c0c );
    /** 
     * French language, Switzerland.
     */
    public static final Integer ceLocaleFrenchSwitzerland = new Integer( 0x100c );
    /** 
     * French language, Monaco.
     */
    public static final Integer ceLocaleFrenchMonaco = new Integer( 0x180c );
    /** 
     * French language, Luxembourg.
     */
    public static final Integer ceLocaleFrenchLuxembourg = new Integer( 0x140c );

    /** 
     * Japanese language group.
     */
    public static final Integer ceLocaleJapaneseGroup = new Integer( 0x0011 );
    /** 
     * Japanese is not country specific.
     */
    public static final Integer ceLocaleJapanese = new Integer( 0x0411 );
    
    /** 
     * Korean language group.
     */
    public static final Integer ceLocaleKoreanGroup = new Integer( 0x0012 );
    /** 
     * Korean language.
     */
    public static final Integer ceLocaleKorean = new Integer( 0x0412 );
    
    /** 
     * Spanish language group.
     */
    public static final Integer ceLocaleSpanishGroup = new Integer( 0x000a );
    /**
     * Spanish language, Castillian.
     */
    public static final Integer ceLocaleSpanish = new Integer( 0x040a );
    /**
     * Spanish language, Mexico.
     */
    public static final Integer ceLocaleSpanishMexico = new Integer( 0x080a );
    /**
     * Spanish language, Modern.
     */
    public static final Integer ceLocaleSpanishModern = new Integer( 0x0C0a );
    /**
     * Spanish language, Guatemala.
     */
    public static final Integer ceLocaleSpanishGuatemala = new Integer( 0x100a );
    /**
     * Spanish language, Costa Rica.
     */
    public static final Integer ceLocaleSpanishCostaRica = new Integer( 0x140a );
    /**
     * Spanish language, Panama.
     */
    public static final Integer ceLocaleSpanishPanama = new Integer( 0x180a );
    /**
     * Spanish language, Dominican Republic.
     */
    public static final Integer ceLocaleSpanishDominicanRepublic = new Integer( 0x1c0a );
    /**
     * Spanish language, Venezuela.
     */
    public static final Integer ceLocaleSpanishVenezuela = new Integer( 0x200a );
    /**
     * Spanish language, Colombia.
     */
    public static final Integer ceLocaleSpanishColombia = new Integer( 0x240a );
    /**
     * Spanish language, Peru.
     */
    public static final Integer ceLocaleSpanishPeru = new Integer( 0x280a );
    /**
     * Spanish language, Argentina.
     */
    public static final Integer ceLocaleSpanishArgentina = new Integer( 0x2c0a );
    /**
     * Spanish language, Ecuador.
     */
    public static final Integer ceLocaleSpanishEcuador = new Integer( 0x300a );
    /**
     * Spanish language, Chile.
     */
    public static final Integer ceLocaleSpanishChile = new Integer( 0x340a );
    /**
     * Spanish language, Uruguay.
     */
    public static final Integer ceLocaleSpanishUruguay = new Integer( 0x380a );
    /**
     * Spanish language, Paraguay.
     */
    public static final Integer ceLocaleSpanishParaguay = new Integer( 0x3c0a );
    /**
     * Spanish language, Bolivia.
     */
    public static final Integer ceLocaleSpanishBolivia = new Integer( 0x400a );
    /**
     * Spanish language, El Salvador.
     */
    public static final Integer ceLocaleSpanishElSalvador = new Integer( 0x440a );
    /**
     * Spanish language, Honduras.
     */
    public static final Integer ceLocaleSpanishHonduras = new Integer( 0x480a );
    /**
     * Spanish language, Nicaragua.
     */
    public static final Integer ceLocaleSpanishNicaragua = new Integer( 0x4c0a );
    /**
     * Spanish language, Puerto Rico.
     */
    public static final Integer ceLocaleSpanishPuertoRico = new Integer( 0x500a );
    
    /** 
     * Italian language group.
     */
    public static final Integer ceLocaleItalianGroup = new Integer( 0x0010 );
    /** 
     * Italian is not country specific.
     */
    public static final Integer ceLocaleItalian = new Integer( 0x0410 );
    /** 
     * Italian language, Switzerland.
     */
    public static final Integer ceLocaleItalianSwitzerland = new Integer( 0x0810 );
    
    /**
     * Portuguese language group
     */
    public static final Integer ceLocalePortugueseGroup = new Integer( 0x0016 );
    /**
     * Portuguese is not country specific
     */
    public static final Integer ceLocalePortuguese = new Integer( 0x0816 );
    /**
     * Portuguese language, Brazilian
     */
    public static final Integer ceLocalePortugueseBrazilian = new Integer( 0x0416 );

    /** 
     * Chinese language group.
     */
    public static final Integer ceLocaleChinese = new Integer( 0x0004 );
    /** 
     * Chinese language, Hong Kong S.A.R. of China.
     */
    public static final Integer ceLocaleChineseHongKong = new Integer(0x0c04);
    /**
     * Chinese language, Macau S.A.R. of China.
     */
    public static final Integer ceLocaleChineseMacau = new Integer(0x1404);
    /**
     * Chinese language, PRC.
     */
    public static final Integer ceLocaleChinesePRC = new Integer(0x0804);
    /**
     * Chinese language, Singapore.
     */
    public static final Integer ceLocaleChineseSingapore = new Integer(0x1004);
    /**
     * Chinese language, Taiwan.
     */
    public static final Integer ceLocaleChineseTaiwan = new Integer(0x0404);

    /** 
     * Dutch is not country specific.
     */
    public static final Integer ceLocaleDutch = new Integer( 0x0013 );
    /** 
     * Dutch language, Netherlands.
     */
    public static final Integer ceLocaleDutchNetherlands = new Integer( 0x0413 );
    /**
     * Dutch language, Belgium.
     */
    public static final Integer ceLocaleDutchBelgium = new Integer( 0x0813 );

    /** 
     * Swedish is not country specific.
     */
    public static final Integer ceLocaleSwedish = new Integer( 0x001d );
    /** 
     * Swedish language, Finland.
     */
    public static final Integer ceLocaleSwedishFinland = new Integer( 0x081d );
    /**
     * Swedish language, Sweden.
     */
    public static final Integer ceLocaleSwedishSweden = new Integer( 0x041d );
    
    /** 
     * Albanian is not country specific.
     */
    public static final Integer ceLocaleAlbanian = new Integer(0x001c);
    /** 
     * Afrikaans is not country specific.
     */
    public static final Integer ceLocaleAfrikaans = new Integer(0x0036);
    /** 
     * Arabic is not country specific.
     */
    public static final Integer ceLocaleArabic = new Integer( 0x0001 );
    /** 
     * Armenian is not country specific.
     */
    public static final Integer ceLocaleArmenian = new Integer(0x002b);
    /** 
     * Azerbaijani is not country specific.
     */
    public static final Integer ceLocaleAzerbaijani = new Integer(0x002c);
    /** 
     * Basque is not country specific.
     */
    public static final Integer ceLocaleBasque = new Integer(0x002d);
    /** 
     * Belarusian is not country specific.
     */
    public static final Integer ceLocaleBelarusian = new Integer(0x0023);
    /** 
     * Bengali is not country specific.
     */
    public static final Integer ceLocaleBengali = new Integer(0x0045);
    /** 
     * Bosnia is not country specific.
     */
    public static final Integer ceLocaleBosnia = new Integer(0x001a);
    /** 
     * Bulgarian is not country specific.
     */
    public static final Integer ceLocaleBulgarian = new Integer(0x0002);
    /** 
     * Burmese is not country specific.
     */
    public static final Integer ceLocaleBurmese = new Integer(0x0055);
    /** 
     * Catalan is not country specific.
     */
    public static final Integer ceLocaleCatalan = new Integer(0x0003);
    /** 
     * Czech is not country specific.
     */
    public static final Integer ceLocaleCzech = new Integer(0x0005);
    /** 
     * Danish is not country specific.
     */
    public static final Integer ceLocaleDanish = new Integer(0x0006);
    /** 
     * Estonian is not country specific.
     */
    public static final Integer ceLocaleEstonian = new Integer(0x0025);
    /** 
     * Finnish is not country specific.
     */
    public static final Integer ceLocaleFinnish = new Integer(0x000b);
    /** 
     * Frisian is not country specific.
     */
    public static final Integer ceLocaleFrisian = new Integer(0x0062);
    /** 
     * Galician is not country specific.
     */
    public static final Integer ceLocaleGalician = new Integer(0x0056);
    /** 
     * Georgian is not country specific.
     */
    public static final Integer ceLocaleGeorgian = new Integer(0X37);
    /** 
     * Greek is not country specific.
     */
    public static final Integer ceLocaleGreek = new Integer(0x0008);
    /** 
     * Gujarati is not country specific.
     */
    public static final Integer ceLocaleGujarati = new Integer(0x0047);
    /** 
     * Hebrew is not country specific.
     */
    public static final Integer ceLocaleHebrew = new Integer(0x000d);
    /** 
     * Hindi is not country specific.
     */
    public static final Integer ceLocaleHindi = new Integer(0x0039);
    /** 
     * Hungarian is not country specific.
     */
    public static final Integer ceLocaleHungarian = new Integer(0x000e);
    /** 
     * Indonesian is not country specific.
     */
    public static final Integer ceLocaleIndonesian = new Integer(0x0021);
    /** 
     * Icelandic is not country specific.
     */
    public static final Integer ceLocaleIcelandic = new Integer(0x000f);
    /** 
     * Kazakh is not country specific.
     */
    public static final Integer ceLocaleKazakh = new Integer(0x003f);
    /** 
     * Kannada is not country specific.
     */
    public static final Integer ceLocaleKannada = new Integer(0x004b);
    /** 
     * Konkani is not country specific.
     */
    public static final Integer ceLocaleKonkani = new Integer(0x0057);
    /** 
     * Latvian is not country specific.
     */
    public static final Integer ceLocaleLatvian = new Integer(0x0026);
    /** 
     * Lithuanian is not country specific.
     */
    public static final Integer ceLocaleLithuanian = new Integer(0x0027);
    /** 
     * Malayalam is not country specific.
     */
    public static final Integer ceLocaleMalayalam = new Integer(0x004c);
    /** 
     * Mongolian is not country specific.
     */
    public static final Integer ceLocaleMongolian = new Integer(0x0050);
    /** 
     * Marathi is not country specific.
     */
    public static final Integer ceLocaleMarathi = new Integer(0x004e);
    /** 
     * Malay is not country specific.
     */
    public static final Integer ceLocaleMalay = new Integer(0x003e);
    /** 
     * Maltese is not country specific.
     */
    public static final Integer ceLocaleMaltese = new Integer(0x003a);
    /** 
     * Norwegian is not country specific.
     */
    public static final Integer ceLocaleNorwegian = new Integer(0x0014);
    /** 
     * North Sami is not country specific.
     */
    public static final Integer ceLocaleNorthernSami = new Integer(0x003b);
    /** 
     * Oriya is not country specific.
     */
    public static final Integer ceLocaleOriya = new Integer(0x0048);
    /** 
     * Persian language, Iran.
     */
    public static final Integer ceLocalePersianIran = new Integer(0x0429);
    /** 
     * Punjabi is not country specific.
     */
    public static final Integer ceLocalePunjabi = new Integer(0x0046);
    /** 
     * Polish is not country specific.
     */
    public static final Integer ceLocalePolish = new Integer(0x0015);
    /** 
     * Romanian is not country specific.
     */
    public static final Integer ceLocaleRomanian = new Integer(0x0018);
    /** 
     * Russian is not country specific.
     */
    public static final Integer ceLocaleRussian = new Integer(0x0019);
    /** 
     * Slovenian is not country specific.
     */
    public static final Integer ceLocaleSlovenian = new Integer(0x0024);
    /** 
     * Serbian is not country specific.
     */
    public static final Integer ceLocaleSerbian = new Integer(0x0C1A);
    /** 
     * Swahili is not country specific.
     */
    public static final Integer ceLocaleSwahili = new Integer(0x0041);
    /** 
     * Syriac is not country specific.
     */
    public static final Integer ceLocaleSyriac = new Integer(0x005a);
    /** 
     * Tamil is not country specific.
     */
    public static final Integer ceLocaleTamil = new Integer(0x0049);
    /** 
     * Tswana is not country specific.
     */
    public static final Integer ceLocaleTswana = new Integer(0x0032);
    /** 
     * Telugu is not country specific.
     */
    public static final Integer ceLocaleTelugu = new Integer(0x004a);
    /** 
     * Thai is not country specific.
     */
    public static final Integer ceLocaleThai = new Integer(0x001e);
    /** 
     * Turkmen is not country specific.
     */
    public static final Integer ceLocaleTurkmen = new Integer(0x0042);
    /** 
     * Turkish is not country specific.
     */
    public static final Integer ceLocaleTurkish = new Integer(0x001f);
    /** 
     * Ukrainian is not country specific.
     */
    public static final Integer ceLocaleUkrainian = new Integer(0x0022);
    /** 
     * Uzbek is not country specific.
     */
    public static final Integer ceLocaleUzbek = new Integer(0x0043);
    /** 
     * Vietnamese is not country specific.
     */
    public static final Integer ceLocaleVietnamese = new Integer(0x002a);
    /** 
     * Welsh is not country specific.
     */
    public static final Integer ceLocaleWelsh = new Integer(0x0052);
    /** 
     * Xhosa is not country specific.
     */
    public static final Integer ceLocaleXhosa = new Integer(0x0034);
    /** 
     * Zulu is not country specific.
     */
    public static final Integer ceLocaleZulu = new Integer(0x0035);
    
    /** 
     * Afrikaans language, South African.
     */
    public static final Integer ceLocaleAfrikaansSouthAfrica = new Integer(0x0436);
    /** 
     * Albanian language, Albania.
     */
    public static final Integer ceLocaleAlbanianAlbania = new Integer(0x041c);
    /** 
     * Arabic language, United Arab Emirates.
     */
    public static final Integer ceLocaleArabicUAE = new Integer(0x3801);
    /** 
     * Arabic language, Bahrain.
     */
    public static final Integer ceLocaleArabicBahrain = new Integer(0x3c01);
    /** 
     * Arabic language, Algeria.
     */
    public static final Integer ceLocaleArabicAlgeria = new Integer(0x1401);
    /** 
     * Arabic language, Egypt.
     */
    public static final Integer ceLocaleArabicEgypt = new Integer(0x0c01);
    /** 
     * Arabic language, Iraq.
     */
    public static final Integer ceLocaleArabicIraq = new Integer(0x0801);
    /** 
     * Arabic language, Jordan.
     */
    public static final Integer ceLocaleArabicJordan = new Integer(0x2c01);
    /** 
     * Arabic language, Kuwait.
     */
    public static final Integer ceLocaleArabicKuwait = new Integer(0x3401);
    /** 
     * Arabic language, Lebanon.
     */
    public static final Integer ceLocaleArabicLebanon = new Integer(0x3001);
    /** 
     * Arabic language, Libya.
     */
    public static final Integer ceLocaleArabicLibya = new Integer(0x1001);
    /** 
     * Arabic language, Morocco.
     */
    public static final Integer ceLocaleArabicMorocco = new Integer(0x1801);
    /** 
     * Arabic language, Oman.
     */
    public static final Integer ceLocaleArabicOman = new Integer(0x2001);
    /** 
     * Arabic language, Qatar.
     */
    public static final Integer ceLocaleArabicQatar = new Integer(0x4001);
    /** 
     * Arabic language, Saudi Arabia.
     */
    public static final Integer ceLocaleArabicSaudiArabia = new Integer(0x0401);
    /** 
     * Arabic language, Syria.
     */
    public static final Integer ceLocaleArabicSyria = new Integer(0x2801);
    /** 
     * Arabic language, Tunisia.
     */
    public static final Integer ceLocaleArabicTunisia = new Integer(0x1c01);
    /** 
     * Arabic language, Yemen.
     */
    public static final Integer ceLocaleArabicYemen = new Integer(0x2401);
    /** 
     * Armenian language, Armenia.
     */
    public static final Integer ceLocaleArmenianArmenia = new Integer(0x042b);
    /** 
     * Azerbaijani language, Azerbaijan.
     */
    public static final Integer ceLocaleAzerbaijaniAzerbaijan = new Integer(0x042c);
    /** 
     * Basque language, Spain.
     */
    public static final Integer ceLocaleBasqueSpain = new Integer(0x042d);
    /** 
     * Belarusian language, Belarus.
     */
    public static final Integer ceLocaleBelarusianBelarus = new Integer(0x0423);
    /** 
     * Bengali language, India.
     */
    public static final Integer ceLocaleBengaliIndia = new Integer(0x0445);
    /** 
     * Bosnia language, Bosnia and Herzegovina.
     */
    public static final Integer ceLocaleBosniaBosniaAndHerzegovina = new Integer(0x141a);
    /** 
     * Bulgarian language, Bulgaria
     */
    public static final Integer ceLocaleBulgarianBulgaria = new Integer(0x0402);
    /** 
     * Catalan language, Spain.
     */
    public static final Integer ceLocaleCatalanSpain = new Integer(0x0403);
    /** 
     * Croatian language, Croatia.
     */
    public static final Integer ceLocaleCroatianCroatia = new Integer(0x041a);
    /** 
     * Czech language, Czech Republic.
     */
    public static final Integer ceLocaleCzechCzechRepublic = new Integer(0x0405);
    /** 
     * Danish language, Denmark.
     */
    public static final Integer ceLocaleDanishDenmark = new Integer(0x0406);
    /** 
     * Estonian language, Estonia.
     */
    public static final Integer ceLocaleEstonianEstonia = new Integer(0x0425);
    /** 
     * Faroese language, Faroe Islands.
     */
    public static final Integer ceLocaleFaroeseFaroeIslands = new Integer(0x0438);
    /** 
     * Finnish language, Finland.
     */
    public static final Integer ceLocaleFinnishFinland = new Integer(0x040b);
    /** 
     * Galician language, Spain.
     */
    public static final Integer ceLocaleGalicianSpain = new Integer(0x0456);
    /** 
     * Georgian language, Georgia.
     */
    public static final Integer ceLocaleGeorgianGeorgia = new Integer(0x0437);
    /** 
     * Greek language, Greece.
     */
    public static final Integer ceLocaleGreekGreece = new Integer(0x0408);
    /** 
     * Gujarati language, India.
     */
    public static final Integer ceLocaleGujaratiIndia = new Integer(0x0447);
    /** 
     * Hebrew language, Israel.
     */
    public static final Integer ceLocaleHebrewIsrael = new Integer(0x040d);
    /**
     * Hindi language, India.
     */
    public static final Integer ceLocaleHindiIndia = new Integer(0x0439);
    /** 
     * Hungarian language, Hungary.
     */
    public static final Integer ceLocaleHungarianHungary = new Integer(0x040e);
    /** 
     * Icelandic language, Iceland.
     */
    public static final Integer ceLocaleIcelandicIceland = new Integer(0x040f);
    /** 
     * Indonesian language, Indonesia.
     */
    public static final Integer ceLocaleIndonesianIndonesia = new Integer(0x0421);
    /** 
     * Kazakh language, Kazakhstan.
     */
    public static final Integer ceLocaleKazakhKazakhstan = new Integer(0x043f);
    /** 
     * Kannada language, India.
     */
    public static final Integer ceLocaleKannadaIndia = new Integer(0x044b);
    /** 
     * Konkani language, India.
     */
    public static final Integer ceLocaleKonkaniIndia = new Integer(0x0457);
    /** 
     * Latvian language, Latvia.
     */
    public static final Integer ceLocaleLatvianLatvia = new Integer(0x0426);
    /** 
     * Lithuanian language, Lithuania.
     */
    public static final Integer ceLocaleLithuanianLithuania = new Integer(0x0427);
    /** 
     * Macedonian language, Macedonia.
     */
    public static final Integer ceLocaleMacedonianMacedonia = new Integer(0x042f);
    /** 
     * Malayalam language, India.
     */
    public static final Integer ceLocaleMalayalamIndia = new Integer(0x044c);
    /** 
     * Mongolian language, Mongolia.
     */
    public static final Integer ceLocaleMongolianMongolia = new Integer(0x0450);
    /** 
     * Marathi language, India.
     */
    public static final Integer ceLocaleMarathiIndia = new Integer(0x044e);
    /** 
     * Malay language, Malaysia.
     */
    public static final Integer ceLocaleMalayMalaysia = new Integer(0x043e);
    /** 
     * Malay language, Brunei.
     */
    public static final Integer ceLocaleMalayBrunei = new Integer(0x083e);
    /** 
     * Maltese language, Malta.
     */
    public static final Integer ceLocaleMalteseMalta = new Integer(0x043a);
    /** 
     * Norwegian language, Bokmal.
     */
    public static final Integer ceLocaleNorwegianBokmal = new Integer(0x0414);
    /** 
     * Norwegian language, Nynorsk.
     */
    public static final Integer ceLocaleNorwegianNynorsk = new Integer(0x0814);
    /** 
     * North Sami language, Norway.
     */
    public static final Integer ceLocaleNorthernSamiNorway = new Integer(0x043b);
    /** 
     * Punjabi language, India.
     */
    public static final Integer ceLocalePunjabiIndia = new Integer(0x0446);
    /** 
     * Polish language, Poland.
     */
    public static final Integer ceLocalePolishPoland = new Integer(0x0415);
    /** 
     * Romanian language, Romania.
     */
    public static final Integer ceLocaleRomanianRomania = new Integer(0x0418);
    /** 
     * Russian language, Russia.
     */
    public static final Integer ceLocaleRussianRussia = new Integer(0x0419);
    /**
     * Swahili language, Kenya.
     */
    public static final Integer ceLocaleSwahiliKenya = new Integer(0x0441);
    /** 
     * Slovak language, Slovakia.
     */
    public static final Integer ceLocaleSlovakSlovakia = new Integer(0x041b);
    /** 
     * Slovenian language, Slovenia.
     */
    public static final Integer ceLocaleSlovenianSlovenia = new Integer(0x0424);
    /** 
     * Serbian language, Serbia and Montenegro.
     */
    public static final Integer ceLocaleSerbianSerbiaAndMontenegro = new Integer(0x081a);
    /** 
     * Serbian language, Bosnia and Herzegovina.
     */
    public static final Integer ceLocaleSerbianBosniaAndHerzegovina = new Integer(0x181a);
    /** 
     * Syriac language, Syria.
     */
    public static final Integer ceLocaleSyriacSyria = new Integer(0x045a);
    /**
     * Tamil language, India.
     */
    public static final Integer ceLocaleTamilIndia = new Integer(0x0449);
    /** 
     * Thai language, Thailand.
     */
    public static final Integer ceLocaleThaiThailand = new Integer(0x041e);
    /**
     * Telugu language, India.
     */
    public static final Integer ceLocaleTeluguIndia = new Integer(0x044a);
    /** 
     * Turkish language, Turkey.
     */
    public static final Integer ceLocaleTurkishTurkey = new Integer(0x041f);
    /** 
     * Tswana language, South Africa.
     */
    public static final Integer ceLocaleTswanaSouthAfrica = new Integer(0x0432);
    /** 
     * Ukrainian language, Ukraine.
     */
    public static final Integer ceLocaleUkrainianUkraine = new Integer(0x0422);
    /** 
     * Uzbek language, Uzbekistan.
     */
    public static final Integer ceLocaleUzbekUzbekistan = new Integer(0x0443);
    /** 
     * Vietnamese language, Vietnam.
     */
    public static final Integer ceLocaleVietnameseVietnam = new Integer(0x042a);
    /** 
     * Welsh language, United Kingdom.
     */
    public static final Integer ceLocaleWelshUnitedKingdom = new Integer(0x452);
    /** 
     * Xhosa language, South Africa.
     */
    public static final Integer ceLocaleXhosaSouthAfrica = new Integer(0x434);
    /** 
     * Zulu language, South Africa.
     */
    public static final Integer ceLocaleZuluSouthAfrica = new Integer(0x435);
    
    
    // List of Locale constants
    
    public static final Locale GERMAN = Locale.GERMAN;
    /**
     * GERMAN_GERMANY reuses the JDK's de_DE constant. Locale compares by language, country and
     * variant, so any de_DE built elsewhere reaches the same map entries as this object.
     */
    public static final Locale GERMAN_GERMANY = Locale.GERMANY;
    /**
     * Locales built with new Locale are separate objects, but every map here keys on Locale.equals
     * and hashCode, so only the language, country and variant codes matter for a lookup, never
     * object identity.
     */
    public static final Locale GERMAN_SWITZERLAND = new Locale("de","CH");
    public static final Locale GERMAN_AUSTRIA = new Locale("de","AT");
    public static final Locale GERMAN_LUXEMBOURG = new Locale("de","LU");
    public static final Locale GERMAN_LIECHTENSTEIN = new Locale("de","LI");

    /**
     * ENGLISH has no country. The reverse map gives it the same ID as ENGLISH_US, and
     * convertToCountryLocale turns it into ENGLISH_US.
     */
    public static final Locale ENGLISH = Locale.ENGLISH;
    /**
     * Locale.US is en_US, the locale that convertToLocale returns for 0x0409. That value is held
     * by both ceLocaleEnglish and ceLocaleEnglishUS, so the two names share one map entry.
     */
    public static final Locale ENGLISH_US = Locale.US;
    /**
     * Locale.UK is en_GB and pairs with ceLocaleEnglishUK (0x0809) in both directions.
     */
    public static final Locale ENGLISH_UK = Locale.UK;
    public static final Locale ENGLISH_AUSTRALIA = new Locale("en","AU");
    /**
     * Locale.CANADA is en_CA. It is distinct from FRENCH_CANADA (fr_CA) because the language
     * fields differ, even though the country is the same.
     */
    public static final Locale ENGLISH_CANADA = Locale.CANADA;
    public static final Locale ENGLISH_NEWZEALAND = new Locale("en","NZ");
    public static final Locale ENGLISH_IRELAND = new Locale("en","IE");
    public static final Locale ENGLISH_SOUTHAFRICA = new Locale("en","ZA");
    public static final Locale ENGLISH_JAMAICA = new Locale("en","JM");
    /**
     * ENGLISH_CARIBBEAN is the same object as ENGLISH and has no country of its own. It gets no
     * separate key in the reverse map, and its ID 0x2409 ends up pointing at en_VI in the forward
     * map.
     */
    public static final Locale ENGLISH_CARIBBEAN = Locale.ENGLISH;
    /**
     * en_VI is what convertToLocale returns for 0x2409, because its put runs after the Caribbean
     * put for the same key and replaces it.
     */
    public static final Locale ENGLISH_VIRGINISLANDS = new Locale("en","VI");
    public static final Locale ENGLISH_BELIZE = new Locale("en","BZ");
    public static final Locale ENGLISH_TRINIDAD = new Locale("en","TT");
    public static final Locale ENGLISH_ZIMBABWE = new Locale("en","ZW");
    public static final Locale ENGLISH_PHILIPPINES = new Locale("en","PH");
    
    public static final Locale FRENCH = Locale.FRENCH;
    /**
     * Locale.FRANCE is fr_FR. The forward map gives fr_FR for 0x040c and plain fr only for the
     * group ID 0x000c. In the reverse map both fr and fr_FR lead back to 0x040c.
     */
    public static final Locale FRENCH_FRANCE = Locale.FRANCE; 
    /**
     * fr_BE pairs with ceLocaleFrenchBelgium (0x080c). A French locale whose country is not listed
     * in this block has no reverse entry and converts to -1.
     */
    public static final Locale FRENCH_BELGIUM = new Locale("fr","BE");
    /**
     * Locale.CANADA_FRENCH is fr_CA and pairs with ceLocaleFrenchCanada (0x0c0c) in both maps.
     */
    public static final Locale FRENCH_CANADA = Locale.CANADA_FRENCH;
    public static final Locale FRENCH_SWITZERLAND = new Locale("fr","CH");
    public static final Locale FRENCH_MONACO = new Locale("fr","MC");
    public static final Locale FRENCH_LUXEMBOURG = new Locale("fr", "LU");
    
    public static final Locale JAPANESE = Locale.JAPANESE;
    /**
     * Locale.JAPAN is ja_JP. Both it and JAPANESE convert to ceLocaleJapanese (0x0411), while the
     * group ID 0x0011 converts to plain ja.
     */
    public static final Locale JAPANESE_JAPAN = Locale.JAPAN;
    
    /**
     * SPANISH has no country and is equal to SPANISH_MODERN, so in every map the two are one key.
     * Whichever put for that key runs last decides the stored value.
     */
    public static final Locale SPANISH = new Locale("es","");
    /**
     * es_ES is the locale for ceLocaleSpanish (0x040a) in both directions. It is also the default
     * country locale for plain Spanish.
     */
    public static final Locale SPANISH_CASTILLIAN  = new Locale("es", "ES");
    /**
     * The Latin American Spanish constants below each pair with their own country ID. For example,
     * es_MX pairs with 0x080a in both maps.
     */
    public static final Locale SPANISH_MEXICO = new Locale("es","MX");
    /**
     * SPANISH_MODERN is equal to SPANISH, not a distinct locale. ceLocaleSpanishModern and
     * ceLocaleSpanishGroup therefore both come back from convertToLocale as plain es.
     */
    public static final Locale SPANISH_MODERN = new Locale("es", "");  // no country for now
    public static final Locale SPANISH_GUATEMALA = new Locale("es","GT");
    public static final Locale SPANISH_COSTARICA = new Locale("es","CR");
    public static final Locale SPANISH_PANAMA = new Locale("es","PA");
    public static final Locale SPANISH_DOMINICANREPUBLIC = new Locale("es","DO");
    public static final Locale SPANISH_VENEZUELA = new Locale("es","VE");
    public static final Locale SPANISH_COLOMBIA = new Locale("es","CO");
    public static final Locale SPANISH_PERU = new Locale("es","PE");
    public static final Locale SPANISH_ARGENTINA = new Locale("es","AR");
    public static final Locale SPANISH_ECUADOR = new Locale("es","EC");
    public static final Locale SPANISH_CHILE = new Locale("es","CL");
    public static final Locale SPANISH_URUGUAY = new Locale("es","UY");
    public static final Locale SPANISH_PARAGUAY = new Locale("es","PY");
    public static final Locale SPANISH_BOLIVIA = new Locale("es","BO");
    public static final Locale SPANISH_ELSALVADOR = new Locale("es","SV");
    public static final Locale SPANISH_HONDURAS = new Locale("es","HN");
    public static final Locale SPANISH_NICARAGUA = new Locale("es","NI");
    public static final Locale SPANISH_PUERTORICO = new Locale("es","PR");
    
    public static final Locale ITALIAN = Locale.ITALIAN;
    /**
     * Locale.ITALY is it_IT. ITALIAN and ITALIAN_ITALY both convert to ceLocaleItalian (0x0410),
     * while the group ID 0x0010 gives plain it.
     */
    public static final Locale ITALIAN_ITALY = Locale.ITALY;
    /**
     * it_CH pairs with ceLocaleItalianSwitzerland (0x0810). Its country matches GERMAN_SWITZERLAND
     * and FRENCH_SWITZERLAND, but the language keeps the three keys apart.
     */
    public static final Locale ITALIAN_SWITZERLAND = new Locale("it","CH");
    
    /**
     * PORTUGUESE (pt, no country) is the value left in the forward map for both 0x0016 and 0x0816.
     * A later put for 0x0816 replaces the earlier pt_PT value.
     */
    public static final Locale PORTUGUESE = new Locale("pt","");
    /**
     * pt_PT is a reverse-map key for ceLocalePortuguese (0x0816), but convertToLocale(0x0816)
     * returns plain pt, so pt_PT does not round-trip.
     */
    public static final Locale PORTUGUESE_PORTUGAL = new Locale("pt", "PT");
    /**
     * pt_BR pairs with ceLocalePortugueseBrazilian (0x0416). PORTUGUESE_BRAZIL further down is an
     * equal Locale, so it reaches the same entries.
     */
    public static final Locale PORTUGUESE_BRAZILIAN = new Locale("pt", "BR");
    
    /**
     * CHINESE (zh) is what ID 0x0004 yields. It converts back to the PRC ID 0x0804, so
     * convertToID(convertToLocale(4)) is 0x0804, not 4.
     */
    public static final Locale CHINESE = Locale.CHINESE;
    /**
     * zh_HK and zh_MO use the region codes HK and MO. They pair with 0x0c04 and 0x1404
     * respectively.
     */
    public static final Locale CHINESE_HONGKONG = new Locale("zh","HK");
    public static final Locale CHINESE_MACAU = new Locale("zh","MO");
    /**
     * Locale.PRC is zh_CN. It pairs with 0x0804 and is also the default country locale for plain
     * Chinese.
     */
    public static final Locale CHINESE_PRC  = Locale.PRC;
    public static final Locale CHINESE_SINGAPORE = new Locale("zh","SG");
    /**
     * Locale.TAIWAN is zh_TW, paired with ceLocaleChineseTaiwan (0x0404) in both maps.
     */
    public static final Locale CHINESE_TAIWAN = Locale.TAIWAN;
    
    /**
     * KOREAN and KOREAN_KOREA (ko_KR) both convert to ceLocaleKorean (0x0412). The group ID 0x0012
     * gives plain ko.
     */
    public static final Locale KOREAN= Locale.KOREAN;
    public static final Locale KOREAN_KOREA = Locale.KOREA;
    
    /**
     * DUTCH converts to the Netherlands ID 0x0413 rather than to ceLocaleDutch (0x0013), although
     * 0x0013 still yields DUTCH in the forward direction.
     */
    public static final Locale DUTCH = new Locale("nl","");
    public static final Locale DUTCH_NETHERLANDS = new Locale("nl", "NL");
    /**
     * nl_BE pairs with ceLocaleDutchBelgium (0x0813) in both maps.
     */
    public static final Locale DUTCH_BELGIUM = new Locale("nl","BE");

    /**
     * Plain Swedish converts to the Sweden ID 0x041d. The language-only ID 0x001d yields this
     * locale.
     */
    public static final Locale SWEDISH = new Locale("sv","");
    public static final Locale SWEDISH_FINLAND = new Locale("sv", "FI");
    /**
     * In sv_SE the country code SE is a separate field from the language code se used by
     * NORTHERNSAMI, so the two never collide as keys.
     */
    public static final Locale SWEDISH_SWEDEN = new Locale("sv","SE");
    
    /**
     * RUSSIAN is one of the bare languages given a default country locale, ru_RU, in the third
     * map.
     */
    public static final Locale RUSSIAN = new Locale("ru","");

    public static final Locale POLISH = new Locale("pl","");
    /**
     * Language-only locales such as ALBANIAN are built with no country. They match only lookups
     * that also lack a country, while sq_AL goes to ALBANIAN_ALBANIA's own entry.
     */
    public static final Locale ALBANIAN = new Locale("sq","");
    public static final Locale AFRIKAANS = new Locale("af","");
    /**
     * Plain ARABIC pairs with ceLocaleArabic (0x0001). It has no default country entry, so
     * convertToCountryLocale returns ar unchanged.
     */
    public static final Locale ARABIC = new Locale( "ar", "" );
    public static final Locale ARMENIAN = new Locale("hy","");
    public static final Locale AZERBAIJANI = new Locale("az","");
    public static final Locale BASQUE = new Locale("eu","");
    public static final Locale BELARUSIAN = new Locale("be","");
    public static final Locale BENGALI = new Locale("bn", "");
    public static final Locale BOSNIA = new Locale("bs", "");
    public static final Locale BULGARIAN = new Locale("bg", "");
    public static final Locale CATALAN = new Locale("ca", "");
    public static final Locale CROATIAN = new Locale("hr", "");
    public static final Locale CZECH = new Locale("cs", "");
    public static final Locale DANISH = new Locale("da", "");
    public static final Locale ESTONIAN = new Locale("et", "");
    public static final Locale FINNISH = new Locale("fi", "");
    public static final Locale FRISIAN = new Locale("fy", "");
    public static final Locale GALICIAN = new Locale("gl", "");
    public static final Locale GEORGIAN = new Locale("ka", "");
    public static final Locale GREEK = new Locale("el", "");
    public static final Locale GUJARATI = new Locale("gu", "");
    public static final Locale HEBREW = new Locale("he", "");
    public static final Locale HINDI = new Locale("hi", "");
    public static final Locale HUNGARIAN = new Locale("hu", "");
    public static final Locale INDONESIAN = new Locale("id", "");
    public static final Locale ICELANDIC = new Locale("is", "");
    public static final Locale KAZAKH = new Locale("kk", "");
    public static final Locale KANNADA = new Locale("kn", "");
    /**
     * KONKANI and SYRIAC use three-letter language codes (kok, syr), which Locale accepts. A
     * lookup must use the same three-letter code to match.
     */
    public static final Locale KONKANI = new Locale("kok", "");
    public static final Locale LATVIAN = new Locale("lv", "");
    public static final Locale LITHUANIAN = new Locale("lt", "");
    public static final Locale MALAYALAM = new Locale("ml", "");
    public static final Locale MONGOLIAN = new Locale("mn", "");
    public static final Locale MARATHI = new Locale("mr", "");
    public static final Locale MALAY = new Locale("ms", "");
    public static final Locale MALTESE = new Locale("mt", "");
    /**
     * NORWEGIAN uses the code no. convertToID's nb/nn rewrite does not touch it, so a bare no
     * matches this entry and converts to 0x0014.
     */
    public static final Locale NORWEGIAN = new Locale("no", "");
    /**
     * Here se is a language code, not the SE country code of SWEDISH_SWEDEN, because a Locale
     * keeps language and country in separate fields.
     */
    public static final Locale NORTHERNSAMI  = new Locale("se", "");
    public static final Locale PUNJABI = new Locale("pa", "");
    public static final Locale ROMANIAN = new Locale("ro", "");
    public static final Locale SLOVENIAN = new Locale("sl", "");
    /**
     * SERBIAN (sr) pairs with ceLocaleSerbian (0x0C1A) in both directions.
     */
    public static final Locale SERBIAN = new Locale("sr", "");
    public static final Locale SWAHILI = new Locale("sw", "");
    public static final Locale SYRIAC = new Locale("syr", "");
    public static final Locale TAMIL = new Locale("ta", "");
    public static final Locale TELUGU = new Locale("te", "");
    public static final Locale THAI = new Locale("th", "");
    public static final Locale TURKMEN = new Locale("tk", "");
    public static final Locale TSWANA = new Locale("tn", "");
    public static final Locale TURKISH = new Locale("tr", "");
    public static final Locale UKRAINIAN = new Locale("uk", "");
    public static final Locale UZBEK = new Locale("uz", "");
    public static final Locale VIETNAMESE = new Locale("vi", "");
    public static final Locale WELSH = new Locale("cy", "");
    public static final Locale XHOSA = new Locale("xh", "");
    /**
     * ZULU ends the language-only constants. Each is a lookup key only for input whose country is
     * also absent.
     */
    public static final Locale ZULU = new Locale("zu", "");
    
    /**
     * Country-specific locales follow. A lookup must match both language and country, so af_ZA
     * finds its own entry and an Afrikaans locale with another country does not fall back to plain
     * af.
     */
    public static final Locale AFRIKAANS_SOUTHAFRICA = new Locale("af","ZA");
    public static final Locale ALBANIAN_ALBANIA = new Locale("sq","AL");
    public static final Locale ARMENIAN_ARMENIA = new Locale("hy","AM");

    /**
     * Arabic country locales each pair with a separate country ID. For example, ar_EG pairs with
     * 0x0c01 and ar_SA with 0x0401.
     */
    public static final Locale ARABIC_UAE = new Locale( "ar", "AE" );
    public static final Locale ARABIC_BAHRAIN = new Locale( "ar", "BH" );
    public static final Locale ARABIC_ALGERIA = new Locale( "ar", "DZ" );
    public static final Locale ARABIC_EGYPT = new Locale( "ar", "EG" );
    public static final Locale ARABIC_IRAQ = new Locale( "ar", "IQ" );
    public static final Locale ARABIC_JORDAN = new Locale( "ar", "JO" );
    public static final Locale ARABIC_KUWAIT = new Locale( "ar", "KW" );
    public static final Locale ARABIC_LEBANON = new Locale( "ar", "LB" );
    public static final Locale ARABIC_LIBYA = new Locale( "ar", "LY" );
    public static final Locale ARABIC_MOROCCO = new Locale( "ar", "MA" );
    public static final Locale ARABIC_OMAN = new Locale( "ar", "OM" );
    public static final Locale ARABIC_QATAR = new Locale( "ar", "QA" );
    public static final Locale ARABIC_SAUDIARABIA = new Locale( "ar", "SA" );
    public static final Locale ARABIC_SYRIA = new Locale( "ar", "SY" );
    public static final Locale ARABIC_TUNISIA = new Locale( "ar", "TN" );
    public static final Locale ARABIC_YEMEN = new Locale( "ar", "YE" );

    /**
     * az_AZ pairs with ceLocaleAzerbaijaniAzerbaijan (0x042c), while plain az pairs with the
     * language-only ID 0x002c.
     */
    public static final Locale AZERBAIJANI_AZERBAIJAN = new Locale("az","AZ");
    public static final Locale BASQUE_SPAIN = new Locale("eu","ES");
    public static final Locale BELARUSIAN_BELARUS = new Locale("be","BY");
    public static final Locale BENGALI_INDIA = new Locale("bn", "IN");
    /**
     * bs_BA pairs with ceLocaleBosniaBosniaAndHerzegovina (0x141a). SERBIAN_BOSNIA_HERZEGOVINA
     * shares the country BA but has language sr, so it is a separate key.
     */
    public static final Locale BOSNIA_BOSNIA_HERZEGOVINA = new Locale("bs", "BA");
    public static final Locale BULGARIAN_BULGARIA = new Locale("bg", "BG");
    public static final Locale CATALAN_SPAIN = new Locale("ca", "ES");
    /**
     * hr_HR pairs with ceLocaleCroatianCroatia (0x041a) in both maps.
     */
    public static final Locale CROATIAN_CROATIA = new Locale("hr", "HR");
    public static final Locale CZECH_CZECHREPUBLIC = new Locale("cs", "CZ");
    public static final Locale DANISH_DENMARK = new Locale("da", "DK");
    public static final Locale ESTONIAN_ESTONIA = new Locale("et", "EE");
    /**
     * fo_FO is the only Faroese locale, paired with 0x0438. No language-only Faroese entry exists
     * in either map.
     */
    public static final Locale FAROESE_FAROEISLANDS = new Locale("fo", "FO");
    public static final Locale FINNISH_FINLAND = new Locale("fi", "FI");
    public static final Locale FRISIAN_NETHERLANDS = new Locale("fy", "NL");
    public static final Locale GALICIAN_SPAIN = new Locale("gl", "ES");
    public static final Locale GEORGIAN_GEORGIA = new Locale("ka", "GE");
    public static final Locale GREEK_GREECE = new Locale("el", "GR");
    public static final Locale GUJARATI_INDIA = new Locale("gu", "IN");
    public static final Locale HEBREW_ISRAEL = new Locale("he", "IL");
    public static final Locale HINDI_INDIA = new Locale("hi", "IN");
    public static final Locale HUNGARIAN_HUNGARY = new Locale("hu", "HU");
    public static final Locale ICELANDIC_ICELAND = new Locale("is", "IS");
    public static final Locale INDONESIAN_INDONESIA = new Locale("id", "ID");
    public static final Locale KAZAKH_KAZAKHSTAN = new Locale("kk", "KZ");
    public static final Locale KANNADA_INDIA = new Locale("kn", "IN");
    public static final Locale KONKANI_INDIA = new Locale("kok", "IN");
    public static final Locale LATVIAN_LATVIA = new Locale("lv", "LV");
    public static final Locale LITHUANIAN_LITHUANIA = new Locale("lt", "LT");
    /**
     * mk_MK is the only Macedonian locale. Its reverse put sits among the language-only entries
     * but keeps the country MK, so only mk_MK converts to 0x042f.
     */
    public static final Locale MACEDONIAN_MACEDONIA = new Locale("mk", "MK");
    public static final Locale MALAYALAM_INDIA = new Locale("ml", "IN");
    public static final Locale MONGOLIAN_MONGOLIA = new Locale("mn", "MN");
    public static final Locale MARATHI_INDIA = new Locale("mr", "IN");
    public static final Locale MALAY_MALAYSIA = new Locale("ms", "MY");
    /**
     * ms_BN pairs with 0x083e. Plain ms converts to the Malaysia ID rather than to the
     * language-only ID.
     */
    public static final Locale MALAY_BRUNEI = new Locale("ms", "BN"); 
    public static final Locale MALTESE_MALTA = new Locale("mt", "MT");
    /**
     * se_NO pairs with ceLocaleNorthernSamiNorway (0x043b). The language here is se and the
     * country is NO.
     */
    public static final Locale NORTHERNSAMI_NORWAY = new Locale("se", "NO");
    /**
     * nb_NO and nn_NO are the exact keys that convertToID rewrites every nb or nn input into,
     * whatever country the input carried.
     */
    public static final Locale NORWEGIAN_BOKMAL = new Locale("nb", "NO");
    public static final Locale NORWEGIAN_NYNORSK = new Locale("nn", "NO");
    /**
     * fa_IR is the only Persian locale and pairs with 0x0429. A bare fa finds no entry in either
     * map.
     */
    public static final Locale PERSIAN_IRAN = new Locale("fa", "IR");
    public static final Locale PUNJABI_INDIA = new Locale("pa", "IN");
    public static final Locale POLISH_POLAND = new Locale("pl", "PL");
    /**
     * PORTUGUESE_BRAZIL equals PORTUGUESE_BRAZILIAN, so it reaches the same entries even though no
     * put names it.
     */
    public static final Locale PORTUGUESE_BRAZIL = new Locale("pt", "BR");
    public static final Locale ROMANIAN_ROMANIA = new Locale("ro", "RO");
    public static final Locale RUSSIAN_RUSSIA = new Locale("ru", "RU");
    public static final Locale SWAHILI_KENYA = new Locale("sw", "KE");
    public static final Locale SLOVAK_SLOVAKIA = new Locale("sk", "SK");
    public static final Locale SLOVENIAN_SLOVENIA = new Locale("sl", "SI");
    /**
     * sr_CS pairs with ceLocaleSerbianSerbiaAndMontenegro (0x081a), and sr_BA with 0x181a.
     */
    public static final Locale SERBIAN_SERBIA_MONTENEGRO = new Locale("sr", "CS");
    public static final Locale SERBIAN_BOSNIA_HERZEGOVINA = new Locale("sr", "BA");
    /**
     * syr_SY combines the three-letter language code with a two-letter country. It pairs with
     * 0x045a.
     */
    public static final Locale SYRIAC_SYRIA = new Locale("syr", "SY");
    public static final Locale TAMIL_INDIA = new Locale("ta", "IN");
    public static final Locale THAI_THAILAND = new Locale("th", "TH");
    public static final Locale TELUGU_INDIA = new Locale("te", "IN");
    public static final Locale TURKMEN_TURKMENISTAN = new Locale("tk", "TM");
    public static final Locale TSWANA_SOUTH_AFRICA = new Locale("tn", "ZA");
    public static final Locale TURKISH_TURKEY = new Locale("tr", "TR");
    public static final Locale UKRAINIAN_UKRAINE = new Locale("uk", "UA");
    public static final Locale UZBEK_UZBEKISTAN = new Locale("uz", "UZ");
    public static final Locale VIETNAMESE_VIETNAM = new Locale("vi", "VN");
    /**
     * cy_GB shares its country GB with Locale.UK, but its language cy makes it a separate key
     * paired with 0x452.
     */
    public static final Locale WELSH_UNITEDKINGDOM = new Locale("cy", "GB");
    public static final Locale XHOSA_SOUTHAFRICA = new Locale("xh", "ZA");
    public static final Locale ZULU_SOUTHAFRICA = new Locale("zu", "ZA");
    
    
    // 
    // static members
    // maps between locale ids and locales
    
    /**
     * Map Locale IDs to Locales.
     */
    private static HashMap m_idToLocaleMap;

    /**
     * Map Locales to Locale IDs.
     */
    private static HashMap m_localeToIdMap;

    /**
     * Map general language Locales to Language-Country locales.
     */
    private static HashMap m_langToDefaultCountryLocalMap;
    
    
    // Builds the lookup maps between locale IDs (Integer objects) and locales
    static {
    	  
    	  // First, build the ID to locale map.
    	  if (m_idToLocaleMap == null) {
    		  // The ID-to-locale map is filled with Integer keys. HashMap matches keys by equals,
    		  // so later lookups with a freshly boxed int find these entries. The capacity of 250
    		  // is only an initial size, and the map grows if needed.
    		  m_idToLocaleMap = new HashMap(250);
    		  
    		  // User default and System default locales are not added here.
    		  m_idToLocaleMap.put(ceLocaleGermanGroup, GERMAN);
    		  // ceLocaleGermanGermany holds the same value 0x0407 as ceLocaleGerman, so this one
    		  // entry serves both names and yields de_DE. The group ID 7, put just before, yields
    		  // plain de.
    		  m_idToLocaleMap.put(ceLocaleGermanGermany, GERMAN_GERMANY);
    		  m_idToLocaleMap.put(ceLocaleGermanSwitzerland, GERMAN_SWITZERLAND);
    		  m_idToLocaleMap.put(ceLocaleGermanLuxembourg, GERMAN_LUXEMBOURG);
    		  m_idToLocaleMap.put(ceLocaleGermanLiechtenstein, GERMAN_LIECHTENSTEIN);
    		  // Each German country ID yields a German locale with that country. For example,
    		  // 0x0c07 gives de_AT.
    		  m_idToLocaleMap.put(ceLocaleGermanAustria, GERMAN_AUSTRIA);
    		  // Group IDs map to the bare language: 0x0009 gives en, while the English country IDs
    		  // below give locales that carry a country.
    		  m_idToLocaleMap.put(ceLocaleEnglishGroup, ENGLISH);
    		  m_idToLocaleMap.put(ceLocaleEnglishAustralia, ENGLISH_AUSTRALIA);
    		  m_idToLocaleMap.put(ceLocaleEnglishBelize, ENGLISH_BELIZE);
    		  m_idToLocaleMap.put(ceLocaleEnglishCanada, ENGLISH_CANADA);
    		  // ceLocaleEnglishCaribbean and ceLocaleEnglishVirginIslands are both 0x2409. The
    		  // next put replaces this one, so convertToLocale(0x2409) returns en_VI, not plain
    		  // en.
    		  m_idToLocaleMap.put(ceLocaleEnglishCaribbean, ENGLISH_CARIBBEAN);
    		  m_idToLocaleMap.put(ceLocaleEnglishVirginIslands, ENGLISH_VIRGINISLANDS);
    		  m_idToLocaleMap.put(ceLocaleEnglishIreland, ENGLISH_IRELAND);
    		  m_idToLocaleMap.put(ceLocaleEnglishJamaica, ENGLISH_JAMAICA);
    		  m_idToLocaleMap.put(ceLocaleEnglishNewZealand, ENGLISH_NEWZEALAND);
    		  m_idToLocaleMap.put(ceLocaleEnglishPhilippines, ENGLISH_PHILIPPINES);
    		  m_idToLocaleMap.put(ceLocaleEnglishSouthAfrica, ENGLISH_SOUTHAFRICA);
    		  m_idToLocaleMap.put(ceLocaleEnglishTrinidad, ENGLISH_TRINIDAD);
    		  m_idToLocaleMap.put(ceLocaleEnglishUK, ENGLISH_UK);
    		  // 0x0409, shared by ceLocaleEnglish and ceLocaleEnglishUS, resolves to en_US.
    		  m_idToLocaleMap.put(ceLocaleEnglishUS, ENGLISH_US);
    		  m_idToLocaleMap.put(ceLocaleEnglishZimbabwe, ENGLISH_ZIMBABWE);
    		  // The French group ID 0x000c yields plain fr, and ceLocaleFrench (0x040c) on the
    		  // next line yields fr_FR.
    		  m_idToLocaleMap.put(ceLocaleFrenchGroup, FRENCH);
    		  m_idToLocaleMap.put(ceLocaleFrench, FRENCH_FRANCE);
    		  m_idToLocaleMap.put(ceLocaleFrenchBelgium, FRENCH_BELGIUM);
    		  m_idToLocaleMap.put(ceLocaleFrenchCanada, FRENCH_CANADA);
    		  // Monaco and Luxembourg are 0x180c and 0x140c. Each key is distinct, so the order of
    		  // these puts does not matter.
    		  m_idToLocaleMap.put(ceLocaleFrenchMonaco, FRENCH_MONACO);
    		  m_idToLocaleMap.put(ceLocaleFrenchLuxembourg, FRENCH_LUXEMBOURG);
    		  m_idToLocaleMap.put(ceLocaleFrenchSwitzerland, FRENCH_SWITZERLAND);
    		  m_idToLocaleMap.put(ceLocaleJapaneseGroup, JAPANESE);
    		  // ceLocaleJapanese (0x0411) yields ja_JP, and the group ID 0x0011 above yields plain
    		  // ja.
    		  m_idToLocaleMap.put(ceLocaleJapanese, JAPANESE_JAPAN);
    		  m_idToLocaleMap.put(ceLocaleSpanishGroup, SPANISH);
    		  // ceLocaleSpanish (0x040a) yields es_ES. The group ID 0x000a and
    		  // ceLocaleSpanishModern (0x0C0a) both yield plain es.
    		  m_idToLocaleMap.put(ceLocaleSpanish, SPANISH_CASTILLIAN);
    		  m_idToLocaleMap.put(ceLocaleSpanishArgentina, SPANISH_ARGENTINA);
    		  m_idToLocaleMap.put(ceLocaleSpanishBolivia, SPANISH_BOLIVIA);
    		  m_idToLocaleMap.put(ceLocaleSpanishChile, SPANISH_CHILE);
    		  m_idToLocaleMap.put(ceLocaleSpanishColombia, SPANISH_COLOMBIA);
    		  m_idToLocaleMap.put(ceLocaleSpanishCostaRica, SPANISH_COSTARICA);
    		  m_idToLocaleMap.put(ceLocaleSpanishDominicanRepublic, SPANISH_DOMINICANREPUBLIC);
    		  m_idToLocaleMap.put(ceLocaleSpanishEcuador, SPANISH_ECUADOR);
    		  m_idToLocaleMap.put(ceLocaleSpanishElSalvador, SPANISH_ELSALVADOR);
    		  m_idToLocaleMap.put(ceLocaleSpanishGuatemala, SPANISH_GUATEMALA);
    		  m_idToLocaleMap.put(ceLocaleSpanishHonduras, SPANISH_HONDURAS);
    		  m_idToLocaleMap.put(ceLocaleSpanishMexico, SPANISH_MEXICO);
    		  // Modern Spanish has no country locale here, so its ID gives the same es object as
    		  // the Spanish group ID.
    		  m_idToLocaleMap.put(ceLocaleSpanishModern, SPANISH);
    		  m_idToLocaleMap.put(ceLocaleSpanishNicaragua, SPANISH_NICARAGUA);
    		  m_idToLocaleMap.put(ceLocaleSpanishPanama, SPANISH_PANAMA);
    		  m_idToLocaleMap.put(ceLocaleSpanishParaguay, SPANISH_PARAGUAY);
    		  m_idToLocaleMap.put(ceLocaleSpanishPeru, SPANISH_PERU);
    		  m_idToLocaleMap.put(ceLocaleSpanishPuertoRico, SPANISH_PUERTORICO);
    		  m_idToLocaleMap.put(ceLocaleSpanishUruguay, SPANISH_URUGUAY);
    		  m_idToLocaleMap.put(ceLocaleSpanishVenezuela, SPANISH_VENEZUELA);
    		  m_idToLocaleMap.put(ceLocaleItalianGroup, ITALIAN);
    		  m_idToLocaleMap.put(ceLocaleItalian, ITALIAN_ITALY);
    		  m_idToLocaleMap.put(ceLocaleItalianSwitzerland, ITALIAN_SWITZERLAND);
    		  m_idToLocaleMap.put(ceLocalePortugueseGroup, PORTUGUESE);
    		  // ceLocalePortuguese is 0x0816 and is mapped to pt_PT here, but a put in the
    		  // language-only block below reuses this key and replaces the value.
    		  m_idToLocaleMap.put(ceLocalePortuguese, PORTUGUESE_PORTUGAL);
    		  // ceLocalePortugueseBrazilian (0x0416) yields pt_BR, and this entry is not replaced
    		  // later.
    		  m_idToLocaleMap.put(ceLocalePortugueseBrazilian, PORTUGUESE_BRAZILIAN);
    		  // ceLocaleChinese is the language-only ID 0x0004 and yields zh. The Chinese country
    		  // IDs below each yield their own zh locale with a region.
    		  m_idToLocaleMap.put(ceLocaleChinese, CHINESE);
    		  m_idToLocaleMap.put(ceLocaleChineseHongKong, CHINESE_HONGKONG);
    		  m_idToLocaleMap.put(ceLocaleChineseMacau, CHINESE_MACAU);
    		  m_idToLocaleMap.put(ceLocaleChinesePRC, CHINESE_PRC);
    		  m_idToLocaleMap.put(ceLocaleChineseSingapore, CHINESE_SINGAPORE);
    		  m_idToLocaleMap.put(ceLocaleChineseTaiwan, CHINESE_TAIWAN);
    		  m_idToLocaleMap.put(ceLocaleKoreanGroup, KOREAN);
    		  m_idToLocaleMap.put(ceLocaleKorean, KOREAN_KOREA);
    		  // ceLocaleDutch (0x0013) yields plain nl, but the reverse map sends nl to 0x0413
    		  // instead.
    		  m_idToLocaleMap.put(ceLocaleDutch, DUTCH);
    		  m_idToLocaleMap.put(ceLocaleDutchNetherlands, DUTCH_NETHERLANDS);
    		  m_idToLocaleMap.put(ceLocaleDutchBelgium, DUTCH_BELGIUM);
    		  // ceLocaleSwedish (0x001d) yields plain sv. sv_FI and sv_SE follow with their own
    		  // IDs.
    		  m_idToLocaleMap.put(ceLocaleSwedish, SWEDISH);
    		  m_idToLocaleMap.put(ceLocaleSwedishFinland, SWEDISH_FINLAND);
    		  m_idToLocaleMap.put(ceLocaleSwedishSweden, SWEDISH_SWEDEN);
    		    		  
    		  // Language-only IDs follow, each giving a locale with no country. For example,
    		  // 0x0036 gives plain af.
    		  m_idToLocaleMap.put(ceLocaleAfrikaans, AFRIKAANS);
    		  m_idToLocaleMap.put(ceLocaleAlbanian, ALBANIAN);
    		  m_idToLocaleMap.put(ceLocaleArabic, ARABIC);
    		  m_idToLocaleMap.put(ceLocaleArmenian, ARMENIAN);
    		  m_idToLocaleMap.put(ceLocaleAzerbaijani, AZERBAIJANI);
    		  m_idToLocaleMap.put(ceLocaleBasque, BASQUE);
    		  m_idToLocaleMap.put(ceLocaleBengali, BENGALI);
    		  m_idToLocaleMap.put(ceLocaleBelarusian, BELARUSIAN);
    		  m_idToLocaleMap.put(ceLocaleBosnia, BOSNIA);
    		  m_idToLocaleMap.put(ceLocaleBulgarian, BULGARIAN);
    		  m_idToLocaleMap.put(ceLocaleCatalan, CATALAN);
    		  m_idToLocaleMap.put(ceLocaleCzech, CZECH);
    		  m_idToLocaleMap.put(ceLocaleDanish, DANISH);
    		  m_idToLocaleMap.put(ceLocaleEstonian, ESTONIAN);
    		  m_idToLocaleMap.put(ceLocaleFinnish, FINNISH);
    		  m_idToLocaleMap.put(ceLocaleFrisian, FRISIAN);
    		  m_idToLocaleMap.put(ceLocaleGalician, GALICIAN);
    		  // ceLocaleGeorgian is written 0X37, which Java reads as 0x0037; the capital X
    		  // changes nothing. This ID yields plain ka.
    		  m_idToLocaleMap.put(ceLocaleGeorgian, GEORGIAN);
    		  m_idToLocaleMap.put(ceLocaleGreek, GREEK);
    		  m_idToLocaleMap.put(ceLocaleGujarati, GUJARATI);
    		  m_idToLocaleMap.put(ceLocaleHebrew, HEBREW);
    		  m_idToLocaleMap.put(ceLocaleHindi, HINDI);
    		  m_idToLocaleMap.put(ceLocaleHungarian, HUNGARIAN);
    		  m_idToLocaleMap.put(ceLocaleIndonesian, INDONESIAN);
    		  m_idToLocaleMap.put(ceLocaleIcelandic, ICELANDIC);
    		  m_idToLocaleMap.put(ceLocaleKazakh, KAZAKH);
    		  m_idToLocaleMap.put(ceLocaleKannada, KANNADA);
    		  m_idToLocaleMap.put(ceLocaleKonkani, KONKANI);
    		  m_idToLocaleMap.put(ceLocaleLatvian, LATVIAN);
    		  m_idToLocaleMap.put(ceLocaleLithuanian, LITHUANIAN);
    		  m_idToLocaleMap.put(ceLocaleMalayalam, MALAYALAM);
    		  m_idToLocaleMap.put(ceLocaleMongolian, MONGOLIAN);
    		  m_idToLocaleMap.put(ceLocaleMarathi, MARATHI);
    		  m_idToLocaleMap.put(ceLocaleMalay, MALAY);
    		  m_idToLocaleMap.put(ceLocaleMaltese, MALTESE);
    		  // ceLocaleNorwegian (0x0014) yields no. The Bokmal and Nynorsk IDs further down
    		  // yield nb_NO and nn_NO.
    		  m_idToLocaleMap.put(ceLocaleNorwegian, NORWEGIAN);
    		  m_idToLocaleMap.put(ceLocaleNorthernSami, NORTHERNSAMI);
    		  m_idToLocaleMap.put(ceLocalePunjabi, PUNJABI);
    		  m_idToLocaleMap.put(ceLocalePolish, POLISH);
    		  // ceLocalePortuguese is 0x0816, already mapped to pt_PT above. This put replaces
    		  // that value, so convertToLocale(0x0816) returns plain pt, the same as the group ID
    		  // 0x0016.
    		  m_idToLocaleMap.put(ceLocalePortuguese, PORTUGUESE);
    		  m_idToLocaleMap.put(ceLocaleRomanian, ROMANIAN);
    		  m_idToLocaleMap.put(ceLocaleRussian, RUSSIAN);
    		  m_idToLocaleMap.put(ceLocaleSlovenian, SLOVENIAN);
    		  // ceLocaleSerbian (0x0C1A) yields plain sr, while the Serbian country IDs 0x081a and
    		  // 0x181a yield sr_CS and sr_BA.
    		  m_idToLocaleMap.put(ceLocaleSerbian, SERBIAN);
    		  m_idToLocaleMap.put(ceLocaleSwahili, SWAHILI);
    		  m_idToLocaleMap.put(ceLocaleSyriac, SYRIAC);
    		  m_idToLocaleMap.put(ceLocaleTamil, TAMIL);
    		  m_idToLocaleMap.put(ceLocaleTelugu, TELUGU);
    		  m_idToLocaleMap.put(ceLocaleThai, THAI);
    		  m_idToLocaleMap.put(ceLocaleTurkmen, TURKMEN);
    		  m_idToLocaleMap.put(ceLocaleTswana, TSWANA);
    		  m_idToLocaleMap.put(ceLocaleTurkish, TURKISH);
    		  m_idToLocaleMap.put(ceLocaleUkrainian, UKRAINIAN);
    		  m_idToLocaleMap.put(ceLocaleUzbek, UZBEK);
    		  m_idToLocaleMap.put(ceLocaleVietnamese, VIETNAMESE);
    		  m_idToLocaleMap.put(ceLocaleWelsh, WELSH);
    		  m_idToLocaleMap.put(ceLocaleXhosa, XHOSA);
    		  m_idToLocaleMap.put(ceLocaleZulu, ZULU);

    		  // Country-specific IDs follow, each yielding a locale with both language and
    		  // country. For example, 0x0436 gives af_ZA.
    		  m_idToLocaleMap.put(ceLocaleAfrikaansSouthAfrica, AFRIKAANS_SOUTHAFRICA);
    		  m_idToLocaleMap.put(ceLocaleAlbanianAlbania, ALBANIAN_ALBANIA);
    		  m_idToLocaleMap.put(ceLocaleArabicUAE, ARABIC_UAE);
    		  m_idToLocaleMap.put(ceLocaleArabicBahrain, ARABIC_BAHRAIN);
    		  m_idToLocaleMap.put(ceLocaleArabicAlgeria, ARABIC_ALGERIA);
    		  m_idToLocaleMap.put(ceLocaleArabicEgypt, ARABIC_EGYPT);
    		  m_idToLocaleMap.put(ceLocaleArabicIraq, ARABIC_IRAQ);
    		  m_idToLocaleMap.put(ceLocaleArabicJordan, ARABIC_JORDAN);
    		  m_idToLocaleMap.put(ceLocaleArabicKuwait, ARABIC_KUWAIT);
    		  m_idToLocaleMap.put(ceLocaleArabicLebanon, ARABIC_LEBANON);
    		  m_idToLocaleMap.put(ceLocaleArabicLibya, ARABIC_LIBYA);
    		  m_idToLocaleMap.put(ceLocaleArabicMorocco, ARABIC_MOROCCO);
    		  m_idToLocaleMap.put(ceLocaleArabicOman, ARABIC_OMAN);
    		  m_idToLocaleMap.put(ceLocaleArabicQatar, ARABIC_QATAR);
    		  m_idToLocaleMap.put(ceLocaleArabicSaudiArabia, ARABIC_SAUDIARABIA);
    		  m_idToLocaleMap.put(ceLocaleArabicSyria, ARABIC_SYRIA);
    		  m_idToLocaleMap.put(ceLocaleArabicTunisia, ARABIC_TUNISIA);
    		  m_idToLocaleMap.put(ceLocaleArabicYemen, ARABIC_YEMEN);

    		  m_idToLocaleMap.put(ceLocaleArmenianArmenia, ARMENIAN_ARMENIA);
    		  m_idToLocaleMap.put(ceLocaleAzerbaijaniAzerbaijan, AZERBAIJANI_AZERBAIJAN);
    		  m_idToLocaleMap.put(ceLocaleBasqueSpain, BASQUE_SPAIN);
    		  m_idToLocaleMap.put(ceLocaleBelarusianBelarus, BELARUSIAN_BELARUS);
    		  m_idToLocaleMap.put(ceLocaleBengaliIndia, BENGALI_INDIA);
    		  m_idToLocaleMap.put(ceLocaleBulgarianBulgaria, BULGARIAN_BULGARIA);
    		  m_idToLocaleMap.put(ceLocaleBosniaBosniaAndHerzegovina, BOSNIA_BOSNIA_HERZEGOVINA);
    		  m_idToLocaleMap.put(ceLocaleCatalanSpain, CATALAN_SPAIN);
    		  m_idToLocaleMap.put(ceLocaleCroatianCroatia, CROATIAN_CROATIA);
    		  m_idToLocaleMap.put(ceLocaleCzechCzechRepublic, CZECH_CZECHREPUBLIC);
    		  m_idToLocaleMap.put(ceLocaleDanishDenmark, DANISH_DENMARK);
    		  m_idToLocaleMap.put(ceLocaleEstonianEstonia, ESTONIAN_ESTONIA);
    		  m_idToLocaleMap.put(ceLocaleFaroeseFaroeIslands, FAROESE_FAROEISLANDS);
    		  m_idToLocaleMap.put(ceLocaleFinnishFinland, FINNISH_FINLAND);
    		  // This repeats the Monaco pair already put in the French block with the same value,
    		  // so the entry is unchanged.
    		  m_idToLocaleMap.put(ceLocaleFrenchMonaco, FRENCH_MONACO);    		  
    		  m_idToLocaleMap.put(ceLocaleGalicianSpain, GALICIAN_SPAIN);    		  
    		  m_idToLocaleMap.put(ceLocaleGeorgianGeorgia, GEORGIAN_GEORGIA);    		  
    		  m_idToLocaleMap.put(ceLocaleGreekGreece, GREEK_GREECE);
    		  m_idToLocaleMap.put(ceLocaleGujaratiIndia, GUJARATI_INDIA);
    		  m_idToLocaleMap.put(ceLocaleHebrewIsrael, HEBREW_ISRAEL);
    		  m_idToLocaleMap.put(ceLocaleHindiIndia, HINDI_INDIA);
    		  m_idToLocaleMap.put(ceLocaleHungarianHungary, HUNGARIAN_HUNGARY);
    		  
    		  // The Icelandic through Zulu country IDs continue the same pattern, one
    		  // language-and-country locale per ID.
    		  m_idToLocaleMap.put(ceLocaleIcelandicIceland, ICELANDIC_ICELAND);
    		  m_idToLocaleMap.put(ceLocaleIndonesianIndonesia, INDONESIAN_INDONESIA);
    		  m_idToLocaleMap.put(ceLocaleKazakhKazakhstan, KAZAKH_KAZAKHSTAN);
    		  m_idToLocaleMap.put(ceLocaleKannadaIndia, KANNADA_INDIA);
    		  m_idToLocaleMap.put(ceLocaleKonkaniIndia, KONKANI_INDIA);
    		  m_idToLocaleMap.put(ceLocaleLatvianLatvia, LATVIAN_LATVIA);
    		  m_idToLocaleMap.put(ceLocaleLithuanianLithuania, LITHUANIAN_LITHUANIA);
    		  m_idToLocaleMap.put(ceLocaleMacedonianMacedonia, MACEDONIAN_MACEDONIA);
    		  m_idToLocaleMap.put(ceLocaleMalayalamIndia, MALAYALAM_INDIA);
    		  m_idToLocaleMap.put(ceLocaleMongolianMongolia, MONGOLIAN_MONGOLIA);
    		  m_idToLocaleMap.put(ceLocaleMarathiIndia, MARATHI_INDIA);
    		  m_idToLocaleMap.put(ceLocaleMalayMalaysia, MALAY_MALAYSIA);
    		  m_idToLocaleMap.put(ceLocaleMalayBrunei, MALAY_BRUNEI);
    		  m_idToLocaleMap.put(ceLocaleMalteseMalta, MALTESE_MALTA);
    		  // The Bokmal and Nynorsk IDs give nb_NO and nn_NO, the same locales that convertToID
    		  // normalizes nb and nn input into, so these IDs round-trip.
    		  m_idToLocaleMap.put(ceLocaleNorwegianBokmal, NORWEGIAN_BOKMAL);
    		  m_idToLocaleMap.put(ceLocaleNorwegianNynorsk, NORWEGIAN_NYNORSK);
    		  m_idToLocaleMap.put(ceLocaleNorthernSamiNorway, NORTHERNSAMI_NORWAY);
    		  // ceLocalePersianIran (0x0429) yields fa_IR, the only Persian entry in this map.
    		  m_idToLocaleMap.put(ceLocalePersianIran, PERSIAN_IRAN);
    		  m_idToLocaleMap.put(ceLocalePunjabiIndia, PUNJABI_INDIA);
    		  m_idToLocaleMap.put(ceLocalePolishPoland, POLISH_POLAND);
    		  m_idToLocaleMap.put(ceLocaleRomanianRomania, ROMANIAN_ROMANIA);
    		  m_idToLocaleMap.put(ceLocaleRussianRussia, RUSSIAN_RUSSIA);
    		  m_idToLocaleMap.put(ceLocaleSwahiliKenya, SWAHILI_KENYA);
    		  m_idToLocaleMap.put(ceLocaleSlovakSlovakia, SLOVAK_SLOVAKIA);
    		  m_idToLocaleMap.put(ceLocaleSlovenianSlovenia, SLOVENIAN_SLOVENIA);
    		  m_idToLocaleMap.put(ceLocaleSerbianSerbiaAndMontenegro, SERBIAN_SERBIA_MONTENEGRO);
    		  m_idToLocaleMap.put(ceLocaleSerbianBosniaAndHerzegovina, SERBIAN_BOSNIA_HERZEGOVINA);
    		  m_idToLocaleMap.put(ceLocaleSyriacSyria, SYRIAC_SYRIA);
    		  m_idToLocaleMap.put(ceLocaleTamilIndia, TAMIL_INDIA);
    		  m_idToLocaleMap.put(ceLocaleThaiThailand, THAI_THAILAND);
    		  m_idToLocaleMap.put(ceLocaleTeluguIndia, TELUGU_INDIA);
    		  m_idToLocaleMap.put(ceLocaleTswanaSouthAfrica, TSWANA_SOUTH_AFRICA);
    		  m_idToLocaleMap.put(ceLocaleTurkishTurkey, TURKISH_TURKEY);
    		  m_idToLocaleMap.put(ceLocaleUkrainianUkraine, UKRAINIAN_UKRAINE);
    		  m_idToLocaleMap.put(ceLocaleUzbekUzbekistan, UZBEK_UZBEKISTAN);
    		  m_idToLocaleMap.put(ceLocaleVietnameseVietnam, VIETNAMESE_VIETNAM);
    		  // The Welsh, Xhosa and Zulu IDs are written with three hex digits (0x452, 0x434,
    		  // 0x435); these are the same values as 0x0452 and so on.
    		  m_idToLocaleMap.put(ceLocaleWelshUnitedKingdom, WELSH_UNITEDKINGDOM);
    		  m_idToLocaleMap.put(ceLocaleXhosaSouthAfrica, XHOSA_SOUTHAFRICA);
    		  m_idToLocaleMap.put(ceLocaleZuluSouthAfrica, ZULU_SOUTHAFRICA);
    	  }
    	  
    	  // Next, initialize the inverse of the above map; from Locale to ID.
    	  if (m_localeToIdMap == null) {    		     	    	
    		// The reverse map is built from its own list of puts rather than by inverting the
    		// first map, so the two can disagree. Several locales share one ID, and some bare
    		// languages map to a country ID.
    		m_localeToIdMap = new HashMap(250);
    		
            // GERMAN converts to ceLocaleGerman, which is 0x0407, not the group ID 7. Thus
            // convertToLocale(7) gives de, and convertToID(de) gives 0x0407.
            m_localeToIdMap.put(GERMAN, ceLocaleGerman);
            m_localeToIdMap.put(GERMAN_GERMANY, ceLocaleGermanGermany);
            m_localeToIdMap.put(GERMAN_SWITZERLAND, ceLocaleGermanSwitzerland);
            m_localeToIdMap.put(GERMAN_LUXEMBOURG, ceLocaleGermanLuxembourg);
            m_localeToIdMap.put(GERMAN_LIECHTENSTEIN, ceLocaleGermanLiechtenstein);
            // Each German country locale maps back to its own ID. For example, de_AT gives 0x0c07.
            m_localeToIdMap.put(GERMAN_AUSTRIA, ceLocaleGermanAustria);

            // Plain en gets the same ID as en_US (0x0409), because ceLocaleEnglish and
            // ceLocaleEnglishUS are equal.
            m_localeToIdMap.put(ENGLISH, ceLocaleEnglish);
            m_localeToIdMap.put(ENGLISH_AUSTRALIA, ceLocaleEnglishAustralia);
            m_localeToIdMap.put(ENGLISH_BELIZE, ceLocaleEnglishBelize);
            m_localeToIdMap.put(ENGLISH_CANADA, ceLocaleEnglishCanada);
            // ENGLISH_CARIBBEAN gets no put of its own. Being the ENGLISH object, it already
            // matches the en entry above.
            m_localeToIdMap.put(ENGLISH_VIRGINISLANDS, ceLocaleEnglishVirginIslands);
            m_localeToIdMap.put(ENGLISH_IRELAND, ceLocaleEnglishIreland);
            m_localeToIdMap.put(ENGLISH_JAMAICA, ceLocaleEnglishJamaica);
            m_localeToIdMap.put(ENGLISH_NEWZEALAND, ceLocaleEnglishNewZealand);
            m_localeToIdMap.put(ENGLISH_PHILIPPINES, ceLocaleEnglishPhilippines);
            m_localeToIdMap.put(ENGLISH_SOUTHAFRICA, ceLocaleEnglishSouthAfrica);
            m_localeToIdMap.put(ENGLISH_TRINIDAD, ceLocaleEnglishTrinidad);
            m_localeToIdMap.put(ENGLISH_UK, ceLocaleEnglishUK);
            m_localeToIdMap.put(ENGLISH_US, ceLocaleEnglishUS);
            m_localeToIdMap.put(ENGLISH_ZIMBABWE, ceLocaleEnglishZimbabwe);
            
            // Both fr and fr_FR convert to 0x040c, so the French group ID 0x000c is never produced
            // by convertToID.
            m_localeToIdMap.put(FRENCH, ceLocaleFrench);
            m_localeToIdMap.put(FRENCH_FRANCE, ceLocaleFrench);
            m_localeToIdMap.put(FRENCH_BELGIUM, ceLocaleFrenchBelgium);
            m_localeToIdMap.put(FRENCH_CANADA, ceLocaleFrenchCanada);
            m_localeToIdMap.put(FRENCH_MONACO, ceLocaleFrenchMonaco);
            m_localeToIdMap.put(FRENCH_SWITZERLAND, ceLocaleFrenchSwitzerland);
            m_localeToIdMap.put(FRENCH_LUXEMBOURG, ceLocaleFrenchLuxembourg);
            
            // ja and ja_JP both convert to 0x0411.
            m_localeToIdMap.put(JAPANESE, ceLocaleJapanese);
            m_localeToIdMap.put(JAPANESE_JAPAN, ceLocaleJapanese);
         
            // SPANISH first maps to 0x040a here, but SPANISH_MODERN is an equal key and its later
            // put replaces the value. So convertToID on plain es returns 0x0C0a, while es_ES
            // returns 0x040a.
            m_localeToIdMap.put(SPANISH, ceLocaleSpanish);
            m_localeToIdMap.put(SPANISH_CASTILLIAN, ceLocaleSpanish);
            m_localeToIdMap.put(SPANISH_ARGENTINA, ceLocaleSpanishArgentina);
            m_localeToIdMap.put(SPANISH_BOLIVIA, ceLocaleSpanishBolivia);    
            m_localeToIdMap.put(SPANISH_CHILE, ceLocaleSpanishChile);
            m_localeToIdMap.put(SPANISH_COLOMBIA, ceLocaleSpanishColombia);
            m_localeToIdMap.put(SPANISH_COSTARICA, ceLocaleSpanishCostaRica);
            m_localeToIdMap.put(SPANISH_DOMINICANREPUBLIC, ceLocaleSpanishDominicanRepublic);
            m_localeToIdMap.put(SPANISH_ECUADOR, ceLocaleSpanishEcuador);
            m_localeToIdMap.put(SPANISH_ELSALVADOR, ceLocaleSpanishElSalvador);
            m_localeToIdMap.put(SPANISH_GUATEMALA, ceLocaleSpanishGuatemala);
            m_localeToIdMap.put(SPANISH_HONDURAS, ceLocaleSpanishHonduras);
            m_localeToIdMap.put(SPANISH_MEXICO, ceLocaleSpanishMexico);
            // SPANISH_MODERN overwrites the entry for plain es set by the SPANISH put above.
            m_localeToIdMap.put(SPANISH_MODERN, ceLocaleSpanishModern);
            m_localeToIdMap.put(SPANISH_NICARAGUA, ceLocaleSpanishNicaragua);
            m_localeToIdMap.put(SPANISH_PANAMA, ceLocaleSpanishPanama);
            m_localeToIdMap.put(SPANISH_PARAGUAY, ceLocaleSpanishParaguay);
            m_localeToIdMap.put(SPANISH_PERU, ceLocaleSpanishPeru);
            m_localeToIdMap.put(SPANISH_PUERTORICO, ceLocaleSpanishPuertoRico);
            m_localeToIdMap.put(SPANISH_URUGUAY, ceLocaleSpanishUruguay);
            m_localeToIdMap.put(SPANISH_VENEZUELA, ceLocaleSpanishVenezuela);
            
            // it and it_IT both convert to ceLocaleItalian (0x0410).
            m_localeToIdMap.put(ITALIAN, ceLocaleItalian);
            m_localeToIdMap.put(ITALIAN_ITALY, ceLocaleItalian);
            m_localeToIdMap.put(ITALIAN_SWITZERLAND, ceLocaleItalianSwitzerland);    
         
            // pt and pt_PT both convert to 0x0816. The PORTUGUESE put in the language-only block
            // below repeats this pair with the same value.
            m_localeToIdMap.put(PORTUGUESE, ceLocalePortuguese);
            m_localeToIdMap.put(PORTUGUESE_PORTUGAL, ceLocalePortuguese);
            m_localeToIdMap.put(PORTUGUESE_BRAZILIAN, ceLocalePortugueseBrazilian);
            
            // Plain zh converts to the PRC ID 0x0804, which matches the default country locale
            // chosen for Chinese in the third map.
            m_localeToIdMap.put(CHINESE, ceLocaleChinesePRC);
            m_localeToIdMap.put(CHINESE_HONGKONG, ceLocaleChineseHongKong);
            m_localeToIdMap.put(CHINESE_MACAU, ceLocaleChineseMacau);
            m_localeToIdMap.put(CHINESE_PRC, ceLocaleChinesePRC);
            m_localeToIdMap.put(CHINESE_SINGAPORE, ceLocaleChineseSingapore);
            m_localeToIdMap.put(CHINESE_TAIWAN, ceLocaleChineseTaiwan);
            
            // ko and ko_KR both convert to 0x0412.
            m_localeToIdMap.put(KOREAN, ceLocaleKorean);
            m_localeToIdMap.put(KOREAN_KOREA, ceLocaleKorean);
         
            // Plain nl converts to 0x0413, the same ID as nl_NL.
            m_localeToIdMap.put(DUTCH, ceLocaleDutchNetherlands);
            m_localeToIdMap.put(DUTCH_NETHERLANDS, ceLocaleDutchNetherlands);
            m_localeToIdMap.put(DUTCH_BELGIUM, ceLocaleDutchBelgium);
            
            // Plain sv converts to 0x041d, the same ID as sv_SE.
            m_localeToIdMap.put(SWEDISH, ceLocaleSwedishSweden);
            m_localeToIdMap.put(SWEDISH_FINLAND, ceLocaleSwedishFinland);
            m_localeToIdMap.put(SWEDISH_SWEDEN, ceLocaleSwedishSweden);


            // Language-only locales follow. A key without a country never matches input that has
            // one, so an Arabic locale with a country missing from the Arabic block converts to
            // -1, not 0x0001.
            m_localeToIdMap.put(AFRIKAANS, ceLocaleAfrikaans);
            m_localeToIdMap.put(ALBANIAN, ceLocaleAlbanian);
            m_localeToIdMap.put(ARABIC, ceLocaleArabic);
            
            m_localeToIdMap.put(ARMENIAN, ceLocaleArmenian);
            m_localeToIdMap.put(AZERBAIJANI, ceLocaleAzerbaijani);
            m_localeToIdMap.put(BASQUE, ceLocaleBasque);            
            m_localeToIdMap.put(BENGALI, ceLocaleBengali);
            m_localeToIdMap.put(BELARUSIAN, ceLocaleBelarusian);
            m_localeToIdMap.put(BOSNIA, ceLocaleBosnia);
            m_localeToIdMap.put(BULGARIAN, ceLocaleBulgarian);
            m_localeToIdMap.put(CATALAN, ceLocaleCatalan);
            m_localeToIdMap.put(CZECH, ceLocaleCzech);
            m_localeToIdMap.put(DANISH, ceLocaleDanish);
            m_localeToIdMap.put(ESTONIAN, ceLocaleEstonian);
            m_localeToIdMap.put(FINNISH, ceLocaleFinnish);
            m_localeToIdMap.put(FRISIAN, ceLocaleFrisian);
            m_localeToIdMap.put(GALICIAN, ceLocaleGalician);
            m_localeToIdMap.put(GEORGIAN, ceLocaleGeorgian);
            m_localeToIdMap.put(GREEK, ceLocaleGreek);
            m_localeToIdMap.put(GUJARATI, ceLocaleGujarati);
            m_localeToIdMap.put(HEBREW, ceLocaleHebrew);
            m_localeToIdMap.put(HINDI, ceLocaleHindi);
            m_localeToIdMap.put(HUNGARIAN, ceLocaleHungarian);
            m_localeToIdMap.put(INDONESIAN, ceLocaleIndonesian);
            m_localeToIdMap.put(ICELANDIC, ceLocaleIcelandic);
            m_localeToIdMap.put(KAZAKH, ceLocaleKazakh);
            m_localeToIdMap.put(KANNADA, ceLocaleKannada);
            m_localeToIdMap.put(KONKANI, ceLocaleKonkani);            
            m_localeToIdMap.put(LATVIAN, ceLocaleLatvian);
            m_localeToIdMap.put(LITHUANIAN, ceLocaleLithuanian);
            // mk_MK is put here with its country, so convertToID(mk_MK) gives 0x042f, while a bare
            // mk finds no key.
            m_localeToIdMap.put(MACEDONIAN_MACEDONIA, ceLocaleMacedonianMacedonia);
            m_localeToIdMap.put(MALAYALAM, ceLocaleMalayalam);
            m_localeToIdMap.put(MONGOLIAN, ceLocaleMongolian);
            m_localeToIdMap.put(MARATHI, ceLocaleMarathi);
            // Plain ms converts to the Malaysia ID 0x043e, even though the forward map gives plain
            // ms for 0x003e.
            m_localeToIdMap.put(MALAY, ceLocaleMalayMalaysia);            
            m_localeToIdMap.put(MALTESE, ceLocaleMaltese);            
            // A bare no converts to 0x0014. convertToID rewrites only nb and nn, so no stays as it
            // is.
            m_localeToIdMap.put(NORWEGIAN, ceLocaleNorwegian);
            m_localeToIdMap.put(PUNJABI, ceLocalePunjabi);
            m_localeToIdMap.put(POLISH, ceLocalePolish);
            // This repeats the pt put from the Portuguese block with the same value, leaving the
            // entry unchanged.
            m_localeToIdMap.put(PORTUGUESE, ceLocalePortuguese);
            m_localeToIdMap.put(ROMANIAN, ceLocaleRomanian);
            m_localeToIdMap.put(RUSSIAN, ceLocaleRussian);
            m_localeToIdMap.put(SLOVENIAN, ceLocaleSlovenian);
            m_localeToIdMap.put(SERBIAN, ceLocaleSerbian);
            m_localeToIdMap.put(SWAHILI, ceLocaleSwahili);
            m_localeToIdMap.put(SYRIAC, ceLocaleSyriac);
            m_localeToIdMap.put(TAMIL, ceLocaleTamil);
            m_localeToIdMap.put(TELUGU, ceLocaleTelugu);
            m_localeToIdMap.put(THAI, ceLocaleThai);
            m_localeToIdMap.put(TURKMEN, ceLocaleTurkmen);
            m_localeToIdMap.put(TSWANA, ceLocaleTswana);
            m_localeToIdMap.put(TURKISH, ceLocaleTurkish);
            m_localeToIdMap.put(UKRAINIAN, ceLocaleUkrainian);
            m_localeToIdMap.put(UZBEK, ceLocaleUzbek);
            m_localeToIdMap.put(VIETNAMESE, ceLocaleVietnamese);
            m_localeToIdMap.put(WELSH, ceLocaleWelsh);
            m_localeToIdMap.put(XHOSA, ceLocaleXhosa);
            m_localeToIdMap.put(ZULU, ceLocaleZulu);

            
            // Country locales follow, each converting to its own country ID.
            m_localeToIdMap.put(AFRIKAANS_SOUTHAFRICA, ceLocaleAfrikaansSouthAfrica);
            m_localeToIdMap.put(ALBANIAN_ALBANIA, ceLocaleAlbanianAlbania);
            m_localeToIdMap.put(ARABIC_UAE, ceLocaleArabicUAE);
            m_localeToIdMap.put(ARABIC_BAHRAIN, ceLocaleArabicBahrain);
            m_localeToIdMap.put(ARABIC_ALGERIA, ceLocaleArabicAlgeria);
            m_localeToIdMap.put(ARABIC_EGYPT, ceLocaleArabicEgypt);
            m_localeToIdMap.put(ARABIC_IRAQ, ceLocaleArabicIraq);
            m_localeToIdMap.put(ARABIC_JORDAN, ceLocaleArabicJordan);
            m_localeToIdMap.put(ARABIC_KUWAIT, ceLocaleArabicKuwait);
            m_localeToIdMap.put(ARABIC_LEBANON, ceLocaleArabicLebanon);
            m_localeToIdMap.put(ARABIC_LIBYA, ceLocaleArabicLibya);
            m_localeToIdMap.put(ARABIC_MOROCCO, ceLocaleArabicMorocco);
            m_localeToIdMap.put(ARABIC_OMAN, ceLocaleArabicOman);
            m_localeToIdMap.put(ARABIC_QATAR, ceLocaleArabicQatar);
            m_localeToIdMap.put(ARABIC_SAUDIARABIA, ceLocaleArabicSaudiArabia);
            m_localeToIdMap.put(ARABIC_SYRIA, ceLocaleArabicSyria);
            m_localeToIdMap.put(ARABIC_TUNISIA, ceLocaleArabicTunisia);
            m_localeToIdMap.put(ARABIC_YEMEN, ceLocaleArabicYemen);

            m_localeToIdMap.put(ARMENIAN_ARMENIA, ceLocaleArmenianArmenia);        
            m_localeToIdMap.put(AZERBAIJANI_AZERBAIJAN, ceLocaleAzerbaijaniAzerbaijan);   
            m_localeToIdMap.put(BASQUE_SPAIN, ceLocaleBasqueSpain);   
            m_localeToIdMap.put(BELARUSIAN_BELARUS, ceLocaleBelarusianBelarus);   
            m_localeToIdMap.put(BENGALI_INDIA, ceLocaleBengaliIndia);   
            m_localeToIdMap.put(BULGARIAN_BULGARIA, ceLocaleBulgarianBulgaria);   
            m_localeToIdMap.put(BOSNIA_BOSNIA_HERZEGOVINA, ceLocaleBosniaBosniaAndHerzegovina);   
            m_localeToIdMap.put(CATALAN_SPAIN, ceLocaleCatalanSpain);   
            m_localeToIdMap.put(CROATIAN_CROATIA, ceLocaleCroatianCroatia);   
            m_localeToIdMap.put(CZECH_CZECHREPUBLIC, ceLocaleCzechCzechRepublic);   
            m_localeToIdMap.put(DANISH_DENMARK, ceLocaleDanishDenmark);   
            m_localeToIdMap.put(ESTONIAN_ESTONIA, ceLocaleEstonianEstonia);
            // fo_FO converts to 0x0438. It is the only Faroese key.
            m_localeToIdMap.put(FAROESE_FAROEISLANDS, ceLocaleFaroeseFaroeIslands);           
            m_localeToIdMap.put(FINNISH_FINLAND, ceLocaleFinnishFinland);      
            m_localeToIdMap.put(GALICIAN_SPAIN, ceLocaleGalicianSpain);
            m_localeToIdMap.put(GEORGIAN_GEORGIA, ceLocaleGeorgianGeorgia);
            m_localeToIdMap.put(GREEK_GREECE, ceLocaleGreekGreece);               
            m_localeToIdMap.put(GUJARATI_INDIA, ceLocaleGujaratiIndia);
            m_localeToIdMap.put(HEBREW_ISRAEL, ceLocaleHebrewIsrael);
            m_localeToIdMap.put(HINDI_INDIA, ceLocaleHindiIndia);
            m_localeToIdMap.put(HUNGARIAN_HUNGARY, ceLocaleHungarianHungary);
            m_localeToIdMap.put(ICELANDIC_ICELAND, ceLocaleIcelandicIceland);
            m_localeToIdMap.put(INDONESIAN_INDONESIA, ceLocaleIndonesianIndonesia);
            m_localeToIdMap.put(KAZAKH_KAZAKHSTAN, ceLocaleKazakhKazakhstan);
            m_localeToIdMap.put(KANNADA_INDIA, ceLocaleKannadaIndia);   
            m_localeToIdMap.put(KONKANI_INDIA, ceLocaleKonkaniIndia);                  
            m_localeToIdMap.put(LATVIAN_LATVIA, ceLocaleLatvianLatvia);       
            m_localeToIdMap.put(LITHUANIAN_LITHUANIA, ceLocaleLithuanianLithuania);
            m_localeToIdMap.put(MALAYALAM_INDIA, ceLocaleMalayalamIndia);
            m_localeToIdMap.put(MONGOLIAN_MONGOLIA, ceLocaleMongolianMongolia);
            m_localeToIdMap.put(MARATHI_INDIA, ceLocaleMarathiIndia);
            m_localeToIdMap.put(MALAY_MALAYSIA, ceLocaleMalayMalaysia);
            m_localeToIdMap.put(MALAY_BRUNEI, ceLocaleMalayBrunei);
            m_localeToIdMap.put(MALTESE_MALTA, ceLocaleMalteseMalta);     
            // nb_NO and nn_NO convert to 0x0414 and 0x0814. These keys are reached by any nb or nn
            // input after convertToID rewrites it.
            m_localeToIdMap.put(NORWEGIAN_BOKMAL, ceLocaleNorwegianBokmal);
            m_localeToIdMap.put(NORWEGIAN_NYNORSK, ceLocaleNorwegianNynorsk);
            m_localeToIdMap.put(NORTHERNSAMI_NORWAY, ceLocaleNorthernSamiNorway);
            // fa_IR converts to 0x0429, and a bare fa or any other Persian country gives -1.
            m_localeToIdMap.put(PERSIAN_IRAN, ceLocalePersianIran);
            m_localeToIdMap.put(PUNJABI_INDIA, ceLocalePunjabiIndia);
            m_localeToIdMap.put(POLISH_POLAND, ceLocalePolishPoland);      
            m_localeToIdMap.put(ROMANIAN_ROMANIA, ceLocaleRomanianRomania);
            m_localeToIdMap.put(RUSSIAN_RUSSIA, ceLocaleRussianRussia);     
            m_localeToIdMap.put(SWAHILI_KENYA, ceLocaleSwahiliKenya);      
            m_localeToIdMap.put(SLOVAK_SLOVAKIA, ceLocaleSlovakSlovakia);
            m_localeToIdMap.put(SLOVENIAN_SLOVENIA, ceLocaleSlovenianSlovenia);
            m_localeToIdMap.put(SERBIAN_SERBIA_MONTENEGRO, ceLocaleSerbianSerbiaAndMontenegro);
            m_localeToIdMap.put(SERBIAN_BOSNIA_HERZEGOVINA, ceLocaleSerbianBosniaAndHerzegovina);
            m_localeToIdMap.put(SYRIAC_SYRIA, ceLocaleSyriacSyria); 
            m_localeToIdMap.put(TAMIL_INDIA, ceLocaleTamilIndia);
            m_localeToIdMap.put(THAI_THAILAND, ceLocaleThaiThailand);
            m_localeToIdMap.put(TELUGU_INDIA, ceLocaleTeluguIndia);
            m_localeToIdMap.put(TSWANA_SOUTH_AFRICA, ceLocaleTswanaSouthAfrica);
            m_localeToIdMap.put(TURKISH_TURKEY, ceLocaleTurkishTurkey);
            m_localeToIdMap.put(UKRAINIAN_UKRAINE, ceLocaleUkrainianUkraine);
            m_localeToIdMap.put(UZBEK_UZBEKISTAN, ceLocaleUzbekUzbekistan);
            m_localeToIdMap.put(VIETNAMESE_VIETNAM, ceLocaleVietnameseVietnam); 
            m_localeToIdMap.put(WELSH_UNITEDKINGDOM, ceLocaleWelshUnitedKingdom); 
            m_localeToIdMap.put(XHOSA_SOUTHAFRICA, ceLocaleXhosaSouthAfrica); 
            m_localeToIdMap.put(ZULU_SOUTHAFRICA, ceLocaleZuluSouthAfrica); 
    	  }    
        
        // Finally, fill in the language-to-default-country-locale map.
        
        if (m_langToDefaultCountryLocalMap==null)
        {
          // The default-country map holds 12 entries. A capacity of 10 rounds up to a 16-slot
          // table, which holds 12 entries at the default 0.75 load factor without resizing.
          m_langToDefaultCountryLocalMap = new HashMap(10);
          
          // Keys are bare language locales, and each value is the locale that
          // convertToCountryLocale returns for that exact key: de gives de_DE.
          m_langToDefaultCountryLocalMap.put( GERMAN, GERMAN_GERMANY);
          // en gives en_US, which converts to the same ID 0x0409 as en itself.
          m_langToDefaultCountryLocalMap.put( ENGLISH, ENGLISH_US);
          m_langToDefaultCountryLocalMap.put ( FRENCH, FRENCH_FRANCE);
          m_langToDefaultCountryLocalMap.put ( JAPANESE, JAPANESE_JAPAN);
          // es gives es_ES. SPANISH_MODERN is equal to SPANISH, so it reaches this entry too.
          m_langToDefaultCountryLocalMap.put ( SPANISH, SPANISH_CASTILLIAN);
          m_langToDefaultCountryLocalMap.put ( ITALIAN, ITALIAN_ITALY);
          m_langToDefaultCountryLocalMap.put ( KOREAN, KOREAN_KOREA);
          m_langToDefaultCountryLocalMap.put ( DUTCH, DUTCH_NETHERLANDS);
          // zh gives zh_CN, which matches the ID that the reverse map assigns to plain zh.
          m_langToDefaultCountryLocalMap.put ( CHINESE, CHINESE_PRC);
          m_langToDefaultCountryLocalMap.put ( SWEDISH, SWEDISH_SWEDEN);
          // ru gives ru_RU and pl gives pl_PL. Other bare languages, such as ar or pt, have no
          // entry and come back unchanged.
          m_langToDefaultCountryLocalMap.put ( RUSSIAN, RUSSIAN_RUSSIA);
          m_langToDefaultCountryLocalMap.put ( POLISH, POLISH_POLAND);
          
        }     
     }
        
        

    /**
     * Converts an "id" to a Java locale.
     * @param lid   The locale ID.
     * @return      The locale object.
     */
    public static Locale convertToLocale ( int lid ) 
    {        
        // The map is assigned by the static initializer, which finishes before any method can run,
        // so this guard always passes once the class is usable.
        if (m_idToLocaleMap != null) 
        {
            // Boxing lid into a new Integer works because HashMap compares keys by equals, not
            // identity. For example, lid 0x0c07 finds the entry put under ceLocaleGermanAustria
            // and returns de_AT.
            Object obj = m_idToLocaleMap.get(new Integer(lid));          
            // Missing IDs fall through to null, including ceLocaleUserDefault (1024) and
            // ceLocaleSystemDefault (2048), which are never put in the map. Callers must handle
            // null rather than expect a default locale.
            if (obj!=null && obj instanceof Locale)               
               return (Locale)obj;
                    
        }
        
         // Reached for any ID without an entry. The method never throws, whatever int it is given.
         return null;
    }
    
    /**
     * Converts a java locale to an id.
     * @param locale    The java locale object.
     * @return          The locale id.
     */
    public static int convertToID ( Locale locale ) 
    {
       // A null locale, or any locale not in the reverse map, yields -1. Every ID stored in the
       // map is positive, so -1 cannot be mistaken for a real ID.
       if (m_localeToIdMap != null && locale != null)         
       {
           // Norwegian Bokmal and Nynorsk are always looked up with the Norway country.
           if (locale.getLanguage().equalsIgnoreCase("nb"))
           {
             // Any nb locale becomes nb_NO before lookup, whatever its country or variant. Both a
             // bare nb and nb with another country therefore return 0x0414.
             locale = new Locale("nb", "NO");
           }
           else
           if (locale.getLanguage().equalsIgnoreCase("nn"))
           {
             // Any nn locale likewise becomes nn_NO and returns 0x0814, because the country and
             // variant of the input are dropped.
             locale = new Locale("nn", "NO");
           }
           
           // The lookup needs language, country and variant all to match, with no fallback. For
           // example, de_BE is not a key and gives -1 rather than the German ID, and a de_DE with
           // a variant also gives -1.
           Object obj = m_localeToIdMap.get(locale);
           // Every stored value is an Integer, so the instanceof test only rules out a missing
           // entry.
           if (obj!=null && obj instanceof Integer)                                                                                      
              return ((Integer)obj).intValue();
       }
     
       // -1 is the sentinel for null input or an unknown locale.
       return -1;
    }

    /**
     * Finds the default localized locale for the base Locale
     * @param locale  The input locale object without country part.
     * @return        Localized Locale Object
     */
    public static Locale convertToCountryLocale(Locale locale)
    {
      // This returns the preset country locale for a bare language, and otherwise returns the
      // argument itself, so the result is never null unless the argument was null.
      if (m_langToDefaultCountryLocalMap != null)                                                                                       
      {
          // The lookup uses the exact key. de gives de_DE, but de_CH is not a key and comes back
          // unchanged, as does pt, which has no entry. A null argument returns null, because the
          // map has no null key.
          Object obj = m_langToDefaultCountryLocalMap.get(locale);
          if (obj!=null && obj instanceof Locale)                                                                                     
             return (Locale)obj;
      }
      
      // Falling through to the input keeps a locale that already has a country as it is.
      return locale;
    }
    
    /**
     * Gets java locales
     * @return    Returns a list of locales
     */
    public static List getLocales() 
    {
       // The map is set by the static initializer, so the empty-list branch is not reached once
       // the class is loaded.
       if (m_localeToIdMap != null)         
       {
           // The keys of the reverse map are copied into a new list, so callers may sort or change
           // it without affecting the map. Each distinct Locale appears once, so equal constants
           // such as SPANISH and SPANISH_MODERN give one element.
           List l = new ArrayList( m_localeToIdMap.keySet() ); 
          
           // Collections.sort is stable, so locales that share a display language, such as de,
           // de_DE and de_CH, keep the HashMap's iteration order among themselves, and that order
           // is not specified.
           Collections.sort(l, new LocaleComparator() );
           // A fresh list is returned on each call. Its order can differ under different JVM
           // default locales, because the comparator uses display names.
           return l;
       }
           
       // An empty, modifiable list rather than null, so callers can iterate without a null check.
       return new ArrayList();
    }
    
    /**
     * Helper class to compare Locale objects to sort on language string.
     */
    static public class LocaleComparator implements Comparator
    {
       /**
        * Two locales are ordered by the name of their language as rendered in the JVM's default
        * locale, ignoring country. With an English default, de_AT and de_CH both read German and
        * compare equal.
        */
       public int compare(Object first, Object second) 
       {
           // A non-Locale argument throws ClassCastException here. getLocales passes only Locale
           // keys.
           Locale l1 = (Locale)first;
           Locale l2 = (Locale)second;
           // String.compareTo is case-sensitive and orders by UTF-16 code unit, not by any
           // locale's collation rules, so accented or non-Latin display names sort by code value.
           return l1.getDisplayLanguage().compareTo( l2.getDisplayLanguage() );
       }
        
       /**
        * Comparator.equals reports only whether another comparator imposes the same order.
        * Collections.sort does not call it.
        */
       public boolean equals(Object obj) 
       {
           // Returning false for every argument does not affect sorting. It only means no
           // comparator is reported as equivalent to this one.
           return false;
       }
    }

    /**
     * A string such as en_US or de_CH is split into a Locale. The result is not checked against
     * any map, so unknown codes still produce a Locale that convertToID may map to -1.
     */
    public static Locale convertStringToLocale(String lstr)
    {
      // The variable stays null only on the path that returns null directly, because every other
      // branch assigns a locale.
      Locale _locale = null;
      // split takes a regular expression and drops trailing empty strings, so en_US_ yields two
      // parts. A null lstr throws NullPointerException here.
      String[] result = lstr.split("_");
      // With one part, the string is a language only. For example, fr gives a locale equal to
      // FRENCH.
      if(result.length == 1)
      {
        _locale = new Locale(result[0]);
      } else if(result.length == 2)
      {
        // With two parts, the string is a language and a country. Locale lower-cases the language
        // and upper-cases the country, so EN_us gives en_US.
        _locale = new Locale(result[0],result[1]);
      }else if(result.length ==3 )
      {
        // With three parts, the string is a language, a country and a variant. For example,
        // es_ES_X gives a locale with a variant, which convertToID will not match.
        _locale = new Locale(result[0],result[1],result[2]);
      }
      else return null;
      
     // Inputs with more than three parts have already returned null, so this returns the locale
     // built by one of the branches above.
     return _locale;
    }
    
        
}
