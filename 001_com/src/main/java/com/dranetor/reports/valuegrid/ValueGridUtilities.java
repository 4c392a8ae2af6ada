/*
 * Static helpers that read an IValueGrid only through its getters and keep no state of their own.
 * The ForEach methods walk the row or column group paths in index order and hand each one to an
 * IRowOrColumnHandler, which can end the walk early by returning false. FetchAssociatedValue picks
 * the row or the column lookup from a flag. DumpValueGrid prints the dimensions, the axes and then
 * every cell to standard output. DumpValueGridXML builds the same content as a DOM document, with
 * associated attributes added, and writes it to a file as indented XML.
 */
package com.dranetor.reports.valuegrid;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *
 * The class contains helpers for the manipulating ValueGrids.
 */
public class ValueGridUtilities
{
    public interface IRowOrColumnHandler {
        /**
         * Invoked for each row or column in a ValueGrid by ForEachValueGridRow/Column
         * rows and columns in a ValueGrid.
         * @param row boolean which is true if this method is
         * invoked for a row and false if the Grid method is invoked for a column.
         * @param iRowOrColumn int which is the row or column indes in valueGrid.
         * @param gp GroupPath at that row or column index.
         * @return true to continue processing column or rows false to stop.
         */
        boolean OnRowOrColumn(boolean row, int iRowOrColumn, GroupPath gp);
    }


    /**
     * Indices run from 0 to nRows-1. The walk stops at the first handler call that returns false,
     * so later rows are not visited. With zero rows the handler is never called.
     */
    public static void ForEachValueGridRow(IValueGrid valueGrid, IRowOrColumnHandler handler) {
        final int nRows = valueGrid.getNRows();
        for (int i=0; i< nRows; i++) {
            GroupPath gp = valueGrid.getRowGroupPath(i);
            if (!handler.OnRowOrColumn(true, i, gp)) {
                break;
            }
        }
    }


    /**
     * Mirrors the row walk but passes false as the row flag. For example, with three columns and a
     * handler that returns false at index 1, only indices 0 and 1 are visited.
     */
    public static void ForEachValueGridColumn(IValueGrid valueGrid, IRowOrColumnHandler handler) {
        final int nColumns = valueGrid.getNColumns();
        for (int i=0; i< nColumns; i++) {
            GroupPath gp = valueGrid.getColumnGroupPath(i);
            if (!handler.OnRowOrColumn(false, i, gp)) {
                break;
            }
        }
    }

    /**
     * Dispatches on the flag so a caller can handle both axes with one handler, which tells them
     * apart by its row argument.
     */
    public static void ForEachValueGridRowOrColumn(IValueGrid valueGrid, final boolean row, IRowOrColumnHandler handler) {
        if (row) {
            ForEachValueGridRow(valueGrid, handler);
        } else {
            ForEachValueGridColumn(valueGrid, handler);
        }
    }

    /**
     * Returns whatever the grid gives back for that axis. Null and SpecialCrystalValue are passed
     * through unchanged, not mapped.
     */
    public static Object FetchAssociatedValue(IValueGrid valueGrid, boolean row, GroupPath groupPath)
    {
        Object o;
        if (row) {
            o = valueGrid.fetchRowAssociatedValue(groupPath);
        } else {
            o  = valueGrid.fetchColumnAssociatedValue(groupPath);
        }
        return o;
    }



    ////////////////////////////////////////////
    ////////////////////////////////////////////
    // methods to print stuff to the console.
    ////////////////////////////////////////////
    public static void DumpValueGrid(IValueGrid valueGrid)
    {
        // The output order is the header, each row with its group path and associated value, each
        // column the same way, then every cell value.
        System.out.println("Rows: "+valueGrid.getNRows()+", Columns: "+valueGrid.getNColumns() + ", ValuesPerCells: "+valueGrid.getNValuesPerCell());
        final int nRows = valueGrid.getNRows();
        for (int i=0; i< nRows; i++) {
            GroupPath gp = valueGrid.getRowGroupPath(i);
            Object v = valueGrid.fetchRowAssociatedValue(gp);
            System.out.println("Row "+i+", "+gp.toString()+" , Associated Value: "+v.toString());
        }
        final int nColumns = valueGrid.getNColumns();
        for (int i=0; i< nColumns; i++) {
            GroupPath gp = valueGrid.getColumnGroupPath(i);
            Object v = valueGrid.fetchColumnAssociatedValue(gp);
            System.out.println("Column "+i+", "+gp.toString()+" , Associated Value: "+v.toString());
        }
        final int nCellRows = valueGrid.getNRows();
        for (int r=0; r< nCellRows; r++) {
            final int nCellColumns = valueGrid.getNColumns();
            for (int c=0; c< nCellColumns; c++) {
                final int nValuesPerCell = valueGrid.getNValuesPerCell();
                for (int i=0; i< nValuesPerCell; i++) {
                    final Object v = valueGrid.fetchCellValue(r, c, i);
                    // Each cell is labelled row, column, value index. For example, "<1,2,0>: " is
                    // the first value of the cell at row 1, column 2.
                    System.out.println("<"+r+","+c+","+i+">: "+v.toString());
                }
            }
        }
        System.out.println();
    }
     
    /**
     * Helper to display values as strings if they are null or if they are the
     * Special SpecialCrystalValue.NULL
     * @param value to display
     * @return in overwritten toString on value if it was not NULL, "NULL" otherwise.
     */
    private static Object toDisplayValue(final Object value) {
        // Any SpecialCrystalValue, not only SpecialCrystalValue.NULL, becomes "NULL", as does
        // null. Every other value is returned as it is, so callers can always call toString on the
        // result.
        if(value instanceof SpecialCrystalValue || value == null) {
        	return "NULL";
        }
        
        return value;
    }

    /**
     * Dumps a valueGrid as an XML file using the given filename. 
     * @param valueGrid to save.
     * @param fileName to save it to.
     */
    public static void DumpValueGridXML(IValueGrid valueGrid, String fileName) {
        // The whole document is built in memory first, then serialized in one pass. Checked
        // exceptions come out as IllegalStateException with the original as cause.
        try {
            File xmlFile = new File(fileName);
            // The stream is opened before the inner try, so the file is created or truncated even
            // if building the document later fails. The finally block always closes it.
            OutputStream os = new FileOutputStream(xmlFile);
            try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder parser = factory.newDocumentBuilder();
            Document doc = parser.newDocument();
            Element rootElement = doc.createElement("ValueGrid");
            // Dimensions are written as decimal strings on the root element, for example
            // nRows="3".
            rootElement.setAttribute("nRows", new Integer(valueGrid.getNRows()).toString());
            rootElement.setAttribute("nColumns", new Integer(valueGrid.getNColumns()).toString());
            rootElement.setAttribute("nValuesPerCell", new Integer(valueGrid.getNValuesPerCell()).toString());
            doc.appendChild(rootElement);
            {
                // One element per value index, in index order, so the element's position gives the
                // index it belongs to.
                for (int i=0; i< valueGrid.getNValuesPerCell(); i++) {
                    Element element = doc.createElement("ValueAssociatedAttribute");
                    element.setTextContent(ValueGridUtilities.toDisplayValue(valueGrid.fetchAssociatedValueAttribute(i)).toString());
                    rootElement.appendChild(element);
               }
            }

            final int nRows = valueGrid.getNRows();
            for (int i=0; i< nRows; i++) {
                GroupPath gp = valueGrid.getRowGroupPath(i);
                Object value = valueGrid.fetchRowAssociatedValue(gp);
                Object attribute = valueGrid.fetchRowAssociatedAttribute(gp);
                Element rowElement = doc.createElement("Row");
                Element gpElement = doc.createElement("GroupPath");
                // A null group path is written as empty text instead of failing on toString.
                if (gp == null) {
                    gpElement.setTextContent("");
                } else {
                    gpElement.setTextContent(gp.toString());
                }
                Element valueElement = doc.createElement("RowAssociatedValue");
                valueElement.setTextContent(ValueGridUtilities.toDisplayValue(value).toString());
                Element attributeElement = doc.createElement("RowAssociatedAttribute");
                attributeElement.setTextContent(ValueGridUtilities.toDisplayValue(attribute).toString());
                rowElement.appendChild(gpElement);
                rowElement.appendChild(valueElement);
                rowElement.appendChild(attributeElement);
                rootElement.appendChild(rowElement);
            }
            final int nColumns = valueGrid.getNColumns();
            for (int i=0; i< nColumns; i++) {
                GroupPath gp = valueGrid.getColumnGroupPath(i);
                Object value = valueGrid.fetchColumnAssociatedValue(gp);
                Object attribute = valueGrid.fetchColumnAssociatedAttribute(gp);
                Element columnElement = doc.createElement("Column");
                Element gpElement = doc.createElement("GroupPath");
                if (gp == null) {
                    gpElement.setTextContent("");
                } else {
                    gpElement.setTextContent(gp.toString());
                }
                Element valueElement = doc.createElement("ColumnAssociatedValue");
                valueElement.setTextContent(ValueGridUtilities.toDisplayValue(value).toString());
                Element attributeElement = doc.createElement("ColumnAssociatedAttribute");
                attributeElement.setTextContent(ValueGridUtilities.toDisplayValue(attribute).toString());
                columnElement.appendChild(gpElement);
                columnElement.appendChild(valueElement);
                columnElement.appendChild(attributeElement);
                rootElement.appendChild(columnElement);
            }
             // full data
             final int nCellRows = valueGrid.getNRows();
             for (int r=0; r< nCellRows; r++) {
                final int nCellColumns = valueGrid.getNColumns();
                for (int c=0; c< nCellColumns; c++) {
                    final int nValuesPerCell = valueGrid.getNValuesPerCell();
                    for (int i=0; i< nValuesPerCell; i++) {
                        Element cell = doc.createElement("Cell");
                        Element value = doc.createElement("Value");
                        // Text is set only for a non-null value, so null gives an empty Value
                        // element. SpecialCrystalValue gives "NULL", and any other value gives its
                        // toString. The cell's index is not written, so cells are identified only
                        // by document order: row, then column, then value index.
                        if (valueGrid.fetchCellValue(r, c, i) != null) {
                        	value.setTextContent(ValueGridUtilities.toDisplayValue(valueGrid.fetchCellValue(r, c, i)).toString());
                        }
                        cell.appendChild(value);
                        Element attribute = doc.createElement("Attribute");
                        // Same rule as the value above. A null attribute leaves the Attribute
                        // element empty.
                        if (valueGrid.fetchCellAttribute(r, c, i) != null) {
                        	attribute.setTextContent(ValueGridUtilities.toDisplayValue(valueGrid.fetchCellAttribute(r, c, i)).toString());
                        }
                        cell.appendChild(attribute);
                        rootElement.appendChild(cell);
                    }
               }
            }
            // Uses the Xerces serializer with indenting on, four spaces per level, and XML version
            // 1.0 in the declaration.
            OutputFormat format = new OutputFormat(doc);
            format.setIndenting(true);
            format.setIndent(4);
            format.setVersion("1.0");
            XMLSerializer output = new XMLSerializer(os, format);
            output.serialize(doc);
            // Flushing here only happens on success. The finally block still closes the stream on
            // every path.
            os.flush();
            } finally {
                os.close();
            }
        } catch (IOException e) {
            // This also catches IOExceptions thrown by close in the finally block, so every I/O
            // failure reaches the caller as an unchecked exception.
            IllegalStateException ex = new IllegalStateException();
            ex.initCause(e);
            throw ex;
        } catch (ParserConfigurationException e) {
            // This is raised when no DocumentBuilder can be configured. The output file has
            // already been opened by then and is left empty.
            IllegalStateException ex = new IllegalStateException();
            ex.initCause(e);
            throw ex;
		}
    }

}
