/*
 * Holds one filter condition on a single field: the field, an operation, an inclusive flag for the
 * less-than and greater-than cases, and a list of values. It turns that condition into text,
 * either as a fixed expression pattern or as a localized label, by filling the %f, %1, %2 and
 * "..." placeholders of the chosen pattern. It also copies itself, compares content with another
 * item, and reads and writes XML. The public setters pass each assignment to the inherited
 * controllableMixin as an IChange. The XML read callbacks and enumerateMembers write the fields
 * directly instead.
 */
package com.dranetor.sdk.occa.report.data;

import java.util.Properties;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class FieldRangeFilterItem
    extends FilterItem
    implements IFieldRangeFilterItem, IClone, IXMLSerializable
{

    /**
     * Sets the same defaults as the no-argument constructor, then has src write its state into
     * this item through copyTo with a deep copy. src must not be null.
     */
    public FieldRangeFilterItem(IFieldRangeFilterItem src)
    {
        rangeField = null;
        inclusive = false;
        operation = SelectionOperation.anyValue;
        values = null;
        src.copyTo(this, true);
    }

    public FieldRangeFilterItem()
    {
        rangeField = null;
        inclusive = false;
        operation = SelectionOperation.anyValue;
        values = null;
    }

    /**
     * Builds a default item and lets copyTo fill it. deepCopy decides whether the field and values
     * are cloned or shared.
     */
    public Object clone(boolean deepCopy)
    {
        FieldRangeFilterItem ret = new FieldRangeFilterItem();
        copyTo(ret, deepCopy);
        return ret;
    }

    public String computeText()
    {
        return displayText(FieldDisplayNameType.formulaName, null);
    }

    /**
     * Writes through the destination's setters, so a controlled destination records each change.
     * Any destination that does not implement IFieldRangeFilterItem gets a ClassCastException.
     */
    public void copyTo(Object dest, boolean deepCopy)
    {
        if(dest instanceof IFieldRangeFilterItem)
        {
            IFieldRangeFilterItem d = (IFieldRangeFilterItem)dest;
            d.setInclusive(inclusive);
            d.setOperation(operation);
            if(rangeField != null && deepCopy)
                d.setRangeField((IField)rangeField.clone(deepCopy));
            else
                d.setRangeField(rangeField);
            if(values != null && deepCopy)
            {
                // Reuses the destination's existing Values when CloneUtil allows copying into it,
                // and otherwise installs a fresh clone. On a FieldRangeFilterItem destination,
                // getValues creates that Values lazily if needed.
                if(CloneUtil.canCopyTo(values, d.getValues()))
                    values.copyTo(d.getValues(), deepCopy);
                else
                    d.setValues((Values)values.clone(deepCopy));
            } else
            {
                // In a shallow copy, or when values is null, both items share the same Values
                // reference (or both hold null).
                d.setValues(values);
            }
        } else
        {
            throw new ClassCastException();
        }
    }

    public void endElement(String tag, Map context)
    {
    }

    /**
     * ClassFactory builds the member from the attributes. Only the RangeField and Values tags are
     * stored, and a null result leaves the current field unchanged. The created member is returned
     * for every tag.
     */
    public Object createMember(String tag, Attributes attributes, XMLSerializationContext context, Map serializationContext, boolean doCreate[])
    {
        Object member = ClassFactory.createObject(attributes, context, doCreate);
        if(tag.equals("RangeField"))
        {
            if(member != null)
                rangeField = (IField)member;
        } else
        if(tag.equals("Values"))
        {
            if(member != null)
                values = (Values)member;
        }
        return member;
    }

    /**
     * Returns "" when there is no range field or the pattern is empty. When type.value() is 4 it
     * uses the fixed syntax of operationPattern and each value's computeText; otherwise it uses a
     * localized label and each value's displayText. Example: operation value 7, field name F and
     * values 10 and 20 turn "%f in %1 to %2" into "F in 10 to 20".
     */
    public String displayText(FieldDisplayNameType type, Locale locale)
    {
        if(rangeField == null)
            return "";
        Values vals;
        StringBuffer buf;
        buf = new StringBuffer();
        String pattern = null;
        if(type.value() == 4)
            pattern = operationPattern();
        else
            pattern = operationLabel(locale);
        if(pattern == null || pattern.length() == 0)
            return "";

        // Only the first %f is replaced. Text before it is copied, and pattern is cut to the part
        // after the placeholder, so later searches start there.
        int idx1 = pattern.indexOf("%f");
        if(idx1 >= 0)
        {
            if(idx1 > 0)
                buf.append(pattern.substring(0, idx1));
            pattern = pattern.substring(idx1 + 2);
            buf.append(rangeField.getDisplayName(type, locale));
        }
        // Uses getValues instead of the field, so vals is never null; an item with no values gets
        // an empty Values here.
        vals = getValues();
        String tag;
        int idx;
        int vcount = vals.size();
        
        // Replace the numbered placeholders %1, %2, ... with the matching values
        for(int i = 0; (idx = pattern.indexOf(tag = "%" + (i + 1))) >= 0; i++)
        {
            if(idx > 0)
                buf.append(pattern.substring(0, idx));
            pattern = pattern.substring(idx + tag.length());
            if(i < vcount && values != null)
            {
                IValue v2 = vals.get(i);
                if(type.value() == 4)
                    buf.append(v2.computeText());
                else
                    buf.append(v2.displayText(locale));
            }
        }

        // "..." expands to the comma-separated list of all values
        idx = pattern.indexOf("...");
        // Only the first "..." is expanded. For example, "%f in [...]" with values a and b gives
        // "F in [a, b]".
        if(idx >= 0)
        {
            if(idx > 0)
                buf.append(pattern.substring(0, idx));
            pattern = pattern.substring(idx + 3);
            for(int i = 0; i < vcount; i++)
            {
                if(i > 0)
                    buf.append(", ");
                if(values != null)
                {
                    IValue v2 = vals.get(i);
                    if(type.value() == 4)
                        buf.append(v2.computeText());
                    else
                        buf.append(v2.displayText(locale));
                }
            }

        }
        // Appends whatever follows the last placeholder, such as the closing ")" of the "not
        // (...)" patterns.
        buf.append(pattern);
        return buf.toString();
    }

    /**
     * The resource key is indexed by operation.value(), so that value must lie within the array's
     * 0 to 27 range. When inclusive is set, value 3 uses the notGreaterThan key and value 4 uses
     * the notLessThan key, matching the <= and >= that operationPattern gives.
     */
    private String operationLabel(Locale locale)
    {
        String key = operationResourceKeys[operation.value()];
        if(operation.value() == 3 && inclusive)
            key = operationResourceKeys[SelectionOperation.notGreaterThan.value()];
        else
        if(operation.value() == 4 && inclusive)
            key = operationResourceKeys[SelectionOperation.notLessThan.value()];
        return SDKResourceManager.getString(key, locale);
    }
    
    /**
     * Case values with no pattern here, such as 11 and 12, yield "", which makes displayText
     * return "". Case 0 has no placeholders, and case 25 shows only the first value.
     */
    private String operationPattern() {    
    	
    	if(operation == null)
            return "";
    	
    	switch(operation.value()) {
        
	        case 0:
	            return "true";
	
	        case 1:
	            return "%f = %1";
	
	        case 2:
	            return "%f <> %1";
	
	        case 3:
	            return !inclusive ? "%f < %1" : "%f <= %1";
	
	        case 4:
	            return !inclusive ? "%f > %1" : "%f >= %1";
	
	        case 5:
		        return "%f <= %1";
		
		    case 6:
		        return "%f >= %1";
		
		    case 7:
		        return "%f in %1 to %2";
		
		    case 8:
		        return "not (%f in %1 to %2)";
		
		    case 9:
		        return "%f in [...]";
		
		    case 10:
		        return "not (%f in [...])";
		
		    case 13:
		        return "%f in %1";
		
		    case 14:
		        return "not (%f in %1)";
		
		    case 15:
		        return "%f";
		
		    case 16:
		        return "not (%f)";
		
		    case 17:
		        return "%f like %1";
		
		    case 18:
		        return "not (%f like %1)";
		
		    case 19:
		        return "%f like [...]";
		
		    case 20:
		        return "not (%f like [...])";
		
		    case 21:
		        return "%f startswith %1";
		
		    case 22:
		        return "not (%f startswith %1)";
		
		    case 23:
		        return "%f startswith [...]";
		
		    case 24:
		        return "not (%f startswith [...])";
		
		    case 25:
		        return "%1";
		
		    case 26:
		        return "isnull(%f)";
		
		    case 27:
		        return "not isnull(%f)";
    	}
    	
    	return "";
    }

    public boolean getInclusive()
    {
        return inclusive;
    }

    public SelectionOperation getOperation()
    {
        return operation;
    }

    public IField getRangeField()
    {
        return rangeField;
    }

    /**
     * Creating the list lazily means this getter changes state: values becomes non-null. The new
     * list gets the same controller through propagateController, so its changes go through the
     * same control as this item's setters.
     */
    public Values getValues()
    {
        if(values == null)
        {
            values = new Values();
            controllableMixin.propagateController(values);
        }
        return values;
    }

    /**
     * Returns false for null or for an object of another type. operation is compared with !=, so
     * by reference. The field and values are compared through CloneUtil.hasContent, and calling
     * getValues on both sides may create empty lists.
     */
    public boolean hasContent(Object o2)
    {
        if(o2 == null)
            return false;
        if(!(o2 instanceof IFieldRangeFilterItem))
        {
            return false;
        } else
        {
            IFieldRangeFilterItem r2 = (IFieldRangeFilterItem)o2;
            if(inclusive != r2.getInclusive())
                return false;
            if(operation != r2.getOperation())
                return false;
            if(!CloneUtil.hasContent(rangeField, r2.getRangeField()))
                return false;
            if(!CloneUtil.hasContent(getValues(), r2.getValues()))
                return false;
            return true;
        }
    }

    /**
     * Handles only the scalar Inclusive and Operation elements; every other tag is ignored here.
     * Object members arrive through createMember instead.
     */
    public void readElement(String tag, String value, Attributes attributes, Map context)
    {
        if(tag.equals("Inclusive"))
        {
            inclusive = XMLConverter.getBooleanValue(value);
        } else
        {
            if(tag.equals("Operation"))
            {
                operation = SelectionOperation.from_string(value);
                return;
            }
        }
    }

    /**
     * Writes a root element with header attributes derived from the class name, around the same
     * contents that the named save writes.
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        String className = XMLConverter.getXMLFromClassName(getClass().getName());
        Properties attr = XMLSerializationHelper.getHeaderAttributes(className);
        writer.writeStartElement("PriteRio.FieldRangeFilterItem", attr);
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.FieldRangeFilterItem");
    }

    /**
     * Used when this item is nested inside another object's XML under the given element name.
     */
    public void save(XMLWriter writer, String name, XMLSerializationContext context)
        throws IOException
    {
        writer.writeStartObjectElement(name, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(name);
    }

    /**
     * The element names written here are the tags that readElement and createMember look for on
     * reading.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
        throws IOException
    {
        writer.writeObjectElement((IXMLSerializable)rangeField, "RangeField", context);
        writer.writeBooleanElement("Inclusive", inclusive, null);
        writer.writeEnumElement("Operation", operation, null);
        writer.writeObjectElement(values, "Values", context);
    }

    /**
     * The assignment runs inside an IChange handed to makeChange, so the controller applies it.
     * The same pattern is used by the other setters.
     */
    public void setInclusive(final boolean inclusive)
    {
        controllableMixin.makeChange(new IChange() {
            public void run()
            {
                FieldRangeFilterItem.this.inclusive = inclusive;
            }
        });
    }

    public void setOperation(final SelectionOperation operation)
    {
        // A null operation is rejected before any change is submitted, because displayText and
        // operationLabel call operation.value().
        if(operation == null)
        {
            throw new IllegalArgumentException();
        } else
        {
            controllableMixin.makeChange(new IChange() {

                public void run()
                {
                    FieldRangeFilterItem.this.operation = operation;
                }

            });
            return;
        }
    }

    public void setRangeField(final IField rangeField)
    {
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
                FieldRangeFilterItem.this.rangeField = rangeField;
            }

        });
    }

    /**
     * Null is accepted; a later getValues call then replaces it with a new empty Values.
     */
    public void setValues(final Values values)
    {
        controllableMixin.makeChange(new IChange() {

            public void run()
            {
                FieldRangeFilterItem.this.values = values;
            }

        });
    }

    public void startElement(String tag, Map context, Attributes attributes)
    {
    }

    /**
     * The visitor may return a replacement for each member, and the returned object is stored in
     * place of the old one.
     */
    public void enumerateMembers(IMemberVisitor visitor)
    {
        rangeField = visitor.visit(rangeField, false);
        values = visitor.visit(values, true);
    }

    /**
     * Indexed by SelectionOperation.value(), so the order of these keys must follow the operation
     * values.
     */
    private static final String operationResourceKeys[] = {
        "str_OperationAnyValue", "str_OperationEqual", "str_OperationNotEqual", "str_OperationLessThan", "str_OperationGreaterThan", "str_OperationNotGreaterThan", "str_OperationNotLessThan", "str_OperationInRange", "str_OperationNotInRange", "str_OperationOneOf", 
        "str_OperationNotOneOf", "str_OperationOneOfNRanges", "str_OperationNotOneOfNRanges", "str_OperationInPeriod", "str_OperationNotInPeriod", "str_OperationIsTrue", "str_OperationIsFalse", "str_OperationLike", "str_OperationNotLike", "str_OperationLikeOneOf", 
        "str_OperationNotLikeOneOf", "str_OperationStartWith", "str_OperationNotStartWith", "str_OperationStartWithOneOf", "str_OperationNotStartWithOneOf", "str_OperationFormula", "str_OperationIsNull", "str_OperationIsNotNull"
    };
    private IField rangeField;
    private boolean inclusive;
    private SelectionOperation operation;
    /**
     * Stays null until getValues, setValues, copyTo, XML reading or enumerateMembers sets it.
     */
    private Values values;
}
