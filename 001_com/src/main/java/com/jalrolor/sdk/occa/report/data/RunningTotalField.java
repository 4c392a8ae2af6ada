/*
 * Describes a report field computed by applying a summary operation, with an int parameter, to a
 * summarized field and an optional second field, plus settings for when to evaluate and when to
 * reset, each held both as a type code and as a condition object. The field's value type and
 * length are derived rather than set: setOperation and setSummarizedField both call
 * updateFieldType, which works from whatever operation and summarized field are current at that
 * moment. The copy constructor and clone both copy through copyTo. When reading XML, createMember
 * handles nested objects and readElement handles text values, and saveContents writes the same
 * element names back.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class RunningTotalField extends Field implements IRunningTotalField, IClone
{
    /**
     * Cloned on a deep copy; for the operation codes in the 4, 5, 15 to 18 branch of
     * updateFieldType, its type and length become this field's type and length.
     */
    private IField                            summarizedField;
    private IField                            secondarySummarizedField;
    private SummaryOperation                  operation;
    private int                               operationParameter;
    private RunningTotalEvaluateConditionType evaluateConditionType;
    private RunningTotalResetConditionType    resetConditionType;
    /**
     * Held as Object. When the value implements IDataConditionFormula the setter tags it as an
     * evaluate formula. A deep copy casts it to IClone, so a value that is not IClone makes copyTo
     * throw ClassCastException.
     */
    private Object                            evaluateCondition;
    /**
     * Same handling as evaluateCondition, except that the setter tags it as a reset formula.
     */
    private Object                            resetCondition;

    /**
     * Starts from the same defaults as the no-argument constructor and then deep copies fromfield
     * into this instance, so the defaults remain only where fromfield.copyTo sets nothing.
     */
    public RunningTotalField(IRunningTotalField fromfield)
    {
        this.summarizedField = null;
        this.secondarySummarizedField = null;
        this.operation = SummaryOperation.sum;
        this.operationParameter = 0;
        this.evaluateConditionType = RunningTotalEvaluateConditionType.foreachrecord;
        this.resetConditionType = RunningTotalResetConditionType.never;
        this.evaluateCondition = null;
        this.resetCondition = null;
        fromfield.copyTo(this, true);
    }

    /**
     * Defaults are a sum operation, evaluation for each record, no reset, and no fields or
     * conditions. Type and length stay as the base class leaves them until one of the two deriving
     * setters runs.
     */
    public RunningTotalField()
    {
        this.summarizedField = null;
        this.secondarySummarizedField = null;
        this.operation = SummaryOperation.sum;
        this.operationParameter = 0;
        this.evaluateConditionType = RunningTotalEvaluateConditionType.foreachrecord;
        this.resetConditionType = RunningTotalResetConditionType.never;
        this.evaluateCondition = null;
        this.resetCondition = null;
    }

    /**
     * Derives type and length from the operation code. Codes in the first group give a number
     * field of length 8 unless the field is already currency, in which case type and length are
     * kept; e.g. code 3 on a currency field stays currency, but on any other type becomes number
     * with length 8. Codes 2, 7, 10 and 11 give number even over currency and set the length
     * through setLength. Codes 6 and 9 give int32s of length 4, and any unlisted code gives
     * unknown with length 0.
     */
    private void updateFieldType()
    {
        switch (this.operation.value())
        {
            case 0:
            case 1:
            case 3:
            case 8:
            case 12:
            case 13:
            case 14:
                if (this.type != FieldValueType.currencyField)
                {
                    this.type = FieldValueType.numberField;
                    this.length = 8;
                }
                break;
            case 2:
            case 7:
            case 10:
            case 11:
                this.type = FieldValueType.numberField;
                this.setLength(8);
                break;
            // These codes take the summarized field's own type and length; with no summarized field
            // set yet they are left as they are until setSummarizedField recomputes them.
            case 4:
            case 5:
            case 15:
            case 16:
            case 17:
            case 18:
                if (this.summarizedField != null)
                {
                    this.type = this.summarizedField.getType();
                    this.length = this.summarizedField.getLength();
                }
                break;
            case 6:
            case 9:
                this.type = FieldValueType.int32sField;
                this.length = 4;
                break;
            default:
                this.type = FieldValueType.unknownField;
                this.length = 0;
        }
    }

    public IField getSecondarySummarizedField()
    {
        return this.secondarySummarizedField;
    }

    public int getOperationParameter()
    {
        return this.operationParameter;
    }

    /**
     * Not used when deriving type or length, so changing it leaves both untouched.
     */
    public void setSecondarySummarizedField(IField secondarysummarizedfield)
    {
        this.secondarySummarizedField = secondarysummarizedfield;
    }

    /**
     * Stored as given with no range check; hasContent compares it and saveContents writes it as an
     * int element.
     */
    public void setOperationParameter(int operationparameter)
    {
        this.operationParameter = operationparameter;
    }

    public IField getSummarizedField()
    {
        return this.summarizedField;
    }

    public SummaryOperation getOperation()
    {
        return this.operation;
    }

    public RunningTotalEvaluateConditionType getEvaluateConditionType()
    {
        return this.evaluateConditionType;
    }

    public RunningTotalResetConditionType getResetConditionType()
    {
        return this.resetConditionType;
    }

    public Object getEvaluateCondition()
    {
        return this.evaluateCondition;
    }

    public Object getResetCondition()
    {
        return this.resetCondition;
    }

    /**
     * Setting the field recomputes type and length; with a null field, operations that copy the
     * summarized field's type keep the type and length they had.
     */
    public void setSummarizedField(IField summarizedfield)
    {
        this.summarizedField = summarizedfield;
        this.updateFieldType();
    }

    /**
     * Recomputes type and length from the new operation and whatever summarized field is set now.
     * A null operation throws NullPointerException when updateFieldType calls value().
     */
    public void setOperation(SummaryOperation summaryoperation)
    {
        this.operation = summaryoperation;
        this.updateFieldType();
    }

    public void setEvaluateConditionType(RunningTotalEvaluateConditionType runningtotalevaluateconditiontype)
    {
        this.evaluateConditionType = runningtotalevaluateconditiontype;
    }

    public void setResetConditionType(RunningTotalResetConditionType runningtotalresetconditiontype)
    {
        this.resetConditionType = runningtotalresetconditiontype;
    }

    /**
     * Also changes the given object: an IDataConditionFormula is retagged as an evaluate formula.
     * Passing the same object here and to setResetCondition leaves it tagged by whichever call
     * came last. Other objects, and null, are stored unchanged.
     */
    public void setEvaluateCondition(Object boolformula)
    {
        this.evaluateCondition = boolformula;
        if (this.evaluateCondition != null && this.evaluateCondition instanceof IDataConditionFormula)
        {
            ((IDataConditionFormula) this.evaluateCondition).setConditionFormulaType(RunningtotalConditionFormulaType.evaluate);
        }
    }

    /**
     * Mirror of setEvaluateCondition that tags an IDataConditionFormula as a reset formula
     * instead.
     */
    public void setResetCondition(Object boolformula)
    {
        this.resetCondition = boolformula;
        if (this.resetCondition != null && this.resetCondition instanceof IDataConditionFormula)
        {
            ((IDataConditionFormula) this.resetCondition).setConditionFormulaType(RunningtotalConditionFormulaType.reset);
        }
    }

    public FieldKind getKind()
    {
        return FieldKind.runningTotalField;
    }

    /**
     * Returns true for this kind of field no matter how it is configured.
     */
    public boolean getIsPrintTime()
    {
        return true;
    }

    /**
     * Prefixes the name with #, e.g. a field named Total gives #Total; a null name gives just #.
     * The locale is not consulted.
     */
    public String getShortName(Locale locale)
    {
        String shortname = new String("#");
        if ((this.getName() != null))
        {
            shortname = shortname.concat(this.getName());
        }
        return shortname;
    }

    /**
     * Copies into a fresh default instance, so anything copyTo does not set keeps the no-argument
     * constructor's values.
     */
    public Object clone(boolean deepcopy)
    {
        RunningTotalField newobject = new RunningTotalField();
        this.copyTo(newobject, deepcopy);
        return newobject;
    }

    /**
     * The base class copies first, before the target type is checked, so a target that is not a
     * RunningTotalField is partly written before ClassCastException is thrown.
     */
    public void copyTo(Object newobject, boolean deepcopy)
    {
        super.copyTo(newobject, deepcopy);
        if (!(newobject instanceof RunningTotalField))
        {
            throw new ClassCastException();
        }
        else
        {
            RunningTotalField copy = (RunningTotalField) newobject;
            if ((this.summarizedField != null) && deepcopy)
            {
                // A deep copy clones each non-null nested object; a shallow copy, or a null value,
                // shares the reference.
                copy.setSummarizedField((IField) this.summarizedField.clone(deepcopy));
            }
            else
            {
                copy.setSummarizedField(this.summarizedField);
            }
            // Set after the summarized field so that the last updateFieldType call sees both
            // copied values. The type and length copied by the base class are then recomputed,
            // except where the branch keeps them: currency in the first group, or a missing
            // summarized field.
            copy.setOperation(this.operation);
            copy.setEvaluateConditionType(this.evaluateConditionType);
            copy.setResetConditionType(this.resetConditionType);
            if ((this.evaluateCondition != null) && deepcopy)
            {
                // The cast to IClone is unchecked, and the setter retags the cloned formula just
                // as it tagged the source.
                copy.setEvaluateCondition(((IClone) this.evaluateCondition).clone(deepcopy));
            }
            else
            {
                copy.setEvaluateCondition(this.evaluateCondition);
            }
            if ((this.resetCondition != null) && deepcopy)
            {
                copy.setResetCondition(((IClone) this.resetCondition).clone(deepcopy));
            }
            else
            {
                copy.setResetCondition(this.resetCondition);
            }
            copy.setOperationParameter(this.operationParameter);
            if ((this.secondarySummarizedField != null) && deepcopy)
            {
                copy.setSecondarySummarizedField((IField) this.secondarySummarizedField.clone(deepcopy));
            }
            else
            {
                copy.setSecondarySummarizedField(this.secondarySummarizedField);
            }
            return;
        }
    }

    /**
     * Builds the nested object from the attributes through ClassFactory and returns it for every
     * element, so the caller can fill it in. Summarized fields are assigned directly, so unlike
     * setSummarizedField this does not recompute type and length. The two conditions go through
     * their setters and so receive their formula tag. An unmatched element or a null object
     * changes nothing.
     */
    public Object createMember(String element, Attributes attribs, XMLSerializationContext context, Map idReference, boolean[] newObj)
    {
        Object newobject = ClassFactory.createObject(attribs, context, newObj);
        if (element.equals("SummarizedField"))
        {
            if (newobject != null)
            {
                this.summarizedField = (IField) newobject;
            }
        }
        else if (element.equals("SecondarySummarizedField"))
        {
            if (newobject != null)
            {
                this.secondarySummarizedField = (IField) newobject;
            }
        }
        else if (element.equals("EvaluateCondition"))
        {
            if (newobject != null)
            {
                this.setEvaluateCondition(newobject);
            }
        }
        else if (element.equals("ResetCondition") && newobject != null)
        {
            this.setResetCondition(newobject);
        }
        return newobject;
    }

    public void endElement(String element, Map idReference)
    {
    }

    /**
     * The base class reads its own elements first, then the scalar members are handled here;
     * nested objects arrive through createMember instead. Operation is assigned without calling
     * updateFieldType. Unrecognised enum text makes from_string throw, as
     * RunningTotalResetConditionType does with IndexOutOfBoundsException.
     */
    public void readElement(String element, String data, Attributes attribs, Map idReference)
    {
        super.readElement(element, data, attribs, idReference);
        if (element.equals("Operation"))
        {
            this.operation = SummaryOperation.from_string(data);
        }
        if (element.equals("OperationParameter"))
        {
            this.operationParameter = XMLConverter.getInt(data);
        }
        if (element.equals("EvaluateConditionType"))
        {
            this.evaluateConditionType = RunningTotalEvaluateConditionType.from_string(data);
        }
        if (element.equals("ResetConditionType"))
        {
            this.resetConditionType = RunningTotalResetConditionType.from_string(data);
        }
    }

    /**
     * Writes a top-level element whose header attributes are derived from the class name, then the
     * same contents as the named form below.
     */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        String version = XMLConverter.getXMLFromClassName(this.getClass().getName());
        writer.writeStartElement("PriteRio.RunningTotalField", XMLSerializationHelper.getHeaderAttributes(version));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.RunningTotalField");
    }

    public void save(XMLWriter writer, String objectname, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(objectname, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(objectname);
    }

    /**
     * Writes the base contents first, then each member under the element names that createMember
     * and readElement recognise.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        super.saveContents(writer, context);
        writer.writeObjectElement((IXMLSerializable) this.summarizedField, "SummarizedField", context);
        writer.writeObjectElement((IXMLSerializable) this.secondarySummarizedField, "SecondarySummarizedField", context);
        writer.writeEnumElement("Operation", this.operation, null);
        writer.writeIntElement("OperationParameter", this.operationParameter, null);
        writer.writeObjectElement((IXMLSerializable) this.evaluateCondition, "EvaluateCondition", context);
        writer.writeObjectElement((IXMLSerializable) this.resetCondition, "ResetCondition", context);
        writer.writeEnumElement("EvaluateConditionType", this.evaluateConditionType, null);
        writer.writeEnumElement("ResetConditionType", this.resetConditionType, null);
    }

    public void startElement(String element, Map idReference, Attributes elementAttributes)
    {
    }

    /**
     * Compares content, not identity. Returns false for null or for anything that is not a
     * RunningTotalField, then checks the base fields, the four scalar settings by reference, and
     * last the four nested objects through CloneUtil.hasContent. Reference checks on the enum-like
     * types work when each value is a shared fixed instance, as in RunningTotalResetConditionType.
     */
    public boolean hasContent(Object fromobject)
    {
        if (fromobject == null)
        {
            return false;
        }
        if (!(fromobject instanceof RunningTotalField))
        {
            return false;
        }
        else
        {
            RunningTotalField ftocompare = (RunningTotalField) fromobject;
            if (!super.hasContent(ftocompare))
            {
                return false;
            }
            if (this.operation != ftocompare.getOperation())
            {
                return false;
            }
            if (this.operationParameter != ftocompare.getOperationParameter())
            {
                return false;
            }
            if (this.evaluateConditionType != ftocompare.getEvaluateConditionType())
            {
                return false;
            }
            if (this.resetConditionType != ftocompare.getResetConditionType())
            {
                return false;
            }
            if (!CloneUtil.hasContent((Object) this.summarizedField, (Object) ftocompare.getSummarizedField()))
            {
                return false;
            }
            if (!CloneUtil.hasContent((Object) this.secondarySummarizedField, (Object) ftocompare.getSecondarySummarizedField()))
            {
                return false;
            }
            if (!CloneUtil.hasContent(this.evaluateCondition, ftocompare.getEvaluateCondition()))
            {
                return false;
            }
            return CloneUtil.hasContent(this.resetCondition, ftocompare.getResetCondition());
        }
    }
}
