/*
 * Gathers integer record codes as named compile-time constants in a class that cannot be
 * instantiated. The names only restate each value, so nothing here says what a code means, and the
 * shown readers and writers pass the same numbers as literals.
 */
package com.dranetor.reports.reportdefinition;

public class RecordCodes
{
	/**
	 * Private so the class serves only as a holder of static constants.
	 */
	private RecordCodes()
	{
	}

	/**
	 * 1792 equals 0x700. BlockDefinition passes it as the second argument of each of its record
	 * calls, and TimeFieldProperties writes it as 0x700, so both spellings denote one value.
	 */
	public static final int recordCode1792 = 1792;
	/**
	 * As static final ints with constant initializers, these are inlined at compile time into code
	 * that references them, so changing a value here needs the referencing classes recompiled.
	 */
	public static final int recordCode100 = 100;
	/**
	 * 101 is the third argument of each loadRecord call in BlockDefinition.readFrom and
	 * TimeFieldProperties.readFrom.
	 */
	public static final int recordCode101 = 101;
	/**
	 * recordCode100b and recordCode101b repeat 100 and 101, so a name and its b twin cannot both
	 * be case labels in one switch, because Java rejects duplicate labels.
	 */
	public static final int recordCode100b = 100;
	public static final int recordCode101b = 101;
	/**
	 * From 102 to 361 each constant's value equals the number in its name, one per integer with no
	 * gaps, giving 260 constants in this run.
	 */
	public static final int recordCode102 = 102;
	public static final int recordCode103 = 103;
	public static final int recordCode104 = 104;
	public static final int recordCode105 = 105;
	public static final int recordCode106 = 106;
	public static final int recordCode107 = 107;
	public static final int recordCode108 = 108;
	public static final int recordCode109 = 109;
	public static final int recordCode110 = 110;
	public static final int recordCode111 = 111;
	public static final int recordCode112 = 112;
	public static final int recordCode113 = 113;
	public static final int recordCode114 = 114;
	public static final int recordCode115 = 115;
	public static final int recordCode116 = 116;
	public static final int recordCode117 = 117;
	public static final int recordCode118 = 118;
	public static final int recordCode119 = 119;
	public static final int recordCode120 = 120;
	public static final int recordCode121 = 121;
	public static final int recordCode122 = 122;
	public static final int recordCode123 = 123;
	public static final int recordCode124 = 124;
	public static final int recordCode125 = 125;
	public static final int recordCode126 = 126;
	public static final int recordCode127 = 127;
	public static final int recordCode128 = 128;
	public static final int recordCode129 = 129;
	public static final int recordCode130 = 130;
	public static final int recordCode131 = 131;
	public static final int recordCode132 = 132;
	public static final int recordCode133 = 133;
	public static final int recordCode134 = 134;
	public static final int recordCode135 = 135;
	public static final int recordCode136 = 136;
	public static final int recordCode137 = 137;
	public static final int recordCode138 = 138;
	public static final int recordCode139 = 139;
	public static final int recordCode140 = 140;
	public static final int recordCode141 = 141;
	public static final int recordCode142 = 142;
	public static final int recordCode143 = 143;
	public static final int recordCode144 = 144;
	public static final int recordCode145 = 145;
	public static final int recordCode146 = 146;
	public static final int recordCode147 = 147;
	public static final int recordCode148 = 148;
	public static final int recordCode149 = 149;
	public static final int recordCode150 = 150;
	public static final int recordCode151 = 151;
	public static final int recordCode152 = 152;
	public static final int recordCode153 = 153;
	public static final int recordCode154 = 154;
	public static final int recordCode155 = 155;
	public static final int recordCode156 = 156;
	public static final int recordCode157 = 157;
	public static final int recordCode158 = 158;
	public static final int recordCode159 = 159;
	public static final int recordCode160 = 160;
	public static final int recordCode161 = 161;
	public static final int recordCode162 = 162;
	public static final int recordCode163 = 163;
	public static final int recordCode164 = 164;
	public static final int recordCode165 = 165;
	public static final int recordCode166 = 166;
	public static final int recordCode167 = 167;
	public static final int recordCode168 = 168;
	public static final int recordCode169 = 169;
	public static final int recordCode170 = 170;
	public static final int recordCode171 = 171;
	public static final int recordCode172 = 172;
	public static final int recordCode173 = 173;
	public static final int recordCode174 = 174;
	public static final int recordCode175 = 175;
	public static final int recordCode176 = 176;
	public static final int recordCode177 = 177;
	public static final int recordCode178 = 178;
	public static final int recordCode179 = 179;
	public static final int recordCode180 = 180;
	public static final int recordCode181 = 181;
	public static final int recordCode182 = 182;
	public static final int recordCode183 = 183;
	public static final int recordCode184 = 184;
	public static final int recordCode185 = 185;
	public static final int recordCode186 = 186;
	public static final int recordCode187 = 187;
	public static final int recordCode188 = 188;
	public static final int recordCode189 = 189;
	public static final int recordCode190 = 190;
	public static final int recordCode191 = 191;
	public static final int recordCode192 = 192;
	public static final int recordCode193 = 193;
	public static final int recordCode194 = 194;
	public static final int recordCode195 = 195;
	public static final int recordCode196 = 196;
	public static final int recordCode197 = 197;
	public static final int recordCode198 = 198;
	public static final int recordCode199 = 199;
	public static final int recordCode200 = 200;
	public static final int recordCode201 = 201;
	public static final int recordCode202 = 202;
	public static final int recordCode203 = 203;
	public static final int recordCode204 = 204;
	public static final int recordCode205 = 205;
	public static final int recordCode206 = 206;
	public static final int recordCode207 = 207;
	public static final int recordCode208 = 208;
	public static final int recordCode209 = 209;
	public static final int recordCode210 = 210;
	public static final int recordCode211 = 211;
	public static final int recordCode212 = 212;
	public static final int recordCode213 = 213;
	public static final int recordCode214 = 214;
	public static final int recordCode215 = 215;
	public static final int recordCode216 = 216;
	public static final int recordCode217 = 217;
	public static final int recordCode218 = 218;
	public static final int recordCode219 = 219;
	public static final int recordCode220 = 220;
	public static final int recordCode221 = 221;
	public static final int recordCode222 = 222;
	public static final int recordCode223 = 223;
	public static final int recordCode224 = 224;
	public static final int recordCode225 = 225;
	public static final int recordCode226 = 226;
	public static final int recordCode227 = 227;
	public static final int recordCode228 = 228;
	public static final int recordCode229 = 229;
	public static final int recordCode230 = 230;
	public static final int recordCode231 = 231;
	public static final int recordCode232 = 232;
	public static final int recordCode233 = 233;
	public static final int recordCode234 = 234;
	public static final int recordCode235 = 235;
	public static final int recordCode236 = 236;
	public static final int recordCode237 = 237;
	public static final int recordCode238 = 238;
	public static final int recordCode239 = 239;
	public static final int recordCode240 = 240;
	public static final int recordCode241 = 241;
	public static final int recordCode242 = 242;
	public static final int recordCode243 = 243;
	public static final int recordCode244 = 244;
	public static final int recordCode245 = 245;
	public static final int recordCode246 = 246;
	/**
	 * 246 and 247 are the first arguments of TimeFieldProperties' record loads, 247 first and then
	 * 246, in both its writeTo and readFrom.
	 */
	public static final int recordCode247 = 247;
	public static final int recordCode248 = 248;
	public static final int recordCode249 = 249;
	public static final int recordCode250 = 250;
	public static final int recordCode251 = 251;
	public static final int recordCode252 = 252;
	public static final int recordCode253 = 253;
	public static final int recordCode254 = 254;
	public static final int recordCode255 = 255;
	public static final int recordCode256 = 256;
	public static final int recordCode257 = 257;
	public static final int recordCode258 = 258;
	public static final int recordCode259 = 259;
	/**
	 * 260 opens a block in BlockDefinition: writeTo starts it before the base class data and
	 * readFrom expects it first.
	 */
	public static final int recordCode260 = 260;
	/**
	 * 261 closes that block; BlockDefinition writes it empty after the contents, and readFrom
	 * skips whatever it holds.
	 */
	public static final int recordCode261 = 261;
	public static final int recordCode262 = 262;
	public static final int recordCode263 = 263;
	public static final int recordCode264 = 264;
	public static final int recordCode265 = 265;
	public static final int recordCode266 = 266;
	public static final int recordCode267 = 267;
	public static final int recordCode268 = 268;
	public static final int recordCode269 = 269;
	public static final int recordCode270 = 270;
	public static final int recordCode271 = 271;
	public static final int recordCode272 = 272;
	public static final int recordCode273 = 273;
	public static final int recordCode274 = 274;
	public static final int recordCode275 = 275;
	public static final int recordCode276 = 276;
	public static final int recordCode277 = 277;
	public static final int recordCode278 = 278;
	public static final int recordCode279 = 279;
	public static final int recordCode280 = 280;
	public static final int recordCode281 = 281;
	public static final int recordCode282 = 282;
	public static final int recordCode283 = 283;
	public static final int recordCode284 = 284;
	public static final int recordCode285 = 285;
	public static final int recordCode286 = 286;
	public static final int recordCode287 = 287;
	public static final int recordCode288 = 288;
	public static final int recordCode289 = 289;
	public static final int recordCode290 = 290;
	public static final int recordCode291 = 291;
	public static final int recordCode292 = 292;
	public static final int recordCode293 = 293;
	public static final int recordCode294 = 294;
	public static final int recordCode295 = 295;
	public static final int recordCode296 = 296;
	public static final int recordCode297 = 297;
	public static final int recordCode298 = 298;
	public static final int recordCode299 = 299;
	public static final int recordCode300 = 300;
	public static final int recordCode301 = 301;
	public static final int recordCode302 = 302;
	public static final int recordCode303 = 303;
	public static final int recordCode304 = 304;
	public static final int recordCode305 = 305;
	public static final int recordCode306 = 306;
	public static final int recordCode307 = 307;
	public static final int recordCode308 = 308;
	public static final int recordCode309 = 309;
	public static final int recordCode310 = 310;
	public static final int recordCode311 = 311;
	public static final int recordCode312 = 312;
	public static final int recordCode313 = 313;
	public static final int recordCode314 = 314;
	public static final int recordCode315 = 315;
	public static final int recordCode316 = 316;
	public static final int recordCode317 = 317;
	public static final int recordCode318 = 318;
	public static final int recordCode319 = 319;
	public static final int recordCode320 = 320;
	public static final int recordCode321 = 321;
	public static final int recordCode322 = 322;
	public static final int recordCode323 = 323;
	public static final int recordCode324 = 324;
	public static final int recordCode325 = 325;
	public static final int recordCode326 = 326;
	public static final int recordCode327 = 327;
	public static final int recordCode328 = 328;
	public static final int recordCode329 = 329;
	public static final int recordCode330 = 330;
	public static final int recordCode331 = 331;
	public static final int recordCode332 = 332;
	public static final int recordCode333 = 333;
	public static final int recordCode334 = 334;
	public static final int recordCode335 = 335;
	public static final int recordCode336 = 336;
	public static final int recordCode337 = 337;
	public static final int recordCode338 = 338;
	public static final int recordCode339 = 339;
	public static final int recordCode340 = 340;
	public static final int recordCode341 = 341;
	public static final int recordCode342 = 342;
	public static final int recordCode343 = 343;
	public static final int recordCode344 = 344;
	public static final int recordCode345 = 345;
	public static final int recordCode346 = 346;
	public static final int recordCode347 = 347;
	public static final int recordCode348 = 348;
	public static final int recordCode349 = 349;
	public static final int recordCode350 = 350;
	public static final int recordCode351 = 351;
	public static final int recordCode352 = 352;
	public static final int recordCode353 = 353;
	public static final int recordCode354 = 354;
	public static final int recordCode355 = 355;
	public static final int recordCode356 = 356;
	public static final int recordCode357 = 357;
	public static final int recordCode358 = 358;
	public static final int recordCode359 = 359;
	public static final int recordCode360 = 360;
	/**
	 * 361 ends the run; values above it and below 100 have no constant here apart from 1792.
	 */
	public static final int recordCode361 = 361;
}
