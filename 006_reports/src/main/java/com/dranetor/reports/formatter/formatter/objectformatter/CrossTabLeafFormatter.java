/*
 * Formats a blob field as a graphic. The constructor evaluates the field through the
 * FieldEvaluator, turns a BlobValue result into a Graphic and, when one results, sizes the cell to
 * it through applyCellSize. updateStamp packs the current group level and the field's identity
 * into the modification stamp that getLastModified later extends. encapsulate writes one record
 * holding base data, field reference, drawing area, flags and content, in that order. Evaluation
 * failures are logged and rethrown as FormatterException.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.Graphic;
import com.dranetor.reports.common.GraphicFactory;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.types.FieldKind;
import com.dranetor.reports.common.value.BlobValue;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.dataengine.DataEngine;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.BlobFieldObjectDefinition;
import com.dranetor.reports.reportdefinition.EvaluationException;
import com.jalrolor.reports.reportdefinition.AnalysisObject;
import com.dranetor.reports.reportdefinition.FieldEvaluator;

/**
 * Formatter for a field whose value is shown as a graphic.
 */
public class CrossTabLeafFormatter extends GraphicObjectLayout
{

    // Private members
    private final Graphic graphic;



    public CrossTabLeafFormatter(FormatNode parentRenderObj,  FormatNode previous,
            BlobFieldObjectDefinition currentFieldDefinition, FieldEvaluator cgi) throws FormatterException
    {
        super(parentRenderObj, previous, currentFieldDefinition, cgi);
        // graphic must be assigned before applyCellSize, which reads it back through getGraphic.
        this.graphic = resolveGraphic(cgi);

        // A null or non-blob value leaves graphic null and keeps the size the base constructor
        // set.
        if (null != this.graphic)
        {
            applyCellSize();
        }
    }

    public BlobFieldObjectDefinition getFieldDefinition()
    {
        return (BlobFieldObjectDefinition)formatData;
    }

    public Graphic getGraphic()
    {
        return graphic;
    }


    /**
     * Returning true lets prepareForPrinting in GraphicObjectLayout resize the object to the
     * graphic's maximum size.
     */
    protected boolean canStretch()
    {
        // Proceed with stretching cell size at runtime.
        return true;
    }

    public void updateStamp(DataEngine dataEngine) {
        int levelInfo = dataEngine.getCurrentGroup().getGroupLevel();
        AnalysisObject dataField = getFieldDefinition().getField();
        // Group level goes into bits 48 and up, the 32-bit identity hash of the field into bits 16
        // to 47, leaving bits 0 to 15 for the width and height codes getLastModified ORs in. The
        // 0xFFFFFFFFL mask keeps a negative hash from sign-extending over the level bits. Example:
        // level 2 and hash 0x1234 give 0x0002000012340000.
        modificationStamp = ((long) levelInfo << 48) | ((System.identityHashCode(dataField) & 0xFFFFFFFFL) << (8 * 2));

    }


    private Graphic resolveGraphic(FieldEvaluator reportCalcs) throws FormatterException
    {
        AnalysisObject dataField = getFieldDefinition().getField();

        GroupPath resolvedValue;

        try
        {
            resolvedValue = reportCalcs.evaluate(dataField);
        }
        catch (EvaluationException exc)
        {
            ErrorLogger.logException(exc);
            throw new FormatterException(exc);
        }

        // Only a BlobValue yields a graphic; a null or any other value type returns null.
        if (resolvedValue != null &&
            resolvedValue instanceof BlobValue)
        {
            return GraphicFactory.create(((BlobValue)resolvedValue).getData());
        }
        return null;
    }

    /**
     * Boost visibility.
     */
    public FormatNode getGroupHeader(int number,
                            boolean hasSummaryInfo) throws FormatterException
    {
        return super.getGroupHeader(number, hasSummaryInfo);
    }

    /**
     * Encapsulate drawing area
     */
    public void encapsulate(EncapsulationInfo encapInfo, ITslvOutputRecordArchive encap)
        throws EncapsulationException, ArchiveException
    {
        // Opens the record that endRecord closes; everything written in between belongs to this
        // object, and the write order below fixes the record layout.
        encap.startRecord(64, encapInfo.getVersion(), 2);

        // Encapsulate base data
        super.encapsulate(encapInfo, encap);

        // this report object
        int myFieldRef = encapInfo.getFieldIndex(this);
        CrystalAssert.check(myFieldRef != -1, "Cannot find blob field object in encapInfo");
        // The index is stored as 16 bits, so a field missing from encapInfo (-1) is written as
        // 32767 instead of a negative number.
        if (myFieldRef < 0)
        {
            myFieldRef = 32767;
        }
        encap.storeInt16s(myFieldRef);


        // Encapsulate blob drawing area
        encapsulateDrawingArea(encap);

        encap.write(this.getEncapsulationFlags());

        encapsulateContent(encapInfo, encap);

        // encap the end of the object
        encap.endRecord();
    }


    public FieldKind getFieldKind()
    {
        return FieldKind.BLOB_FIELD;
    }

}
