/*
 * Serializes report objects into a record archive: write picks a writer for the object's concrete
 * type, and each writer opens a numbered record, stores the shared position block from
 * writeLayout, adds fields for that type and closes the record. The order of the store calls is
 * the record layout, so a reader must consume fields in exactly this sequence. Text and flash
 * objects can produce several records, wrapping formatted text taken from EncapsulationInfo or a
 * nested OLE record between an opening and a closing record. Most writers use ei.getKind() as the
 * record version, while the flash, text and grid writers use the fixed value 1360.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.enums.FillStyle;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.BoxObject;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.GridObjectDefinition;
import com.dranetor.reports.reportdefinition.GridStyle;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.InteractiveSortManager;
import com.dranetor.reports.reportdefinition.LineObject;
import com.dranetor.reports.reportdefinition.MapObject;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.VisualizationObject;

import org.apache.log4j.Logger;

/**
 * Writes the encapsulation records for report objects.
 */

class ReportObjectRecordWriter
{
    /**
     * Used only by writeLayout, to log a SaveLoadException before it is rethrown as an
     * EncapsulationException.
     */
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.encapsulation");
        
    /**
     * Writes the records for a report object, dispatching on its concrete type.
     * @param reportObject reportobject to encapsulate 
     * @param ei info for encapsulation...
     * @param archive archive to output to                                                           
     */
    static void write(ReportObject reportObject, EncapsulationInfo ei, ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException
    {
        // The first matching instanceof test wins. If one listed class extends another, reordering
        // these tests would send objects to a different writer and change the records they
        // produce.
        if( reportObject instanceof TextObject)
        {
            writeTextObject((TextObject)reportObject,ei,archive);
        }
        else if( reportObject instanceof BlobFieldObject)
        {
            writeBlobFieldObject((BlobFieldObject)reportObject,ei,archive);
        }
        else if( reportObject instanceof BoxObject)
        {
            writeBoxObject((BoxObject)reportObject,ei,archive);
        }
        else if( reportObject instanceof VisualizationObject)
        {
            writeVisualizationObject((VisualizationObject)reportObject,ei,archive);
        }
        else if( reportObject instanceof MapObject)
        {
            writeMapObject((MapObject)reportObject,ei,archive);
        }
        else if( reportObject instanceof FieldObject)
        {
            writeFieldObject((FieldObject)reportObject,ei,archive);
        }
        else if( reportObject instanceof LineObject)
        {
            writeLineObject((LineObject)reportObject,ei,archive);
        }
        else if( reportObject instanceof OleObject)
        {
            writeOleObject((OleObject)reportObject,ei,archive);
        }
        else if( reportObject instanceof SubreportObject)
        {
            writeSubreportObject((SubreportObject)reportObject,ei,archive);
        }
        else if( reportObject instanceof GridObject)
        {
            writeGridObject((GridObject)reportObject,ei,archive);
        }
        else if( reportObject instanceof FlashObject)
        {
            writeFlashObject((FlashObject)reportObject,ei,archive);
        }
        else 
        {
            // Any other subtype reaches this branch, and so does a null reference, because
            // instanceof is false for null. Callers get an unchecked IllegalArgumentException
            // here, not an EncapsulationException.
            throw new IllegalArgumentException("Failed to makeEncapsulater");
        }        
    }

    
    /**
     * When canSave(archive) is true, the output is an empty record 114, then record 109 with
     * layout, empty alternate text, name and option byte, then the OLE record 45, then an empty
     * record 115. When it is false, only the OLE record is written.
     */
    private static void writeFlashObject(FlashObject flashObject, EncapsulationInfo ei, ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException
    {
        int version = 1360;
        
        // Computed once so that the opening pair (114 and 109) and the closing record 115 are
        // always either both written or both skipped.
        boolean containedInOnBoxObject = flashObject.canSave(archive);
        
        if( containedInOnBoxObject)
        {
            
            // output top record
            
            archive.startRecord(114,version,1);
            archive.endRecord();

            // output object record
            
            archive.startRecord(109,version,2);
            
            // layout
            writeLayout(flashObject,ei,archive);
             
            // alternate text
            archive.storeString("");
            
            // object name
            archive.storeString(flashObject.getName());
            
            // option satisfied
            boolean isOptionSet = flashObject.isFlag();
            // The boolean is stored as a single unsigned byte, 1 for set and 0 for clear.
            archive.storeInt8u(isOptionSet ? 1 : 0);

            archive.endRecord();
        }
        
        // output native flash object content

        OleObject oleObject = flashObject.getOleObject();
        // The assert only runs when JVM assertions are enabled. Without them, a null OLE object
        // skips the nested record, leaving 114, 109 and 115 with nothing between them.
        assert( oleObject != null);
        
        if( oleObject != null)
        {
            writeOleObject( oleObject, ei, archive);
        }
        
        // This closes the bracket opened by record 114 and is guarded by the same flag, so nested
        // OLE content always sits inside a matching pair.
        if( containedInOnBoxObject)
        {
            archive.startRecord(115,version,1);
            archive.endRecord();
        }
    }
    
  
    /**
     * Stores left, top, width, height, the order in which the page reader reads an object's bounds.
     * Every record writer shares this field order, so swapping two calls changes the layout of every record.
     */
    private static void writeLayout(ReportObject reportObject, EncapsulationInfo ei, ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException 
    {
        // A negative y is stored as 0, so a reader never sees a top above the section. The x
        // coordinate, by contrast, is stored as is.
        int top = reportObject.getY();
        if( top < 0)
        {
            top = 0;
        }
        
        archive.storeInt32Compressed(reportObject.getX());
        archive.storeInt32Compressed( top);
        
        // height
        int height = reportObject.getHeight();
        // Uses the raw top, not the clamped one, so a negative top cuts the part above the section
        // off the height: top -200 with height 500 gives a stored top of 0 and a stored height of 300.
        if( reportObject.getY() < 0)
        {
            // This uses the raw getY() and not the clamped top, because by this point top has
            // already been overwritten with 0.
            height = height + reportObject.getY();
        }
        // Clamps after the cut: top -200 with height 100 gives -100, which is stored as 0. Width
        // is written unclamped.
        if( height < 0)
        {
            height = 0;
        }
        // Width goes before height even though height is computed first. The store order, not the
        // order of computation, fixes the field layout.
        archive.storeInt32Compressed( reportObject.getWidth());
        archive.storeInt32Compressed(height);
        
        // enclosed insets are written as zero margins
        try{
            
            // A zero margin block follows the four numbers in every layout, converted to a twip
            // rectangle before it is stored, so each record carries a fixed-format trailer here.
            Margins.MarginsToTwipRect(Margins.ZERO_MARGINS).store(archive);

        } catch( SaveLoadException ex) {
            logger.error( ex);
            
            // Any failure while storing the margins aborts the whole object's encapsulation, and
            // the current record is left unfinished.
            throw new EncapsulationException("JRC00002159", "",ex);
        }
    }
     

    

    /**
     * Output xXText or xFormattedText as needed.
     */
    private static void writeTextObject(TextObject textObject, EncapsulationInfo ei,  ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException 
    {

        IReportDefinition reportDef = textObject.getReportDefinition();
        InteractiveSortManager sortMgr = reportDef.getInteractiveSortManager();
        
        // Sort tracers apply only when output is not sorted and the report has no unsorted groups.
        // In every other case both record kinds store level -1 and an empty formula.
        boolean hasGroups = (ReportHelper.countUnsortedGroups(reportDef) > 0);
        boolean sortedOutput = ei.isSortedOutput();
        
        int level = -1;
        String formula = "";
        if (!sortedOutput && !hasGroups)
        {
            // sort tracers are only written for interactive sort controls
            if (sortMgr.hasControl(textObject.getName()))
            {
                // The group number and formula form come from the interactive sort entry
                // registered under this object's name. Both values are stored right after the
                // object name in records 27 and 28.
                InteractiveSortManager.InteractiveSortInfo si = sortMgr.getSortInfo(textObject.getName());
                level = si.getGroupN();
                formula = si.getFormulaForm();
            }
        }
        
        // The version is fixed here rather than taken from ei.getKind(), so changing the
        // encapsulation kind does not change text records.
        int version = 1360;
        
        // Text with fields fits in one record 27 (each instance carries its own text records);
        // static text needs opening record 28, then the rendered text, then closing record 29.
        if( textObject.hasFormattedText())
        {
           
            // xText TOP
            
            archive.startRecord(27,version,2);

            // layout
            writeLayout(textObject,ei,archive);
                    
            // alternate text
            archive.storeString("");
                    
            // object name
            archive.storeString(textObject.getName());

            // sort tracers
            archive.storeInt32(level);
            archive.storeString(formula);

            archive.endRecord();

        }
        else 
        {
            // The formatted form must already be registered in ei for this text object. If it is
            // missing, the exception is thrown before any record for the object is opened, so the
            // archive gets nothing for it.
            FormattedReportObject formattedReportObject = ei.getFormattedReportObject( textObject);
            
            if( formattedReportObject == null)
            {
                throw new EncapsulationException("JRC00002160", "", FormatterResources.getFactory(), "FormattedTextObjectMissing");
            }

            // The cast below assumes the formatted object is a FormattedTextObject. If the
            // assertion does not stop execution, a mismatch surfaces as a ClassCastException.
            CrystalAssert.ASSERT(formattedReportObject instanceof FormattedTextObject, "formattedReportObject not an instance of FormattedTextObject");
            FormattedTextObject formattedTextObject = (FormattedTextObject)formattedReportObject;
                    
            // xFormattedText TOP
                    
            archive.startRecord(28,version,2);
    
            // layout
            writeLayout(textObject,ei,archive);
                            
            // alternate text
            archive.storeString("");
                            
            // object name
            archive.storeString(textObject.getName());

            // sort tracers
            archive.storeInt32(level);
            archive.storeString(formula);
 
            archive.endRecord();
                    
            // xFormattedText INTERIOR

            formattedTextObject.encapsulateText(ei,archive);
                    
            // xFormattedText END

            archive.startRecord( 29, version, 0);
            // Record 29 is opened with 0 as its third argument and carries no payload; it only
            // marks the end of the formatted text.
            archive.endRecord();            
        }
    }


    
    private static void writeBlobFieldObject(BlobFieldObject blobFieldObject, EncapsulationInfo ei,  ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException 
    {
        // The version comes from the encapsulation kind, so the same object can produce records
        // with different versions depending on ei.
        int version = ei.getKind(); 
        
        // Here the data source name comes before the alternate text. The subreport record uses the
        // same order, while the OLE, map and visualization records have no source name, so readers
        // must follow the order for each record number.
        archive.startRecord(41,version,2);

        // layout
        writeLayout(blobFieldObject,ei,archive);
        
        // name of blob datasource
        archive.storeString(blobFieldObject.getFieldDefinition().getName());
        
        // alternate text
        archive.storeString("");

        // object name
        archive.storeString(blobFieldObject.getName());
        
        archive.endRecord();
    }
    

    private static void writeBoxObject(BoxObject boxObject, EncapsulationInfo ei,  ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException 
    {
        int version = ei.getKind();
        
        archive.startRecord(44,version,2);

        // layout
        writeLayout(boxObject,ei,archive);
        
        // statusbits
        int bits = 0;
        // Bit 1 means the box has a fill. A box with the style nullFill stores 0.
        if( boxObject.getFillStyle() != FillStyle.nullFill)
        {
            bits |= 1;
        }
        
        archive.storeInt8u( bits);
        
        // object name
        archive.storeString(boxObject.getName());
        
        archive.endRecord();
    }



    private static void writeMapObject(MapObject mapObject, EncapsulationInfo ei,  ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException 
    {
        int version = ei.getKind();
        
        archive.startRecord(78,version,2);

        // layout
        writeLayout(mapObject,ei,archive);
        
        // result flags
        byte flags = 0;
        
        // The grid type code maps to a flag bit: 0 gives 4, 1 gives 1 and 2 gives 2. Any other
        // code matches no case and stores 0.
        switch( mapObject.getGridType().getCode()) {
            case 0:
                flags |= 4;
                break;
            case 1:
                flags |= 1;
                break;
            case 2:
                flags |= 2;
                break;
        }        
        
        // The byte is widened to int for storage. Only bits 1, 2 and 4 can be set, so no sign
        // extension occurs.
        archive.storeInt8u( flags);      
        
        // alternate text
        archive.storeString("");
        // object name
        archive.storeString(mapObject.getName());
        
        archive.endRecord();        
    }
    
    private static void writeVisualizationObject(VisualizationObject visualizationObject, EncapsulationInfo ei,  ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException 
    {
        int version = ei.getKind();
        
        archive.startRecord(40,version,2);

        // layout
        writeLayout(visualizationObject,ei,archive);

        byte flags = 0;
        
        // This uses the same code-to-bit mapping as the map record: 0 gives 4, 1 gives 1, 2 gives
        // 2 and anything else gives 0.
        switch( visualizationObject.getGridType().getCode()) {
            case 0:
                flags |= 4;
                break;
            case 1:
                flags |= 1;
                break;
            case 2:
                flags |= 2;
                break;
        }
        
        archive.storeInt8u( flags);
        
        // alternate text
        archive.storeString("");

        // object name
        archive.storeString(visualizationObject.getName());
        
        // A second flag byte follows the object name, unlike the map record. Its only bit, 1,
        // marks an interactive visualization.
        byte flags2 = 0;
        if( visualizationObject.isInteractive())
        {
            flags2 |= 1;
        }
        archive.storeInt8u( flags2);
        
        archive.endRecord();
        
    }
    
    private static void writeFieldObject(FieldObject fieldObject, EncapsulationInfo ei,  ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException 
    {
        int version = ei.getKind(); 
        
        archive.startRecord(26,version,2);

        // layout
        writeLayout(fieldObject,ei,archive);
        
        // The definition's formula identifier, base value type and field flags go first, then the
        // caption and the object name, and only after the name comes the optional summary block.
        FieldDefinition fieldDefinition = fieldObject.getFieldDefinition();
        
        // di name of datasource
        archive.storeString( fieldDefinition.getFormulaIdentifier());        
        
        // data value type
        int valueTypeValue = fieldDefinition.getBaseValueType().value();
        archive.storeEnum(valueTypeValue);
        
        // JRA flags
        int flags = fieldObject.getFieldFlags( fieldDefinition);

        // formatted-by-formula flag
        if( fieldObject.hasFormulas())
        {
            // The formula bit is ORed on top of whatever getFieldFlags returns. For example, 0x03
            // for a field with formulas is stored as 0x43.
            flags |= 0x40;
        }

        archive.storeInt8u( flags);
        
        // nocopy strings (description)
        String NoCopyString = fieldObject.getCaption();
        archive.storeString(NoCopyString);
        
        String objectName = fieldObject.getName();
        archive.storeString(objectName);
        
        // summaries
        if( fieldDefinition instanceof SummaryFieldDefinition)
        {
            // Only a SummaryFieldDefinition has a summary block. A running total (isSummary() is
            // true for it too) ends its record after the name, where the page reader stops.
            SummaryFieldDefinition sfd = (SummaryFieldDefinition)fieldDefinition;
            
            // The kind value shares its byte with bit 0x10, which signals a tertiary field. For
            // example, a kind value of 2 with a second field is stored as 0x12.
            int sm = sfd.getKind().getValue();
            
            //have a tertiary summary
            if (sfd.getSecondField() != null)
            {
                sm |= 0x10;
            }
            
            archive.storeInt8u(sm);
            
            // Only the area-pair kind continues past the kind byte. Every other summary kind ends
            // its record right after that byte.
            if (sfd.getKind() == SummaryFieldDefinition.SummaryKind.AREA_PAIR_KIND)
            {
                // operation
                archive.storeEnum(sfd.getOperation().getCode());
                
                // level
                archive.storeInt16Compressed(sfd.getGroupLevel());                
                
                // The summarized field is written as its formula identifier plus its own flags,
                // computed by the same getFieldFlags used for the main field.
                FieldDefinition secondaryField = sfd.getSummarizedField();
                
                // name
                archive.storeString(secondaryField.getFormulaIdentifier());
                
                int flags2 = fieldObject.getFieldFlags(secondaryField);
                archive.storeInt8u(flags2);
                
                // The group level is appended only when the summarized field is itself a summary,
                // so the reader must apply the same type test to know whether a level follows.
                if (secondaryField instanceof SummaryFieldDefinition) {
                    archive.storeInt16Compressed(((SummaryFieldDefinition)secondaryField).getGroupLevel());
                }
                
                FieldDefinition tertiaryDef = sfd.getSecondField();
                // This block is present exactly when bit 0x10 was set in the kind byte, because
                // both conditions test getSecondField() for null.
                if (tertiaryDef != null)
                {
                    // name
                    archive.storeString(tertiaryDef.getFormulaIdentifier());
    
                    int flags3 = fieldObject.getFieldFlags(tertiaryDef);
                    archive.storeInt8u(flags3);
                    
                    if (tertiaryDef instanceof SummaryFieldDefinition) {
                        // As with the secondary field, the group level is appended only for a
                        // summary definition.
                        archive.storeInt16Compressed(((SummaryFieldDefinition)tertiaryDef).getGroupLevel());
                    }
                }
            }
        }
                
        archive.endRecord();
    }
    
    
    private static void writeLineObject(LineObject lineObject, EncapsulationInfo ei,  ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException 
    {

        int version = ei.getKind();
        
        archive.startRecord(43,version,2);

        // layout
        writeLayout(lineObject,ei,archive);
                
        int bits = 0;
        // Bit 1 marks a line that is neither horizontal nor vertical. Horizontal and vertical
        // lines store 0.
        if (!lineObject.isHorizontal() && !lineObject.isVertical())
        {
            bits |= 1;
        }
        archive.storeInt8u(bits);

        // object name
        archive.storeString(lineObject.getName());
    
        archive.endRecord();
    }
    
    private static void writeOleObject(OleObject oleObject, EncapsulationInfo ei,  ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException 
    {        
        int version = ei.getKind();

        // The OLE record also serves as the nested content of a flash object, and in both cases it
        // takes its version from ei.getKind().
        archive.startRecord(45,version,2);

        // layout
        writeLayout(oleObject,ei,archive);
                
        // alternate text
        archive.storeString("");
        
        // object name
        archive.storeString(oleObject.getName());
        
        archive.endRecord();        
    }
    
    private static void writeSubreportObject(SubreportObject subreportObject, EncapsulationInfo ei,  ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException 
    {
        int version = ei.getKind();
        
        archive.startRecord(42,version,2);

        // layout
        writeLayout(subreportObject,ei,archive);

        // name of subreport datasource
        archive.storeString(subreportObject.getSubreportDocument().getReportName());
        
        // alternate text
        archive.storeString("");

        // object name
        archive.storeString(subreportObject.getName());

        
        archive.endRecord();
    }
    
    private static void writeGridObject(GridObject gridObject, EncapsulationInfo ei,  ITslvOutputRecordArchive archive) throws EncapsulationException, ArchiveException 
    {
        // Like text records, grid records use the fixed version 1360 and not ei.getKind().
        int version = 1360;
        
        archive.startRecord(38,version,2);

        // layout
        writeLayout(gridObject,ei,archive);
        
        GridObjectDefinition gridObjectDefinition = gridObject.getGridDefinition();
        GridStyle style = gridObjectDefinition.getGridStyle();
                
        byte bits = 0;
        // Bit 1 is set for a visible header, bit 2 for a visible footer, and bit 4 is always set.
        if ( !style.isHeaderHidden())
        {
            bits |=  1;
        }
        
        if( !style.isFooterHidden())
        {
            bits |=  2;
        }
        
        // detail is always drawn
        bits |=  4;
        
        if (gridObjectDefinition instanceof CrossTabDefinition)
        {
            CrossTabDefinition cd = (CrossTabDefinition)gridObjectDefinition;
            if (cd.getArrangement().getValue() == 1)
            {
                // The value 0x16 covers bits 0x10, 0x04 and 0x02, so arrangement value 1 also sets
                // the footer bit. For example, a cross tab with both header and footer hidden
                // stores 0x16.
                bits |= 0x16;
            }            
        }
        
        archive.storeInt8u(bits);

        // grid colour
        archive.storeColour(style.getBackgroundColor());
        
        // rows cols
        archive.storeInt16Compressed( gridObjectDefinition.getTotalRowCount(true));
        archive.storeInt16Compressed( gridObjectDefinition.getTotalColumnCount(true));

        // alternate text
        archive.storeString("");

        // object name
        archive.storeString(gridObject.getName());
        
        archive.endRecord();
    }
}
