/*
 * Holds named short constants for record identifiers. The class is final and its constructor
 * private, so it is never instantiated and is used only through its static fields. Each name ends
 * in the constant's own value. The 274 values form 18 ascending runs of consecutive numbers, two
 * of them single values. As static final primitives with constant initializers, they are
 * compile-time constants that Java copies into every class that reads them, so changing one means
 * recompiling those classes too.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

/**
Escher identifier constants.
*/
final class EscherRecordTypes {

    /**
     * A single value standing apart, well below the first run at 119.
     */
    public static final short RECORD_TYPE_4 = 4;
    /**
     * First run: 21 values from 119 through 139, with no gaps. Every value in the class lies
     * inside the short range of -32768 to 32767, so each int literal narrows to short without a
     * cast.
     */
    public static final short RECORD_TYPE_119 = 119;
    public static final short RECORD_TYPE_120 = 120;
    public static final short RECORD_TYPE_121 = 121;
    public static final short RECORD_TYPE_122 = 122;
    public static final short RECORD_TYPE_123 = 123;
    public static final short RECORD_TYPE_124 = 124;
    public static final short RECORD_TYPE_125 = 125;
    public static final short RECORD_TYPE_126 = 126;
    public static final short RECORD_TYPE_127 = 127;
    public static final short RECORD_TYPE_128 = 128;
    public static final short RECORD_TYPE_129 = 129;
    public static final short RECORD_TYPE_130 = 130;
    public static final short RECORD_TYPE_131 = 131;
    public static final short RECORD_TYPE_132 = 132;
    public static final short RECORD_TYPE_133 = 133;
    public static final short RECORD_TYPE_134 = 134;
    public static final short RECORD_TYPE_135 = 135;
    public static final short RECORD_TYPE_136 = 136;
    public static final short RECORD_TYPE_137 = 137;
    public static final short RECORD_TYPE_138 = 138;
    public static final short RECORD_TYPE_139 = 139;
    /**
     * 11 values, 187 through 197; the run starts 48 above the end of the previous one.
     */
    public static final short RECORD_TYPE_187 = 187;
    public static final short RECORD_TYPE_188 = 188;
    public static final short RECORD_TYPE_189 = 189;
    public static final short RECORD_TYPE_190 = 190;
    public static final short RECORD_TYPE_191 = 191;
    public static final short RECORD_TYPE_192 = 192;
    public static final short RECORD_TYPE_193 = 193;
    public static final short RECORD_TYPE_194 = 194;
    public static final short RECORD_TYPE_195 = 195;
    public static final short RECORD_TYPE_196 = 196;
    public static final short RECORD_TYPE_197 = 197;
    /**
     * 34 values from 240 through 273, the longest run up to this point.
     */
    public static final short RECORD_TYPE_240 = 240;
    public static final short RECORD_TYPE_241 = 241;
    public static final short RECORD_TYPE_242 = 242;
    public static final short RECORD_TYPE_243 = 243;
    public static final short RECORD_TYPE_244 = 244;
    public static final short RECORD_TYPE_245 = 245;
    public static final short RECORD_TYPE_246 = 246;
    public static final short RECORD_TYPE_247 = 247;
    public static final short RECORD_TYPE_248 = 248;
    public static final short RECORD_TYPE_249 = 249;
    public static final short RECORD_TYPE_250 = 250;
    public static final short RECORD_TYPE_251 = 251;
    public static final short RECORD_TYPE_252 = 252;
    public static final short RECORD_TYPE_253 = 253;
    public static final short RECORD_TYPE_254 = 254;
    public static final short RECORD_TYPE_255 = 255;
    public static final short RECORD_TYPE_256 = 256;
    public static final short RECORD_TYPE_257 = 257;
    public static final short RECORD_TYPE_258 = 258;
    public static final short RECORD_TYPE_259 = 259;
    public static final short RECORD_TYPE_260 = 260;
    public static final short RECORD_TYPE_261 = 261;
    public static final short RECORD_TYPE_262 = 262;
    public static final short RECORD_TYPE_263 = 263;
    public static final short RECORD_TYPE_264 = 264;
    public static final short RECORD_TYPE_265 = 265;
    public static final short RECORD_TYPE_266 = 266;
    public static final short RECORD_TYPE_267 = 267;
    public static final short RECORD_TYPE_268 = 268;
    public static final short RECORD_TYPE_269 = 269;
    public static final short RECORD_TYPE_270 = 270;
    public static final short RECORD_TYPE_271 = 271;
    public static final short RECORD_TYPE_272 = 272;
    public static final short RECORD_TYPE_273 = 273;
    /**
     * 21 values, 316 through 336, with no gaps.
     */
    public static final short RECORD_TYPE_316 = 316;
    public static final short RECORD_TYPE_317 = 317;
    public static final short RECORD_TYPE_318 = 318;
    public static final short RECORD_TYPE_319 = 319;
    public static final short RECORD_TYPE_320 = 320;
    public static final short RECORD_TYPE_321 = 321;
    public static final short RECORD_TYPE_322 = 322;
    public static final short RECORD_TYPE_323 = 323;
    public static final short RECORD_TYPE_324 = 324;
    public static final short RECORD_TYPE_325 = 325;
    public static final short RECORD_TYPE_326 = 326;
    public static final short RECORD_TYPE_327 = 327;
    public static final short RECORD_TYPE_328 = 328;
    public static final short RECORD_TYPE_329 = 329;
    public static final short RECORD_TYPE_330 = 330;
    public static final short RECORD_TYPE_331 = 331;
    public static final short RECORD_TYPE_332 = 332;
    public static final short RECORD_TYPE_333 = 333;
    public static final short RECORD_TYPE_334 = 334;
    public static final short RECORD_TYPE_335 = 335;
    public static final short RECORD_TYPE_336 = 336;
    /**
     * 35 values, 378 through 412, the longest run in the class.
     */
    public static final short RECORD_TYPE_378 = 378;
    public static final short RECORD_TYPE_379 = 379;
    public static final short RECORD_TYPE_380 = 380;
    public static final short RECORD_TYPE_381 = 381;
    public static final short RECORD_TYPE_382 = 382;
    public static final short RECORD_TYPE_383 = 383;
    public static final short RECORD_TYPE_384 = 384;
    public static final short RECORD_TYPE_385 = 385;
    public static final short RECORD_TYPE_386 = 386;
    public static final short RECORD_TYPE_387 = 387;
    public static final short RECORD_TYPE_388 = 388;
    public static final short RECORD_TYPE_389 = 389;
    public static final short RECORD_TYPE_390 = 390;
    public static final short RECORD_TYPE_391 = 391;
    public static final short RECORD_TYPE_392 = 392;
    public static final short RECORD_TYPE_393 = 393;
    public static final short RECORD_TYPE_394 = 394;
    public static final short RECORD_TYPE_395 = 395;
    public static final short RECORD_TYPE_396 = 396;
    public static final short RECORD_TYPE_397 = 397;
    public static final short RECORD_TYPE_398 = 398;
    public static final short RECORD_TYPE_399 = 399;
    public static final short RECORD_TYPE_400 = 400;
    public static final short RECORD_TYPE_401 = 401;
    public static final short RECORD_TYPE_402 = 402;
    public static final short RECORD_TYPE_403 = 403;
    public static final short RECORD_TYPE_404 = 404;
    public static final short RECORD_TYPE_405 = 405;
    public static final short RECORD_TYPE_406 = 406;
    public static final short RECORD_TYPE_407 = 407;
    public static final short RECORD_TYPE_408 = 408;
    public static final short RECORD_TYPE_409 = 409;
    public static final short RECORD_TYPE_410 = 410;
    public static final short RECORD_TYPE_411 = 411;
    public static final short RECORD_TYPE_412 = 412;
    /**
     * 29 values, 443 through 471.
     */
    public static final short RECORD_TYPE_443 = 443;
    public static final short RECORD_TYPE_444 = 444;
    public static final short RECORD_TYPE_445 = 445;
    public static final short RECORD_TYPE_446 = 446;
    public static final short RECORD_TYPE_447 = 447;
    public static final short RECORD_TYPE_448 = 448;
    public static final short RECORD_TYPE_449 = 449;
    public static final short RECORD_TYPE_450 = 450;
    public static final short RECORD_TYPE_451 = 451;
    public static final short RECORD_TYPE_452 = 452;
    public static final short RECORD_TYPE_453 = 453;
    public static final short RECORD_TYPE_454 = 454;
    public static final short RECORD_TYPE_455 = 455;
    public static final short RECORD_TYPE_456 = 456;
    public static final short RECORD_TYPE_457 = 457;
    public static final short RECORD_TYPE_458 = 458;
    public static final short RECORD_TYPE_459 = 459;
    public static final short RECORD_TYPE_460 = 460;
    public static final short RECORD_TYPE_461 = 461;
    public static final short RECORD_TYPE_462 = 462;
    public static final short RECORD_TYPE_463 = 463;
    public static final short RECORD_TYPE_464 = 464;
    public static final short RECORD_TYPE_465 = 465;
    public static final short RECORD_TYPE_466 = 466;
    public static final short RECORD_TYPE_467 = 467;
    public static final short RECORD_TYPE_468 = 468;
    public static final short RECORD_TYPE_469 = 469;
    public static final short RECORD_TYPE_470 = 470;
    public static final short RECORD_TYPE_471 = 471;
    /**
     * 23 values, 507 through 529.
     */
    public static final short RECORD_TYPE_507 = 507;
    public static final short RECORD_TYPE_508 = 508;
    public static final short RECORD_TYPE_509 = 509;
    public static final short RECORD_TYPE_510 = 510;
    public static final short RECORD_TYPE_511 = 511;
    public static final short RECORD_TYPE_512 = 512;
    public static final short RECORD_TYPE_513 = 513;
    public static final short RECORD_TYPE_514 = 514;
    public static final short RECORD_TYPE_515 = 515;
    public static final short RECORD_TYPE_516 = 516;
    public static final short RECORD_TYPE_517 = 517;
    public static final short RECORD_TYPE_518 = 518;
    public static final short RECORD_TYPE_519 = 519;
    public static final short RECORD_TYPE_520 = 520;
    public static final short RECORD_TYPE_521 = 521;
    public static final short RECORD_TYPE_522 = 522;
    public static final short RECORD_TYPE_523 = 523;
    public static final short RECORD_TYPE_524 = 524;
    public static final short RECORD_TYPE_525 = 525;
    public static final short RECORD_TYPE_526 = 526;
    public static final short RECORD_TYPE_527 = 527;
    public static final short RECORD_TYPE_528 = 528;
    public static final short RECORD_TYPE_529 = 529;
    /**
     * 14 values, 574 through 587.
     */
    public static final short RECORD_TYPE_574 = 574;
    public static final short RECORD_TYPE_575 = 575;
    public static final short RECORD_TYPE_576 = 576;
    public static final short RECORD_TYPE_577 = 577;
    public static final short RECORD_TYPE_578 = 578;
    public static final short RECORD_TYPE_579 = 579;
    public static final short RECORD_TYPE_580 = 580;
    public static final short RECORD_TYPE_581 = 581;
    public static final short RECORD_TYPE_582 = 582;
    public static final short RECORD_TYPE_583 = 583;
    public static final short RECORD_TYPE_584 = 584;
    public static final short RECORD_TYPE_585 = 585;
    public static final short RECORD_TYPE_586 = 586;
    public static final short RECORD_TYPE_587 = 587;
    /**
     * 10 values, 639 through 648.
     */
    public static final short RECORD_TYPE_639 = 639;
    public static final short RECORD_TYPE_640 = 640;
    public static final short RECORD_TYPE_641 = 641;
    public static final short RECORD_TYPE_642 = 642;
    public static final short RECORD_TYPE_643 = 643;
    public static final short RECORD_TYPE_644 = 644;
    public static final short RECORD_TYPE_645 = 645;
    public static final short RECORD_TYPE_646 = 646;
    public static final short RECORD_TYPE_647 = 647;
    public static final short RECORD_TYPE_648 = 648;
    /**
     * 31 values, 700 through 730. A constant added later keeps the ascending order only if it goes
     * between its neighbours.
     */
    public static final short RECORD_TYPE_700 = 700;
    public static final short RECORD_TYPE_701 = 701;
    public static final short RECORD_TYPE_702 = 702;
    public static final short RECORD_TYPE_703 = 703;
    public static final short RECORD_TYPE_704 = 704;
    public static final short RECORD_TYPE_705 = 705;
    public static final short RECORD_TYPE_706 = 706;
    public static final short RECORD_TYPE_707 = 707;
    public static final short RECORD_TYPE_708 = 708;
    public static final short RECORD_TYPE_709 = 709;
    public static final short RECORD_TYPE_710 = 710;
    public static final short RECORD_TYPE_711 = 711;
    public static final short RECORD_TYPE_712 = 712;
    public static final short RECORD_TYPE_713 = 713;
    public static final short RECORD_TYPE_714 = 714;
    public static final short RECORD_TYPE_715 = 715;
    public static final short RECORD_TYPE_716 = 716;
    public static final short RECORD_TYPE_717 = 717;
    public static final short RECORD_TYPE_718 = 718;
    public static final short RECORD_TYPE_719 = 719;
    public static final short RECORD_TYPE_720 = 720;
    public static final short RECORD_TYPE_721 = 721;
    public static final short RECORD_TYPE_722 = 722;
    public static final short RECORD_TYPE_723 = 723;
    public static final short RECORD_TYPE_724 = 724;
    public static final short RECORD_TYPE_725 = 725;
    public static final short RECORD_TYPE_726 = 726;
    public static final short RECORD_TYPE_727 = 727;
    public static final short RECORD_TYPE_728 = 728;
    public static final short RECORD_TYPE_729 = 729;
    public static final short RECORD_TYPE_730 = 730;
    /**
     * 5 values, 763 through 767; 768 has no constant, so 769 follows on its own.
     */
    public static final short RECORD_TYPE_763 = 763;
    public static final short RECORD_TYPE_764 = 764;
    public static final short RECORD_TYPE_765 = 765;
    public static final short RECORD_TYPE_766 = 766;
    public static final short RECORD_TYPE_767 = 767;
    /**
     * 769 stands alone, with no constants for 768 or 770.
     */
    public static final short RECORD_TYPE_769 = 769;
    /**
     * 4 values, 771 through 774.
     */
    public static final short RECORD_TYPE_771 = 771;
    public static final short RECORD_TYPE_772 = 772;
    public static final short RECORD_TYPE_773 = 773;
    public static final short RECORD_TYPE_774 = 774;
    /**
     * 3 values, 826 through 828; 829 has no constant, and the next run begins at 830.
     */
    public static final short RECORD_TYPE_826 = 826;
    public static final short RECORD_TYPE_827 = 827;
    public static final short RECORD_TYPE_828 = 828;
    /**
     * 8 values, 830 through 837.
     */
    public static final short RECORD_TYPE_830 = 830;
    public static final short RECORD_TYPE_831 = 831;
    public static final short RECORD_TYPE_832 = 832;
    public static final short RECORD_TYPE_833 = 833;
    public static final short RECORD_TYPE_834 = 834;
    public static final short RECORD_TYPE_835 = 835;
    public static final short RECORD_TYPE_836 = 836;
    public static final short RECORD_TYPE_837 = 837;
    /**
     * 16 values, 889 through 904.
     */
    public static final short RECORD_TYPE_889 = 889;
    public static final short RECORD_TYPE_890 = 890;
    public static final short RECORD_TYPE_891 = 891;
    public static final short RECORD_TYPE_892 = 892;
    public static final short RECORD_TYPE_893 = 893;
    public static final short RECORD_TYPE_894 = 894;
    public static final short RECORD_TYPE_895 = 895;
    public static final short RECORD_TYPE_896 = 896;
    public static final short RECORD_TYPE_897 = 897;
    public static final short RECORD_TYPE_898 = 898;
    public static final short RECORD_TYPE_899 = 899;
    public static final short RECORD_TYPE_900 = 900;
    public static final short RECORD_TYPE_901 = 901;
    public static final short RECORD_TYPE_902 = 902;
    public static final short RECORD_TYPE_903 = 903;
    public static final short RECORD_TYPE_904 = 904;
    /**
     * Last run: 7 values, 953 through 959. 959 is the largest value in the class.
     */
    public static final short RECORD_TYPE_953 = 953;
    public static final short RECORD_TYPE_954 = 954;
    public static final short RECORD_TYPE_955 = 955;
    public static final short RECORD_TYPE_956 = 956;
    public static final short RECORD_TYPE_957 = 957;
    public static final short RECORD_TYPE_958 = 958;
    public static final short RECORD_TYPE_959 = 959;

    //====================================================================
    //  Private constructor
    //====================================================================
    private EscherRecordTypes() { }
}
