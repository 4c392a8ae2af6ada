/*
 * Formatted picture taken from a binary field of the current row. The constructor loads the image
 * once, and when a picture is found it updates the picture format from it. Encapsulation writes a
 * full image record that refers to the image by its index in the encapsulation info. When the row
 * held no usable value, it writes the plain graphic record instead.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.CrystalImage;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.BlobFieldObject;

public class FormattedBlobFieldObject extends FormattedGraphicObject {
	private final ICrystalImage crystalImage;

	public FormattedBlobFieldObject(
			FormattedObjectState start,
			FormattedObjectState end,
			BlobFieldObject reportObject,
			IRow row,
			FormattingContext objectContext
		) {
		super(start, end, reportObject, objectContext);
		// A null image, from a missing or non-binary value, leaves the picture format untouched.
		this.crystalImage = loadImage(row);
		if (this.crystalImage != null) {
			updatePictureFormat();
		}
	}

	public BlobFieldObject getBlobFieldObject() {
		return (BlobFieldObject) this.reportObject;
	}

	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.FormattedGraphicObject#getCrystalImage()
	 */
	@Override
	public ICrystalImage getCrystalImage() {
		return crystalImage;
	}
	
    /**
     * @see com.dranetor.reports.formatter.formatter.objectformatter.FormattedGraphicObject#canUpdateFromImage()
     */
    @Override
    protected boolean canUpdateFromImage() {
        // Always true, so the graphic base may update its settings from the loaded image.
        return true;
    }

	/** Clears the cache stamp of the image. */
	public void resetCacheStamp(DataPosition dataPosition) {
		// Zeroes the cache key; the data position argument is not used.
		this.cacheKey = 0;
	}

	private ICrystalImage loadImage(IRow row) {
		BlobFieldObject blobFieldObject = getBlobFieldObject();
		ICrystalImage image = null;
        CrystalValue value = row.getValue(blobFieldObject.getFieldDefinition());
        // A null value, or any value that is not a BinaryValue, yields no image.
        if (value != null && value instanceof BinaryValue) {
			image = CrystalImage.createImage(((BinaryValue)value).getAllBytes());
        }
        return image;
	}

    @Override
    public FormattedObjectState createState(int newYPos, boolean isEscaped) throws CutOnGridAdornmentException {
        return super.createState(newYPos, isEscaped);
    }
	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject#encapsulate(com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo, com.dranetor.reports.common.archive.ITslvOutputRecordArchive)
	 */
	@Override
	public void encapsulate(EncapsulationInfo evi, ITslvOutputRecordArchive ora) throws EncapsulationException, ArchiveException {
		if (this.crystalImage == null)
			encapsulateGraphic(evi, ora);
		else
		{
			// Field order after the record start: base fields, compressed image index, text,
			// hyperlink, then format properties.
			ora.startRecord(64, evi.getKind(), 2);
	
			super.encapsulate(evi, ora);
	
			int index = evi.getImageObjectIndex(this);
			CrystalAssert.ASSERT(index != -1, "Cannot find blob field object in encapInfo");
			// If the object is not registered, the assert reports it and a fixed fallback index is
			// stored in place of -1.
			if (index < 0)
				index = 32767;
			ora.storeInt16Compressed(index);
	
			storeText(ora);
			ora.storeString(getHyperlink());
			encapsulateFormatProperties(evi, ora);
			ora.endRecord();
		}
	}

	/**
	 * @see com.dranetor.reports.formatter.formatter.objectformatter.FormattedGraphicObject#getGraphicType()
	 */
	@Override
	public GraphicType getGraphicType() {
		return GraphicType.blobField;
	}

}
