/*
 * Wraps a formatted blob field so it can be read as both blob field and image content. getImage
 * asks the formatted object for its image and holds the result only through a weak reference, so
 * an image reclaimed by the garbage collector is fetched again on the next call. isNullValue goes
 * through the same path. The field definition is built on first request and then reused.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBlobFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.recordcontentmodel.IRCMBlobField;
import com.dranetor.reports.recordcontentmodel.IRCMFieldDefinition;
import com.dranetor.reports.recordcontentmodel.IRCMImageContent;

import java.lang.ref.WeakReference;

/**
 * Wraps a blob field.
 * 
 */
/**
 * No equals or hashCode method override here.
 */
class RCMBlobFieldContent extends RCMFormattedBase implements IRCMBlobField, IRCMImageContent {

	/**
	 * The formatted object this wraps; getFormattedObject returns it, which lets an area content
	 * object tell whether a cached wrapper still matches its slot.
	 */
	private FormattedBlobFieldObject blobField;

	/**
	 * Weakly cached image of the field.
	 */
	private WeakReference<ICrystalImage> imageReference;

	private RCMFieldDefinition fieldDefinition;

	RCMBlobFieldContent(RCMObjectContext context, FormattedBlobFieldObject blobField) {
		super(context);
		this.blobField = blobField;
		this.imageReference = null;
		this.fieldDefinition = null;
	}

	@Override
	protected IFormattedObject getFormattedObject() {
		return this.blobField;
	}

	@Override
	public boolean isNullValue() {
		// Deciding null-ness loads the image, so this call may fetch it and fill the weak cache as
		// a side effect.
		return null == this.getImage();
	}

	/**
	 * Returns null both before any image has been cached and after the garbage collector has
	 * cleared the referent.
	 */
	private ICrystalImage getCachedImage() {
		ICrystalImage image = null;
		if (null != imageReference) {
			image = imageReference.get();
		}
		return image;
	}

	@Override
	public ICrystalImage getImage() {
		ICrystalImage image = this.getCachedImage();
		if (null != image) {
			return image;
		}
		// A null image is never cached, so for a field without an image every call asks the
		// formatted object again.
		image = this.blobField.getCrystalImage();
		if (null != image) {
			imageReference = new WeakReference<ICrystalImage>(image);
		}
		return image;
	}

	@Override
	public IRCMFieldDefinition getFieldDefinition() {
		// Built from the blob object's own definition on the first call; later calls return the
		// same instance.
		if (null == fieldDefinition) {
			this.fieldDefinition = createFieldDefinition(this.blobField.getBlobFieldObject().getFieldDefinition());
		}
		return this.fieldDefinition;
	}

	@Override
	public IRCMImageContent getImageContent() {
		// This object acts as its own image content, so image queries go to getImage and
		// getImageType here.
		return this;
	}

	@Override
	public int getImageType() {
		return 0;
	}

}
