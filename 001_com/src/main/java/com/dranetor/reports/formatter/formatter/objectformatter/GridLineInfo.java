/*
 * Holds the placement of a line drawn in a grid: its location, size, spacing, wrap flag and line
 * options. location is the only field that is not final, so it can be moved after construction.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.reportdefinition.LineInGridObjectOptions;

class GridLineInfo
{
    TwipPoint location;
    final int width;
    final int height;
    final int spacing;
    final boolean wrapsLines;
    final LineInGridObjectOptions options;

    GridLineInfo(TwipPoint location, int width, int height, int spacing, LineInGridObjectOptions options)
    {
        // When wrapsLines is not given, it defaults to true.
        this(location, width, height, spacing, true, options);
    }

    GridLineInfo(TwipPoint location, int width, int height, int spacing, boolean wrapsLines, LineInGridObjectOptions options)
    {
        this.location = location;
        this.width = width;
        this.height = height;
        this.spacing = spacing;
        this.wrapsLines = wrapsLines;
        this.options = options;
    }

    int getRotation()
    {
        // The rotation is read from options on every call, so options must not be null.
        return options.getRotation();
    }

}
