/*
 * Links a text object, held as a Format, together with optional link and format details. Within
 * this class the text object changes only through setTextObject, which passes the old and new
 * values to FieldDefinition2.replaceField along with this object and keeps the returned field. A
 * property change with code 2 on the current text object clears it. readObjectRecord reads the
 * link from a pair of records, while the write methods and the generic readObject produce and
 * accept nothing.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportSerializable;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public class ReportLinkObject extends ReportElementBase implements ReportSerializable
{
    /**
     * The text object being linked.
     */
    private Format textObject = null;

    private AxisMemberDisplay linkInfo = null;

    private Border formatInfo = null;


    /**
     * Root and parent are both the text object, which may be null.
     */
    public FieldDefinition2 getRootObject()
    {
        return textObject;
    }

    public FieldDefinition2 getParentObject()
    {
        return textObject;
    }

    Format getTextObjectRaw()
    {
        return textObject;
    }

    void setTextObject(Format newTextObject)
    {
        // The field returned by replaceField is the one kept, cast back to Format.
        textObject = (Format) FieldDefinition2.replaceField(textObject, newTextObject, this);
    }

    void setFormatInfo(Border formatInfo)
    {
        if(formatInfo != this.formatInfo)
        {
            this.formatInfo = formatInfo;
        }
    }


    Border getFormatInfo()
    {
        return formatInfo;
    }

    void setLinkInfo(AxisMemberDisplay newLinkInfo)
    {
        linkInfo = newLinkInfo;
    }


    AxisMemberDisplay getLinkInfo()
    {
        return linkInfo;
    }

    /**
     * Clears the text object when a change of kind 2 is reported for it.
     */
    public void onPropertyChanged(Object oldValue, ObjectKey id,
                                         Object newValue)
    {
        // Identity comparison: only a change reported on the exact current text object counts.
        if ( oldValue == textObject)
        {
            switch(id.getCode())
            {
                case 2 :
                {
                    setTextObject(null);
                    break;
                }
                default:
                    break;
            }
        }
    }

    void writeBody(ITslvOutputRecordArchive writer, ReportDocument2 document)
    throws ReportException, ArchiveException
    {
        CrystalAssert.check(false);
    }

    void readObjectRecord(ITslvInputRecordArchive reader, FieldCollection formulas,
                          AreaPair.GroupAreaPair cg)
            throws ReportException, ArchiveException
    {
        // link object = 0xdd sub 0x700
        reader.loadRecord(221, 1792, 101);

        // The link must not already hold a text object. The field is read through the formulas
        // collection's field reader and must be a Format.
        CrystalAssert.check(this.textObject == null);
        FieldDefinition2 text_obj = formulas.getFieldReader().read(reader);
        CrystalAssert.check(text_obj instanceof Format);
        setTextObject((Format) text_obj);

        // The remaining fields of the link record are skipped before the end-of-object record is
        // expected.
        reader.skipRestOfRecord();

        // end of object
        reader.loadRecord(222, 1792, 101);
        reader.skipRestOfRecord();
    }


    public void writeObject(ITslvOutputRecordArchive writer)
    throws ReportException, ArchiveException
    {
        throw new UnsupportedOperationException();
    }

    public void readObject(ITslvInputRecordArchive reader,
                     FormulaContext2 fx,
                     ReportObject parent)
    throws ReportException, ArchiveException
    {
        throw new UnsupportedOperationException();
    }


    void clearTextObject()
    {
        // Goes through setTextObject, so replaceField also sees the removal.
        setTextObject(null);
    }
}
