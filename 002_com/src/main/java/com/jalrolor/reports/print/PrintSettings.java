/*
 * Holds one set of printer page settings: orientation, paper, scale, copies, colour, duplex,
 * resolution, collation and a form name, each counted only while its bit in dmFields is set.
 * writeTo and readFields read and write the same flag order, one short per set bit, so a record
 * read back restores the values that were written. Paper choice lives in the nested PaperSpec,
 * which turns a raw id, custom dimensions and a form name into one resolved id, size and name.
 * setPaperSizeId, setPaperSizeTenthsMm and applyPageFormat re-resolve it and then call updateFlags
 * so the paper bits follow the result. PaperSize keeps dimensions in twips and converts them to
 * points, inches and tenths of millimetres. The class also converts the settings to and from a
 * string-keyed map, Java print request attributes and an AWT PageFormat.
 */
package com.jalrolor.reports.print;

import com.jalrolor.reports.common.Twip;
import com.jalrolor.reports.chartoptions.PaperOrientation;
import com.jalrolor.reports.print.io.DataReader;
import com.jalrolor.reports.print.io.DataWriter;
import com.jalrolor.reports.print.io.SaveLoadException2;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.HashMap;
import java.util.Map;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

public final class PrintSettings {
    // Flags telling which settings are present
    public static final int FIELD_ORIENTATION = 1;
    /**
     * Each FIELD_ constant is a single bit of dmFields, and writeTo emits its value in the order
     * these constants are declared, with FIELD_FORM_NAME last and written as a string.
     */
    public static final int FIELD_PAPER_SIZE = 2;
    public static final int FIELD_PAPER_LENGTH = 4;
    public static final int FIELD_PAPER_WIDTH = 8;
    public static final int FIELD_SCALE = 16;
    /**
     * Bits 32, 64 and 128 have no flag here, so the fourteen flags OR together to 130847, the mask
     * writeTo applies to the flag word it writes.
     */
    public static final int FIELD_COPIES = 256;
    public static final int FIELD_DEFAULT_SOURCE = 512;
    public static final int FIELD_PRINT_QUALITY = 1024;
    public static final int FIELD_COLOR = 2048;
    public static final int FIELD_DUPLEX = 4096;
    /**
     * While this bit is set, the slot that FIELD_PRINT_QUALITY governs carries xResolution instead
     * of quality, in both writeTo and readFields.
     */
    public static final int FIELD_Y_RESOLUTION = 8192;
    public static final int FIELD_TT_OPTION = 16384;
    public static final int FIELD_COLLATE = 32768;
    public static final int FIELD_FORM_NAME = 65536;
    /**
     * Held in orientation. toPageFormat turns 2 into PageFormat.LANDSCAPE and any other value into
     * PageFormat.PORTRAIT.
     */
    public static final int ORIENTATION_PORTRAIT = 1;
    public static final int ORIENTATION_LANDSCAPE = 2;
    /**
     * Held in chromaticity and written or read unchanged under FIELD_COLOR. No method here checks
     * its range.
     */
    public static final int COLOR_MONOCHROME = 1;
    public static final int COLOR_COLOR = 2;
    /**
     * setDuplex accepts exactly these three values. Any other value clears FIELD_DUPLEX and leaves
     * the stored duplex value unchanged.
     */
    public static final int DUPLEX_SIMPLEX = 1;
    public static final int DUPLEX_VERTICAL = 2;
    public static final int DUPLEX_HORIZONTAL = 3;
    /**
     * PaperSpec.sizeForId gives a width and height for every id from 1 to 118 except 48 and 49.
     * Ids with "ROTATED" or "TRANSVERSE" in their name get swapped or repeated dimensions, for
     * example 9 is 210 x 297 mm and 77 is 297 x 210 mm.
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
    public static final int PAPER_ENVELOPE_9 = 19;
    public static final int PAPER_ENVELOPE_10 = 20;
    public static final int PAPER_ENVELOPE_11 = 21;
    public static final int PAPER_ENVELOPE_12 = 22;
    public static final int PAPER_ENVELOPE_14 = 23;
    public static final int PAPER_C_SHEET = 24;
    public static final int PAPER_D_SHEET = 25;
    public static final int PAPER_E_SHEET = 26;
    public static final int PAPER_ENVELOPE_DL = 27;
    public static final int PAPER_ENVELOPE_C5 = 28;
    public static final int PAPER_ENVELOPE_C3 = 29;
    public static final int PAPER_ENVELOPE_C4 = 30;
    public static final int PAPER_ENVELOPE_C6 = 31;
    public static final int PAPER_ENVELOPE_C65 = 32;
    public static final int PAPER_ENVELOPE_B4 = 33;
    public static final int PAPER_ENVELOPE_B5 = 34;
    public static final int PAPER_ENVELOPE_B6 = 35;
    public static final int PAPER_ENVELOPE_ITALY = 36;
    public static final int PAPER_ENVELOPE_MONARCH = 37;
    public static final int PAPER_ENVELOPE_PERSONAL = 38;
    public static final int PAPER_US_STD_FANFOLD = 39;
    public static final int PAPER_GERMAN_STD_FANFOLD = 40;
    public static final int PAPER_GERMAN_LEGAL_FANFOLD = 41;
    public static final int PAPER_B4_ISO = 42;
    public static final int PAPER_JAPANESE_POSTCARD = 43;
    public static final int PAPER_9X11 = 44;
    public static final int PAPER_10X11 = 45;
    public static final int PAPER_15X11 = 46;
    public static final int PAPER_ENVELOPE_INVITE = 47;
    /**
     * These two ids have no size: sizeForId reaches an assert false for them and returns null when
     * assertions are disabled, and the static block registers no name for either.
     */
    public static final int PAPER_RESERVED_48 = 48;
    public static final int PAPER_RESERVED_49 = 49;
    public static final int PAPER_LETTER_EXTRA = 50;
    public static final int PAPER_LEGAL_EXTRA = 51;
    public static final int PAPER_TABLOID_EXTRA = 52;
    public static final int PAPER_A4_EXTRA = 53;
    public static final int PAPER_LETTER_TRANSVERSE = 54;
    public static final int PAPER_A4_TRANSVERSE = 55;
    public static final int PAPER_LETTER_EXTRA_TRANSVERSE = 56;
    public static final int PAPER_SUPER_A_A4 = 57;
    public static final int PAPER_SUPER_B_A3 = 58;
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
    public static final int PAPER_JENV_KAKU2 = 71;
    public static final int PAPER_JENV_KAKU3 = 72;
    public static final int PAPER_JENV_CHOU3 = 73;
    public static final int PAPER_JENV_CHOU4 = 74;
    public static final int PAPER_LETTER_ROTATED = 75;
    public static final int PAPER_A3_ROTATED = 76;
    public static final int PAPER_A4_ROTATED = 77;
    public static final int PAPER_A5_ROTATED = 78;
    public static final int PAPER_B4_JIS_ROTATED = 79;
    public static final int PAPER_B5_JIS_ROTATED = 80;
    public static final int PAPER_JAPANESE_POSTCARD_ROTATED = 81;
    public static final int PAPER_JAPANESE_DOUBLE_POSTCARD_ROTATED = 82;
    public static final int PAPER_A6_ROTATED = 83;
    public static final int PAPER_JENV_KAKU2_ROTATED = 84;
    public static final int PAPER_JENV_KAKU3_ROTATED = 85;
    public static final int PAPER_JENV_CHOU3_ROTATED = 86;
    public static final int PAPER_JENV_CHOU4_ROTATED = 87;
    public static final int PAPER_B6_JIS = 88;
    public static final int PAPER_B6_JIS_ROTATED = 89;
    public static final int PAPER_12X11 = 90;
    public static final int PAPER_JENV_YOU4 = 91;
    public static final int PAPER_JENV_YOU4_ROTATED = 92;
    public static final int PAPER_PRC_16K = 93;
    public static final int PAPER_PRC_32K = 94;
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
    /**
     * Equals the highest id that sizeForId knows. Ids from 119 to 255 still pass
     * isValidPaperSizeId.
     */
    public static final int PAPER_LAST = 118;
    /**
     * Returned by idForMedia, mediaIdFor and idForSize when no standard id fits. setPaperSizeId
     * accepts it only once custom dimensions are present.
     */
    public static final int PAPER_USER = 256;
    /**
     * Written and read as a plain short under FIELD_COLLATE. Nothing here converts it to a print
     * attribute.
     */
    public static final int COLLATE_FALSE = 0;
    public static final int COLLATE_TRUE = 1;

    /**
     * Bit set of FIELD_ flags. A value whose bit is clear keeps its field, but writeTo skips it
     * and getDuplex or getOrientation report no value. It starts at 0, so a new instance claims no
     * settings.
     */
    private int dmFields = 0;
    /**
     * Meaningful only while FIELD_ORIENTATION is set. applyPageFormat stores 0 here when it clears
     * that flag.
     */
    private int orientation = ORIENTATION_PORTRAIT;
    /**
     * Used only while FIELD_PRINT_QUALITY is set and FIELD_Y_RESOLUTION is clear. normalize drops
     * the quality flag when this value is 0 and no y resolution is flagged.
     */
    private int quality = 0;
    private int chromaticity = COLOR_MONOCHROME;
    private int duplex = DUPLEX_SIMPLEX;
    /**
     * Filled from the quality slot when both FIELD_PRINT_QUALITY and FIELD_Y_RESOLUTION are set.
     * When only the y flag is set, readFields copies yResolution here.
     */
    private int xResolution = 0;
    private int yResolution = 0;
    /**
     * Reset to 100 by normalize whenever FIELD_SCALE is clear.
     */
    private int scale = 100;
    /**
     * A flagged count of 0 becomes 1 in normalize.
     */
    private int copies = 1;
    /**
     * Written and read as-is under FIELD_DEFAULT_SOURCE, with no range check here.
     */
    private int defaultSource = 15;
    private int ttOption = 0;
    private int collate = 0;
    /**
     * The no-argument PaperSpec does not run resolve, so a fresh instance has resolved id 0 and a
     * null resolved size until a paper setter, readFrom or fromMap sets it. copy clones this
     * object instead of sharing it.
     */
    private PaperSpec paperSpec = new PaperSpec();
    // All field flags that are written out
    private static final int FLAG_MASK = 130847;

    /**
     * Instances come only from create, readFrom and copy.
     */
    private PrintSettings() {
    }

    /**
     * The result has no flags set: portrait, monochrome, simplex, scale 100, one copy, and an
     * unresolved paper spec.
     */
    public static PrintSettings create() {
        return new PrintSettings();
    }

    /**
     * Writes the flag word and then one value per set flag, in the fixed order that readFields
     * expects. Paper values come from the resolved PaperSpec, not from the raw inputs, so the id,
     * size and name written are what resolve chose.
     */
    void writeTo(DataWriter writer) throws SerializationException, SaveLoadException2 {
        // Every value goes between this call and endRecord. An exception from either call leaves
        // the record unfinished.
        writer.startRecord(7, 1792, 2);
        // 130847 is the OR of all fourteen FIELD_ bits, so bits without a defined flag are not
        // written even if dmFields holds them.
        writer.writeInt(this.dmFields & 130847);
        if((this.dmFields & 1) != 0) {
            writer.writeShort(this.orientation);
        }

        if((this.dmFields & 2) != 0) {
            // Writes the resolved id. For example, if no id was set and custom dimensions matched
            // A4, this writes 9.
            writer.writeShort(this.paperSpec.getResolvedId());
        }

        if((this.dmFields & 4) != 0) {
            // The length flag carries the height. An A4 height of 297 mm becomes about 16837
            // twips, and getHeightTenthsMm rounds that back to 2970.
            writer.writeShort(this.paperSpec.getResolvedSize().getHeightTenthsMm());
        }

        if((this.dmFields & 8) != 0) {
            // Needs a non-null resolved size, because the value is read through getResolvedSize
            // without a check.
            writer.writeShort(this.paperSpec.getResolvedSize().getWidthTenthsMm());
        }

        if((this.dmFields & 16) != 0) {
            writer.writeShort(this.scale);
        }

        if((this.dmFields & 256) != 0) {
            writer.writeShort(this.copies);
        }

        if((this.dmFields & 512) != 0) {
            writer.writeShort(this.defaultSource);
        }

        if((this.dmFields & 1024) != 0) {
            // with a y resolution present, the quality slot holds the x resolution
            boolean hasYResolution = (this.dmFields & 8192) != 0;
            // Example: with flags 1024 and 8192 set, xResolution 600 and yResolution 300, this
            // writes 600 and the later y slot writes 300. readFields puts both back in the same
            // fields.
            writer.writeShort(hasYResolution?this.xResolution:this.quality);
        }

        if((this.dmFields & 2048) != 0) {
            writer.writeShort(this.chromaticity);
        }

        if((this.dmFields & 4096) != 0) {
            writer.writeShort(this.duplex);
        }

        if((this.dmFields & 8192) != 0) {
            writer.writeShort(this.yResolution);
        }

        if((this.dmFields & 16384) != 0) {
            writer.writeShort(this.ttOption);
        }

        if((this.dmFields & 32768) != 0) {
            writer.writeShort(this.collate);
        }

        if((this.dmFields & 65536) != 0) {
            // Writes the resolved name, which is empty unless resolve matched the stored form name
            // in NAME_IDS.
            writer.writeString(this.paperSpec.getResolvedName());
        }

        writer.endRecord();
    }

    /**
     * Reads into a fresh instance, so every value whose flag is clear keeps its constructor
     * default.
     */
    static PrintSettings readFrom(DataReader reader) throws SerializationException, SaveLoadException2 {
        PrintSettings settings = new PrintSettings();
        settings.readFields(reader);
        return settings;
    }

    /**
     * Reads values in exactly the order writeTo writes them. Values that only make sense together,
     * paper and resolution, are held in locals and applied once all of them have been read.
     */
    private void readFields(DataReader reader) throws SerializationException, SaveLoadException2 {
        reader.startRecord(7, 1792, 101);
        // The flag word is taken as stored, not masked and not passed through updateFlags, so the
        // paper bits stay as read even when resolve picks a different paper.
        this.dmFields = reader.readInt();
        if((this.dmFields & 1) != 0) {
            this.orientation = reader.readShort();
        }

        boolean hasPaperSize = (this.dmFields & 2) != 0;
        boolean hasPaperLength = (this.dmFields & 4) != 0;
        boolean hasPaperWidth = (this.dmFields & 8) != 0;
        // Each paper value must be read here, even though it is used only at the end, to keep the
        // stream position in step with writeTo.
        int paperSizeId = hasPaperSize?reader.readShort():0;
        int paperLength = hasPaperLength?reader.readShort():0;
        int paperWidth = hasPaperWidth?reader.readShort():0;
        if((this.dmFields & 16) != 0) {
            this.scale = reader.readShort();
        }

        if((this.dmFields & 256) != 0) {
            this.copies = reader.readShort();
        }

        if((this.dmFields & 512) != 0) {
            this.defaultSource = reader.readShort();
        }

        boolean hasQuality = (this.dmFields & 1024) != 0;
        boolean hasYResolution = (this.dmFields & 8192) != 0;
        // The quality slot is read now to keep stream order. Whether it means quality or x
        // resolution is settled only after the y flag is checked.
        int qualityValue = hasQuality?reader.readShort():0;
        if((this.dmFields & 2048) != 0) {
            this.chromaticity = reader.readShort();
        }

        if((this.dmFields & 4096) != 0) {
            this.duplex = reader.readShort();
        }

        // With both flags set, the two slots give x and y. With only the y flag set, one value
        // serves both.
        if(hasYResolution) {
            int yValue = reader.readShort();
            if(hasQuality) {
                this.xResolution = qualityValue;
                this.yResolution = yValue;
            } else {
                // Example: only FIELD_Y_RESOLUTION set with 300 read gives 300 x 300. With neither
                // flag set, quality and both resolutions keep their defaults of 0.
                this.yResolution = yValue;
                this.xResolution = yValue;
            }
        } else if(hasQuality) {
            this.quality = qualityValue;
        }

        if((this.dmFields & 16384) != 0) {
            this.ttOption = reader.readShort();
        }

        if((this.dmFields & 32768) != 0) {
            this.collate = reader.readShort();
        }

        boolean hasFormName = (this.dmFields & 65536) != 0;
        // An absent form name becomes the empty string, which NAME_IDS does not hold, so it can't
        // match any id.
        String formName = hasFormName?reader.readString():"";
        // Custom dimensions count only when both the width and the length flags are set; a lone
        // one is read but ignored by resolve. Note the argument order here is width then length,
        // the reverse of the read order.
        this.paperSpec = PrintSettings.PaperSpec.create(hasPaperSize, paperSizeId, hasPaperWidth && hasPaperLength, PrintSettings.PaperSize.ofTenthsOfMillimetres(paperWidth, paperLength), hasFormName, formName);
        reader.endRecord();
    }

    /**
     * Makes the paper bits of dmFields follow the last resolve: FIELD_PAPER_SIZE follows a
     * non-zero resolved id, and the width and length bits follow a non-null resolved size.
     * FIELD_FORM_NAME is left as it was. It must run after every PaperSpec.update so writeTo
     * writes the resolved paper.
     */
    private void updateFlags() {
        if(0 == this.paperSpec.getResolvedId()) {
            // -3 is the complement of 2, so only FIELD_PAPER_SIZE is cleared.
            this.dmFields &= -3;
        } else {
            this.dmFields |= 2;
        }

        if(null == this.paperSpec.getResolvedSize()) {
            // -9 and -5 are the complements of 8 and 4, clearing FIELD_PAPER_WIDTH and
            // FIELD_PAPER_LENGTH together; the two are always set or cleared as a pair here.
            this.dmFields &= -9;
            this.dmFields &= -5;
        } else {
            this.dmFields |= 8;
            this.dmFields |= 4;
        }

    }

    /**
     * Returns null for null input. Otherwise it copies every field, and gives the copy its own
     * PaperSpec, so later paper changes on one do not reach the other.
     */
    static PrintSettings copy(PrintSettings source) {
        if(source == null) {
            return null;
        } else {
            PrintSettings result = new PrintSettings();
            result.dmFields = source.dmFields;
            result.chromaticity = source.chromaticity;
            result.duplex = source.duplex;
            result.orientation = source.orientation;
            // Cloning keeps both the raw inputs and the resolved results, so the copy needs no new
            // resolve.
            result.paperSpec = source.paperSpec.clone();
            result.quality = source.quality;
            result.xResolution = source.xResolution;
            result.yResolution = source.yResolution;
            result.scale = source.scale;
            result.copies = source.copies;
            result.defaultSource = source.defaultSource;
            result.ttOption = source.ttOption;
            result.collate = source.collate;
            return result;
        }
    }

    /**
     * Hands the raw fields and the resolved paper values to PrintAttributeMapper. The resolved
     * size is dereferenced directly, so a paper must have been resolved first; a fresh create()
     * result has none.
     */
    public PrintRequestAttributeSet toPrintRequestAttributes() {
        return PrintAttributeMapper.createAttributeSet(this.dmFields, this.orientation, this.paperSpec.getResolvedId(), this.paperSpec.getResolvedSize().getHeightTenthsMm(), this.paperSpec.getResolvedSize().getWidthTenthsMm(), this.chromaticity, this.duplex, this.quality, this.xResolution, this.yResolution);
    }

    /**
     * Builds a PageFormat from the orientation, if flagged, and the resolved size, if any.
     * Otherwise the format keeps PageFormat's own defaults.
     */
    public PageFormat toPageFormat() {
        PageFormat format = new PageFormat();
        if((this.dmFields & 1) != 0) {
            // PageFormat.LANDSCAPE is 0 and PORTRAIT is 1, so stored value 2 maps to 0 and
            // anything else maps to 1.
            format.setOrientation(this.orientation == ORIENTATION_LANDSCAPE?0:1);
        }

        Paper paper = format.getPaper();
        PrintSettings.PaperSize size = this.paperSpec.getResolvedSize();
        if(size != null) {
            // Only the width and height change. The imageable area stays whatever the default
            // Paper from the new PageFormat had.
            paper.setSize(size.getWidthPoints(), size.getHeightPoints());
        }

        // PageFormat.getPaper returns a copy, so the changed Paper only takes effect once it is
        // set back.
        format.setPaper(paper);
        return format;
    }

    /**
     * Reads orientation and paper size back from a PageFormat, then re-resolves the paper and
     * refreshes the paper flags.
     */
    void applyPageFormat(PageFormat format) {
        // The orientation is taken over only when FIELD_ORIENTATION is already set. With the flag
        // clear, the stored orientation is left alone.
        if((this.dmFields & 1) != 0) {
            this.dmFields |= 1;
            switch(format.getOrientation()) {
                case 0:
                    this.orientation = 2;
                    break;
                case 1:
                    this.orientation = 1;
                    break;
                // PageFormat.REVERSE_LANDSCAPE has no counterpart here, so the flag is cleared and
                // orientation is stored as 0.
                case 2:
                    this.dmFields &= -2;
                    this.orientation = 0;
            }
        }

        int dimensionsFlag = 1;
        int formNameFlag = 0;
        String emptyFormName = "";
        // Keeps the raw id, sets the page size in points as custom dimensions, and drops the form
        // name. If a standard id is set, resolve still returns that id's size: with id 9 set, a
        // 612 x 792 point page leaves the resolved size at A4.
        this.paperSpec.update(this.paperSpec.isPaperSizeSet(), this.paperSpec.getPaperSizeId(), true, PrintSettings.PaperSize.ofPoints(format.getPaper().getWidth(), format.getPaper().getHeight()), false, "");
        // Without this call, writeTo could still write a paper size or dimensions that no longer
        // match the resolved result.
        this.updateFlags();
    }

    /**
     * Throws NullPointerException for a null media and returns 256 for a media with no id in the
     * list.
     */
    public static int idForMedia(MediaSizeName media) {
        return PrintSettings.PaperSpec.idForMedia(media);
    }

    /**
     * Returns the standard paper id whose size equals the given size exactly, in either
     * orientation, or 256 when there is none.
     */
    public static int idForSize(TwipSize2 size) {
        // Sorting the sides puts the size in portrait form, which is how the standard sizes
        // compared below are stored.
        int shorter = Math.min(size.getWidth(), size.getHeight());
        int longer = Math.max(size.getWidth(), size.getHeight());
        // MediaSize.findMedia picks the nearest standard media rather than an exact one, which is
        // why the result is checked again below.
        int paperId = PrintSettings.PaperSpec.mediaIdFor(PrintSettings.PaperSize.ofTwips(shorter, longer));
        PaperSize standardSize = PrintSettings.PaperSpec.sizeForId(paperId);
        // Example: 8.5 x 11 inches finds NA_LETTER, id 1, and returns 1 only if sizeForId(1) gives
        // the same twips. An unmatched id such as 256 has no size, which also yields 256.
        return standardSize != null && standardSize.getWidthTwips() == shorter && standardSize.getHeightTwips() == longer?paperId:256;
    }

    /**
     * Null clears FIELD_ORIENTATION but keeps the stored value. Any value other than LANDSCAPE
     * counts as portrait.
     */
    public void setOrientation(PaperOrientation paperOrientation) {
        if(paperOrientation == null) {
            this.dmFields &= -2;
        } else {
            this.dmFields |= 1;
            if(paperOrientation == PaperOrientation.LANDSCAPE) {
                this.orientation = ORIENTATION_LANDSCAPE;
            } else {
                this.orientation = ORIENTATION_PORTRAIT;
            }
        }

    }

    /**
     * Sets custom dimensions in tenths of a millimetre and re-resolves. With no id set, 2100 x
     * 2970 resolves through mediaIdFor to A4, id 9. With a standard id set, that id's size wins
     * over the dimensions.
     */
    public void setPaperSizeTenthsMm(int width, int length) {
        int dimensionsFlag = 1;
        int formNameFlag = 0;
        String emptyFormName = "";
        this.paperSpec.update(this.paperSpec.isPaperSizeSet(), this.paperSpec.getPaperSizeId(), true, PrintSettings.PaperSize.ofTenthsOfMillimetres(width, length), false, "");
        this.updateFlags();
    }

    /**
     * Accepts 0 through 256 inclusive, including ids from 119 to 255 that have no size.
     */
    public static boolean isValidPaperSizeId(int paperSizeId) {
        return paperSizeId >= 0 && paperSizeId <= 256;
    }

    public boolean isSupportedPaperSize(int paperSizeId) {
        if(!isValidPaperSizeId(paperSizeId)) {
            return false;
        } else {
            // 256 is usable only when custom dimensions already exist for resolve to take the size
            // from.
            return paperSizeId == 256?this.paperSpec.hasDimensions():true;
        }
    }

    /**
     * Throws InvalidPaperSizeException for an id that isSupportedPaperSize rejects. Otherwise it
     * replaces the paper inputs and re-resolves.
     */
    public void setPaperSizeId(int paperSizeId) throws InvalidPaperSizeException {
        if(!this.isSupportedPaperSize(paperSizeId)) {
            throw new InvalidPaperSizeException();
        } else {
            if(paperSizeId < 256 && paperSizeId > 0) {
                // Drops custom dimensions and the form name. An id without a size, such as 200,
                // still resolves to id 200 with Letter's size.
                this.paperSpec.update(true, paperSizeId, false, (PrintSettings.PaperSize)null, false, "");
            } else if(paperSizeId == 0) {
                // Unsets the raw id. With no dimensions or form name left, resolve falls back to
                // Letter, so the resolved id becomes 1 and updateFlags sets the paper flags.
                this.paperSpec.update(false, 0, false, (PrintSettings.PaperSize)null, false, "");
            } else if(paperSizeId == 256) {
                // Keeps the existing custom size, which isSupportedPaperSize has just confirmed,
                // and resolves it under id 256.
                this.paperSpec.update(true, 256, true, this.paperSpec.getCustomSize(), false, "");
            }

            this.updateFlags();
        }
    }

    /**
     * Accepts only DUPLEX_SIMPLEX, DUPLEX_VERTICAL or DUPLEX_HORIZONTAL.
     */
    public void setDuplex(int duplexMode) {
        if(duplexMode != 2 && duplexMode != 3 && duplexMode != 1) {
            this.dmFields &= -4097;
        } else {
            this.dmFields |= 4096;
            this.duplex = duplexMode;
        }

    }

    /**
     * Returns the resolved id, not the raw one, so an unset id that resolved to Letter reads as 1.
     */
    int getPaperSizeId() {
        return this.paperSpec.getResolvedId();
    }

    /**
     * Both dimension getters need a resolved size, since the result of getResolvedSize is not
     * null-checked.
     */
    int getPaperWidth() {
        return this.paperSpec.getResolvedSize().getWidthTenthsMm();
    }

    int getPaperLength() {
        return this.paperSpec.getResolvedSize().getHeightTenthsMm();
    }

    /**
     * Returns 0 when duplex is not flagged, whatever value is stored.
     */
    int getDuplex() {
        return (this.dmFields & 4096) != 0?this.duplex:0;
    }

    /**
     * Returns null when orientation is not flagged.
     */
    PaperOrientation getOrientation() {
        if((this.dmFields & 1) != 0) {
            return this.orientation == ORIENTATION_LANDSCAPE?PaperOrientation.LANDSCAPE:PaperOrientation.PORTRAIT;
        } else {
            return null;
        }
    }

    /**
     * Compares only what the flags make meaningful, plus the resolved paper. Scale, copies,
     * default source, TrueType option and collate are never compared. The argument must not be
     * null, because it is dereferenced directly.
     */
    boolean matches(PrintSettings other) {
        // Equal flag words are required first, so the checks below can use this object's flags for
        // both sides.
        if(this.dmFields != other.dmFields) {
            return false;
        } else if((this.dmFields & 1) != 0 && this.orientation != other.orientation) {
            return false;
        } else if((this.dmFields & 4096) != 0 && this.duplex != other.duplex) {
            return false;
        } else if((this.dmFields & 2048) != 0 && this.chromaticity != other.chromaticity) {
            return false;
        } else {
            // With FIELD_Y_RESOLUTION set, the y values must match and the x values are compared
            // only when the quality flag is set. With it clear, the x and y values are ignored and
            // quality is compared under its flag.
            if((this.dmFields & 8192) != 0 && this.yResolution == other.yResolution) {
                if((this.dmFields & 1024) != 0 && this.xResolution != other.xResolution) {
                    return false;
                }
            } else {
                if((this.dmFields & 8192) != 0) {
                    return false;
                }

                if((this.dmFields & 1024) != 0 && this.quality != other.quality) {
                    return false;
                }
            }

            // PaperSpec.equals looks only at the resolved id, size and name, so papers chosen by
            // different inputs match when they resolve alike.
            return this.paperSpec.equals(other.paperSpec);
        }
    }

    /**
     * An unflagged scale resets to 100, a zero quality field clears the quality flag unless the
     * Y-resolution flag is set, and a flagged copy count of 0 becomes 1.
     */
    void normalize() {
        if((this.dmFields & 16) == 0) {
            this.scale = 100;
        }

        // With FIELD_Y_RESOLUTION set, the quality slot carries xResolution, so a zero quality
        // value says nothing and the flag must stay.
        if(this.quality == 0 && (this.dmFields & 8192) == 0) {
            this.dmFields &= -1025;
        }

        if((this.dmFields & 256) != 0 && this.copies == 0) {
            this.copies = 1;
        }

    }

    /**
     * Produces exactly 16 entries, the count fromMap requires. paperSize is the raw id, while
     * formName is the resolved name.
     */
    public Map<String, Object> toMap() {
        Map values = new HashMap();
        values.put("dmFields", Integer.valueOf(this.dmFields));
        values.put("orientation", Integer.valueOf(this.orientation));
        values.put("paperSize", Integer.valueOf(this.paperSpec.getPaperSizeId()));
        PrintSettings.PaperSize customSize = this.paperSpec.getCustomSize();
        // Length and width come from the custom size in twips, not from the resolved size, and are
        // 0 when no custom size exists.
        values.put("paperLength", Integer.valueOf(customSize == null?0:customSize.getHeightTwips()));
        values.put("paperWidth", Integer.valueOf(customSize == null?0:customSize.getWidthTwips()));
        values.put("quality", Integer.valueOf(this.quality));
        values.put("chromaticity", Integer.valueOf(this.chromaticity));
        values.put("duplex", Integer.valueOf(this.duplex));
        values.put("xResolution", Integer.valueOf(this.xResolution));
        values.put("yResolution", Integer.valueOf(this.yResolution));
        values.put("scale", Integer.valueOf(this.scale));
        values.put("copies", Integer.valueOf(this.copies));
        values.put("defaultSource", Integer.valueOf(this.defaultSource));
        values.put("ttOption", Integer.valueOf(this.ttOption));
        values.put("collate", Integer.valueOf(this.collate));
        values.put("formName", this.paperSpec.getResolvedName());
        return values;
    }

    /**
     * Overwrites every field from a map shaped like toMap's output. A missing key fails with
     * NullPointerException when unboxed, and a value of the wrong type fails with
     * ClassCastException.
     */
    public void fromMap(Map<String, Object> values) {
        // Only the entry count is checked, so 16 entries under other keys pass here and fail
        // later, on the first missing key.
        if(values.size() != 16) {
            throw new IllegalArgumentException("Insufficient values provided");
        } else {
            this.dmFields = ((Integer)values.get("dmFields")).intValue();
            this.orientation = ((Integer)values.get("orientation")).intValue();
            int paperSizeId = ((Integer)values.get("paperSize")).intValue();
            int paperLength = ((Integer)values.get("paperLength")).intValue();
            int paperWidth = ((Integer)values.get("paperWidth")).intValue();
            String formName = (String)values.get("formName");
            // Custom dimensions count only when both the width and the length bits are set, as in
            // readFields.
            boolean hasDimensions = (this.dmFields & 8) != 0 && (this.dmFields & 4) != 0;
            // The width and length are read as twips, matching what toMap writes.
            this.paperSpec.update((this.dmFields & 2) != 0, paperSizeId, hasDimensions, PrintSettings.PaperSize.ofTwips(paperWidth, paperLength), (this.dmFields & 65536) != 0, formName);
            this.quality = ((Integer)values.get("quality")).intValue();
            this.chromaticity = ((Integer)values.get("chromaticity")).intValue();
            this.duplex = ((Integer)values.get("duplex")).intValue();
            this.xResolution = ((Integer)values.get("xResolution")).intValue();
            this.yResolution = ((Integer)values.get("yResolution")).intValue();
            this.scale = ((Integer)values.get("scale")).intValue();
            this.copies = ((Integer)values.get("copies")).intValue();
            this.defaultSource = ((Integer)values.get("defaultSource")).intValue();
            this.ttOption = ((Integer)values.get("ttOption")).intValue();
            // dmFields is kept exactly as given. updateFlags is not called here, so the paper bits
            // are not brought in line with the new resolve.
            this.collate = ((Integer)values.get("collate")).intValue();
        }
    }

    static {
        // Runs when PrintSettings is initialised. Touching PaperSpec first initialises PaperSpec,
        // whose own static block creates NAME_IDS before any of these puts. Later puts overwrite
        // earlier keys, so a dimension string shared by several papers ends on the last id
        // registered with it.
        PrintSettings.PaperSpec.registerName("Letter", "8.5 x 11\"", 1);
        PrintSettings.PaperSpec.registerName("Letter Small", "8.5 x 11\"", 2);
        PrintSettings.PaperSpec.registerName("Tabloid", "11 x 17\"", 3);
        PrintSettings.PaperSpec.registerName("Ledger", "17 x 11\"", 4);
        PrintSettings.PaperSpec.registerName("Legal", "8.5 x 14\"", 5);
        PrintSettings.PaperSpec.registerName("Statement", "5.5 x 8.5\"", 6);
        PrintSettings.PaperSpec.registerName("Executive", "7.25 x 10.5\"", 7);
        PrintSettings.PaperSpec.registerName("A3", "297 x 420 mm", 8);
        PrintSettings.PaperSpec.registerName("A4", "210 x 297 mm", 9);
        PrintSettings.PaperSpec.registerName("A4 Small", "210 x 297 mm", 10);
        PrintSettings.PaperSpec.registerName("A5", "148 x 210 mm", 11);
        PrintSettings.PaperSpec.registerName("B4 (JIS)", "257 x 364", 12);
        PrintSettings.PaperSpec.registerName("B5 (JIS)", "182 x 257 mm", 13);
        PrintSettings.PaperSpec.registerName("Folio", "8.5 x 13\"", 14);
        PrintSettings.PaperSpec.registerName("Quarto", "215 x 275 mm", 15);
        // Ids entered only through a direct put have a single key, the name given here.
        PrintSettings.PaperSpec.NAME_IDS.put("10 x 14\"", new Integer(16));
        // This overwrites the "11 x 17\"" key registered just above for Tabloid, so that string
        // now looks up 17 rather than 3.
        PrintSettings.PaperSpec.NAME_IDS.put("11 x 17\"", new Integer(17));
        // Note shares its dimension string with Letter and Letter Small. The bare "8.5 x 11\"" key
        // moves from 2 to 18 here and later to 54 with Letter Transverse.
        PrintSettings.PaperSpec.registerName("Note", "8.5 x 11\"", 18);
        PrintSettings.PaperSpec.registerName("Envelope #9", "3.875 x 8.875\"", 19);
        PrintSettings.PaperSpec.registerName("Envelope #10", "4.125 x 9.5\"", 20);
        PrintSettings.PaperSpec.registerName("Envelope #11", "4.5 x 10.375\"", 21);
        PrintSettings.PaperSpec.registerName("Envelope #12", "4.75 x 11\"", 22);
        PrintSettings.PaperSpec.registerName("Envelope #14", "5 x 11.5\"", 23);
        PrintSettings.PaperSpec.registerName("C size sheet", "162 x 229 mm", 24);
        PrintSettings.PaperSpec.registerName("D size sheet", "324 x 458 mm", 25);
        PrintSettings.PaperSpec.registerName("E size sheet", "229 x 324 mm", 26);
        PrintSettings.PaperSpec.registerName("Envelope DL", "110 x 220 mm", 27);
        PrintSettings.PaperSpec.registerName("Envelope C5", "162 x 229 mm", 28);
        PrintSettings.PaperSpec.registerName("Envelope C3", "324 x 458 mm", 29);
        PrintSettings.PaperSpec.registerName("Envelope C4", "229 x 324 mm", 30);
        PrintSettings.PaperSpec.registerName("Envelope C6", "114 x 162 mm", 31);
        PrintSettings.PaperSpec.registerName("Envelope C65", "114 x 229 mm", 32);
        PrintSettings.PaperSpec.registerName("Envelope B4", "250 x 353 mm", 33);
        PrintSettings.PaperSpec.registerName("Envelope B5", "176 x 250 mm", 34);
        PrintSettings.PaperSpec.registerName("Envelope B6", "176 x 125 mm", 35);
        PrintSettings.PaperSpec.registerName("Envelope", "110 x 230 mm", 36);
        PrintSettings.PaperSpec.registerName("Envelope Monarch", "3.875 x 7.5\"", 37);
        PrintSettings.PaperSpec.registerName("6 3/4 Envelope", "3.625 x 6.6\"", 38);
        PrintSettings.PaperSpec.registerName("US Std Fanfold", "14.875 x 11\"", 39);
        PrintSettings.PaperSpec.registerName("German Std Fanfold", "8.5 x 12\"", 40);
        PrintSettings.PaperSpec.registerName("German Legal Fanfold", "8.5 x 13\"", 41);
        PrintSettings.PaperSpec.registerName("B4 (ISO)", "250 x 353 mm", 42);
        PrintSettings.PaperSpec.registerName("Japanese Postcard", "100 x 148 mm", 43);
        PrintSettings.PaperSpec.NAME_IDS.put("9 x 11\"", new Integer(44));
        PrintSettings.PaperSpec.NAME_IDS.put("10 x 11\"", new Integer(45));
        PrintSettings.PaperSpec.NAME_IDS.put("15 x 11\"", new Integer(46));
        PrintSettings.PaperSpec.registerName("Envelope Invite", "220 x 220 mm", 47);
        PrintSettings.PaperSpec.registerName("Letter Extra", "9.5 x 12\"", 50);
        PrintSettings.PaperSpec.registerName("Legal Extra", "9.5 x 15\"", 51);
        PrintSettings.PaperSpec.registerName("Tabloid Extra", "11.69 x 18\"", 52);
        PrintSettings.PaperSpec.registerName("A4 Extra", "9.27 x 12.69\"", 53);
        PrintSettings.PaperSpec.registerName("Letter Transverse", "8.5 x 11\"", 54);
        PrintSettings.PaperSpec.registerName("A4 Transverse", "210 x 297 mm", 55);
        PrintSettings.PaperSpec.registerName("Letter Extra Transverse", "9.5 x 12\"", 56);
        PrintSettings.PaperSpec.registerName("SuperA/A4", "227 x 356 mm", 57);
        PrintSettings.PaperSpec.registerName("SuperB/A3", "305 x 487 mm", 58);
        PrintSettings.PaperSpec.registerName("Letter Plus", "8.5 x 12.69\"", 59);
        PrintSettings.PaperSpec.registerName("A4 Plus", "210 x 330 mm", 60);
        PrintSettings.PaperSpec.registerName("A5 Transverse", "148 x 210 mm", 61);
        PrintSettings.PaperSpec.registerName("B5 (JIS) Transverse", "182 x 257 mm", 62);
        PrintSettings.PaperSpec.registerName("A3 Extra", "322 x 445 mm", 63);
        PrintSettings.PaperSpec.registerName("A5 Extra", "174 x 235 mm", 64);
        PrintSettings.PaperSpec.registerName("B5 (ISO) Extra", "201 x 276 mm", 65);
        PrintSettings.PaperSpec.registerName("A2", "420 x 594 mm", 66);
        PrintSettings.PaperSpec.registerName("A3 Transverse", "297 x 420 mm", 67);
        PrintSettings.PaperSpec.registerName("A3 Extra Transverse", "322 x 445 mm", 68);
        PrintSettings.PaperSpec.registerName("Japanese Double Postcard", "200 x 148 mm", 69);
        PrintSettings.PaperSpec.registerName("A6", "105 x 148 mm", 70);
        PrintSettings.PaperSpec.NAME_IDS.put("Japanese Envelope Kaku #2", new Integer(71));
        PrintSettings.PaperSpec.NAME_IDS.put("Japanese Envelope Kaku #3", new Integer(72));
        PrintSettings.PaperSpec.NAME_IDS.put("Japanese Envelope Chou #3", new Integer(73));
        PrintSettings.PaperSpec.NAME_IDS.put("Japanese Envelope Chou #4", new Integer(74));
        PrintSettings.PaperSpec.registerName("Letter Rotated", "11 x 8.5\"", 75);
        PrintSettings.PaperSpec.registerName("A3 Rotated", "420 x 297 mm", 76);
        PrintSettings.PaperSpec.registerName("A4 Rotated", "297 x 210 mm", 77);
        PrintSettings.PaperSpec.registerName("A5 Rotated", "210 x 148 mm", 78);
        PrintSettings.PaperSpec.registerName("B4 (JIS) Rotated", "364 x 257 mm", 79);
        PrintSettings.PaperSpec.registerName("B5 (JIS) Rotated", "257 x 182 mm", 80);
        PrintSettings.PaperSpec.registerName("Japanese Postcard Rotated", "148 x 100 mm", 81);
        PrintSettings.PaperSpec.registerName("Double Japanese Postcard Rotated", "148 x 200 mm", 82);
        PrintSettings.PaperSpec.registerName("A6 Rotated", "148 x 105 mm", 83);
        PrintSettings.PaperSpec.NAME_IDS.put("Japanese Envelope Kaku #2 Rotated", new Integer(84));
        PrintSettings.PaperSpec.NAME_IDS.put("Japanese Envelope Kaku #3 Rotated", new Integer(85));
        PrintSettings.PaperSpec.NAME_IDS.put("Japanese Envelope Chou #3 Rotated", new Integer(86));
        PrintSettings.PaperSpec.NAME_IDS.put("Japanese Envelope Chou #4 Rotated", new Integer(87));
        PrintSettings.PaperSpec.registerName("B6 (JIS)", "128 x 182 mm", 88);
        PrintSettings.PaperSpec.registerName("B6 (JIS) Rotated", "182 x 128 mm", 89);
        PrintSettings.PaperSpec.NAME_IDS.put("12 x 11\"", new Integer(90));
        PrintSettings.PaperSpec.NAME_IDS.put("Japanese Envelope You #4", new Integer(91));
        PrintSettings.PaperSpec.NAME_IDS.put("Japanese Envelope You #4 Rotated", new Integer(92));
        PrintSettings.PaperSpec.registerName("PRC 16K", "146 x 215 mm", 93);
        PrintSettings.PaperSpec.registerName("PRC 32K 97", "97 x 151 mm", 94);
        PrintSettings.PaperSpec.registerName("PRC 32K(Big)", "97 x 151 mm", 95);
        PrintSettings.PaperSpec.registerName("PRC Envelope #1", "102 x 165 mm", 96);
        PrintSettings.PaperSpec.registerName("PRC Envelope #2", "102 x 176 mm", 97);
        PrintSettings.PaperSpec.registerName("PRC Envelope #3", "125 x 176 mm", 98);
        PrintSettings.PaperSpec.registerName("PRC Envelope #4", "110 x 208 mm", 99);
        PrintSettings.PaperSpec.registerName("PRC Envelope #5", "110 x 220 mm", 100);
        PrintSettings.PaperSpec.registerName("PRC Envelope #6", "120 x 230 mm", 101);
        PrintSettings.PaperSpec.registerName("PRC Envelope #7", "160 x 230 mm", 102);
        PrintSettings.PaperSpec.registerName("PRC Envelope #8", "120 x 309 mm", 103);
        PrintSettings.PaperSpec.registerName("PRC Envelope #9", "229 x 324 mm", 104);
        PrintSettings.PaperSpec.registerName("PRC Envelope #10", "324 x 458 mm", 105);
        PrintSettings.PaperSpec.NAME_IDS.put("PRC 16K Rotated", new Integer(106));
        PrintSettings.PaperSpec.NAME_IDS.put("PRC 32K Rotated", new Integer(107));
        PrintSettings.PaperSpec.NAME_IDS.put("PRC 32K(Big) Rotated", new Integer(108));
        PrintSettings.PaperSpec.registerName("PRC Envelope #1 Rotated", "165 x 102 mm", 109);
        PrintSettings.PaperSpec.registerName("PRC Envelope #2 Rotated", "176 x 102 mm", 110);
        PrintSettings.PaperSpec.registerName("PRC Envelope #3 Rotated", "176 x 125 mm", 111);
        PrintSettings.PaperSpec.registerName("PRC Envelope #4 Rotated", "208 x 110 mm", 112);
        PrintSettings.PaperSpec.registerName("PRC Envelope #5 Rotated", "220 x 110 mm", 113);
        PrintSettings.PaperSpec.registerName("PRC Envelope #6 Rotated", "230 x 120 mm", 114);
        PrintSettings.PaperSpec.registerName("PRC Envelope #7 Rotated", "230 x 160 mm", 115);
        PrintSettings.PaperSpec.registerName("PRC Envelope #8 Rotated", "309 x 120 mm", 116);
        PrintSettings.PaperSpec.registerName("PRC Envelope #9 Rotated", "324 x 229 mm", 117);
        PrintSettings.PaperSpec.registerName("PRC Envelope #10 Rotated", "458 x 324 mm", 118);
    }

    /**
     * Keeps the raw paper inputs and the resolved result side by side. update and the six-argument
     * constructor store the inputs and re-run resolve. equals, hashCode and the resolved getters
     * use only the result.
     */
    private static class PaperSpec {
        private boolean paperSizeSet;
        private int paperSizeId;
        private boolean hasDimensions;
        private PrintSettings.PaperSize customSize;
        private boolean hasFormName;
        private String formName;
        /**
         * Resolved id, size and name are recomputed from the six inputs on every resolve and never
         * read back into them.
         */
        private int resolvedId;
        private PrintSettings.PaperSize resolvedSize;
        private String resolvedName;
        /**
         * Filled once by the PrintSettings static block and read by idForName. Lookups are exact
         * and case-sensitive.
         */
        private static HashMap<String, Integer> NAME_IDS;

        /**
         * Leaves everything empty and does not resolve. Used for fresh PrintSettings instances and
         * as the target of clone.
         */
        private PaperSpec() {
            this.paperSizeSet = false;
            this.paperSizeId = 0;
            this.hasDimensions = false;
            this.customSize = null;
            this.hasFormName = false;
            this.formName = "";
            this.resolvedId = 0;
            this.resolvedSize = null;
            this.resolvedName = "";
        }

        /**
         * Starts from the empty state, then stores the inputs and resolves them, so every result
         * field is set before the object escapes.
         */
        private PaperSpec(boolean paperSizeSet, int paperSizeId, boolean hasDimensions, PrintSettings.PaperSize customSize, boolean hasFormName, String formName) {
            this.paperSizeSet = false;
            this.paperSizeId = 0;
            this.hasDimensions = false;
            this.customSize = null;
            this.hasFormName = false;
            this.formName = "";
            this.resolvedId = 0;
            this.resolvedSize = null;
            this.resolvedName = "";
            this.paperSizeSet = paperSizeSet;
            this.paperSizeId = paperSizeId;
            this.hasDimensions = hasDimensions;
            this.customSize = customSize;
            this.hasFormName = hasFormName;
            this.formName = formName;
            this.resolve();
        }

        public static PrintSettings.PaperSpec create(boolean paperSizeSet, int paperSizeId, boolean hasDimensions, PrintSettings.PaperSize customSize, boolean hasFormName, String formName) {
            return new PrintSettings.PaperSpec(paperSizeSet, paperSizeId, hasDimensions, customSize, hasFormName, formName);
        }

        /**
         * Replaces all six inputs at once. resolve runs before returning, so the resolved getters
         * never show a mix of old and new inputs.
         */
        public void update(boolean paperSizeSet, int paperSizeId, boolean hasDimensions, PrintSettings.PaperSize customSize, boolean hasFormName, String formName) {
            this.paperSizeSet = paperSizeSet;
            this.paperSizeId = paperSizeId;
            this.hasDimensions = hasDimensions;
            this.customSize = customSize;
            this.hasFormName = hasFormName;
            this.formName = formName;
            this.resolve();
        }

        // Picks the effective paper: explicit id first, then custom dimensions, then form name, else Letter
        private void resolve() {
            // Clearing first means a path that sets nothing leaves id 0, a null size and an empty
            // name.
            this.resolvedId = 0;
            this.resolvedSize = null;
            this.resolvedName = "";
            boolean idResolved = false;
            // An explicit id from 0 to 256 is taken as the resolved id even when it has no size.
            // Only an id with a known size ends the search here.
            if(this.paperSizeSet && this.paperSizeId <= 256 && this.paperSizeId >= 0) {
                this.resolvedId = this.paperSizeId;
                idResolved = true;
                this.resolvedSize = sizeForId(this.resolvedId);
                if(this.resolvedSize != null) {
                    return;
                }
            }

            // Custom dimensions come next. If an id was already taken, it is kept and only the
            // size comes from the custom dimensions; for example, 256 with 8 x 8 inches resolves
            // to id 256 at that size.
            if(this.hasDimensions) {
                this.resolvedSize = this.customSize;
                if(!idResolved) {
                    // Without an explicit id, the id comes from the nearest standard media, or 256
                    // when there is none.
                    this.resolvedId = mediaIdFor(this.customSize);
                }

            } else {
                // Without dimensions, the result has Letter's size unless a form name maps to an
                // id that has its own size.
                boolean fallbackToLetter = true;
                PrintSettings.PaperSize letterSize = sizeForId(1);
                // The form name is consulted only when no explicit id was taken, and its match is
                // the only path that sets resolvedName.
                if(!idResolved && this.hasFormName) {
                    int formId = idForName(this.formName);
                    if(formId != 0) {
                        this.resolvedId = formId;
                        idResolved = true;
                        this.resolvedSize = sizeForId(this.resolvedId);
                        // A named id without a size, such as one entered with a direct put that
                        // has no sizeForId entry, falls back to Letter's size while keeping the
                        // named id.
                        if(this.resolvedSize == null) {
                            this.resolvedSize = letterSize;
                        }

                        this.resolvedName = this.formName;
                        return;
                    }
                }

                // An explicit id without a size is kept here, so only the fully empty case becomes
                // id 1.
                if(!idResolved) {
                    this.resolvedId = 1;
                }

                this.resolvedSize = letterSize;
            }
        }

        /**
         * Converts a size to the id of the nearest standard media. It returns 256 when the size is
         * not positive or findMedia finds nothing.
         */
        private static int mediaIdFor(PrintSettings.PaperSize size) {
            MediaSizeName media = null;
            if(size.getWidthTwips() > 0 && size.getHeightInches() > 0.0D) {
                // 25400 is the value of MediaSize.INCH, so the inch values are passed in their own
                // unit.
                media = MediaSize.findMedia((float)size.getWidthInches(), (float)size.getHeightInches(), 25400);
            }

            return media == null?256:idForMedia(media);
        }

        /**
         * Replaces only the resolved size, without running resolve, so the resolved id and name
         * stay as they were. The argument must be non-null.
         */
        public void setResolvedSize(PrintSettings.PaperSize size) {
            this.resolvedSize = size.clone();
        }

        /**
         * Two specs are equal when the resolved id, size and name agree, with names compared
         * ignoring case. The raw inputs play no part.
         */
        @Override
        public boolean equals(Object other) {
            if(other != null && this.getClass() == other.getClass()) {
                PrintSettings.PaperSpec spec = (PrintSettings.PaperSpec)other;
                boolean sameId = this.resolvedId == spec.resolvedId;
                boolean sameSize = null == this.resolvedSize && null == spec.resolvedSize || null != this.resolvedSize && this.resolvedSize.equals(spec.resolvedSize);
                boolean sameName = this.resolvedName.equalsIgnoreCase(spec.resolvedName);
                return sameId && sameSize && sameName;
            } else {
                return false;
            }
        }

        /**
         * Combines the resolved id, size and name, using 1 when the size is null.
         */
        @Override
        public int hashCode() {
            byte seed = 17;
            int hash = 31 * seed + this.resolvedId;
            hash = 31 * hash + (this.resolvedSize == null?1:this.resolvedSize.hashCode());
            hash = 31 * hash + this.resolvedName.hashCode();
            return hash;
        }

        /**
         * Copies the inputs and results without running resolve again. Each size is given its own
         * PaperSize, while the strings are shared.
         */
        @Override
        public PrintSettings.PaperSpec clone() {
            PrintSettings.PaperSpec copy = new PrintSettings.PaperSpec();
            copy.paperSizeSet = this.paperSizeSet;
            copy.paperSizeId = this.paperSizeId;
            copy.hasDimensions = this.hasDimensions;
            copy.customSize = this.customSize == null?null:this.customSize.clone();
            copy.hasFormName = this.hasFormName;
            copy.formName = this.formName;
            copy.resolvedId = this.resolvedId;
            copy.resolvedSize = this.resolvedSize == null?null:this.resolvedSize.clone();
            copy.resolvedName = this.resolvedName;
            return copy;
        }

        public int getResolvedId() {
            return this.resolvedId;
        }

        /**
         * Hands out a copy, so callers cannot change the stored resolved size through the result.
         */
        public PrintSettings.PaperSize getResolvedSize() {
            return this.resolvedSize == null?null:this.resolvedSize.clone();
        }

        public String getResolvedName() {
            return this.resolvedName;
        }

        public boolean isPaperSizeSet() {
            return this.paperSizeSet;
        }

        public int getPaperSizeId() {
            return this.paperSizeId;
        }

        public boolean hasDimensions() {
            return this.hasDimensions;
        }

        public PrintSettings.PaperSize getCustomSize() {
            // Returns a copy of the custom size, or null when there is none.
            return this.customSize == null?null:this.customSize.clone();
        }

        public boolean hasFormName() {
            return this.hasFormName;
        }

        public String getFormName() {
            return this.formName;
        }

        // Registers a paper id under its name, its dimensions and their combinations
        private static void registerName(String name, String dimensions, int id) {
            // Example: "A4" with "210 x 297 mm" adds "A4", "210 x 297 mm", "210 x 297 mm A4", "A4
            // 210 x 297 mm" and "A4 (210 x 297 mm)", all mapping to 9.
            NAME_IDS.put(name, new Integer(id));
            NAME_IDS.put(dimensions, new Integer(id));
            NAME_IDS.put(dimensions + " " + name, new Integer(id));
            NAME_IDS.put(name + " " + dimensions, new Integer(id));
            NAME_IDS.put(name + " (" + dimensions + ")", new Integer(id));
        }

        /**
         * Returns 0 for an unknown name. No key maps to 0, so resolve can treat 0 as no match.
         */
        private static int idForName(String name) {
            return NAME_IDS.containsKey(name)?((Integer)NAME_IDS.get(name)).intValue():0;
        }

        /**
         * Compares against MediaSizeName constants by identity, and the first matching branch
         * gives the id. For example, NA_LETTER gives 1 and ISO_C5 gives 28; a media not listed
         * gives 256.
         */
        public static int idForMedia(MediaSizeName media) {
            if(media == null) {
                throw new NullPointerException();
            } else if(media == MediaSizeName.NA_LETTER) {
                return 1;
            } else if(media == MediaSizeName.TABLOID) {
                return 3;
            } else if(media == MediaSizeName.LEDGER) {
                return 4;
            } else if(media == MediaSizeName.NA_LEGAL) {
                return 5;
            } else if(media == MediaSizeName.INVOICE) {
                return 6;
            } else if(media == MediaSizeName.EXECUTIVE) {
                return 7;
            } else if(media == MediaSizeName.ISO_A3) {
                return 8;
            } else if(media == MediaSizeName.ISO_A4) {
                return 9;
            } else if(media == MediaSizeName.ISO_A5) {
                return 11;
            } else if(media == MediaSizeName.JIS_B4) {
                return 12;
            } else if(media == MediaSizeName.JIS_B5) {
                return 13;
            } else if(media == MediaSizeName.FOLIO) {
                return 14;
            } else if(media == MediaSizeName.QUARTO) {
                return 15;
            } else if(media == MediaSizeName.NA_10X14_ENVELOPE) {
                return 16;
            } else if(media == MediaSizeName.LEDGER) {
                return 17;
            } else if(media == MediaSizeName.NA_NUMBER_9_ENVELOPE) {
                return 19;
            } else if(media == MediaSizeName.NA_NUMBER_10_ENVELOPE) {
                return 20;
            } else if(media == MediaSizeName.NA_NUMBER_11_ENVELOPE) {
                return 21;
            } else if(media == MediaSizeName.NA_NUMBER_12_ENVELOPE) {
                return 22;
            } else if(media == MediaSizeName.NA_NUMBER_14_ENVELOPE) {
                return 23;
            } else if(media == MediaSizeName.C) {
                return 24;
            } else if(media == MediaSizeName.D) {
                return 25;
            } else if(media == MediaSizeName.E) {
                return 26;
            } else if(media == MediaSizeName.ISO_DESIGNATED_LONG) {
                return 27;
            } else if(media == MediaSizeName.ISO_C3) {
                return 29;
            } else if(media == MediaSizeName.ISO_C4) {
                return 30;
            } else if(media == MediaSizeName.ISO_C5) {
                return 28;
            } else if(media == MediaSizeName.ISO_C6) {
                return 31;
            } else if(media == MediaSizeName.ISO_B4) {
                return 33;
            } else if(media == MediaSizeName.ISO_B5) {
                return 34;
            } else if(media == MediaSizeName.ISO_B6) {
                return 35;
            } else if(media == MediaSizeName.ITALY_ENVELOPE) {
                return 36;
            } else if(media == MediaSizeName.MONARCH_ENVELOPE) {
                return 37;
            } else if(media == MediaSizeName.PERSONAL_ENVELOPE) {
                return 38;
            } else if(media == MediaSizeName.FOLIO) {
                return 41;
            } else if(media == MediaSizeName.ISO_B4) {
                return 42;
            } else if(media == MediaSizeName.JAPANESE_POSTCARD) {
                return 43;
            } else if(media == MediaSizeName.NA_9X11_ENVELOPE) {
                return 44;
            } else if(media == MediaSizeName.ISO_A2) {
                return 66;
            } else if(media == MediaSizeName.JAPANESE_DOUBLE_POSTCARD) {
                return 69;
            } else if(media == MediaSizeName.ISO_A6) {
                return 70;
            } else if(media == MediaSizeName.JIS_B6) {
                return 88;
            } else {
                return 256;
            }
        }

        /**
         * Maps a paper id to its width and height. Millimetre and inch entries are both converted
         * to twips through PaperSize, and rotated ids have their sides swapped. Ids not listed,
         * such as 0, 119 or 256, give null, which resolve treats as an id without a size.
         */
        private static PrintSettings.PaperSize sizeForId(int id) {
            switch(id) {
                case 1:
                    return PrintSettings.PaperSize.ofInches(8.5D, 11.0D);
                case 2:
                    return PrintSettings.PaperSize.ofInches(8.5D, 11.0D);
                case 3:
                    return PrintSettings.PaperSize.ofInches(11.0D, 17.0D);
                case 4:
                    return PrintSettings.PaperSize.ofInches(17.0D, 11.0D);
                case 5:
                    return PrintSettings.PaperSize.ofInches(8.5D, 14.0D);
                case 6:
                    return PrintSettings.PaperSize.ofInches(5.5D, 8.5D);
                case 7:
                    return PrintSettings.PaperSize.ofInches(7.25D, 10.5D);
                case 8:
                    return PrintSettings.PaperSize.ofMillimetres(297, 420);
                case 9:
                    return PrintSettings.PaperSize.ofMillimetres(210, 297);
                case 10:
                    return PrintSettings.PaperSize.ofMillimetres(210, 297);
                case 11:
                    return PrintSettings.PaperSize.ofMillimetres(148, 210);
                case 12:
                    return PrintSettings.PaperSize.ofMillimetres(257, 364);
                case 13:
                    return PrintSettings.PaperSize.ofMillimetres(182, 257);
                case 14:
                    return PrintSettings.PaperSize.ofInches(8.5D, 13.0D);
                case 15:
                    return PrintSettings.PaperSize.ofMillimetres(215, 275);
                case 16:
                    return PrintSettings.PaperSize.ofInches(10.0D, 14.0D);
                case 17:
                    return PrintSettings.PaperSize.ofInches(11.0D, 17.0D);
                case 18:
                    return PrintSettings.PaperSize.ofInches(8.5D, 11.0D);
                case 19:
                    return PrintSettings.PaperSize.ofInches(3.875D, 8.875D);
                case 20:
                    return PrintSettings.PaperSize.ofInches(4.125D, 9.5D);
                case 21:
                    return PrintSettings.PaperSize.ofInches(4.5D, 10.375D);
                case 22:
                    return PrintSettings.PaperSize.ofInches(4.75D, 11.0D);
                case 23:
                    return PrintSettings.PaperSize.ofInches(5.0D, 11.5D);
                case 24:
                    return PrintSettings.PaperSize.ofInches(17.0D, 22.0D);
                case 25:
                    return PrintSettings.PaperSize.ofInches(22.0D, 34.0D);
                case 26:
                    return PrintSettings.PaperSize.ofInches(34.0D, 44.0D);
                case 27:
                    return PrintSettings.PaperSize.ofMillimetres(110, 220);
                case 28:
                    return PrintSettings.PaperSize.ofMillimetres(162, 229);
                case 29:
                    return PrintSettings.PaperSize.ofMillimetres(324, 458);
                case 30:
                    return PrintSettings.PaperSize.ofMillimetres(229, 324);
                case 31:
                    return PrintSettings.PaperSize.ofMillimetres(114, 162);
                case 32:
                    return PrintSettings.PaperSize.ofMillimetres(114, 229);
                case 33:
                    return PrintSettings.PaperSize.ofMillimetres(250, 353);
                case 34:
                    return PrintSettings.PaperSize.ofMillimetres(176, 250);
                case 35:
                    return PrintSettings.PaperSize.ofMillimetres(176, 125);
                case 36:
                    return PrintSettings.PaperSize.ofMillimetres(110, 230);
                case 37:
                    return PrintSettings.PaperSize.ofInches(3.875D, 7.5D);
                case 38:
                    return PrintSettings.PaperSize.ofInches(3.625D, 6.5D);
                case 39:
                    return PrintSettings.PaperSize.ofInches(14.875D, 11.0D);
                case 40:
                    return PrintSettings.PaperSize.ofInches(8.5D, 12.0D);
                case 41:
                    return PrintSettings.PaperSize.ofInches(8.5D, 13.0D);
                case 42:
                    return PrintSettings.PaperSize.ofMillimetres(250, 353);
                case 43:
                    return PrintSettings.PaperSize.ofMillimetres(100, 148);
                case 44:
                    return PrintSettings.PaperSize.ofInches(9.0D, 11.0D);
                case 45:
                    return PrintSettings.PaperSize.ofInches(10.0D, 11.0D);
                case 46:
                    return PrintSettings.PaperSize.ofInches(15.0D, 11.0D);
                case 47:
                    return PrintSettings.PaperSize.ofMillimetres(220, 220);
                // Ids 48 and 49 fail the assertion when assertions are enabled. Otherwise they
                // break out to the null return.
                case 48:
                    assert false;
                    break;
                case 49:
                    assert false;
                    break;
                case 50:
                    return PrintSettings.PaperSize.ofInches(9.5D, 12.0D);
                case 51:
                    return PrintSettings.PaperSize.ofInches(9.5D, 15.0D);
                case 52:
                    return PrintSettings.PaperSize.ofInches(11.69D, 18.0D);
                case 53:
                    return PrintSettings.PaperSize.ofInches(9.27D, 12.69D);
                case 54:
                    return PrintSettings.PaperSize.ofInches(8.5D, 11.0D);
                case 55:
                    return PrintSettings.PaperSize.ofMillimetres(210, 297);
                case 56:
                    return PrintSettings.PaperSize.ofInches(9.5D, 12.0D);
                case 57:
                    return PrintSettings.PaperSize.ofMillimetres(227, 356);
                case 58:
                    return PrintSettings.PaperSize.ofMillimetres(305, 487);
                case 59:
                    return PrintSettings.PaperSize.ofInches(8.5D, 12.69D);
                case 60:
                    return PrintSettings.PaperSize.ofMillimetres(210, 330);
                case 61:
                    return PrintSettings.PaperSize.ofMillimetres(148, 210);
                case 62:
                    return PrintSettings.PaperSize.ofMillimetres(182, 257);
                case 63:
                    return PrintSettings.PaperSize.ofMillimetres(322, 445);
                case 64:
                    return PrintSettings.PaperSize.ofMillimetres(174, 235);
                case 65:
                    return PrintSettings.PaperSize.ofMillimetres(201, 276);
                case 66:
                    return PrintSettings.PaperSize.ofMillimetres(420, 594);
                case 67:
                    return PrintSettings.PaperSize.ofMillimetres(297, 420);
                case 68:
                    return PrintSettings.PaperSize.ofMillimetres(322, 445);
                case 69:
                    return PrintSettings.PaperSize.ofMillimetres(200, 148);
                case 70:
                    return PrintSettings.PaperSize.ofMillimetres(105, 148);
                case 71:
                    return PrintSettings.PaperSize.ofMillimetres(240, 332);
                case 72:
                    return PrintSettings.PaperSize.ofMillimetres(216, 277);
                case 73:
                    return PrintSettings.PaperSize.ofMillimetres(120, 235);
                case 74:
                    return PrintSettings.PaperSize.ofMillimetres(90, 205);
                case 75:
                    return PrintSettings.PaperSize.ofInches(11.0D, 8.5D);
                case 76:
                    return PrintSettings.PaperSize.ofMillimetres(420, 297);
                case 77:
                    return PrintSettings.PaperSize.ofMillimetres(297, 210);
                case 78:
                    return PrintSettings.PaperSize.ofMillimetres(210, 148);
                case 79:
                    return PrintSettings.PaperSize.ofMillimetres(364, 257);
                case 80:
                    return PrintSettings.PaperSize.ofMillimetres(257, 182);
                case 81:
                    return PrintSettings.PaperSize.ofMillimetres(148, 100);
                case 82:
                    return PrintSettings.PaperSize.ofMillimetres(148, 200);
                case 83:
                    return PrintSettings.PaperSize.ofMillimetres(148, 105);
                case 84:
                    return PrintSettings.PaperSize.ofMillimetres(332, 240);
                case 85:
                    return PrintSettings.PaperSize.ofMillimetres(277, 216);
                case 86:
                    return PrintSettings.PaperSize.ofMillimetres(235, 120);
                case 87:
                    return PrintSettings.PaperSize.ofMillimetres(205, 90);
                case 88:
                    return PrintSettings.PaperSize.ofMillimetres(128, 182);
                case 89:
                    return PrintSettings.PaperSize.ofMillimetres(182, 128);
                case 90:
                    return PrintSettings.PaperSize.ofInches(12.0D, 11.0D);
                case 91:
                    return PrintSettings.PaperSize.ofMillimetres(235, 105);
                case 92:
                    return PrintSettings.PaperSize.ofMillimetres(105, 235);
                case 93:
                    return PrintSettings.PaperSize.ofMillimetres(146, 215);
                case 94:
                    return PrintSettings.PaperSize.ofMillimetres(97, 151);
                case 95:
                    return PrintSettings.PaperSize.ofMillimetres(97, 151);
                case 96:
                    return PrintSettings.PaperSize.ofMillimetres(102, 165);
                case 97:
                    return PrintSettings.PaperSize.ofMillimetres(102, 176);
                case 98:
                    return PrintSettings.PaperSize.ofMillimetres(125, 176);
                case 99:
                    return PrintSettings.PaperSize.ofMillimetres(110, 208);
                case 100:
                    return PrintSettings.PaperSize.ofMillimetres(110, 220);
                case 101:
                    return PrintSettings.PaperSize.ofMillimetres(120, 230);
                case 102:
                    return PrintSettings.PaperSize.ofMillimetres(160, 230);
                case 103:
                    return PrintSettings.PaperSize.ofMillimetres(120, 309);
                case 104:
                    return PrintSettings.PaperSize.ofMillimetres(229, 324);
                case 105:
                    return PrintSettings.PaperSize.ofMillimetres(324, 458);
                case 106:
                    return PrintSettings.PaperSize.ofMillimetres(215, 146);
                case 107:
                    return PrintSettings.PaperSize.ofMillimetres(151, 97);
                case 108:
                    return PrintSettings.PaperSize.ofMillimetres(151, 97);
                case 109:
                    return PrintSettings.PaperSize.ofMillimetres(165, 102);
                case 110:
                    return PrintSettings.PaperSize.ofMillimetres(176, 102);
                case 111:
                    return PrintSettings.PaperSize.ofMillimetres(176, 125);
                case 112:
                    return PrintSettings.PaperSize.ofMillimetres(208, 110);
                case 113:
                    return PrintSettings.PaperSize.ofMillimetres(220, 110);
                case 114:
                    return PrintSettings.PaperSize.ofMillimetres(230, 120);
                case 115:
                    return PrintSettings.PaperSize.ofMillimetres(230, 160);
                case 116:
                    return PrintSettings.PaperSize.ofMillimetres(309, 120);
                case 117:
                    return PrintSettings.PaperSize.ofMillimetres(324, 229);
                case 118:
                    return PrintSettings.PaperSize.ofMillimetres(458, 324);
            }

            // A null result makes resolve fall through to custom dimensions, a form name or
            // Letter.
            return null;
        }

        static {
            // Runs on PaperSpec's first use, which is the first registerName call in
            // PrintSettings' static block, so the map exists before anything is put into it.
            NAME_IDS = new HashMap();
        }
    }

    // Paper dimensions, stored in twips
    private static class PaperSize {
        /**
         * Every factory method sets this to true. Only the private constructor, used by clone
         * before it copies the flag, leaves it false.
         */
        private boolean valid = false;
        /**
         * TwipSize2.EMPTY until a factory method sets real dimensions. clone shares this object
         * rather than building a new one.
         */
        private TwipSize2 dimensions;

        private PaperSize() {
            this.dimensions = TwipSize2.EMPTY;
        }

        /**
         * Takes the values as twips unchanged. toMap and fromMap use this unit.
         */
        public static PrintSettings.PaperSize ofTwips(int width, int height) {
            PrintSettings.PaperSize size = new PrintSettings.PaperSize();
            size.dimensions = new TwipSize2(width, height);
            size.valid = true;
            return size;
        }

        /**
         * Points are converted with Twip.PointsToTwips. applyPageFormat uses this for AWT Paper
         * sizes.
         */
        public static PrintSettings.PaperSize ofPoints(double width, double height) {
            PrintSettings.PaperSize size = new PrintSettings.PaperSize();
            size.dimensions = new TwipSize2(Twip.PointsToTwips(width), Twip.PointsToTwips(height));
            size.valid = true;
            return size;
        }

        /**
         * 210 mm becomes 2100 tenths, then about 8.2677 inches, then about 11905 twips.
         */
        public static PrintSettings.PaperSize ofMillimetres(int width, int height) {
            return ofTenthsOfMillimetres(width * 10, height * 10);
        }

        /**
         * 254 tenths of a millimetre make one inch, so 2970 tenths gives about 11.693 inches.
         */
        public static PrintSettings.PaperSize ofTenthsOfMillimetres(int width, int height) {
            double widthInches = 1.0D * (double)width / 254.0D;
            double heightInches = 1.0D * (double)height / 254.0D;
            return ofInches(widthInches, heightInches);
        }

        /**
         * Every factory except ofTwips and ofPoints ends here, so the inch-to-twip conversion
         * decides the stored integer values.
         */
        public static PrintSettings.PaperSize ofInches(double width, double height) {
            PrintSettings.PaperSize size = new PrintSettings.PaperSize();
            size.dimensions = new TwipSize2(Twip.InchesToTwipsInt(width), Twip.InchesToTwipsInt(height));
            size.valid = true;
            return size;
        }

        /**
         * Two invalid sizes are equal whatever their dimensions; two valid sizes are equal only
         * when their twip dimensions match.
         */
        @Override
        public boolean equals(Object other) {
            if(other != null && this.getClass() == other.getClass()) {
                PrintSettings.PaperSize size = (PrintSettings.PaperSize)other;
                if(this.valid != size.valid) {
                    return false;
                } else {
                    return !this.valid?true:this.dimensions.equals(size.dimensions);
                }
            } else {
                return false;
            }
        }

        /**
         * Hashes the valid flag together with the dimensions.
         */
        @Override
        public int hashCode() {
            byte seed = 17;
            int hash = 31 * seed + (this.valid?1:0);
            hash = 31 * hash + this.dimensions.hashCode();
            return hash;
        }

        @Override
        public PrintSettings.PaperSize clone() {
            PrintSettings.PaperSize copy = new PrintSettings.PaperSize();
            copy.valid = this.valid;
            copy.dimensions = this.dimensions;
            return copy;
        }

        public boolean isValid() {
            return this.valid;
        }

        public int getWidthTwips() {
            return this.dimensions.width;
        }

        public int getHeightTwips() {
            return this.dimensions.height;
        }

        public double getWidthPoints() {
            return Twip.TwipsToPoints(this.dimensions.width);
        }

        public double getHeightPoints() {
            return Twip.TwipsToPoints(this.dimensions.height);
        }

        /**
         * 567 twips is taken as one centimetre, so twips times 10 over 567 gives millimetres,
         * computed in float and widened to double. For example, 11905 twips gives about 209.96 mm.
         */
        public double getWidthMm() {
            return this.dimensions.width * 10.0F / 567.0F;
        }

        public double getHeightMm() {
            return this.dimensions.height * 10.0F / 567.0F;
        }

        /**
         * Adding 0.5 before truncating rounds non-negative values to the nearest tenth. For
         * example, 209.96 mm becomes 2099.6 plus 0.5, which truncates to 2100, so A4's width
         * survives a write and read.
         */
        public int getWidthTenthsMm() {
            return (int)(this.getWidthMm() * 10.0D + 0.5D);
        }

        public int getHeightTenthsMm() {
            return (int)(this.getHeightMm() * 10.0D + 0.5D);
        }

        /**
         * Used by mediaIdFor, which passes these inch values to MediaSize.findMedia.
         */
        public double getWidthInches() {
            return Twip.TwipsToInches(this.dimensions.width);
        }

        public double getHeightInches() {
            return Twip.TwipsToInches(this.dimensions.height);
        }
    }
}
