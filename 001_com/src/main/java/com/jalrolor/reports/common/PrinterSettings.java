/*
 * Holds one set of printer options as a bit mask, dmFields, that says which options are set, plus
 * one int per option. The paper is kept apart in a nested PaperSpec, which turns a requested code,
 * custom size and form name into one resolved code, size and form name. setCustomSize,
 * setPaperCode and fromPageFormat call PaperSpec.assign, which re-runs resolve, and then
 * syncFlags, which brings the PAPER_SIZE, PAPER_WIDTH and PAPER_LENGTH bits in line with the
 * resolved values. writeRecords and readRecords move the flagged values through a record archive
 * in one fixed order. toPageFormat, toRequestAttributes and the toMap/fromMap pair convert to
 * java.awt.print, to javax.print and to a sixteen-key map. Sizes are stored in twips inside
 * PaperSize and are handed out as points, inches or tenths of a millimetre.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.enums.PageOrientationType;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.HashMap;
import java.util.Map;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.Size2DSyntax;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

/**
 * Instances come only from create, read or copy, because the constructor is private. A value field
 * counts only while its bit is set in dmFields, and the getters below return 0 or null for
 * unflagged values.
 */
public final class PrinterSettings {
    /**
     * Flags for which items have been explicitly set.
     */
    public final static int ORIENTATION = 1;
    /**
     * Each flag is its own power of two, so flags combine with OR into dmFields. writeRecords and
     * readRecords handle the flagged values in ascending bit order, ORIENTATION first and
     * FORM_NAME last, so both methods must keep that order in step.
     */
    public final static int PAPER_SIZE = 2;
    public final static int PAPER_LENGTH = 4;
    public final static int PAPER_WIDTH = 8;
    public final static int SCALE = 16;

    /**
     * No flag here uses the bits 32, 64 or 128, and VALID_FLAGS_MASK leaves them out.
     */
    public final static int COPIES = 256;
    public final static int DEFAULT_SOURCE = 512;
    public final static int QUALITY = 1024;
    public final static int CHROMATICITY = 2048;
    public final static int DUPLEX = 4096;
    /**
     * When Y_RESOLUTION is set, the QUALITY slot in the archive carries xResolution instead of
     * quality. A record with Y_RESOLUTION but no QUALITY gives both resolutions the y value.
     */
    public final static int Y_RESOLUTION = 8192;
    public final static int TT_OPTION = 16384;
    public final static int COLLATE = 32768;
    public final static int FORM_NAME = 65536;

    // mask of all flags that are written
    private static final int VALID_FLAGS_MASK = 0x1FF1F;

    // orientation values
    public final static int ORIENTATION_PORTRAIT = 1;
    /**
     * Only ORIENTATION_LANDSCAPE is ever tested. toPageFormat and getOrientation treat any other
     * stored value, including 0, as portrait.
     */
    public final static int ORIENTATION_LANDSCAPE = 2;

    // chromaticity values
    public final static int CHROMATICITY_MONOCHROME = 1;
    public final static int CHROMATICITY_COLOR = 2;

    // duplex values
    public final static int DUPLEX_SIMPLEX = 1;
    /**
     * setDuplex accepts only these three values; any other value clears the DUPLEX flag.
     */
    public final static int DUPLEX_VERTICAL = 2;
    public final static int DUPLEX_HORIZONTAL = 3;

    // paper size codes
    public final static int PAPER_LETTER = 1;
    /**
     * Preset codes run from 1 to 118. sizeForCode has a built-in size for most of them, but not
     * for 48, 49 or the Japanese envelope codes 71–74, 84–87, 91 and 92. With no custom size in
     * use, those codes keep their number but resolve to Letter size.
     */
    public final static int PAPER_LETTER_SMALL = 2;
    public final static int PAPER_TABLOID = 3;
    public final static int PAPER_LEDGER = 4;
    public final static int PAPER_LEGAL = 5;
    public final static int PAPER_STATEMENT = 6;
    public final static int PAPER_EXECUTIVE = 7;
    public final static int PAPER_A3 = 8;
    public final static int PAPER_A4 = 9;
    public final static int PAPER_A4_SMALL = 10;
    public final static int PAPER_A5 = 11;
    public final static int PAPER_B4 = 12;
    public final static int PAPER_B5 = 13;
    public final static int PAPER_FOLIO = 14;
    public final static int PAPER_QUARTO = 15;
    public final static int PAPER_10X14 = 16;
    public final static int PAPER_11X17 = 17;
    public final static int PAPER_NOTE = 18;
    public final static int PAPER_ENV_9 = 19;
    public final static int PAPER_ENV_10 = 20;
    public final static int PAPER_ENV_11 = 21;
    public final static int PAPER_ENV_12 = 22;
    public final static int PAPER_ENV_14 = 23;
    public final static int PAPER_CSHEET = 24;
    public final static int PAPER_DSHEET = 25;
    public final static int PAPER_ESHEET = 26;
    public final static int PAPER_ENV_DL = 27;
    public final static int PAPER_ENV_C5 = 28;
    public final static int PAPER_ENV_C3 = 29;
    public final static int PAPER_ENV_C4 = 30;
    public final static int PAPER_ENV_C6 = 31;
    public final static int PAPER_ENV_C65 = 32;
    public final static int PAPER_ENV_B4 = 33;
    public final static int PAPER_ENV_B5 = 34;
    public final static int PAPER_ENV_B6 = 35;
    public final static int PAPER_ENV_ITALY = 36;
    public final static int PAPER_ENV_MONARCH = 37;
    public final static int PAPER_ENV_PERSONAL = 38;
    public final static int PAPER_FANFOLD_US = 39;
    public final static int PAPER_FANFOLD_STD_GERMAN = 40;
    public final static int PAPER_FANFOLD_LGL_GERMAN = 41;
    public final static int PAPER_ISO_B4 = 42;
    public final static int PAPER_JAPANESE_POSTCARD = 43;
    public final static int PAPER_9X11 = 44;
    public final static int PAPER_10X11 = 45;
    public final static int PAPER_15X11 = 46;
    public final static int PAPER_ENV_INVITE = 47;
    /**
     * sizeForCode asserts on these two codes. With assertions off, they behave like any code that
     * has no built-in size.
     */
    public final static int PAPER_RESERVED_48 = 48;
    public final static int PAPER_RESERVED_49 = 49;
    public final static int PAPER_LETTER_EXTRA = 50;
    public final static int PAPER_LEGAL_EXTRA = 51;
    public final static int PAPER_TABLOID_EXTRA = 52;
    public final static int PAPER_A4_EXTRA = 53;
    public final static int PAPER_LETTER_TRANSVERSE = 54;
    public final static int PAPER_A4_TRANSVERSE = 55;
    public final static int PAPER_LETTER_EXTRA_TRANSVERSE = 56;
    public final static int PAPER_A_PLUS = 57;
    public final static int PAPER_B_PLUS = 58;
    public final static int PAPER_LETTER_PLUS = 59;
    public final static int PAPER_A4_PLUS = 60;
    public final static int PAPER_A5_TRANSVERSE = 61;
    public final static int PAPER_B5_TRANSVERSE = 62;
    public final static int PAPER_A3_EXTRA = 63;
    public final static int PAPER_A5_EXTRA = 64;
    public final static int PAPER_B5_EXTRA = 65;
    public final static int PAPER_A2 = 66;
    public final static int PAPER_A3_TRANSVERSE = 67;
    public final static int PAPER_A3_EXTRA_TRANSVERSE = 68;
    public final static int PAPER_DBL_JAPANESE_POSTCARD = 69;
    public final static int PAPER_A6 = 70;
    public final static int PAPER_JENV_KAKU2 = 71;
    public final static int PAPER_JENV_KAKU3 = 72;
    public final static int PAPER_JENV_CHOU3 = 73;
    public final static int PAPER_JENV_CHOU4 = 74;
    public final static int PAPER_LETTER_ROTATED = 75;
    public final static int PAPER_A3_ROTATED = 76;
    public final static int PAPER_A4_ROTATED = 77;
    public final static int PAPER_A5_ROTATED = 78;
    public final static int PAPER_B4_JIS_ROTATED = 79;
    public final static int PAPER_B5_JIS_ROTATED = 80;
    public final static int PAPER_JAPANESE_POSTCARD_ROTATED = 81;
    public final static int PAPER_DBL_JAPANESE_POSTCARD_ROTATED = 82;
    public final static int PAPER_A6_ROTATED = 83;
    public final static int PAPER_JENV_KAKU2_ROTATED = 84;
    public final static int PAPER_JENV_KAKU3_ROTATED = 85;
    public final static int PAPER_JENV_CHOU3_ROTATED = 86;
    public final static int PAPER_JENV_CHOU4_ROTATED = 87;
    public final static int PAPER_B6_JIS = 88;
    public final static int PAPER_B6_JIS_ROTATED = 89;
    public final static int PAPER_12X11 = 90;
    public final static int PAPER_JENV_YOU4 = 91;
    public final static int PAPER_JENV_YOU4_ROTATED = 92;
    public final static int PAPER_P16K = 93;
    public final static int PAPER_P32K = 94;
    public final static int PAPER_P32KBIG = 95;
    public final static int PAPER_PENV_1 = 96;
    public final static int PAPER_PENV_2 = 97;
    public final static int PAPER_PENV_3 = 98;
    public final static int PAPER_PENV_4 = 99;
    public final static int PAPER_PENV_5 = 100;
    public final static int PAPER_PENV_6 = 101;
    public final static int PAPER_PENV_7 = 102;
    public final static int PAPER_PENV_8 = 103;
    public final static int PAPER_PENV_9 = 104;
    public final static int PAPER_PENV_10 = 105;
    public final static int PAPER_P16K_ROTATED = 106;
    public final static int PAPER_P32K_ROTATED = 107;
    public final static int PAPER_P32KBIG_ROTATED = 108;
    public final static int PAPER_PENV_1_ROTATED = 109;
    public final static int PAPER_PENV_2_ROTATED = 110;
    public final static int PAPER_PENV_3_ROTATED = 111;
    public final static int PAPER_PENV_4_ROTATED = 112;
    public final static int PAPER_PENV_5_ROTATED = 113;
    public final static int PAPER_PENV_6_ROTATED = 114;
    public final static int PAPER_PENV_7_ROTATED = 115;
    public final static int PAPER_PENV_8_ROTATED = 116;
    public final static int PAPER_PENV_9_ROTATED = 117;
    public final static int PAPER_PENV_10_ROTATED = 118;
    public final static int PAPER_LAST = 118;

    // user-defined paper size
    public final static int PAPER_USER = 256;

    // collate values
    public final static int COLLATE_FALSE = 0;
    public final static int COLLATE_TRUE = 1;

    /**
     * Holds a width and height in twips plus hasSize. Every factory sets hasSize to true, so only
     * a bare new PaperSize(), such as the one clone fills in, starts unset. The getters convert
     * from twips on each call, so the twips are the only stored form.
     */
    private static class PaperSize {
        private boolean hasSize = false;
        private TwipSize size = TwipSize.ZERO_SIZE;

        // factory methods
        public static PaperSize ofTwips(int cxFromLeftEdge, int cyFromTopEdge) {
            PaperSize ret = new PaperSize();
            ret.size = new TwipSize(cxFromLeftEdge, cyFromTopEdge);
            ret.hasSize = true;
            return ret;
        }

        /**
         * Points are converted by Twip.PointsToTwips. fromPageFormat passes Paper dimensions here,
         * which java.awt.print gives in points of 1/72 inch.
         */
        public static PaperSize ofPoints(double cxFromLeftEdge, double cyFromTopEdge) {
            PaperSize ret = new PaperSize();
            ret.size = new TwipSize(
                    Twip.PointsToTwips(cxFromLeftEdge),
                    Twip.PointsToTwips(cyFromTopEdge));
            ret.hasSize = true;
            return ret;
        }

        /**
         * At 567 twips per centimetre, one millimetre is 567/10 twips, and integer division
         * truncates the result. For example, 210 x 297 mm gives 11907 x 16839 twips. Inputs above
         * about 3.78 million overflow the int multiplication.
         */
        public static PaperSize ofMillimeters(int cxFromLeftEdge, int cyFromTopEdge) {
            PaperSize ret = new PaperSize();
            ret.size = new TwipSize(
                    (cxFromLeftEdge * 567) / 10,
                    (cyFromTopEdge * 567) / 10);
            ret.hasSize = true;
            return ret;
        }

        // values are in hundredths of a millimeter
        public static PaperSize ofHundredthsMm(int cxFromLeftEdge, int cyFromTopEdge) {
            PaperSize ret = new PaperSize();
            ret.size = new TwipSize(
                    (cxFromLeftEdge * 567) / 100,
                    (cyFromTopEdge * 567) / 100);
            ret.hasSize = true;
            return ret;
        }

        /**
         * Inches are converted by Twip.InchesToTwipsInt. sizeForCode uses this for every preset
         * given in inches.
         */
        public static PaperSize ofInches(double cxFromLeftEdge, double cyFromTopEdge) {
            PaperSize ret = new PaperSize();
            ret.size = new TwipSize(
                    Twip.InchesToTwipsInt(cxFromLeftEdge),
                    Twip.InchesToTwipsInt(cyFromTopEdge));
            ret.hasSize = true;
            return ret;
        }

        /**
         * Two unset sizes are equal whatever size they hold. Two set sizes are compared through
         * TwipSize.equals, and a set size never equals an unset one.
         */
        @Override
        public boolean equals(Object rhs) {
            if (rhs == null) {
                return false;
            }
            if (this.getClass() != rhs.getClass()) {
                return false;
            }

            PaperSize rhsPS = (PaperSize) rhs;
            if (hasSize != rhsPS.hasSize) {
                return false;
            }

            if (!hasSize) {
                // both sizes are unavailable so they are equal
                return true;
            }

            return this.size.equals(rhsPS.size);
        }

        /**
         * The copy shares the same TwipSize object instead of building a new one.
         */
        @Override
        public PaperSize clone() {
            PaperSize ret = new PaperSize();
            ret.hasSize = hasSize;
            ret.size = this.size;
            return ret;
        }

        public boolean isSet() {
            return hasSize;
        }

        public int getWidthTwips() {
            return size.cx;
        }

        public int getHeightTwips() {
            return size.cy;
        }

        public double getWidthPoints() {
            return Twip.TwipsToPoints(size.cx);
        }

        public double getHeightPoints() {
            return Twip.TwipsToPoints(size.cy);
        }

        /**
         * The result is rounded to the nearest whole millimetre. 11907 twips gives 210, and 16839
         * twips gives 297.
         */
        public double getWidthMm() {
            return Math.round(size.cx * 10 / 567.0);
        }

        public double getHeightMm() {
            return Math.round(size.cy * 10 / 567.0);
        }

        /**
         * getWidthMm has already rounded to a whole millimetre, so the result is always a multiple
         * of 10. For example, 11907 twips gives 210 and then 2100. A size read in as 2105 tenths
         * (11935 twips) comes back as 2100, so tenths are lost on a round trip.
         */
        public int getWidthMmTenths() {
            return (int)(getWidthMm() * 10);
        }

        public int getHeightMmTenths() {
            return (int)(getHeightMm() * 10);
        }

        public double getWidthInches() {
            return Twip.TwipsToInches(size.cx);
        }

        public double getHeightInches() {
            return Twip.TwipsToInches(size.cy);
        }
    }


    /**
     * Keeps the requested paper inputs (a code, a custom size and a form name, each with a flag
     * saying whether it counts) and the resolved code, size and form name derived from them. The
     * six-argument constructor and assign both end in resolve, so the resolved fields follow the
     * inputs. The no-argument constructor leaves the resolved code at 0 and the resolved size
     * null.
     */
    private static class PaperSpec {
        // settings and state
        private boolean hasCode = false;
        private int code = 0;
        private boolean useSize = false;
        /**
         * This field is null after the no-argument constructor and after setPaperCode with a
         * preset code or 0. resolve dereferences it only when useSize is true, and getCustomSize
         * throws NullPointerException while it is null.
         */
        private PaperSize customSize = null;
        private boolean useFormName = false;
        private String formName = "";

        // resolved values, regenerated on every modification of the state
        private int resolvedCode = 0;
        /**
         * After any resolve that completes, this is non-null: every return path assigns a built-in
         * size, the custom size, or the Letter default.
         */
        private PaperSize resolvedSize = null;
        private String resolvedFormName = "";

        /**
         * This constructor does not run resolve, so a spec built here reports code 0 and a null
         * size until its first assign.
         */
        private PaperSpec() {
        }

        private PaperSpec(
                boolean newHasCode,
                int newCode,
                boolean newUseSize,
                PaperSize newCustomSize,
                boolean newUseFormName,
                String newFormName) {
            this.hasCode = newHasCode;
            this.code = newCode;
            this.useSize = newUseSize;
            this.customSize = newCustomSize;
            this.useFormName = newUseFormName;
            this.formName = newFormName;
            resolve();
        }

        /**
         * Same as the six-argument constructor, so the returned spec is already resolved.
         */
        public static PaperSpec create(
                boolean newHasCode,
                int newCode,
                boolean newUseSize,
                PaperSize newCustomSize,
                boolean newUseFormName,
                String newFormName) {
            return new PaperSpec(
                    newHasCode,
                    newCode,
                    newUseSize,
                    newCustomSize,
                    newUseFormName,
                    newFormName);
        }

        /**
         * All six inputs are replaced together and then re-resolved. Callers that want to keep a
         * current input pass its getter value back in, as setCustomSize does with the code.
         */
        public void assign(
                boolean newHasCode,
                int newCode,
                boolean newUseSize,
                PaperSize newCustomSize,
                boolean newUseFormName,
                String newFormName) {
            this.hasCode = newHasCode;
            this.code = newCode;
            this.useSize = newUseSize;
            this.customSize = newCustomSize;
            this.useFormName = newUseFormName;
            this.formName = newFormName;
            resolve();
        }

        /**
         * The priority is: an in-range code that has a built-in size; then the custom size,
         * keeping any code that was tried; then a form name, only if no code was tried; then
         * Letter. All three resolved fields are reset first, so nothing from the previous state
         * leaks through. resolvedFormName becomes non-empty only on the form-name path.
         */
        private void resolve() {
            resolvedCode = 0;
            resolvedSize = null;
            resolvedFormName = "";

            boolean triedCode = false;
            // The range allows 0 and PAPER_USER, but neither has a built-in size. They only set
            // triedCode, which keeps the code as the resolved code while the size comes from a
            // later step.
            if (hasCode && code <= PAPER_USER && code >= 0) {
                resolvedCode = code;
                triedCode = true;
                // a code resolves completely only if it has a known size
                resolvedSize = sizeForCode(resolvedCode);
                if (resolvedSize != null) {
                    return;
                }
                // else fall through to resolving size/formName/default
            }

            // customSize must be non-null on this path. resolvedSize refers to the same object,
            // not a copy.
            if (useSize) {
                resolvedSize = customSize;
                MediaSizeName mediaSize = null;
                // MediaSize.findMedia is tried only when the width in twips and the height in
                // inches are both above zero. A 0 x 0 size, as fromMap builds when no custom size
                // was stored, skips the lookup and ends as PAPER_USER unless a code was tried.
                if (customSize.getWidthTwips() > 0 && customSize.getHeightInches() > 0) {
                    mediaSize = MediaSize.findMedia(
                        (float)customSize.getWidthInches(),
                        (float)customSize.getHeightInches(),
                        Size2DSyntax.INCH);
                }
                if (null == mediaSize) {
                    // no matching media: an explicit code is kept,
                    // otherwise the size is user-defined
                    if (!triedCode)
                        resolvedCode = PAPER_USER;
                    return;
                }
                // The matched library media is mapped back to a preset code. For example, a match
                // on ISO_A4 gives PAPER_A4, and a media absent from codeForMediaSize gives
                // PAPER_USER.
                int modulusCode = codeForMediaSize(mediaSize);

                if (modulusCode == PAPER_USER) {
                    if (!triedCode) {
                        resolvedCode = PAPER_USER;
                    }
                    return;
                }
                // A tried code always wins over the matched one. So setPaperCode(PAPER_USER) keeps
                // 256 even when the custom size matches a listed media.
                if (!triedCode) {
                    resolvedCode = modulusCode;
                }
                return;
            }

            // must use either formName or default
            PaperSize defaultSize = sizeForCode(PAPER_LETTER);
            // A record that sets both PAPER_SIZE and FORM_NAME resolves by its code and ends with
            // an empty resolvedFormName. writeRecords then stores that empty name.
            if (!triedCode && useFormName) {
                int formCode = codeForName(formName);
                // codeForName returns 0 for an unknown name, and every registered code is nonzero,
                // so 0 always means no match.
                if (formCode != 0) {
                    resolvedCode = formCode;
                    triedCode = true;
                    // A name whose code has no built-in size, such as "Japanese Envelope Kaku #2",
                    // keeps its code but takes Letter size.
                    resolvedSize = sizeForCode(resolvedCode);
                    if (null == resolvedSize) {
                        resolvedSize = defaultSize;
                    }
                    resolvedFormName = formName;
                    return;
                }
                // else must fall back onto default
            }

            // we have fallen back onto defaults
            if (!triedCode) {
                // With nothing else given, as after setPaperCode(0), the code becomes
                // PAPER_LETTER. A tried code without a size, such as 71 or 200, stays as it is and
                // gets Letter size.
                resolvedCode = PAPER_LETTER;
            }
            resolvedSize = defaultSize;
        }
        // implicitly resolvedFormName is "" unless exactly a name is used.

        public void setSize(PaperSize newSize) {
            // Only resolvedSize changes, to a copy of newSize; the inputs and resolvedCode stay as
            // they were. The next assign or constructor replaces this size, and a null argument
            // throws NullPointerException.
            resolvedSize = newSize.clone();
        }

        /**
         * Only the resolved values count, so two specs with different inputs but the same outcome
         * are equal. Form names compare ignoring case, while codeForName matches case exactly.
         */
        @Override
        public boolean equals(Object rhs) {
            if (rhs == null) {
                return false;
            }
            if (this.getClass() != rhs.getClass()) {
                return false;
            }
            PaperSpec rhsPS = (PaperSpec) rhs;

            // only the resolved values are compared
            boolean codeEq = resolvedCode == rhsPS.resolvedCode;
            boolean sizeEq = null == resolvedSize && null == rhsPS.resolvedSize
                        || null != resolvedSize && resolvedSize.equals(rhsPS.resolvedSize);
            boolean formNameEq = resolvedFormName.equalsIgnoreCase(rhsPS.resolvedFormName);
            return codeEq && sizeEq && formNameEq;
        }

        /**
         * Both sizes are cloned; a null size (no custom size, as after setPaperCode) stays null.
         */
        @Override
        public PaperSpec clone() {
            PaperSpec ret = new PaperSpec();

            ret.hasCode = this.hasCode;
            ret.code = this.code;
            ret.useSize = this.useSize;
            ret.customSize = this.customSize == null ? null : this.customSize.clone();
            ret.useFormName = this.useFormName;
            ret.formName = this.formName;

            // The resolved fields are copied instead of re-running resolve, so a size set through
            // setSize survives the clone.
            ret.resolvedCode = resolvedCode;
            ret.resolvedSize = this.resolvedSize == null ? null : this.resolvedSize.clone();
            ret.resolvedFormName = this.resolvedFormName;

            return ret;
        }

        // ---- accessors ----
        public int getResolvedCode() {
            return resolvedCode;
        }

        /**
         * Returns a clone, so callers cannot change the spec through it; a null resolvedSize
         * gives null.
         */
        public PaperSize getResolvedSize() {
            return resolvedSize == null ? null : resolvedSize.clone();
        }

        public String getResolvedFormName() {
            return resolvedFormName;
        }

        public boolean isCodeSet() {
            return hasCode;
        }

        public int getCode() {
            return code;
        }

        public boolean isUseSize() {
            return useSize;
        }

        public PaperSize getCustomSize() {
            return customSize.clone();
        }

        public boolean isUseFormName() {
            return useFormName;
        }

        public String getFormName() {
            return formName;
        }

        // ---- mappings between form names, media sizes, codes and sizes ----

        private static int codeForName(String name) {
            return codesByName.containsKey(name)
                    ? codesByName.get(name).intValue()
                    : 0;
        }

        /**
         * MediaSizeName constants are compared by identity and the first matching line returns.
         * Any media not listed gives PAPER_USER, and null throws NullPointerException instead of
         * being mapped.
         */
        public static int codeForMediaSize(MediaSizeName size) {
            if (size == null) {
                throw new NullPointerException();
            }

            if (size == MediaSizeName.NA_LETTER) return PAPER_LETTER;
            if (size == MediaSizeName.TABLOID) return PAPER_TABLOID;
            if (size == MediaSizeName.LEDGER) return PAPER_LEDGER;
            if (size == MediaSizeName.NA_LEGAL) return PAPER_LEGAL;
            if (size == MediaSizeName.INVOICE) return PAPER_STATEMENT;
            if (size == MediaSizeName.EXECUTIVE) return PAPER_EXECUTIVE;
            if (size == MediaSizeName.ISO_A3) return PAPER_A3;
            if (size == MediaSizeName.ISO_A4) return PAPER_A4;
            if (size == MediaSizeName.ISO_A5) return PAPER_A5;
            if (size == MediaSizeName.JIS_B4) return PAPER_B4;
            if (size == MediaSizeName.JIS_B5) return PAPER_B5;
            if (size == MediaSizeName.FOLIO) return PAPER_FOLIO;
            if (size == MediaSizeName.QUARTO) return PAPER_QUARTO;
            if (size == MediaSizeName.NA_10X14_ENVELOPE) return PAPER_10X14;
            if (size == MediaSizeName.LEDGER) return PAPER_11X17;
            if (size == MediaSizeName.NA_NUMBER_9_ENVELOPE) return PAPER_ENV_9;
            if (size == MediaSizeName.NA_NUMBER_10_ENVELOPE) return PAPER_ENV_10;
            if (size == MediaSizeName.NA_NUMBER_11_ENVELOPE) return PAPER_ENV_11;
            if (size == MediaSizeName.NA_NUMBER_12_ENVELOPE) return PAPER_ENV_12;
            if (size == MediaSizeName.NA_NUMBER_14_ENVELOPE) return PAPER_ENV_14;

            if (size == MediaSizeName.C) return PAPER_CSHEET;
            if (size == MediaSizeName.D) return PAPER_DSHEET;
            if (size == MediaSizeName.E) return PAPER_ESHEET;

            if (size == MediaSizeName.ISO_DESIGNATED_LONG) return PAPER_ENV_DL;
            if (size == MediaSizeName.ISO_C3) return PAPER_ENV_C3;
            if (size == MediaSizeName.ISO_C4) return PAPER_ENV_C4;
            if (size == MediaSizeName.ISO_C5) return PAPER_ENV_C5;
            if (size == MediaSizeName.ISO_C6) return PAPER_ENV_C6;
            if (size == MediaSizeName.ISO_B4) return PAPER_ENV_B4;
            if (size == MediaSizeName.ISO_B5) return PAPER_ENV_B5;
            if (size == MediaSizeName.ISO_B6) return PAPER_ENV_B6;
            if (size == MediaSizeName.ITALY_ENVELOPE) return PAPER_ENV_ITALY;
            if (size == MediaSizeName.MONARCH_ENVELOPE) return PAPER_ENV_MONARCH;
            if (size == MediaSizeName.PERSONAL_ENVELOPE) return PAPER_ENV_PERSONAL;
            if (size == MediaSizeName.FOLIO) return PAPER_FANFOLD_LGL_GERMAN;
            if (size == MediaSizeName.ISO_B4) return PAPER_ISO_B4;
            if (size == MediaSizeName.JAPANESE_POSTCARD) return PAPER_JAPANESE_POSTCARD;
            if (size == MediaSizeName.NA_9X11_ENVELOPE) return PAPER_9X11;

            if (size == MediaSizeName.ISO_A2) return PAPER_A2;
            if (size == MediaSizeName.JAPANESE_DOUBLE_POSTCARD) return PAPER_DBL_JAPANESE_POSTCARD;
            if (size == MediaSizeName.ISO_A6) return PAPER_A6;

            if (size == MediaSizeName.JIS_B6) return PAPER_B6_JIS;

            return PAPER_USER;
        }

        /**
         * This field is declared above the static block, so it is initialised before registerName
         * runs. Moving it below the block would make the first put hit a null map. Keys can
         * collide, and the later put replaces the earlier code.
         */
        private static HashMap<String, Integer> codesByName = new HashMap<String, Integer>();

        static {
            // build a map from name/size descriptions to associated codes
            registerName("Letter", "8.5 x 11\"", PAPER_LETTER);
            // "8.5 x 11\"" is also registered by Note and Letter Transverse. The last put wins, so
            // looking up that size string gives PAPER_LETTER_TRANSVERSE (54), not PAPER_LETTER.
            registerName("Letter Small", "8.5 x 11\"", PAPER_LETTER_SMALL);
            registerName("Tabloid", "11 x 17\"", PAPER_TABLOID);
            registerName("Ledger", "17 x 11\"", PAPER_LEDGER);
            registerName("Legal", "8.5 x 14\"", PAPER_LEGAL);
            registerName("Statement", "5.5 x 8.5\"", PAPER_STATEMENT);
            registerName("Executive", "7.25 x 10.5\"", PAPER_EXECUTIVE);
            registerName("A3", "297 x 420 mm", PAPER_A3);
            registerName("A4", "210 x 297 mm", PAPER_A4);
            registerName("A4 Small", "210 x 297 mm", PAPER_A4_SMALL);
            registerName("A5", "148 x 210 mm", PAPER_A5);
            registerName("B4 (JIS)", "250 x 354", PAPER_B4);
            registerName("B5 (JIS)", "182 x 257 mm", PAPER_B5);
            registerName("Folio", "8.5 x 13\"", PAPER_FOLIO);
            registerName("Quarto", "215 x 275 mm", PAPER_QUARTO);
            // These direct puts add a single key with no combined forms. "11 x 17\"" here replaces
            // the entry made for Tabloid above, so it maps to PAPER_11X17.
            codesByName.put("10 x 14\"", new Integer(PAPER_10X14));
            codesByName.put("11 x 17\"", new Integer(PAPER_11X17));
            registerName("Note", "8.5 x 11\"", PAPER_NOTE);
            registerName("Envelope #9", "3.875 x 8.875\"", PAPER_ENV_9);
            registerName("Envelope #10", "4.125 x 9.5\"", PAPER_ENV_10);
            registerName("Envelope #11", "4.5 x 10.375\"", PAPER_ENV_11);
            registerName("Envelope #12", "4.75 x 11\"", PAPER_ENV_12);
            registerName("Envelope #14", "5 x 11.5\"", PAPER_ENV_14);
            registerName("C size sheet", "162 x 229 mm", PAPER_CSHEET);
            registerName("D size sheet", "324 x 458 mm", PAPER_DSHEET);
            registerName("E size sheet", "229 x 324 mm", PAPER_ESHEET);
            registerName("Envelope DL", "110 x 220 mm", PAPER_ENV_DL);
            registerName("Envelope C5", "162 x 229 mm", PAPER_ENV_C5);
            registerName("Envelope C3", "324 x 458 mm", PAPER_ENV_C3);
            registerName("Envelope C4", "229 x 324 mm", PAPER_ENV_C4);
            registerName("Envelope C6", "114 x 162 mm", PAPER_ENV_C6);
            registerName("Envelope C65", "114 x 229 mm", PAPER_ENV_C65);
            registerName("Envelope B4", "250 x 353 mm", PAPER_ENV_B4);
            registerName("Envelope B5", "176 x 250 mm", PAPER_ENV_B5);
            registerName("Envelope B6", "176 x 125 mm", PAPER_ENV_B6);
            // The bare name "Envelope" maps to PAPER_ENV_ITALY, and so do combined keys such as
            // "Envelope (110 x 230 mm)".
            registerName("Envelope", "110 x 230 mm", PAPER_ENV_ITALY);
            registerName("Envelope Monarch", "3.875 x 7.5\"", PAPER_ENV_MONARCH);
            registerName("6 3/4 Envelope", "3.625 x 6.6\"", PAPER_ENV_PERSONAL);
            registerName("US Std Fanfold", "14.875 x 11\"", PAPER_FANFOLD_US);
            registerName("German Std Fanfold", "8.5 x 12\"", PAPER_FANFOLD_STD_GERMAN);
            registerName("German Legal Fanfold", "8.5 x 13\"", PAPER_FANFOLD_LGL_GERMAN);
            registerName("B4 (ISO)", "250 x 353 mm", PAPER_ISO_B4);
            registerName("Japanese Postcard", "100 x 148 mm", PAPER_JAPANESE_POSTCARD);
            codesByName.put("9 x 11\"", new Integer(PAPER_9X11));
            codesByName.put("10 x 11\"", new Integer(PAPER_10X11));
            codesByName.put("15 x 11\"", new Integer(PAPER_15X11));
            registerName("Envelope Invite", "220 x 220 mm", PAPER_ENV_INVITE);

            registerName("Letter Extra", "9.5 x 12\"", PAPER_LETTER_EXTRA);
            registerName("Legal Extra", "9.5 x 15\"", PAPER_LEGAL_EXTRA);
            registerName("Tabloid Extra", "11.69 x 18\"", PAPER_TABLOID_EXTRA);
            registerName("A4 Extra", "9.27 x 12.69\"", PAPER_A4_EXTRA);
            registerName("Letter Transverse", "8.5 x 11\"", PAPER_LETTER_TRANSVERSE);
            // "210 x 297 mm" was already put for A4 and A4 Small. After this line it maps to
            // PAPER_A4_TRANSVERSE (55).
            registerName("A4 Transverse", "210 x 297 mm", PAPER_A4_TRANSVERSE);
            registerName("Letter Extra Transverse", "9.5 x 12\"", PAPER_LETTER_EXTRA_TRANSVERSE);
            registerName("SuperA/A4", "227 x 356 mm", PAPER_A_PLUS);
            registerName("SuperB/A3", "305 x 487 mm", PAPER_B_PLUS);
            registerName("Letter Plus", "8.5 x 12.69\"", PAPER_LETTER_PLUS);
            registerName("A4 Plus", "210 x 330 mm", PAPER_A4_PLUS);
            registerName("A5 Transverse", "148 x 210 mm", PAPER_A5_TRANSVERSE);
            registerName("B5 (JIS) Transverse", "182 x 257 mm", PAPER_B5_TRANSVERSE);
            registerName("A3 Extra", "322 x 445 mm", PAPER_A3_EXTRA);
            registerName("A5 Extra", "174 x 235 mm", PAPER_A5_EXTRA);
            registerName("B5 (ISO) Extra", "201 x 276 mm", PAPER_B5_EXTRA);
            registerName("A2", "420 x 594 mm", PAPER_A2);
            registerName("A3 Transverse", "297 x 420 mm", PAPER_A3_TRANSVERSE);
            registerName("A3 Extra Transverse", "322 x 445 mm", PAPER_A3_EXTRA_TRANSVERSE);
            registerName("Japanese Double Postcard", "200 x 148 mm", PAPER_DBL_JAPANESE_POSTCARD);
            registerName("A6", "105 x 148 mm", PAPER_A6);

            // These names get no size description. Their codes have no case in sizeForCode, so
            // resolving one of them by form name gives Letter size.
            codesByName.put("Japanese Envelope Kaku #2", new Integer(PAPER_JENV_KAKU2));
            codesByName.put("Japanese Envelope Kaku #3", new Integer(PAPER_JENV_KAKU3));
            codesByName.put("Japanese Envelope Chou #3", new Integer(PAPER_JENV_CHOU3));
            codesByName.put("Japanese Envelope Chou #4", new Integer(PAPER_JENV_CHOU4));

            registerName("Letter Rotated", "11 x 8.5\"", PAPER_LETTER_ROTATED);
            registerName("A3 Rotated", "420 x 297 mm", PAPER_A3_ROTATED);
            registerName("A4 Rotated", "297 x 210 mm", PAPER_A4_ROTATED);
            registerName("A5 Rotated", "210 x 148 mm", PAPER_A5_ROTATED);
            registerName("B4 (JIS) Rotated", "364 x 257 mm", PAPER_B4_JIS_ROTATED);
            registerName("B5 (JIS) Rotated", "257 x 182 mm", PAPER_B5_JIS_ROTATED);
            registerName("Japanese Postcard Rotated", "148 x 100 mm", PAPER_JAPANESE_POSTCARD_ROTATED);
            registerName("Double Japanese Postcard Rotated", "148 x 200 mm", PAPER_DBL_JAPANESE_POSTCARD_ROTATED);
            registerName("A6 Rotated", "148 x 105 mm", PAPER_A6_ROTATED);

            codesByName.put("Japanese Envelope Kaku #2 Rotated", new Integer(PAPER_JENV_KAKU2_ROTATED));
            codesByName.put("Japanese Envelope Kaku #3 Rotated", new Integer(PAPER_JENV_KAKU3_ROTATED));
            codesByName.put("Japanese Envelope Chou #3 Rotated", new Integer(PAPER_JENV_CHOU3_ROTATED));
            codesByName.put("Japanese Envelope Chou #4 Rotated", new Integer(PAPER_JENV_CHOU4_ROTATED));

            registerName("B6 (JIS)", "128 x 182 mm", PAPER_B6_JIS);
            registerName("B6 (JIS) Rotated", "182 x 128 mm", PAPER_B6_JIS_ROTATED);

            codesByName.put("12 x 11\"", new Integer(PAPER_12X11));

            codesByName.put("Japanese Envelope You #4", new Integer(PAPER_JENV_YOU4));
            codesByName.put("Japanese Envelope You #4 Rotated", new Integer(PAPER_JENV_YOU4_ROTATED));

            registerName("PRC 16K", "146 x 215 mm", PAPER_P16K);
            registerName("PRC 32K 97", "97 x 151 mm", PAPER_P32K);
            registerName("PRC 32K(Big)", "97 x 151 mm", PAPER_P32KBIG);
            registerName("PRC Envelope #1", "102 x 165 mm", PAPER_PENV_1);
            registerName("PRC Envelope #2", "102 x 176 mm", PAPER_PENV_2);
            registerName("PRC Envelope #3", "125 x 176 mm", PAPER_PENV_3);
            registerName("PRC Envelope #4", "110 x 208 mm", PAPER_PENV_4);
            registerName("PRC Envelope #5", "110 x 220 mm", PAPER_PENV_5);
            registerName("PRC Envelope #6", "120 x 230 mm", PAPER_PENV_6);
            registerName("PRC Envelope #7", "160 x 230 mm", PAPER_PENV_7);
            registerName("PRC Envelope #8", "120 x 309 mm", PAPER_PENV_8);
            registerName("PRC Envelope #9", "229 x 324 mm", PAPER_PENV_9);
            registerName("PRC Envelope #10", "324 x 458 mm", PAPER_PENV_10);

            codesByName.put("PRC 16K Rotated", new Integer(PAPER_P16K_ROTATED));
            codesByName.put("PRC 32K Rotated", new Integer(PAPER_P32K_ROTATED));
            codesByName.put("PRC 32K(Big) Rotated", new Integer(PAPER_P32KBIG_ROTATED));
            registerName("PRC Envelope #1 Rotated", "165 x 102 mm", PAPER_PENV_1_ROTATED);
            registerName("PRC Envelope #2 Rotated", "176 x 102 mm", PAPER_PENV_2_ROTATED);
            registerName("PRC Envelope #3 Rotated", "176 x 125 mm", PAPER_PENV_3_ROTATED);
            registerName("PRC Envelope #4 Rotated", "208 x 110 mm", PAPER_PENV_4_ROTATED);
            registerName("PRC Envelope #5 Rotated", "220 x 110 mm", PAPER_PENV_5_ROTATED);
            registerName("PRC Envelope #6 Rotated", "230 x 120 mm", PAPER_PENV_6_ROTATED);
            registerName("PRC Envelope #7 Rotated", "230 x 160 mm", PAPER_PENV_7_ROTATED);
            registerName("PRC Envelope #8 Rotated", "309 x 120 mm", PAPER_PENV_8_ROTATED);
            registerName("PRC Envelope #9 Rotated", "324 x 229 mm", PAPER_PENV_9_ROTATED);
            registerName("PRC Envelope #10 Rotated", "458 x 324 mm", PAPER_PENV_10_ROTATED);
        }

        /**
         * Each call stores five keys for one code: both strings alone, both strings joined by a
         * space in either order, and the first string followed by the second in brackets, as in
         * "Letter (8.5 x 11\")". A string shared with an earlier call takes the newer code.
         */
        private static void registerName(
                String microsoftName,
                String publisherName,
                int code) {
            codesByName.put(microsoftName, new Integer(code));
            codesByName.put(publisherName, new Integer(code));

            codesByName.put(publisherName + " " + microsoftName, new Integer(code));
            codesByName.put(microsoftName + " " + publisherName, new Integer(code));

            // name followed by the size in brackets
            codesByName.put(microsoftName + " (" + publisherName + ")", new Integer(code));
        }

        // built-in size of a paper code, or null if it has none
        private static PaperSize sizeForCode(int code) {
            // Each call builds a new PaperSize, so callers may keep or change the result. Metric
            // presets go through ofMillimeters, so PAPER_A4 gives 11907 x 16839 twips. Rotated
            // codes list the same dimensions swapped, such as PAPER_A4_ROTATED at 297 x 210 mm.
            switch (code) {
              case PAPER_LETTER:
                  return PaperSize.ofInches(8.5, 11);
              case PAPER_LETTER_SMALL:
                  return PaperSize.ofInches(8.5, 11);
              case PAPER_TABLOID:
                  return PaperSize.ofInches(11, 17);
              case PAPER_LEDGER:
                  return PaperSize.ofInches(17, 11);
              case PAPER_LEGAL:
                  return PaperSize.ofInches(8.5, 14);
              case PAPER_STATEMENT:
                  return PaperSize.ofInches(5.5, 8.5);
              case PAPER_EXECUTIVE:
                  return PaperSize.ofInches(7.25, 10.5);
              case PAPER_A3:
                  return PaperSize.ofMillimeters(297, 420);
              case PAPER_A4:
                  return PaperSize.ofMillimeters(210, 297);
              case PAPER_A4_SMALL:
                  return PaperSize.ofMillimeters(210, 297);
              case PAPER_A5:
                  return PaperSize.ofMillimeters(148, 210);
              case PAPER_B4:
                  return PaperSize.ofMillimeters(250, 354);
              case PAPER_B5:
                  return PaperSize.ofMillimeters(182, 257);
              case PAPER_FOLIO:
                  return PaperSize.ofInches(8.5, 13);
              case PAPER_QUARTO:
                  return PaperSize.ofMillimeters(215, 275);
              case PAPER_10X14:
                  return PaperSize.ofInches(10, 14);
              case PAPER_11X17:
                  return PaperSize.ofInches(11, 17);
              case PAPER_NOTE:
                  return PaperSize.ofInches(8.5, 11);
              case PAPER_ENV_9:
                  return PaperSize.ofInches(3.875, 8.875);
              case PAPER_ENV_10:
                  return PaperSize.ofInches(4.125, 9.5);
              case PAPER_ENV_11:
                  return PaperSize.ofInches(4.5, 10.375);
              case PAPER_ENV_12:
                  return PaperSize.ofInches(4.75, 11);
              case PAPER_ENV_14:
                  return PaperSize.ofInches(5, 11.5);
              case PAPER_CSHEET:
                  return PaperSize.ofInches(17, 22);
              case PAPER_DSHEET:
                  return PaperSize.ofInches(22, 34);
              case PAPER_ESHEET:
                  return PaperSize.ofInches(34, 44);
              case PAPER_ENV_DL:
                  return PaperSize.ofMillimeters(110, 220);
              case PAPER_ENV_C5:
                  return PaperSize.ofMillimeters(162, 229);
              case PAPER_ENV_C3:
                  return PaperSize.ofMillimeters(324, 458);
              case PAPER_ENV_C4:
                  return PaperSize.ofMillimeters(229, 324);
              case PAPER_ENV_C6:
                  return PaperSize.ofMillimeters(114, 162);
              case PAPER_ENV_C65:
                  return PaperSize.ofMillimeters(114, 229);
              case PAPER_ENV_B4:
                  return PaperSize.ofMillimeters(250, 353);
              case PAPER_ENV_B5:
                  return PaperSize.ofMillimeters(176, 250);
              case PAPER_ENV_B6:
                  return PaperSize.ofMillimeters(176, 125);
              case PAPER_ENV_ITALY:
                  return PaperSize.ofMillimeters(110, 230);
              case PAPER_ENV_MONARCH:
                  return PaperSize.ofInches(3.875, 7.5);
              case PAPER_ENV_PERSONAL:
                  return PaperSize.ofInches(3.625, 6.5);
              case PAPER_FANFOLD_US:
                  return PaperSize.ofInches(14.875, 11);
              case PAPER_FANFOLD_STD_GERMAN:
                  return PaperSize.ofInches(8.5, 12);
              case PAPER_FANFOLD_LGL_GERMAN:
                  return PaperSize.ofInches(8.5, 13);
              case PAPER_ISO_B4:
                  return PaperSize.ofMillimeters(250, 353);
              case PAPER_JAPANESE_POSTCARD:
                  return PaperSize.ofMillimeters(100, 148);
              case PAPER_9X11:
                  return PaperSize.ofInches(9, 11);
              case PAPER_10X11:
                  return PaperSize.ofInches(10, 11);
              case PAPER_15X11:
                  return PaperSize.ofInches(15, 11);
              case PAPER_ENV_INVITE:
                  return PaperSize.ofMillimeters(220, 220);
              case PAPER_RESERVED_48:
                  // With assertions enabled this throws AssertionError. Otherwise the break leads
                  // to the null return.
                  assert false;
                  break;
              case PAPER_RESERVED_49:
                  assert false;
                  break;
              case PAPER_LETTER_EXTRA:
                  return PaperSize.ofInches(9.5, 12);
              case PAPER_LEGAL_EXTRA:
                  return PaperSize.ofInches(9.5, 15);
              case PAPER_TABLOID_EXTRA:
                  return PaperSize.ofInches(11.69, 18);
              case PAPER_A4_EXTRA:
                  return PaperSize.ofInches(9.27, 12.69);
              case PAPER_LETTER_TRANSVERSE:
                  return PaperSize.ofInches(8.5, 11);
              case PAPER_A4_TRANSVERSE:
                  return PaperSize.ofMillimeters(210, 297);
              case PAPER_LETTER_EXTRA_TRANSVERSE:
                  return PaperSize.ofInches(9.5, 12);
              case PAPER_A_PLUS:
                  return PaperSize.ofMillimeters(227, 356);
              case PAPER_B_PLUS:
                  return PaperSize.ofMillimeters(305, 487);
              case PAPER_LETTER_PLUS:
                  return PaperSize.ofInches(8.5, 12.69);
              case PAPER_A4_PLUS:
                  return PaperSize.ofMillimeters(210, 330);
              case PAPER_A5_TRANSVERSE:
                  return PaperSize.ofMillimeters(148, 210);
              case PAPER_B5_TRANSVERSE:
                  return PaperSize.ofMillimeters(182, 257);
              case PAPER_A3_EXTRA:
                  return PaperSize.ofMillimeters(322, 445);
              case PAPER_A5_EXTRA:
                  return PaperSize.ofMillimeters(174, 235);
              case PAPER_B5_EXTRA:
                  return PaperSize.ofMillimeters(201, 276);
              case PAPER_A2:
                  return PaperSize.ofMillimeters(420, 594);
              case PAPER_A3_TRANSVERSE:
                  return PaperSize.ofMillimeters(297, 420);
              case PAPER_A3_EXTRA_TRANSVERSE:
                  return PaperSize.ofMillimeters(322, 445);
              case PAPER_DBL_JAPANESE_POSTCARD:
                  return PaperSize.ofMillimeters(200, 148);
              case PAPER_A6:
                  return PaperSize.ofMillimeters(105, 148);
              case PAPER_LETTER_ROTATED:
                  return PaperSize.ofInches(11, 8.5);
              case PAPER_A3_ROTATED:
                  return PaperSize.ofMillimeters(420, 297);
              case PAPER_A4_ROTATED:
                  return PaperSize.ofMillimeters(297, 210);
              case PAPER_A5_ROTATED:
                  return PaperSize.ofMillimeters(210, 148);
              case PAPER_B4_JIS_ROTATED:
                  return PaperSize.ofMillimeters(364, 257);
              case PAPER_B5_JIS_ROTATED:
                  return PaperSize.ofMillimeters(257, 182);
              case PAPER_JAPANESE_POSTCARD_ROTATED:
                  return PaperSize.ofMillimeters(148, 100);
              case PAPER_DBL_JAPANESE_POSTCARD_ROTATED:
                  return PaperSize.ofMillimeters(148, 200);
              case PAPER_A6_ROTATED:
                  return PaperSize.ofMillimeters(148, 105);
              case PAPER_B6_JIS:
                  return PaperSize.ofMillimeters(128, 182);
              case PAPER_B6_JIS_ROTATED:
                  return PaperSize.ofMillimeters(182, 128);
              case PAPER_12X11:
                  return PaperSize.ofInches(12, 11);
              case PAPER_P16K:
                  return PaperSize.ofMillimeters(146, 215);
              case PAPER_P32K:
                  return PaperSize.ofMillimeters(97, 151);
              case PAPER_P32KBIG:
                  return PaperSize.ofMillimeters(97, 151);
              case PAPER_PENV_1:
                  return PaperSize.ofMillimeters(102, 165);
              case PAPER_PENV_2:
                  return PaperSize.ofMillimeters(102, 176);
              case PAPER_PENV_3:
                  return PaperSize.ofMillimeters(125, 176);
              case PAPER_PENV_4:
                  return PaperSize.ofMillimeters(110, 208);
              case PAPER_PENV_5:
                  return PaperSize.ofMillimeters(110, 220);
              case PAPER_PENV_6:
                  return PaperSize.ofMillimeters(120, 230);
              case PAPER_PENV_7:
                  return PaperSize.ofMillimeters(160, 230);
              case PAPER_PENV_8:
                  return PaperSize.ofMillimeters(120, 309);
              case PAPER_PENV_9:
                  return PaperSize.ofMillimeters(229, 324);
              case PAPER_PENV_10:
                  return PaperSize.ofMillimeters(324, 458);
              case PAPER_P16K_ROTATED:
                  return PaperSize.ofMillimeters(215, 146);
              case PAPER_P32K_ROTATED:
                  return PaperSize.ofMillimeters(151, 97);
              case PAPER_P32KBIG_ROTATED:
                  return PaperSize.ofMillimeters(151, 97);
              case PAPER_PENV_1_ROTATED:
                  return PaperSize.ofMillimeters(165, 102);
              case PAPER_PENV_2_ROTATED:
                  return PaperSize.ofMillimeters(176, 102);
              case PAPER_PENV_3_ROTATED:
                  return PaperSize.ofMillimeters(176, 125);
              case PAPER_PENV_4_ROTATED:
                  return PaperSize.ofMillimeters(208, 110);
              case PAPER_PENV_5_ROTATED:
                  return PaperSize.ofMillimeters(220, 110);
              case PAPER_PENV_6_ROTATED:
                  return PaperSize.ofMillimeters(230, 120);
              case PAPER_PENV_7_ROTATED:
                  return PaperSize.ofMillimeters(230, 160);
              case PAPER_PENV_8_ROTATED:
                  return PaperSize.ofMillimeters(309, 120);
              case PAPER_PENV_9_ROTATED:
                  return PaperSize.ofMillimeters(324, 229);
              case PAPER_PENV_10_ROTATED:
                  return PaperSize.ofMillimeters(458, 324);
              // Codes 0 and PAPER_USER, in-range codes with no case, and any other number reach
              // this point and give null.
              default:
                  break;
            }
            return null;
        }
    }

    /**
     * The constructor is private, so create, read and copy are the only ways to get an instance.
     */
    private PrinterSettings() {
    }

    /**
     * The new instance has every flag clear and an unresolved paper spec with a null size until a
     * paper setter, fromMap or read fills it in.
     */
    public static PrinterSettings create() {
        return new PrinterSettings();
    }

    /**
     * Only flagged values are stored, as 16-bit values, after the masked flag word and in
     * ascending flag order. readRecords must load them in the same order. PAPER_LENGTH or
     * PAPER_WIDTH in dmFields requires a non-null resolved size, which syncFlags guarantees after
     * any paper setter.
     */
    void writeRecords(com.jalrolor.reports.common.archive.ITslvOutputRecordArchive archive)
            throws com.jalrolor.reports.common.SaveLoadException,
            ArchiveException {
        // open an output record for printer settings
        archive.startRecord(
                0x07,		// class
                0x00700,	// format
                2);			// version

        archive.storeInt32(dmFields & VALID_FLAGS_MASK);

        if (0 != (dmFields & ORIENTATION))
            archive.storeInt16(orientation);

        // The resolved code is written, not the requested one. So a custom size that matched A4
        // with no code given is written as PAPER_A4.
        if (0 != (dmFields & PAPER_SIZE))
            archive.storeInt16(paperSpec.getResolvedCode());

        // Height goes in the length slot, written before the width. Both come from a fresh copy of
        // the resolved size, rounded to whole millimetres and given in tenths.
        if (0 != (dmFields & PAPER_LENGTH))
            archive.storeInt16(paperSpec.getResolvedSize().getHeightMmTenths());

        if (0 != (dmFields & PAPER_WIDTH))
            archive.storeInt16(paperSpec.getResolvedSize().getWidthMmTenths());

        if (0 != (dmFields & SCALE))
            archive.storeInt16(scale);

        if (0 != (dmFields & COPIES))
            archive.storeInt16(copies);

        if (0 != (dmFields & DEFAULT_SOURCE))
            archive.storeInt16(defaultSource);

        // with a y resolution, the quality slot carries the x resolution
        if (0 != (dmFields & QUALITY))
            archive.storeInt16((0 != (dmFields & Y_RESOLUTION)) ? xResolution : quality);

        if (0 != (dmFields & CHROMATICITY))
            archive.storeInt16(chromaticity);

        if (0 != (dmFields & DUPLEX))
            archive.storeInt16(duplex);

        if (0 != (dmFields & Y_RESOLUTION))
            archive.storeInt16(yResolution);

        if (0 != (dmFields & TT_OPTION))
            archive.storeInt16(ttOption);

        if (0 != (dmFields & COLLATE))
            archive.storeInt16(collate);

        // The resolved form name is empty unless resolve took the form-name path, so a set
        // FORM_NAME bit can store an empty string.
        if(0 != (dmFields & FORM_NAME))
            archive.storeString(paperSpec.getResolvedFormName());

        // close the record
        archive.endRecord();
    }

    /**
     * A new instance is filled in, so every value whose flag is absent in the record keeps its
     * constructor default.
     */
    static PrinterSettings read(com.jalrolor.reports.common.archive.ITslvInputRecordArchive archive)
            throws com.jalrolor.reports.common.SaveLoadException,
            ArchiveException {
        PrinterSettings readSettings = new PrinterSettings();
        readSettings.readRecords(archive);
        return readSettings;
    }

    /**
     * The loads mirror writeRecords slot for slot, including the paper code, length and width
     * ahead of scale. Paper values are collected in locals and turned into one PaperSpec at the
     * end.
     */
    private void readRecords(com.jalrolor.reports.common.archive.ITslvInputRecordArchive archive)
            throws com.jalrolor.reports.common.SaveLoadException,
            ArchiveException {
        archive.startRecord(
                0x07,		// class
                0x00700,	// format
                101);		// version

        // The flag word is taken as stored, without applying VALID_FLAGS_MASK.
        dmFields = archive.loadInt32() ;

        if (0 != (dmFields & ORIENTATION))
            orientation = archive.loadInt16();

        boolean hasPaperSize = 0 != (dmFields & PAPER_SIZE);
        boolean hasPaperLength = 0 != (dmFields & PAPER_LENGTH);
        boolean hasPaperWidth = 0 != (dmFields & PAPER_WIDTH);

        // The code, then the length, then the width are loaded, each only when flagged and 0
        // otherwise, matching the write order.
        int paperSize = (hasPaperSize ? archive.loadInt16() : 0);
        int paperLength = (hasPaperLength ? archive.loadInt16() : 0);
        int paperWidth = (hasPaperWidth ? archive.loadInt16() : 0);

        if ((dmFields & SCALE) != 0)
            scale = archive.loadInt16();

        if ((dmFields & COPIES) != 0)
            copies = archive.loadInt16();

        if ((dmFields & DEFAULT_SOURCE) != 0)
            defaultSource = archive.loadInt16();

        boolean hasQuality = 0 != (dmFields & QUALITY);
        boolean hasYResolution = 0 != (dmFields & Y_RESOLUTION);

        // The QUALITY slot is held in a local because its meaning depends on Y_RESOLUTION, which
        // comes later in the record.
        int xResolutionValue = (hasQuality ? archive.loadInt16() : 0);

        if ((dmFields & CHROMATICITY) != 0)
            chromaticity = archive.loadInt16();

        if ((dmFields & DUPLEX) != 0)
            duplex = archive.loadInt16();

        // When Y_RESOLUTION is present, the quality field keeps its previous value.
        if (hasYResolution) {
            int yResolutionValue = archive.loadInt16();
            if (hasQuality) {
                xResolution = xResolutionValue;
                yResolution = yResolutionValue;
            } else {
                // use the same value for both resolutions
                yResolution = yResolutionValue;
                xResolution = yResolutionValue;
            }
        } else if (hasQuality) {
            quality = xResolutionValue;
        }

        if ((dmFields & TT_OPTION) != 0)
            ttOption = archive.loadInt16();

        if ((dmFields & COLLATE) != 0)
            collate = archive.loadInt16();

        boolean hasFormName = 0 != (dmFields & FORM_NAME);
        // An absent form name becomes the empty string, so resolve never receives null from here.
        String formName =  hasFormName ? archive.loadString() : "";

        // The custom size counts only when both the width and length flags are set; one of them
        // alone is ignored.
        boolean excitingUseSize = hasPaperWidth && hasPaperLength;

        // The width is passed before the length, the reverse of the record order. Stored values of
        // 2970 and 2100 become 11907 x 16839 twips. A 0 x 0 size is still built when neither
        // dimension is flagged, and resolve ignores it.
        paperSpec = PaperSpec.create(
                hasPaperSize,
                paperSize,
                excitingUseSize,
                PaperSize.ofHundredthsMm(paperWidth,paperLength),
                hasFormName,
                formName);

        archive.endRecord();
    }

    /**
     * Derives three flag bits from the resolved paper and leaves every other bit, FORM_NAME
     * included, as it is. PAPER_SIZE clears only when an explicit code of 0 is kept, because with
     * no code resolve always picks a nonzero code. resolve always leaves a size, so WIDTH and
     * LENGTH end up set after every paper setter.
     */
    private void syncFlags() {
        if (0 == paperSpec.getResolvedCode()) {
            dmFields &= ~PAPER_SIZE;
        } else {
            dmFields |= PAPER_SIZE;
        }

        if (null == paperSpec.getResolvedSize()) {
            dmFields &= ~PAPER_WIDTH;
            dmFields &= ~PAPER_LENGTH;
        } else {
            dmFields |= PAPER_WIDTH;
            dmFields |= PAPER_LENGTH;
        }
    }

    /**
     * A null source gives null. Every field is copied, so a later change to the copy never reaches
     * the source's paper spec.
     */
    static PrinterSettings copy(PrinterSettings copyFrom) {
        if (copyFrom == null) {
            return null;
        }
        PrinterSettings ret = new PrinterSettings();

        ret.dmFields = copyFrom.dmFields;

        ret.chromaticity = copyFrom.chromaticity;
        ret.duplex = copyFrom.duplex;
        ret.orientation = copyFrom.orientation;
        // The spec is cloned, not shared, because setters call assign on it in place.
        ret.paperSpec = copyFrom.paperSpec.clone();
        ret.quality = copyFrom.quality;
        ret.xResolution = copyFrom.xResolution;
        ret.yResolution = copyFrom.yResolution;
        ret.scale = copyFrom.scale;
        ret.copies = copyFrom.copies;
        ret.defaultSource = copyFrom.defaultSource;
        ret.ttOption = copyFrom.ttOption;
        ret.collate = copyFrom.collate;

        return ret;
    }

    /**
     * Generates a set of print request attributes from the current settings.
     *
     * @return attribute set with current printer settings
     */
    public PrintRequestAttributeSet toRequestAttributes() {
        // Raw values are passed together with dmFields, and the height goes before the width, in
        // tenths of a millimetre from the resolved size. A settings object whose paper was never
        // set has a null resolved size, and this call then throws NullPointerException.
        return PickListData.createAttributeSet(dmFields,
            orientation,
            paperSpec.getResolvedCode(),
            paperSpec.getResolvedSize().getHeightMmTenths(),
            paperSpec.getResolvedSize().getWidthMmTenths(),
            chromaticity,
            duplex,
            quality,
            xResolution,
            yResolution);
    }

    /**
     * Create a PageFormat object (representing a page in a document) from the current
     * settings. This is a partial transfer; not all of the information in the PageFormat
     * can be derived from this object
     *
     * @return PageFormat the page format
     */
    public PageFormat toPageFormat() {
        // Starts from a default PageFormat. Orientation is applied only when flagged, and the
        // paper only when a resolved size exists, so a fresh instance yields the library defaults.
        PageFormat result = new PageFormat();
        if ((dmFields & ORIENTATION) != 0) {
            // Any stored value other than ORIENTATION_LANDSCAPE becomes PORTRAIT.
            result.setOrientation(
                (orientation == PrinterSettings.ORIENTATION_LANDSCAPE ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT));
            // this drops REVERSE_LANDSCAPE
        }
        Paper pageSize;
        PaperSize paperSize = paperSpec.getResolvedSize();
        if (paperSize != null) {
            // PageFormat.getPaper returns a copy, so the resized Paper has to be set back.
            // Paper.setSize leaves the imageable area as it was.
            pageSize = result.getPaper();
            pageSize.setSize(paperSize.getWidthPoints(), paperSize.getHeightPoints());
            result.setPaper(pageSize);
        }
        return result;
    }

    /**
     * Set the current page format data from the specified PageFormat.
     * @param format source PageFormat object
     */
    void fromPageFormat(PageFormat format) {
        // get the orientation
        if ((dmFields & ORIENTATION) != 0) {
            // Orientation is taken from the format only when this object already has ORIENTATION
            // flagged; otherwise the format's orientation is ignored.
            dmFields |= ORIENTATION;
            // An orientation outside these three cases leaves both the flag and the value
            // unchanged.
            switch (format.getOrientation()) {
                case PageFormat.LANDSCAPE:
                    orientation = ORIENTATION_LANDSCAPE;
                    break;
                case PageFormat.PORTRAIT:
                    orientation = ORIENTATION_PORTRAIT;
                    break;
                case PageFormat.REVERSE_LANDSCAPE:
                    // there is no value for reverse landscape
                    dmFields &= ~ORIENTATION;
                    orientation = 0;
                    break;
            }
        }

        // paper size
        paperSpec.assign(
           paperSpec.isCodeSet(),
           paperSpec.getCode(),
           true, // use size
           PaperSize.ofPoints(
              format.getPaper().getWidth(),
              format.getPaper().getHeight()),
           false, // using size lose named form
           ""
        );

        // The assign above keeps the code, switches to a custom size taken from the Paper in
        // points, and drops any form name. syncFlags then sets PAPER_WIDTH and PAPER_LENGTH and
        // sets PAPER_SIZE to match the new resolved code.
        syncFlags();
    }

    /**
     * Maps MediaSizeName to its printer settings paper size value.
     * @param mediaSize the media size name
     * @return an int value for the paper size
     */
    public static int mediaSizeCode(MediaSizeName mediaSize) {
        // Delegates to PaperSpec.codeForMediaSize. A listed MediaSizeName gives its preset code,
        // any other gives PAPER_USER, and null throws NullPointerException.
        return PaperSpec.codeForMediaSize(mediaSize);
    }

    /**
     * Set the orientation (or null for unspecified) of the paper.
     * Currently only portrait and landscape are supported.
     *
     */
    public void setOrientation(PageOrientationType newFlag) {
        // Null clears the flag but leaves the stored orientation, which writeRecords then skips.
        // Any non-null value other than landscape is stored as portrait.
        if (newFlag == null) {
            dmFields &= ~ORIENTATION;
        } else {
            dmFields |= ORIENTATION;
            if (newFlag == PageOrientationType.landscapeOrientation) {
                orientation = ORIENTATION_LANDSCAPE;
            } else {
                orientation = ORIENTATION_PORTRAIT;
            }
        }
    }

    /**
     * Sets a custom paper size.
     *
     * @param width the width of the paper in hundredths of a millimeter
     * @param height the height of the paper in hundredths of a millimeter
     */
    public void setCustomSize(int width, int height) {
        // The values are scaled by 567/100 twips, so 2100 x 2970 gives 11907 x 16839. The current
        // code is kept and the form name dropped. With no code set, resolve picks a listed code
        // when findMedia matches, for example A4; with code PAPER_USER, the code stays 256.
        paperSpec.assign(
           paperSpec.isCodeSet(),
           paperSpec.getCode(),
           true, // use size
           PaperSize.ofHundredthsMm(width, height),
           false, // using size lose named form
           ""
        );
        syncFlags();
    }

    public boolean isValidPaperCode(int paperCode) {
        // Any value from 0 to 255 passes, including codes with no constant such as 200 and the
        // reserved 48 and 49. 256 passes only while a custom size is in use, which is what the
        // PAPER_USER branch of setPaperCode needs.
        if (paperCode < 0 || paperCode > PAPER_USER
            || (paperCode == PAPER_USER && !paperSpec.isUseSize())) {
            return false;
        }
        return true;
    }

    /**
     * Sets any ONE of the valid printer preset paper size codes. Setting
     * PAPER_USER keeps the current custom size, and setting 0 clears past
     * paperSize settings.
     *
     * @param paperCode paper size code. It has to be one of the printer preset
     * paper size codes or 0 for undefined.
     * @throws InvalidArgumentException if the paperCode is not one of the
     * printer preset paper codes.
     */
    public void setPaperCode(int paperCode) throws InvalidArgumentException {
        // The code is checked before anything changes, so a rejected code leaves the settings as
        // they were.
        if (!isValidPaperCode(paperCode)) {
            throw new InvalidArgumentException();
        }

        // A preset code discards the custom size and form name, leaving customSize null. For 0,
        // the next branch clears all inputs; resolve then falls back to PAPER_LETTER with Letter
        // size, so syncFlags still sets PAPER_SIZE, PAPER_WIDTH and PAPER_LENGTH.
        if (paperCode < PAPER_USER && paperCode > 0) {
            // A code without a built-in size, such as 71 or 200, keeps its number and resolves to
            // Letter size.
            paperSpec.assign(
                true,
                paperCode,
                false,
                null,
                false,
                "");
        } else if (paperCode == 0) {
            // reset all paper size info
            paperSpec.assign(
                false, // reset
                0,
                false,
                null,
                false,
                "");
        } else if (paperCode == PAPER_USER) {
            // isValidPaperCode ensured that useSize is true, so the custom size is present to
            // clone. resolve keeps 256 even if that size matches a listed media.
            paperSpec.assign(
                true,
                PAPER_USER,
                true,
                paperSpec.getCustomSize(),
                false,
                "");
        }

        // sync flags
        syncFlags();
    }

    /**
     * Set the paper duplex type: simplex, vertical duplex, or horizontal
     * duplex.
     *
     * @param formMask the new duplex setting.
     */
    public void setDuplex(int formMask) {
        // A rejected value clears the flag but leaves the previous duplex value in the field.
        if (formMask == DUPLEX_VERTICAL || formMask == DUPLEX_HORIZONTAL
                || formMask == DUPLEX_SIMPLEX) {
            dmFields |= DUPLEX;
            duplex = formMask;
        } else {
            dmFields &= ~DUPLEX;
        }
    }

    // Bit mask containing which fields are "set"
    private int dmFields = 0;

    /**
     * These defaults stay in place for any value that readRecords finds unflagged, because it
     * assigns only flagged ones.
     */
    private int orientation = ORIENTATION_PORTRAIT;
    private int quality = 0;
    private int chromaticity = CHROMATICITY_MONOCHROME;
    private int duplex = DUPLEX_SIMPLEX;

    private int xResolution = 0;
    private int yResolution = 0;

    /**
     * normalize puts the scale back to 100 whenever SCALE is unflagged.
     */
    private int scale = 100;
    private int copies = 1;
    private int defaultSource = 15;
    private int ttOption = 0;
    private int collate = 0;

    // handles paper size, length, width, form name
    // these are separated out because many combinations are permitted
    private PaperSpec paperSpec = new PaperSpec();

    int getPaperCode() {
        // This is 0 on a fresh instance, before any paper is set or read.
        return paperSpec.getResolvedCode();
    }

    int getPaperWidthTenthsMm() {
        // This needs a resolved size. On a fresh instance getResolvedSize returns null and this
        // throws NullPointerException; the same holds for the height getter below.
        return paperSpec.getResolvedSize().getWidthMmTenths();
    }

    int getPaperHeightTenthsMm() {
        return paperSpec.getResolvedSize().getHeightMmTenths();
    }

    int getDuplex() {
        // This getter and the three after it return 0 when their flag is clear, whatever value is
        // stored.
        return ((dmFields & DUPLEX) != 0) ? duplex : 0;
    }

    int getCopies() {
        return ((dmFields & COPIES) != 0) ? copies : 0;
    }

    int getPrintMode() {
        return ((dmFields & CHROMATICITY) != 0) ? chromaticity : 0;
    }

    int getPaperSource() {
        return ((dmFields & DEFAULT_SOURCE) != 0) ? defaultSource : 0;
    }

    PageOrientationType getOrientation() {
        // Null means unflagged, and any stored value other than landscape reports portrait.
        if ((dmFields & ORIENTATION) == 0) {
            return null;
        }

        return (orientation == ORIENTATION_LANDSCAPE)
          ? PageOrientationType.landscapeOrientation
          : PageOrientationType.portraitOrientation;
    }

    boolean sameAs(PrinterSettings rhs) {
        // The flag words must match exactly, and each value is compared only when flagged. Scale,
        // copies, default source, TrueType option and collate are never compared, and a null rhs
        // throws NullPointerException.
        if (dmFields != rhs.dmFields) {
            return false;
        }
        if ((dmFields & ORIENTATION) != 0 && orientation != rhs.orientation) {
            return false;
        }

        if ((dmFields & DUPLEX) != 0 && duplex != rhs.duplex) {
            return false;
        }

        if ((dmFields & CHROMATICITY) != 0 && chromaticity != rhs.chromaticity) {
            return false;
        }

        // With Y_RESOLUTION flagged, the y values must match, and the x values are compared only
        // if QUALITY is also flagged. Without it, quality is compared when flagged.
        if ((dmFields & Y_RESOLUTION) != 0 && yResolution == rhs.yResolution) {
            if ((dmFields & QUALITY) != 0 && xResolution != rhs.xResolution) {
                return false;
            }
        } else {
            if ((dmFields & Y_RESOLUTION) != 0) {
                return false;
            }
            if ((dmFields & QUALITY) != 0 && quality != rhs.quality) {
                return false;
            }
        }

        // The paper is compared through its resolved code, size and case-insensitive form name,
        // not through the raw inputs.
        if (!paperSpec.equals(rhs.paperSpec)) {
            return false;
        }

        return true;
    }

    /**
     * An unflagged scale becomes 100. A zero quality drops the QUALITY flag unless Y_RESOLUTION
     * is set. A flagged copy count of 0 becomes 1.
     */
    void normalize() {
        if ((dmFields & SCALE) == 0) {
            scale = 100; // 100 percent is the default
        }
        if (quality == 0 && (dmFields & Y_RESOLUTION) == 0) {
            // cannot explicitly reset quality to 0
            dmFields &= ~QUALITY;
        }
        // The COPIES flag stays set, and only a zero count is raised to 1.
        if ((dmFields & COPIES) != 0 && copies == 0) {
            copies = 1;
        }
    }

    /**
     * Creates a map representation of the backing store in this printer settings.
     *
     * @return printer settings as a map.
     */
    public Map<String, Object> toMap() {
        // The sixteen keys mix raw and resolved paper data: the requested code, the custom size,
        // and the resolved form name. fromMap checks only that there are sixteen entries.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("dmFields", dmFields);
        map.put("orientation", orientation);
        // This is the raw requested code, so a size that resolved to PAPER_A4 with no code given
        // is stored here as 0.
        map.put("paperSize", paperSpec.getCode());
        // The custom size is given in tenths rounded to whole millimetres, and is 0 when there is
        // none, as after setPaperCode with a preset code.
        map.put("paperLength", paperSpec.customSize == null ? 0 : paperSpec.getCustomSize().getHeightMmTenths());
        map.put("paperWidth", paperSpec.customSize == null ? 0 : paperSpec.getCustomSize().getWidthMmTenths());
        map.put("quality", quality);
        map.put("chromaticity", chromaticity);
        map.put("duplex", duplex);
        map.put("xResolution", xResolution);
        map.put("yResolution", yResolution);
        map.put("scale", scale);
        map.put("copies", copies);
        map.put("defaultSource", defaultSource);
        map.put("ttOption", ttOption);
        map.put("collate", collate);
        // The resolved name is stored, which is empty unless resolve took the form-name path.
        map.put("formName", paperSpec.getResolvedFormName());
        return map;
    }

    /**
     * Populates this with information given from a Map representation.
     *
     * @param map map containing all of the entries to set this printer settings to.
     * @throws IllegalArgumentException when the map does not have exactly sixteen entries.
     */
    public void fromMap(Map<String, Object> map) {
        // Only the count is checked, not the key names. A missing key throws NullPointerException
        // when unboxed, and a value of the wrong type throws ClassCastException.
        if (map.size() != 16) {
            throw new IllegalArgumentException("Insufficient values provided");
        }
        // dmFields is read first because the flags for the paper code, custom size and form name
        // are taken from it.
        dmFields = (Integer)map.get("dmFields");
        orientation = (Integer)map.get("orientation");
        int paperSize = (Integer)map.get("paperSize");
        int paperLength = (Integer)map.get("paperLength");
        int paperWidth = (Integer)map.get("paperWidth");
        String formName = (String)map.get("formName");
        // As in readRecords, the custom size counts only when both the width and length flags are
        // set.
        boolean excitingUseSize = ((dmFields & PAPER_WIDTH) != 0) && ((dmFields & PAPER_LENGTH) != 0);

        // The spec is re-resolved in place, but syncFlags is not called, so dmFields stays exactly
        // as the map gave it.
        paperSpec.assign((dmFields & PAPER_SIZE) != 0, paperSize, excitingUseSize, PaperSize.ofHundredthsMm(paperWidth,
            paperLength), (dmFields & FORM_NAME) != 0, formName);

        // The remaining values are taken without range checks, unlike setDuplex and setPaperCode.
        quality = (Integer)map.get("quality");
        chromaticity = (Integer)map.get("chromaticity");
        duplex = (Integer)map.get("duplex");
        xResolution = (Integer)map.get("xResolution");
        yResolution = (Integer)map.get("yResolution");
        scale = (Integer)map.get("scale");
        copies = (Integer)map.get("copies");
        defaultSource = (Integer)map.get("defaultSource");
        ttOption = (Integer)map.get("ttOption");
        collate = (Integer)map.get("collate");
    }
}
