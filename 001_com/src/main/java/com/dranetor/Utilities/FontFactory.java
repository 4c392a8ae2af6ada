/*
 * Builds, when the class loads, a map from lowercase family names to plain 10-point fonts
 * installed on the system. Logical family names and some legacy names are then filled in from a
 * table of substitutes, with a nearest-glyph-count fallback. A list sorted by glyph count is kept
 * as well. The static lookups strip a leading '@', the vertical marker, and then query that map.
 * An instance turns a face name plus pitch, family and charset codes into a family name. On Mac OS
 * X it remaps CJK, Hebrew and Arabic requests to Mac families. createFont then builds fonts of any
 * size and weight from that name.
 */
package com.dranetor.Utilities;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FontFactory {

    /**
     * Set when the face name passed to the constructor began with '@'. On Mac OS X it also sends
     * otherwise unmatched names to the Japanese family.
     */
    private final boolean cjkRotated;
    /**
     * The family that createFont uses. It may be the found family's own spelling, or a Mac family
     * chosen by mapMacFamily.
     */
    private String faceName;


    /**
     * Point size of every probe and map font made here. getBestFont and getExistingFont therefore
     * return fonts of this size.
     */
    private static int fontSize = 10;
    private static String[] logicalFamilyNames =
        {
            "Serif",
            "SansSerif",
            "Monospaced",
            "Dialog",
            "DialogInput" };
    /**
     * Flat pairs of the form name, alias: entry 2i is the name and entry 2i+1 is the font to use
     * for it. 16 entries make 8 pairs.
     */
    private static String[] fontSubstitutes =
        {
            "Serif", "Times New Roman",
            "SansSerif",
            "Arial",
            "Monospaced", "Courier New",

            "Dialog", "Arial",
            "DialogInput", "Courier New",

            "Courier", "Courier New",
            "TimesRoman", "Times New Roman",
            "Helvetica", "Arial" };
    /**
     * Keys are lowercase family names. Several keys can share one Font value when they were filled
     * from the same alias.
     */
    private static final Map fontsByName;
    /**
     * Built from the map's values, so one Font can appear more than once when several names alias
     * it.
     */
    private static List physicalFonts;

    static {
        String[] availableFontFamilyNames =
            GraphicsEnvironment.getLocalGraphicsEnvironment()
            .getAvailableFontFamilyNames();
        fontsByName = new HashMap(availableFontFamilyNames.length);
        for (int i = 0; i < availableFontFamilyNames.length; ++i) {
            String name = availableFontFamilyNames[i];
            // Logical names never enter the map in this pass. Only the substitute loop below adds
            // them, pointing at physical fonts.
            if (isLogicalFamily( name) )
                continue; // logical families are skipped

            // the font family with the plain style is exactly the
            // same as the font family with bold and italic style, etc,
            // so we only save the plain style
            Font font = new Font(name, Font.PLAIN, FontFactory.fontSize);
            // Lowercase keys let every lookup ignore case. lookupFont lowercases its argument to
            // match.
            fontsByName.put(name.toLowerCase(), font);
        }

        // add substitutes for logical families and for
        // fonts that are missing on this system
        for (int i = 0; i < fontSubstitutes.length / 2; ++i) {
            // For pair i=0 this takes "serif", and if Times New Roman is installed it maps "serif"
            // to that font.
            String name = fontSubstitutes[2 * i].toLowerCase();
            Font font;
            // A name installed under its own family keeps its real font. For example, Courier is
            // left alone when Courier is present.
            if ((font = (Font) fontsByName.get(name)) != null)
                continue; // already available
            String alias = fontSubstitutes[2 * i + 1].toLowerCase();
            font = (Font) fontsByName.get(alias);
            if (font == null) {
                // Runs while the map is still being filled. The fallback sees the physical fonts
                // plus the substitutes added by earlier pairs.
                font = FontFactory.findFallbackFont(name);
            }
            if (font != null)
                fontsByName.put(name, font);
        }

        // iterating over this is less annoying than over the map
        physicalFonts = new java.util.ArrayList(fontsByName.values());
        // Sorts in descending order of glyph count. Collections.sort is stable, so ties keep the
        // HashMap's iteration order.
        Comparator fontOrder = new Comparator() {
            public int compare(Object oa, Object ob) {
                Font fa = (Font) oa;
                Font fb = (Font) ob;
                int na = fa.getNumGlyphs();
                int nb = fb.getNumGlyphs();
                if (na > nb)
                    return -1;
                if (na < nb)
                    return 1;
                return 0;
            }
        }
        ;
        Collections.sort(physicalFonts, fontOrder);
        // Callers get a read-only view and cannot reorder or change the shared list.
        physicalFonts = Collections.unmodifiableList(physicalFonts);
    }

    /**
     * Returns an unmodifiable list of the available physical fonts,
     * ordered by descending number of glyphs.
     */
    public static List getAvailablePhysicalFonts() {
        return physicalFonts;
    }

    /**
     * @param name The logical family names we look for are "Serif", "SansSerif",
     * "Monospaced", "Dialog", "DialogInput".
     * @return Boolean: true iff the argument is a logical font family name.
     */
    private static boolean isLogicalFamily(String name) {
        // Compares without case, so "sansserif" and "SANSSERIF" both count as logical.
        for (int i = 0; i < FontFactory.logicalFamilyNames.length; ++i) {
            if (name.compareToIgnoreCase(FontFactory.logicalFamilyNames[i])
                == 0)
                return true;
        }
        return false;
    }

    /**
     * First tries the family that Java resolves the name to. Failing that, it scans the map for
     * the closest glyph count. fontDiff starts negative and stays negative while only smaller
     * fonts have been seen. Once any larger font turns up, smaller fonts are no longer taken. For
     * a request of 500 glyphs with candidates 300, 450, 900 and 600 in that order, the picks are
     * 300, then 450, then 900, then 600, so 600 wins although 450 is closer. An exact count stops
     * the scan at once.
     */
    private static Font findFallbackFont(String name) {
        // add fallback substitution for missing fonts
        Font font = new Font(name, Font.PLAIN, FontFactory.fontSize);
        String fontFamily = font.getFamily().toLowerCase();
        Font familyFont = (Font) fontsByName.get(fontFamily);
        if (familyFont != null)
            return familyFont;
        // if we didn't get the font requested
        // then pick a font with the same number of glyphs
        // or the closest alternative glyph size
        int nGlyphs = font.getNumGlyphs();
        int fontDiff = Integer.MIN_VALUE;
        Font fittingFont = null;
        Iterator fontsItr = fontsByName.entrySet().iterator();
        while (fontsItr.hasNext()) {
            Map.Entry fontItr = (Map.Entry) fontsItr.next();
            familyFont = (Font) fontItr.getValue();
            int nThisFontsGlyphs = familyFont.getNumGlyphs();
            if (nThisFontsGlyphs == nGlyphs) {
                fittingFont = familyFont;
                break;
            } else if (nThisFontsGlyphs > nGlyphs) {
                if (fontDiff < 0) {
                    fittingFont = familyFont;
                    fontDiff = nThisFontsGlyphs - nGlyphs;
                } else if (nThisFontsGlyphs - nGlyphs < fontDiff) {
                    fittingFont = familyFont;
                    fontDiff = nThisFontsGlyphs - nGlyphs;
                }
            } else if (fontDiff < 0
                && nThisFontsGlyphs - nGlyphs > fontDiff) {
                fittingFont = familyFont;
                fontDiff = nThisFontsGlyphs - nGlyphs;
            }
        }
        if (fittingFont != null)
            font = fittingFont;
        return font;
    }

    /**
     * Returns null for any name that has no map entry, including logical names that no substitute
     * was found for.
     */
    private static Font lookupFont(String name) {
        name = FontFactory.stripVerticalPrefix(name);
        return (Font) fontsByName.get(name.toLowerCase());
    }

    private static boolean isVerticalName(String name) {
        if (name == null || name.length() == 0)
            return false;
        return name.charAt(0) == '@';
    }

    /**
     * Removes only one leading '@'.
     */
    private static String stripVerticalPrefix(String name) {
        if (isVerticalName(name))
            return name.substring(1);
        else
            return name;
    }

    public static String rotateFaceName(String name, String faceName) {
        if (isVerticalName(name) && !isVerticalName(faceName))
            return new StringBuffer().append('@').append(faceName).toString();
        else
            return faceName;
    }

    /**
     * Compares the whole value, with no masking. Only exactly 1 or 8 counts, so a value with other
     * bits set, such as 17, is not fixed pitch unless the face is named courier, in any case.
     */
    public static boolean isFixedPitch(int fdwPitchAndFamily, String faceName) {
        faceName = FontFactory.stripVerticalPrefix(faceName);
        if (fdwPitchAndFamily == FontFactory.FIXED_PITCH
            || fdwPitchAndFamily == FontFactory.MONO_FONT)
            return true;
        if (faceName.equalsIgnoreCase("courier"))
            return true;
        // we should test for font pitch, but the
        // Java Font class doesn't expose that feature
        return false;
    }

    /**
     * The third parameter is compared against the FF_ family codes, not charset values.
     * getBestFont passes its family argument here. Fixed pitch wins first and gives Monospaced.
     * Otherwise roman, script and decorative, plain or shifted left by four bits, give Serif.
     * Every other value gives SansSerif, so family 3 and family 99 both give SansSerif.
     */
    private static String genericFamily(String faceName, int fdwPitchAndFamily
        , int charset) {
        faceName = FontFactory.stripVerticalPrefix(faceName);
        String family;
        if (isFixedPitch(fdwPitchAndFamily, faceName))
            family = "Monospaced";
        else {
            switch (charset) {
                case FontFactory.FF_ROMAN:
                    family = "Serif";
                    break;
                case FontFactory.FF_SWISS:
                    family = "SansSerif";
                    break;
                case FontFactory.FF_MODERN:
                    family = "SansSerif";
                    break;
                case FontFactory.FF_SCRIPT:
                    family = "Serif";
                    break;
                case FontFactory.FF_DECORATIVE:
                    family = "Serif";
                    break;
                case FontFactory.FF_DONTCARE:
                    family = "SansSerif";
                    break;
                // roman, script and decorative shifted left by four bits
                case 16:
                case 64:
                case 80:
                    family = "Serif";
                    break;
                default:
                    family = "SansSerif";
                    break;
            }
        }
        return family;
    }

    /**
     * Returns true if the face name is one of the physical fonts found, or
     * if Java maps it to a family that is not a logical family.
     * @param faceName the face name, optionally with a leading '@'
     */
    public static boolean isFontAvailable(String faceName) {
        faceName = FontFactory.stripVerticalPrefix(faceName);
        Font existingFont = FontFactory.lookupFont(faceName);
        boolean fontIsAvailable = (existingFont != null);
        if (!fontIsAvailable) {
            existingFont = new Font(faceName, Font.PLAIN, FontFactory.fontSize);
            fontIsAvailable = !FontFactory.isLogicalFamily(existingFont.getFamily());
        }
        return fontIsAvailable;
    }

    /**
     * Returns a physical font matching the face name, falling back to a
     * generic family chosen from the pitch and family.
     */
    public static Font getBestFont(String faceName, int pitchAndFamily,
        int family) {
        faceName = FontFactory.stripVerticalPrefix(faceName);
        Font bestFont = new Font(faceName, Font.PLAIN, FontFactory.fontSize);
        String familyName = bestFont.getFamily();
        if (FontFactory.isLogicalFamily(familyName)) {
            String matchFamily = genericFamily(faceName, pitchAndFamily
                , family);
            Font matchFont = FontFactory.lookupFont(matchFamily);
            if (matchFont != null)
                return matchFont;
        } else {
            Font font = FontFactory.lookupFont(familyName);
            if (font != null)
                return font;
        }
        return bestFont;
    }

    /**
     * Unlike getBestFont, this never returns a logical font. It returns null when neither the name
     * nor its resolved family is in the map.
     */
    public static Font getExistingFont(String faceName) {
        faceName = FontFactory.stripVerticalPrefix(faceName);
        Font font;
        if ((font = FontFactory.lookupFont(faceName)) != null)
            return font;
        // the font is not in the listing; try the family Java maps it to
        font = new Font(faceName, Font.PLAIN, FontFactory.fontSize);
        String fontFamily = font.getFamily();
        if (!FontFactory.isLogicalFamily(fontFamily) && (font
                = FontFactory.lookupFont(fontFamily)) != null)
            return font;
        return null;
    }


    public FontFactory(String faceName, int fdwPitchAndFamily, int family
        , int charset) {
        // Replaces the requested name with the found font's own family spelling, so lookups that
        // differ only in case end up with one name.
        this.faceName = FontFactory.stripVerticalPrefix(faceName);
        Font font = FontFactory.lookupFont(this.faceName);
        if (font != null)
            this.faceName = font.getFamily();

        // Reads the raw parameter, not the field, because the field has already lost its '@'.
        cjkRotated = isVerticalName(faceName);
        if (Environment.isMacOSX()) {
            // pitched holds for default or variable pitch. roman holds for the family codes 0, 1,
            // 4 and 5.
            boolean pitched = (fdwPitchAndFamily == FontFactory.DEFAULT_PITCH || fdwPitchAndFamily == FontFactory.VARIABLE_PITCH);
            boolean roman = (family == FontFactory.FF_DONTCARE || family == FontFactory.FF_ROMAN || family == FontFactory.FF_SCRIPT || family == FontFactory.FF_DECORATIVE);

            this.faceName = mapMacFamily(this.faceName, charset, pitched, roman);
        }
    }

    public boolean cjkGlyphsAreRotated() {
        return cjkRotated;
    }

    /**
     * Any non-zero charset listed in the switch decides the family on its own. Otherwise
     * substrings of the face name are tested in order. "PMingLi" must come before "MingLi" because
     * the second is contained in names like "PMingLiU". After that, the characters of the name are
     * scanned. Japanese, Korean, Hebrew and Arabic characters return at once. Other CJK characters
     * only set a flag, so a later Japanese or Korean character can still decide. A name with no
     * match is returned unchanged unless it was vertical.
     */
    private String mapMacFamily(String faceName, int charset, boolean pitched
        , boolean roman) {
        switch (charset) {
            case FontFactory.SHIFTJIS_CHARSET:
                return japaneseFamily(pitched, roman);
            case FontFactory.HANGUL_CHARSET:
            case FontFactory.JOHAB_CHARSET:
                return koreanFamily(pitched, roman);
            case FontFactory.GB2312_CHARSET:
                return chineseSimplifiedFamily(pitched, roman);
            case FontFactory.CHINESEBIG5_CHARSET:
                return chineseTraditionalFamily(pitched, roman);
            case FontFactory.HEBREW_CHARSET:
                return hebrewFamily(pitched, roman);
            case FontFactory.ARABIC_CHARSET:
                return arabicFamily(pitched, roman);
        }
        if (faceName.indexOf("MS PMincho") >= 0)
            return japaneseFamily(true, true);
        if (faceName.indexOf("MS PGothic") >= 0)
            return japaneseFamily(true, false);
        if (faceName.indexOf("MS Mincho") >= 0)
            return japaneseFamily(false, true);
        if (faceName.indexOf("MS Gothic") >= 0
            || faceName.indexOf("MS UI Gothic") >= 0)
            return japaneseFamily(false, false);
        if (faceName.indexOf("Batang") >= 0 || faceName.indexOf("Gungsuh") >= 0)
            return koreanFamily(pitched, true);
        if (faceName.indexOf("Dotum") >= 0 || faceName.indexOf("Gulim") >= 0)
            return koreanFamily(pitched, false);
        if (faceName.indexOf("MS Song") >= 0 || faceName.indexOf("SimSun") >= 0)
            return chineseSimplifiedFamily(pitched, true);
        if (faceName.indexOf("MS Hei") >= 0 || faceName.indexOf("SimHei") >= 0)
            return chineseSimplifiedFamily(pitched, false);
        if (faceName.indexOf("PMingLi") >= 0)
            return chineseTraditionalFamily(true, roman);
        if (faceName.indexOf("MingLi") >= 0)
            return chineseTraditionalFamily(false, roman);
        // Miriam counts as pitched unless the name contains "Fixed", and it is always treated as
        // not roman.
        if (faceName.indexOf("Miriam") >= 0)
            return hebrewFamily(faceName.indexOf("Fixed") < 0, false);
        if (faceName.indexOf("David") >= 0 || faceName.indexOf("FrankRuehl")
            >= 0)
            return hebrewFamily(pitched, true);
        if (faceName.indexOf("Aharoni") >= 0 || faceName.indexOf("Levenim")
            >= 0 || faceName.indexOf("Narkisim") >= 0)
            return hebrewFamily(pitched, false);
        if (faceName.indexOf("Andalus") >= 0)
            return arabicFamily(pitched, true);
        if (faceName.indexOf("Arabic") >= 0)
            return arabicFamily(faceName.indexOf("Fixed") < 0
                , faceName.indexOf("Traditional") >= 0);
        // tried all named fonts above; check for unnamed CJK characters
        boolean cjk = false;
        int i = 0;
        for (int lim = this.faceName.length(); i < lim; ++i) {
            char c = this.faceName.charAt(i);
            if (StringUtil.isJapanese(c))
                return japaneseFamily(pitched, roman);
            if (StringUtil.isKorean(c))
                return koreanFamily(pitched, roman);
            if (StringUtil.isCJK(c))
                cjk = true;
            if (StringUtil.isHebrew(c))
                return hebrewFamily(pitched, roman);
            if (StringUtil.isArabic(c))
                return arabicFamily(pitched, roman);
        }
        // CJK characters that are neither Japanese nor Korean end up with the Japanese family.
        if (cjk)
            return japaneseFamily(pitched, roman);
        if (cjkRotated)
            return japaneseFamily(pitched, roman);
        return faceName;
    }

    /**
     * The family helpers below choose only by roman. pitched never changes their result, and the
     * Arabic one ignores both arguments.
     */
    private String japaneseFamily(boolean pitched, boolean roman) {
        return (roman ? "Hiragino Mincho Pro" : "Hiragino Kaku Gothic Pro");
    }

    private String koreanFamily(boolean pitched, boolean roman) {
        return (roman ? "AppleMyungjo" : "AppleGothic");
    }

    private String chineseSimplifiedFamily(boolean pitched, boolean roman) {
        return (roman ? "STSong" : "STHeiti");
    }

    private String chineseTraditionalFamily(boolean pitched, boolean roman) {
        return (roman ? "LiSong Pro" : "LiHei Pro");
    }

    private String hebrewFamily(boolean pitched, boolean roman) {
        return (roman ? "New Peninim MT" : "Lucida Grande");
    }

    private String arabicFamily(boolean pitched, boolean roman) {
        return "Nadeem";
    }


    /**
     * Uses the name settled in the constructor, so on Mac OS X the font may be a remapped family
     * rather than the requested one.
     */
    public Font createFont(float points, int weight, boolean italic) {
        return FontFactory.buildFont(faceName, points, weight, italic);
    }

    /**
     * Builds the font from attributes, so any float point size is kept rather than rounded. Italic
     * maps to oblique posture, and width is always regular.
     */
    private static Font buildFont(String faceName, float points, int weight
        , boolean italic) {
        Map attributes = new HashMap();
        faceName = FontFactory.stripVerticalPrefix(faceName);
        attributes.put(TextAttribute.FAMILY, faceName);
        Float size = new Float(points);
        attributes.put(TextAttribute.SIZE, size);
        attributes.put(TextAttribute.WIDTH, TextAttribute.WIDTH_REGULAR);
        attributes.put(TextAttribute.WEIGHT, weightAttribute(weight));
        attributes.put(TextAttribute.POSTURE, (italic ? TextAttribute.POSTURE_OBLIQUE : TextAttribute.POSTURE_REGULAR));
        return new Font(attributes);
    }

    /**
     * Matches only the exact hundreds listed. Any other value, such as 0, 400 or 650, gives
     * regular weight.
     */
    private static Float weightAttribute(int weight) {
        switch (weight) {
            case FontFactory.FW_BOLD:
                return TextAttribute.WEIGHT_BOLD;
            case FontFactory.FW_DEMIBOLD:
                return TextAttribute.WEIGHT_DEMIBOLD;
            case FontFactory.FW_BLACK:
                return TextAttribute.WEIGHT_EXTRABOLD;
            case FontFactory.FW_THIN:
                return TextAttribute.WEIGHT_EXTRA_LIGHT;
            case FontFactory.FW_LIGHT:
                return TextAttribute.WEIGHT_DEMILIGHT;
            case FontFactory.FW_ULTRALIGHT:
                return TextAttribute.WEIGHT_LIGHT;
            case FontFactory.FW_ULTRABOLD:
                return TextAttribute.WEIGHT_HEAVY;
            case FontFactory.FW_MEDIUM:
                return TextAttribute.WEIGHT_MEDIUM;
            default:
                return TextAttribute.WEIGHT_REGULAR;
        }
    }

    /**
     * Charset codes. In the shown code only mapMacFamily reads them, and only the Shift-JIS,
     * Hangul, Johab, GB2312, Big5, Hebrew and Arabic codes change its result.
     */
    public static final int ANSI_CHARSET = 0;
    public static final int DEFAULT_CHARSET = 1;
    public static final int SYMBOL_CHARSET = 2;
    public static final int MAC_CHARSET = 77;
    public static final int SHIFTJIS_CHARSET = 128;
    public static final int HANGUL_CHARSET = 129;
    public static final int JOHAB_CHARSET = 130;
    public static final int GB2312_CHARSET = 134;
    public static final int CHINESEBIG5_CHARSET = 136;
    public static final int GREEK_CHARSET = 161;
    public static final int TURKISH_CHARSET = 162;
    public static final int VIETNAMESE_CHARSET = 163;
    public static final int HEBREW_CHARSET = 177;
    public static final int ARABIC_CHARSET = 178;
    public static final int BALTIC_CHARSET = 186;
    public static final int RUSSIAN_CHARSET = 204;
    public static final int THAI_CHARSET = 222;
    public static final int EASTEUROPE_CHARSET = 238;
    public static final int OEM_CHARSET = 255;

    /**
     * Pitch codes. isFixedPitch compares the whole value against 1 and 8, and the constructor
     * compares it against 0 and 2.
     */
    public static final int DEFAULT_PITCH = 0;
    public static final int FIXED_PITCH = 1;
    public static final int VARIABLE_PITCH = 2;
    public static final int MONO_FONT = 8;

    /**
     * Family codes, read by genericFamily and by the constructor's roman test.
     */
    public static final int FF_DONTCARE = 0;
    public static final int FF_ROMAN = 1;
    public static final int FF_SWISS = 2;
    public static final int FF_MODERN = 3;
    public static final int FF_SCRIPT = 4;
    public static final int FF_DECORATIVE = 5;

    /**
     * Weight codes. weightAttribute maps the listed values, other than 0 and 400, to TextAttribute
     * weights.
     */
    public static final int FW_DONTCARE = 0;
    public static final int FW_THIN = 100;
    public static final int FW_ULTRALIGHT = 200;
    public static final int FW_LIGHT = 300;
    public static final int FW_REGULAR = 400;
    public static final int FW_MEDIUM = 500;
    public static final int FW_DEMIBOLD = 600;
    public static final int FW_BOLD = 700;
    public static final int FW_ULTRABOLD = 800;
    public static final int FW_BLACK = 900;

}
