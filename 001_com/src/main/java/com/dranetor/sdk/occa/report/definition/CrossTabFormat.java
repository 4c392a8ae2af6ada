package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p>
 * Cross-Tab layout definition: style, summary cells, row and column group formats.
 */
public class CrossTabFormat implements ICrossTabFormat, IClone, IXMLSerializable, IControllable
{
    ///////////////////////////////////////////////////////////////
    //  definitions
    ///////////////////////////////////////////////////////////////

    private ICrossTabStyle crossTabStyle = null;

    // Displaying the Cross-Tab summary information fields
    private ReportObjects summaryCells = new ReportObjects();

    // The Cross-Tab Group Formats
    private CrossTabGroupFormats rowFormats = new CrossTabGroupFormats();
    private CrossTabGroupFormats columnFormats = new CrossTabGroupFormats();

    /**
     * Setters route through this mixin so that attached controllers see each change. Members
     * created later must have the controller propagated to them.
     */
    private final ControllableMixin controllableMixin = new ControllableMixin(this);

    ///////////////////////////////////////////////////////////////
    //  manage the objects
    ///////////////////////////////////////////////////////////////

    /**
     * <p>
     * constructor
     */
    public CrossTabFormat()
    {
        // Zero row and column groupings still give one format on each axis and one summary cell,
        // because setGroupCounts keeps count+1 formats.
        setGroupCounts(0,0,0);
    }

    /**
     * <p>
     * constructor function
     * Upon creation of the Format Object, the data structures are
     * sized for the number of row grouping levels,
     * column grouping levels and summary Fields.
     * @param rowCount Number of row groupings that exist in the Cross Tab object.
     * @param columnCount Number of column groupings that exist in the Cross Tab object.
     * @param summaryCount Number of summary fields that exist in the Cross Tab object.
     */
    public CrossTabFormat(int rowCount, int columnCount, int summaryCount)
    {
        // Each axis gets count+1 group formats, so the cell array holds
        // (rowCount+1)*(columnCount+1)*max(summaryCount,1) cells.
        setGroupCounts(rowCount,columnCount,summaryCount);
    }
  
  
    ///////////////////////////////////////////////////////////////
    //  properties
    ///////////////////////////////////////////////////////////////

    /**
     * <p>
     * get the row group formats
     */
    CrossTabGroupFormats getRowFormats()
    {
        return rowFormats;
    }

    /**
     * <p>
     * set the row group formats.
     * 
     * @param formats row group formats
     */
    private void setRowFormats(final CrossTabGroupFormats formats)
    {
        // The assignment runs inside makeChange so the controller can intercept the replacement of
        // the whole collection.
        controllableMixin.makeChange(new IChange()
		{
			public void run()
            {
			    rowFormats = formats; 
            }
        });
    }

    /**
     * <p>
     * get the column group formats
     */
    CrossTabGroupFormats getColumnFormats()
    {
        return columnFormats;
    }

    /**
     * <p>
     * set the column group formats
     * 
     * @param formats column group formats
     */
    private void setColumnFormats(final CrossTabGroupFormats formats)
    {
        controllableMixin.makeChange(new IChange()
		{
			public void run()
            {
			    columnFormats = formats; 
            }
        });
    }

    /**
     * <p>
     * get the summary cells
     * 
     * @return summary cells
     */
    private ReportObjects getSummaryCells()
    {
        return summaryCells;
    }

    /**
     * <p>setSummaryCells
     * 
     * @param cells - ReportObjects
     */
    private void setSummaryCells(final ReportObjects cells)
    {
        // Unlike the other setters, this assigns directly without makeChange, so no controller
        // sees the replacement.
        summaryCells = cells;
    }

    ///////////////////////////////////////////////////////////////
    //  implementation
    ///////////////////////////////////////////////////////////////

    /**
     * <p>
     * Get the index into the summary cell array given compound indicies that
     * reflect the row, column and summary index.
     */
    private int summaryCellIndex(int rowIndx, int columnIndx, int summaryIndx)
    {
        int totalColumnGroups   = columnFormats.size();
        // Summary cells are laid out row-major as row level, then column level, then summary
        // candidate. With 2 row formats, 3 column formats and 12 cells, each (row, column) pair
        // holds 12/2/3 = 2 candidates, and (1,2,1) maps to 1*(3*2) + 2*2 + 1 = 11. The division
        // relies on resizeSummaryCells having made the cell count a multiple of both format
        // counts.
        int summaryColumnsCount = summaryCells.size()/rowFormats.size()/columnFormats.size();        
        return (rowIndx * (totalColumnGroups*summaryColumnsCount))  + 
               (columnIndx * summaryColumnsCount) + 
               summaryIndx;
    }

    /**
     * <p>
     * This method is responsible adjusting group summary label zize for row
     * and column groups. Both row and column groups for a given group level
     * should show the same value in their respective summary label cells.
     */
    private void adjustSummaryLabelSizes(int size)
    {
        // Make sure the cell size is greater than zero
        int summaryCellSize = (size == 0 ? 1 : size);

        // Configure the row cell labels
        boolean showSummaryLabelCell = false; 
        // Row groups show summary labels only when labels are on and summaries run vertically.
        // Calling getCrossTabStyle first ensures crossTabStyle is non-null for the direction check
        // that follows.
        if ((getCrossTabStyle().isShowSummaryLabels() == true) && 
            (crossTabStyle.getSummarizedFieldDirection() == com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection.vertical))
        {
            showSummaryLabelCell = true;
        }
        // Every row level gets the same label size, or 0 to hide it, so all levels stay
        // consistent.
        int count = rowFormats.size();
        for (int i=0; i < count; i++)
        {
            ((CrossTabGroupFormat)(rowFormats.getCrossTabGroupFormat(i))).adjustGroupSummaryLabelSize(showSummaryLabelCell==true?summaryCellSize:0);
        }

        // Configure the column cell labels
        showSummaryLabelCell = false; 
        // Column groups show the label cells only for horizontal summaries. Because of that, row
        // and column labels are never both shown at once.
        if ((getCrossTabStyle().isShowSummaryLabels() == true) && 
            (crossTabStyle.getSummarizedFieldDirection() == com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection.horizontal))
        {
            showSummaryLabelCell = true;
        }
        count = columnFormats.size();
        for (int i=0; i < count; i++)
        {
            ((CrossTabGroupFormat)(columnFormats.getCrossTabGroupFormat(i))).adjustGroupSummaryLabelSize(showSummaryLabelCell==true?summaryCellSize:0);
        }
    }
    
    /**
     * <p>
     * resize the collection of summary cells to match the specified args.
     *
     * @param size number of summary fields
     */
    void resizeSummaryCells(int size)
    {
        // Make sure the cell array exists
        if (summaryCells == null)
        {
            summaryCells = new ReportObjects();
            // A freshly created array must be attached to the current controller, like the other
            // members.
            this.controllableMixin.propagateController(this.summaryCells);
        }   

        // Make sure the cell size is greater than zero
        int summaryCellSize = (size == 0 ? 1 : size);

        // Resize the summary cell array
        summaryCells.padWithNewObjects(rowFormats.size() * columnFormats.size() * summaryCellSize, FieldObject.class); 

        // Adjust the size of the summary labels to match
        // the size of the summary cells...
        adjustSummaryLabelSizes(summaryCellSize);
    }

    /**
     * <p>setGroupCounts
     *
     * @param rowCount row count
     * @param columnCount col count
     * @param summaryCount summary count
     */
    void setGroupCounts(int rowCount, int columnCount, int summaryCount)
    {
        // Trim excess row formats
        while (rowFormats.size() > (rowCount + 1))
        {
            rowFormats.remove(rowFormats.size()-1);
        }

        // Trim excess col formats
        while (columnFormats.size() > (columnCount + 1))
        {
            columnFormats.remove(columnFormats.size()-1);
        }

        // Add required row formats
        while (rowFormats.size() < (rowCount + 1))
        {
            rowFormats.add(new CrossTabGroupFormat());
        }

        // Add required col formats
        while (columnFormats.size() < (columnCount + 1))
        {
            columnFormats.add(new CrossTabGroupFormat());
        }

		// Newly added formats are only tied to the controller by this propagation. It must run
		// before resizing, because resizing reads the sizes of both collections.
		this.controllableMixin.propagateController(this.rowFormats);
		this.controllableMixin.propagateController(this.columnFormats);

        // Resize the summary cell array to suit...
        resizeSummaryCells(summaryCount);
    }

    ///////////////////////////////////////////////////////////////
    //  interface implementation: ICrossTabFormat 
    ///////////////////////////////////////////////////////////////

    /**
     * <p>
     * Get the Cross-Tab style object.
     *
     * @return Current Cross-Tab style object.
     */
    public ICrossTabStyle getCrossTabStyle()
    {
        // The style is created lazily and attached to the controller, so callers never get null
        // here.
        if (crossTabStyle==null)
        {
            crossTabStyle = new CrossTabStyle();
            this.controllableMixin.propagateController(crossTabStyle);
        }
        return crossTabStyle;
    }

    /**
     * <p>
     * Set the Cross-Tab style object.
     * 
     * @param style Cross-Tab style object to use.
     */
    public void setCrossTabStyle(final ICrossTabStyle style)
    {
        controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                crossTabStyle = style;
            }
        });
    }

    /**
     * <p>
     * Get the Cross-Tab summary object.
     * 
     * @param rowLevel Row index location of summary cell.
     * @param columnLevel Column index location of summary cell.
     * @param candidate Summary field candidate index of summary cell.
     * 
     * @return Summary cell representation for Cross-Tab.
     */
    public IFieldObject getSummaryCell(int rowLevel, int columnLevel, int candidate)
    {
        // The index is only valid when each level lies within its format count and candidate is
        // below the per-pair summary count. Out-of-range values map to the wrong cell or fall
        // outside the array.
        return (IFieldObject)(summaryCells.getReportObject(summaryCellIndex(rowLevel,columnLevel,candidate)));
    }

    /**
     * <p>
     * Set the Cross-Tab summary object.
     * 
     * @param rowLevel Row index location of summary cell.
     * @param columnLevel Column index location of summary cell.
     * @param candidate Summary field candidate index of summary cell.
     * @param cell Summary FieldObject.
     *
     */
    public void setSummaryCell(int rowLevel, int columnLevel, int candidate, IFieldObject cell)
    {
        summaryCells.set(summaryCellIndex(rowLevel,columnLevel,candidate),cell);
    }
    
    /**
     * <p>
     * Get the Cross-Tab row format for a specific row group level.
     * 
     * @param rowLevel Row index location of format.
     * 
     *@return Cross-Tab format object for specified row level.
     */
    public ICrossTabGroupFormat getRowFormat(int rowLevel)
    {
        return rowFormats.getCrossTabGroupFormat(rowLevel);
    }

    /**
     * <p>
     * Set the Cross-Tab row format for a specific row group level.
     * 
     * @param rowLevel Row index location of format.
     * @param format Cross-Tab format object for specified row level.
     */
    public void setRowFormat(int rowLevel, ICrossTabGroupFormat format)
    {
        rowFormats.set(rowLevel,format);
    }
    
    /**
     * <p>
     * Get the Cross-Tab Column format for a specific Column group level.
     * 
     * @param columnLevel Column index location of format.
     * 
     *@return Cross-Tab format object for specified column level.
     */
    public ICrossTabGroupFormat getColumnFormat(int columnLevel)
    {
        return (columnFormats.getCrossTabGroupFormat(columnLevel));
    }
    
    /**
     * <p>
     * Set the Cross-Tab Column format for a specific Column group level.
     * 
     * @param columnLevel Column index location of format.
     * @param format Cross-Tab format object for specified column level.
     */
    public void setColumnFormat(int columnLevel, ICrossTabGroupFormat format)
    {
        columnFormats.set(columnLevel, format);
    }

    ///////////////////////////////////////////////////////////////
    //  interface implementation : IClone
    ///////////////////////////////////////////////////////////////

    /**
     * <p>clone
     *
     * @param isDeep isDeep
     * @return Clone Object
     */
    public Object clone(boolean isDeep)
    {
        // The default constructor already builds 1x1x1 collections, so the deep copy can often
        // copy into them in place.
        CrossTabFormat object = new CrossTabFormat();
        
        copyTo(object,isDeep);

        return object;
    }

    /**
     * <p>copyTo
     *
     * @param toObject toObject
     * @param isDeep isDeep
     */
    public void copyTo(Object toObject, boolean isDeep)
    {
        CrossTabFormat object = (CrossTabFormat)toObject;

        // A shallow copy, or a null source style, shares the same reference with the target
        // instead of duplicating it.
        if (crossTabStyle != null && isDeep)
        {
            // The copy is made in place when the target's existing member is compatible. Otherwise
            // a clone replaces the member.
            if (CloneUtil.canCopyTo(crossTabStyle,object.getCrossTabStyle()) == true)
            {
                crossTabStyle.copyTo(object.getCrossTabStyle(), isDeep);
            }
            else
            {
                object.setCrossTabStyle(((ICrossTabStyle)getCrossTabStyle().clone(isDeep)));
            }
        }
        else
        {
            object.setCrossTabStyle(crossTabStyle);
        }

        if (summaryCells != null && isDeep)
        {
            if (CloneUtil.canCopyTo(summaryCells,object.getSummaryCells()) == true)
            {
                summaryCells.copyTo(object.getSummaryCells(), isDeep);
            }
            else
            {
                object.setSummaryCells(((ReportObjects)getSummaryCells().clone(isDeep)));
            }
        }
        else
        {
            object.setSummaryCells(summaryCells);
        }

        if (columnFormats != null && isDeep)
        {
            if (CloneUtil.canCopyTo(columnFormats,object.getColumnFormats()) == true)
            {
                columnFormats.copyTo(object.getColumnFormats(),isDeep);
            }
            else
            {
                object.setColumnFormats(((CrossTabGroupFormats)getColumnFormats().clone(isDeep)));
            }
        }
        else
        {
            object.setColumnFormats(columnFormats);
        }

        if (rowFormats != null && isDeep)
        {
            if (CloneUtil.canCopyTo(rowFormats,object.getRowFormats()) == true)
            {
                rowFormats.copyTo(object.getRowFormats(),isDeep);
            }
            else
            {
                object.setRowFormats(((CrossTabGroupFormats)getRowFormats().clone(isDeep)));
            }
        }
        else
        {
            object.setRowFormats(rowFormats);
        }
 
        return;
    }

    /**
     * <p>hasContent
     *
     * @param withObject withObject
     * @return true if it has content
     */
    public boolean hasContent(Object withObject)
    {
        if (withObject == null)
        {
            return false;
        }
        if (withObject instanceof CrossTabFormat == false)
        {
            return false;
        }

        CrossTabFormat object = (CrossTabFormat)withObject;

        if (!CloneUtil.hasContent(rowFormats,object.getRowFormats()))
        {
            return false;
        }
        if (!CloneUtil.hasContent(columnFormats,object.getColumnFormats()))
        {
            return false;
        }
        // getCrossTabStyle is used here instead of the field, so a missing style on either side
        // compares as a default style.
        if (!CloneUtil.hasContent(getCrossTabStyle(),object.getCrossTabStyle()))
        {
            return false;
        }
        if (!CloneUtil.hasContent(summaryCells,object.getSummaryCells()))
        {
            return false;
        }

        return true;
    }

    ///////////////////////////////////////////////////////////////
    //  interface implementation : IXMLSerializable
    ///////////////////////////////////////////////////////////////

    /**
     * Tag for the style member variable. Useful for serialization.
     */     
    static private final String styleTag = "CrossTabStyle";
    /**
     * Tag to indicate the Summary Cells member variable. Useful for serialization.
     */     
    static private final String summaryCellsTag = "CrossTabSummaryCells";
    /**
     * Tag to indicate the rowFormats member variable. Useful for serialization.
     */     
    static private final String rowFormatsTag = "CrossTabRowFormats";
    /**
     * Tag to indicate the columnFormats member variable. Useful for serialization.
     */     
    static private final String columnFormatsTag = "CrossTabColumnFormats";

    /**
     * <p>createMember
     *
     * @param name name
     * @param attrs attributes
     * @param context context
     * 
     * @param dtdVersions dtdVersions
     * @param sdkVersions sdkVersions
     * @return the created object
     */
    public Object createMember(String name, Attributes attrs,
        XMLSerializationContext context, Map dtdVersions, boolean sdkVersions[] )
    {
        // The factory object is created before the tag is matched. A null result leaves the
        // existing default member in place.
        Object object = ClassFactory.createObject(attrs, context, sdkVersions);

        if (name.equals(styleTag))
        {
            if (object != null)
            {
                crossTabStyle = (ICrossTabStyle)object;
            }
        }
        else if (name.equals(summaryCellsTag))
        {
            if (object != null)
            {
                summaryCells = (ReportObjects)object;
            }
        }
        else if (name.equals(columnFormatsTag))
        {
            if (object != null)
            {
                columnFormats = (CrossTabGroupFormats)object;
            }
        }
        else if (name.equals(rowFormatsTag))
        {
            if (object != null)
            {
                rowFormats = (CrossTabGroupFormats)object;
            }
        }

        return object;
    }

    /**
     * <p>endElement
     *
     * @param name name
     * @param dtdVersions dtdVersions
     */
    public void endElement(String name, Map dtdVersions )
    {
    }

    /**
     * <p> IXMLSerializable.readElement
     *
     * @param name name
     * @param data data
     * @param attrs attributes
     * @param dtdVersions dtdVersions
     */
    public void readElement(String name, String data, Attributes attrs,
        Map dtdVersions )
    {
    }

    /**
     * <p>save
     *
     * @param writer writer
     * @param context context
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // Write out the object
        String xmlClass = XMLConverter.getXMLFromClassName(getClass().getName());

        writer.writeStartElement("PriteRio.CrossTabFormat",XMLSerializationHelper.getHeaderAttributes(xmlClass));
        
        saveContents(writer,context);        
        
        writer.writeEndElement("PriteRio.CrossTabFormat");
    }

    /**
     * <p>save
     *
     * @param writer writer
     * @param strRef strRef
     * @param context context
     * 
     * @throws IOException Could not save to XML
     */
    public void save(XMLWriter writer, String strRef,
        XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(strRef,"2",this,context);
        saveContents(writer,context);        
        writer.writeEndElement(strRef);
    }
    
    /**
     * Save the contents of this class to the writer.  Note: this does not associate
     * this class with an element.  To this, use <code>save(...)</code>.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // Write out the formatting information
        writer.writeObjectElement(summaryCells, summaryCellsTag, context);            
        // This cast assumes the style implements IXMLSerializable. Calling getCrossTabStyle
        // beforehand avoids writing a null member.
        writer.writeObjectElement( (IXMLSerializable)crossTabStyle, styleTag, context);                    
        writer.writeObjectElement(columnFormats, columnFormatsTag, context);    
        writer.writeObjectElement(rowFormats, rowFormatsTag, context);    
    }
    
    /**
     * <p>startElement</p>
     *
     * @param name - string value
     * @param dtdVersions - map value
     * @param attrs - Attributes value
     */
    public void startElement(String name, Map dtdVersions, 
        Attributes attrs)
    {
    }

	public ControllableMixin getControllableMixin()
	{
		return this.controllableMixin;
	}

	public void doControllerModification(Object newMember) throws ReportSDKException
	{
		CrossTabFormat compareFormat = (CrossTabFormat)newMember;
		// The parent is expected to be the CrossTabObject at ancestor 0, and the cast fails
		// otherwise. Only a style change is pushed to the controller here.
		CrossTabObject parent = (CrossTabObject)controllableMixin.getAncestor(0);
		IEROMControllerInterface ci = (IEROMControllerInterface)controllableMixin.getControllerInterface();

		if(!compareFormat.getCrossTabStyle().hasContent(getCrossTabStyle()))
		{
			ci.getCrossTabObjectController().changeCrossTabStyle(parent, compareFormat.getCrossTabStyle());
		}
	}

	public boolean isDirectlyControllable()
	{
		return true;
	}

	public void enumerateMembers(IMemberVisitor actor)
	{
		// The visitor may substitute each member, so every field is reassigned from the result.
		this.crossTabStyle = actor.visit(this.crossTabStyle, true);
		this.summaryCells = actor.visit(this.summaryCells, true);
		this.rowFormats = actor.visit(this.rowFormats, true);
		this.columnFormats = actor.visit(this.columnFormats, true);
	}
}
