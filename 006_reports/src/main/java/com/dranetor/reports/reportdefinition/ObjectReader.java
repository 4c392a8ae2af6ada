/*
 * A report area whose format info, text object and link info live in a ReportLinkObject held in
 * linkObject and reached through getLinkObject. An instance is created empty by read, which loads
 * its area state from the archive, or attached to a parent, or copied field by field from a
 * FieldGridElement. isSameGroupAsNext compares the text-object groups of neighbouring entries in
 * the element list.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class ObjectReader extends ReportArea
{
    private ObjectReader()
    {
        // Only read uses this constructor, and readElements fills in the rest.
        linkObject = new ReportLinkObject();
    }

    ObjectReader(ObjectParent objectparent, short word0)
    {
        super(objectparent, word0);
        linkObject = new ReportLinkObject();
    }

    ObjectReader(FieldGridElement fieldgridelement)
    {
        if(fieldgridelement == null)
        {
            throw new NullPointerException();
        }
        // The grid element's link object is shared, not copied, so the format info and text object
        // set below are written into that same object.
        linkObject = fieldgridelement.getLinkObject();
        int i = fieldgridelement.getItemCount();
        for(int j = 0; j < i; j++)
        {
            children.add(fieldgridelement.getItem(j));
        }

        setFormatInfo(fieldgridelement.getFormatInfo());
        setTextObject(fieldgridelement.getTextObject());
        // Runs after the children are added and before the geometry fields are copied.
        attachElements();
        location = fieldgridelement.getLocation();
        size = fieldgridelement.getSize();
        frameObject = fieldgridelement.getCell();
        topObject = fieldgridelement.getTopObject();
        contentWidth = fieldgridelement.getContentWidth();
        contentHeight = fieldgridelement.getContentHeight();
        sized = fieldgridelement.isSized();
        elements = fieldgridelement.getElements();
        text = fieldgridelement.getText();
        color = fieldgridelement.getColor();
        lineStyle = fieldgridelement.getLineStyle();
        // Called last, once location, size, frame and content sizes have been copied.
        applyFrameSizes();
    }

    private ReportLinkObject getLinkObject()
    {
        // The cast fails with ClassCastException if linkObject holds another type.
        CrystalAssert.assertTrue(linkObject != null);
        return (ReportLinkObject)linkObject;
    }

    ObjectFormatInfo getFormatInfo()
    {
        return getLinkObject().getFormatInfo();
    }

    void setFormatInfo(ObjectFormatInfo objectformatinfo)
    {
        getLinkObject().setFormatInfo(objectformatinfo);
    }

    public TextObject getTextObject()
    {
        return getLinkObject().getTextObjectRaw();
    }

    void setTextObject(TextObject textobject)
    {
        getLinkObject().setTextObject(textobject);
    }

    LinkInfo getLinkInfo()
    {
        return getLinkObject().getLinkInfo();
    }

    void setLinkInfo(LinkInfo linkinfo)
    {
        getLinkObject().setLinkInfo(linkinfo);
    }


    public boolean isSameGroupAsNext(int i)
    {
        // i must be a valid index, and the last index returns false: with 3 elements, i = 2 has no
        // next. Otherwise both entries must be ObjectReader instances, and their groups are
        // compared by reference.
        CrystalAssert.assertTrue(i < elements.getCount());
        int j = i + 1;
        if(j >= elements.getCount())
        {
            return false;
        } else
        {
            ObjectReader current = (ObjectReader)elements.getElement(i);
            ObjectReader objectreader = (ObjectReader)elements.getElement(j);
            return current.getTextObject().getGroup() == objectreader.getTextObject().getGroup();
        }
    }

    static ObjectReader read(ITslvInputRecordArchive binaryreader, ElementList elementlist, AreaPairs.GroupAreaPair groupareapair)
        throws ArchiveException, ReportException
    {
        ObjectReader objectreader = new ObjectReader();
        objectreader.readElements(binaryreader, elementlist, groupareapair);
        return objectreader;
    }

    private void readElements(ITslvInputRecordArchive binaryreader, ElementList elementlist, AreaPairs.GroupAreaPair groupareapair)
        throws ArchiveException, ReportException
    {
        // The element list is assigned and asserted before any record is read.
        elements = elementlist;
        CrystalAssert.assertTrue(elements != null);
        // Record 208 carries the superclass state, and its trailing bytes are skipped. readInto
        // then reads what follows, and record 209 is loaded and skipped to end the block.
        binaryreader.loadRecord(208, 1792, 101);
        super.deserialize(binaryreader);
        binaryreader.skipRestOfRecord();
        super.readInto(binaryreader, groupareapair);
        binaryreader.loadRecord(209, 1792, 101);
        binaryreader.skipRestOfRecord();
    }

}
