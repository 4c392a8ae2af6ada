package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;

import java.awt.Graphics2D;

/**
 * This class implements some base functionality for all the report objects of the lightmodel.
 * @see IFCMReportObject
 */
abstract class BaseReportObject extends FCMObjectInfo implements IFCMReportObject {

	/** The wrapped formatter-based report object. */
	final FormattedReportObject formattedObject;

	/** This report object's position. */
	TwipPoint position = TwipPoint.ZERO_POSITION;

	/** The object's clipping type. */
	private ClippingType clippingType;

    /**
     * Creates a new report object.
     *
     * @param reportObject the base formatter report object
     * @param pointPos the object's position
     */
	public BaseReportObject(FormattedReportObject reportObject,
			TwipPoint pointPos, ILoggerService loggerService) {
		super(reportObject, pointPos, loggerService);

		formattedObject = reportObject;
		position = pointPos;

		// Left unset so the first isClipped or getClippingType call computes it and caches the
		// result.
		clippingType = null;
    }

    /**
     * Sets the clipping type of the object.
     *
     * @param clippingType Clipping type of the object
     */
	protected void setClippingType(ClippingType clippingType) {
		this.clippingType = clippingType;
	}

	/**
	 * Returns the clipping type previously set when calling {@link #isClipped()}.
	 * @return the clipping type previously set, or <code>null</code> if
	 * 			{@link #isClipped()} has not been called.
	 * @see #isClipped()
	 */
	protected ClippingType getStoredClippingType() {
		return clippingType;
	}

	public String getToolTipText() {
		return formattedObject.getToolTipText();
	}

	public String getHyperlinkText() {
		return formattedObject.getHyperlink();
	}

	public int getObjectRotation() {
		return formattedObject.getObjectRotation();
	}

	public String getObjectName() {
		return formattedObject.getObjectName();
	}

	/**
	 * The result is derived from the format and cached. A can-grow object is never clipped;
	 * otherwise clipping is Full.
	 */
	public boolean isClipped() {
		ClippingType clippingTypeStored = getStoredClippingType();
		if (null != clippingTypeStored) {
			return (clippingTypeStored != ClippingType.None);
		}
		// If object is set to can grow then we have the None
		// Clipping type.
		if (formattedObject.getObjectFormat().canGrow()) {
			setClippingType(ClippingType.None);
		}
		else {
			setClippingType(ClippingType.Full);
		}
		return (getStoredClippingType() != ClippingType.None);
	}

	public ClippingType getClippingType(Graphics2D g2d) {
		ClippingType clippingTypeStored = getStoredClippingType();
		if (null != clippingTypeStored) {
			return clippingTypeStored;
		}
		// Fills in the stored clipping type; g2d is not used.
		isClipped();
		return getStoredClippingType();

	}

	public boolean canGrow() {
		return formattedObject.getObjectFormat().canGrow();
	}

	/**
	 * Wraps the adornments in a new adapter on every call.
	 */
	public IFCMAdornments getAdornments() {
    	return new AdornmentsAdapter(formattedObject.getAdornmentProperties());
	}

	/**
	 * A top-and-bottom setting in the format closes both edges, whatever the object reports.
	 */
	public boolean isClosedAtTop() {
		return formattedObject.isClosedAtTop() || formattedObject.getObjectFormat().isClosedAtTopAndBottom();
	}

	public boolean isClosedAtBottom() {
		return formattedObject.isClosedAtBottom() || formattedObject.getObjectFormat().isClosedAtTopAndBottom();
	}

	public boolean isClosedAtLeft() {
		return formattedObject.isClosedAtLeft();
	}

	public boolean isClosedAtRight() {
		return formattedObject.isClosedAtRight();
	}
}
