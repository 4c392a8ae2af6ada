package com.dranetor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.data.FieldValueType;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.util.Map;

/**
 * Class for a running total field
 */
public class RunningTotalField extends Field implements IRunningTotalField, IClone
{

    /**
     * Constructor that copies all the properties of the given running total field.
     *
     * @param  oField The running total field to copy from.
     */
    public RunningTotalField(IRunningTotalField oField)
    {
        // Every property is copied through the setters on this new object, so the result type and
        // length follow from the copied summarized field and operation rather than from the
        // source's stored values.
        oField.copyTo(this, true);
    }

    /**
     * Default constructor.
     */
    public RunningTotalField()
    {
    }

    /**
     * Updates the field's value type and length according to the current summary operation.
     */
    private void updateTypeFromOperation()
    {
        // The case values are raw SummaryOperation codes. Cases that fall through to default leave
        // the field with an unknown type and a length of zero, so an operation code missing from
        // the lists below gives a field with no usable type.
        switch (operation.value())
        {
            // For these codes a currency field stays currency and keeps its existing length. Any
            // other type becomes a number of length 8.
            case 0:
            case 1:
            case 3:
            case 8:
            case 12:
            case 13:
            case 14:
            {
                // A number, unless the field already holds a currency value
                if (type != FieldValueType.currencyField)
                {
                    type = FieldValueType.numberField;
                    length = 8;
                }
                break;
            }

            // For these codes the result is a number even when the summarized field holds
            // currency. The length goes through setLength, while the other cases assign the length
            // field directly.
            case 2:
            case 7:
            case 10:
            case 11:
            {
                // Always a number, even for currency values
                type = FieldValueType.numberField;
                setLength(8);
                break;
            }

            // The type and length are read from the summarized field. If no summarized field is
            // set yet, they are left as they are until setSummarizedField recomputes them.
            case 4:
            case 5:
            case 15:
            case 16:
            case 17:
            case 18:
            {
                // Use the same length and type as the summarized field
                if (summarizedField != null)
                {
                    type = summarizedField.getType();
                    length = summarizedField.getLength();
                }
                break;
            }

            // For these codes the result is a 4-byte 32-bit integer, whatever the summarized
            // field's type.
            case 6:
            case 9:
            {
                type = FieldValueType.int32sField;
                length = 4;
                break;
            }

            default:
                type = FieldValueType.unknownField;
                length = 0;
        } // switch (operation.value())
    }

    /**
     * Return the second field that the summary is being computed for
     *
     * @return Field
     */
    @Override
    public com.dranetor.sdk.occa.report.data.IField getSecondarySummarizedField()
    {
        return this.secondarySummarizedField;
    }

    /**
     * Get the parameter for the operation.
     * @return the parameter of the running total field operation.
     */
    @Override
    public int getOperationParameter()
    {
        return this.operationParameter;
    }

    /**
     * Set the secondary field to be summarized
     *
     * @param value The field to set to secondary value field of the running total.
     */
    @Override
    public void setSecondarySummarizedField(final com.dranetor.sdk.occa.report.data.IField value)
    {
        // The assignment runs inside makeChange like the other setters, so every change goes
        // through the controllable mixin rather than straight to the field.
        controllableMixin.makeChange(
                new IChange()
        {
            @Override
            public void run()
            {
                secondarySummarizedField = value;
            }
        }
        );
    }

    /**
     * Set the parameter for the operation.
     * @param value the new value to use for the operation parameter.
     */
    @Override
    public void setOperationParameter(final int value)
    {
        controllableMixin.makeChange(
                new IChange()
        {
            @Override
            public void run()
            {
                operationParameter = value;
            }
        }
        );
    }

    /**
     * Get the field that the running total field summarizes.
     *
     * @return Field
     */
    @Override
    public com.dranetor.sdk.occa.report.data.IField getSummarizedField()
    {
        return this.summarizedField;
    }

    /**
     * Get the operation used for the running total field.
     *
     * @return SummaryOperation
     */
    @Override
    public com.dranetor.sdk.occa.report.data.SummaryOperation getOperation()
    {
        return this.operation;
    }

    /**
     * Gets how the evaluate condition field of the running total field is used.
     *
     * @return RunningTotalCondition
     */
    @Override
    public com.dranetor.sdk.occa.report.data.RunningTotalCondition getEvaluateConditionType()
    {
        return this.evaluateConditionType;
    }

    /**
     * Gets how the reset condition field of the running total field is used.
     *
     * @return RunningTotalCondition
     */
    @Override
    public com.dranetor.sdk.occa.report.data.RunningTotalCondition getResetConditionType()
    {
        return this.resetConditionType;
    }

    /**
     * The evaluate condition field that is applied to the running total field.
     *
     * @return Object
     */
    @Override
    public java.lang.Object getEvaluateCondition()
    {
        return this.evaluateCondition;
    }

    /**
     * The reset condition  field that is applied to the running total field.
     *
     * @return Object
     */
    @Override
    public java.lang.Object getResetCondition()
    {
        return this.resetCondition;
    }

    /**
     * Set the field to be summarized
     *
     * @param value The field to set to summarized field value of the running total.
     */
    @Override
    public void setSummarizedField(final com.dranetor.sdk.occa.report.data.IField value)
    {
        // The type and length are recomputed after the assignment because some operations take
        // them from the summarized field.
        controllableMixin.makeChange(
                new IChange()
        {
            @Override
            public void run()
            {
                summarizedField = value;
                updateTypeFromOperation();
            }
        }
        );
    }

    /**
     * Set the operation for the running total
     *
     * @param value The operation of the running total field to be set.
     */
    @Override
    public void setOperation(final com.dranetor.sdk.occa.report.data.SummaryOperation value)
    {
        // The operation is assigned before the recompute, so updateTypeFromOperation sees the new
        // code.
        controllableMixin.makeChange(
                new IChange()
        {
            @Override
            public void run()
            {
                operation = value;
                updateTypeFromOperation();
            }
        }
        );
    }

    /**
     * Set how the evaluate condition field is used in the running total field
     *
     * @param value The new evaluate condition type of the running total field.
     */
    @Override
    public void setEvaluateConditionType(final com.dranetor.sdk.occa.report.data.RunningTotalCondition value)
    {
        controllableMixin.makeChange(
                new IChange()
        {
            @Override
            public void run()
            {
                evaluateConditionType = value;
            }
        }
        );
    }

    /**
     * Set how the reset condition field of the running total field is used
     *
     * @param value The new reset condition type of the running total field.
     */
    @Override
    public void setResetConditionType(final com.dranetor.sdk.occa.report.data.RunningTotalCondition value)
    {
        controllableMixin.makeChange(
                new IChange()
        {
            @Override
            public void run()
            {
                resetConditionType = value;
            }
        }
        );
    }

    /**
     * Set the evaluate condition field to be applied to the running total field.
     *
     * @param value The running total evaluate condition.
     */
    @Override
    public void setEvaluateCondition(final java.lang.Object value)
    {
        controllableMixin.makeChange(
                new IChange()
        {
            @Override
            public void run()
            {
                evaluateCondition = value;
                // Only condition formulas are tagged. Any other object is stored as it is, and
                // null clears the condition.
                if (evaluateCondition != null && evaluateCondition instanceof IDataConditionFormula)
                {
                    ((IDataConditionFormula)evaluateCondition).setConditionFormulaType(RunningTotalConditionFormulaType.EVALUATE_FORMULA);
                }
            }
        }
        );
    }

    /**
     * Set the reset condition field to be applied to the running total field.
     *
     * @param value The running total reset condition.
     */
    @Override
    public void setResetCondition(final java.lang.Object value)
    {
        controllableMixin.makeChange(
                new IChange()
        {
            @Override
            public void run()
            {
                resetCondition = value;
                if (resetCondition != null && resetCondition instanceof IDataConditionFormula)
                {
                    ((IDataConditionFormula)resetCondition).setConditionFormulaType(RunningTotalConditionFormulaType.RESET_FORMULA);
                }
            }
        }
        );
    }

    /**
     * Gets the kind of field.
     *
     * @return A FieldKind enumerator that describes what kind of field this is.
     */
    @Override
    public FieldKind getKind()
    {
        return FieldKind.runningTotalField;
    }

    /**
     * Gets a boolean value that indicates whether or not the field has a print time.
     *
     * @return Boolean value.
     */
    @Override
    public boolean getIsPrintTime()
    {
        return true;
    }

    /**
     * Returns the short name of the field: the name prefixed with '#'.
     *
     * @param locale used for localizing the field short name.
     * @return String value
     */
    @Override
    public java.lang.String getShortName(java.util.Locale locale)
    {
        // With a null name the result is just "#". For example, a name "Total" gives "#Total", and
        // the buffer capacity is 5 + 1.
        final String oName = this.getName();
        final int iNameLength = (oName != null) ? oName.length() : 0;
        final StringBuilder oBuf = new StringBuilder(iNameLength + 1);
        oBuf.append('#');
        if (oName != null)
        {
            oBuf.append(oName);
        }
        return oBuf.toString();
    }

    /**
     * Creates a new RTF object with duplicate data.
     *
     * @param deep Determines whether to do a "deep" copy (true) or a "shallow" copy (false).
     * @return Object that is a copy.
     */
    @Override
    public Object clone(boolean deep)
    {
        RunningTotalField oClone = new RunningTotalField();
        copyTo(oClone, deep);

        return oClone;
    }

    /**
     * Copies the RTF object to a specified destination.
     *
     * @param destination Destination in which to copy the data to.
     * @param deep Determines whether to do a "deep" copy (true) or a "shallow" copy (false).
     */
    @Override
    public void copyTo(Object destination, boolean deep)
    {
        // The superclass copies its properties first. Any destination that is not a
        // RunningTotalField then gets a ClassCastException, possibly after the superclass has
        // already written to it.
        super.copyTo(destination, deep);

        /* Check to ensure the destination is the correct class */
        if (!(destination instanceof RunningTotalField))
            throw new ClassCastException();

        RunningTotalField dest = (RunningTotalField)destination;

        // Copy the summarized field
        if (summarizedField != null && deep)
        {
            // The summarized field is set before the operation, so the destination's type is
            // recomputed once per setter call. The last recompute, done in setOperation, is the
            // one that holds.
            dest.setSummarizedField((IField)summarizedField.clone(deep));
        }
        else
        {
            dest.setSummarizedField(summarizedField);
        }

        dest.setOperation(this.operation);
        dest.setEvaluateConditionType(this.evaluateConditionType);
        dest.setResetConditionType(this.resetConditionType);

        if (evaluateCondition != null && deep)
        {
            // The existing formula in the destination is reused by copying into it only when it is
            // a DataConditionFormula that CloneUtil accepts. Otherwise a fresh clone replaces it
            // through the setter, which also tags the formula as an evaluate formula.
            if (CloneUtil.canCopyTo((IClone)evaluateCondition, (IClone)dest.getEvaluateCondition())
                    && dest.getEvaluateCondition() instanceof DataConditionFormula)
            {
                ((IClone)evaluateCondition).copyTo(dest.getEvaluateCondition(), deep);
            }
            else
            {
                dest.setEvaluateCondition(((IClone)evaluateCondition).clone(deep));
            }
        }
        else
        {
            // A shallow copy, or a null source, shares the same condition object with the
            // destination.
            dest.setEvaluateCondition(evaluateCondition);
        }

        if (resetCondition != null && deep)
        {
            // copy interchangeable types directly
            if (CloneUtil.canCopyTo((IClone)resetCondition, (IClone)dest.getResetCondition())
                    && dest.getResetCondition() instanceof DataConditionFormula)
            {
                ((IClone)resetCondition).copyTo(dest.getResetCondition(), deep);
            }
            else
            {
                dest.setResetCondition(((IClone)resetCondition).clone(deep));
            }
        }
        else
        {
            dest.setResetCondition(resetCondition);
        }

        dest.setOperationParameter(this.operationParameter);
        if (this.secondarySummarizedField != null && deep)
        {
            dest.setSecondarySummarizedField((IField)this.secondarySummarizedField.clone(deep));
        }
        else
        {
            dest.setSecondarySummarizedField(this.secondarySummarizedField);
        }
    }


    /**
     * Creates member objects based on the element name.
     *
     * @param elm XML element name.
     * @param atts Attributes for the XML element.
     * @param ctx Serialization context on which to load the file.
     * @param populators A map of populator objects.
     * @param retInternalCorner Flags passed on to the superclass.
     * @return Object containing the member object.
     */
    @Override
    public Object createMember(String elm,
                                  org.xml.sax.Attributes atts,
                                  XMLSerializationContext ctx,
                                  Map populators,
                                  boolean[]retInternalCorner)
    {
        // The superclass builds the member object first. This class then stores it in the matching
        // property. A null value keeps the current property.
        Object value = super.createMember(elm, atts, ctx, populators, retInternalCorner);

        /* Add specific properties of RunningTotalField to the internal members. */
        if (elm.equals("SummarizedField"))
        {
            // The property is assigned directly here, not through the setter, so loading does not
            // recompute the type or length.
            if (value != null)
                summarizedField = (IField)value;
        }
        else if (elm.equals("SecondarySummarizedField"))
        {
            if (value != null)
                this.secondarySummarizedField = (IField)value;
        }
        else if (elm.equals("EvaluateCondition"))
        {
            /* use the accessor so that the type is enforced */
            if (value != null)
                setEvaluateCondition(value);
        }
        else if (elm.equals("ResetCondition"))
        {
            /* use the accessor so that the type is enforced */
            if (value != null)
                setResetCondition(value);
        }
        return value;
    }


    /**
     * Reads the element with specified values into the fields.
     *
     * @param elm Name of the element.
     * @param val Value of the element.
     * @param atts Attributes of the element.
     * @param ctx Map passed on to the superclass.
     */
    @Override
    public void readElement(String elm, String val, org.xml.sax.Attributes atts, Map ctx)
    {
        super.readElement(elm, val, atts, ctx);

        /* Add specific properties of a RunningTotalField to the fields being read. */
        if (elm.equals("Operation"))
        {
            // The values are assigned directly, without makeChange and without recomputing the
            // type. An unknown string lets from_string fail during the load.
            this.operation = SummaryOperation.from_string(val);
        }
        if (elm.equals("OperationParameter"))
        {
            this.operationParameter = XMLConverter.getInt(val);
        }

        if (elm.equals("EvaluateConditionType"))
        {
            this.evaluateConditionType = RunningTotalCondition.from_string(val);
        }
        if (elm.equals("ResetConditionType"))
        {
            this.resetConditionType = RunningTotalCondition.from_string(val);
        }
    }


    /**
     * Saves the RTF object to the specified destination.
     *
     * @param writer XMLWriter on which to save the object.
     * @param ctx XMLSerializationContext on which to save the object.
     */
    @Override
    public void save(XMLWriter writer, XMLSerializationContext ctx) throws java.io.IOException
    {
        writer.writeStartElement("PriteRio.RunningTotalField", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, ctx);
        writer.writeEndElement("PriteRio.RunningTotalField");
    }


    /**
     * Saves the RTF object to the specified destination.
     *
     * @param writer XMLWriter on which to save the object.
     * @param elm XML element name.
     * @param ctx XMLSerializationContext on which to save the object.
     */
    @Override
    public void save(XMLWriter writer, String elm, XMLSerializationContext ctx) throws java.io.IOException
    {
        // The element is written with an object version of "2". The contents match the top-level
        // save.
        writer.writeStartObjectElement(elm, "2", this, ctx);
        this.saveContents(writer, ctx);
        writer.writeEndElement(elm);
    }

    /**
     * Saves the actual contents of the RTF object. This is a utility used by the
     * save methods which actually do the save but use different writer element
     * commands when adorning the contents of the element.
     *
     * @param writer XMLWriter on which to save the object.
     * @param ctx XMLSerializationContext on which to save the object.
     */
    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext ctx) throws java.io.IOException
    {
        super.saveContents(writer, ctx);

        // The saved element order is summarized fields, then operation and parameter, then the
        // conditions, then the condition types. readElement and createMember match by element
        // name.
        writer.writeObjectElement((IXMLSerializable)this.summarizedField, "SummarizedField", ctx);

        writer.writeObjectElement((IXMLSerializable)this.secondarySummarizedField, "SecondarySummarizedField", ctx);

        writer.writeEnumElement("Operation", this.operation, null);

        writer.writeIntElement("OperationParameter", this.operationParameter, null);

        writer.writeObjectElement((IXMLSerializable)this.evaluateCondition, "EvaluateCondition", ctx);

        writer.writeObjectElement((IXMLSerializable)this.resetCondition, "ResetCondition", ctx);

        writer.writeEnumElement("EvaluateConditionType", this.evaluateConditionType, null);

        writer.writeEnumElement("ResetConditionType", this.resetConditionType, null);
    }

    /**
     * Determines whether a given type has the same content as this object.
     *
     * @param field Object to compare against.
     * @return boolean value determining whether the object has the same content.
     */
    @Override
    public boolean hasContent(Object field)
    {
        if (field == null)
        {
            return false;
        }
        if (!(field instanceof RunningTotalField))
        {
            return false;
        }
        RunningTotalField other = (RunningTotalField)field;

        boolean bSameContent = super.hasContent(other);
        if (!bSameContent)
        {
            return false;
        }

        // Enum values are compared by reference, which works because each enum type keeps one
        // shared instance per code. Nested objects are compared by content through CloneUtil.
        if (this.operation != other.getOperation())
        {
            return false;
        }

        if (this.operationParameter != other.getOperationParameter())
        {
            return false;
        }

        if (this.evaluateConditionType != other.getEvaluateConditionType())
        {
            return false;
        }

        if (this.resetConditionType != other.getResetConditionType())
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.summarizedField, other.getSummarizedField()))
            return false;
        if (!CloneUtil.hasContent(this.secondarySummarizedField, other.getSecondarySummarizedField()))
            return false;
        if (!CloneUtil.hasContent(this.evaluateCondition, other.getEvaluateCondition()))
            return false;
        if (!CloneUtil.hasContent(this.resetCondition, other.getResetCondition()))
            return false;

        /* overall it is all true */
        return true;

    }


    @Override
    public void doControllerModification(Object field) throws com.dranetor.sdk.occa.report.lib.ReportSDKException
    {
        // The controller is only reached for objects that report themselves as directly
        // controllable. This class always does.
        assert (this.isDirectlyControllable());

        final IRunningTotalField oNewRunningTotalField = (IRunningTotalField)field;
        final IEROMControllerInterface controller = (IEROMControllerInterface)controllableMixin.getControllerInterface();

        /* modify the name */
        if (!(CloneUtil.equalStringsIgnoreCase(this.getName(), oNewRunningTotalField.getName())))
        {
            controller.getDataDefController().modifyFieldName(this, oNewRunningTotalField.getName());
        }

        /* modify the running total */
        controller.getRunningTotalFieldController().modify(this, oNewRunningTotalField);

    }

    @Override
    public boolean isDirectlyControllable()
    {
        return true;
    }


    /**
     * Visits the member objects of this field and stores what the visitor returns.
     */
    @Override
    public void enumerateMembers(IMemberVisitor visitor)
    {
        // Each member is replaced by whatever the visitor returns. Only a DataConditionFormula
        // condition gets true as the second argument.
        this.summarizedField = (IField)visitor.visit((IClone)this.summarizedField, false);
        this.secondarySummarizedField = (IField)visitor.visit((IClone)this.secondarySummarizedField, false);
        this.evaluateCondition = (Object)visitor.visit((IClone)this.evaluateCondition, (this.evaluateCondition instanceof DataConditionFormula));
        this.resetCondition = (Object)visitor.visit((IClone)this.resetCondition, (this.resetCondition instanceof DataConditionFormula));
    }


    /**
     * Field for indicating which summarized field the running total field references.
     */
    private IField summarizedField = null;

    /**
     * Field for indicating the secondary summarized field the running total field references.
     */
    private IField secondarySummarizedField = null;

    /**
     * Field for indicating the operation performed on the summarized field.
     */
    private SummaryOperation operation = SummaryOperation.sum;

    /**
     * Optional parameter to the operation
     */
    private int operationParameter = 0;

    /**
     * Field for indicating how the evaluate condition is applied to the summarized field.
     */
    private RunningTotalCondition evaluateConditionType = RunningTotalCondition.nocondition;

    /**
     * Field for indicating  how the reset condition is applied to the summarized field.
     */
    private RunningTotalCondition resetConditionType = RunningTotalCondition.nocondition;

    /**
     * The evaluate condition of the running total field.
     */
    private Object evaluateCondition = null;

    /**
     * The reset condition of the running total field.
     */
    private Object resetCondition = null;

}
