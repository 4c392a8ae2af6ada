/*
 * Holds paragraph indentation and line spacing as three integer indents, a spacing amount and a
 * spacing type, and moves these values to and from XML. Each setter wraps its assignment in an
 * IChange and hands it to the ControllableMixin instead of writing the field directly, while
 * readElement assigns fields straight from the XML text. The copy constructor and clone both start
 * from defaults and then fill the new instance through a copyTo call. saveContents writes the same
 * element names that readElement dispatches on, so a saved object reads back into the same values.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.IXMLSerializationOptions;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * All user accessible properties of this object are mutable.
 * 
 * @see IIndentAndSpacingFormat
 */
public class IndentAndSpacingFormat
	implements
		IIndentAndSpacingFormat,
		IClone,
		IXMLSerializable,
		IXMLSerializationOptions,
		IControllable
{

	/**
	 * The setters keep left and right indents at zero or more, but the first-line indent setter
	 * has no lower bound, so that value may be negative.
	 */
	private int firstLineIndent;
	private int leftIndent;
	private int rightIndent;
	/**
	 * The setter keeps this value at zero or more, and both constructors start it at 1.0.
	 */
	private double lineSpacing;
	/**
	 * This always holds one of the shared LineSpacingType instances, and setters reject null, so
	 * hasContent can call equals on it safely.
	 */
	private LineSpacingType lineSpacingType;

	/**
	 * Both constructors create the mixin before anything else because every setter routes through
	 * it, including the setter calls made during the copy constructor's copyTo.
	 */
	private final ControllableMixin controllable;

	public IndentAndSpacingFormat(IIndentAndSpacingFormat fmt)
	{
		controllable = new ControllableMixin(this);
		firstLineIndent = 0;
		leftIndent = 0;
		rightIndent = 0;
		lineSpacing = 1.0d;
		lineSpacingType = LineSpacingType.multipleSpacing;
		// This runs after the defaults and the mixin exist. When fmt is an IndentAndSpacingFormat,
		// its copyTo writes through this object's setters, so negative indents or spacing, or a
		// null type, throw IllegalArgumentException here.
		fmt.copyTo(this, true);
	}

	public IndentAndSpacingFormat()
	{
		controllable = new ControllableMixin(this);
		firstLineIndent = 0;
		leftIndent = 0;
		rightIndent = 0;
		lineSpacing = 1.0d;
		lineSpacingType = LineSpacingType.multipleSpacing;
	}

	/**
	 * @return A deep copy if deepcopy is true, otherwise a shallow copy
	 */
	public Object clone(boolean deepcopy)
	{
		IndentAndSpacingFormat iasfCloned = new IndentAndSpacingFormat();
		copyTo(iasfCloned, deepcopy);
		return iasfCloned;
	}

	/**
	 * Copy to generic object.
	 * 
	 * @param objTarget
	 *            Must be castable to IIndentAndSpacingFormat, i.e. subclass
	 *            thereof
	 * @param deepcopy
	 *            A deep copy, otherwise a shallow copy
	 * @throws UnsupportedOperationException
	 *             Never thrown
	 * @throws NullPointerException
	 *             if objTarget=null
	 * @throws ClassCastException
	 *             if objTarget is not castable to IIndentAndSpacingFormat
	 */
	public void copyTo(Object objTarget, boolean deepcopy)
	{
		if (objTarget == null)
		{
			throw new NullPointerException();
		}
		if (!(objTarget instanceof IIndentAndSpacingFormat))
		{
			throw new ClassCastException();
		}

		// Values go through the target's setters rather than its fields, so the target's own
		// checks and change handling apply. deepcopy makes no difference because every value is a
		// primitive or a shared LineSpacingType constant.
		IIndentAndSpacingFormat target = (IIndentAndSpacingFormat) objTarget;
		target.setFirstLineIndent(firstLineIndent);
		target.setLeftIndent(leftIndent);
		target.setRightIndent(rightIndent);
		target.setLineSpacing(lineSpacing);
		target.setLineSpacingType(lineSpacingType);

	}

	public Object createMember(String key, Attributes attr,
			XMLSerializationContext ctx, Map genericOptions,
			boolean[] isSerializedByAttribute)
	{
		// No nested objects are read, so this never creates a child member.
		return null;
	}

	public void endElement(String key, Map genericOptions)
	{
	}

	public int getFirstLineIndent()
	{
		return firstLineIndent;
	}

	public int getLeftIndent()
	{
		return leftIndent;
	}

	public double getLineSpacing()
	{
		return lineSpacing;
	}

	public LineSpacingType getLineSpacingType()
	{
		return lineSpacingType;
	}

	public int getRightIndent()
	{
		return rightIndent;
	}

	/**
	 * @return false if object is not an IIndentAndSpacingFormat, or if any
	 *         property differs from the given object
	 */
	public boolean hasContent(Object objToCompare)
	{
		// This returns true only when all five properties match. lineSpacing uses exact double
		// equality, so 1.0 and 1.0000001 count as different.
		if (objToCompare == null)
		{
			return false;
		}
		if (!(objToCompare instanceof IIndentAndSpacingFormat))
		{
			return false;
		}
		IIndentAndSpacingFormat compareagainst = (IIndentAndSpacingFormat) objToCompare;

		if (firstLineIndent != compareagainst.getFirstLineIndent())
		{
			return false;
		}
		if (leftIndent != compareagainst.getLeftIndent())
		{
			return false;
		}
		if (rightIndent != compareagainst.getRightIndent())
		{
			return false;
		}
		if (lineSpacing != compareagainst.getLineSpacing())
		{
			return false;
		}
		// LineSpacingType does not override equals, so this is a reference comparison against the
		// shared constants.
		if (!lineSpacingType.equals(compareagainst.getLineSpacingType()))
		{
			return false;
		}
		return true;
	}

	public void readElement(String key, String text_value, Attributes attr,
			Map genericOptions)
	{

		// dispatch XML KEYS
		//
		if (key.equals("FirstLineIndent"))
		{
			// Each branch assigns its field directly and bypasses the setters, so XML values skip
			// the non-negative and null checks and the mixin. A key matching none of the names is
			// ignored.
			firstLineIndent = XMLConverter.getInt(text_value);
		}
		else if (key.equals("LeftIndent"))
		{
			leftIndent = XMLConverter.getInt(text_value);
		}
		else if (key.equals("RightIndent"))
		{
			rightIndent = XMLConverter.getInt(text_value);
		}
		else if (key.equals("LineSpacing"))
		{
			lineSpacing = XMLConverter.getDoubleValue(text_value);
		}
		else if (key.equals("LineSpacingType"))
		{
			// from_string accepts only "Multiple" or "Exact" and throws IndexOutOfBoundsException
			// for any other text.
			lineSpacingType = LineSpacingType.from_string(text_value);
		}

	} // end of function readElement

	public void save(XMLWriter writer, XMLSerializationContext ctx)
			throws IOException
	{
		// In the top-level form, the root element carries header attributes built from the runtime
		// class name, so a subclass records its own class name.
		writer.writeStartElement("PriteRio.IndentAndSpacingFormat",
				XMLSerializationHelper.getHeaderAttributes(XMLConverter
						.getXMLFromClassName(this.getClass().getName())));
		saveContents(writer, ctx);
		writer.writeEndElement("PriteRio.IndentAndSpacingFormat");
	}

	public void save(XMLWriter writer, String key, XMLSerializationContext ctx)
			throws IOException
	{
		// In the nested form, the caller's key names the element, and the writer also receives
		// this object and the context.
		writer.writeStartObjectElement(key, "2", this, ctx);
		saveContents(writer, ctx);
		writer.writeEndElement(key);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext ctx)
			throws IOException
	{
		// The element names here match the keys readElement dispatches on, which lets the object
		// survive a save and read round trip.
		writer.writeIntElement("FirstLineIndent", firstLineIndent, null);
		writer.writeIntElement("LeftIndent", leftIndent, null);
		writer.writeIntElement("RightIndent", rightIndent, null);
		writer.writeDoubleElement("LineSpacing", lineSpacing, null);
		writer.writeEnumElement("LineSpacingType", lineSpacingType, null);

	} // end of saveContents

	public void setFirstLineIndent(final int firstLineIndent)
	{
		controllable.makeChange(new IChange()
		{
			public void run()
			{
				IndentAndSpacingFormat.this.firstLineIndent = firstLineIndent;
			}
		});
	}

	public void setLeftIndent(final int leftIndent)
	{
		// The check runs before makeChange, so a rejected value leaves both the field and the
		// mixin untouched.
		if (leftIndent < 0)
		{
			throw new IllegalArgumentException();
		}
		controllable.makeChange(new IChange()
		{
			public void run()
			{
				IndentAndSpacingFormat.this.leftIndent = leftIndent;
			}
		});
	}

	public void setLineSpacing(final double lineSpacing)
	{
		if (lineSpacing < 0)
		{
			throw new IllegalArgumentException();
		}
		controllable.makeChange(new IChange()
		{
			public void run()
			{
				IndentAndSpacingFormat.this.lineSpacing = lineSpacing;
			}
		});
	}

	public void setLineSpacingType(final LineSpacingType lineSpacingType)
	{
		if (lineSpacingType == null)
		{
			throw new IllegalArgumentException();
		}
		controllable.makeChange(new IChange()
		{
			public void run()
			{
				IndentAndSpacingFormat.this.lineSpacingType = lineSpacingType;
			}
		});
	}

	public void setRightIndent(final int rightIndent)
	{
		if (rightIndent < 0)
		{
			throw new IllegalArgumentException();
		}
		controllable.makeChange(new IChange()
		{
			public void run()
			{
				IndentAndSpacingFormat.this.rightIndent = rightIndent;
			}
		});
	}

	/**
	 * @return Always true.
	 */
	public boolean skipWritingIdenticalObject()
	{
		return true;
	}

	public void startElement(String elementname, Map genericOptions,
			Attributes attr)
	{
	}

	public void doControllerModification(Object controller)
	{
		// This fires only when assertions are enabled. Otherwise the call does nothing, which is
		// consistent with isDirectlyControllable returning false.
		assert false: "not directly controllable";
	}

	public ControllableMixin getControllableMixin()
	{
		return controllable;
	}

	public boolean isDirectlyControllable()
	{
		return false;
	}

    public void enumerateMembers(IMemberVisitor visitor)
    {
        
    }

}
