/*
 * Writes one worksheet of an Excel 2007 (xlsx) package as an XML part under xl/worksheets, and
 * reports itself to the workbook as both a content part and a workbook relationship.
 * initSerializeLocation must run first, because it sets the output file path, the relationship
 * target and the part name. serialize then writes the root element and calls the section writers
 * in the fixed order that the SpreadsheetML worksheet element requires. Hyperlinks and images
 * lazily create one shared worksheet rels serializer that collects relationship ids, and that
 * serializer is written last. Each step returns false on a write failure, and serialize stops at
 * the first false.
 */
package com.dranetor.reports.exporters.excel.libs.xml.serializer;

import com.dranetor.reports.exporters.excel.libs.biff.records.HLINK;
import com.dranetor.reports.exporters.excel.libs.biff.xlsDOM.ExcelWorksheet;
import com.dranetor.reports.exporters.excel.libs.escher.EscherDrawingSheetForExcel;
import com.dranetor.reports.exporters.excel.libs.xml.element.ColInfo;
import com.dranetor.reports.exporters.excel.libs.xml.element.HyperLinkCell;
import com.dranetor.reports.exporters.excel.libs.xml.element.PageMarginInfo;
import com.dranetor.reports.exporters.excel.libs.xml.element.PageSetup;
import com.dranetor.reports.exporters.excel.libs.xml.util.XMLWriter;
import com.dranetor.reports.exporters.excel.libs.xml.xlsxDOM.Excel2007Workbook;
import com.dranetor.reports.exporters.excel.libs.xml.xlsxDOM.Excel2007Worksheet;
import com.dranetor.reports.exporters.excel.libs.xml.xlsxDOM.Excel2007WorksheetCellGridManager;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class Excel2007WorksheetSerializer extends Excel2007SerializerBase{
    private Excel2007Worksheet               worksheet = null;
    private Excel2007Workbook                workbook = null;
    /**
     * Source of the cell grid manager (cell data, dimension range, hyperlink list) and of the
     * Escher drawing sheet that holds the images.
     */
    private ExcelWorksheet.WriterServices    worksheetWriterServices = null;
    private Excel2007WorkbookSerializer      workbookSerializer = null;
    /**
     * Stays null until serializeHyperlinkCells or serializeImage needs a relationship, so a sheet
     * with neither writes no rels part.
     */
    private Excel2007WorksheetRelsSerializer worksheetRelsSerializer = null;
    /**
     * Absolute part name from the package root, with a leading slash. It is null until
     * initSerializeLocation succeeds.
     */
    private String                           partName;
    /**
     * Target relative to the xl folder, used in the workbook relationships. Like partName, it is
     * null until initSerializeLocation succeeds.
     */
    private String                           targetName;
    
    public Excel2007WorksheetSerializer(Excel2007Worksheet aWorksheet, ExcelWorksheet.WriterServices aWriterServices, Excel2007Workbook aWorkbook, Excel2007WorkbookSerializer aWorkbookSerializer){
        worksheet = aWorksheet;
        workbook = aWorkbook;
        worksheetWriterServices = aWriterServices;
        workbookSerializer = aWorkbookSerializer;        
    }
    
    /**
     * aLocation must be the package root and must already contain a writable xl directory, or this
     * returns false. For example, "/tmp/out" with title "Sheet1" gives serializeFilePath
     * "/tmp/out/xl/worksheets/Sheet1.xml".
     */
    public boolean initSerializeLocation(String aLocation) {
        File file = new File(aLocation + File.separator + "xl");
        if(file.exists() && file.isDirectory() && file.canWrite()){           
            // Create the "worksheets" folder; fails if it cannot be created
            File worksheets = new File(file.getAbsolutePath() + File.separator + "worksheets");
            // A "worksheets" folder left from an earlier sheet or run is reused rather than
            // created again.
            if(!worksheets.exists() && !worksheets.mkdir()) 
                return false;
            else if(worksheets.exists() && worksheets.isDirectory() && worksheets.canWrite())            
                serializeFilePath = worksheets.getPath() + File.separator + getSheetName() + ".xml";        
            else
                return false;  
            
            // For the same "Sheet1" example, the target becomes "worksheets/Sheet1.xml" and the
            // part name becomes "/xl/worksheets/Sheet1.xml". Both are built from the unchanged
            // sheet title.
            targetName = "worksheets/" + getSheetName() + ".xml";
            partName = "/xl/worksheets/" + getSheetName() + ".xml";
        }else 
            return false;        
            
        return true;
    }    
    
    public boolean isPartOfContent(){
        return true;
    }
    
    public boolean isPartOfWorkbookRels() {
        return true;
    }
    
    public ContentType getContentType(){
        return ContentType.CT_WORKSHEET;
    }
    
    public String getPartName(){
        return partName;
    }
    
    public RelsType getRelsType(){
        return RelsType.RT_WORKSHEET;
    }
    
    public String getRelsTarget(){
        return targetName;
    }
    
    // Get Sheet name
    public String getSheetName(){
        // The title is used as the part file name and is also passed to the worksheet rels
        // serializer.
        return worksheet.getWorksheetProperties().getWorksheetTitle();        
    }

    public boolean serialize(){
        // Opens the root worksheet element and declares the main and relationship namespaces from
        // base-class constants. The drawing element's "r:id" attribute depends on the relationship
        // namespace declared here.
        if(!writeText(XMLFileHead, XMLWriter.AppendString.NEWLINE)) return false;    
        if(!writeText("worksheet", XMLWriter.AppendString.LEFTBRACKETSPACE)) return false;
        if(!writeText(XMLNSTag, XMLWriter.AppendString.NOTHING)) return false; 
        if(!writeText(XMLPartNameSpace, XMLWriter.AppendString.QUOTEPAIRSPACE)) return false; 
        if(!writeText(XMLRelationShipNameSpace, XMLWriter.AppendString.RIGHTBRACKET)) return false; 
        
        // The worksheet schema requires this order: sheetPr, dimension, sheetFormatPr, cols,
        // sheetData, hyperlinks, pageMargins, pageSetup, drawing. Reordering these calls produces
        // a file that Excel reports as corrupt.
        if(!serializeSheetProperties()) return false;
        if(!serializeDimensions()) return false;
        if(!serializeSheetFormatProperties()) return false;
        if(!serializeColInfo()) return false;        
        if(!serializeSheetData()) return false;        
        if(!serializeHyperlinkCells()) return false;
        if(!serializePageSetupAndMargins()) return false;
        if(!serializeImage()) return false;        
        // This runs after hyperlinks and images so the rels part already holds every relationship
        // id that the sheet XML refers to.
        if(!serializeWorksheetRelationShip()) return false;
        
        return writeText("worksheet", XMLWriter.AppendString.TagEnd, false);        
    }
    
    // Serialize sheet properties
    public boolean serializeSheetProperties(){
        if(!writeText("sheetPr", XMLWriter.AppendString.TagStart)) return false;
        // A value of 0 for both attributes places group summary rows above and summary columns to
        // the left. autoPageBreaks="0" turns off automatic page break display.
        if(!writeText("outlinePr summaryBelow=\"0\" summaryRight=\"0\"", XMLWriter.AppendString.SINGLETAG)) return false;
        if(!writeText("pageSetUpPr autoPageBreaks=\"0\"", XMLWriter.AppendString.SINGLETAG)) return false;
        
        return writeText("sheetPr", XMLWriter.AppendString.TagEnd, false);    
    }
    
    public boolean serializeDimensions(){
        if(!writeText("dimension ref=", XMLWriter.AppendString.LEFTBRACKET)) return false;
        // Writes the used range reported by the grid manager (for example "A1:D10"), in quotes,
        // and self-closes the dimension element.
        if(!writeText(((Excel2007WorksheetCellGridManager)worksheetWriterServices.getCellGridManager()).getCellRange().getCellPosition(), XMLWriter.AppendString.QUOTEPAIRRIGHTBRACKETSLASH, false)) return false;
        return true;
    }
    
    public boolean serializeSheetFormatProperties(){
        
        if(!writeText("sheetFormatPr defaultColWidth=", XMLWriter.AppendString.LEFTBRACKET)) return false;
        
        //Serialize Default Col Width
        if(!writeText(worksheet.getWorksheetProperties().getDefaultColumnWidthChars(), XMLWriter.AppendString.QUOTEPAIRSPACE)) return false;
        if(!writeText("defaultRowHeight=", XMLWriter.AppendString.NOTHING)) return false;
        // The stored height is treated as twentieths of a point, so 300 becomes 15.0.
        if(!writeText((float)(((double)worksheet.getWorksheetProperties().getDefaultRowHeight())/20.0), XMLWriter.AppendString.QUOTEPAIRSPACE)) return false;
               
        //Serialize Custom Height
        if(!writeText("customHeight=\"1\"", XMLWriter.AppendString.SPACE)) return false;
        
        // outlineLevelRow is emitted only when group outlines are shown. Its value is the deepest
        // row outline level in the sheet.
        if(worksheet.getWorksheetProperties().getShowGroupOutlines()){
            if(!writeText("outlineLevelRow=", XMLWriter.AppendString.NOTHING)) return false;
            if(!writeText(worksheet.getMaximumRowOutlineLevel(), XMLWriter.AppendString.QUOTEPAIR)) return false;
        }
        
        // An empty text with RIGHTBRACKETSLASH closes the sheetFormatPr start tag as "/>".
        return writeText("", XMLWriter.AppendString.RIGHTBRACKETSLASH,false);
    }    
    
    public boolean serializeColInfo(){
        if(!writeText("cols", XMLWriter.AppendString.TagStart)) return false;
        
        // Every column range gets the workbook's default cell style index; only widths vary
        // between ranges.
        short defaultXFIndex = workbook.getDefaultCellPropertiesIndex();
        ColInfo aColInfo = new ColInfo();
        // When no column width was changed, one range covers columns 0 through
        // getMaxColsPerSheet()-1 at the default width.
        if(worksheet.getWorksheetProperties().allColumnWidthsAreDefault()){
            aColInfo.setColInfo(0, worksheet.getMaxColsPerSheet()-1, (float)worksheet.getWorksheetProperties().getDefaultColumnWidthChars(), defaultXFIndex);
        }else{
            boolean isFirst = true;         
            // This loop run-length encodes the column widths. Adjacent columns join the current
            // range while mergeColInfo accepts them; otherwise the range is written and a new one
            // starts. For example, widths 10, 10, 12 give range 0–1 at width 10, then range 2–2 at
            // width 12.
            for(int i = 0; i < worksheet.getMaxColsPerSheet(); i++){
                float fWidth = (float)worksheet.getWorksheetProperties().getColumnWidthInChars(i);                
                if(isFirst){
                    aColInfo.setColInfo(i, i, fWidth, defaultXFIndex);
                    isFirst = false;
                }else{
                    // Write out the current range when this column cannot be merged into it
                    if(!aColInfo.mergeColInfo(i, i, fWidth, defaultXFIndex)){
                        if(!aColInfo.serialize(xmlWriter)) return false;
                        aColInfo.setColInfo(i, i, fWidth, defaultXFIndex);
                    }
                }  
            }
        }
        // This writes the last open range, which the loop never writes because only a following
        // column can close it.
        if(!aColInfo.serialize(xmlWriter)) return false;   
        return writeText("cols", XMLWriter.AppendString.TagEnd, false);  
    }
    
    public boolean serializeSheetData(){
        if(!writeText("sheetData", XMLWriter.AppendString.TagStart, false)) return false;        
        Excel2007WorksheetCellGridManager cellGridManager = (Excel2007WorksheetCellGridManager)worksheetWriterServices.getCellGridManager();               
        
        try{
            // The grid manager streams the rows and cells straight into the shared xmlWriter. An
            // IOException from it becomes a false result.
            cellGridManager.writeCellObjects(xmlWriter);
        }catch(IOException e){
            return false;
        }
        return writeText("sheetData", XMLWriter.AppendString.TagEnd);
    }
    
    public boolean serializePageSetupAndMargins(){
        //Serialize PageMargin
        PageMarginInfo aPageMarginInfo = new PageMarginInfo(
            worksheet.getWorksheetProperties().getLeftPageMargin(),
            worksheet.getWorksheetProperties().getRightPageMargin(),
            worksheet.getWorksheetProperties().getTopPageMargin(),
            worksheet.getWorksheetProperties().getBottomPageMargin(),
            worksheet.getWorksheetProperties().getHeaderPageMargin(),
            worksheet.getWorksheetProperties().getFooterPageMargin()
        );
        // pageMargins must come before pageSetup, so the margins are written first.
        if(!aPageMarginInfo.serialize(xmlWriter)) return false;
        
        //Serialize PageSetup
        PageSetup aPageSetup = new PageSetup();
        aPageSetup.setPageSize(worksheet.getWorksheetProperties().getPaperSize());
        aPageSetup.setScale(worksheet.getWorksheetProperties().getScale());
        // These are the fit-to-page counts: pages across and pages down.
        aPageSetup.setFitNumber(worksheet.getWorksheetProperties().getFitWidth(), worksheet.getWorksheetProperties().getFitHeight());
        aPageSetup.setDpi(worksheet.getWorksheetProperties().getHorizontalResolution(), worksheet.getWorksheetProperties().getVerticalResolution());
        aPageSetup.setCopies(worksheet.getWorksheetProperties().getCopies());
        
        if(worksheet.getWorksheetProperties().isPortrait())
            aPageSetup.setOrientation(PageSetup.orientation.ST_portrait);
        else
            aPageSetup.setOrientation(PageSetup.orientation.ST_landscape);
                
        return aPageSetup.serialize(xmlWriter);
    }
    
    /**
     * This is for Picture only, need to reference drawing sheet
     */
    public boolean serializeImage(){
        // If there is image in the drawingsheet, save the drawing sheet
        EscherDrawingSheetForExcel escherDrawingSheet = worksheetWriterServices.getEscherDrawingSheet();
        
        // A sheet without shapes writes no drawing element and creates no relationship.
        long drawingShapeCount = escherDrawingSheet.getShapeCount();   
        if(drawingShapeCount <= 0L)
            return true;
        
        // Get the Worksheet Rels Serializer
        if(worksheetRelsSerializer == null )
            worksheetRelsSerializer = createWorkSheetRelsSerializer();
        
        // Init Drawing Sheet Rels Serializer                 
        Excel2007DrawingSheetRelsSerializer drawingSheetRelsSerializer = new Excel2007DrawingSheetRelsSerializer(escherDrawingSheet.getDrawingSheetIndex()+1);
        // initSinglePart registers the part with the workbook serializer so it has an output
        // location before anything is written.
        if(!workbookSerializer.initSinglePart(drawingSheetRelsSerializer))
            return false;
                                
        // Init the drawing obejcts Serializer
        Excel2007DrawingObjectsSerializer drawingObjectSerializer = new Excel2007DrawingObjectsSerializer(escherDrawingSheet, drawingSheetRelsSerializer);
        if(!workbookSerializer.initSinglePart(drawingObjectSerializer))
            return false;
        
        // Add the drawing obejcts Serializer to Worksheet Rels Serializer            
        int relsId = worksheetRelsSerializer.addRelsItem(drawingObjectSerializer);
        if(relsId < 0)
            return false;
        
        // Serialize the drawingObjects ( Including drawing). 
        // serialize sheetrels in worksheetRelationShip function 
        if(!drawingObjectSerializer.serialize())
            return false;        
                       
        // Save the drawing sheet serializer
        if(!drawingSheetRelsSerializer.serialize())
             return false;
       
        // serialize the command to reference to drawing        
        return writeText("drawing r:id=\"rId" + String.valueOf(relsId) + "\"", XMLWriter.AppendString.SINGLETAG);            
    }     
    
    /**
     * The rels part is written only if a hyperlink or image created the serializer; otherwise
     * nothing is written.
     */
    protected boolean serializeWorksheetRelationShip(){
        // Don't need to create a rels serializer here, should be created in hyperlink or drawingobject serialize        
        if(worksheetRelsSerializer == null)
            return true;
        
        return worksheetRelsSerializer.serialize();
    }
    
    protected boolean serializeHyperlinkCells(){
        // The list elements are HLINK records that give a cell range and a URL.
        List hyperlinkCellList = ((Excel2007WorksheetCellGridManager)worksheetWriterServices.getCellGridManager()).getHyperlinkCellList();
        // If there is no hyperlink in the worksheet, then return        
        if(hyperlinkCellList.size() <=0)
            return true;
            
        if(!writeText("hyperlinks", XMLWriter.AppendString.TagStart)) return false;
        
        // Get the Worksheet Rels Serializer
        if(worksheetRelsSerializer == null )
            worksheetRelsSerializer = createWorkSheetRelsSerializer();
                
        //For each hyperlink, Add rels item and write out
        Iterator it = hyperlinkCellList.iterator();
        HLINK hlink = null;
        String formatedURL = null;
        int relsId = -100;
        HyperLinkCell aHyperlinkCell = null;
        while(it.hasNext()){
            hlink = (HLINK)it.next();
            formatedURL = getFormatedHyperLinkURL(hlink.hyperlinkURL);
            // Each hyperlink gets its own relationship to the formatted URL. The returned id links
            // the hyperlink element to that relationship.
            relsId = worksheetRelsSerializer.addRelsItem(RelsType.RT_HYPERLINK, formatedURL);
            // The cell range runs first to last column and first to last row. The element keeps
            // the unformatted URL, while the relationship holds the formatted one.
            aHyperlinkCell = new HyperLinkCell(hlink.colFirst, hlink.colLast, hlink.rwFirst, hlink.rwLast, hlink.hyperlinkURL);
            aHyperlinkCell.setRelsId(relsId);
            if(!aHyperlinkCell.serialize(xmlWriter)) return false;
        }
        
        if(!writeText("hyperlinks", XMLWriter.AppendString.TagEnd)) return false;
        
        return true;
    }    
    
  /**
   * Called at most once per sheet, by whichever of hyperlinks or images needs it first. It
   * registers the new rels serializer with the workbook serializer before any items are added.
   */
  protected Excel2007WorksheetRelsSerializer createWorkSheetRelsSerializer(){
      Excel2007WorksheetRelsSerializer relsSerializer = new Excel2007WorksheetRelsSerializer(getSheetName());
      workbookSerializer.initSinglePart(relsSerializer);
      return relsSerializer;
  }
  
}
