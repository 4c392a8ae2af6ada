/*
 * Holds one print setup as a bitmask, dmFields, that marks which values are present, plus the
 * values for orientation, paper, scale, copies, source, quality or resolution, colour, duplex and
 * collation. The nested PaperSelection turns a requested standard paper id, custom dimensions or
 * form name into one resolved id, size and form name, and PaperDimensions keeps every size in
 * twips. The settings are written to and read from an archive record, one value per set flag, in a
 * fixed order shared by writeTo and loadFrom. They also convert to a PageFormat, a print attribute
 * set and a sixteen-entry map, and back from the page format and the map. The paper setters and
 * fromPageFormat re-resolve the paper and then call syncFlagsWithPaper, so the paper flags match
 * what the selection resolved.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.PickListData;
import com.jalrolor.reports.common.Twip;
import com.priterio.sdk.enums.PageOrientationType;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.HashMap;
import java.util.Map;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

/**
 * Instances come only from create, readFrom and copyOf, because the constructor is private; a
 * fresh instance has no flags set and an unresolved paper selection.
 */
public final class PrinterSettings {

    /**
     * Each FLAG_ constant is a single bit of dmFields. A set bit means the matching value is
     * written by writeTo, read by loadFrom and compared by matchesSettings. No constant here uses
     * the bits 32, 64 or 128.
     */
    public static final int FLAG_ORIENTATION = 1;
    public static final int FLAG_PAPER_SIZE = 2;
    public static final int FLAG_PAPER_LENGTH = 4;
    public static final int FLAG_PAPER_WIDTH = 8;
    public static final int FLAG_SCALE = 16;
    public static final int FLAG_COPIES = 256;
    public static final int FLAG_DEFAULT_SOURCE = 512;
    public static final int FLAG_PRINT_QUALITY = 1024;
    public static final int FLAG_COLOR = 2048;
    public static final int FLAG_DUPLEX = 4096;
    public static final int FLAG_Y_RESOLUTION = 8192;
    public static final int FLAG_TT_OPTION = 16384;
    public static final int FLAG_COLLATE = 32768;
    public static final int FLAG_FORM_NAME = 65536;
    /**
     * Orientation codes stored in the orientation field; toPageFormat and getOrientation treat 2
     * as landscape and any other value as portrait.
     */
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;
    /**
     * Duplex codes; setDuplex accepts 3 as well as these two and clears the duplex flag for any
     * other value.
     */
    public static final int DUPLEX_SIMPLEX = 1;
    public static final int DUPLEX_VERTICAL = 2;
    public static final int SOURCE_ONE = 1;
    public static final int SOURCE_TWO = 2;
    public static final int SOURCE_THREE = 3;
    /**
     * Paper ids used by PaperSelection. sizeForId gives dimensions for most of them; ids 48 and 49
     * and several envelope ids have no size, and resolve falls back to Letter dimensions for
     * those.
     */
    public static final int PAPER_LETTER = 1;
    public static final int PAPER_LETTER_SMALL = 2;
    public static final int PAPER_TABLOID = 3;
    public static final int PAPER_LEDGER = 4;
    public static final int PAPER_LEGAL = 5;
    public static final int PAPER_STATEMENT = 6;
    public static final int PAPER_EXECUTIVE = 7;
    public static final int PAPER_A3 = 8;
    public static final int PAPER_A4 = 9;
    public static final int PAPER_A4_SMALL = 10;
    public static final int PAPER_A5 = 11;
    public static final int PAPER_B4_JIS = 12;
    public static final int PAPER_B5_JIS = 13;
    public static final int PAPER_FOLIO = 14;
    public static final int PAPER_QUARTO = 15;
    public static final int PAPER_10X14 = 16;
    public static final int PAPER_11X17 = 17;
    public static final int PAPER_NOTE = 18;
    public static final int ENVELOPE_9 = 19;
    public static final int ENVELOPE_10 = 20;
    public static final int ENVELOPE_11 = 21;
    public static final int ENVELOPE_12 = 22;
    public static final int ENVELOPE_14 = 23;
    public static final int PAPER_C = 24;
    public static final int PAPER_D = 25;
    public static final int PAPER_E = 26;
    public static final int ENVELOPE_DL = 27;
    public static final int ENVELOPE_C5 = 28;
    public static final int ENVELOPE_C3 = 29;
    public static final int ENVELOPE_C4 = 30;
    public static final int ENVELOPE_C6 = 31;
    public static final int ENVELOPE_C65 = 32;
    public static final int ENVELOPE_B4 = 33;
    public static final int ENVELOPE_B5 = 34;
    public static final int ENVELOPE_B6 = 35;
    public static final int ENVELOPE_ITALY = 36;
    public static final int ENVELOPE_MONARCH = 37;
    public static final int ENVELOPE_PERSONAL = 38;
    public static final int FANFOLD_US = 39;
    public static final int FANFOLD_GERMAN_STD = 40;
    public static final int FANFOLD_GERMAN_LEGAL = 41;
    public static final int PAPER_B4_ISO = 42;
    public static final int PAPER_JAPANESE_POSTCARD = 43;
    public static final int PAPER_9X11 = 44;
    public static final int PAPER_10X11 = 45;
    public static final int PAPER_15X11 = 46;
    public static final int ENVELOPE_INVITE = 47;
    public static final int PAPER_RESERVED_48 = 48;
    public static final int PAPER_RESERVED_49 = 49;
    public static final int PAPER_LETTER_EXTRA = 50;
    public static final int PAPER_LEGAL_EXTRA = 51;
    public static final int PAPER_TABLOID_EXTRA = 52;
    public static final int PAPER_A4_EXTRA = 53;
    public static final int PAPER_LETTER_TRANSVERSE = 54;
    public static final int PAPER_A4_TRANSVERSE = 55;
    public static final int PAPER_LETTER_EXTRA_TRANSVERSE = 56;
    public static final int PAPER_SUPER_A4 = 57;
    public static final int PAPER_SUPER_A3 = 58;
    public static final int PAPER_LETTER_PLUS = 59;
    public static final int PAPER_A4_PLUS = 60;
    public static final int PAPER_A5_TRANSVERSE = 61;
    public static final int PAPER_B5_JIS_TRANSVERSE = 62;
    public static final int PAPER_A3_EXTRA = 63;
    public static final int PAPER_A5_EXTRA = 64;
    public static final int PAPER_B5_ISO_EXTRA = 65;
    public static final int PAPER_A2 = 66;
    public static final int PAPER_A3_TRANSVERSE = 67;
    public static final int PAPER_A3_EXTRA_TRANSVERSE = 68;
    public static final int PAPER_JAPANESE_DOUBLE_POSTCARD = 69;
    public static final int PAPER_A6 = 70;
    public static final int ENVELOPE_KAKU_2 = 71;
    public static final int ENVELOPE_KAKU_3 = 72;
    public static final int ENVELOPE_CHOU_3 = 73;
    public static final int ENVELOPE_CHOU_4 = 74;
    public static final int PAPER_LETTER_ROTATED = 75;
    public static final int PAPER_A3_ROTATED = 76;
    public static final int PAPER_A4_ROTATED = 77;
    public static final int PAPER_A5_ROTATED = 78;
    public static final int PAPER_B4_JIS_ROTATED = 79;
    public static final int PAPER_B5_JIS_ROTATED = 80;
    public static final int PAPER_JAPANESE_POSTCARD_ROTATED = 81;
    public static final int PAPER_DOUBLE_POSTCARD_ROTATED = 82;
    public static final int PAPER_A6_ROTATED = 83;
    public static final int ENVELOPE_KAKU_2_ROTATED = 84;
    public static final int ENVELOPE_KAKU_3_ROTATED = 85;
    public static final int ENVELOPE_CHOU_3_ROTATED = 86;
    public static final int ENVELOPE_CHOU_4_ROTATED = 87;
    public static final int PAPER_B6_JIS = 88;
    public static final int PAPER_B6_JIS_ROTATED = 89;
    public static final int PAPER_12X11 = 90;
    public static final int ENVELOPE_YOU_4 = 91;
    public static final int ENVELOPE_YOU_4_ROTATED = 92;
    public static final int PAPER_PRC_16K = 93;
    public static final int PAPER_PRC_32K_97 = 94;
    public static final int PAPER_PRC_32K_BIG = 95;
    public static final int PAPER_PRC_ENVELOPE_1 = 96;
    public static final int PAPER_PRC_ENVELOPE_2 = 97;
    public static final int PAPER_PRC_ENVELOPE_3 = 98;
    public static final int PAPER_PRC_ENVELOPE_4 = 99;
    public static final int PAPER_PRC_ENVELOPE_5 = 100;
    public static final int PAPER_PRC_ENVELOPE_6 = 101;
    public static final int PAPER_PRC_ENVELOPE_7 = 102;
    public static final int PAPER_PRC_ENVELOPE_8 = 103;
    public static final int PAPER_PRC_ENVELOPE_9 = 104;
    public static final int PAPER_PRC_ENVELOPE_10 = 105;
    public static final int PAPER_PRC_16K_ROTATED = 106;
    public static final int PAPER_PRC_32K_ROTATED = 107;
    public static final int PAPER_PRC_32K_BIG_ROTATED = 108;
    public static final int PAPER_PRC_ENVELOPE_1_ROTATED = 109;
    public static final int PAPER_PRC_ENVELOPE_2_ROTATED = 110;
    public static final int PAPER_PRC_ENVELOPE_3_ROTATED = 111;
    public static final int PAPER_PRC_ENVELOPE_4_ROTATED = 112;
    public static final int PAPER_PRC_ENVELOPE_5_ROTATED = 113;
    public static final int PAPER_PRC_ENVELOPE_6_ROTATED = 114;
    public static final int PAPER_PRC_ENVELOPE_7_ROTATED = 115;
    public static final int PAPER_PRC_ENVELOPE_8_ROTATED = 116;
    public static final int PAPER_PRC_ENVELOPE_9_ROTATED = 117;
    public static final int PAPER_PRC_ENVELOPE_10_ROTATED = 118;
    public static final int PAPER_PRC_ENVELOPE_10_ROTATED_ALT = 118;
    /**
     * The resolved id given to custom dimensions that no mapped media matches, and the highest id
     * that isPaperSizeSupported accepts.
     */
    public static final int PAPER_UNKNOWN = 256;
    public static final int SOURCE_NONE = 0;
    public static final int ORIENTATION_DEFAULT = 1;
    /**
     * Starts at 0, so a new instance has no values marked present. loadFrom and fromMap store the
     * value they get without masking it; only writeTo masks it.
     */
    private int dmFields = 0;
    /**
     * The fields from here keep their initial values whenever the matching flag is absent, because
     * loadFrom assigns a field only when its flag is set.
     */
    private int orientation = 1;
    private int quality = 0;
    private int chromaticity = 1;
    private int duplex = 1;
    /**
     * The x resolution shares the quality slot of the record: writeTo stores it there, and
     * loadFrom reads it from there, whenever FLAG_Y_RESOLUTION is set.
     */
    private int xResolution = 0;
    private int yResolution = 0;
    private int scale = 100;
    private int copies = 1;
    private int defaultSource = 15;
    private int ttOption = 0;
    private int collate = 0;
    /**
     * The OR of every FLAG_ constant: 1+2+4+8+16 = 31 plus 256 through 65536 = 130816 gives
     * 130847. writeTo masks with the same literal, so bits without a constant are never written.
     */
    private static final int VALID_FLAGS_MASK = 130847;
    

    /**
     * A width and height in twips plus a marker that says whether a size was given. Each factory
     * converts from its unit and sets the marker; the private constructor gives an unset zero
     * size.
     */
    private static class PaperDimensions {

        private boolean hasSize;

        private TwipSize size;

        private PaperDimensions() {
            this.hasSize = false;
            this.size = TwipSize.ZERO_SIZE;
        }

        /**
         * Stores the twip values as they are; setPaperSize and applyPrinterDeviceInfo build their
         * sizes here.
         */
        public static PaperDimensions ofTwips(int width, int height) {
            PaperDimensions dimensions = new PaperDimensions();
            dimensions.size = new TwipSize(width, height);
            dimensions.hasSize = true;
            return dimensions;
        }

        /**
         * Converts point values through Twip.PointsToTwips; fromPageFormat uses this for the Paper
         * width and height.
         */
        public static PaperDimensions ofPoints(double width, double height) {
            PaperDimensions dimensions = new PaperDimensions();
            dimensions.size = new TwipSize(
                Twip.PointsToTwips(width), 
                Twip.PointsToTwips(height)
            );
            dimensions.hasSize = true;
            return dimensions;
        }

        // 567 twips per centimetre
        public static PaperDimensions ofMillimetres(int width, int height) {
            PaperDimensions dimensions = new PaperDimensions();
            // The integer division truncates: 210 mm gives 210*567/10 = 11907 twips and 297 mm
            // gives 168399/10 = 16839.
            dimensions.size = new TwipSize(width * 567 / 10, height * 567 / 10);
            dimensions.hasSize = true;
            return dimensions;
        }

        /**
         * Used for sizes read from the archive or the map. 2100 tenths gives 2100*567/100 = 11907
         * twips, and 2105 tenths gives 1193535/100 = 11935.
         */
        public static PaperDimensions ofTenthsMillimetres(int width, int height) {
            PaperDimensions dimensions = new PaperDimensions();
            dimensions.size = new TwipSize(width * 567 / 100, height * 567 / 100);
            dimensions.hasSize = true;
            return dimensions;
        }

        /**
         * Converts through Twip.InchesToTwipsInt; the standard inch sizes in sizeForId come from
         * here.
         */
        public static PaperDimensions ofInches(double width, double height) {
            PaperDimensions dimensions = new PaperDimensions();
            dimensions.size = new TwipSize(
                Twip.InchesToTwipsInt(width), 
                Twip.InchesToTwipsInt(height)
            );
            dimensions.hasSize = true;
            return dimensions;
        }

        @Override
        public boolean equals(Object obj) {
            // Two unset instances compare equal whatever their stored sizes are. Set instances
            // compare their TwipSize values, and a set instance never equals an unset one.
            if (null != obj && this.getClass() == obj.getClass()) {
                PaperDimensions other = (PaperDimensions)obj;
                if (this.hasSize != other.hasSize) {
                    return false;
                } else if (!this.hasSize) {
                    return true;
                } else {
                    return this.size.equals(other.size);
                }
            } else {
                return false;
            }
        }

        @Override
        public PaperDimensions clone() {
            // A new wrapper with the same marker; the copy refers to the same TwipSize object as
            // the original.
            PaperDimensions copy = new PaperDimensions();
            copy.hasSize = this.hasSize;
            copy.size = this.size;
            return copy;
        }

        public boolean isSet() {
            return this.hasSize;
        }

        /**
         * The width and height getters return raw twips; the other units below are derived from
         * these two values.
         */
        public int getWidthTwips() {
            return this.size.cx;
        }

        public int getHeightTwips() {
            return this.size.cy;
        }

        public double getWidthPoints() {
            return Twip.TwipsToPoints(this.size.cx);
        }

        public double getHeightPoints() {
            return Twip.TwipsToPoints(this.size.cy);
        }

        // whole millimetres, integer division
        public double getWidthMillimetres() {
            // Rounded to the nearest millimetre: 11907 twips gives 210 and 16839 twips 297.
            return (double)Math.round(this.size.cx * 10 / 567.0);
        }

        public double getHeightMillimetres() {
            // Uses the same rounding as the width: 16839 twips gives 168390/567 = 296.98, which
            // rounds to 297.
            return (double)Math.round(this.size.cy * 10 / 567.0);
        }

        // tenths of a millimetre
        public int getWidthTenths() {
            // Because the millimetres are rounded first, the result is always a multiple of 10.
            // Writing 2105 tenths and reading it back gives 11935 twips, then 210.49 mm, which
            // rounds to 210, so 2100 tenths: the sub-millimetre part is lost.
            return (int)(10.0D * this.getWidthMillimetres());
        }

        public int getHeightTenths() {
            return (int)(10.0D * this.getHeightMillimetres());
        }

        /**
         * Converts through Twip.TwipsToInches; resolve passes these inch values to
         * MediaSize.findMedia.
         */
        public double getWidthInches() {
            return Twip.TwipsToInches(this.size.cx);
        }

        public double getHeightInches() {
            return Twip.TwipsToInches(this.size.cy);
        }
    }

    /**
     * Keeps two groups of state. The six requested inputs come from create or set, and the three
     * resolved outputs are worked out by resolve. Each create or set resolves again; setSize
     * replaces only the resolved size, and the next set discards it.
     */
    private static class PaperSelection {
        /**
         * The first six fields are the requested inputs: whether a standard id was given and its
         * value, whether custom dimensions were given and their value, and whether a form name was
         * given and its text.
         */
        private boolean useStandardSize;
        private int paperSizeId;
        private boolean useCustomSize;
        private PaperDimensions customSize;
        private boolean hasFormName;
        private String formName;
        /**
         * The resolved outputs. The resolved size is null only before the first resolve, as after
         * the no-argument constructor. matchedFormName stays empty unless the id was found by form
         * name.
         */
        private int sizeValue;
        private PaperDimensions size;
        private String matchedFormName;

        /**
         * Leaves every output unresolved with a null size; PrinterSettings uses it for its initial
         * field, and clone uses it before copying every field.
         */
        private PaperSelection() {
            this.useStandardSize = false;
            this.paperSizeId = 0;
            this.useCustomSize = false;
            this.customSize = null;
            this.hasFormName = false;
            this.formName = "";
            this.sizeValue = 0;
            this.size = null;
            this.matchedFormName = "";
        }

        /**
         * Assigns the defaults first, then the requested inputs, and resolves at once, so a
         * selection built here always has resolved outputs.
         */
        private PaperSelection(boolean useStandardSize, int paperSizeId, boolean useCustomSize, PaperDimensions customSize, boolean hasFormName, String formName) {
            this.useStandardSize = false;
            this.paperSizeId = 0;
            this.useCustomSize = false;
            this.customSize = null;
            this.hasFormName = false;
            this.formName = "";
            this.sizeValue = 0;
            this.size = null;
            this.matchedFormName = "";
            this.useStandardSize = useStandardSize;
            this.paperSizeId = paperSizeId;
            this.useCustomSize = useCustomSize;
            this.customSize = customSize;
            this.hasFormName = hasFormName;
            this.formName = formName;
            this.resolve();
        }

        public static PaperSelection create(boolean useStandardSize, int paperSizeId, boolean useCustomSize, PaperDimensions customSize, boolean hasFormName, String formName) {
            return new PaperSelection(useStandardSize, paperSizeId, useCustomSize, customSize, hasFormName, formName);
        }

        /**
         * Replaces all six requested inputs and resolves again, which also throws away any size
         * stored by setSize.
         */
        public void set(boolean useStandardSize, int paperSizeId, boolean useCustomSize, PaperDimensions customSize, boolean hasFormName, String formName) {
            this.useStandardSize = useStandardSize;
            this.paperSizeId = paperSizeId;
            this.useCustomSize = useCustomSize;
            this.customSize = customSize;
            this.hasFormName = hasFormName;
            this.formName = formName;
            this.resolve();
        }

        // Works out the effective paper id, size and form name from the requested values.
        private void resolve() {
            // The outputs are cleared first so that nothing from an earlier resolve survives a
            // path that doesn't assign them.
            this.sizeValue = 0;
            this.size = null;
            this.matchedFormName = "";
            boolean sizeFromId = false;
            if (this.useStandardSize) {
                // An id from 0 to 256 is taken as the resolved id even when it has no table size
                // (0, 48, 71 or 256, for example). sizeFromId then stops the later steps from
                // replacing that id, though they still supply the size.
                if (this.paperSizeId <= 256 && this.paperSizeId >= 0) {
                    this.sizeValue = this.paperSizeId;
                    sizeFromId = true;
                    this.size = sizeForId(this.sizeValue);
                    if (null != this.size) {
                        return;
                    }
                }
            }

            // Custom dimensions must be non-null whenever they are requested, because the width is
            // read without a check. The resolved size keeps the exact custom dimensions; only the
            // id is matched to a standard media.
            if (this.useCustomSize) {
                this.size = this.customSize;
                MediaSizeName mediaName = null;
                // findMedia runs only for a positive width and height. 25400 is MediaSize.INCH, so
                // the inch values are read as inches and the closest standard media name comes
                // back.
                if (this.customSize.getWidthTwips() > 0 && this.customSize.getHeightInches() > 0.0D) {
                    mediaName = MediaSize.findMedia(
                        (float)this.customSize.getWidthInches(), 
                        (float)this.customSize.getHeightInches(), 
                        25400
                    );
                }

                if (null != mediaName) {
                    // For example, 8.5 by 11 inches matches NA_LETTER, which maps to 1. A media
                    // with no mapping gives 256, so both branches store the mapped id unless a
                    // standard id was already taken.
                    int mediaPaperId = paperIdForMediaSize(mediaName);
                    if (mediaPaperId == 256) {
                        if (!sizeFromId) {
                            this.sizeValue = 256;
                        }

                        return;
                    }

                    if (!sizeFromId) {
                        this.sizeValue = mediaPaperId;
                    }

                    return;
                }

                // With no media match, custom dimensions resolve to 256, unless a standard id was
                // already taken.
                if (!sizeFromId) {
                    this.sizeValue = 256;
                }
            } else {
                // With no custom size, the default is id 1, and its Letter size is built before
                // the form name is tried so that it can be used as the fallback size.
                byte defaultId = 1;
                PaperDimensions defaultSize = sizeForId(defaultId);
                // The form name is tried only when no standard id was taken. The lookup is an
                // exact, case-sensitive key match in PAPER_NAME_IDS.
                if (!sizeFromId && this.hasFormName) {
                    int namedId = paperIdForName(this.formName);
                    if (0 != namedId) {
                        this.sizeValue = namedId;
                        sizeFromId = true;
                        this.size = sizeForId(this.sizeValue);
                        // Some ids are registered by name but have no case in sizeForId (71, for
                        // example), so they get the Letter size while keeping their own id.
                        if (null == this.size) {
                            this.size = defaultSize;
                        }

                        // This is the only place that sets matchedFormName, so writeTo stores a
                        // form name only when the form name chose the id.
                        this.matchedFormName = this.formName;
                        return;
                    }
                }

                // When sizeFromId is true here, the standard id had no table size. It stays the
                // resolved id with Letter dimensions: a requested standard id 0 resolves to 0 with
                // Letter size, and a request with nothing set resolves to 1.
                if (!sizeFromId) {
                    this.sizeValue = defaultId;
                }

                this.size = defaultSize;
            }
        }

        public void setSize(PaperDimensions dimensions) {
            // Stores a copy of the dimensions and changes only the resolved size. The resolved id
            // and the requested inputs stay as they were.
            this.size = null != dimensions ? dimensions.clone() : null;
        }

        @Override
        public boolean equals(Object obj) {
            // Compares only the resolved outputs, with form names compared case-insensitively, so
            // selections reached from different requested inputs are equal when they resolve
            // alike.
            if (null != obj && this.getClass() == obj.getClass()) {
                PaperSelection other = (PaperSelection)obj;
                boolean sameId = this.sizeValue == other.sizeValue;
                boolean sameSize = null == this.size && null == other.size || null != this.size && this.size.equals(other.size);
                boolean sameFormName = this.matchedFormName.equalsIgnoreCase(other.matchedFormName);
                return sameId && sameSize && sameFormName;
            } else {
                return false;
            }
        }

        @Override
        public PaperSelection clone() {
            // Copies every field; the dimension wrappers are cloned, so neither selection's
            // wrappers are shared with the other.
            PaperSelection copy = new PaperSelection();
            copy.useStandardSize = this.useStandardSize;
            copy.paperSizeId = this.paperSizeId;
            copy.useCustomSize = this.useCustomSize;
            copy.customSize = this.customSize != null ? this.customSize.clone() : null;
            copy.hasFormName = this.hasFormName;
            copy.formName = this.formName;
            copy.sizeValue = this.sizeValue;
            copy.size = this.size != null ? this.size.clone() : null;
            copy.matchedFormName = this.matchedFormName;
            return copy;
        }

        /**
         * The resolved id, used by writeTo, syncFlagsWithPaper and getPaperSizeId. getSizeValue
         * below returns the requested id instead.
         */
        public int getSizeId() {
            return this.sizeValue;
        }

        /**
         * Returns a copy, or null when nothing has been resolved; callers that read the size
         * straight away rely on a resolved selection.
         */
        public PaperDimensions getSize() {
            return null != this.size ? this.size.clone() : null;
        }

        public String getMatchedFormName() {
            return this.matchedFormName;
        }

        public boolean isStandardSize() {
            return this.useStandardSize;
        }

        /**
         * The requested standard id, not the resolved one. fromPageFormat, setPaperSize and toMap
         * pass it on so that the requested id is kept.
         */
        public int getSizeValue() {
            return this.paperSizeId;
        }

        public boolean isCustomSize() {
            return this.useCustomSize;
        }

        public PaperDimensions getCustomSize() {
            return null != this.customSize ? this.customSize.clone() : null;
        }

        public boolean hasFormNameFlag() {
            return this.hasFormName;
        }

        public String getFormNameValue() {
            return this.formName;
        }

        private static int paperIdForName(String name) {
            // Returns 0 for any name not registered, and 0 is treated as no match. A null name
            // also gives 0, since HashMap.containsKey accepts null.
            return PAPER_NAME_IDS.containsKey(name) ? ((Integer)PAPER_NAME_IDS.get(name)).intValue() : 0;
        }

        public static int paperIdForMediaSize(MediaSizeName mediaName) {
            // Compares by identity against the MediaSizeName constants. A null argument throws
            // NullPointerException, and any media without a branch here gives 256; for example,
            // ISO_A4 gives 9.
            if (null == mediaName) {
                throw new NullPointerException();
            } else if (mediaName == MediaSizeName.NA_LETTER) {
                return 1;
            } else if (mediaName == MediaSizeName.TABLOID) {
                return 3;
            } else if (mediaName == MediaSizeName.LEDGER) {
                return 4;
            } else if (mediaName == MediaSizeName.NA_LEGAL) {
                return 5;
            } else if (mediaName == MediaSizeName.INVOICE) {
                return 6;
            } else if (mediaName == MediaSizeName.EXECUTIVE) {
                return 7;
            } else if (mediaName == MediaSizeName.ISO_A3) {
                return 8;
            } else if (mediaName == MediaSizeName.ISO_A4) {
                return 9;
            } else if (mediaName == MediaSizeName.ISO_A5) {
                return 11;
            } else if (mediaName == MediaSizeName.JIS_B4) {
                return 12;
            } else if (mediaName == MediaSizeName.JIS_B5) {
                return 13;
            } else if (mediaName == MediaSizeName.FOLIO) {
                return 14;
            } else if (mediaName == MediaSizeName.QUARTO) {
                return 15;
            } else if (mediaName == MediaSizeName.NA_10X14_ENVELOPE) {
                return 16;
            } else if (mediaName == MediaSizeName.LEDGER) {
                return 17;
            } else if (mediaName == MediaSizeName.NA_NUMBER_9_ENVELOPE) {
                return 19;
            } else if (mediaName == MediaSizeName.NA_NUMBER_10_ENVELOPE) {
                return 20;
            } else if (mediaName == MediaSizeName.NA_NUMBER_11_ENVELOPE) {
                return 21;
            } else if (mediaName == MediaSizeName.NA_NUMBER_12_ENVELOPE) {
                return 22;
            } else if (mediaName == MediaSizeName.NA_NUMBER_14_ENVELOPE) {
                return 23;
            } else if (mediaName == MediaSizeName.C) {
                return 24;
            } else if (mediaName == MediaSizeName.D) {
                return 25;
            } else if (mediaName == MediaSizeName.E) {
                return 26;
            } else if (mediaName == MediaSizeName.ISO_DESIGNATED_LONG) {
                return 27;
            } else if (mediaName == MediaSizeName.ISO_C3) {
                return 29;
            } else if (mediaName == MediaSizeName.ISO_C4) {
                return 30;
            } else if (mediaName == MediaSizeName.ISO_C5) {
                return 28;
            } else if (mediaName == MediaSizeName.ISO_C6) {
                return 31;
            } else if (mediaName == MediaSizeName.ISO_B4) {
                return 33;
            } else if (mediaName == MediaSizeName.ISO_B5) {
                return 34;
            } else if (mediaName == MediaSizeName.ISO_B6) {
                return 35;
            } else if (mediaName == MediaSizeName.ITALY_ENVELOPE) {
                return 36;
            } else if (mediaName == MediaSizeName.MONARCH_ENVELOPE) {
                return 37;
            } else if (mediaName == MediaSizeName.PERSONAL_ENVELOPE) {
                return 38;
            } else if (mediaName == MediaSizeName.FOLIO) {
                return 41;
            } else if (mediaName == MediaSizeName.ISO_B4) {
                return 42;
            } else if (mediaName == MediaSizeName.JAPANESE_POSTCARD) {
                return 43;
            } else if (mediaName == MediaSizeName.NA_9X11_ENVELOPE) {
                return 44;
            } else if (mediaName == MediaSizeName.ISO_A2) {
                return 66;
            } else if (mediaName == MediaSizeName.JAPANESE_DOUBLE_POSTCARD) {
                return 69;
            } else if (mediaName == MediaSizeName.ISO_A6) {
                return 70;
            } else {
                return mediaName == MediaSizeName.JIS_B6 ? 88 : 256;
            }
        }

        /**
         * A raw map from a string key to an Integer id, filled once by the static block below. A
         * later put with an existing key replaces the earlier id.
         */
        private static HashMap PAPER_NAME_IDS = new HashMap();

        static {
            // Dimension strings repeat across ids, so the bare dimension key keeps the last id
            // registered with it: "8.5 x 11\"" ends at 54 and "210 x 297 mm" at 55. Each name key
            // is distinct, so a plain name keeps its own id.
            registerPaperName("Letter", "8.5 x 11\"", 1);
            registerPaperName("Letter Small", "8.5 x 11\"", 2);
            registerPaperName("Tabloid", "11 x 17\"", 3);
            registerPaperName("Ledger", "17 x 11\"", 4);
            registerPaperName("Legal", "8.5 x 14\"", 5);
            registerPaperName("Statement", "5.5 x 8.5\"", 6);
            registerPaperName("Executive", "7.25 x 10.5\"", 7);
            registerPaperName("A3", "297 x 420 mm", 8);
            registerPaperName("A4", "210 x 297 mm", 9);
            registerPaperName("A4 Small", "210 x 297 mm", 10);
            registerPaperName("A5", "148 x 210 mm", 11);
            registerPaperName("B4 (JIS)", "250 x 354", 12);
            registerPaperName("B5 (JIS)", "182 x 257 mm", 13);
            registerPaperName("Folio", "8.5 x 13\"", 14);
            registerPaperName("Quarto", "215 x 275 mm", 15);
            // Some ids are registered with a single key by put, without the dimension combinations
            // that registerPaperName adds.
            PAPER_NAME_IDS.put("10 x 14\"", new Integer(16));
            PAPER_NAME_IDS.put("11 x 17\"", new Integer(17));
            registerPaperName("Note", "8.5 x 11\"", 18);
            registerPaperName("Envelope #9", "3.875 x 8.875\"", 19);
            registerPaperName("Envelope #10", "4.125 x 9.5\"", 20);
            registerPaperName("Envelope #11", "4.5 x 10.375\"", 21);
            registerPaperName("Envelope #12", "4.75 x 11\"", 22);
            registerPaperName("Envelope #14", "5 x 11.5\"", 23);
            registerPaperName("C size sheet", "162 x 229 mm", 24);
            registerPaperName("D size sheet", "324 x 458 mm", 25);
            registerPaperName("E size sheet", "229 x 324 mm", 26);
            registerPaperName("Envelope DL", "110 x 220 mm", 27);
            registerPaperName("Envelope C5", "162 x 229 mm", 28);
            registerPaperName("Envelope C3", "324 x 458 mm", 29);
            registerPaperName("Envelope C4", "229 x 324 mm", 30);
            registerPaperName("Envelope C6", "114 x 162 mm", 31);
            registerPaperName("Envelope C65", "114 x 229 mm", 32);
            registerPaperName("Envelope B4", "250 x 353 mm", 33);
            registerPaperName("Envelope B5", "176 x 250 mm", 34);
            registerPaperName("Envelope B6", "176 x 125 mm", 35);
            registerPaperName("Envelope", "110 x 230 mm", 36);
            registerPaperName("Envelope Monarch", "3.875 x 7.5\"", 37);
            registerPaperName("6 3/4 Envelope", "3.625 x 6.6\"", 38);
            registerPaperName("US Std Fanfold", "14.875 x 11\"", 39);
            registerPaperName("German Std Fanfold", "8.5 x 12\"", 40);
            registerPaperName("German Legal Fanfold", "8.5 x 13\"", 41);
            registerPaperName("B4 (ISO)", "250 x 353 mm", 42);
            registerPaperName("Japanese Postcard", "100 x 148 mm", 43);
            PAPER_NAME_IDS.put("9 x 11\"", new Integer(44));
            PAPER_NAME_IDS.put("10 x 11\"", new Integer(45));
            PAPER_NAME_IDS.put("15 x 11\"", new Integer(46));
            registerPaperName("Envelope Invite", "220 x 220 mm", 47);
            registerPaperName("Letter Extra", "9.5 x 12\"", 50);
            registerPaperName("Legal Extra", "9.5 x 15\"", 51);
            registerPaperName("Tabloid Extra", "11.69 x 18\"", 52);
            registerPaperName("A4 Extra", "9.27 x 12.69\"", 53);
            registerPaperName("Letter Transverse", "8.5 x 11\"", 54);
            registerPaperName("A4 Transverse", "210 x 297 mm", 55);
            registerPaperName("Letter Extra Transverse", "9.5 x 12\"", 56);
            registerPaperName("SuperA/A4", "227 x 356 mm", 57);
            registerPaperName("SuperB/A3", "305 x 487 mm", 58);
            registerPaperName("Letter Plus", "8.5 x 12.69\"", 59);
            registerPaperName("A4 Plus", "210 x 330 mm", 60);
            registerPaperName("A5 Transverse", "148 x 210 mm", 61);
            registerPaperName("B5 (JIS) Transverse", "182 x 257 mm", 62);
            registerPaperName("A3 Extra", "322 x 445 mm", 63);
            registerPaperName("A5 Extra", "174 x 235 mm", 64);
            registerPaperName("B5 (ISO) Extra", "201 x 276 mm", 65);
            registerPaperName("A2", "420 x 594 mm", 66);
            registerPaperName("A3 Transverse", "297 x 420 mm", 67);
            registerPaperName("A3 Extra Transverse", "322 x 445 mm", 68);
            registerPaperName("Japanese Double Postcard", "200 x 148 mm", 69);
            registerPaperName("A6", "105 x 148 mm", 70);
            PAPER_NAME_IDS.put("Japanese Envelope Kaku #2", new Integer(71));
            PAPER_NAME_IDS.put("Japanese Envelope Kaku #3", new Integer(72));
            PAPER_NAME_IDS.put("Japanese Envelope Chou #3", new Integer(73));
            PAPER_NAME_IDS.put("Japanese Envelope Chou #4", new Integer(74));
            registerPaperName("Letter Rotated", "11 x 8.5\"", 75);
            registerPaperName("A3 Rotated", "420 x 297 mm", 76);
            registerPaperName("A4 Rotated", "297 x 210 mm", 77);
            registerPaperName("A5 Rotated", "210 x 148 mm", 78);
            registerPaperName("B4 (JIS) Rotated", "364 x 257 mm", 79);
            registerPaperName("B5 (JIS) Rotated", "257 x 182 mm", 80);
            registerPaperName("Japanese Postcard Rotated", "148 x 100 mm", 81);
            registerPaperName("Double Japanese Postcard Rotated", "148 x 200 mm", 82);
            registerPaperName("A6 Rotated", "148 x 105 mm", 83);
            PAPER_NAME_IDS.put("Japanese Envelope Kaku #2 Rotated", new Integer(84));
            PAPER_NAME_IDS.put("Japanese Envelope Kaku #3 Rotated", new Integer(85));
            PAPER_NAME_IDS.put("Japanese Envelope Chou #3 Rotated", new Integer(86));
            PAPER_NAME_IDS.put("Japanese Envelope Chou #4 Rotated", new Integer(87));
            registerPaperName("B6 (JIS)", "128 x 182 mm", 88);
            registerPaperName("B6 (JIS) Rotated", "182 x 128 mm", 89);
            PAPER_NAME_IDS.put("12 x 11\"", new Integer(90));
            PAPER_NAME_IDS.put("Japanese Envelope You #4", new Integer(91));
            PAPER_NAME_IDS.put("Japanese Envelope You #4 Rotated", new Integer(92));
            registerPaperName("PRC 16K", "146 x 215 mm", 93);
            registerPaperName("PRC 32K 97", "97 x 151 mm", 94);
            registerPaperName("PRC 32K(Big)", "97 x 151 mm", 95);
            registerPaperName("PRC Envelope #1", "102 x 165 mm", 96);
            registerPaperName("PRC Envelope #2", "102 x 176 mm", 97);
            registerPaperName("PRC Envelope #3", "125 x 176 mm", 98);
            registerPaperName("PRC Envelope #4", "110 x 208 mm", 99);
            registerPaperName("PRC Envelope #5", "110 x 220 mm", 100);
            registerPaperName("PRC Envelope #6", "120 x 230 mm", 101);
            registerPaperName("PRC Envelope #7", "160 x 230 mm", 102);
            registerPaperName("PRC Envelope #8", "120 x 309 mm", 103);
            registerPaperName("PRC Envelope #9", "229 x 324 mm", 104);
            registerPaperName("PRC Envelope #10", "324 x 458 mm", 105);
            PAPER_NAME_IDS.put("PRC 16K Rotated", new Integer(106));
            PAPER_NAME_IDS.put("PRC 32K Rotated", new Integer(107));
            PAPER_NAME_IDS.put("PRC 32K(Big) Rotated", new Integer(108));
            registerPaperName("PRC Envelope #1 Rotated", "165 x 102 mm", 109);
            registerPaperName("PRC Envelope #2 Rotated", "176 x 102 mm", 110);
            registerPaperName("PRC Envelope #3 Rotated", "176 x 125 mm", 111);
            registerPaperName("PRC Envelope #4 Rotated", "208 x 110 mm", 112);
            registerPaperName("PRC Envelope #5 Rotated", "220 x 110 mm", 113);
            registerPaperName("PRC Envelope #6 Rotated", "230 x 120 mm", 114);
            registerPaperName("PRC Envelope #7 Rotated", "230 x 160 mm", 115);
            registerPaperName("PRC Envelope #8 Rotated", "309 x 120 mm", 116);
            registerPaperName("PRC Envelope #9 Rotated", "324 x 229 mm", 117);
            registerPaperName("PRC Envelope #10 Rotated", "458 x 324 mm", 118);
        }

        // Registers the name, the dimensions and their combinations as keys for one paper id.
        private static void registerPaperName(String name, String dimensions, int paperId) {
            // For A4 the five keys are "A4", "210 x 297 mm", "210 x 297 mm A4", "A4 210 x 297 mm"
            // and "A4 (210 x 297 mm)", and all of them map to 9.
            PAPER_NAME_IDS.put(name, new Integer(paperId));
            PAPER_NAME_IDS.put(dimensions, new Integer(paperId));
            PAPER_NAME_IDS.put(dimensions + " " + name, new Integer(paperId));
            PAPER_NAME_IDS.put(name + " " + dimensions, new Integer(paperId));
            PAPER_NAME_IDS.put(name + " (" + dimensions + ")", new Integer(paperId));
        }

        private static PaperDimensions sizeForId(int paperId) {
            // Builds a new PaperDimensions on each call, so callers may keep the result. Ids
            // without a case, such as 0, 71 to 74, 84 to 87, 91, 92 and 256, give null.
            switch(paperId) {
            case 1:
                return PaperDimensions.ofInches(8.5D, 11.0D);
            case 2:
                return PaperDimensions.ofInches(8.5D, 11.0D);
            case 3:
                return PaperDimensions.ofInches(11.0D, 17.0D);
            case 4:
                return PaperDimensions.ofInches(17.0D, 11.0D);
            case 5:
                return PaperDimensions.ofInches(8.5D, 14.0D);
            case 6:
                return PaperDimensions.ofInches(5.5D, 8.5D);
            case 7:
                return PaperDimensions.ofInches(7.25D, 10.5D);
            case 8:
                return PaperDimensions.ofMillimetres(297, 420);
            case 9:
                return PaperDimensions.ofMillimetres(210, 297);
            case 10:
                return PaperDimensions.ofMillimetres(210, 297);
            case 11:
                return PaperDimensions.ofMillimetres(148, 210);
            case 12:
                return PaperDimensions.ofMillimetres(250, 354);
            case 13:
                return PaperDimensions.ofMillimetres(182, 257);
            case 14:
                return PaperDimensions.ofInches(8.5D, 13.0D);
            case 15:
                return PaperDimensions.ofMillimetres(215, 275);
            case 16:
                return PaperDimensions.ofInches(10.0D, 14.0D);
            case 17:
                return PaperDimensions.ofInches(11.0D, 17.0D);
            case 18:
                return PaperDimensions.ofInches(8.5D, 11.0D);
            case 19:
                return PaperDimensions.ofInches(3.875D, 8.875D);
            case 20:
                return PaperDimensions.ofInches(4.125D, 9.5D);
            case 21:
                return PaperDimensions.ofInches(4.5D, 10.375D);
            case 22:
                return PaperDimensions.ofInches(4.75D, 11.0D);
            case 23:
                return PaperDimensions.ofInches(5.0D, 11.5D);
            case 24:
                return PaperDimensions.ofInches(17.0D, 22.0D);
            case 25:
                return PaperDimensions.ofInches(22.0D, 34.0D);
            case 26:
                return PaperDimensions.ofInches(34.0D, 44.0D);
            case 27:
                return PaperDimensions.ofMillimetres(110, 220);
            case 28:
                return PaperDimensions.ofMillimetres(162, 229);
            case 29:
                return PaperDimensions.ofMillimetres(324, 458);
            case 30:
                return PaperDimensions.ofMillimetres(229, 324);
            case 31:
                return PaperDimensions.ofMillimetres(114, 162);
            case 32:
                return PaperDimensions.ofMillimetres(114, 229);
            case 33:
                return PaperDimensions.ofMillimetres(250, 353);
            case 34:
                return PaperDimensions.ofMillimetres(176, 250);
            case 35:
                return PaperDimensions.ofMillimetres(176, 125);
            case 36:
                return PaperDimensions.ofMillimetres(110, 230);
            case 37:
                return PaperDimensions.ofInches(3.875D, 7.5D);
            case 38:
                return PaperDimensions.ofInches(3.625D, 6.5D);
            case 39:
                return PaperDimensions.ofInches(14.875D, 11.0D);
            case 40:
                return PaperDimensions.ofInches(8.5D, 12.0D);
            case 41:
                return PaperDimensions.ofInches(8.5D, 13.0D);
            case 42:
                return PaperDimensions.ofMillimetres(250, 353);
            case 43:
                return PaperDimensions.ofMillimetres(100, 148);
            case 44:
                return PaperDimensions.ofInches(9.0D, 11.0D);
            case 45:
                return PaperDimensions.ofInches(10.0D, 11.0D);
            case 46:
                return PaperDimensions.ofInches(15.0D, 11.0D);
            case 47:
                return PaperDimensions.ofMillimetres(220, 220);
            case 48:
                // With assertions enabled, ids 48 and 49 throw AssertionError; without them, they
                // break out of the switch and return null like any other id that has no size.
                assert false;
                break;
            case 49:
                assert false;
                break;
            case 50:
                return PaperDimensions.ofInches(9.5D, 12.0D);
            case 51:
                return PaperDimensions.ofInches(9.5D, 15.0D);
            case 52:
                return PaperDimensions.ofInches(11.69D, 18.0D);
            case 53:
                return PaperDimensions.ofInches(9.27D, 12.69D);
            case 54:
                return PaperDimensions.ofInches(8.5D, 11.0D);
            case 55:
                return PaperDimensions.ofMillimetres(210, 297);
            case 56:
                return PaperDimensions.ofInches(9.5D, 12.0D);
            case 57:
                return PaperDimensions.ofMillimetres(227, 356);
            case 58:
                return PaperDimensions.ofMillimetres(305, 487);
            case 59:
                return PaperDimensions.ofInches(8.5D, 12.69D);
            case 60:
                return PaperDimensions.ofMillimetres(210, 330);
            case 61:
                return PaperDimensions.ofMillimetres(148, 210);
            case 62:
                return PaperDimensions.ofMillimetres(182, 257);
            case 63:
                return PaperDimensions.ofMillimetres(322, 445);
            case 64:
                return PaperDimensions.ofMillimetres(174, 235);
            case 65:
                return PaperDimensions.ofMillimetres(201, 276);
            case 66:
                return PaperDimensions.ofMillimetres(420, 594);
            case 67:
                return PaperDimensions.ofMillimetres(297, 420);
            case 68:
                return PaperDimensions.ofMillimetres(322, 445);
            case 69:
                return PaperDimensions.ofMillimetres(200, 148);
            case 70:
                return PaperDimensions.ofMillimetres(105, 148);
            case 75:
                return PaperDimensions.ofInches(11.0D, 8.5D);
            case 76:
                return PaperDimensions.ofMillimetres(420, 297);
            case 77:
                return PaperDimensions.ofMillimetres(297, 210);
            case 78:
                return PaperDimensions.ofMillimetres(210, 148);
            case 79:
                return PaperDimensions.ofMillimetres(364, 257);
            case 80:
                return PaperDimensions.ofMillimetres(257, 182);
            case 81:
                return PaperDimensions.ofMillimetres(148, 100);
            case 82:
                return PaperDimensions.ofMillimetres(148, 200);
            case 83:
                return PaperDimensions.ofMillimetres(148, 105);
            case 88:
                return PaperDimensions.ofMillimetres(128, 182);
            case 89:
                return PaperDimensions.ofMillimetres(182, 128);
            case 90:
                return PaperDimensions.ofInches(12.0D, 11.0D);
            case 93:
                return PaperDimensions.ofMillimetres(146, 215);
            case 94:
                return PaperDimensions.ofMillimetres(97, 151);
            case 95:
                return PaperDimensions.ofMillimetres(97, 151);
            case 96:
                return PaperDimensions.ofMillimetres(102, 165);
            case 97:
                return PaperDimensions.ofMillimetres(102, 176);
            case 98:
                return PaperDimensions.ofMillimetres(125, 176);
            case 99:
                return PaperDimensions.ofMillimetres(110, 208);
            case 100:
                return PaperDimensions.ofMillimetres(110, 220);
            case 101:
                return PaperDimensions.ofMillimetres(120, 230);
            case 102:
                return PaperDimensions.ofMillimetres(160, 230);
            case 103:
                return PaperDimensions.ofMillimetres(120, 309);
            case 104:
                return PaperDimensions.ofMillimetres(229, 324);
            case 105:
                return PaperDimensions.ofMillimetres(324, 458);
            case 106:
                return PaperDimensions.ofMillimetres(215, 146);
            case 107:
                return PaperDimensions.ofMillimetres(151, 97);
            case 108:
                return PaperDimensions.ofMillimetres(151, 97);
            case 109:
                return PaperDimensions.ofMillimetres(165, 102);
            case 110:
                return PaperDimensions.ofMillimetres(176, 102);
            case 111:
                return PaperDimensions.ofMillimetres(176, 125);
            case 112:
                return PaperDimensions.ofMillimetres(208, 110);
            case 113:
                return PaperDimensions.ofMillimetres(220, 110);
            case 114:
                return PaperDimensions.ofMillimetres(230, 120);
            case 115:
                return PaperDimensions.ofMillimetres(230, 160);
            case 116:
                return PaperDimensions.ofMillimetres(309, 120);
            case 117:
                return PaperDimensions.ofMillimetres(324, 229);
            case 118:
                return PaperDimensions.ofMillimetres(458, 324);
            default:
                break;
            }

            return null;
        }
    }

    /**
     * The twip size of a standard paper id, or null for an id without one (the table the paper
     * selection resolves ids with).
     */
    static TwipSize getPaperSizeForId(int paperId) {
        // The reserved ids 48 and 49 have no size; sizeForId asserts on them.
        PaperDimensions dimensions = paperId == 48 || paperId == 49 ? null : PaperSelection.sizeForId(paperId);
        // Copies the twip width and height into a new TwipSize, so callers get no PaperDimensions
        // reference.
        return dimensions == null ? null : new TwipSize(dimensions.getWidthTwips(), dimensions.getHeightTwips());
    }

    /**
     * Set to true by the first applyPrinterDeviceInfo call that finishes; nothing here clears it,
     * and copyOf does not carry it to the copy.
     */
    private boolean deviceInfoApplied = false;

    /**
     * Starts unresolved, with a null size, until a paper setter, loadFrom or fromMap resolves it.
     */
    private PrinterSettings.PaperSelection paperSelection = new PaperSelection();

    private PrinterSettings() {}

    public static PrinterSettings create() {
        return new PrinterSettings();
    }

    /**
     * Writes one value per set flag, in the order loadFrom reads them; changing the order or the
     * condition of any value on one side misaligns every value after it.
     */
    void writeTo(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
        archive.startRecord(7, 1792, 2);
        // The stored flag word is masked, so bits without a FLAG_ constant never reach the
        // archive; the tests below use only known bits.
        archive.storeInt32(this.dmFields & 130847);
        if ((this.dmFields & 1) != 0) {
            archive.storeInt16s(this.orientation);
        }

        if ((this.dmFields & 2) != 0) {
            // Stores the resolved id, which can differ from the requested one (0 requested without
            // the standard flag resolves to 1).
            archive.storeInt16s(this.paperSelection.getSizeId());
        }

        if ((this.dmFields & 4) != 0) {
            // The length is the height in tenths of a millimetre and is always a multiple of 10.
            // It reads the size without a check; syncFlagsWithPaper clears this flag and the width
            // flag whenever the resolved size is null.
            archive.storeInt16s(this.paperSelection.getSize().getHeightTenths());
        }

        if ((this.dmFields & 8) != 0) {
            archive.storeInt16s(this.paperSelection.getSize().getWidthTenths());
        }

        if ((this.dmFields & 16) != 0) {
            archive.storeInt16s(this.scale);
        }

        if ((this.dmFields & 256) != 0) {
            archive.storeInt16s(this.copies);
        }

        if ((this.dmFields & 512) != 0) {
            archive.storeInt16s(this.defaultSource);
        }

        if ((this.dmFields & 1024) != 0) {
            // Quality and x resolution share one slot: when the y-resolution flag is set, the x
            // resolution is written in place of the quality.
            archive.storeInt16s((this.dmFields & 8192) != 0 ? this.xResolution : this.quality);
        }

        if ((this.dmFields & 2048) != 0) {
            archive.storeInt16s(this.chromaticity);
        }

        if ((this.dmFields & 4096) != 0) {
            archive.storeInt16s(this.duplex);
        }

        if ((this.dmFields & 8192) != 0) {
            archive.storeInt16s(this.yResolution);
        }

        if ((this.dmFields & 16384) != 0) {
            archive.storeInt16s(this.ttOption);
        }

        if ((this.dmFields & 32768) != 0) {
            archive.storeInt16s(this.collate);
        }

        if ((this.dmFields & 65536) != 0) {
            // Writes the form name that resolve matched, which is empty when the id came from a
            // standard id or custom dimensions.
            archive.storeString(this.paperSelection.getMatchedFormName());
        }

        archive.endRecord();
    }

    static PrinterSettings readFrom(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
        // Builds a fresh instance so that the defaults apply to every value whose flag is absent
        // from the record.
        PrinterSettings settings = new PrinterSettings();
        settings.loadFrom(archive);
        return settings;
    }

    private void loadFrom(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
        archive.loadNextRecord(7, 1792, 101);
        // The flag word is kept as read, bits without a constant included; writeTo drops those
        // bits again on the next save.
        this.dmFields = archive.loadInt32();
        if ((this.dmFields & 1) != 0) {
            this.orientation = archive.loadInt16s();
        }

        // The three paper values are kept in locals so that the selection resolves once from all
        // of them together, after the form name has also been read.
        boolean hasPaperSize = (this.dmFields & 2) != 0;
        boolean hasPaperLength = (this.dmFields & 4) != 0;
        boolean hasPaperWidth = (this.dmFields & 8) != 0;
        int paperSize = hasPaperSize ? archive.loadInt16s() : 0;
        int paperLength = hasPaperLength ? archive.loadInt16s() : 0;
        int paperWidth = hasPaperWidth ? archive.loadInt16s() : 0;
        if ((this.dmFields & 16) != 0) {
            this.scale = archive.loadInt16s();
        }

        if ((this.dmFields & 256) != 0) {
            this.copies = archive.loadInt16s();
        }

        if ((this.dmFields & 512) != 0) {
            this.defaultSource = archive.loadInt16s();
        }

        boolean hasQuality = (this.dmFields & 1024) != 0;
        boolean hasYResolution = (this.dmFields & 8192) != 0;
        // The shared slot is read now, in archive order, but whether it is a quality or an x
        // resolution is decided only once the y-resolution flag is checked below.
        int qualityValue = hasQuality ? archive.loadInt16s() : 0;
        if ((this.dmFields & 2048) != 0) {
            this.chromaticity = archive.loadInt16s();
        }

        if ((this.dmFields & 4096) != 0) {
            this.duplex = archive.loadInt16s();
        }

        // With a y resolution present, the quality slot holds the x resolution.
        if (hasYResolution) {
            // With flags 1024 and 8192 and slot values 600 and 300, the x resolution is 600, the y
            // resolution 300 and the quality stays 0. With only 8192 set, both resolutions become
            // the y value.
            int yValue = archive.loadInt16s();
            if (hasQuality) {
                this.xResolution = qualityValue;
                this.yResolution = yValue;
            } else {
                this.yResolution = yValue;
                this.xResolution = this.yResolution;
            }
        } else if (hasQuality) {
            this.quality = qualityValue;
        }

        if ((this.dmFields & 16384) != 0) {
            this.ttOption = archive.loadInt16s();
        }

        if ((this.dmFields & 32768) != 0) {
            this.collate = archive.loadInt16s();
        }

        boolean hasFormName = (this.dmFields & 65536) != 0;
        String formName = hasFormName ? archive.loadString() : "";
        // The standard id is requested only when the paper-size flag was set, and custom
        // dimensions only when both the width and length flags were set. The custom dimensions
        // passed are never null, and are 0 by 0 when absent.
        this.paperSelection = PaperSelection.create(
            hasPaperSize, 
            paperSize, 
            hasPaperWidth && hasPaperLength, 
            PaperDimensions.ofTenthsMillimetres(paperWidth, paperLength), 
            hasFormName, 
            formName
        );
        // Whatever remains in the record after the known values is skipped, so the next record
        // starts where the archive expects it.
        archive.skipRestOfRecord();
    }

    private void syncFlagsWithPaper() {
        // -3 clears only bit 2. A resolved id of 0 drops the paper-size flag; any other id sets
        // it, so after setPaperSizeId(0) the resolved id 1 marks it present.
        if (0 == this.paperSelection.getSizeId()) {
            this.dmFields &= -3;
        } else {
            this.dmFields |= 2;
        }

        // -9 and -5 clear the width and length bits. Both flags follow one test, so they are
        // always set or cleared together, which keeps writeTo from reading a null size.
        if (null == this.paperSelection.getSize()) {
            this.dmFields &= -9;
            this.dmFields &= -5;
        } else {
            this.dmFields |= 8;
            this.dmFields |= 4;
        }
    }

    static PrinterSettings copyOf(PrinterSettings source) {
        // Returns null for a null source. The paper selection is cloned, so changing the copy's
        // paper leaves the source alone; deviceInfoApplied starts false in the copy.
        if (null == source) {
            return null;
        } else {
            PrinterSettings copy = new PrinterSettings();
            copy.dmFields = source.dmFields;
            copy.chromaticity = source.chromaticity;
            copy.duplex = source.duplex;
            copy.orientation = source.orientation;
            copy.paperSelection = null != source.paperSelection ? source.paperSelection.clone() : null;
            copy.quality = source.quality;
            copy.xResolution = source.xResolution;
            copy.yResolution = source.yResolution;
            copy.scale = source.scale;
            copy.copies = source.copies;
            copy.defaultSource = source.defaultSource;
            copy.ttOption = source.ttOption;
            copy.collate = source.collate;
            return copy;
        }
    }

    public PrintRequestAttributeSet toPrintRequestAttributes() {
        // Reads the size without a null check, so the paper must be resolved first. The length
        // (height) goes before the width, both in tenths of a millimetre.
        return PickListData.createAttributeSet(
            this.dmFields, 
            this.orientation, 
            this.paperSelection.getSizeId(), 
            this.paperSelection.getSize().getHeightTenths(), 
            this.paperSelection.getSize().getWidthTenths(), 
            this.chromaticity, 
            this.duplex, 
            this.quality, 
            this.xResolution, 
            this.yResolution
        );
    }

    public PageFormat toPageFormat() {
        // Starts from a default PageFormat, and changes only what the settings mark as present.
        PageFormat format = new PageFormat();
        if ((this.dmFields & 1) != 0) {
            // 0 is PageFormat.LANDSCAPE and 1 is PageFormat.PORTRAIT; the orientation is applied
            // only when its flag is set.
            format.setOrientation(this.orientation == 2 ? 0 : 1);
        }

        Paper paper = format.getPaper();
        PaperDimensions dimensions = this.paperSelection.getSize();
        // With no resolved size, the Paper keeps the default PageFormat dimensions.
        if (null != dimensions) {
            paper.setSize(dimensions.getWidthPoints(), dimensions.getHeightPoints());
        }

        format.setPaper(paper);
        return format;
    }

    void fromPageFormat(PageFormat format) {
        // The orientation changes only when its flag is already set, so the OR on the next line
        // leaves dmFields as it was.
        if ((this.dmFields & 1) != 0) {
            this.dmFields |= 1;
            switch(format.getOrientation()) {
            case 0:
                this.orientation = 2;
                break;
            case 1:
                this.orientation = 1;
                break;
            // REVERSE_LANDSCAPE has no code of its own here, so the orientation flag is dropped
            // and the value set to 0.
            case 2:
                this.dmFields &= -2;
                this.orientation = 0;
                break;
            default:
                break;
            }
        }

        // The page size is requested as custom dimensions with no form name, while the requested
        // standard id is kept. If that id has a table size, it still takes precedence and the page
        // size is kept only as the requested custom size.
        boolean useCustomSize = true;
        boolean hasFormName = false;
        String formName = "";
        this.paperSelection.set(
            this.paperSelection.isStandardSize(), 
            this.paperSelection.getSizeValue(), 
            useCustomSize, 
            PaperDimensions.ofPoints(format.getPaper().getWidth(), format.getPaper().getHeight()), 
            hasFormName, 
            formName
        );
        // The resolved paper may have changed its id or size, so the paper flags are brought in
        // line.
        this.syncFlagsWithPaper();
    }

    public static int paperSizeIdFor(MediaSizeName mediaName) {
        // Gives the same ids that resolve uses for custom dimensions, including 256 for a media
        // with no mapping.
        return PaperSelection.paperIdForMediaSize(mediaName);
    }

    public void setOrientation(PageOrientationType type) {
        // A null type clears the orientation flag and leaves the stored value; any type other than
        // landscape is stored as portrait.
        if (type == null) {
            this.dmFields &= -2;
        } else {
            this.dmFields |= 1;
            if (type == PageOrientationType.landscape) {
                this.orientation = 2;
            } else {
                this.orientation = 1;
            }
        }

    }

    public void setPaperSize(int widthTwips, int heightTwips) {
        boolean useCustomSize = true;
        boolean hasFormName = false;
        String formName = "";
        // As in fromPageFormat, a requested standard id that has a table size wins. For example,
        // with 9 requested the resolved size stays 11907 by 16839 twips whatever the width and
        // height passed.
        this.paperSelection.set(
            this.paperSelection.isStandardSize(), 
            this.paperSelection.getSizeValue(), 
            useCustomSize, 
            PaperDimensions.ofTwips(widthTwips, heightTwips), 
            hasFormName, 
            formName
        );
        this.syncFlagsWithPaper();
        // Reads the resolved size straight from the field; a width equal to the height counts as
        // portrait.
        if (this.paperSelection.size.getWidthTwips() > this.paperSelection.size.getHeightTwips()) {
            this.setOrientation(PageOrientationType.landscape);
        } else {
            this.setOrientation(PageOrientationType.portrait);
        }

    }

    public boolean isPaperSizeSupported(int paperSizeId) {
        // Ids 0 to 255 are accepted; 256 is accepted only when custom dimensions are already
        // requested, since setPaperSizeId reuses them.
        if (paperSizeId >= 0 && paperSizeId <= 256) {
            return paperSizeId == 256 ? this.paperSelection.isCustomSize() : true;
        } else {
            return false;
        }
    }

    public void setPaperSizeId(int paperSizeId) {
        if (!this.isPaperSizeSupported(paperSizeId)) {
            throw new CrystalIllegalArgumentException("JRC00000036");
        } else {
            // An id with no table size, such as 71, resolves to itself with Letter dimensions.
            if (paperSizeId < 256 && paperSizeId > 0) {
                this.paperSelection.set(true, paperSizeId, false, null, false, "");
            } else if (paperSizeId == 0) {
                this.paperSelection.set(false, 0, false, null, false, "");
            } else if (paperSizeId == 256) {
                this.paperSelection.set(true, 256, true, this.paperSelection.getCustomSize(), false, "");
            }

            this.syncFlagsWithPaper();
        }
    }

    public void setDuplex(int duplex) {
        // Any value other than 1, 2 or 3 clears the duplex flag (-4097 clears only bit 4096) and
        // keeps the stored duplex value.
        if (duplex != 2 && duplex != 3 && duplex != 1) {
            this.dmFields &= -4097;
        } else {
            this.dmFields |= 4096;
            this.duplex = duplex;
        }

    }

    /**
     * Returns false without changing anything when no device info is registered. All four queries
     * run before any field is assigned, so an exception from one of them leaves the settings
     * unchanged.
     */
    public boolean applyPrinterDeviceInfo(String printerName, String driverName, String portName) {
        try {
            PrinterDeviceInfo deviceInfo = PrinterDeviceRegistry.getPrinterDeviceInfo();
            if (null == deviceInfo) {
                return false;
            }

            // Both queries take the resolved id and the size in tenths, so a resolved size must
            // exist before this is called; the width and height are then read from their results.
            double paperWidth = deviceInfo.getPaperWidth(printerName, driverName, portName, this.paperSelection.getSizeId(), this.paperSelection.getSize().getWidthTenths(), this.paperSelection.getSize().getHeightTenths(), true);
            double paperHeight = deviceInfo.getPaperHeight(printerName, driverName, portName, this.paperSelection.getSizeId(), this.paperSelection.getSize().getWidthTenths(), this.paperSelection.getSize().getHeightTenths(), true);
            int pixelsPerInchX = deviceInfo.getPixelsPerInchXInfo(printerName, driverName, portName);
            int pixelsPerInchY = deviceInfo.getPixelsPerInchYInfo(printerName, driverName, portName);
            // The results are truncated to int and stored as twips in the resolved size only. The
            // requested inputs are untouched, so the next paper setter resolves again and replaces
            // them.
            if (paperWidth > 0.0D && paperHeight > 0.0D) {
                this.paperSelection.setSize(
                    PaperDimensions.ofTwips((int)paperWidth, (int)paperHeight)
                );
            }

            // Resolutions from the device replace the stored ones only when positive; the
            // resolution and quality flags stay as they are.
            if (pixelsPerInchX > 0) {
                this.xResolution = pixelsPerInchX;
            }

            if (pixelsPerInchY > 0) {
                this.yResolution = pixelsPerInchY;
            }

            this.deviceInfoApplied = true;
        } catch (Exception e) {
            // With assertions enabled, the failure surfaces as an AssertionError; otherwise it is
            // swallowed and the result is the earlier value of deviceInfoApplied.
            assert false : e;
        }

        // Stays true after any earlier successful call, even when this call failed.
        return this.deviceInfoApplied;
    }

    int getPaperSizeId() {
        return this.paperSelection.getSizeId();
    }

    int getPaperWidth() {
        // The width and height come in tenths of a millimetre rounded to whole millimetres, so
        // 11907 twips gives 2100.
        return this.paperSelection.getSize().getWidthTenths();
    }

    int getPaperHeight() {
        return this.paperSelection.getSize().getHeightTenths();
    }

    int getDuplex() {
        // Duplex, copies and paper source each give 0 when their flag is clear, whatever value is
        // stored.
        if ((this.dmFields & 4096) != 0) {
            return this.duplex;
        } else {
            return 0;
        }
    }

    int getCopies() {
        return (this.dmFields & FLAG_COPIES) != 0 ? this.copies : 0;
    }

    int getPaperSource() {
        return (this.dmFields & FLAG_DEFAULT_SOURCE) != 0 ? this.defaultSource : 0;
    }

    PageOrientationType getOrientation() {
        // Null means no orientation is set; any stored value other than 2 comes back as portrait.
        if ((this.dmFields & 1) != 0) {
            if (this.orientation == 2) {
                return PageOrientationType.landscape;
            } else {
                return PageOrientationType.portrait;
            }
        } else {
            return null;
        }
    }

    int[] getResolution() {
        // Present only with the y-resolution flag; the x value is either the value read from the
        // quality slot or a copy of the y value.
        if (0 != (this.dmFields & 8192)) {
            int[] resolution = new int[]{this.xResolution, this.yResolution};
            assert this.xResolution > 0 && this.yResolution > 0;
            return resolution;
        } else {
            return null;
        }
    }

    boolean matchesSettings(PrinterSettings other) {
        // Flag words must match exactly before any value is compared. The other settings must be
        // non-null. Scale, copies, default source, ttOption and collate are never compared.
        if (this.dmFields != other.dmFields) {
            return false;
        } else if ((this.dmFields & 1) != 0 && this.orientation != other.orientation) {
            return false;
        } else if ((this.dmFields & 4096) != 0 && this.duplex != other.duplex) {
            return false;
        } else if ((this.dmFields & 2048) != 0 && this.chromaticity != other.chromaticity) {
            return false;
        } else if ((this.dmFields & 8192) != 0 && this.yResolution == other.yResolution) {
            if ((this.dmFields & 1024) != 0 && this.xResolution != other.xResolution) {
                return false;
            }
        } else {
            // Reached with the y-resolution flag set only when the y values differ, which decides
            // the result.
            if ((this.dmFields & 8192) != 0) {
                return false;
            }

            if ((this.dmFields & 1024) != 0 && this.quality != other.quality) {
                return false;
            }
        }

        // The paper counts as equal when the resolved id, resolved size and matched form name
        // agree, whatever was requested.
        if (!this.paperSelection.equals(other.paperSelection)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Scale goes back to 100 when unflagged, a zero quality drops the quality flag unless the
     * y-resolution flag is set, and a flagged copy count of 0 becomes 1.
     */
    void normalize() {
        if ((this.dmFields & 16) == 0) {
            this.scale = 100;
        }

        if (this.quality == 0 && (this.dmFields & 8192) == 0) {
            // -1025 clears only bit 1024; with the y-resolution flag set, the flag stays because
            // the slot then holds the x resolution.
            this.dmFields &= -1025;
        }

        if ((this.dmFields & 256) != 0 && this.copies == 0) {
            this.copies = 1;
        }

    }

    public boolean isDeviceInfoApplied() {
        return this.deviceInfoApplied;
    }

    public Map<String, Object> toMap() {
        // Always puts the same 16 keys, the number fromMap requires.
        HashMap map = new HashMap();
        map.put("dmFields", this.dmFields);
        map.put("orientation", this.orientation);
        // Stores the requested id, not the resolved one, so fromMap requests the same paper again.
        map.put("paperSize", this.paperSelection.getSizeValue());
        if (this.paperSelection.getCustomSize() != null) {
            // Length and width come from the requested custom dimensions in tenths, rounded to
            // whole millimetres.
            map.put("paperLength", this.paperSelection.getCustomSize().getHeightTenths());
            map.put("paperWidth", this.paperSelection.getCustomSize().getWidthTenths());
        } else {
            // With no custom dimensions, 1 is stored for both; fromMap turns that into 1*567/100 =
            // 5 twips, which is used only when both paper dimension flags are set.
            map.put("paperLength", 1);
            map.put("paperWidth", 1);
        }

        map.put("quality", this.quality);
        map.put("chromaticity", this.chromaticity);
        map.put("duplex", this.duplex);
        map.put("xResolution", this.xResolution);
        map.put("yResolution", this.yResolution);
        map.put("scale", this.scale);
        map.put("copies", this.copies);
        map.put("defaultSource", this.defaultSource);
        map.put("ttOption", this.ttOption);
        map.put("collate", this.collate);
        // Stores the matched form name, which fromMap offers as the requested name; it is used
        // only when no standard id or custom dimensions win.
        map.put("formName", this.paperSelection.getMatchedFormName());
        return map;
    }

    public void fromMap(Map<String, Object> map) {
        // Only the entry count is checked. Each key toMap writes must be present, with an Integer
        // value (a String for formName), or the unboxing casts below fail.
        if (map.size() != 16) {
            throw new IllegalArgumentException("Insufficient values provided");
        } else {
            this.dmFields = (Integer)map.get("dmFields");
            this.orientation = (Integer)map.get("orientation");
            int paperSize = (Integer)map.get("paperSize");
            int paperLength = (Integer)map.get("paperLength");
            int paperWidth = (Integer)map.get("paperWidth");
            String formName = (String)map.get("formName");
            // Custom dimensions count as requested only when both the width and the length flags
            // are set, as in loadFrom.
            boolean useCustomSize = (this.dmFields & 8) != 0 && (this.dmFields & 4) != 0;
            // The paper resolves before the other values are assigned, and resolve reads only the
            // paper inputs. Unlike the paper setters, this doesn't call syncFlagsWithPaper, so the
            // loaded flag word stays as given.
            this.paperSelection.set(
                (this.dmFields & 2) != 0, 
                paperSize, 
                useCustomSize, 
                PaperDimensions.ofTenthsMillimetres(paperWidth, paperLength), 
                (this.dmFields & 65536) != 0, 
                formName
            );
            this.quality = (Integer)map.get("quality");
            this.chromaticity = (Integer)map.get("chromaticity");
            this.duplex = (Integer)map.get("duplex");
            this.xResolution = (Integer)map.get("xResolution");
            this.yResolution = (Integer)map.get("yResolution");
            this.scale = (Integer)map.get("scale");
            this.copies = (Integer)map.get("copies");
            this.defaultSource = (Integer)map.get("defaultSource");
            this.ttOption = (Integer)map.get("ttOption");
            this.collate = (Integer)map.get("collate");
        }
    }
}
