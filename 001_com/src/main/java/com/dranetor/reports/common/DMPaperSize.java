package com.dranetor.reports.common;

import com.jalrolor.reports.common.Twip;

/**
 * The DMPAPER paper size numbers of the printer settings (the PAPER_ and ENVELOPE_ codes of
 * {@link PrinterSettings}), with the paper dimension each defined number stands for. Numbers from
 * 1 to 255 are standard sizes, 256 is a user-defined size; a standard number without a defined
 * dimension is unmapped.
 */
public enum DMPaperSize {
    DMPAPER_LETTER(PrinterSettings.PAPER_LETTER);

    /**
     * The number of a user-defined (custom) paper size.
     */
    private static final int DMPAPER_USER = 256;

    private final int paperSizeInt;

    private DMPaperSize(int paperSizeInt) {
        this.paperSizeInt = paperSizeInt;
    }

    /**
     * @return the DMPAPER number of this paper size.
     */
    public int toDMPaperSizeInt() {
        return this.paperSizeInt;
    }

    /**
     * @return the dimension of this paper size.
     */
    public PaperDimension toDefinedPaperDimension() {
        return getPaperDimensionFromDMPaperSizeInt(this.paperSizeInt);
    }

    /**
     * Numbers 1 to 256 are paper sizes; 0 (none given) and numbers above 256 (driver-specific
     * sizes) are not.
     */
    public static boolean isPaperSizeInRange(int paperSizeInt) {
        return paperSizeInt > 0 && paperSizeInt <= DMPAPER_USER;
    }

    /**
     * A standard number (1 to 255) that has no defined dimension.
     */
    public static boolean isUnMappedPaperSize(int paperSizeInt) {
        return paperSizeInt > 0 && paperSizeInt < DMPAPER_USER
            && getPaperDimensionFromDMPaperSizeInt(paperSizeInt) == null;
    }

    /**
     * The number of the standard paper whose dimension equals the given size (portrait as given),
     * or 256 (user-defined) when no standard paper has that size. The lowest number wins, so a
     * Letter-sized page gives Letter rather than Letter Small or Note.
     */
    public static int calculatePaperSizeIntFromSize(TwipSize size) {
        for (int paperSizeInt = 1; paperSizeInt < DMPAPER_USER; paperSizeInt++) {
            PaperDimension dimension = getPaperDimensionFromDMPaperSizeInt(paperSizeInt);
            if (dimension != null && dimension.getWidthInTwips() == size.getWidth()
                && dimension.getLengthInTwips() == size.getHeight()) {
                return paperSizeInt;
            }
        }
        return DMPAPER_USER;
    }

    /**
     * The dimension of a standard paper number, or null for any number without one (0, 256, the
     * reserved 48 and 49, and the unmapped numbers). The table is the one the printer settings
     * resolve paper numbers with.
     */
    public static PaperDimension getPaperDimensionFromDMPaperSizeInt(int paperSizeInt) {
        switch (paperSizeInt) {
        case 1: return PaperDimension.ofInches(8.5D, 11.0D);
        case 2: return PaperDimension.ofInches(8.5D, 11.0D);
        case 3: return PaperDimension.ofInches(11.0D, 17.0D);
        case 4: return PaperDimension.ofInches(17.0D, 11.0D);
        case 5: return PaperDimension.ofInches(8.5D, 14.0D);
        case 6: return PaperDimension.ofInches(5.5D, 8.5D);
        case 7: return PaperDimension.ofInches(7.25D, 10.5D);
        case 8: return PaperDimension.ofMillimetres(297, 420);
        case 9: return PaperDimension.ofMillimetres(210, 297);
        case 10: return PaperDimension.ofMillimetres(210, 297);
        case 11: return PaperDimension.ofMillimetres(148, 210);
        case 12: return PaperDimension.ofMillimetres(250, 354);
        case 13: return PaperDimension.ofMillimetres(182, 257);
        case 14: return PaperDimension.ofInches(8.5D, 13.0D);
        case 15: return PaperDimension.ofMillimetres(215, 275);
        case 16: return PaperDimension.ofInches(10.0D, 14.0D);
        case 17: return PaperDimension.ofInches(11.0D, 17.0D);
        case 18: return PaperDimension.ofInches(8.5D, 11.0D);
        case 19: return PaperDimension.ofInches(3.875D, 8.875D);
        case 20: return PaperDimension.ofInches(4.125D, 9.5D);
        case 21: return PaperDimension.ofInches(4.5D, 10.375D);
        case 22: return PaperDimension.ofInches(4.75D, 11.0D);
        case 23: return PaperDimension.ofInches(5.0D, 11.5D);
        case 24: return PaperDimension.ofInches(17.0D, 22.0D);
        case 25: return PaperDimension.ofInches(22.0D, 34.0D);
        case 26: return PaperDimension.ofInches(34.0D, 44.0D);
        case 27: return PaperDimension.ofMillimetres(110, 220);
        case 28: return PaperDimension.ofMillimetres(162, 229);
        case 29: return PaperDimension.ofMillimetres(324, 458);
        case 30: return PaperDimension.ofMillimetres(229, 324);
        case 31: return PaperDimension.ofMillimetres(114, 162);
        case 32: return PaperDimension.ofMillimetres(114, 229);
        case 33: return PaperDimension.ofMillimetres(250, 353);
        case 34: return PaperDimension.ofMillimetres(176, 250);
        case 35: return PaperDimension.ofMillimetres(176, 125);
        case 36: return PaperDimension.ofMillimetres(110, 230);
        case 37: return PaperDimension.ofInches(3.875D, 7.5D);
        case 38: return PaperDimension.ofInches(3.625D, 6.5D);
        case 39: return PaperDimension.ofInches(14.875D, 11.0D);
        case 40: return PaperDimension.ofInches(8.5D, 12.0D);
        case 41: return PaperDimension.ofInches(8.5D, 13.0D);
        case 42: return PaperDimension.ofMillimetres(250, 353);
        case 43: return PaperDimension.ofMillimetres(100, 148);
        case 44: return PaperDimension.ofInches(9.0D, 11.0D);
        case 45: return PaperDimension.ofInches(10.0D, 11.0D);
        case 46: return PaperDimension.ofInches(15.0D, 11.0D);
        case 47: return PaperDimension.ofMillimetres(220, 220);
        case 50: return PaperDimension.ofInches(9.5D, 15.0D);
        case 51: return PaperDimension.ofInches(8.5D, 13.0D);
        case 52: return PaperDimension.ofInches(11.69D, 18.0D);
        case 53: return PaperDimension.ofInches(9.27D, 12.69D);
        case 54: return PaperDimension.ofInches(8.5D, 11.0D);
        case 55: return PaperDimension.ofMillimetres(210, 297);
        case 56: return PaperDimension.ofInches(9.5D, 12.0D);
        case 57: return PaperDimension.ofMillimetres(227, 356);
        case 58: return PaperDimension.ofMillimetres(305, 487);
        case 59: return PaperDimension.ofInches(8.5D, 12.69D);
        case 60: return PaperDimension.ofMillimetres(210, 330);
        case 61: return PaperDimension.ofMillimetres(148, 210);
        case 62: return PaperDimension.ofMillimetres(182, 257);
        case 63: return PaperDimension.ofMillimetres(322, 445);
        case 64: return PaperDimension.ofMillimetres(174, 235);
        case 65: return PaperDimension.ofMillimetres(201, 276);
        case 66: return PaperDimension.ofMillimetres(420, 594);
        case 67: return PaperDimension.ofMillimetres(297, 420);
        case 68: return PaperDimension.ofMillimetres(322, 445);
        case 69: return PaperDimension.ofMillimetres(200, 148);
        case 70: return PaperDimension.ofMillimetres(105, 148);
        case 75: return PaperDimension.ofInches(11.0D, 8.5D);
        case 76: return PaperDimension.ofMillimetres(420, 297);
        case 77: return PaperDimension.ofMillimetres(297, 210);
        case 78: return PaperDimension.ofMillimetres(210, 148);
        case 79: return PaperDimension.ofMillimetres(364, 257);
        case 80: return PaperDimension.ofMillimetres(257, 182);
        case 81: return PaperDimension.ofMillimetres(148, 100);
        case 82: return PaperDimension.ofMillimetres(148, 200);
        case 83: return PaperDimension.ofMillimetres(148, 105);
        case 88: return PaperDimension.ofMillimetres(128, 182);
        case 89: return PaperDimension.ofMillimetres(182, 128);
        case 90: return PaperDimension.ofInches(12.0D, 11.0D);
        case 93: return PaperDimension.ofMillimetres(146, 215);
        case 94: return PaperDimension.ofMillimetres(97, 151);
        case 95: return PaperDimension.ofMillimetres(97, 151);
        case 96: return PaperDimension.ofMillimetres(102, 165);
        case 97: return PaperDimension.ofMillimetres(102, 176);
        case 98: return PaperDimension.ofMillimetres(125, 176);
        case 99: return PaperDimension.ofMillimetres(110, 208);
        case 100: return PaperDimension.ofMillimetres(110, 220);
        case 101: return PaperDimension.ofMillimetres(120, 230);
        case 102: return PaperDimension.ofMillimetres(160, 230);
        case 103: return PaperDimension.ofMillimetres(120, 309);
        case 104: return PaperDimension.ofMillimetres(229, 324);
        case 105: return PaperDimension.ofMillimetres(324, 458);
        case 106: return PaperDimension.ofMillimetres(215, 146);
        case 107: return PaperDimension.ofMillimetres(151, 97);
        case 108: return PaperDimension.ofMillimetres(151, 97);
        case 109: return PaperDimension.ofMillimetres(165, 102);
        case 110: return PaperDimension.ofMillimetres(176, 102);
        case 111: return PaperDimension.ofMillimetres(176, 125);
        case 112: return PaperDimension.ofMillimetres(208, 110);
        case 113: return PaperDimension.ofMillimetres(220, 110);
        case 114: return PaperDimension.ofMillimetres(230, 120);
        case 115: return PaperDimension.ofMillimetres(230, 160);
        case 116: return PaperDimension.ofMillimetres(309, 120);
        case 117: return PaperDimension.ofMillimetres(324, 229);
        case 118: return PaperDimension.ofMillimetres(458, 324);
        default:
            return null;
        }
    }

    /**
     * Width and length of a paper, in twips.
     */
    public static final class PaperDimension {
        private final int widthInTwips;

        private final int lengthInTwips;

        private PaperDimension(int widthInTwips, int lengthInTwips) {
            this.widthInTwips = widthInTwips;
            this.lengthInTwips = lengthInTwips;
        }

        private static PaperDimension ofInches(double width, double length) {
            return new PaperDimension(Twip.InchesToTwipsInt(width), Twip.InchesToTwipsInt(length));
        }

        // 567 twips per centimetre; integer division drops any fraction, as in the printer settings.
        private static PaperDimension ofMillimetres(int width, int length) {
            return new PaperDimension(width * 567 / 10, length * 567 / 10);
        }

        public int getWidthInTwips() {
            return this.widthInTwips;
        }

        public int getLengthInTwips() {
            return this.lengthInTwips;
        }
    }
}
