package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.enums.FieldType;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.reportdefinition.IFieldFormat;
import com.dranetor.reports.reportdefinition.IFontInfo;
import com.priterio.sdk.enums.AlignmentType;

/**
 * Cell object for a field. All field data is delegated to the FieldCellModel it was built from.
 */
class FieldCellObject extends CMCellObject implements ICMFieldObject {
	private final FieldCellModel m_fcn;

	public FieldCellObject(AbstractCellModel sourceNode, int x, int y) {
		super(sourceNode, x, y);
		// The source node must be a FieldCellModel, otherwise this cast throws ClassCastException.
		m_fcn = (FieldCellModel)sourceNode;
	}

	public FieldCellObject(AbstractCellModel sourceNode, int x, int y, CMCellTypeEnum cellType) {
		super(sourceNode, x, y, cellType);
		m_fcn =  (FieldCellModel)sourceNode;
	}

    /**
     * method which returns the field format
     */
    @Override
    public IFieldFormat getFieldFormat()
    {
        return m_fcn.getFieldFormat();
    }

    /**
     * method which returns the name of the field
     */
    @Override
    public String getFieldName()
    {
        return m_fcn.getFieldName();
    }

    /**
     * method which return the Field Type for this object
     */
    @Override
    public FieldType getFieldType()
    {
        return m_fcn.getFieldType();
    }

    /**
     * method returns the fixed left string
     */
    @Override
    public String getFixedLeftString()
    {
        return m_fcn.getFixedLeftString();
    }

    /**
     * method returns the fixed right string
     */
    @Override
    public String getFixedRightString()
    {
        return m_fcn.getFixedRightString();
    }

    /**
     * method return the font info for this object
     */
    @Override
    public IFontInfo getFontInfo()
    {
        return m_fcn.getFontInfo();
    }

    /**
     * this method returns the Horizontal Alignment for this object
     */
    @Override
    public AlignmentType getHorizontalAlignment()
    {
        // The default alignment comes back already resolved to right or left by numeric type.
        return  m_fcn.getHorizontalAlignment();
    }

    /**
     * method returns the prefix string
     */
    @Override
    public String getPrefixString()
    {
        return m_fcn.getPrefixString();
    }

    /**
     * This method will return the Crystal Value for this object
     */
    @Override
    public CrystalValue getRawValue()
    {
        return m_fcn.getRawValue();
    }

    /**
     * This will return the string value of this field (this may not be an accurate display value)
     */
    @Override
    public String getStringValue()
    {
        return m_fcn.getStringValue();
    }

    /**
     * method will return the suffix string
     */
    @Override
    public String getSuffixString()
    {
        return m_fcn.getSuffixString();
    }

    /**
     * method will return the value string
     */
    @Override
    public String getValueString()
    {
        return m_fcn.getValueString();
    }

    /**
     * method returns value type which this object contains
     */
    @Override
    public ValueType getValueType()
    {
        return m_fcn.getValueType();
    }

    /**
     * method returns true if this object is contained in a grid false if not
     */
    @Override
    public boolean isInGridObject()
    {
        // This reads the formatted object directly, not the node, and assumes that the cell source
        // holds a FormattedOtherFieldObject.
        FormattedOtherFieldObject fo =
            (FormattedOtherFieldObject) getCellSource().getFormattedObject();
        return fo.getFieldObject().isInGrid();
    }

    @Override
    public boolean isNumeric() {
		return m_fcn.isNumeric();
	}

    @Override
    public boolean testValueDisplay() {
		// True when the field definition has a value, even if the field itself is suppressed.
		return m_fcn.hasDisplayValue();
	}
}
