package com.dranetor.reports.common;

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
        TwipSize size = PrinterSettings.getPaperSizeForId(paperSizeInt);
        return size == null ? null : new PaperDimension(size.cx, size.cy);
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

        public int getWidthInTwips() {
            return this.widthInTwips;
        }

        public int getLengthInTwips() {
            return this.lengthInTwips;
        }
    }
}
