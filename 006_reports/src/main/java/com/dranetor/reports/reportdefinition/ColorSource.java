/*
 * Declares one lookup returning a Color for an integer index and a flag.
 */
package com.dranetor.reports.reportdefinition;

import java.awt.Color;

public interface ColorSource
{
    Color getColor(int index, boolean flag);
}
