/*
 * Formats an embedded picture object whose image can be replaced by a graphic loaded at run time.
 * The constructor reads a dynamic graphic location from the picture format. A non-empty location
 * is looked up through the report document's handler, and a successful load marks the object
 * dynamic. getGraphic, isDynamic and the flag byte in encapsulate all depend on whether that
 * graphic was loaded, so a failed load behaves as if no location were given.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.Graphic;
import com.dranetor.reports.common.GraphicLoader;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.graphics.ImageKind;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.EmbeddedPicture;
import com.dranetor.reports.reportdefinition.ReportDocumentHandler;

import org.apache.log4j.Logger;

public class OleObject extends FormattedPicture {

    private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.formatter.objectformatter");

    /**
     * Stays null when no location is given or loading fails; it is set only in the constructor.
     */
    private Graphic dynamicGraphic = null;

    public OleObject(FormatState formatState, FormatState formatState2, EmbeddedPicture embeddedPicture, ChangeContext changeContext) throws FormatException {
        super(formatState, formatState2, embeddedPicture, changeContext);
        String location = this.pictureFormat.getDynamicGraphicLocation();
        if (location != null && location.length() > 0) {
            this.dynamicGraphic = loadDynamicGraphic(location);
            if (this.dynamicGraphic != null) {
                markDynamic();
            }
        }
        // The id shifts the identity hash of the graphic actually shown left by 16, leaving the
        // low 16 bits zero; e.g. a hash of 0x1234 gives 0x12340000, and the top 16 bits of the
        // hash are lost.
        if (this.dynamicGraphic != null) {
            this.objectId = System.identityHashCode(this.dynamicGraphic) << 16;
        } else {
            this.objectId = System.identityHashCode(embeddedPicture) << 16;
        }
    }

    private ReportDocumentHandler getDynamicGraphicService() {
        return getReport().getDocument().getDocumentHandler();
    }

    /**
     * Only ReportException is caught; it is logged as a warning and null is returned, so the
     * embedded image is used instead.
     */
    private Graphic loadDynamicGraphic(String str) {
        Graphic graphic = null;
        try {
            graphic = GraphicLoader.load(getDynamicGraphicService().getValueByName(str).getData());
        } catch (ReportException e) {
            StringBuffer stringBuffer = new StringBuffer("Failed to retrieve a dynamic graphic at location '");
            stringBuffer.append(str);
            stringBuffer.append("'. Falling back to the default OLE object. Reason: ");
            stringBuffer.append(e);
            LOGGER.warn(stringBuffer);
            graphic = null;
        }
        return graphic;
    }

    private boolean hasDynamicGraphic() {
        return null != this.dynamicGraphic;
    }

    @Override
    public Graphic getGraphic() {
        if (hasDynamicGraphic()) {
            return this.dynamicGraphic;
        }
        return getOleDefinition().getImageData();
    }

    @Override
    protected boolean isDynamic() {
        return hasDynamicGraphic();
    }

    EmbeddedPicture getOleDefinition() {
        return (EmbeddedPicture) this.reportObject;
    }

    @Override
    public void encapsulate(EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive binaryWriter) throws EncapsulationException, ArchiveException {
        // The record is started before the base class writes, so the base data comes first inside
        // it.
        binaryWriter.startRecord(69, encapsulationContext.getStreamVersion(), 2);
        super.encapsulate(encapsulationContext, binaryWriter);
        int index = encapsulationContext.getReportObjectIndex(this);
        Assertions.check(index != -1, "Formatted ole object not found in encapInfo");
        // After the assertion, a missing index is written as 32767, so the record still gets its
        // 16-bit index field.
        if (index < 0) {
            index = 32767;
        }
        binaryWriter.storeInt16s(index);
        encapsulateCommon(binaryWriter);
        binaryWriter.write(getObjectName());
        // bit 0 marks a dynamic graphic
        int flags = 0;
        if (hasDynamicGraphic()) {
            flags |= 1;
        }
        binaryWriter.storeInt8u(flags);
        encapsulateExtras(encapsulationContext, binaryWriter);
        binaryWriter.endRecord();
    }

    @Override
    public ImageKind getImageContent() {
        return ImageKind.ole;
    }
}
