/*
 * Wraps a formatted field object as a cell model node and exposes its text parts, value, font and
 * format by delegating to that object. updateClipping estimates whether the field text fits the
 * object's size and records a clipping type. layout creates the field's single cell object once,
 * placed by the node origin, and records it in the cell object map keyed by its top coordinate. A
 * background colour set beforehand, for example by SubreportCellNode, is applied when the cell
 * object has no colour of its own.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.enums.FieldType;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.reportdefinition.IFieldFormat;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.priterio.sdk.enums.AlignmentType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

class FieldCellNode extends AbstractCellModel {
	private final FormattedOtherFieldObject m_fo;
    private Color m_bgColor = null ;

	public FieldCellNode(FormattedOtherFieldObject fieldObject, SectionCellModel context) {
		super(context, fieldObject.getSize());
		m_fo = fieldObject;
	}

	@Override
	protected IFormattedObject getFormattedObject() {
        return m_fo;
	}

	@Override
	public boolean updateClipping() {
		// A clipping type that is already recorded is returned as is, so the estimate below runs
		// only until a type has been set.
		ClippingType clip = getClippingType();
		if (null != clip) {
			return (clip != ClippingType.None);
		}

		boolean horzClip = false;
		boolean vertClip = false;

		// Get the font size
		int fontSize = m_fo.getFontInfo().getFontSize();

		// The width estimate counts each character as one font size wide; with font size 10 and
		// part lengths 0, 2, 5, 1 and 0 the width is 80, which is compared against the object's
		// cx.
		int calculatedWidth = (m_fo.getFixedLeftLength() +
			m_fo.getPrefixLength() +
			m_fo.getValueLength() +
			m_fo.getSuffixLength() +
			m_fo.getFixedRightLength()) * fontSize;

		if (calculatedWidth > m_fo.getSize().cx) {
			horzClip = true;
		}
		// Vertical clipping is judged by the font size alone against the object's height cy.
		if (fontSize > m_fo.getSize().cy) {
			vertClip = true;
		}

		// Clipping in both directions gives Full, in one direction gives Vertical or Horizontal,
		// and in neither gives None; the type recorded here is reused by later calls.
		if (vertClip && horzClip) {
			setClippingType(ClippingType.Full);
		}
		else {
			if (vertClip) {
				setClippingType(ClippingType.Vertical);
			}
			else {
				if (horzClip) {
					setClippingType(ClippingType.Horizontal);
				}
				else {
					setClippingType(ClippingType.None);
				}
			}
		}
		return (getClippingType() != ClippingType.None);
	}

	@Override
	FormattedObjectType getObjectType() {
		return FormattedObjectType.field;
	}

	public boolean isValueDisplayed() {
		boolean displayed;
		// The result depends only on whether the field definition holds a value, not on
		// suppression, which isSuppressed reports.
		if (m_fo.getFieldObject().getFieldDefinition().getValue() != null) {
			// Field only formatted if it has a value
			displayed = true;
		}
		else {
			displayed = false;
		}
		return displayed;
	}

	public AlignmentType getHorizontalAlignment() {
		AlignmentType align = m_fo.getTextFormat().getHorizontalAlignment();
		AlignmentType actualAlign;
		// A default alignment is resolved by data kind, right for numeric fields and left for
		// others; any explicit alignment is returned unchanged.
		if (m_fo.isNumeric()) {
			actualAlign = AlignmentType.right;
		}
		else {
			actualAlign = AlignmentType.left;
		}
		if (align.equals(AlignmentType.defaultAligned)) {
			align = actualAlign;
		}
		return align;
	}

	public String getFieldName() {
		return m_fo.getFieldObject().getFieldName();
	}

	public boolean isNumeric() {
		return m_fo.isNumeric();
	}

	public IFontInfo getFontInfo() {
		return m_fo.getFontInfo();
	}

	public FieldType getFieldType() {
		// The type code is looked up through the field object with that object's own field key and
		// then converted to the enum.
		return FieldType.from_int(m_fo.getFieldObject().getFieldTypeCode(m_fo.getFieldObject().getFieldKey()));
	}

	public CrystalValue getRawValue() {
		return m_fo.getRawValue();
	}

	public IFieldFormat getFieldFormat() {
		return m_fo.getFieldFormat();
	}

	public String getFixedLeftString() {
		return m_fo.getFixedLeftString(true);
	}

	public String getFixedRightString() {
		return m_fo.getFixedRightString(true);
	}

	public String getPrefixString() {
		return m_fo.getPrefixString(true);
	}

	public String getSuffixString() {
		return m_fo.getSuffixString(true);
	}

	public String getValueString() {
		return m_fo.getValueString();
	}

	public ValueType getValueType() {
		return m_fo.getValueType();
	}

	/**
	 * Suppressed is the inverse of the formatted object's displayed flag.
	 */
	public boolean isSuppressed() {
		return !m_fo.isDisplayed();
	}

	public String getStringValue() {
		return m_fo.getStringValue();
	}

	@Override
	void layout(final CMCellModelOptions options, int left, int top) {
		List<CMCellObject> cmcl = new ArrayList<CMCellObject>();
		// Top is shifted by the node origin before it is used as the map key, so the key is the
		// cell's absolute top.
		top += getOrigin().y;

		// A field yields a single cell object, created only once
		if (getCellObjectMap().size() == 0) {
			// The x coordinate is likewise shifted by the origin; with left 100 and an origin x of
			// 40, the cell starts at 140.
			CMCellObject cmco = createCellObject(getFormattedObject(), left + getOrigin().x, top);

            // Use the section background if the cell object has none of its own.
            if( cmco.getBackgroundColour() == null && m_bgColor != null )
                cmco.setBackgroundColour(m_bgColor);

			cmcl.add(cmco);
		}
		// After the first call the list is empty, so a repeat layout at another top adds a key
		// with no cells, while an existing entry at the same top is kept.
		if (!cmcl.isEmpty() || getCellObjectMap().get(top) == null) {
			getCellObjectMap().put(top, cmcl);
		}

		// Track the smallest field height
		final int fieldHeight = getFormattedObject().getBounds().getHeight();
		// Only positive heights lower the shared minimum, so a zero-height field cannot reset it;
		// for example, a minimum of 240 and a field height of 200 give 200.
		if (options.getMinObjectHeight() > fieldHeight && fieldHeight > 0) {
			options.setMinObjectHeight(fieldHeight);
		}
	}

    /**
     * Sets a background color to use when the cell object has none of its own.
     * @param bgColor the background color, or null for none
     */
    public void setBackgroundColor(Color bgColor )
    {
        // The colour is read only when layout first creates the cell object, so it must be set
        // before that call to have an effect.
        m_bgColor = bgColor ;
    }
}
