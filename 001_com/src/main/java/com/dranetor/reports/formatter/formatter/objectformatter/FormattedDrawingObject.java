/*
 * Base for formatted drawing objects, which have a fixed size, are not suppressible, are not
 * formatted as text and carry no adornment of their own. encapsulate writes two points followed by
 * three indices that must already be registered in the EncapsulationInfo. Those indices are for
 * the drawing object itself, its properties and its adornment.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.DrawingObject;

public abstract class FormattedDrawingObject extends FormattedReportObject {
    protected FormattedDrawingObject(DrawingObject drawingobject, TwipSize size,
            FormattingContext cotext) {
        // No parent or object state is passed; the size is set at once from the argument, not
        // computed later.
        super(null, null, drawingobject, cotext);
        setSize(size);
    }

    @Override
    public String toString() {
        return ("Formatted drawing object (" + reportObject.getName() + ")");
    }

    @Override
    public boolean isSuppressible() {
        return false;
    }

    DrawingObject getDrawingObject() {
        return ((DrawingObject) reportObject);
    }

    /**
     * Encapsulates all of the ITslvOutputRecordArchive records associated with
     * this object given the reference objects in the EncapInfo
     * 
     * @param info
     *            associate the reference objects with indices.
     * @param archive
     *            the archive the records are written to.
     * @throws EncapsulationException
     * @throws ArchiveException
     */
    @Override
    public void encapsulate(EncapsulationInfo info,
            ITslvOutputRecordArchive archive) throws EncapsulationException,
            ArchiveException {
        try {
            TwipSize size = getEncapsulationSize(info);
            // The offset is the encapsulation size taken as a point, and maxPoint adds the
            // object's own size to it. Example: an encapsulation size of (100, 200) and a size of
            // (500, 300) give an offset of (100, 200) and a maxPoint of (600, 500).
            TwipPoint offset = TwipPoint.ZERO_POSITION.addOffset(size);
            TwipPoint maxPoint = TwipPoint.ZERO_POSITION.addOffset(getSize())
                    .addOffset(size);
            offset.store(archive);
            maxPoint.store(archive);
            // The drawing object
            int index = info.getReportObjectIndex(getDrawingObject());
            assert index != -1 : "Cannot find drawing object in encapInfo";
            archive.storeInt16Compressed(index);

            // The properties
            index = info.getReportObjectPropertiesIndex(getReportObjectProperties());
            assert index != -1 : "Cannot find object properties in encapInfo";
            archive.storeInt16Compressed(index);

            // The adornment
            index = info.getAdornmentIndex(getAdornmentProperties());
            assert index != -1 : "Cannot find adornment in encapInfo";
            archive.storeInt16Compressed(index);
        } catch (SaveLoadException e) {
            // Only SaveLoadException is logged and wrapped as an EncapsulationException; an
            // ArchiveException passes through unchanged.
            ExceptionLogger2.log(e);
            throw new EncapsulationException("JRC00002170", "", e);
        }
    }

    @Override
    public boolean isFormattedAsText() {
        return false;
    }

    @Override
    public boolean hasOwnAdornment() {
        return false;
    }
}
