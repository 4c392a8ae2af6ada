/*
 * Extends a plain formula with the property it controls, stored as a ConditionFormulaType. That
 * type is written to and read back from XML under a tag naming its family; for example,
 * CommonConditionFormulaType carries a CommonFieldFormatConditionFormulaType. Copying, comparing
 * and saving each run the Formula base step first and then handle the type.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.ConditionFormulaType;
import com.dranetor.sdk.occa.report.data.Formula;
import com.dranetor.sdk.occa.report.data.IFormula;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ConditionFormula extends Formula implements IConditionFormula, IClone, IXMLSerializable
{
    public ConditionFormula(IConditionFormula val)
    {
        // Deep copy, with the same checks and exceptions as copyTo.
        val.copyTo(this, true);
    }

    public Object clone(boolean deepCopy)
    {
        ConditionFormula result = new ConditionFormula();
        this.copyTo(result, deepCopy);
        return result;
    }

    public ConditionFormula()
    {
    }

    /**
     * Null until set or read. A null type is saved as no type element at all.
     */
    private ConditionFormulaType conditionFormulaType = null;

    public void copyTo(Object destination, boolean deepCopy)
    {
        if (destination == null)
        {
            throw new NullPointerException();
        }
        // The base fields are copied before the interface check. A destination that is a Formula
        // but not an IConditionFormula therefore gets those fields and then causes
        // ClassCastException.
        super.copyTo(destination, deepCopy);
        if (!(destination instanceof IConditionFormula))
        {
            throw new ClassCastException();
        }
        IConditionFormula retVal = (IConditionFormula)destination;
        // The type is assigned by reference. That is enough for the
        // CommonFieldFormatConditionFormulaType values, which exist only as shared instances.
        retVal.setConditionFormulaType(conditionFormulaType);
    }

    public Object createMember(String tag, Attributes localAttrs, XMLSerializationContext ctx, Map arguments, boolean[] isNull)
    {
        // A condition formula has no child objects to build, so every element name yields null.
        return null;
    }

    public void endElement(String tag, Map arguments)
    {
    }

    public boolean hasContent(Object otherObj)
    {
        if (otherObj == null)
        {
            return false;
        }
        if (!(otherObj instanceof IFormula))
        {
            return false;
        }
        // The base formula content must match before the type is checked. Either step failing
        // returns false.
        if (!super.hasContent((IFormula)otherObj))
        {
            return false;
        }
        if (!(otherObj instanceof IConditionFormula))
        {
            return false;
        }
        IConditionFormula other = (IConditionFormula)otherObj;
        // Compared by reference, not equals. It holds for CommonFieldFormatConditionFormulaType
        // because from_string and from_int hand back the same three instances.
        if (conditionFormulaType != other.getConditionFormulaType())
        {
            return false;
        }
        return true;
    }

    public void readElement(String tag, String value, Attributes localAttrs, Map arguments)
    {
        // The base formula reads its own tags first. Then the tag name selects which type family
        // parses the value; for example, CommonConditionFormulaType with text UseSystemDefault
        // sets the shared useSystemDefault instance.
        super.readElement(tag, value, localAttrs, arguments);
        // A tag matching none of these branches leaves the type unchanged. An unknown value inside
        // a matched tag fails in that family's from_string.
        if (tag.equals("BooleanConditionFormulaType"))
        {
            conditionFormulaType = BooleanFieldFormatConditionFormulaType.from_string(value);
        }
        else if (tag.equals("BorderConditionFormulaType"))
        {
            conditionFormulaType = BorderConditionFormulaType.from_string(value);
        }
        else if (tag.equals("CommonConditionFormulaType"))
        {
            conditionFormulaType = CommonFieldFormatConditionFormulaType.from_string(value);
        }
        else if (tag.equals("DateConditionFormulaType"))
        {
            conditionFormulaType = DateFieldFormatConditionFormulaType.from_string(value);
        }
        else if (tag.equals("DateTimeConditionFormulaType"))
        {
            conditionFormulaType = DateTimeFieldFormatConditionFormulaType.from_string(value);
        }
        else if (tag.equals("FontColorConditionFormulaType"))
        {
            conditionFormulaType = FontColorConditionFormulaType.from_string(value);
        }
        else if (tag.equals("NumericConditionFormulaType"))
        {
            conditionFormulaType = NumericFieldFormatConditionFormulaType.from_string(value);
        }
        else if (tag.equals("ObjectConditionFormulaType"))
        {
            conditionFormulaType = ObjectFormatConditionFormulaType.from_string(value);
        }
        else if (tag.equals("SectionConditionFormulaType"))
        {
            conditionFormulaType = SectionAreaFormatConditionFormulaType.from_string(value);
        }
        else if (tag.equals("TimeConditionFormulaType"))
        {
            conditionFormulaType = TimeFieldFormatConditionFormulaType.from_string(value);
        }
		else if (tag.equals("PictureConditionFormulaType"))
		{
			conditionFormulaType = PictureFormatConditionFormulaType.from_string(value);
		}
		else if (tag.equals("StringConditionFormulaType"))
		{
			conditionFormulaType = StringFieldFormatConditionFormulaType.from_string(value);
		}
        else if (tag.equals("ReplacementConditionFormulaType"))
        {
            conditionFormulaType = ObjectReplacementConditionFormulaType.from_string(value);
        }
		else if (tag.equals("SubreportObjectConditionFormulaType"))
		{
			conditionFormulaType = SubreportObjectConditionFormulaType.from_string(value);
		}
    }

    public void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException
    {
        // The element name is derived from the runtime class name, and the same string is reused
        // for the header attributes and the closing tag.
        String xmlString = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(xmlString, XMLSerializationHelper.getHeaderAttributes(xmlString));
        saveContents(writer, ctx);
        writer.writeEndElement(xmlString);
    }

    public void save(XMLWriter writer, String tag, XMLSerializationContext ctx) throws IOException
    {
        // Used when this formula is written as a named child of another element; saveContents
        // supplies the same body as in the top-level form.
        writer.writeStartObjectElement(tag, "1", this, ctx);
        saveContents(writer, ctx);
        writer.writeEndElement(tag);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext ctx) throws IOException
    {
        // The base formula contents come first, followed by at most one type element. Its tag is
        // picked by the family of the type and must stay in step with the names readElement
        // accepts, or a saved type will not be read back.
        super.saveContents(writer, ctx);
        // When the type is null or belongs to none of these families, no type element is written.
        if (conditionFormulaType instanceof BooleanFieldFormatConditionFormulaType)
        {
            writer.writeEnumElement("BooleanConditionFormulaType", conditionFormulaType, null);
        }
        else if (conditionFormulaType instanceof BorderConditionFormulaType)
        {
            writer.writeEnumElement("BorderConditionFormulaType", conditionFormulaType, null);
        }
        else if (conditionFormulaType instanceof CommonFieldFormatConditionFormulaType)
        {
            writer.writeEnumElement("CommonConditionFormulaType", conditionFormulaType, null);
        }
        else if (conditionFormulaType instanceof DateFieldFormatConditionFormulaType)
        {
            writer.writeEnumElement("DateConditionFormulaType", conditionFormulaType, null);
        }
        else if (conditionFormulaType instanceof DateTimeFieldFormatConditionFormulaType)
        {
            writer.writeEnumElement("DateTimeConditionFormulaType", conditionFormulaType, null);
        }
        else if (conditionFormulaType instanceof FontColorConditionFormulaType)
        {
            writer.writeEnumElement("FontColorConditionFormulaType", conditionFormulaType, null);
        }
        else if (conditionFormulaType instanceof NumericFieldFormatConditionFormulaType)
        {
            writer.writeEnumElement("NumericConditionFormulaType", conditionFormulaType, null);
        }
        else if (conditionFormulaType instanceof ObjectFormatConditionFormulaType)
        {
            writer.writeEnumElement("ObjectConditionFormulaType", conditionFormulaType, null);
        }
        else if (conditionFormulaType instanceof SectionAreaFormatConditionFormulaType)
        {
            writer.writeEnumElement("SectionConditionFormulaType", conditionFormulaType, null);
        }
        else if (conditionFormulaType instanceof TimeFieldFormatConditionFormulaType)
        {
            writer.writeEnumElement("TimeConditionFormulaType", conditionFormulaType, null);
        }
		else if (conditionFormulaType instanceof PictureFormatConditionFormulaType)
		{
			writer.writeEnumElement("PictureConditionFormulaType", conditionFormulaType, null);
		}
		else if (conditionFormulaType instanceof StringFieldFormatConditionFormulaType)
		{
			writer.writeEnumElement("StringConditionFormulaType", conditionFormulaType, null);
		}
        else if (conditionFormulaType instanceof ObjectReplacementConditionFormulaType)
        {
            writer.writeEnumElement("ReplacementConditionFormulaType", conditionFormulaType, null);
        }
		else if (conditionFormulaType instanceof SubreportObjectConditionFormulaType)
		{
			writer.writeEnumElement("SubreportObjectConditionFormulaType", conditionFormulaType, null);
		}
    }

    public void startElement(String elementName, Map arguments, Attributes localAttrs)
    {
    }

    public ConditionFormulaType getConditionFormulaType()
    {
        return conditionFormulaType;
    }

    /**
     * Unlike the setters in CommonFieldFormat, this assigns directly without going through a
     * controller.
     */
    public void setConditionFormulaType(ConditionFormulaType type)
    {
        conditionFormulaType = type;
    }
}
