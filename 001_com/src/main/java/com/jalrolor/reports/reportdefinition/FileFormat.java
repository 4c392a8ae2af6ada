/*
 * Defines a set of int constants named FORMAT_ followed by a decimal number, each set to that same
 * number written in hex, plus FORMAT_1792. The class holds no state and cannot be instantiated, so
 * the constants are only read through the class name. The record calls in FlashDataBinding and
 * FlashDataDescription pass plain literals whose values equal some of these constants: 400, 401,
 * 388, 389, 1792 and 103. Every field is a static final int with a literal initializer, which
 * makes it a compile-time constant that the compiler copies into each class that uses it.
 */
package com.jalrolor.reports.reportdefinition;

/**
 *  Numeric ids and versions used for the records of report archives.
 */
public class FileFormat
{
  /**
   * 0x700 is 7 times 256, which is 1792, the only value here outside the band from 100 to 403. The
   * same number is the second argument of every readRecordInfoAt and writeRecordInfo call in the
   * Flash binding classes. Because it is inlined into callers at compile time, changing it only
   * takes effect in classes that are recompiled; the others keep the old number.
   */
  public static final int FORMAT_1792 = 0x700;

  /**
   * From here on each name carries its value in decimal: 0x64 is 6 times 16 plus 4, which is 100.
   * Keep that rule when adding a constant, because nothing in the code checks that a name and its
   * value agree.
   */
  public static final int FORMAT_100 = 0x64;

  /**
   * Holds the same value as FORMAT_100, so the two cannot be told apart at run time. Using both as
   * case labels in one switch is a compile error for a duplicate label.
   */
  public static final int FORMAT_100_ALT = 0x64;

  public static final int FORMAT_101 = 0x65;

  /**
   * Same value as FORMAT_101, 0x65 = 101, so the duplicate-label rule noted for FORMAT_100_ALT
   * applies here too.
   */
  public static final int FORMAT_101_ALT = 0x65;

  /**
   * From FORMAT_102 up to FORMAT_313, each value is one more than the one before it, with no
   * duplicates. For example, 0x66 = 102 and 0x67 = 103.
   */
  public static final int FORMAT_102 = 0x66;
  /**
   * 0x67 = 103 is the same number that FlashDataBinding and FlashDataDescription pass as the third
   * argument to readRecordInfoAt.
   */
  public static final int FORMAT_103 = 0x67;
  public static final int FORMAT_104 = 0x68;
  public static final int FORMAT_105 = 0x69;
  public static final int FORMAT_106 = 0x6a;
  public static final int FORMAT_107 = 0x6b;
  public static final int FORMAT_108 = 0x6c;
  public static final int FORMAT_109 = 0x6d;
  public static final int FORMAT_110 = 0x6e;
  public static final int FORMAT_111 = 0x6f;
  public static final int FORMAT_112 = 0x70;
  public static final int FORMAT_113 = 0x71;
  public static final int FORMAT_114 = 0x72;
  public static final int FORMAT_115 = 0x73;
  public static final int FORMAT_116 = 0x74;
  public static final int FORMAT_117 = 0x75;
  public static final int FORMAT_118 = 0x76;
  public static final int FORMAT_119 = 0x77;
  public static final int FORMAT_120 = 0x78;
  public static final int FORMAT_121 = 0x79;
  public static final int FORMAT_122 = 0x7a;
  public static final int FORMAT_123 = 0x7b;
  public static final int FORMAT_124 = 0x7c;
  public static final int FORMAT_125 = 0x7d;
  public static final int FORMAT_126 = 0x7e;
  public static final int FORMAT_127 = 0x7f;
  /**
   * 0x80 = 128 is the first value that no longer fits a signed Java byte, whose range ends at 127.
   * Casting this constant or any later one to byte wraps it to a negative number; for example,
   * (byte) 128 is -128.
   */
  public static final int FORMAT_128 = 0x80;
  public static final int FORMAT_129 = 0x81;
  public static final int FORMAT_130 = 0x82;
  public static final int FORMAT_131 = 0x83;
  public static final int FORMAT_132 = 0x84;
  public static final int FORMAT_133 = 0x85;
  public static final int FORMAT_134 = 0x86;
  public static final int FORMAT_135 = 0x87;
  public static final int FORMAT_136 = 0x88;
  public static final int FORMAT_137 = 0x89;
  public static final int FORMAT_138 = 0x8a;
  public static final int FORMAT_139 = 0x8b;
  public static final int FORMAT_140 = 0x8c;
  public static final int FORMAT_141 = 0x8d;
  public static final int FORMAT_142 = 0x8e;
  public static final int FORMAT_143 = 0x8f;
  public static final int FORMAT_144 = 0x90;
  public static final int FORMAT_145 = 0x91;
  public static final int FORMAT_146 = 0x92;
  public static final int FORMAT_147 = 0x93;
  public static final int FORMAT_148 = 0x94;
  public static final int FORMAT_149 = 0x95;
  public static final int FORMAT_150 = 0x96;
  public static final int FORMAT_151 = 0x97;
  public static final int FORMAT_152 = 0x98;
  public static final int FORMAT_153 = 0x99;
  public static final int FORMAT_154 = 0x9a;
  public static final int FORMAT_155 = 0x9b;
  public static final int FORMAT_156 = 0x9c;
  public static final int FORMAT_157 = 0x9d;
  public static final int FORMAT_158 = 0x9e;
  public static final int FORMAT_159 = 0x9f;
  public static final int FORMAT_160 = 0xa0;
  public static final int FORMAT_161 = 0xa1;
  public static final int FORMAT_162 = 0xa2;
  public static final int FORMAT_163 = 0xa3;
  public static final int FORMAT_164 = 0xa4;
  public static final int FORMAT_165 = 0xa5;
  public static final int FORMAT_166 = 0xa6;
  public static final int FORMAT_167 = 0xa7;
  public static final int FORMAT_168 = 0xa8;
  public static final int FORMAT_169 = 0xa9;
  public static final int FORMAT_170 = 0xaa;
  public static final int FORMAT_171 = 0xab;
  public static final int FORMAT_172 = 0xac;
  public static final int FORMAT_173 = 0xad;
  public static final int FORMAT_174 = 0xae;
  public static final int FORMAT_175 = 0xaf;
  public static final int FORMAT_176 = 0xb0;
  public static final int FORMAT_177 = 0xb1;
  public static final int FORMAT_178 = 0xb2;
  public static final int FORMAT_179 = 0xb3;
  public static final int FORMAT_180 = 0xb4;
  public static final int FORMAT_181 = 0xb5;
  public static final int FORMAT_182 = 0xb6;
  public static final int FORMAT_183 = 0xb7;
  public static final int FORMAT_184 = 0xb8;
  public static final int FORMAT_185 = 0xb9;
  public static final int FORMAT_186 = 0xba;
  public static final int FORMAT_187 = 0xbb;

  public static final int FORMAT_188 = 0xbc;
  public static final int FORMAT_189 = 0xbd;
  public static final int FORMAT_190 = 0xbe;
  public static final int FORMAT_191 = 0xbf;
  public static final int FORMAT_192 = 0xc0;
  public static final int FORMAT_193 = 0xc1;
  public static final int FORMAT_194 = 0xc2;
  public static final int FORMAT_195 = 0xc3;
  public static final int FORMAT_196 = 0xc4;
  public static final int FORMAT_197 = 0xc5;
  public static final int FORMAT_198 = 0xc6;
  public static final int FORMAT_199 = 0xc7;
  public static final int FORMAT_200 = 0xc8;
  public static final int FORMAT_201 = 0xc9;
  public static final int FORMAT_202 = 0xca;
  public static final int FORMAT_203 = 0xcb;
  public static final int FORMAT_204 = 0xcc;
  public static final int FORMAT_205 = 0xcd;
  public static final int FORMAT_206 = 0xce;
  public static final int FORMAT_207 = 0xcf;
  public static final int FORMAT_208 = 0xd0;
  public static final int FORMAT_209 = 0xd1;
  public static final int FORMAT_210 = 0xd2;
  public static final int FORMAT_211 = 0xd3;
  public static final int FORMAT_212 = 0xd4;
  public static final int FORMAT_213 = 0xd5;
  public static final int FORMAT_214 = 0xd6;
  public static final int FORMAT_215 = 0xd7;
  public static final int FORMAT_216 = 0xd8;
  public static final int FORMAT_217 = 0xd9;
  public static final int FORMAT_218 = 0xda;
  public static final int FORMAT_219 = 0xdb;
  public static final int FORMAT_220 = 0xdc;
  public static final int FORMAT_221 = 0xdd;
  public static final int FORMAT_222 = 0xde;
  public static final int FORMAT_223 = 0xdf;
  public static final int FORMAT_224 = 0xe0;
  public static final int FORMAT_225 = 0xe1;
  public static final int FORMAT_226 = 0xe2;
  public static final int FORMAT_227 = 0xe3;
  public static final int FORMAT_228 = 0xe4;
  public static final int FORMAT_229 = 0xe5;
  public static final int FORMAT_230 = 0xe6;

  public static final int FORMAT_231 = 0xe7;

  public static final int FORMAT_232 = 0xe8;

  public static final int FORMAT_233 = 0xe9;

  public static final int FORMAT_234 = 0xea;
  public static final int FORMAT_235 = 0xeb;
  public static final int FORMAT_236 = 0xec;
  public static final int FORMAT_237 = 0xed;
  public static final int FORMAT_238 = 0xee;
  public static final int FORMAT_239 = 0xef;

  public static final int FORMAT_240 = 0xf0;

  public static final int FORMAT_241 = 0xf1;
  public static final int FORMAT_242 = 0xf2;

  public static final int FORMAT_243 = 0xf3;
  public static final int FORMAT_244 = 0xf4;

  public static final int FORMAT_245 = 0xf5;

  public static final int FORMAT_246 = 0xf6;

  public static final int FORMAT_247 = 0xf7;

  public static final int FORMAT_248 = 0xf8;
  public static final int FORMAT_249 = 0xf9;
  public static final int FORMAT_250 = 0xfa;

  public static final int FORMAT_251 = 0xfb;

  public static final int FORMAT_252 = 0xfc;

  public static final int FORMAT_253 = 0xfd;
  public static final int FORMAT_254 = 0xfe;

  /**
   * 0xff = 255 is the largest value that fits in eight bits. FORMAT_256 and every constant after
   * it need at least nine bits, so none of them survives a one-byte field unchanged.
   */
  public static final int FORMAT_255 = 0xff;

  public static final int FORMAT_256 = 0x100;
  public static final int FORMAT_257 = 0x101;
  public static final int FORMAT_258 = 0x102;
  public static final int FORMAT_259 = 0x103;
  public static final int FORMAT_260 = 0x104;
  public static final int FORMAT_261 = 0x105;

  public static final int FORMAT_262 = 0x106;
  public static final int FORMAT_263 = 0x107;

  public static final int FORMAT_264 = 0x108;
  public static final int FORMAT_265 = 0x109;
  public static final int FORMAT_266 = 0x10a;
  public static final int FORMAT_267 = 0x10b;

  public static final int FORMAT_268 = 0x10c;
  public static final int FORMAT_269 = 0x10d;
  public static final int FORMAT_270 = 0x10e;
  public static final int FORMAT_271 = 0x10f;
  public static final int FORMAT_272 = 0x110;
  public static final int FORMAT_273 = 0x111;
  public static final int FORMAT_274 = 0x112;
  public static final int FORMAT_275 = 0x113;
  public static final int FORMAT_276 = 0x114;
  public static final int FORMAT_277 = 0x115;
  public static final int FORMAT_278 = 0x116;
  public static final int FORMAT_279 = 0x117;
  public static final int FORMAT_280 = 0x118;

  public static final int FORMAT_281 = 0x119;
  public static final int FORMAT_282 = 0x11a;
  public static final int FORMAT_283 = 0x11b;

  public static final int FORMAT_284 = 0x11c;
  public static final int FORMAT_285 = 0x11d;
  public static final int FORMAT_286 = 0x11e;
  public static final int FORMAT_287 = 0x11f;

  public static final int FORMAT_288 = 0x120;

  public static final int FORMAT_289 = 0x121;

  public static final int FORMAT_290 = 0x122;

  public static final int FORMAT_291 = 0x123;

  public static final int FORMAT_292 = 0x124;
  public static final int FORMAT_293 = 0x125;
  public static final int FORMAT_294 = 0x126;

  public static final int FORMAT_295 = 0x127;

  public static final int FORMAT_296 = 0x128;
  public static final int FORMAT_297 = 0x129;
  public static final int FORMAT_298 = 0x12a;
  public static final int FORMAT_299 = 0x12b;
  public static final int FORMAT_300 = 0x12c;
  public static final int FORMAT_301 = 0x12d;

  public static final int FORMAT_302 = 0x12e;
  public static final int FORMAT_303 = 0x12f;
  public static final int FORMAT_304 = 0x130;

  public static final int FORMAT_305 = 0x131;
  public static final int FORMAT_306 = 0x132;

  public static final int FORMAT_307 = 0x133;
  public static final int FORMAT_308 = 0x134;
  public static final int FORMAT_309 = 0x135;

  public static final int FORMAT_310 = 0x136;

  public static final int FORMAT_311 = 0x137;

  public static final int FORMAT_312 = 0x138;

  public static final int FORMAT_313 = 0x139;

  /**
   * The sequence jumps from 313 to 0x13f = 319, so no constant names 314, 315, 316, 317 or 318. A
   * check written as a numeric range, such as between FORMAT_100 and FORMAT_403, still accepts
   * those five unnamed numbers.
   */
  public static final int FORMAT_319 = 0x13f;

  public static final int FORMAT_320 = 0x140;

  public static final int FORMAT_321 = 0x141;

  public static final int FORMAT_322 = 0x142;

  public static final int FORMAT_323 = 0x143;

  public static final int FORMAT_324 = 0x144;

  public static final int FORMAT_325 = 0x145;

  public static final int FORMAT_326 = 0x146;

  public static final int FORMAT_327 = 0x147;

  public static final int FORMAT_328 = 0x148;

  public static final int FORMAT_329 = 0x149;

  public static final int FORMAT_330 = 0x14a;

  public static final int FORMAT_331 = 0x14b;

  public static final int FORMAT_332 = 0x14c;

  public static final int FORMAT_333 = 0x14d;

  public static final int FORMAT_334 = 0x14e;

  public static final int FORMAT_335 = 0x14f;

  public static final int FORMAT_336 = 0x150;

  public static final int FORMAT_337 = 0x151;

  public static final int FORMAT_338 = 0x152;

  public static final int FORMAT_339 = 0x153;

  public static final int FORMAT_340 = 0x154;

  public static final int FORMAT_341 = 0x155;

  public static final int FORMAT_342 = 0x156;

  public static final int FORMAT_343 = 0x157;

  public static final int FORMAT_344 = 0x158;

  public static final int FORMAT_345 = 0x159;

  public static final int FORMAT_346 = 0x15a;

  public static final int FORMAT_347 = 0x15b;

  public static final int FORMAT_348 = 0x15c;

  public static final int FORMAT_349 = 0x15d;

  public static final int FORMAT_350 = 0x15e;

  public static final int FORMAT_351 = 0x15f;

  public static final int FORMAT_352 = 0x160;

  public static final int FORMAT_353 = 0x161;

  public static final int FORMAT_354 = 0x162;

  public static final int FORMAT_355 = 0x163;

  public static final int FORMAT_356 = 0x164;

  public static final int FORMAT_357 = 0x165;

  public static final int FORMAT_358 = 0x166;

  public static final int FORMAT_359 = 0x167;

  public static final int FORMAT_360 = 0x168;

  public static final int FORMAT_361 = 0x169;

  public static final int FORMAT_362 = 0x16a;

  public static final int FORMAT_363 = 0x16b;

  public static final int FORMAT_364 = 0x16c;

  public static final int FORMAT_365 = 0x16d;

  public static final int FORMAT_366 = 0x16e;

  public static final int FORMAT_367 = 0x16f;

  public static final int FORMAT_368 = 0x170;

  public static final int FORMAT_369 = 0x171;

  public static final int FORMAT_370 = 0x172;

  public static final int FORMAT_371 = 0x173;

  public static final int FORMAT_372 = 0x174;

  public static final int FORMAT_373 = 0x175;

  public static final int FORMAT_374 = 0x176;

  public static final int FORMAT_375 = 0x177;

  public static final int FORMAT_376 = 0x178;

  public static final int FORMAT_377 = 0x179;

  public static final int FORMAT_378 = 0x17a;

  public static final int FORMAT_379 = 0x17b;

  public static final int FORMAT_380 = 0x17c;

  public static final int FORMAT_381 = 0x17d;

  public static final int FORMAT_382 = 0x17e;

  public static final int FORMAT_383 = 0x17f;

  public static final int FORMAT_384 = 0x180;

  public static final int FORMAT_385 = 0x181;

  public static final int FORMAT_386 = 0x182;

  public static final int FORMAT_387 = 0x183;

  /**
   * 0x184 = 388. This constant and FORMAT_389 equal the literal ids of the records that open and
   * close a Flash data description in FlashDataDescription.
   */
  public static final int FORMAT_388 = 0x184;

  public static final int FORMAT_389 = 0x185;

  public static final int FORMAT_390 = 0x186;

  public static final int FORMAT_391 = 0x187;

  public static final int FORMAT_392 = 0x188;

  public static final int FORMAT_393 = 0x189;

  public static final int FORMAT_394 = 0x18a;

  public static final int FORMAT_395 = 0x18b;

  public static final int FORMAT_396 = 0x18c;

  public static final int FORMAT_397 = 0x18d;

  /**
   * In source order the run jumps from 397 to 400, because 398 and 399 are declared further down.
   * FORMAT_400 and FORMAT_401 equal the literal ids 400 and 401 that open and close a single Flash
   * data binding in FlashDataBinding.
   */
  public static final int FORMAT_400 = 0x190;

  public static final int FORMAT_401 = 0x191;

  public static final int FORMAT_402 = 0x192;

  /**
   * 0x193 = 403 is the highest value in the band that starts at 100. The only larger constant is
   * FORMAT_1792.
   */
  public static final int FORMAT_403 = 0x193;

  /**
   * Declared after FORMAT_403 but valued 0x18e = 398, and FORMAT_399 below is 0x18f = 399.
   * Declaration order does not affect constants with literal initializers, so these two still fill
   * the gap between 397 and 400.
   */
  public static final int FORMAT_398 = 0x18e;

  public static final int FORMAT_399 = 0x18f;

  /**
   * Private and empty, so no code outside the class can create an instance. Every member is
   * static, so an instance would have nothing to hold.
   */
  private FileFormat()
  {
  } // end FileFormat()

} // end class FileFormat
