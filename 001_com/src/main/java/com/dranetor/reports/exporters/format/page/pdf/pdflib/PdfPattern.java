package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.awt.geom.AffineTransform;

/**
 * Base for pattern resources stored as in-memory streams. The constructor puts /Type /Pattern and
 * the given /PatternType into the stream's dictionary, and the name is kept so callers can refer
 * to the pattern by it.
 */
public abstract class PdfPattern extends PdfMemoryStream {

    private static final String TYPE_KEY = "/Type";
    private static final String PATTERN_VALUE = "/Pattern";
    private static final String PATTERN_TYPE_KEY = "/PatternType";
    protected final int patternType;
    protected final PdfName name;
    AffineTransform transform;

    protected PdfPattern(int patternType, PdfName name) {
        this.patternType = patternType;
        this.name = name;

        put(TYPE_KEY, PATTERN_VALUE);
        put(PATTERN_TYPE_KEY, patternType);
    }

    public PdfName getName() {
        return name;
    }
}
