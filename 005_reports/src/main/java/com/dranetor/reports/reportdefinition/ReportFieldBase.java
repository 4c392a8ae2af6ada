package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.RecordInfo;
import com.dranetor.reports.common.serialization.RecordHeaderBuffer;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.serialization.UnexpectedRecordException;
import com.dranetor.reports.common.value.Value;

/**
 * A base class for serialized highlighting items. {@link #read} creates the
 * subclass that matches the next record id in the stream.
 *
 */
abstract class ReportFieldBase 
{
    ReportFieldBase() 
    { 
    }

    /**
     * Returns the value held by this item.
     *
     * @return the value held by this item.
     */
    public abstract Value getFormulaValue();

    boolean isEmptyItem()
    {
        return false;
    }

    /**
     * Writes only an empty record with id 343. skipItem reads one back.
     */
    protected void write(ITslvOutputRecordArchive out) 
        throws ReportException, ArchiveException
    {
        out.startRecord(343,
                 1792,
                 4);
        out.endRecord ();

    }

    static ReportFieldBase read(ITslvInputRecordArchive in)
        throws ReportException
    {
        boolean done  = false;
        RecordInfo 	tag   = null;

        // Skip records until one with a known item id is found.
        while (!done)
        {
            // Records with unknown ids are closed and skipped until one of the item ids 344 to 350
            // appears.
            tag = in.loadRecord(new RecordHeaderBuffer());
            switch (tag.typeId)
            {
            case 350:
            case 349:
            case 348:
            case 347:
            case 346:
            case 345:
            case 344:
                done = true;
                break;
            case 101:
                // A record with id 101 stops the scan with an exception instead of being skipped.
                throw new UnexpectedRecordException();
            default:
                in.skipRestOfRecord ();
            } // End of switch(tag.typeId) statement
        }
        
        ReportFieldBase item = null;
        // The ids here must match the ones accepted by the loop above. Each id maps to exactly one
        // subclass.
        switch (tag.typeId)
        {
        case 350:
            item = new BooleanFormula2();
            break;
        case 349:
            item = new TimeFieldDefinition();
            break;
        case 348:
            item = new DateTimeField();
            break;
        case 347:
            item = new DateFormula();
            break;
        case 346:
            item = new NumberValueHolder();
            break;
        case 345:
            item = new CurrencyField();
            break;
        case 344:
            item = new QuotedStringElement();
            break;
        default:
            throw new ReportException(ReportDefinitionResources.getFactory(), "ErrorLoadingHighlightingItem");
        }
        
        // The record header has already been read, so readBody starts inside the record.
        item.readBody(in);
        return item;
    }

    protected abstract void readBody(ITslvInputRecordArchive in)
        throws ReportException;
    
    void skipItem(ITslvInputRecordArchive in)
        throws ReportException
    {
        in.loadRecord(343, 1792, 101);
        in.skipRestOfRecord ();
    }

    /**
     * Returns the name of this item.
     * @return the <CODE>name</CODE>.
     */
    public abstract String getName();


}
