/*
 * Implements a cross tab row grid: a GridRow with a CrossTabGroupCondition and a list of label
 * text objects, one for each summary field of the cross tab definition. Changing the group options
 * renames the row's formula text to a name unused at its level and reapplies group formatting to
 * every cell. For layout, setPosition stacks the labels to the left of the row and moves the row
 * further left, updateLayout matches label heights to the cell fields and gives all labels the
 * widest width, and getSize leaves the label column out of the row width. The labels also take
 * part in object references, formula lookups, dependency collection and both archive formats; the
 * record reader first fills the list with null placeholders and then replaces them.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The CrossTabRow class represents a cross tab row grid object.
 */

public class CrossTabRow extends GridRow
{

    /**
     * Label text objects; the row owns them and disposes them when they are removed or cleared.
     */
    private List textObjects;

    /**
     * Used only by the static load, where readBody sets the definition afterwards.
     */
    private CrossTabRow( IReportDefinition doc )
    {
        super();
        textObjects = new ArrayList();
        condition = new CrossTabGroupCondition(doc);
        CrystalAssert.assertTrue(condition!=null);
     }


    CrossTabRow( CrossTabDefinition definition, short nLevel )
    {
        super(definition, nLevel);
        textObjects = new ArrayList();
        condition = new CrossTabGroupCondition(definition.getReportDefinition());
        CrystalAssert.assertTrue(condition!=null);
     }


    /**
     * Turns a column into a row: the condition and the cell instances are taken over, the cells
     * are re-linked to this row, and the layout state is copied. The labels start empty.
     */
    CrossTabRow( CrossTabColumn column )
    {
        super();
        textObjects = new ArrayList();

        condition = column.getCondition();
        int numCells = column.getCellCount();
        for (int i=0; i<numCells; i++)
        {
            cells.add(column.getCell(i));
         }

        this.linkCellsToRow();

        this.definition = column.getDefinition();
        this.fieldObject = column.getFieldObject();
        this.textObject = column.getTextObject();
        this.innerWidth = column.getInnerWidth();
        this.innerHeight = column.getInnerHeight();
        this.applyDefaultSizes();
        this.level = column.getLevel();
        this.position = column.getPosition();
        this.size = column.getSize();
        this.enabled = column.isEnabled();
        this.formulaText = column.getFormulaText();
        this.color = column.getColor();
     }


    @Override
    void addCell(GridCell cell)
    {
        // Each added cell gets the group formatting of this row's condition.
        super.addCell(cell);
        updateCell((CrossTabCell) cell);
     }

    @Override
    void releaseObjects()
    {
        // Labels are disposed before the base class releases its own objects.
        this.clearTextObjects();
        super.releaseObjects();
     }

    private CrossTabGroupCondition getCrossTabGroupCondition()
    {
        CrystalAssert.assertTrue(condition!=null);
        return (CrossTabGroupCondition) condition;
     }

    @Override
    void setCondition(GridGroupCondition condition)
    {
        // The options passed on are the ones the condition already holds, so the condition's
        // setGroupOptions returns at once, but the renaming and cell formatting below still run.
        super.setCondition(condition);

        CrossTabGroupCondition ctCond = (CrossTabGroupCondition)condition;
        this.setGroupOptions(ctCond.getCrossTabGroupOptions());
     }


    GroupSortSpec getGroupOptions()
    {
        return this.getCrossTabGroupCondition().getCrossTabGroupOptions();
     }

    void setGroupOptions(GroupSortSpec options)
    {
        this.getCrossTabGroupCondition().setGroupOptions(options,this);

        String newName = condition.getSortFieldDefinition().getName();
        String nameToUse = newName;
        int numberToUse = 0;
        boolean alias = true;
        // Appends _0, _1 and so on until the name is free at level + 1; if "Region" and "Region_0"
        // are taken, the result is "Region_1".
        while (CrossTabDefinition.hasDuplicateGroupName((CrossTabDefinition)this.definition, nameToUse, this.getLevel() + 1, alias))
        {
            nameToUse = newName + "_" + (numberToUse++); //$NON-NLS-1$
         }
        this.updateFormulaText(nameToUse);
        updateCells();
     }

    private void updateCells()
    {
        int nTotalCells = getCellCount();
        for (int i = 0; i < nTotalCells; i++)
        {
            updateCell((CrossTabCell) getCell(i));
         }
     }

    private void updateCell( CrossTabCell cell )
    {
        cell.applyGroupFormatting();
     }

    @Override
    public boolean canPrintOnPage( int page )
    {
        // Returns false only when page equals the definition's row count minus one and countRows
        // is not zero; for a row count of 4, page 3 is refused.
        if( page != this.definition.getRowCount()-1 ||
            this.definition.countRows() == 0 )
        {
            return true;
         }

        return false;
     }

    @Override
    protected void finishObjects()
    {
        int textCount = this.getTextObjectCount();
        for ( int j = 0; j < textCount; j++ )
        {
            TextObject textObject = this.getTextObject(j);
            if ( textObject!=null )
            {
                textObject.finish();
             }
         }
        super.finishObjects();
     }

    @Override
    protected void prepareText()
    {
        int textCount = this.getTextObjectCount();
        for ( int j = 0; j < textCount; j++ )
        {
            TextObject textObject = this.getTextObject(j);
            if ( textObject!=null )
            {
                textObject.updateText();
             }
         }
        super.prepareText();
     }

    @Override
    protected boolean containsObject( ReportObject grO )
    {
        int textCount = this.getTextObjectCount();
        for ( int j = 0; j < textCount; j++ )
        {
            if ( grO!=null && grO.equals(this.getTextObject(j)) )
            {
                return true;
             }
         }
        return super.containsObject(grO);
     }

    @Override
    protected boolean matchReference( ReportObject grO, ReportObjectReference objReference )
    {
        int textCount = getTextObjectCount();
        for ( int j = 0; j < textCount; j++ )
        {
            // Numbers 0 and 1 are left to the base class, so label j gets number j + 2;
            // getObjectByReference maps the number back.
            if ( grO!=null && grO.equals(getTextObject(j)) )
            {
                // text objects are numbered starting at 2
                objReference.labelNumber = j+2;
                return true;
             }
         }
        return super.matchReference(grO,objReference);
     }

    @Override
    protected ReportObject getObjectByReference( ReportObjectReference objReference )
    {
        // For example number 3 gives label 1, and a number past the last label gives null.
        if ( objReference.labelNumber < 2 )
        {
            return super.getObjectByReference(objReference);
         }
        else if (objReference.labelNumber-2 >= getTextObjectCount())
        {
            return null;
         }
        else
        {
            return getTextObject(objReference.labelNumber-2);
         }
     }

    /**
     * Does nothing extra without labels. With them, the labels are placed left of the row and the
     * position handed to the base class is moved left by the padding, the first label's width and
     * the row-label vertical line width.
     */
    @Override
    protected void setPosition( TwipPoint pos )
    {
        int txtObjects = this.textObjects.size();
        if (txtObjects > 0)
        {
            GridObjectDefinition gridObjDef = this.getDefinition();

            GridObject go = gridObjDef.getGridObject();
            CrystalAssert.assertTrue(go != null);

            int topBottomPadding = getTopPadding()+getBottomPadding();
            int leftRightPadding = getLeftPadding()+getRightPadding();
            TwipPoint actualPos = pos.translateX(-1*leftRightPadding);
           final TwipPoint thePosition = actualPos;
           final int width;
           final int height;

            int width_ = 0;
            int height_ = 0;
            TextObject firstTextObj = (TextObject)textObjects.get(0);
            CrystalAssert.assertTrue(firstTextObj!=null);
            width_ = firstTextObj.getBaseWidth();
            // Label left edge = padded x minus the first label's width: with a padded x of 940 and
            // a label width of 500, the labels sit at x = 440.
            width = thePosition.x - width_;
            // The top comes from the row's stored position, not from pos, plus the top and bottom
            // padding.
            height_ = this.position.y+topBottomPadding;
            height = height_;

            //set textObject positions
            int yPosition = height;
            {
                for (int tCount = 0; tCount < txtObjects; tCount++)
                {
                    TextObject textObj = (TextObject)textObjects.get(tCount);
                    CrystalAssert.assertTrue(textObj!=null);
                    textObj.setLeft(width);
                    textObj.setTop(yPosition);
                    // Each label goes below the previous one by its height plus the bottom
                    // padding.
                    yPosition += this.getBottomPadding() + textObj.getBaseHeight();
                 }
             }

            //set the row position properly, accounting for textObjects and line
            int lineInset = go.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_VERTICAL_LINES_TYPE);
            actualPos = actualPos.translateX(-1*(leftRightPadding+width_));
            pos = actualPos.translateX(-1*lineInset);

         }
        super.setPosition(pos);

     }

    @Override
    protected void updateLayout()
    {
        // Sets each label's height to the height of the cell field at the same index, which
        // requires the cell's arrangement type 0, then gives every label the widest label's width.
        // Does nothing more when there is no first cell.
        super.updateLayout();

        //grab one of the cells...
        CrossTabCell theCell = (CrossTabCell)this.getCell(0);
        if ( theCell==null )
        {
            return;
         }
        CrystalAssert.assertTrue(theCell!=null);

        int widest = 0;
        int numTextObjs = this.getTextObjectCount();
        for (int index = 0; index < numTextObjs; index++)
        {

            CrystalAssert.assertTrue(theCell.getArrangementType().getValue() == 0);
            int height = 0;
            FieldObject theTextObject = theCell.getFieldObject(index);
            height += theTextObject.getBaseHeight();
            TextObject  thisGridTextObj = this.getTextObject(index);
            if (thisGridTextObj.getBaseWidth() > widest)
            {
                widest = thisGridTextObj.getBaseWidth();
             }
            this.getTextObject(index).setHeight(height);
         }

        // all text objects get the width of the widest one

        numTextObjs = this.getTextObjectCount();
        for (int index = 0; index < numTextObjs; index++)
        {
            this.getTextObject(index).setWidth(widest);
         }
     }

    public List getTextObjects()
    {
        return this.textObjects;
     }

    /**
     * Rebuilds the list with one label per summary field, named after the summarized field's plain
     * name.
     */
    void createTextObjects(ObjectInGridFormatOptions theFormatOptions)
    {
        this.textObjects.clear();

        CrossTabDefinition ctDef = (CrossTabDefinition)this.getDefinition();
        CrystalAssert.assertTrue(ctDef!=null);
        CrossTabObject ctObj = (CrossTabObject)ctDef.getGridObject();
        CrystalAssert.assertTrue(ctObj!=null);

        int ccount = ctDef.getFieldCount();
         //create one text object per summary field column
        for (int i=0; i < ccount; i++
        )

        {
            FieldDefinition fd =((SummaryFieldDefinition)ctDef.getFieldDefinition(i)).getField();
            CrystalAssert.assertTrue(fd!=null);
            TextObject afield = TextObject.createGridTextObject(ctObj, fd.getPlainName(),theFormatOptions);
            CrossTabObject.formatTextObject(ctObj.getReportDefinition(), afield);

            this.textObjects.add(afield);
         }
     }

    /**
     * Takes the other list's objects themselves, formatting each for this row's report.
     */
    private void setTextObjects( List other )
    {
        this.textObjects.clear();
        int ncount = other.size();
        for ( int i = 0; i < ncount; i++ )
        {
            TextObject toCopy = (TextObject)other.get(i);
            CrossTabObject.formatTextObject((ReportDefinition) this.getDefinition().getReportDefinition(), toCopy);
            this.textObjects.add(toCopy);
         }
     }

    /**
     * The new label copies the first label's width so all labels stay equally wide, and it is
     * inserted at offset, shifting the later labels up by one.
     */
    void insertTextObject( int offset, ObjectInGridFormatOptions theFormatOptions )
    {
        CrossTabDefinition ctDef = (CrossTabDefinition)this.getDefinition();
        CrystalAssert.assertTrue(ctDef!=null);
        CrossTabObject ctObj = (CrossTabObject)ctDef.getGridObject();
        CrystalAssert.assertTrue(ctObj!=null);

        CrystalAssert.assertTrue(offset < ctDef.getFieldCount());

        FieldDefinition fd =((SummaryFieldDefinition)ctDef.getFieldDefinition(offset)).getField();
        CrystalAssert.assertTrue(fd!=null);
        TextObject afield = TextObject.createGridTextObject(ctObj, fd.getPlainName() , theFormatOptions);
        CrossTabObject.formatTextObject((ReportDefinition) ctDef.getReportDefinition(), afield);

        if ( this.textObjects.size() > 0 )
        {
            TextObject firstTextObject = (TextObject)this.textObjects.get(0);
            afield.setWidth(firstTextObject.getBaseWidth());
         }
        this.textObjects.add(offset,afield);
     }

    /**
     * The removed label is disposed after it leaves the list.
     */
    void removeTextObject( int offset )
    {
        CrystalAssert.assertTrue(offset < this.textObjects.size());
        ReportObject obj = (ReportObject)this.textObjects.remove(offset);
        obj.dispose();
     }

    private void swapTextObjects( int offset1, int offset2 )
    {
        TextObject aTxt = (TextObject)this.textObjects.get(offset1);
        CrystalAssert.assertTrue(aTxt!=null);
         this.textObjects.set(offset1,this.textObjects.get(offset2));
        this.textObjects.set(offset2,aTxt);

     }


    void clearTextObjects()
    {
        // Each label is removed from the list before it is disposed.
        Iterator i = this.textObjects.iterator();
        while (i.hasNext())
        {
            ReportObject obj = (ReportObject)i.next();
            i.remove();
            obj.dispose();
         }
     }

    public boolean hasTextObjects()
    {
        if ( this.textObjects.size() == 0 )
        {
            return false;
         }
        return true;
     }

    public int getTextObjectCount()
    {
        return this.textObjects.size();
     }

    public TextObject getTextObject( int index )
    {
        if ( index >= this.textObjects.size() )
        {
            return null;
         }
        return (TextObject) textObjects.get(index);
     }

    @Override
    final ReportObject findObjectByFormula( FormatFormulaFieldDefinition theDef, String propertyName )
    {
        // The base objects are searched first; labels match when their property formula for
        // propertyName is the same instance.
        ReportObject retObj = super.findObjectByFormula(theDef,propertyName);
        if ( retObj!=null )
        {
            return retObj;
         }

        for ( int i=0; i < this.getTextObjectCount(); i++ )
        {
            TextObject tObj = this.getTextObject(i);
            if (tObj!=null && tObj.getProperties().getFormulaFieldDefinition(propertyName)==theDef )
            {
                return tObj;
             }
         }
        return null;
     }


    private TwipRect getTextObjectRect( int index )
    {
        TextObject tobj = getTextObject(index);
        if ( tobj!=null )
        {
            return tobj.getFullRect();
         }
        else
        {
            return null;
         }
     }

    /**
     * Adds the bottom padding twice; null labels count as 0.
     */
    public int getTextObjectHeight( int offset )
    {
        TextObject txtObj = getTextObject(offset);
        if ( txtObj!=null )
        {
            return txtObj.getBaseHeight()+(2*getBottomPadding());
         }
        else
        {
            return 0;
         }
     }

        /**
         * Adds the left and right padding twice each: width 500 with 30 and 30 gives 620.
         */
        public int getTextObjectWidth( int offset )
    {
        TextObject txtObj = getTextObject(offset);
        if ( txtObj!=null )
        {
            return txtObj.getBaseWidth()+(2*getLeftPadding())+(2*getRightPadding());
         }
        else
        {
            return 0;
         }
     }

    /**
     * Requires at least one cell; the first cell's height stands for the row.
     */
    public int getCellHeight()
    {
        CrossTabCell cell = (CrossTabCell)cells.get(0);
        CrystalAssert.assertTrue(cell!=null);
        return cell.getSize().getHeight();
     }

    @Override
    public TwipSize getSize()
    {
        final TwipSize sz;
        TwipSize superSize = super.getSize();
        int width = superSize.cx;
        GridObjectDefinition obDef = this.getDefinition();
        CrystalAssert.assertTrue(obDef != null);
        GridObject obj = obDef.getGridObject();
        CrystalAssert.assertTrue( obj != null );

        // The base width includes the label column, so the first label's padded width and the
        // vertical line width are taken off: 2000 - (620 + 20) = 1360.
        if ( hasTextObjects() )
        {
            int lineInset = obj.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_VERTICAL_LINES_TYPE);
            width -= (getTextObjectWidth(0)+lineInset);
         }
        sz = new TwipSize(width, superSize.cy);

        return sz;
     }

    /**
     * <code>writeRecord</code> writes the cross tab row record.
     */
     @Override
     void writeRecord(ITslvOutputRecordArchive handle, ReportDefinition context ) throws SaveLoadException, ArchiveException
     {
         // Record 210 holds the base row data and the label count; the objects follow outside it,
         // and record 211 closes the row. readBody reads the same sequence.
         int textCount = this.textObjects.size();
         handle.startRecord(210, 1792, 1);
         super.writeRecord(handle,context);
         handle.storeInt(textCount);
         handle.endRecord();
         this.writeObjects(handle,context);

         handle.startRecord(211, 1792, 0);
         handle.endRecord();
     }

    @Override
    void load(IInputArchive archive) throws SaveLoadException
    {
        // Labels are appended to the current list; each one is read as object, contents, position
        // and size, matching the order that save writes them in.
        super.load(archive);

        int numTextObjects = archive.loadInt();
        GridObject grid = definition.getGridObject();
        Section sec = grid.getSection();
        for (int index=0; index<numTextObjects; index++)
        {

            TextObject textObject = (TextObject)ReportObjectFactory.readObject(archive, sec);
            textObject.loadContentsFrom(archive, grid);

            TwipPoint pos = TwipPoint.readFrom(archive);
            textObject.setPosition(pos);

            TwipSize size = TwipSize.LoadFrom(archive);
            textObject.setSize(size);

            // A loaded label that the document lists under its name is taken out of that registry.
            if(textObject.getName() != null)
            {
                if( grid.getDocument().lookupNamedObject(textObject.getName()) == textObject)
                {
                    textObject.unregisterName();
                 }
             }

            textObjects.add(textObject);
         }
     }

    @Override
    public void save( IOutputArchive o ) throws SaveLoadException, ArchiveException, NotImplementedException
    {
        super.save(o);

        int nObjects = textObjects.size();
        o.storeInt(nObjects);

        for (int n=0;n<nObjects;n++)
        {
            TextObject textObject = (TextObject) textObjects.get(n);
            textObject.saveContentsIn(o);
            TwipPoint pos = textObject.getPosition();
            pos.writeTo(o);
            TwipSize size = textObject.getSize();
            size.saveContentsIn(o);
         }
     }

    @Override
    protected void writeObjects( ITslvOutputRecordArchive handle, ReportDefinition context ) throws SaveLoadException, ArchiveException
    {
        super.writeObjects(handle,context);
        int nTextObjs = this.textObjects.size();
        for (int i=0; i<nTextObjs; i++)
        {
            TextObject theTextObject = (TextObject)this.textObjects.get(i);
            theTextObject.writeRecord(handle,context);
         }
     }

    /**
     * Builds the row with the private constructor, and readBody supplies the definition and
     * contents.
     */
    static CrossTabRow load(ITslvInputRecordArchive handle, GridObjectDefinition gridObjDef, AreaPair.GroupAreaPair pair) throws SaveLoadException, ArchiveException
    {
        CrossTabRow row = new CrossTabRow(gridObjDef.getReportDefinition());
        CrystalAssert.assertTrue(row!=null);
        row.readBody(handle, gridObjDef, pair);
        return row;
     }

    void readBody(ITslvInputRecordArchive handle,
                  GridObjectDefinition gridObjDef,
                  AreaPair.GroupAreaPair pair) throws SaveLoadException, ArchiveException
    {
        this.definition = gridObjDef;
        CrystalAssert.assertTrue(this.definition!=null);
        handle.startRecord(210, 1792, 101);
        super.readRecord(handle);



        int numObjects = 0;
        // When the record has nothing left after the base data, the row is read with no labels.
        if (handle.getRemainingRecordLength() > 0)
        {
            numObjects = handle.loadInt();
         }

        // Null placeholders size the list so readObjects knows how many labels to read and where
        // to put each; the loops that skip null labels cope with this state.
        for (int i=0; i<numObjects; i++)
        {
            this.textObjects.add(null);
         }

        handle.endRecord();
        readObjects(handle,pair);
        handle.startRecord(211, 1792, 101);
        handle.endRecord();
     }

    @Override
    protected void readObjects( ITslvInputRecordArchive handle, AreaPair.GroupAreaPair pair ) throws SaveLoadException, ArchiveException
    {
        // The base objects come first, in the same order that writeObjects uses.
        super.readObjects(handle,pair);

        int nTxtObjects = this.getTextObjectCount();
        if (nTxtObjects<=0)
        {
            return;
         }

        GridObjectDefinition objDef = this.getDefinition();
        CrystalAssert.assertTrue(objDef != null);

        GridObject grid = objDef.getGridObject();
        CrystalAssert.assertTrue(grid != null);

        ReportDefinition R = grid.getReportDefinition();
        for (int j=0; j<nTxtObjects; j++)
        {
            TextObject textObject = (TextObject) TextObject.readObjectRecord(handle, R, (IReportObjectContainer) grid);
            this.textObjects.set(j,textObject);
         }
     }

    /**
     * <p>
     * Adds all dependencies that this object has to the set's underlying collection.
     * </p>
     *
     * @param aSet The set to which dependencies will be added
     */
    @Override
    public void addDependenciesWithOptions(Set aSet, DependencyFieldSetOptions theDependencyFieldSetOptions
                                                                                                                                                                                                                                                                                                                                                            )
    {
        super.addDependenciesWithOptions(
            aSet
            , theDependencyFieldSetOptions
            );
        // The labels' dependent fields are added after the base row's.
        for (int i=0; i<this.getTextObjectCount(); i++)
        {
            TextObject textObject = this.getTextObject(i);
            textObject.addDependentFields(
                aSet
                , theDependencyFieldSetOptions
                );
         }
     }

}
