/*
 * Writes a crosstab grid object as XML through the helper. writeCrossTab emits a CrossTab element
 * named after the object and fills it in a fixed order: row group headers, column group headers,
 * optional summary field labels, then data cells. Each section method reads the crosstab
 * definition (group counts, summary count, summary arrangement, label visibility) to find where
 * its region starts in the grid, then walks cells by row and column index. Group nesting is
 * rebuilt from each header cell's group level: a rising level opens nested group elements and a
 * falling level closes them. All output goes through helper.write in call order, so element
 * nesting depends entirely on the sequence of writes.
 */
package com.dranetor.reports.exporters.xml.formatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.recordcontentmodel.IRCMCrossTabObjectDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMFieldObject;
import com.dranetor.reports.recordcontentmodel.IRCMGridCell;
import com.dranetor.reports.recordcontentmodel.IRCMGridObject;
import com.dranetor.reports.recordcontentmodel.IRCMTextObject;

import java.io.IOException;

/**
 * Holds no per-export state beyond its two collaborators, so one instance can format any number of
 * crosstabs one after another, as long as calls are not interleaved on the same helper.
 */
public class XmlCrosstabObjectFormatter {

    // XML tag and attribute names
    private final static String attrName = "Name";
    /**
     * Element names are concatenated directly into markup, so they must stay valid XML names
     * without escaping.
     */
    private final static String crossTabTag = "CrossTab";
    private final static String rowGroupsTag = "RowGroups";
    private final static String columnGroupsTag = "ColumnGroups";
    private final static String rowGroupTag =  "RowGroup";
    private final static String columnGroupTag = "ColumnGroup";
    private final static String rowTotalTag = "RowTotal";
    private final static String columnTotalTag = "ColumnTotal";
    private final static String rowNumberAttr = "RowNumber";
    private final static String columnNumberAttr = "ColumnNumber";
    private final static String cellsTag = "Cells";
    private final static String cellTag = "Cell";
    private final static String cellValueTag = "CellValue";
    private final static String indexAttr = "Index";
    private final static String valueTag = "Value";
    private final static String formattedValueTag = "FormattedValue";
    private final static String summaryFieldLabelsTag = "SummaryFieldLabels";
    private final static String summaryFieldLabelTag = "SummaryFieldLabel";
    /**
     * Same text as indexAttr; writeSummaryFieldLabels and writeCells use this name, while
     * writeCellValue uses indexAttr.
     */
    private final static String indexAttrName = "Index";
    private final static String rowNumberAttrName = "RowNumber";
    private final static String columnNumberAttrName = "ColumnNumber";
    
    // objects used by this class
    private XmlExportFormatter exportFormatter = null;
    /**
     * exportFormatter supplies formatted and typed field values for writeCellValue, while helper
     * does all escaping and every output write.
     */
    private XmlExportHelper helper = null;
    

    /**
     * Only stores the collaborators; nothing is written until a write method is called.
     */
    public XmlCrosstabObjectFormatter( XmlExportFormatter exportFormatter, XmlExportHelper helper ) {
        this.exportFormatter = exportFormatter;
        this.helper  = helper;
    }
    
    /**
     * Each of RowGroups and ColumnGroups gets one outer group element opened here, so the nested
     * group elements written by writeRowGroups and writeColumnGroups sit inside it.
     */
    public void writeCrossTab( IRCMGridObject crosstab ) throws IOException, CrystalException {
        StringBuilder tag = new StringBuilder();
        
        // Begin <CrossTab>
        tag.append( "<" + crossTabTag + " " );
        // The name goes into an attribute and is passed through escapeXml, whereas element text
        // elsewhere uses helper.escape.
        tag.append( attrName + "=\"" + helper.escapeXml( crosstab.getObjectName() ) + "\">\r\n" );
        helper.write( tag.toString() );
        
        // <RowGroups>
        helper.write( "<" + rowGroupsTag + ">\r\n" );
        helper.write( "<" + rowGroupTag + ">\r\n" );
        this.writeRowGroups( crosstab );
        helper.write( "</" + rowGroupTag + ">\r\n" );
        helper.write( "</" + rowGroupsTag + ">\r\n" );
        
        // <ColumnGroups>
        helper.write( "<" + columnGroupsTag + ">\r\n" );
        helper.write( "<" + columnGroupTag + ">\r\n" );
        this.writeColumnGroups( crosstab );
        helper.write( "</" + columnGroupTag + ">\r\n" );
        helper.write( "</" + columnGroupsTag + ">\r\n" );
        
        // <SummaryFieldLabels>
        this.writeSummaryFieldLabels( crosstab );
        
        // <Cells>
        helper.write( "<" + cellsTag + ">\r\n" );
        this.writeCells( crosstab );
        helper.write( "</" + cellsTag + ">\r\n" );
        
        // End <CrossTab>
        helper.write( "</" + crossTabTag + ">\r\n" );
    }
    

    /**
     * Walks the grid rows below the column header area. In each row it scans the row-header
     * columns from left to right for the first cell that has a group level, adjusts the open
     * RowGroup elements to that level, and writes a RowTotal for the cell. It assumes
     * writeCrossTab has already opened the enclosing RowGroups and RowGroup elements.
     */
    public void writeRowGroups( IRCMGridObject crosstab ) throws IOException, CrystalException {
        IRCMCrossTabObjectDefinition def = (IRCMCrossTabObjectDefinition)crosstab.getGridObjectDefinition();
        int nNumericColGroups = def.getNColumnGroups();
        int nNumericRowGroups = def.getNRowGroups();
        
        // Count at least one group in each direction
        if( nNumericColGroups < 1 )
            nNumericColGroups = 1;
        if( nNumericRowGroups < 1 )
            nNumericRowGroups = 1;
        
        // Despite its name this holds the grid's row count and bounds the outer row loop.
        int nXNCols = crosstab.getNRows();
        int nRow = 0;
        int nCol = 0;
        int nCurLevel = 0;
        int nLastLevel = 0;
        boolean bRowTotalsAtTop = def.getRowTotalsOnTop();
        int sumArrangement = def.getSummarizedFieldArrangement();
        // Row headers begin below the column-group header rows; for example, with 2 column groups
        // this starts at grid row 2.
        int rowsStartIndex = nNumericColGroups;
        int nRowTotalNums = 0;
        
        // Arrangement 0 with labels shown puts a label row under the column headers, so one more
        // row is skipped; with 2 column groups the scan then starts at row 3.
        if(     sumArrangement == 0 &&
                def.getShowSummarizedFieldLabel()   ) {
            ++rowsStartIndex;
        }

        for( nRow = rowsStartIndex; nRow < nXNCols; nRow++ ) {
            for( nCol = 0; nCol < nNumericRowGroups; nCol++ ) {
                // Only columns 0 to nNumericRowGroups-1 hold row headers, so data columns are
                // never examined here.
                IRCMGridCell cell = crosstab.getCell( nRow, nCol );
                if( cell == null )
                    continue;
                
                // -1 marks a cell without group level
                if(cell.getGroupLevel() == -1)
                    continue;                    

                // nCurLevel takes the previous header's level and nLastLevel the current one; both
                // start at 0, so the first header opens groups from level 0.
                nCurLevel = nLastLevel;
                nLastLevel = cell.getGroupLevel();
                // Rising level opens one RowGroup per step; going from level 1 to 3 opens two.
                // When the previous level was not 0 and totals are not on top, the current sibling
                // group is closed and a new one opened first.
                if( nCurLevel < nLastLevel ) {
                    if( nCurLevel != 0 && !bRowTotalsAtTop ) {
                        // close the rowgroup...
                        helper.write("</" + rowGroupTag + ">\r\n");
                        // ..and open a new one
                        helper.write("<" + rowGroupTag + ">\r\n");
                    }
                    // it starts at the next lowest group - 1
                    for( int nLevel = nCurLevel; nLevel < nLastLevel; nLevel++ ) {
                        // open a rowgroup
                        helper.write("<" + rowGroupTag + ">\r\n");
                    }    // While nLevel < nLastLevel
                }

                // Falling level closes one RowGroup per step; going from level 3 to 1 closes two.
                // With totals on top and a nonzero new level, the group at the new level is also
                // closed and reopened as a sibling.
                if( nCurLevel > nLastLevel ) {
                    for( int nLevel = nLastLevel; nLevel < nCurLevel; nLevel++ ) {
                        // close the rowgroup
                        helper.write("</" + rowGroupTag + ">\r\n");
                    }
                    if( nLastLevel != 0 && bRowTotalsAtTop ) {
                        // close the rowgroup...
                        helper.write("</" + rowGroupTag + ">\r\n");
                        // ..and open a new one
                        helper.write("<" + rowGroupTag + ">\r\n");
                    }
                }        

                // Two consecutive headers at the same intermediate level become sibling groups;
                // level 0 and the deepest level keep the current group open.
                if( nCurLevel == nLastLevel && nLastLevel != 0 && nLastLevel != nNumericRowGroups ) {
                    // close the rowgroup
                    helper.write("</" + rowGroupTag + ">\r\n");

                    // and open a new one
                    helper.write("<" + rowGroupTag + ">\r\n");
                }

                // Every level up to nNumericRowGroups, including 0, writes a RowTotal and ends
                // this row's scan; only a level above the group count lets the scan move to the
                // next column. RowNumber counts written totals (0, 1, 2, ...) and is not the grid
                // row index.
                if( nLastLevel == nNumericRowGroups ||
                    nLastLevel == 0 ) { // Grand total
                   
                    this.writeRowTotal( crosstab, nRow, nCol, nRowTotalNums++ );
                    break;
                } else if( nLastLevel < nNumericRowGroups ) {
                    // Just standard rows in headers. Insert the row totals
                    this.writeRowTotal( crosstab, nRow, nCol, nRowTotalNums++ );
                    break;
                }
                
            }
            // Go to the next row
        }
        
        // After the last row, one RowGroup is closed per level still open; if the last header had
        // level 2, two closing tags are written.
        int nLevel;
        for( nLevel = nLastLevel; nLevel >= 1; nLevel-- ) {
            // close the rowgroup
             helper.write("</" + rowGroupTag + ">\r\n");
        }
    }
    

    /**
     * Writes one RowTotal element with a RowNumber attribute. It re-fetches the cell from the grid
     * by index, and writes the escaped text only when that cell is a text object; any other cell
     * kind leaves the element empty.
     */
    private void writeRowTotal( IRCMGridObject crosstab, int rowIndex, int colIndex, int rowNum ) throws IOException, CrystalException {
        StringBuilder tag = new StringBuilder();      
        
        tag.append( "<" + rowTotalTag + " " );
        tag.append( rowNumberAttr + "=\"" + rowNum + "\">" );
        helper.write( tag.toString() );
        // Get the cell
        IRCMGridCell cell = crosstab.getCell( rowIndex, colIndex );
        if( cell instanceof IRCMTextObject ) {
            // What we have here is just a text object. This should be 
            // a row group text (and the row total in this case).
            String rowTotalName = ((IRCMTextObject)cell).getSimpleContent().getValueString();
            // Ok, write out the row total text.
            helper.write( helper.escape( rowTotalName ) );
        }
        helper.write( "</" + rowTotalTag + ">\r\n" );
    }

    /**
     * Column counterpart of writeRowTotal: writes ColumnTotal with a ColumnNumber attribute and
     * the escaped text of a text-object cell, or an empty element otherwise.
     */
    private void writeColumnTotal( IRCMGridObject crosstab, int rowIndex, int colIndex, int colNum ) throws IOException, CrystalException {
        StringBuilder tag = new StringBuilder();
        
        tag.append( "<" + columnTotalTag + " " );
        tag.append( columnNumberAttr + "=\"" + colNum + "\">" );
        helper.write( tag.toString() ); 
        IRCMGridCell cell = crosstab.getCell( rowIndex, colIndex );
        if( cell instanceof IRCMTextObject ) {
            // What we have here is just a text object. This should be 
            // a column group text (and the column total in this case).
            String colTotalName = ((IRCMTextObject)cell).getSimpleContent().getValueString();
            // Ok, write out the column total text.
            helper.write( helper.escape( colTotalName ) );
        }
        helper.write( "</" + columnTotalTag + ">\r\n" );
    }

    /**
     * Mirrors writeRowGroups with rows and columns swapped. It walks the grid columns to the right
     * of the row-header columns, scans the column-header rows from top to bottom for the first
     * cell with a group level, adjusts the open ColumnGroup elements, and writes a ColumnTotal for
     * that cell.
     */
    public void writeColumnGroups( IRCMGridObject crosstab ) throws IOException, CrystalException {
        IRCMCrossTabObjectDefinition def = (IRCMCrossTabObjectDefinition)crosstab.getGridObjectDefinition();
        int nNumericColGroups = def.getNColumnGroups();
        int nNumericRowGroups = def.getNRowGroups();
        
        // Count at least one group in each direction
        if( nNumericColGroups < 1 )
            nNumericColGroups = 1;
        if( nNumericRowGroups < 1 )
            nNumericRowGroups = 1;
        
        // Here the name matches its use: this holds the grid's column count.
        int nXNCols = crosstab.getNColumns();
        int nRow = 0;
        int nCol = 0;
        int nCurLevel = 0;
        int nLastLevel = 0;
        boolean bColTotalsAtLeft = def.getColTotalsOnLeft();
        int sumArrangement = def.getSummarizedFieldArrangement();
        // Column headers begin right of the row-group header columns; with 2 row groups and labels
        // shown in arrangement 1 the scan starts at column 3.
        int colsStartIndex = nNumericRowGroups;
        int nRowTotalNums = 0;
        
        if(     sumArrangement == 1 &&
                def.getShowSummarizedFieldLabel()   ) {
            ++colsStartIndex;
        }

        for( nCol = colsStartIndex; nCol < nXNCols; nCol++ ) {
            for( nRow = 0; nRow < nNumericColGroups; nRow++ ) {
                IRCMGridCell cell = crosstab.getCell( nRow, nCol );
                if( cell == null )
                    continue;
                
                // -1 marks a cell without group level
                if(cell.getGroupLevel() != -1) { 
                    nCurLevel = nLastLevel;
                    nLastLevel = cell.getGroupLevel();
                    // Rising level opens one ColumnGroup per step. When the previous level was not
                    // 0 and totals are not on the left, the current sibling group is closed and
                    // reopened first.
                    if( nCurLevel < nLastLevel ) {
                        if( nCurLevel != 0 && !bColTotalsAtLeft ) {
                            // close the columngroup...
                            helper.write("</" + columnGroupTag + ">\r\n");
                            // ..and open a new one
                            helper.write("<" + columnGroupTag + ">\r\n");
                        }
                        // it starts at the next lowest group - 1
                        for( int nLevel = nCurLevel; nLevel < nLastLevel; nLevel++ ) {
                            // open a columngroup
                            helper.write("<" +columnGroupTag + ">\r\n");
                        }    // While nLevel < nLastLevel
                    }

                    // Falling level closes one ColumnGroup per step. With totals on the left and a
                    // nonzero new level, the group at the new level is also closed and reopened as
                    // a sibling.
                    if( nCurLevel > nLastLevel ) {
                        for( int nLevel = nLastLevel; nLevel < nCurLevel; nLevel++ ) {
                            // close the columngroup
                            helper.write("</" + columnGroupTag + ">\r\n");
                        }
                        if( nLastLevel != 0 && bColTotalsAtLeft ) {
                            // close the columngroup...
                            helper.write("</" + columnGroupTag + ">\r\n");
                            // ..and open a new one
                            helper.write("<" + columnGroupTag + ">\r\n");
                        }
                    }


                    if( nCurLevel == nLastLevel && nLastLevel != 0 && nLastLevel != nNumericColGroups ) {
                        // close the columngroup
                        helper.write("</" + columnGroupTag + ">\r\n");

                        // and open a new one
                        helper.write("<" + columnGroupTag + ">\r\n");
                    }

                    // As with rows, any level up to the group count writes a ColumnTotal and stops
                    // scanning this column. The counter keeps its row-oriented name, but here it
                    // numbers ColumnTotal elements 0, 1, 2, ...
                    if( nLastLevel == nNumericColGroups ||
                        nLastLevel == 0 ) { // Grand total
                        // Insert a <ColumnTotal>
                        this.writeColumnTotal( crosstab, nRow, nCol, nRowTotalNums++ );
                        break;
                    } else if( nLastLevel < nNumericColGroups ) {
                        // Just standard columns in headers. Insert the column totals
                        this.writeColumnTotal( crosstab, nRow, nCol, nRowTotalNums++ );
                        break;
                    }
                }
            }
            // Go to the next column
        }
        
        // Closes one ColumnGroup for each level still open after the last column.
        int nLevel;
        for( nLevel = nLastLevel; nLevel >= 1; nLevel-- ) {
            // close the columngroup
             helper.write("</" + columnGroupTag + ">\r\n");
        }
    }

    /**
     * Writes nothing unless summary field labels are shown. In arrangement 0 the labels sit in one
     * row just below the column headers, in blocks of nSummaries adjacent columns. In arrangement
     * 1 they sit in one column just right of the row headers, in blocks of nSummaries stacked
     * rows. Each label element records its block number and its index within the block.
     */
    public void writeSummaryFieldLabels( IRCMGridObject crosstab ) throws IOException, CrystalException {
        
        IRCMCrossTabObjectDefinition def = (IRCMCrossTabObjectDefinition)crosstab.getGridObjectDefinition();
        
        if( def.getShowSummarizedFieldLabel() ) {
            
            StringBuilder tag = new StringBuilder();
            
            // <SummaryFieldLabels>
            helper.write( "<" + summaryFieldLabelsTag + ">\r\n" );
            
            int numericColGroups = def.getNColumnGroups();
            int numericRowGroups = def.getNRowGroups();
            int nSummaries = def.getNSummaries();
            int nTotalNumberOfCols = crosstab.getNColumns();
            int nTotalNumberOfRows = crosstab.getNRows();
            
            // As in the other methods, these offsets are raised to 1 when there are zero
            // groups.
            int nCurRow = numericColGroups<1?1:numericColGroups;
            int nCurCol = numericRowGroups<1?1:numericRowGroups;
            int rowNumber = 0;
            int colNumber = 0;
            
            int sumArrangement = def.getSummarizedFieldArrangement();
            
            if( sumArrangement == 0 ) {
            
                // Example: 2 row groups, 2 summaries and 6 columns give label blocks at columns
                // 2–3 and 4–5. These are written with ColumnNumber 0 and 1 and Index 0 and 1 in
                // each block.
                while( nCurCol < nTotalNumberOfCols ) {
                    
                    for( int index = 0; index < nSummaries; index++ ) {
                        IRCMGridCell cell = crosstab.getCell( nCurRow, nCurCol + index );
                        // A missing cell produces no element at all, so Index values within a
                        // block can have gaps.
                        if( cell == null )
                            continue;
                        
                        // Write out the summary field label
                        tag.setLength( 0 );
                        tag.append( "<" + summaryFieldLabelTag + " " );
                        tag.append( columnNumberAttrName + "=\"" + colNumber + "\" " );
                        tag.append( indexAttrName + "=\"" + index + "\">" );
                        helper.write( tag.toString() );
                        
                        // Cells that are not text objects still produce a label element, but it is
                        // empty.
                        if( cell instanceof IRCMTextObject ) {
                            String fieldLabelName = ((IRCMTextObject)cell).getSimpleContent().getValueString();
                            helper.write( helper.escape( fieldLabelName ) );
                        }
                        helper.write( "</" + summaryFieldLabelTag + ">\r\n" );
                    }
                    // Proceed to the next group of summary columns
                    nCurCol += nSummaries;
                    colNumber++;
                }
            }
            
            // Same walk down the label column; each block of nSummaries rows gets a RowNumber and
            // an Index per summary.
            if( sumArrangement == 1 ) {
                
                while( nCurRow < nTotalNumberOfRows ) {
                    
                    for( int index = 0; index < nSummaries; index++ ) {
                        
                        IRCMGridCell cell  = crosstab.getCell( nCurRow + index, nCurCol );
                        if( cell == null )
                            continue;
                        
                        // Write out the summary field label
                        tag.setLength( 0 );
                        tag.append( "<" + summaryFieldLabelTag + " " );
                        tag.append( rowNumberAttrName + "=\"" + rowNumber + "\" " );
                        tag.append( indexAttrName + "=\"" + index + "\">" );
                        helper.write( tag.toString() );
                        
                        if( cell instanceof IRCMTextObject ) {
                            String fieldLabelName = ((IRCMTextObject)cell).getSimpleContent().getValueString();
                            helper.write( helper.escape( fieldLabelName ) );
                        }
                        helper.write( "</" + summaryFieldLabelTag + ">\r\n" );
                    }
                    // Proceed to the next group of summary rows
                    nCurRow += nSummaries;
                    rowNumber++;
                }
            }
            // </SummaryFieldLabels>
            helper.write( "</" + summaryFieldLabelsTag + ">\r\n" );
        }
    }

    /**
     * Writes the data region, which starts after the header rows and columns plus any label row or
     * column. In arrangement 0, each grid row is one row of Cell elements, and each block of
     * nSummaries adjacent columns forms one Cell. In arrangement 1, each grid column yields one
     * Cell per block of nSummaries stacked rows. Each Cell holds one CellValue per summary cell
     * present.
     */
    public void writeCells( IRCMGridObject crosstab ) throws IOException, CrystalException {
        
        IRCMCrossTabObjectDefinition def = (IRCMCrossTabObjectDefinition)crosstab.getGridObjectDefinition();
        
        int numericColGroups = def.getNColumnGroups();
        int numericRowGroups = def.getNRowGroups();
        int nSummaries = def.getNSummaries();
        int nTotalNumberOfCols = crosstab.getNColumns();
        int nTotalNumberOfRows = crosstab.getNRows();
            
        // Group counts below 1 are raised to 1, matching the header walks. With 2 column groups
        // and 1 row group, data starts at row 2, column 1, before the label offset.
        int nCurRow = numericColGroups<1?1:numericColGroups;
        int nCurCol =  numericRowGroups<1?1:numericRowGroups;
        // Arrangement 0 places the summaries side by side in columns, 1 stacks them in rows
        int sumArrangement = def.getSummarizedFieldArrangement();
        
        // The label row only exists in arrangement 0, so only the starting row moves.
        if(     sumArrangement == 0 &&
                def.getShowSummarizedFieldLabel()       ) {
            nCurRow += 1;
        }
        
        // The label column only exists in arrangement 1, so only the starting column moves.
        if(     sumArrangement == 1 &&
                def.getShowSummarizedFieldLabel()       ) {
            nCurCol += 1;
        }
        
        // Saved so arrangement 1 can return to the first data column, label offset included, at
        // each new block.
        int startCol = nCurCol;
        String headerName = "";
        int rowNumber = 0;
        int colNumber = 0;
        
        StringBuilder tag = new StringBuilder();
        
        if( sumArrangement == 0 ) {
        // While row < number of rows
            while( nCurRow < nTotalNumberOfRows ) {
            
                // While col < number of cols
                while( nCurCol < nTotalNumberOfCols  ) {
                
                    // Open the cell
                    tag.setLength(0);
                    // RowNumber and ColumnNumber are logical counters that restart for each row,
                    // not grid indexes.
                    tag.append( "<" + cellTag + " " );
                    tag.append( rowNumberAttrName + "=\"" + rowNumber + "\" " );
                    tag.append( columnNumberAttrName + "=\"" + (colNumber) + "\">\r\n" );
                    helper.write( tag.toString() );
                    
                    for( int index = 0; index < nSummaries; index++ ) {
                    
                        // Example for arrangement 0: 2 column groups, 1 row group, labels shown, 2
                        // summaries and a 5×7 grid. Data starts at row 3, column 1, and columns
                        // 1–2, 3–4 and 5–6 become ColumnNumber 0 to 2. Rows 3 and 4 become
                        // RowNumber 0 and 1.
                        IRCMGridCell cell  = crosstab.getCell( nCurRow, nCurCol + index );
                        if( cell == null )
                            continue;
                        
                        // Write out the value
                        this.writeCellValue( cell, index );
                    }
                    helper.write( "</" + cellTag + ">\r\n" );
                    
                    // Goto next dynamic column
                    // increment col by nSummaries.
                    nCurCol += nSummaries;
                    colNumber++;
                }
                
                // reset nCurCol back to the start row group columns
                nCurCol =  numericRowGroups<1?1:numericRowGroups;
                colNumber=0;
                // Change to next row
                nCurRow ++;
                rowNumber++;
            }
        }
        
        // Example for arrangement 1: 1 column group, 2 row groups, labels shown, 2 summaries and a
        // 7×5 grid. Data starts at row 1, column 3, and columns 3 and 4 are ColumnNumber 0 and 1.
        // Row blocks 1–2, 3–4 and 5–6 are RowNumber 0 to 2.
        if( sumArrangement == 1 ) {
            // While row < number of rows
            while( nCurRow < nTotalNumberOfRows ) {
                
                // While col < number of cols
                while( nCurCol < nTotalNumberOfCols  ) {
                    
                    tag.setLength( 0 );
                    tag.append( "<" + cellTag + " " );
                    tag.append( rowNumberAttrName + "=\"" + rowNumber + "\" " );
                    tag.append( columnNumberAttrName + "=\"" + colNumber + "\">\r\n" );
                    helper.write( tag.toString() );
                    
                    for( int index = 0; index < nSummaries; index++ ) {
                                               
                        // The summaries of one Cell are stacked vertically, so the row advances by
                        // index while the column stays fixed.
                        IRCMGridCell cell = crosstab.getCell( nCurRow + index, nCurCol );
                        if( cell == null )
                            continue;
                        
                        this.writeCellValue( cell, index );
                    }
                    helper.write( "</" + cellTag + ">\r\n" );
                    
                    // Goto next dynamic column
                    nCurCol ++;
                    colNumber++;
                }
                
                // reset nCurCol back to the first data column
                nCurCol = startCol;
                colNumber=0;
                // Change to next row
                nCurRow += nSummaries;
                rowNumber++;
            }
        }
    }

    
    /**
     * Builds a complete CellValue element in memory, with Index set to summaryNum, before a single
     * write. A field object with a null value gets an empty element. Otherwise FormattedValue
     * comes from getFieldText and Value from getTypedValue, both escaped. A text object uses its
     * one string for both.
     */
    public void writeCellValue( IRCMGridCell cell, int summaryNum ) throws IOException, CrystalException {
        String tag;
        if( cell instanceof IRCMFieldObject ) {
            IRCMFieldObject fieldObj = (IRCMFieldObject)cell;
            if( fieldObj.isNullValue() ) {
                tag = new StringBuilder()
                    .append( "<" + cellValueTag + " " + indexAttr + "=\"" + summaryNum + "\"></" + cellValueTag + ">\r\n" ).toString();
            } else {
                tag =         
                    new StringBuilder()
                    .append( "<" + cellValueTag + " " + indexAttr + "=\"" + summaryNum + "\">" )
                    .append( "<" + formattedValueTag + ">" + helper.escape( exportFormatter.getFieldText( fieldObj ) ) + "</" + formattedValueTag + ">" )
                    .append( "<" + valueTag + ">" + helper.escape( exportFormatter.getTypedValue( fieldObj ) )+ "</" + valueTag + ">" )
                    .append( "</" + cellValueTag + ">\r\n" ).toString();
            }
        } else if( cell instanceof IRCMTextObject ) {
            IRCMTextObject textObj = (IRCMTextObject)cell;
            tag =         
            new StringBuilder()
                .append( "<" + cellValueTag + " " + indexAttr + "=\"" + summaryNum + "\">" )
                .append( "<" + formattedValueTag + ">" + helper.escape( textObj.getSimpleContent().getValueString() ) + "</" + formattedValueTag + ">" )
                .append( "<" + valueTag + ">" + helper.escape( textObj.getSimpleContent().getValueString() ) + "</" + valueTag + ">" )
                .append( "</" + cellValueTag + ">\r\n" ).toString();
        } else {
            // Any other cell kind passes an empty string to the helper, so no CellValue element is
            // produced for it.
            tag = "";
        }
        helper.write( tag );
    }

}
