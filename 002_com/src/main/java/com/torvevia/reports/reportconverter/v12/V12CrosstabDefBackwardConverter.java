/*
 * Rebuilds a source crosstab (Crosstab) as an object inside destSection of rptDocument12, copying
 * its style, grand totals, groups, summaries, group options and aliases, gaps, label and cell
 * objects, formatting and calculated members. convert inserts a new object at the converted
 * position under the crosstab's name, fetches it back from destSection by that name, and hands it
 * to convertOneCrossTabObject, which runs the private per-aspect steps in a fixed order. Most
 * steps build a command and pass it to rptDocument12.A only when it is non-null. Field, summary
 * and group-option conversions go through the shared V12ReportDefBackwardConverter, which also
 * records new-to-old mappings. Failures become Message entries on v12Converter rather than
 * exceptions for the caller, and the converted object stays available through getCrosstabObject12.
 */
package com.torvevia.reports.reportconverter.v12;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.reportconverter.Message;
import com.torvevia.reports.reportconverter.ReportConverterResources;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.AdornmentPropertiesEnum;
import com.dranetor.reports.reportdefinition.CalculatedMemberDefinition;
import com.dranetor.reports.reportdefinition.CrossTabColumn;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabRow;
import com.dranetor.reports.reportdefinition.CrossTabStyle;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.FontColourPropertiesEnum;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridCell;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GridObjectDefinition;
import com.dranetor.reports.reportdefinition.GridObjectFormattingOptions;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.LineInGridObjectOptions;
import com.dranetor.reports.reportdefinition.LineInGridType;
import com.dranetor.reports.reportdefinition.ObjectInGridFormatOptions;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.TextandFieldLabelInGridFormat;
import com.jalrolor.reports.D.D_2;
import com.jalrolor.reports.D.HA;
import com.jalrolor.reports.D.KA;
import com.jalrolor.reports.D.M_2;
import com.jalrolor.reports.D.h;
import com.jalrolor.reports.F.$F;
import com.jalrolor.reports.F.AI;
import com.jalrolor.reports.F.A_2;
import com.jalrolor.reports.F.CB;
import com.jalrolor.reports.F.CI;
import com.jalrolor.reports.F.DE;
import com.jalrolor.reports.F.DH;
import com.jalrolor.reports.F.EH;
import com.jalrolor.reports.F.FF;
import com.jalrolor.reports.F.GC;
import com.jalrolor.reports.F.GF;
import com.jalrolor.reports.F.JD;
import com.jalrolor.reports.F.K;
import com.jalrolor.reports.F.KF;
import com.jalrolor.reports.F.NE;
import com.jalrolor.reports.F.Q;
import com.jalrolor.reports.F.S;
import com.jalrolor.reports.F.SG;
import com.jalrolor.reports.F.TC;
import com.jalrolor.reports.F.VA;
import com.jalrolor.reports.F.XG;
import com.jalrolor.reports.F.ZA;
import com.jalrolor.reports.F.ZD;
import com.jalrolor.reports.F._H;
import com.jalrolor.reports.F._I;
import com.jalrolor.reports.F.__;
import com.jalrolor.reports.F.aD;
import com.jalrolor.reports.F.aG;
import com.jalrolor.reports.F.b;
import com.jalrolor.reports.F.bA;
import com.jalrolor.reports.F.bG;
import com.jalrolor.reports.F.eF;
import com.jalrolor.reports.F.gB;
import com.jalrolor.reports.F.hA;
import com.jalrolor.reports.F.hG;
import com.jalrolor.reports.F.jG;
import com.jalrolor.reports.F.qF;
import com.jalrolor.reports.F.rD;
import com.jalrolor.reports.F.tE;
import com.jalrolor.reports.F.xF;
import com.jalrolor.reports.F.yD;
import com.priterio.sdk.enums.AlignmentType;
import com.priterio.sdk.enums.VerticalAlignmentType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Each instance serves one source crosstab: every field is fixed at construction except
 * crosstabObject12, which convert fills in.
 */
public final  class V12CrosstabDefBackwardConverter
{
    /**
     * Collects Message entries for failures, and is passed to the shared static format converters.
     */
    private final V12Converter v12Converter;
    /**
     * Shared converter that turns fields, formulas, field and text objects and group options
     * backward and keeps the new-to-old field map up to date.
     */
    private final V12ReportDefBackwardConverter v12RptDefConv;
    /**
     * Source crosstab read by every step; its name is used both to find the inserted object and to
     * name it.
     */
    private final CrossTabObject Crosstab;
    /**
     * Section that receives the new crosstab object and is searched by name right after insertion.
     */
    private final A_2 destSection;
    private final Logger logger;
    private final ZA rptDocument12;
    private final yD fieldManager12;
    /**
     * Result of convert; null until convert has run, or if insertion or the lookup threw.
     */
    private EH crosstabObject12;


    public V12CrosstabDefBackwardConverter(V12Converter v12Converter,
                                           V12ReportDefBackwardConverter v12RptDefConv,
                                           CrossTabObject crosstab,
                                           A_2 desSection,
                                           Logger logger,
                                           ZA rptDocument12)
    {
        this.v12Converter = v12Converter;
        this.v12RptDefConv = v12RptDefConv;
        this.Crosstab = crosstab;
        this.destSection = desSection;
        this.logger = logger;
        this.rptDocument12 = rptDocument12;
        // fieldManager12 is read from rptDocument12 once, here, so rptDocument12 must be non-null
        // when the converter is built; summary creation and formula-item creation further down all
        // go through this one instance.
        this.fieldManager12 = this.rptDocument12.Ù().ঘ();
    }

    public void convert()
    {
        // Start and end of the whole convert call are logged at debug level, separately from
        // convertOneCrossTabObject's own pair of messages.
        logger.debug( "Converting crosstab object backward started" );
        try
        {
            // insert a new crosstab object with default values
            M_2 crosstabObj = CB.A( rptDocument12, destSection,
                                V12PrimitivesBackward.convertTwipPointBkwd( Crosstab.getPosition() ),
                                Crosstab.getName() );
            // A null insert command means nothing is applied here; the lookup below then decides
            // whether an object with this name can be found in destSection.
            if ( null!= crosstabObj )
            {
                rptDocument12.A( crosstabObj );
            }

            // retrieve the new crosstab object and save it for
            // future use
            EH objLite = (EH)
                V12ReportDefBackwardConverter.findReportObjectInSectionByName( destSection, Crosstab.getName() );
            // The lookup depends on the inserted object carrying Crosstab's name; if it returns an
            // object of another type the cast throws, and if it returns null the conversion below
            // fails on its first use of obj, which is reported there, not here.
            convertOneCrossTabObject( objLite );
            // Assigned after convertOneCrossTabObject, which catches its own exceptions, so the
            // object is stored even when some of its conversion steps failed.
            crosstabObject12 = objLite;
        }
        catch ( Exception e )
        {
            // Any exception from insertion, lookup or the cast is reported under the key
            // cannotinsertCrosstabObj with the crosstab's name and is not rethrown.
            v12Converter.addMessage(
                        new Message( e, ReportConverterResources.getFactory(),
                                     "cannotinsertCrosstabObj", Crosstab.getName() ) );
        }
        logger.debug( "Converting one  crosstab object backward completed" );
    }

    /**
     * Convert one crosstab object backward
     * @param obj EH
     */
    public void convertOneCrossTabObject( EH obj )
    {
        logger.debug( "Converting one crosstab object backward started" );
        try
        {
            // crosstab style
            qF crosstabStyle = convertToV12CrosstabStyle(
                                (CrossTabStyle) Crosstab.getDefinition().getGridStyle() );
            // The definition's grid style is cast to CrossTabStyle, so a style of another type
            // throws here before anything else is applied; the style command also carries the
            // converted summarized-field arrangement and the crosstab's cell gaps.
            GF styleCmd = CI.A(
                    rptDocument12, obj, crosstabStyle,
                    V12PrimitivesBackward.convertFieldGridArrangementTypeBkwd(
                            Crosstab.getSummarizedFieldArrangement() ),
                    Crosstab.getCellGaps(), false );
            if ( null != styleCmd )
            {
                rptDocument12.A( styleCmd );
            }

            // Rename the new crosstab object
            if ( !obj.à().equals( Crosstab.getName() ) )
            {
                // Reached only when the created object's name differs from Crosstab's; obj.à()
                // must be non-null for the comparison, and a null rename command leaves the
                // current name unchanged.
                M_2 renameCrosstabCmd = VA.A(
                    rptDocument12, obj, Crosstab.getName() );
                if ( renameCrosstabCmd != null )
                {
                  rptDocument12.A( renameCrosstabCmd );
                }
            }

            // grand total columns
            convertGrandTotalColumns( Crosstab, obj, true, false );
            // Grand totals take level index 0 of each dimension, while the group steps below use
            // levels 1 and upward.
            convertGrandTotalColumns( Crosstab, obj, false, false );

            // Row and column groups
            convertCrosstabGroups( Crosstab, obj, true, false );
            // Groups are added before summaries, options, aliases and gaps, which address the same
            // group levels or the rows, columns and cells of obj.
            convertCrosstabGroups( Crosstab, obj, false, false );

            // Summaries
            convertCrosstabSummaries( Crosstab, obj, false );

            // crosstab group options
            convertCrosstabGroupOptions( Crosstab, obj, true, false);
            // Group options rely on obj already holding options at each position, which the group
            // steps above provide.
            convertCrosstabGroupOptions( Crosstab, obj, false, false);

            // crosstab group alias
            convertCrosstabGroupAlias( Crosstab, obj, true, false);
            // Aliases go to the same levels, i + 1, as the groups and their options.
            convertCrosstabGroupAlias( Crosstab, obj, false, false );

            // individual object properties
            convertIndividualObjectProperties( Crosstab, obj, false );

            // grid gaps
            convertCrosstabGroupGridGaps( Crosstab, obj, true, false );
            // Checks every row and column index against obj and throws on a mismatch, which ends
            // the conversion before cell gaps, formatting and calculated members.
            convertCrosstabGroupGridGaps( Crosstab, obj, false, false );
            // Runs after the grid-gap pass, whose index check covers the same rows and columns, so
            // it needs no check of its own.
            convertCellGaps( Crosstab, obj );

            // set font color and number formatting
            List Vector = new LinkedList();
            // The crosstab's own format properties are collected into the list first and then
            // applied together in a single command.
            V12ReportDefBackwardConverter.convertReportObjectFormatProperties( v12Converter, Crosstab, Vector );
            GF formattingCmd = AI.A( rptDocument12, obj, Vector, false );
            // A null formatting command is logged and reported under cannotSetFormatForCrosstab
            // but does not stop the calculated-member step or the final obj.Ǜ() call.
            if ( formattingCmd != null )
            {
                rptDocument12.A( formattingCmd );
            }
            else
            {
                logger.error( "Could not set formatting properties for " + Crosstab.getName() );
                v12Converter.addMessage( new Message ( Message.Type.ERROR,
                                                 ReportConverterResources.getFactory(),
                                                 "cannotSetFormatForCrosstab", Crosstab.getName() ) );
            }

            // convert calculated members, group formulas
            convertCalculatedMembers( Crosstab, obj, false );

            // save the crosstab object
            obj.Ǜ();
        }
        catch ( Exception e )
        {
            // Reported under the key cannotConvertCrosstabObj with the crosstab's name; not
            // rethrown, so convert still stores obj afterwards.
            v12Converter.addMessage(
                new Message ( e, ReportConverterResources.getFactory(),
                            "cannotConvertCrosstabObj", Crosstab.getName() ) );
        }
        logger.debug( "Converting one  crosstab object backward completed" );
    }

    /**
     * Copies each source style property onto a new qF. The setters reuse letters such as A, B, C
     * and D and are told apart by argument type, so D receives the column grand-total label width
     * and, in a separate call, the draw-cell-grid flag; changing a getter's return type would
     * change which overload runs. Every list the style returns must be non-null.
     */
    private qF convertToV12CrosstabStyle(  CrossTabStyle crossTabObjectStyle )
    {
        qF crossTabObjectAttributes = new qF();

        crossTabObjectAttributes.D( crossTabObjectStyle.getColGrandTotalTextLabelWidth() );

        crossTabObjectAttributes.B( crossTabObjectStyle.getColLabelIndentationAmount() );

        crossTabObjectAttributes.C( crossTabObjectStyle.getColTotalsOnLeft() );

        crossTabObjectAttributes.D( crossTabObjectStyle.getDrawCellGrid() );

        crossTabObjectAttributes.P( crossTabObjectStyle.getDrawColumnGrandTotalCellsLine() );

        crossTabObjectAttributes.O( crossTabObjectStyle.getDrawColumnGrandTotalLabelsLine() );

        crossTabObjectAttributes.B( crossTabObjectStyle.getDrawLabelGrid() );

        crossTabObjectAttributes.Q( crossTabObjectStyle.getDrawRowGrandTotalCellsLine() );

        crossTabObjectAttributes.N( crossTabObjectStyle.getDrawRowGrandTotalLabelsLine() );

        crossTabObjectAttributes.A( crossTabObjectStyle.getGridColour() );

        // Grid line options are rebuilt line type by line type through
        // convertToV12GridObjectFormattingOptions.
        crossTabObjectAttributes.A(
                convertToV12GridObjectFormattingOptions(
                        crossTabObjectStyle.getGridObjectFormattingOptions() ) );

        crossTabObjectAttributes.K( crossTabObjectStyle.getIndentColumnLabels() );

        crossTabObjectAttributes.F( crossTabObjectStyle.getIndentRowLabels() );

        crossTabObjectAttributes.I( crossTabObjectStyle.getKeepColsTogetherOnPageBreak() );

        crossTabObjectAttributes.L( crossTabObjectStyle.getRepeatRowLabelsOnPageBreak() );

        crossTabObjectAttributes.C( crossTabObjectStyle.getRowGrandTotalTextLabelWidth() );

        crossTabObjectAttributes.A( crossTabObjectStyle.getRowLabelIndentationAmount() );

        crossTabObjectAttributes.H( crossTabObjectStyle.getRowTotalsOnTop() );

        crossTabObjectAttributes.M( crossTabObjectStyle.getShowSummarizedFieldLabel() );

        crossTabObjectAttributes.A( crossTabObjectStyle.getSuppressColGrandTotals() );

        crossTabObjectAttributes.J( crossTabObjectStyle.getSuppressEmptyCols() );

        crossTabObjectAttributes.G( crossTabObjectStyle.getSuppressEmptyRows() );

        crossTabObjectAttributes.E( crossTabObjectStyle.getSuppressRowGrandTotals() );

        // Row and column default formats are label-format pairs converted through convertFormats;
        // the cell defaults below are single formats converted directly.
        crossTabObjectAttributes.A( convertFormats( crossTabObjectStyle.getDefaultObjFormatsInRow() ) );

        crossTabObjectAttributes.B( convertFormats( crossTabObjectStyle.getDefaultObjFormatsInColumn() ) );

        List defaultObjFormatsInCell = crossTabObjectStyle.getDefaultObjFormatsInCell();
        List newDefaultObjFormatsInCell = new ArrayList();

        // Keeps source order, so the cell format at position n stays at position n; an empty
        // source list gives an empty list.
        for ( Iterator iterator = defaultObjFormatsInCell.iterator(); iterator.hasNext(); )
        {
            ObjectInGridFormatOptions objectInGridFormatOption =
                (ObjectInGridFormatOptions)iterator.next();

            newDefaultObjFormatsInCell.add(
                    convertObjectInGridFormatOptions( objectInGridFormatOption ) );
        }

        crossTabObjectAttributes.C( newDefaultObjFormatsInCell );

        return crossTabObjectAttributes;
    }

    /**
     * Returns a new list holding one converted pair per source format, in the same order; an empty
     * input gives an empty list.
     */
    private List<b> convertFormats( List<TextandFieldLabelInGridFormat> formats )
    {
        List<b> convertedList = new ArrayList<b>();

        for ( TextandFieldLabelInGridFormat format: formats )
        {
            convertedList.add( convertTextandFieldLabelInGridFormat( format ) );
        }

        return convertedList;
    }


    /**
     * Walks every index i from 0 to the count of LineInGridType values, reading the source options
     * for LineInGridType.fromValue(i) and storing the converted copy under ZD._A.B(i). Both
     * enumerations must therefore line up by index: for i = 2, the options read for fromValue(2)
     * are stored under ZD._A.B(2).
     */
    private ZD convertToV12GridObjectFormattingOptions( GridObjectFormattingOptions oldGridObjectFormattingOptions )
    {
        ZD newGridObjectFormattingOptions = new ZD();

        for( int i = 0; i < LineInGridType.values().length; i++ )
        {
            LineInGridObjectOptions lineInGridObjectOptions =
                oldGridObjectFormattingOptions.getLineInGridObjectOptions( LineInGridType.fromValue( i ) );

            aG newLineInGridObjectOptions =
                convertToLineInGridObjectOptions( lineInGridObjectOptions );

            newGridObjectFormattingOptions.A( ZD._A.B( i ), newLineInGridObjectOptions );
        }

        return newGridObjectFormattingOptions;
    }

    /**
     * Builds the target options from width, converted line style, colour and draw flag, in that
     * argument order; the source options must be non-null.
     */
    private aG convertToLineInGridObjectOptions( LineInGridObjectOptions lineInGridObjectOptions )
    {
        return new aG(
            lineInGridObjectOptions.getWidth(),
            V12PrimitivesBackward.convertLineStyleBkwd( lineInGridObjectOptions.getStyle() ),
            lineInGridObjectOptions.getColor(),
            lineInGridObjectOptions.getIsDraw() );
    }

    /**
     * convert the groups in the dimension indicated by isRow flag
     * @param crosstabDef CrossTabObject
     * @param obj EH
     * @throws Exception
     */
    private void convertCrosstabGroups( CrossTabObject crosstabDef, EH obj, boolean isRow, boolean isInSuppressedSection )
        throws Exception
    {
        // convert the groups
        final int nGroups = isRow ? crosstabDef.getNRowGroups() : crosstabDef.getNColumnGroups();
        // Target levels are i + 1 because level 0 is written by convertGrandTotalColumns; for
        // example the second row group, i = 1, is written to level 2.
        for ( int i = 0; i < nGroups; ++i )
        {
            GridGroup gridGroup = isRow ? crosstabDef.getNthRowGroup( i ) :
                                          crosstabDef.getNthColumnGroup( i );
            // Each group must have a group condition; its condition field is converted through the
            // shared converter before being set as the grouping field.
            FieldDefinition field = gridGroup.getGroupCondition().getConditionField();
            GF cmd = Q.A( obj, v12RptDefConv.convertFieldDefinitionBkwd( field ),
                                                      i + 1, isRow, isInSuppressedSection);
            if ( null != cmd )
            {
                rptDocument12.A( cmd );
            }

            // group header, footer color
            cmd = xF.A( obj, gridGroup.getBackColour(), i + 1, isRow, isInSuppressedSection);
            // The group's back colour goes to the same level as its field; a null command leaves
            // the colour unchanged.
            if ( null != cmd )
            {
                rptDocument12.A( cmd );
            }
        }
    }


    /**
     * Walks rows or columns by getNRows or getNColumns, not by the group counts, and copies each
     * one's grid vertical and horizontal gaps onto the header obj holds at that index. obj.D(i,
     * isRow) is checked first; a false result throws GeneralException with key
     * InvalidGridGroupIndex and the index as parameter, which convertOneCrossTabObject catches.
     */
    private void convertCrosstabGroupGridGaps( CrossTabObject crosstabDef, EH obj, boolean isRow, boolean isInSuppressedSection )
    {
        final int count = isRow ? crosstabDef.getNRows() : crosstabDef.getNColumns();
        for ( int i = 0; i < count; ++i )
        {
            // Each source row or column is cast to GridGroup to reach its gap values.
            GridGroup grpRef = isRow ? (GridGroup) crosstabDef.getNthRow( i ) :
                                       (GridGroup) crosstabDef.getNthColumn( i );
            if (!obj.D( i, isRow ) )
            {
                Object[] param = {new Integer(i)};
                throw new GeneralException( "JRC00000948","",ReportDefinitionResources.getFactory(), "InvalidGridGroupIndex",  param);
}

            // £ gives the row header and ¢ the column header at index i, the same accessors that
            // convertCellGaps and convertIndividualObjectProperties use.
            _I gridRow = isRow ? obj.£( i ) :
                                          obj.¢( i );

            gridRow.G( grpRef.getGridVerticalGap() );
            gridRow.B( grpRef.getGridHorizontalGap() );
        }
    }

    /**
     * convert the HorizontalCellGap and VerticalCellGap of each row/column
     * @param crosstabDef CrossTabObject
     * @param obj EH
     * @throws Exception
     */
    private void convertCellGaps( CrossTabObject crosstabDef, EH obj )
        throws Exception
    {
        // Sets the horizontal and vertical cell gaps of every row header, then every column
        // header, in one call per header.
        int nRows = crosstabDef.getNRows();
        for ( int i = 0; i < nRows; ++i )
        {
            GridGroup nthRow = (GridGroup) crosstabDef.getNthRow( i );

            _I setHeader = obj.£( i );
            // Horizontal gap is passed first and vertical second.
            setHeader.A( nthRow.getHorizontalGap(), nthRow.getVerticalGap() );
        }

        int nColumns = crosstabDef.getNColumns();
        for ( int i = 0; i < nColumns; ++i )
        {
            GridGroup nthCol = (GridGroup) crosstabDef.getNthColumn( i );

            _I setHeader = obj.¢( i );
            setHeader.A( nthCol.getHorizontalGap(), nthCol.getVerticalGap() );
        }
    }

    /**
     * convert the group alias in the dimension indicated by isRow flag
     * @param crosstabDef CrossTabObject
     * @param obj EH
     * @throws Exception
     */
    private void convertCrosstabGroupAlias( CrossTabObject crosstabDef, EH obj,
                                            boolean isRow, boolean isInSuppressedSection )
        throws Exception
    {
        // convert the group alias
        final int nGroups = isRow ? crosstabDef.getNRowGroups() : crosstabDef.getNColumnGroups();
        // Each alias is written to level i + 1, the level its group was added to; a null command
        // leaves that alias unset.
        for ( int i = 0; i < nGroups; ++i )
        {
            GridGroup gridGroup = isRow ? crosstabDef.getNthRowGroup( i ) :
                                          crosstabDef.getNthColumnGroup( i );

            GF cmd = aD.A( obj, gridGroup.getGroupAlias(), i + 1, isRow, isInSuppressedSection);
            if ( null != cmd )
            {
                rptDocument12.A( cmd );
            }
        }
    }

    /**
     * convert the group options in the dimension indicated by isRow flag
     * @param crosstabDef CrossTabObject
     * @param obj EH
     * @throws Exception
     */
    private void convertCrosstabGroupOptions( CrossTabObject crosstabDef, EH obj, boolean isRow, boolean isInSuppressedSection )
        throws Exception
    {
        // convert the group options
        final int nGroups = isRow ? crosstabDef.getNRowGroups() : crosstabDef.getNColumnGroups();
        for ( int i = 0; i < nGroups; ++i )
        {
            IGroupOptions newGroupOptions = isRow ? crosstabDef.getNthRowGroupOptions( i ) :
                                          crosstabDef.getNthColumnGroupOptions( i );
            // convertGroupOptions receives the options obj currently holds at position i (Ô for
            // rows, Ø for columns) and returns them combined with the source settings, which the
            // command then applies at level i + 1.
            M_2 cmd = $F.A( obj, convertGroupOptions( newGroupOptions,
                                              isRow ? obj.Ô( i ) : obj.Ø( i ) ), i + 1,
                                              isRow, isInSuppressedSection);
            if ( null != cmd )
            {
                // The heading and map updates below run only when a command was produced and
                // applied.
                rptDocument12.A( cmd );

                // convert name field in OLAP
                tE newGrpOption = isRow ?
                                obj.Ô( i ) : obj.Ø( i );
                // Options are read again from obj after the command rather than reusing the value
                // passed in, so the heading and the map entry use what obj holds now; without a
                // group name field the heading is left untouched.
                if ( newGroupOptions.getGroupNameField() != null )
                {
                    newGrpOption.ڞ().b( newGroupOptions.getGroupNameField().getHeadingText() );
                }

                // add newGrpOption and oldGroupOptions to map
                v12RptDefConv.updateNewToOldFieldMapForGroupOptions( newGrpOption, newGroupOptions );
            }
        }
    }

    /**
     * convert summaries of the crosstab
     * @param crosstabDef CrossTabObject
     * @param crosstabObj EH
     * @param isInSuppressedSection boolean
     * @throws KA
     * @throws Exception
     */
    private void convertCrosstabSummaries( CrossTabObject crosstabDef, EH crosstabObj, boolean isInSuppressedSection )
        throws KA, Exception
    {
        // Works in two passes: the definition's indexed summaries are converted and placed on the
        // object at their source index, then calculated summaries are only created and mapped,
        // never placed.
        final GridObjectDefinition def = crosstabDef.getDefinition();

        // first convert summary fields in the reportObjectDefinition
        final int count = def.getNSummaries();
        for ( int i = 0; i < count; ++i )
        {
            SummaryFieldDefinition summaryField =
                (SummaryFieldDefinition) def.getNthSummaryField( i );

            // Place-holder summary field is already available in OLAP-Grid
            if ( summaryField.getSummaryOperation() == SummaryOperation.placeHolderOperation )
            {
                // Skipping does not renumber: later summaries keep their source index, so with a
                // place-holder at 0 the next summary is placed at index 1.
                continue;
            }

            // convertCrosstabSummary returns null both for embedded summary formulas and for
            // results whose х() is K.F; either case is routed to convertEmbeddedSummary here.
            DE newSummary = convertCrosstabSummary( summaryField, crosstabObj );
            if ( newSummary == null )
            {
                // Embedded summary
                convertEmbeddedSummary( crosstabObj, summaryField, i, isInSuppressedSection );
            }
            else
            {
                // Normal summary
                _H summaryCmd = _H.A( crosstabObj, newSummary, i, isInSuppressedSection );
                // A normal summary is placed on the object at index i; a null command places
                // nothing.
                if ( null != summaryCmd )
                {
                    rptDocument12.A( summaryCmd );
                }
            }
        }

        // now convert calculated summaries
        final Iterator iter = def.getAllCalculatedSummaries().iterator();
        while ( iter.hasNext() )
        {
            SummaryFieldDefinition summaryField =
                (SummaryFieldDefinition) iter.next();

            // The returned summary is discarded; the call matters only for creating the summary
            // and recording its map entry.
            convertCrosstabSummary( summaryField, crosstabObj );
        }
    }

    /**
     * convert one summary
     * @param summaryField SummaryFieldDefinition
     * @param newObjLite EH
     */
    private DE convertCrosstabSummary( SummaryFieldDefinition summaryField, EH newObjLite )
    {
        // Returns null for an embedded summary formula or for a result whose х() is K.F. Otherwise
        // it creates the summary through fieldManager12 from both converted fields, the converted
        // operation, the operation parameter, the converted type and the second group level,
        // records the mapping and returns it.
        final FieldDefinition summarizedField = summaryField.getSummarizedField();
        final FieldDefinition secondSummarizedField = summaryField.getSecondSummarizedField();
        // The cast to FormulaFieldDefinition is evaluated only when the operation is noOperation,
        // because of the short-circuit; a noOperation summary over a non-formula field would throw
        // ClassCastException.
        if ( summaryField.getSummaryOperation() == SummaryOperation.noOperation &&
             ((FormulaFieldDefinition) summarizedField).isEmbeddedSummaryFormula() )
        {
            // Ignore embedded summary formulas, those will be converted later.
            return null;
        }
        jG newSummarizedField1 =
                (jG) v12RptDefConv.convertFieldDefinitionBkwd( summarizedField );

        // The second summarized field goes through the same conversion as the first, and both
        // results are cast to jG.
        jG newSummarizedField2 =
                (jG) v12RptDefConv.convertFieldDefinitionBkwd( secondSummarizedField );

        // convert summary parameters
        K newSummaryOperation =
            V12PrimitivesBackward.convertSummaryOperationBkwd( summaryField.getSummaryOperation() );

        gB._A newSummaryType =
            V12PrimitivesBackward.convertSummaryTypeBkwd( summaryField.getSummaryType() );

        // Argument order matters: object, first field, operation, second field, parameter, type,
        // second group level for percentage.
        final DE newSummary = fieldManager12.A( newObjLite, newSummarizedField1,
                newSummaryOperation, newSummarizedField2, summaryField.getSummaryOperationParameter(),
                newSummaryType, summaryField.getSecondGroupLevelForPercentage() );

        // ignore summaries whose operation is K.F
        if ( newSummary.х() == K.F )
        {
            // Dropped results get no map entry, so later lookups through the shared map will not
            // find them.
            return null;
        }
        //  add newSummary and oldSummary to map
        v12RptDefConv.updateNewToOldFieldMap( summaryField, newSummary );

        // Only summaries returned to the caller are mapped to their source definitions.
        return newSummary;
    }

    /**
     * Embedded summary formula. Convert the summary operation part
     * in the formula, with special treatment for the summary item
     * of the summary operation field.
     * @param newObjLite EH
     * @param summaryField SummaryFieldDefinition
     * @param index final int
     * @param isInSuppressedSection boolean
     * @throws KA
     * @throws Exception
     */
    private void convertEmbeddedSummary( EH newObjLite, SummaryFieldDefinition summaryField,
        final int index, boolean isInSuppressedSection )
        throws KA, Exception
    {
        // Instead of summarizing the original formula field, a new formula item named after it is
        // created with rD._B.p and tied to newObjLite; that item is summarized, placed at the
        // given index, and only then filled with the converted formula text.
        final FieldDefinition summarizedField = summaryField.getSummarizedField();

        // create the summary item in new formula
        final TC newSummaryItem = fieldManager12.A(
                        summarizedField.getName(),
                        rD._B.p, newObjLite );

        // create new summary
        assert ( summaryField.getSecondSummarizedField() == null ) :
            "Embedded summary should not need second summarized field";
        // Always null here; the assertion above checks the source only when assertions are
        // enabled, and any second field is otherwise ignored.
        jG newSummarizedField2 = null; // since there is no need

        final K newSummaryOperation =
            V12PrimitivesBackward.convertSummaryOperationBkwd( summaryField.getSummaryOperation() );

        gB._A newSummaryType =
            V12PrimitivesBackward.convertSummaryTypeBkwd( summaryField.getSummaryType() );

        // Same argument order as in convertCrosstabSummary, with the new item standing in for the
        // summarized field.
        final DE newSummary = fieldManager12.A( newObjLite, newSummaryItem,
            newSummaryOperation, newSummarizedField2, summaryField.getSummaryOperationParameter(),
            newSummaryType, summaryField.getSecondGroupLevelForPercentage() );

        // add summary on OLAP-Grid
        JD summarySetting = JD.A(
            newObjLite, newSummary, newSummaryItem, index, isInSuppressedSection );
        // The placement command carries both the summary and its item; a null command leaves the
        // summary unplaced, but the formula and the map entry are still written below.
        if ( null != summarySetting )
        {
            rptDocument12.A( summarySetting );
        }

        // build formula in summary item
        FormulaFieldDefinition formulaField = (FormulaFieldDefinition) summarizedField;
        // The summarized field is cast to FormulaFieldDefinition, as convertCrosstabSummary's null
        // result for embedded formulas implies it is one.
        v12RptDefConv.convertFormula( formulaField, newSummaryItem );

        //  add newSummary and oldSummary to map
        v12RptDefConv.updateNewToOldFieldMap( summaryField, newSummary );
    }

    /**
     * Convert grand total header/footer for the dimension indicated by
     * the isRow flag
     * @param crosstabDef CrossTabObject
     * @param crosstabObj EH
     * @param isRow boolean
     * @throws KA
     */
    private void convertGrandTotalColumns( CrossTabObject crosstabDef, EH crosstabObj, boolean isRow, boolean isInSuppressedSection )
        throws KA
    {
        // get the GridGroup and SetHeader objects having grand total
        final GridGroup group = crosstabDef.getGroup( 0, isRow );

        // grand total header, footer color
        final GF cmd = xF.A( crosstabObj, group.getBackColour(), 0, isRow, isInSuppressedSection);
        // Level 0 of each dimension holds the grand total: its back colour is set here, and the
        // header returned by crosstabObj.C(0, isRow) supplies the field and text objects, each of
        // which may be null and is then skipped.
        if ( null != cmd )
        {
            rptDocument12.A( cmd );
        }

        final _I grdTotHeader = crosstabObj.C( 0, isRow );
        final hG fieldObj = grdTotHeader.J();
        final __ textObj = grdTotHeader.B();

        // grand total field object
        if ( null != fieldObj )
        {
            // The field object takes the full rectangle of the source group; for a group rect of
            // left 0, top 0, right 1440 and bottom 300, reportObjRect spans the same four edges.
            h reportObjRect =
                new h( group.getRect().getLeft(), group.getRect().getTop(),
                                                     group.getRect().getRight(), group.getRect().getBottom() );
            final GF convertObj = KF.A(
                    rptDocument12, fieldObj, reportObjRect,
                    null, null, isInSuppressedSection );
            if ( null != convertObj )
            {
                rptDocument12.A( convertObj );
            }
        }

        // grand total text object
        if ( null != textObj )
        {
            // The text object keeps its current point textObj.ĳ() and takes only its width and
            // height from the group's text label size, so only its size changes.
            h reportObjRect =
                    new h( textObj.ĳ(), new HA(group.getTextLabelWidth(), group.getTextLabelHeight() ) );
            final GF convertObj = KF.A(
                    rptDocument12, textObj, reportObjRect, null, null, isInSuppressedSection );
            if ( null != convertObj )
            {
                rptDocument12.A( convertObj );
            }
        }
    }

    /**
     * Convert individual objects or (cells and label corners)
     * @param crossObj CrossTabObject
     * @param obj EH
     * @throws KA
     */
    private void convertIndividualObjectProperties(
                           CrossTabObject crossObj, EH obj, boolean isInSuppressedSection )
        throws KA
    {
        // Makes three passes over obj: row headers, column headers, then every row-by-column cell;
        // label corners are left alone. Source rows and columns are cast to CrossTabRow and
        // CrossTabColumn and target headers to XG and NE, so a header of another type throws
        // ClassCastException.
        final int nRows = crossObj.getNRows();
        final int nCols = crossObj.getNColumns();
        int r, c, i;

        // row labels
        for ( r = 0; r < nRows; ++r )
        {
            CrossTabRow oldRow = (CrossTabRow) crossObj.getNthRow( r );
            XG newRow = (XG) obj.£( r );

            // Missing field or text labels on either side are skipped by the helpers, not
            // reported.
            convertFieldObject( oldRow.getFieldLabel(), newRow.J(), isInSuppressedSection );
            convertTextObject( oldRow.getTextLabel(), newRow.B(), isInSuppressedSection );

            final int nSummaries = oldRow.getNSummarizedFieldLabels();
            assert ( nSummaries == oldRow.getNSummarizedFieldLabels() );
            for ( i = 0; i < nSummaries; ++i )
            {
                // Summarized-field labels are matched by position i and each source label is cast
                // to TextObject.
                convertTextObject(
                    (TextObject) oldRow.getNthSummarizedFieldLabel( i ),
                    newRow.X( i ), isInSuppressedSection );
            }
        }


        // column labels
        for ( c = 0; c < nCols; ++c )
        {
            CrossTabColumn oldCol = (CrossTabColumn) crossObj.getNthColumn( c );
            NE newCol = (NE) obj.¢( c );

            // Column headers get the same treatment as rows, with R instead of X for the
            // summarized-field labels.
            convertFieldObject( oldCol.getFieldLabel(), newCol.J(), isInSuppressedSection );
            convertTextObject( oldCol.getTextLabel(), newCol.B(), isInSuppressedSection );

            final int nSummaries = oldCol.getNSummarizedFieldLabels();
            assert ( nSummaries == oldCol.getNSummarizedFieldLabels() );
            for ( i = 0; i < nSummaries; ++i )
            {
                convertTextObject(
                    (TextObject)oldCol.getNthSummarizedFieldLabel( i ),
                    newCol.R( i ), isInSuppressedSection );
            }
        }

        // Label corners are auto-created

        // cells
        for ( r = 0; r < nRows; ++r )
        {
            for ( c = 0; c < nCols; ++c )
            {
                // Visits every pair, so 2 rows and 3 columns give 6 cells.
                GridCell oldCell = crossObj.getCell( r, c );
                DH newCell = obj.M( r, c );
                assert ( ( null != oldCell ) && ( null != newCell ) );
                // With assertions disabled, a missing cell on either side is skipped instead of
                // failing.
                if ( ( null != oldCell ) && ( null != newCell ) )
                {
                    final int nSummaries = oldCell.getNSummaries();
                    for ( i = 0; i < nSummaries; ++i )
                    {
                        // The cell's i-th summary field is matched to the target cell's i-th field
                        // object.
                        convertFieldObject( oldCell.getNthField( i ),
                                            newCell.E( i ), isInSuppressedSection );
                    }
                }
            }
        }
    }

    /**
     * Convert field object
     *
     * @param oldObj FieldObject
     * @param newObj hG
     * @throws KA
     */
    private void convertFieldObject( FieldObject oldObj, hG newObj,
                                     boolean isInSuppressedSection )
        throws KA
    {
        // protect against no such field objects
        if ( ( null == oldObj ) || ( null == newObj ) )
        {
            // A missing object on either side is not an error; neither bounds nor properties are
            // touched.
            return;
        }

        // Bounds are set before the remaining properties are converted through the shared
        // converter.
        changeBounds( oldObj, newObj, isInSuppressedSection );
        v12RptDefConv.convertFieldObject( oldObj, newObj );
    }

    /**
     * convert help text
     * @param oldObj TextObject
     * @param newObj __
     * @throws KA
     */
    private void convertTextObject( TextObject oldObj, __ newObj,
                                    boolean isInSuppressedSection )
        throws KA
    {
        // protect against no such help text
        if ( ( null == oldObj ) || ( null == newObj ) )
        {
            // A missing object on either side is silently skipped, like in convertFieldObject.
            return;
        }

        // Same order as for field objects: bounds first, then the shared text conversion.
        changeBounds( oldObj, newObj, isInSuppressedSection );
        v12RptDefConv.convertTextObject( oldObj, newObj );
    }

    private void changeBounds( ReportObject oldObj, hA newObj,
                         boolean isInSuppressedSection )
        throws KA
    {
        // Keeps the target's current top-left point and takes only width and height from the
        // source content rect; with D = 100, C = 200, width 1440 and height 300, the rectangle
        // runs from (100, 200) to (1540, 500).
        h reportObjRect =
            new h( newObj.í().D,
                 newObj.í().C,
                 newObj.í().D + oldObj.getContentRect().getWidth(),
                 newObj.í().C + oldObj.getContentRect().getHeight()
           );

        final GF convertObj = KF.A(
                rptDocument12, newObj, reportObjRect, null, null, isInSuppressedSection );
        // The resulting command is handed to rptDocument12 directly, without the null check used
        // elsewhere in this class.
        rptDocument12.A( convertObj );
    }

    /**
     * Determine the v12 options for one group
     *
     * @param oldGroupOptions old group option
     * @param newGroupOptions new group option
     * @return new group options attributes
     * @throws Exception
     */
    private tE convertGroupOptions( IGroupOptions oldGroupOptions, tE newGroupOptions )
        throws Exception
    {
        // Starts from the shared group-option conversion, then writes crosstab-specific settings
        // on top of it: group type, last date in period, suppression of the others group, labels
        // and totals, direction index pairs, grouping type, parent ID field and external hierarchy
        // missing-node behaviour, so these win over any same setting the shared step made.
        bA lightAttr =
            v12RptDefConv.convertGroupOption( oldGroupOptions, newGroupOptions );

        // group type
        lightAttr.B( V12PrimitivesBackward.convertGroupType( oldGroupOptions.getGroupType() ) );

        // show last date in period
        lightAttr.Þ( oldGroupOptions.getShowLastDateInPeriod() );

        // suppress others group
        lightAttr.Ý( oldGroupOptions.getSuppressOthersGroup() );

        // suppress row/column labels
        lightAttr.ß( oldGroupOptions.getSuppressRowColumnLabels() );

        // suppress row/column totals
        lightAttr.à( oldGroupOptions.getSuppressRowColumnTotals() );

        // crosstab direction index pairs
        lightAttr.B( V12PrimitivesBackward.convertIntegerPairArray(
                oldGroupOptions.getCrosstabDirectionIndexPairs() ) );

        // group grouping type
        lightAttr.A( S.A( oldGroupOptions.getGroupingType().value() ) );

        // convert Parent ID Field
        lightAttr.X( v12RptDefConv.convertFieldDefinitionBkwd( oldGroupOptions.getParentIDField() ) );

        // convert ExternalHierarchyMissingNodeBehaviour
        lightAttr.Ė( oldGroupOptions.getExternalHierarchyMissingNodeBehaviour() );

        // The bA built above is returned as the tE that the group-options command expects.
        return lightAttr;
    }

    /**
     * Converts the text format and the field format of one label pair through
     * convertObjectInGridFormatOptions and pairs them, text first.
     */
    private b convertTextandFieldLabelInGridFormat( TextandFieldLabelInGridFormat textandFieldLabelInGridFormat )
    {
        GC textObjectFormat = convertObjectInGridFormatOptions(
                                  textandFieldLabelInGridFormat.getTextFormat() );
        GC fieldObjectFormat = convertObjectInGridFormatOptions(
                                   textandFieldLabelInGridFormat.getFieldFormat() );

        return new b( textObjectFormat, fieldObjectFormat );
    }

    private GC convertObjectInGridFormatOptions( ObjectInGridFormatOptions objectInGridFormatOptions )
    {
        final AdornmentProperties oldAdornmentProperties = objectInGridFormatOptions.getAdornmentProperties();
        final AdornmentPropertiesEnum[] borderEnums =
            AdornmentPropertiesEnum.values();

        final Set borderSet = SG.צ;

        final List borderCommands = new LinkedList();
        V12ReportDefBackwardConverter.convertFormatProperties(
                    v12Converter, oldAdornmentProperties, borderEnums, borderCommands, borderSet);

        final FontColourProperties oldFontColourProperties = objectInGridFormatOptions.getFontColourProperties();
        final FontColourPropertiesEnum[] fontColourPropertiesEnums = FontColourPropertiesEnum.values();
        final Set fontSet = bG.ر;
        final List fontCommands = new LinkedList();
        V12ReportDefBackwardConverter.convertFormatProperties( v12Converter, oldFontColourProperties,
                                             fontColourPropertiesEnums, fontCommands, fontSet);

        final AlignmentType oldHorizontalAlignment = objectInGridFormatOptions.getHorizontalAlignment();
        final VerticalAlignmentType oldVerticalAlignment = objectInGridFormatOptions.getVerAlignment();
        // The style object is fetched from rptDocument12 on each call rather than cached.
        final D_2 style =
            this.rptDocument12.Ù().ट();


        // The result combines a new SG, the converted horizontal alignment, a bG over the
        // document's style with true, and the converted vertical alignment, in that argument
        // order.
        return new GC(
            new SG(), V12PrimitivesBackward.convertAlignmentTypeBkwd( oldHorizontalAlignment ),
            new bG( style, true ), V12PrimitivesBackward.convertVerAlignmentTypeBkwd( oldVerticalAlignment ) );
    }

    /**
     * convert calculated members, the group name formula, insert condition formula and
     * the group value formula
     * @param crosstabDef
     * @param obj
     * @param isInSuppressedSection
     * @throws Exception
     */
    private void convertCalculatedMembers( CrossTabObject crosstabDef,
                                           EH obj,
                                           boolean isInSuppressedSection )
        throws Exception
    {
        // The crosstab's definition must be a CrossTabDefinition; any other type throws
        // ClassCastException here.
        CrossTabDefinition ctd = (CrossTabDefinition)(crosstabDef.getDefinition());

        // Calculated members are added to this collection held by obj, one per source member, in
        // source order.
        FF ctCalcMember = obj.ə();

        for ( int i = 0; i < ctd.getNCalculatedMembers(); i++ )
        {
            // source calculated member
            CalculatedMemberDefinition calcMember = ctd.getNthCalculatedMember( i );
            // v12 calculated member
            eF calculatedMember = new eF( obj );

            // The document locale is passed to each formula item created for this member.
            Locale locale = rptDocument12.µ();

            //description
            calculatedMember.B( calcMember.getDescription() );

            // group level
            calculatedMember.B( calcMember.getGroupLevel() );

            //insert after
            calculatedMember.B( calcMember.getInsertAfter() );

            // row/column
            calculatedMember.A( calcMember.isRow() );

            // new item in formula
            TC groupNameFormulaItem = calculatedMember.B( fieldManager12, locale );

            // The group value item is created with the value type of the source group value
            // formula, so that formula must be non-null.
            TC groupValueFormulaItem = calculatedMember.A( fieldManager12, calcMember.getGroupValueFormula().getFormulaValueType(), locale );

            TC condFormulaItem = calculatedMember.A( fieldManager12,  locale );

            // Group name, group value and condition items are attached to the member before any
            // formula text is written into them.
            calculatedMember.A( groupNameFormulaItem );

            calculatedMember.C( groupValueFormulaItem );

            calculatedMember.B( condFormulaItem );

            // value formula item array
            int nValueFormulas = calcMember.getNValueFormulas();

            // One item per value formula, stored at the same index j as in the source.
            for (int j = 0; j < nValueFormulas; j++ )
            {
                FormulaFieldDefinition valueForm = calcMember.getNthValueFormula( j );

                TC valFormulaItem = calculatedMember.B( fieldManager12, valueForm.getFormulaValueType(), locale );

                calculatedMember.A( j, valFormulaItem );
            }


            // The member is added to obj's collection before its formula bodies are converted
            // below.
            ctCalcMember.A( calculatedMember );

            // name formula
            v12RptDefConv.convertFormula( calcMember.getGroupNameFormula(), groupNameFormulaItem );

            // group value formula
            v12RptDefConv.convertFormula( calcMember.getGroupValueFormula(), groupValueFormulaItem );

            // condition formula
            v12RptDefConv.convertFormula( calcMember.getInsertConditionFormula(), condFormulaItem );

            // The value items are read back by index j, matching the positions they were stored at
            // in the first loop.
            for ( int j = 0; j < calcMember.getNValueFormulas(); j++ )
            {
                FormulaFieldDefinition calcMemValForm = calcMember.getNthValueFormula( j );
                v12RptDefConv.convertFormula( calcMemValForm, calculatedMember.A( j ) );
            }
        }
    }

    /**
     * Returns null until convert has run, or when insertion or the lookup in convert threw.
     */
    public EH getCrosstabObject12()
    {
        return crosstabObject12;
    }

}
