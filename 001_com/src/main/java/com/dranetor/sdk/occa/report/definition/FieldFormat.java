/*
 * Holds the seven per-type sub-formats of a field (common, boolean, numeric, date, time, date-time
 * and string) and carries them through cloning, content comparison, XML reading and writing, and
 * controller-managed edits. The setters route each assignment through the shared ControllableMixin
 * as an IChange. Deserialization in createMember and visitor replacement in enumerateMembers write
 * the fields directly instead. Only the common format is created on demand by its getter, which
 * also hands the new object the mixin's controller; the other getters return null until set.
 * saveContents writes the sub-formats under the same element names that createMember recognises,
 * so an object that is saved and read back lands in the same fields.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Specifies the format for a field.
 */
public class FieldFormat implements IFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions, IControllable
{
	/**
	 * Fails hard when assertions are enabled, matching isDirectlyControllable reporting false;
	 * with assertions disabled the call does nothing.
	 */
	@Override
	public void doControllerModification(Object controllerCookie)
	{
		// Never directly controllable
		assert false : "never directly controllable";
	}
	@Override
	public boolean isDirectlyControllable()
	{
		// Always false, so doControllerModification above is never expected to run for this class.
		return false;
	}
	
	/**
	 * Created as a field initializer, so it exists before any constructor body runs. The copy
	 * constructor depends on this, because the source's copyTo calls this object's setters, and
	 * each of them goes through the mixin.
	 */
	protected final ControllableMixin mixin = new ControllableMixin(this);
	/**
	 * Offers each of the seven sub-formats to the visitor and stores whatever it returns, so a
	 * visitor can swap in a replacement object; the assignment is direct, not through a setter.
	 */
	@Override
	public void enumerateMembers(IMemberVisitor v)
	{
		commonFormat = v.visit(commonFormat, true);
		booleanFormat = v.visit(booleanFormat, true);
		numericFormat = v.visit(numericFormat, true);
		dateFormat = v.visit(dateFormat, true);
		timeFormat = v.visit(timeFormat, true);
		dateTimeFormat = v.visit(dateTimeFormat, true);
		stringFormat = v.visit(stringFormat, true);
	}
	@Override
	public ControllableMixin getControllableMixin()
	{
		// Returns the same instance the setters and getCommonFormat use, so change handling and
		// controller propagation share one mixin.
		return this.mixin;
	}
	
	/**
	 * Creates a copy of the given field format.
	 */
	public FieldFormat(final IFieldFormat fieldFormat)
	{
		// Fills this object through the source's own copyTo with deep set, which in turn calls
		// this object's setters.
		fieldFormat.copyTo(this, true);
	}

	/**
	 * Creates an empty field format.
	 */
	public FieldFormat()
	{
	}

	/**
	 * @see com.dranetor.sdk.occa.report.lib.IClone#clone(boolean)
	 */
	@Override
	public Object clone(final boolean deep)
	{
		// copyTo does all the work; clone only supplies an empty FieldFormat as the target.
		FieldFormat copy = new FieldFormat();
		copyTo(copy, deep);
		return copy;
	}
	/**
	 * @see com.dranetor.sdk.occa.report.lib.IClone#copyTo(Object, boolean)
	 */
	@Override
	public void copyTo(final Object targetObj, final boolean deep)
	{
		// Null and non-IFieldFormat targets are rejected before any sub-format is touched, so a
		// failed call leaves the target unchanged.
		if (targetObj == null)
		{
			throw new NullPointerException();
		}
		if (!(targetObj instanceof IFieldFormat))
		{
			throw new ClassCastException();
		}

		// Each of the seven sub-formats below follows one rule. With deep set and a non-null
		// source, the source object is copied into the target's existing one when
		// CloneUtil.canCopyTo allows it; otherwise the target gets a deep clone. In every other
		// case the target receives the same reference, or null. For example, with deep false both
		// objects share one CommonFieldFormat instance, so a later edit to its contents shows
		// through both.
		IFieldFormat otherObj = (IFieldFormat)targetObj;

		// copy fields
		if (commonFormat != null && deep)
		{
			// On a FieldFormat target, getCommonFormat creates and controller-links a default
			// common format when none is set, so this check sees an object rather than null; the
			// other target getters below can return null.
			if (CloneUtil.canCopyTo(commonFormat, otherObj.getCommonFormat()))
			{
				commonFormat.copyTo(otherObj.getCommonFormat(), true);
			}
			else
			{
				// Reached only when commonFormat is non-null, so this getter returns the field
				// itself without creating anything.
				otherObj.setCommonFormat((ICommonFieldFormat)getCommonFormat().clone(deep));
			}
		}
		else
		{
			// Shallow copies and a null source both land here; a null source clears the target's
			// common format.
			otherObj.setCommonFormat(commonFormat);
		}

		if (booleanFormat != null && deep)
		{
			if (CloneUtil.canCopyTo(booleanFormat, otherObj.getBooleanFormat()))
			{
				booleanFormat.copyTo(otherObj.getBooleanFormat(), true);
			}
			else
			{
				otherObj.setBooleanFormat((IBooleanFieldFormat)getBooleanFormat().clone(deep));
			}
		}
		else
		{
			otherObj.setBooleanFormat(booleanFormat);
		}

		if (numericFormat != null && deep)
		{
			if (CloneUtil.canCopyTo(numericFormat, otherObj.getNumericFormat()))
			{
				numericFormat.copyTo(otherObj.getNumericFormat(), true);
			}
			else
			{
				otherObj.setNumericFormat((INumericFieldFormat)getNumericFormat().clone(deep));
			}
		}
		else
		{
			otherObj.setNumericFormat(numericFormat);
		}

		if (dateFormat != null && deep)
		{
			if (CloneUtil.canCopyTo(dateFormat, otherObj.getDateFormat()))
			{
				dateFormat.copyTo(otherObj.getDateFormat(), true);
			}
			else
			{
				otherObj.setDateFormat((IDateFieldFormat)getDateFormat().clone(deep));
			}
		}
		else
		{
			otherObj.setDateFormat(dateFormat);
		}

		if (timeFormat != null && deep)
		{
			if (CloneUtil.canCopyTo(timeFormat, otherObj.getTimeFormat()))
			{
				timeFormat.copyTo(otherObj.getTimeFormat(), true);
			}
			else
			{
				otherObj.setTimeFormat((ITimeFieldFormat)getTimeFormat().clone(deep));
			}
		}
		else
		{
			otherObj.setTimeFormat(timeFormat);
		}

		if (dateTimeFormat != null && deep)
		{
			if (CloneUtil.canCopyTo(dateTimeFormat, otherObj.getDateTimeFormat()))
			{
				dateTimeFormat.copyTo(otherObj.getDateTimeFormat(), true);
			}
			else
			{
				otherObj.setDateTimeFormat((IDateTimeFieldFormat)getDateTimeFormat().clone(deep));
			}
		}
		else
		{
			otherObj.setDateTimeFormat(dateTimeFormat);
		}

		if (stringFormat != null && deep)
		{
			if (CloneUtil.canCopyTo(stringFormat, otherObj.getStringFormat()))
			{
				stringFormat.copyTo(otherObj.getStringFormat(), true);
			}
			else
			{
				otherObj.setStringFormat((IStringFieldFormat)getStringFormat().clone(deep));
			}
		}
		else
		{
			otherObj.setStringFormat(stringFormat);
		}
	}

	/**
	 * @see IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])
	 */
	@Override
	public Object createMember(final String name, final Attributes attributes, final XMLSerializationContext context, final Map nsOverrides, final boolean[] addedOverridesFlags)
	{
		// An object is created from the attributes for every element name before the name is
		// checked, so an unrecognised name still returns the created object but stores nothing.
		Object member = ClassFactory.createObject(attributes, context, addedOverridesFlags);
		if (name.equals("CommonFormat"))
		{
			// Assigned directly rather than through setCommonFormat, so reading XML submits no
			// change to the mixin; a null result leaves any existing value in place, as in the
			// branches below.
			if (member != null) commonFormat = (ICommonFieldFormat)member;
		}
		else if (name.equals("BooleanFormat"))
		{
			if (member != null) booleanFormat = (IBooleanFieldFormat)member;
		}
		else if (name.equals("NumericFormat"))
		{
			if (member != null) numericFormat = (INumericFieldFormat)member;
		}
		else if (name.equals("DateFormat"))
		{
			if (member != null) dateFormat = (IDateFieldFormat)member;
		}
		else if (name.equals("TimeFormat"))
		{
			if (member != null) timeFormat = (ITimeFieldFormat)member;
		}
		else if (name.equals("DateTimeFormat"))
		{
			if (member != null) dateTimeFormat = (IDateTimeFieldFormat)member;
		}
		else if (name.equals("StringFormat"))
		{
			if (member != null) stringFormat = (IStringFieldFormat)member;
		}
		return member;
	}

	/**
	 * @see IXMLSerializable#endElement(String, Map)
	 */
	@Override
	public void endElement(String name, Map nsOverrides)
	{
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#getBooleanFormat()
	 */
	@Override
	public IBooleanFieldFormat getBooleanFormat()
	{
		// Unlike getCommonFormat, returns null when no boolean format has been set; the date,
		// date-time, numeric, string and time getters behave the same way.
		return booleanFormat;
	}
	private IBooleanFieldFormat booleanFormat = null;

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#getCommonFormat()
	 */
	@Override
	public ICommonFieldFormat getCommonFormat()
	{
		// Creates a default CommonFieldFormat on first access and passes it the mixin's
		// controller, so this getter never returns null.
		if (commonFormat == null)
		{
			commonFormat = new CommonFieldFormat();
			mixin.propagateController(commonFormat);
		}
		return commonFormat;
	}
	private ICommonFieldFormat commonFormat = null;

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#getDateFormat()
	 */
	@Override
	public IDateFieldFormat getDateFormat()
	{
		return dateFormat;
	}
	private IDateFieldFormat dateFormat = null;

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#getDateTimeFormat()
	 */
	@Override
	public IDateTimeFieldFormat getDateTimeFormat()
	{
		return dateTimeFormat;
	}
	private IDateTimeFieldFormat dateTimeFormat = null;

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#getNumericFormat()
	 */
	@Override
	public INumericFieldFormat getNumericFormat()
	{
		return numericFormat;
	}
	private INumericFieldFormat numericFormat = null;

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#getStringFormat()
	 */
	@Override
	public IStringFieldFormat getStringFormat()
	{
		return stringFormat;
	}
	private IStringFieldFormat stringFormat = null;

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#getTimeFormat()
	 */
	@Override
	public ITimeFieldFormat getTimeFormat()
	{
		return timeFormat;
	}
	private ITimeFieldFormat timeFormat = null;

	/**
	 * Returns whether otherObj has the same content as this object.
	 */
	@Override
	public boolean hasContent(final Object otherObj)
	{
		if (otherObj == null)
		{
			return false;
		}
		if (!(otherObj instanceof IFieldFormat))
		{
			return false;
		}

		// The common format is read through its getter, which on a FieldFormat creates a default
		// when none exists, so an unset common format is compared as a fresh default. The other
		// six compare raw fields against the other object's getters, and the first mismatch
		// returns false.
		IFieldFormat theOtherObj = (IFieldFormat)otherObj;

		// compare fields
		if (!CloneUtil.hasContent(getCommonFormat(), theOtherObj.getCommonFormat()))
		{
			return false;
		}
		if (!CloneUtil.hasContent(booleanFormat, theOtherObj.getBooleanFormat()))
		{
			return false;
		}
		if (!CloneUtil.hasContent(numericFormat, theOtherObj.getNumericFormat()))
		{
			return false;
		}
		if (!CloneUtil.hasContent(dateFormat, theOtherObj.getDateFormat()))
		{
			return false;
		}
		if (!CloneUtil.hasContent(timeFormat, theOtherObj.getTimeFormat()))
		{
			return false;
		}
		if (!CloneUtil.hasContent(dateTimeFormat, theOtherObj.getDateTimeFormat()))
		{
			return false;
		}
		if (!CloneUtil.hasContent(stringFormat, theOtherObj.getStringFormat()))
		{
			return false;
		}

		return true;
	}

	/**
	 * @see IXMLSerializable#readElement(String, String, Attributes, Map)
	 */
	@Override
	public void readElement(final String name, final String value, final Attributes attributes, final Map nsOverrides)
	{
	}

	/**
	 * Save this object to the XML stream.
	 */
	@Override
	public void save(XMLWriter targetStream, XMLSerializationContext context) throws IOException
	{
		// Top-level form: a fixed element name with header attributes built from the runtime class
		// name, so a subclass records its own class in the header while keeping this element name.
		targetStream.writeStartElement("PriteRio.FieldFormat", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

		// save the contents into the stream
		saveContents(targetStream, context);

		// end this XML node
		targetStream.writeEndElement("PriteRio.FieldFormat");
	}

	/**
	 * @see IXMLSerializable#save(XMLWriter, String, XMLSerializationContext)
	 */
	@Override
	public void save(XMLWriter targetStream, String name, XMLSerializationContext context) throws IOException
	{
		// Nested form, used when this object is written as a member of another; the element takes
		// the caller's name instead of the fixed one.
		targetStream.writeStartObjectElement(name, "2", this, context);

		// save the contents into the stream
		saveContents(targetStream, context);

		// end this XML node
		targetStream.writeEndElement(name);
	}

	/**
	 * @see IXMLSerializable#saveContents(XMLWriter, XMLSerializationContext)
	 */
	@Override
	public void saveContents(XMLWriter targetStream, XMLSerializationContext context) throws IOException
	{
		// save the contents into the stream
		targetStream.writeObjectElement((IXMLSerializable)commonFormat, "CommonFormat", context);
		// Together with the CommonFormat line above, these element names must match the ones
		// tested in createMember. Fields are written directly, so saving never triggers the lazy
		// creation in getCommonFormat.
		targetStream.writeObjectElement((IXMLSerializable)booleanFormat, "BooleanFormat", context);
		targetStream.writeObjectElement((IXMLSerializable)numericFormat, "NumericFormat", context);
		targetStream.writeObjectElement((IXMLSerializable)dateFormat, "DateFormat", context);
		targetStream.writeObjectElement((IXMLSerializable)timeFormat, "TimeFormat", context);
		targetStream.writeObjectElement((IXMLSerializable)dateTimeFormat, "DateTimeFormat", context);
		targetStream.writeObjectElement((IXMLSerializable)stringFormat, "StringFormat", context);
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#setBooleanFormat(IBooleanFieldFormat)
	 */
	@Override
	public void setBooleanFormat(final IBooleanFieldFormat booleanFormat)
	{
		// The assignment is wrapped in an IChange and handed to the mixin, which decides how the
		// change is applied. FieldFormat.this is needed because the parameter shadows the field.
		// The other six setters use the same pattern.
		mixin.makeChange(new IChange()
		{
			@Override
			public void run()
			{
				FieldFormat.this.booleanFormat = booleanFormat;
			}
		});
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#setCommonFormat(ICommonFieldFormat)
	 */
	@Override
	public void setCommonFormat(final ICommonFieldFormat commonFormat)
	{
		mixin.makeChange(new IChange()
		{
			@Override
			public void run()
			{
				FieldFormat.this.commonFormat = commonFormat;
			}
		});
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#setDateFormat(IDateFieldFormat)
	 */
	@Override
	public void setDateFormat(final IDateFieldFormat dateFormat)
	{
		mixin.makeChange(new IChange()
		{
			@Override
			public void run()
			{
				FieldFormat.this.dateFormat = dateFormat;
			}
		});
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#setDateTimeFormat(IDateTimeFieldFormat)
	 */
	@Override
	public void setDateTimeFormat(final IDateTimeFieldFormat dateTimeFormat)
	{
		mixin.makeChange(new IChange()
		{
			@Override
			public void run()
			{
				FieldFormat.this.dateTimeFormat = dateTimeFormat;
			}
		});
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#setNumericFormat(INumericFieldFormat)
	 */
	@Override
	public void setNumericFormat(final INumericFieldFormat numericFormat)
	{
		mixin.makeChange(new IChange()
		{
			@Override
			public void run()
			{
				FieldFormat.this.numericFormat = numericFormat;
			}
		});
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#setStringFormat(IStringFieldFormat)
	 */
	@Override
	public void setStringFormat(final IStringFieldFormat stringFormat)
	{
		mixin.makeChange(new IChange()
		{
			@Override
			public void run()
			{
				FieldFormat.this.stringFormat = stringFormat;
			}
		});
	}

	/**
	 * @see com.dranetor.sdk.occa.report.definition.IFieldFormat#setTimeFormat(ITimeFieldFormat)
	 */
	@Override
	public void setTimeFormat(final ITimeFieldFormat timeFormat)
	{
		mixin.makeChange(new IChange()
		{
			@Override
			public void run()
			{
				FieldFormat.this.timeFormat = timeFormat;
			}
		});
	}

	/**
	 * @see IXMLSerializationOptions#skipWritingIdenticalObject()
	 */
	@Override
	public boolean skipWritingIdenticalObject()
	{
		// Unconditionally opts in to the serializer's skipWritingIdenticalObject option.
		return true;
	}

	/**
	 * @see IXMLSerializable#startElement(String, Map, Attributes)
	 */
	@Override
	public void startElement(String name, Map nsOverrides, Attributes attributes)
	{
	}
}
