/*
 * An abstract base for report-object commands that carry styling. The constructor forwards the
 * report, node, definition, section code and format node to ReportObjectCommand. It then fixes the
 * layout point, border, fill, background color and hide-border flag in final fields that
 * subclasses read.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.enums.FillStyle;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

abstract class StyledReportObject extends ReportObjectCommand
{
    protected final int 										            formatIndex;
    protected final com.dranetor.reports.common.TwipPoint 			layoutStyle;
    protected final LineStyle				                    borderStyle;
    protected final FillStyle				                        fillStyle;
    protected final Color 								                backgroundColor;
    protected final boolean 								            hideBorder;
    
    StyledReportObject(ReportDocument reportIn, String  reportObjectNodeIn, com.jalrolor.reports.reportdefinition.Section definitionIn, com.dranetor.reports.common.SectionCode sectionCodeIn, com.jalrolor.reports.reportdefinition.Section localeIn, com.dranetor.reports.common.TwipPoint layoutStyleIn, 
                        String formatNodeIn, LineStyle borderStyleIn, FillStyle fillStyleIn, Color backgroundColorIn, boolean hideBorderIn)
    {
        super(
        		reportIn, reportObjectNodeIn, 
        		definitionIn, sectionCodeIn, formatNodeIn);
        
        // The format index is derived from localeIn through the inherited getFormatIndex, after
        // the super constructor has run. The remaining fields are copied directly from the
        // arguments.
        formatIndex = getFormatIndex(localeIn);
        layoutStyle = layoutStyleIn;
        borderStyle = borderStyleIn;
        fillStyle = fillStyleIn;
        backgroundColor = backgroundColorIn;
        hideBorder = hideBorderIn;
    }
}
