/*
 * Builds commands that insert a box whose top-left corner lies in one section and whose
 * bottom-right corner lies in the same or a later section. create fills in a default style and
 * delegates to createWithStyle. createWithStyle rejects null arguments and a top-left section
 * placed after the bottom-right one, then names the object before returning the command. When the
 * command runs, createObject builds the BoxObject from the inherited section indexes, rectangle,
 * position and line settings, plus the three box-only fields kept here.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.LineWidthType;
import com.priterio.sdk.enums.LineStyle;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InsertBoxObjectCommand extends InsertBorderedObjectCommand
{

    private static String commandName = "InsertBoxObjectCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + InsertBoxObjectCommand.commandName);

    /**
     * Box-only settings that createObject reads back. The line style, width and colour and the
     * span flag are passed to the bordered-object base command instead.
     */
    final Color fillColor;
    final boolean topBottomClose;
    
    final boolean dropShadow;
    
	/**
	 * The default style is no line, one-point width, black, no fill colour, no drop shadow and no
	 * spanning of sections. These log entries wrap the call to createWithStyle, which writes its
	 * own pair of entries as well.
	 */
	public static ReportCommand create(
			final ReportDocument reportDoc,
			final Section topLeftSection, // Used to calculate anchor
			final TwipRect objectLocation, // Relative to topLeftSection
			final Section bottomRightSection,
			final TwipPoint bottomRight, // Relative to bottomRightSection
			final boolean topBottomClose,
			final String objectName)
    {
		if (InsertBoxObjectCommand.logger.isEnabled(commandsLevel))
		{
			final Object[] objArr =
				{
					"topLeftSection=" + topLeftSection,
					"contentRect=" + objectLocation,
					"bottomRightSection=" + bottomRightSection,
					"bottomRight=" + bottomRight, "topBottomClose=" + topBottomClose, "objectName=" + objectName
				};
			CommandLogHelper.logCommand(InsertBoxObjectCommand.logger, commandsLevel, InsertBoxObjectCommand.commandName, null, true, reportDoc,
					objArr);
		}
        ReportCommand cmd = InsertBoxObjectCommand.createWithStyle (reportDoc,
													   topLeftSection,
													   objectLocation,
													   bottomRightSection,
													   bottomRight,
													   topBottomClose,
													   objectName,
													   LineStyle.noLine, LineWidthType.onepoint, Color.BLACK,
													   null, false,
													   false);
		if (InsertBoxObjectCommand.logger.isEnabled(commandsLevel))
		{
			CommandLogHelper.logCommand(InsertBoxObjectCommand.logger, commandsLevel, InsertBoxObjectCommand.commandName, cmd, false, reportDoc, null);
		}
		return cmd;
    }
    
    public static ReportCommand createWithStyle (final ReportDocument reportDoc,
							                	 final Section topLeftSection, // Used to calculate anchor
							                	 final TwipRect objectLocation, // Relative to topLeftSection
							                	 final Section bottomRightSection,
							                	 final TwipPoint bottomRight, // Relative to bottomRightSection
							                	 final boolean topBottomClose,
							                	 final String objectName,
												 LineStyle horizontalLineStyle,
												 LineWidthType horizontalLineWidth,
												 Color horizontalLineColour,
												 Color fillColour,
												 boolean dropShadow,
							                	 boolean isSpanSections)
    {
		if (InsertBoxObjectCommand.logger.isEnabled(commandsLevel))
		{
			final Object[] objArr =
			{
				"topLeftSection=" + topLeftSection,
				"contentRect=" + objectLocation, "bottomRightSection=" + bottomRightSection,
				"bottomRight=" + bottomRight, "topBottomClose=" + topBottomClose, "objectName=" + objectName,
				"lineStyle=" + horizontalLineStyle, "lineWidth=" + horizontalLineWidth, "lineColour="
						+ horizontalLineColour, "fillColour=" + fillColour, "dropShadow=" + dropShadow,
				"expandToNextSection=" + isSpanSections
			};
			CommandLogHelper.logCommand(InsertBoxObjectCommand.logger, commandsLevel, InsertBoxObjectCommand.commandName, null, true, reportDoc,
					objArr);
		}
		// The same condition is checked twice, first by CrystalAssert.ASSERT and then by an
		// explicit test that throws IllegalArgumentException. fillColour is not in either check,
		// and create passes null for it.
		CrystalAssert.ASSERT (reportDoc != null && topLeftSection != null && objectLocation != null &&
		           			  bottomRightSection != null && bottomRight != null &&
		           			  horizontalLineStyle != null && horizontalLineWidth != null && horizontalLineColour != null);
		if (!(reportDoc != null && topLeftSection != null && objectLocation != null &&
		      bottomRightSection != null && bottomRight != null &&
		      horizontalLineStyle != null && horizontalLineWidth != null && horizontalLineColour != null))
		{
			throw new IllegalArgumentException();
		}
		// Section order is compared by index in the document's definition model. The two sections
		// may be the same, but the top-left one may not come later. For example, indexes 3 and 2
		// throw the GeneralException, while 2 and 2 pass.
		ReportDefinitionModel mainDocumentModel = reportDoc.getReportDefinitionModel();
		if (mainDocumentModel.getSectionIndex(topLeftSection)
				> mainDocumentModel.getSectionIndex(bottomRightSection))
		{
		    throw new GeneralException("JRC00001171", "", ReportDefinitionResources.getFactory(), "TopLeftSectionGTBottomRightSection");
		}
        InsertObjectCommand cmd = new InsertBoxObjectCommand (reportDoc,
        											 		  topLeftSection,
															  objectLocation,
															  bottomRightSection,
															  bottomRight,
															  topBottomClose,
                        							    	  objectName,
															  horizontalLineStyle, horizontalLineWidth, horizontalLineColour,
															  fillColour, dropShadow,
                        								      isSpanSections);
        // Name the object before returning the command
        cmd.validateObjectName();
        
		if (InsertBoxObjectCommand.logger.isEnabled(commandsLevel))
		{
			CommandLogHelper.logCommand(InsertBoxObjectCommand.logger, commandsLevel, InsertBoxObjectCommand.commandName, cmd, false, reportDoc, null);
		}
		return cmd;
    }
    
    private InsertBoxObjectCommand(ReportDocument rootDocument, Section topLeftSection,
								   TwipRect objectLocation, Section bottomRightSection,
								   TwipPoint bottomRight, boolean topBottomClose, String objectName,
								   LineStyle lineStyle, LineWidthType lineWidth, Color lineColour,
								   Color fillColour, boolean dropShadow, boolean isSpanSections)
    {
        // Everything except the three box-only settings goes to the base command, whose fields
        // createObject reads back.
        super (rootDocument, InsertBoxObjectCommand.commandName,
        	   topLeftSection, objectLocation, bottomRightSection, bottomRight, objectName,
        	   lineStyle, lineWidth, lineColour, isSpanSections);
        this.topBottomClose = topBottomClose;
        this.fillColor = fillColour;
        this.dropShadow = dropShadow;
    }
    
	/**
	 * In our case, we create a box.
	 *
	 */
    @Override
    protected ReportObject createObject()
    {
        // Both sections are looked up again from their stored indexes when the object is created,
        // so the box attaches to whatever sections sit at those positions at that time.
        Section theSection = findSection (sectionIndex);
        Section theSection2 = findSection(sectionIndex2);
        // Only the top-left corner of objectRect is used. The other corner argument is position,
        // given alongside the second section.
        TwipPoint topLeft = objectRect.topLeft();
        // The line width is passed as its value(), and hasBorder comes from the base command
        // rather than from any argument of this class.
        return new BoxObject (theSection,
								topLeft,
								theSection2,
                              	position,
                              	lineStyle,
                              	lineWidthType.value(),
                              	color,
								dropShadow,
								fillColor,
                                topBottomClose,
                                hasBorder);
    }
}
