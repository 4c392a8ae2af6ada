/*
 * Holds a formula together with a condition formula type, which can be a value from any of
 * fourteen separate enum-like families, and carries that type through copying, content comparison
 * and XML reading and writing. readElement uses the element name to choose the family and parses
 * the text with that family's from_string. saveContents goes the other way and picks the element
 * name from the value's runtime class, so both tables must list the same name-to-family pairs for
 * a saved formula to read back. In copyTo, hasContent, readElement and saveContents, the
 * superclass handles the base formula data first.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;
import com.jalrolor.sdk.occa.report.data.Formula;
import com.jalrolor.sdk.occa.report.data.IFormula;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ConditionFormula extends Formula implements IConditionFormula, IClone, IXMLSerializable
{
	/**
	 * Stays null until set or read. A null type is copied as null and compares equal only to
	 * another null type, and saveContents writes no element for it.
	 */
	private ConditionFormulaType conditionFormulaType = null;

	/**
	 * Fills this new instance by having the source write into it with true as the flag, so it
	 * receives whatever the source's copyTo sets.
	 */
	public ConditionFormula(IConditionFormula ifm)
	{
		ifm.copyTo(this, true);
	}

	public ConditionFormula()
	{
	}

	/**
	 * Base formula data is copied first through the superclass, then the condition type. A null
	 * target throws NullPointerException before anything is copied. A target that is not an
	 * IConditionFormula throws ClassCastException, but only after super.copyTo has already run on
	 * it.
	 */
	public void copyTo(Object o, boolean flag)
	{
		if (o == null)
			throw new NullPointerException();
		super.copyTo(o, flag);
		if (!(o instanceof IConditionFormula))
		{
			throw new ClassCastException();
		}
		else
		{
			com.jalrolor.sdk.occa.report.definition.IConditionFormula ifm = (com.jalrolor.sdk.occa.report.definition.IConditionFormula)o;
			// Passes the same type object to the target rather than building a new one.
			ifm.setConditionFormulaType(conditionFormulaType);
			return;
		}
	}

	/**
	 * Creates an empty instance and fills it through copyTo, passing flag on unchanged, so the
	 * clone holds exactly what copyTo copies.
	 */
	public Object clone(boolean flag)
	{
		ConditionFormula conditionformula = new ConditionFormula();
		copyTo(conditionformula, flag);
		return conditionformula;
	}

	/**
	 * Returns true only when o is an IConditionFormula whose base formula content matches
	 * according to the superclass and whose condition type is the identical object. A null, a
	 * foreign type or any mismatch gives false.
	 */
	public boolean hasContent(Object o)
	{
		if (o == null)
			return false;
		if (!(o instanceof IFormula))
			return false;
		if (!super.hasContent((IFormula)o))
			return false;
		if (!(o instanceof IConditionFormula))
			return false;
		IConditionFormula conditionformula = (IConditionFormula)o;
		// The comparison uses ==, so two types match only when they are the same object.
		return conditionFormulaType == conditionformula.getConditionFormulaType();
	}

	/**
	 * Called once per XML element. The superclass handles base elements first, and then s names
	 * the family that the text s1 belongs to. Element names not in this list leave the type
	 * unchanged, and a later matching element replaces an earlier one.
	 */
	public void readElement(String s, String s1, Attributes attributes, Map _map)
	{
		super.readElement(s, s1, attributes, _map);
		// Element names do not always match class names. For example,
		// ReplacementConditionFormulaType is parsed as ObjectReplacementConditionFormulaType, and
		// SectionConditionFormulaType as SectionAreaFormatConditionFormulaType.
		if (s.equals("BooleanConditionFormulaType"))
			conditionFormulaType = BooleanFieldFormatConditionFormulaType.from_string(s1);
		else
		if (s.equals("BorderConditionFormulaType"))
			conditionFormulaType = BorderConditionFormulaType.from_string(s1);
		else
		if (s.equals("CommonConditionFormulaType"))
			conditionFormulaType = CommonFieldFormatConditionFormulaType.from_string(s1);
		else
		if (s.equals("DateConditionFormulaType"))
			conditionFormulaType = DateFieldFormatConditionFormulaType.from_string(s1);
		else
		if (s.equals("DateTimeConditionFormulaType"))
			conditionFormulaType = DateTimeFieldFormatConditionFormulaType.from_string(s1);
		else
		if (s.equals("FontColorConditionFormulaType"))
			conditionFormulaType = FontColorConditionFormulaType.from_string(s1);
		else
		if (s.equals("NumericConditionFormulaType"))
			conditionFormulaType = NumericFieldFormatConditionFormulaType.from_string(s1);
		else
		if (s.equals("ObjectConditionFormulaType"))
			conditionFormulaType = ObjectFormatConditionFormulaType.from_string(s1);
		else
		if (s.equals("SectionConditionFormulaType"))
			conditionFormulaType = SectionAreaFormatConditionFormulaType.from_string(s1);
		else
		if (s.equals("TimeConditionFormulaType"))
			conditionFormulaType = TimeFieldFormatConditionFormulaType.from_string(s1);
		else
		if (s.equals("PictureConditionFormulaType"))
			conditionFormulaType = PictureFormatConditionFormulaType.from_string(s1);
		else
		if (s.equals("StringConditionFormulaType"))
			conditionFormulaType = StringFieldFormatConditionFormulaType.from_string(s1);
		else
		if (s.equals("ReplacementConditionFormulaType"))
			conditionFormulaType = ObjectReplacementConditionFormulaType.from_string(s1);
		else
		if (s.equals("SubreportObjectConditionFormulaType"))
			conditionFormulaType = SubreportObjectConditionFormulaType.from_string(s1);
	}

	/**
	 * Writes a standalone element named after this object's runtime class, with header attributes
	 * from XMLSerializationHelper, around the contents.
	 */
	public void save(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
	    throws IOException
	{
		String s = XMLConverter.getXMLFromClassName(getClass().getName());
		xmlwriter.writeStartElement(s, XMLSerializationHelper.getHeaderAttributes(s));
		saveContents(xmlwriter, xmlserializationcontext);
		xmlwriter.writeEndElement(s);
	}

	/**
	 * Writes an object element under the caller's name s, bound to this instance and the context,
	 * around the same contents as the other save.
	 */
	public void save(XMLWriter xmlwriter, String s, XMLSerializationContext xmlserializationcontext)
	    throws IOException
	{
		xmlwriter.writeStartObjectElement(s, "1", this, xmlserializationcontext);
		saveContents(xmlwriter, xmlserializationcontext);
		xmlwriter.writeEndElement(s);
	}

	public void saveContents(XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext)
	    throws IOException
	{
		// Base formula contents come first, then at most one type element. The instanceof chain
		// stops at the first family that matches, and a null type matches none of them.
		super.saveContents(xmlwriter, xmlserializationcontext);
		if (conditionFormulaType instanceof BooleanFieldFormatConditionFormulaType)
			xmlwriter.writeEnumElement("BooleanConditionFormulaType", conditionFormulaType, null);
		else
		if (conditionFormulaType instanceof BorderConditionFormulaType)
			xmlwriter.writeEnumElement("BorderConditionFormulaType", conditionFormulaType, null);
		else
		if (conditionFormulaType instanceof CommonFieldFormatConditionFormulaType)
			xmlwriter.writeEnumElement("CommonConditionFormulaType", conditionFormulaType, null);
		else
		if (conditionFormulaType instanceof DateFieldFormatConditionFormulaType)
			xmlwriter.writeEnumElement("DateConditionFormulaType", conditionFormulaType, null);
		else
		if (conditionFormulaType instanceof DateTimeFieldFormatConditionFormulaType)
			xmlwriter.writeEnumElement("DateTimeConditionFormulaType", conditionFormulaType, null);
		else
		if (conditionFormulaType instanceof FontColorConditionFormulaType)
			xmlwriter.writeEnumElement("FontColorConditionFormulaType", conditionFormulaType, null);
		else
		if (conditionFormulaType instanceof NumericFieldFormatConditionFormulaType)
			xmlwriter.writeEnumElement("NumericConditionFormulaType", conditionFormulaType, null);
		else
		if (conditionFormulaType instanceof ObjectFormatConditionFormulaType)
			xmlwriter.writeEnumElement("ObjectConditionFormulaType", conditionFormulaType, null);
		else
		if (conditionFormulaType instanceof SectionAreaFormatConditionFormulaType)
			xmlwriter.writeEnumElement("SectionConditionFormulaType", conditionFormulaType, null);
		else
		if (conditionFormulaType instanceof TimeFieldFormatConditionFormulaType)
			xmlwriter.writeEnumElement("TimeConditionFormulaType", conditionFormulaType, null);
		else
		if (conditionFormulaType instanceof PictureFormatConditionFormulaType)
			xmlwriter.writeEnumElement("PictureConditionFormulaType", conditionFormulaType, null);
		else
		if (conditionFormulaType instanceof StringFieldFormatConditionFormulaType)
			xmlwriter.writeEnumElement("StringConditionFormulaType", conditionFormulaType, null);
		else
		if (conditionFormulaType instanceof ObjectReplacementConditionFormulaType)
			xmlwriter.writeEnumElement("ReplacementConditionFormulaType", conditionFormulaType, null);
		else
		if (conditionFormulaType instanceof SubreportObjectConditionFormulaType)
			xmlwriter.writeEnumElement("SubreportObjectConditionFormulaType", conditionFormulaType, null);
	}

	/**
	 * Nested elements create no child objects here; this class's own state arrives as element text
	 * through readElement.
	 */
	public Object createMember(String s, Attributes _attributes, XMLSerializationContext xmlserializationcontext, Map _map, boolean _aflag[])
	{
		return null;
	}

	/**
	 * No per-element setup or cleanup is needed, since readElement sets the field directly.
	 */
	public void startElement(String s, Map _map, Attributes _attributes)
	{
	}

	public void endElement(String s, Map _map)
	{
	}

	public ConditionFormulaType getConditionFormulaType()
	{
		return conditionFormulaType;
	}

	/**
	 * Accepts a value from any family, or null; its runtime class later decides which element name
	 * saveContents writes.
	 */
	public void setConditionFormulaType(ConditionFormulaType conditionformulatype)
	{
		conditionFormulaType = conditionformulatype;
	}
}
