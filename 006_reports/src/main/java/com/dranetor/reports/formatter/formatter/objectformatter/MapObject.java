/*
 * Renders a map object as a blank white image the size of its bounds and writes it as one archive
 * record. Bounds in twips are converted to pixels for both the encoded content bytes and the
 * graphic, and each call draws a new image. encapsulate writes the base data, the object's index,
 * common fields, name and extras in that order inside the record.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.DibEncoder;
import com.dranetor.reports.common.Graphic;
import com.dranetor.reports.common.ImageGraphic;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.DimensionUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.graphics.ImageKind;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.SummaryFieldRef;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import org.apache.log4j.Logger;

public class MapObject extends AdornmentBase {

    private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter");

    MapObject(FormatState formatState, FormatState formatState2, SummaryFieldRef summaryFieldRef, ChangeContext changeContext) throws FormatException {
        super(formatState, formatState2, summaryFieldRef, changeContext);
    }

    @Override
    public byte[] getContentBytes() {
        Image image = null;
        byte[] bytes = null;
        try {
            TwipSize size = getBoundsSize();
            image = createBlankImage(DimensionUtil.twipsToPixels((long) size.cx), DimensionUtil.twipsToPixels((long) size.cy));
            bytes = new DibEncoder(image).encode();
        } catch (Exception e) {
            LOGGER.error("Failed to get the DibData for a map", e);
        }
        return bytes;
    }

    @Override
    public ImageKind getImageContent() {
        return ImageKind.map;
    }

    @Override
    public Graphic getGraphic() {
        TwipSize size = getBoundsSize();
        Image image = createBlankImage(DimensionUtil.twipsToPixels((long) size.cx), DimensionUtil.twipsToPixels((long) size.cy));
        return new ImageGraphic(image);
    }

    /**
     * i and i2 are the width and height in pixels; the whole area is filled white, so the result
     * is blank at that size.
     */
    private Image createBlankImage(int i, int i2) {
        Image bufferedImage = new BufferedImage(i, i2, 1);
        Graphics2D graphics2D = (Graphics2D) bufferedImage.getGraphics();
        graphics2D.setColor(Color.white);
        graphics2D.fillRect(0, 0, i, i2);
        return bufferedImage;
    }

    @Override
    public void encapsulate(EncapsulationInfo encapsulationContext, ITslvOutputRecordArchive binaryWriter) throws EncapsulationException, ArchiveException {
        // The assertion fires on a missing index, and any negative index then skips the object
        // without starting a record.
        int index = encapsulationContext.getReportObjectIndex(this);
        CrystalAssert.check(index != -1, "Cannot find map object in encapInfo");
        if (index < 0) {
            return;
        }
        // The base class writes its data inside this record, so the call order here fixes the
        // record's field order.
        binaryWriter.startRecord(79, encapsulationContext.getStreamVersion(), 2);
        super.encapsulate(encapsulationContext, binaryWriter);
        binaryWriter.storeInt16s(index);
        encapsulateCommon(binaryWriter);
        binaryWriter.storeString(getObjectName());
        encapsulateExtras(encapsulationContext, binaryWriter);
        binaryWriter.endRecord();
    }
}
