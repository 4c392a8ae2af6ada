package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A <code>CompositeReportObject</code> that is used as an element
 * inside a grid.
 */
public class FieldGridElement extends CompositeReportObject
{
    /**
     * Used only by read(); the data holder must exist before readFields runs, because setFormat
     * and setFill go through getFieldData().
     */
    private FieldGridElement() {
        super();
        fieldData = new GridElementData();
    }
    
    FieldGridElement (ObjectParent parent, short order)
    {
        super(parent, order);
        fieldData = new GridElementData();
    }
    
    
    /**
     * Creates a grid element from the values supplied by the reader.
     * 
     * @param reader ObjectReader
     */
    FieldGridElement( ObjectReader reader){
        // The values are taken from the reader in a fixed order. Reordering the calls changes
        // which value each field receives.
        super();

        fieldData = reader.readFieldData();
        
        int count = reader.readCount();
        for (int i = 0; i < count; i++)
            children.add(reader.readChild(i));
    
        // Format and fill must be stored in fieldData before initFields() runs, so initFields can
        // see them.
        setFormat(reader.readFormat());
        setFill(reader.readFill());

         
        initFields();
        
        cell = reader.readCell();
            
        order = reader.readOrder();
        width = reader.readWidth();
        x = reader.readX();
        
        y = reader.readY();
           
        height = reader.readHeight();
        
        padding = reader.readPadding();
        
        siblings = reader.readSiblings();
        
        visible = reader.readVisible();

        label = reader.readLabel();
        
        nullFlag = reader.readNullFlag();
        // Runs after every field is assigned, so whatever it checks or derives sees the complete
        // element.
        finishRead();
    }

    /**
     * Returns the grid element's data, which must have been set.
     */
    private GridElementData getFieldData()
    {
        // Every constructor assigns fieldData, so a failure here means it was cleared later.
        CrystalAssert.check(fieldData != null);
        return (GridElementData)fieldData;
    }

    //<editor-fold defaultstate="collapsed" desc="Format and Border">

    /**
     * Returns the border of the grid element.
     * 
     * @return Border
     */
    Border getBorder2()
    {
        return getFieldData().getFormatInfo();
    }

    /**
     * Sets the border of the grid element.
     */
    void setBorder(Border  border)
    {
        getFieldData().setFormatInfo(border);
    }

    /**
     * Returns the <code>Format</code> of the grid element.
     * 
     * @return Format
     */
    public Format getFormat()
    {
        return getFieldData().getTextObjectRaw();
    }

    /**
     * Sets the <code>Format</code> of the grid element.
     * 
     * @param textArea Format
     */
    void setFormat(Format  textArea)
    {
        getFieldData().setTextObject(textArea);
    }
    
    /**
     * Returns the <code>AxisMemberDisplay</code> of the grid element.
     * 
     * @return  AxisMemberDisplay
     */
    AxisMemberDisplay getFill()
    {
        return getFieldData().getLinkInfo();
    }

    /**
     * Sets the <code>AxisMemberDisplay</code> of the grid element.
     */
    void setFill( AxisMemberDisplay  fill)
    {
        getFieldData().setLinkInfo(fill);
    }
 
    //</editor-fold>

    
    /** 
     * Returns whether the sibling after the specified index has the same
     * format kind as this element.
     */
    public boolean canSplit( int index)
    {
        // The index must lie within the sibling list. The last sibling has no successor, so it
        // always answers false.
        CrystalAssert.check(index < siblings.size());
        if ((index + 1) >= siblings.size())
            return false;

        FieldGridElement element = (FieldGridElement)siblings.get(index + 1);

        // The successor is cast to FieldGridElement, so every sibling in the list must be one.
        return (getFormat().getKind() == element.getFormat().getKind());
    }


    /** 
     * Deserializes a GridElement.
     * 
     * @param reader     the binary reader.
     * @param siblings   all grid elements are siblings.
     * @param groupArea  the group area pair.
     * @return           the grid element read.
     */
    static FieldGridElement read(   ITslvInputRecordArchive reader,
                                    ElementList  siblings,    // ElementList
                                    AreaPair.GroupAreaPair       groupArea)
                        throws ArchiveException, ReportException
    {
        FieldGridElement element = new FieldGridElement();
        element.readFields(reader, siblings, groupArea);
        
        return element;
    }
    
    private void readFields(    ITslvInputRecordArchive   reader,
                                ElementList    siblings,    // ElementList
                                AreaPair.GroupAreaPair         groupArea)
            throws ArchiveException, ReportException
        {
            // Siblings are stored before any record is read, so the element belongs to its list
            // even when reading throws part way through.
            this.siblings = siblings;
            CrystalAssert.check(this.siblings != null);
            
            // The base object's fields are enclosed in record 212. The group-area part is read
            // after that record closes, then an empty record 213 ends the element. Writers must
            // keep this exact layout.
            reader.loadRecord(212, 1792, 101);
                super.readFrom(reader);           
            reader.skipRestOfRecord();
            
            super.readFrom(reader, groupArea);
            
            reader.loadRecord(213, 1792, 101);
            reader.skipRestOfRecord();

        }

}
