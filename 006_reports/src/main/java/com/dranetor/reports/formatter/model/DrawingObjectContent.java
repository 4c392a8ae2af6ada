package com.dranetor.reports.formatter.model;

import com.dranetor.reports.formatter.formatter.objectformatter.DrawingObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;

/**
 * Base for modelled objects backed by a drawing object formatter.
 */
abstract class DrawingObjectContent extends ReportObject {
    protected DrawingObjectContent() {
    }

    /**
     * Subclasses supply their drawing formatter, which getBaseFormatter also exposes as the
     * generic formatter.
     */
    protected abstract DrawingObjectFormatter getDrawingFormatter();

    protected FormattedObject getBaseFormatter() {
        return getDrawingFormatter();
    }
}
