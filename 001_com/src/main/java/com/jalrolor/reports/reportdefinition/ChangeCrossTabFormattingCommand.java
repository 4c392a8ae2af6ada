package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.InvalidArgumentException;

import java.awt.Color;

/**
 * Changes the style of a <code>CrossTabObject</code>.
 * This command operates on a report object that must be represented by 
 * an instance of <code>CrossTabObject</code>.
 */
public class ChangeCrossTabFormattingCommand extends ChangeGridObjectCommand
{
    
    /**
     * Create a <code>ChangeCrossTabFormattingCommand</code>
     * to change the style of a <code>CrossTabObject</code>.
     * @param reportDocument the document within which this command should operate.
     * @param oCrossTabObject the CrossTabObject to apply the style to
     * @param style the CrossTabStyle to apply.
     * @param alignment the arrangement of the grid fields
     * @param columnLabels true if column labels should be shown
     * @param validateTarget whether the target of the command is validated.
     * @return the Command created.
     * @throws InvalidArgumentException thrown if a value is out of range.
     * 
     * @see CrossTabStyle
     */
    public static AggregatableChangeObjectCommand create(ReportDocument reportDocument,
            CrossTabObject oCrossTabObject,
            CrossTabStyle style,
            FieldGrid.FieldGridArrangementType alignment,
            boolean columnLabels,
            boolean validateTarget)
            throws InvalidArgumentException
    {
        // Ensure object is not null.
        if (   (reportDocument == null) 
            || (oCrossTabObject == null)  
            || (style == null )
            || alignment == null
            || (style.isShowSummaries() && (style.getDefaultColumnSpacing() < 0) )
            || (style.isShowColumnHeader() && (style.getCellSpacing() < 0) ) )
        {
            throw new InvalidArgumentException();
        }
        
        // validateTarget is handed to the base class; the formatting check below runs in every
        // case.
        ChangeCrossTabFormattingCommand command = new ChangeCrossTabFormattingCommand(reportDocument, oCrossTabObject, style,
                alignment, columnLabels, validateTarget);
        command.checkTargetExists();
        return command;
    }

    /**
     * Private constructor to create a command. Use create() to get a new command.
     * 
     * @param reportDocument the report definitions this change is applied to
     * @param style the new style to apply
     * @param alignment the arrangement of the grid fields
     * @param columnLabels true if column labels should be shown
     * @param validateTarget whether the target of the command is validated.
     */
    private ChangeCrossTabFormattingCommand(ReportDocument reportDocument,
            CrossTabObject oCrossTabObject,
            CrossTabStyle style,  
            FieldGrid.FieldGridArrangementType alignment,
            boolean columnLabels,
            boolean validateTarget)
    {
        super(reportDocument,"ChangeCrossTabFormattingCommand", oCrossTabObject, validateTarget);
        // Store the style.
        this.style = new CrossTabStyle(style);
        this.arrangement = alignment;
        this.columnLabels = columnLabels;
    }

    /**
     * Validates the command when it is run.
     * An InvalidArgumentException is thrown if this command is invalid.
     */
    @Override
    public void checkTargetExists() throws InvalidArgumentException
    {
        // Formatting options are required because applyChange passes them straight to the
        // cross-tab.
        if (this.style.getObjectFormattingOptions() == null)
        {
            throw new InvalidArgumentException();
        }
    }

    @Override
    protected void applyChange()
    {
        CrossTabObject oCrossTabObject = (CrossTabObject)this.getReportObject();

        // Extract the properties (see CrossTabStyle for full list).
        int nCellPadding = this.style.getCellPadding();
        int nCellSpacing = this.style.getCellSpacing();
        
        boolean showBorder              = this.style.isShowBorder();
        boolean showGridLines           = this.style.isShowGridLines();
        boolean bold                 = this.style.isBold();
        boolean italic               = this.style.isItalic();
        boolean underline            = this.style.isUnderline();
        boolean strikethrough        = this.style.isStrikethrough();
        boolean wordWrap             = this.style.isWordWrap();
        Color backgroundColor           = this.style.getBackgroundColor();

        // crosstab specific stuff 
        GridObjectFormattingOptions formatting = this.style.getObjectFormattingOptions();
        boolean showColumnHeader             = this.style.isShowColumnHeader();
        boolean showSummaries                = this.style.isShowSummaries();
        boolean showDetail                   = this.style.isShowDetail();
        boolean alternateRowBackground       = this.style.isAlternateRowBackground();
        int nDefaultRowSpacing         = this.style.getDefaultRowSpacing();
        int nDefaultColumnSpacing      = this.style.getDefaultColumnSpacing();
        boolean fitSectionToPage             = this.style.isFitSectionToPage();
        boolean computeSummariesOnRow        = this.style.isComputeSummariesOnRow();
        boolean showRowLabels                = this.style.isShowRowLabels();
        boolean showColumnLabels             = this.style.isShowColumnLabels();
        boolean suppressRowColWithNoDetails  = this.style.isSuppressRowColWithNoDetails();
        boolean showColumnGrandTotalHeader   = this.style.isShowColumnGrandTotalHeader();
        
        // Now apply the extracted properties.
        // The cross-tab keeps these properties in its definition's style, as its own setters do.
        CrossTabStyle crossTabStyle = (CrossTabStyle)oCrossTabObject.getGridDefinition().getStyle();
        crossTabStyle.setCellPadding(nCellPadding);
        crossTabStyle.setCellSpacing(nCellSpacing);

        crossTabStyle.setShowBorder(showBorder);
        crossTabStyle.setShowGridLines(showGridLines);
        crossTabStyle.setBold(bold);
        crossTabStyle.setItalic(italic);
        crossTabStyle.setUnderline(underline);
        crossTabStyle.setStrikethrough(strikethrough);
        crossTabStyle.setWordWrap(wordWrap);
        crossTabStyle.setBackgroundColor(backgroundColor);

        oCrossTabObject.setFormattingOptions(formatting);
        crossTabStyle.setShowColumnHeader(showColumnHeader);
        crossTabStyle.setShowSummaries(showSummaries);
        crossTabStyle.setShowDetail(showDetail);
        crossTabStyle.setAlternateRowBackground(alternateRowBackground);
        crossTabStyle.setDefaultRowSpacing(nDefaultRowSpacing);
        crossTabStyle.setDefaultColumnSpacing(nDefaultColumnSpacing);
        crossTabStyle.setFitSectionToPage(fitSectionToPage);


        crossTabStyle.setComputeSummariesOnRow(computeSummariesOnRow);
        crossTabStyle.setShowRowLabels(showRowLabels);
        crossTabStyle.setShowColumnLabels(showColumnLabels);
        crossTabStyle.setSuppressRowColWithNoDetails(suppressRowColWithNoDetails);
        crossTabStyle.setShowColumnGrandTotalHeader(showColumnGrandTotalHeader);
        
        // The arrangement is applied after the individual properties, passing true to
        // setArrangement.
        oCrossTabObject.setArrangementType(this.arrangement, true);
        // Column labels shown or not: the grid's labels-visible flag; shown labels are attached to
        // the rows (or columns) that have none for their summaries yet.
        oCrossTabObject.setLabelsVisible(this.columnLabels);
        oCrossTabObject.getGridDefinition().finishArrangementChange();
      
        
        // Called last so the formatting is recomputed once, after every property has been set.
        oCrossTabObject.layoutGrid();
    }
    
    /**
     * The desired style.
     */
    protected CrossTabStyle style;
    /**
     * The arrangement of the grid fields.
     */
    protected FieldGrid.FieldGridArrangementType arrangement;
    /**
     * Whether column labels are shown.
     */
    protected boolean columnLabels;
}
