/*
 * Adds a date condition, which starts as daily, to the grouping options inherited from
 * GroupOptions, and carries it through copying, comparison and XML. Each operation lets the
 * superclass handle its own part first and then deals with the date condition. copyTo sets it on
 * the target, hasContent compares it, readElement parses a DateCondition element, and saveContents
 * writes it as text after the inherited contents.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The DateGroupOptions type specifies the grouping requirements for a group based on a date/time field value.
 * The date condition tells how the date values are divided into groups.
 */
public class DateGroupOptions
  extends GroupOptions
  implements IDateGroupOptions, IClone
{
    /**
     * Fills this new object from src by calling src's copyTo with deep set to true, so src's own
     * copyTo decides what is copied.
     */
    public DateGroupOptions(IDateGroupOptions src)
    {
        src.copyTo(this, true);
    }

    public DateGroupOptions()
    {
    }

  /**
   * Never null: the setter rejects null, and from_string throws rather than returning null.
   */
  private DateCondition dateCondition = DateCondition.daily;


  public Object clone(boolean deep)
  {
    Object copy = new DateGroupOptions();
    copyTo(copy, deep);
    return copy;
  }

	public void copyTo(Object Copy, boolean deep)
	{
		super.copyTo(Copy, deep);
		// Runs after super.copyTo, so the inherited fields are already copied when a target that
		// is not an IDateGroupOptions throws here.
		if (!(Copy instanceof IDateGroupOptions)) throw new ClassCastException();
		IDateGroupOptions co = (IDateGroupOptions) Copy;
		co.setDateCondition(this.dateCondition);
	}

	public DateCondition getDateCondition()
	{
		return this.dateCondition;
	}

	public boolean hasContent(Object VarObject)
	{
		if (VarObject == null)
		{
			return false;
		}
		if (!(VarObject instanceof IDateGroupOptions))
		{
			return false;
		}
		IDateGroupOptions obj = (IDateGroupOptions) VarObject;
		if (!super.hasContent(obj))
		{
			return false;
		}
		// Identity comparison is enough because every DateCondition is one of the shared static
		// instances.
		if (this.dateCondition != obj.getDateCondition())
		{
			return false;
		}
		return true;
	}

	public void readElement(String elemName, String elemText, Attributes attrs, Map classTable)
	{
		super.readElement(elemName, elemText, attrs, classTable);
		if (elemName.equals("DateCondition"))
		{
			// The text is a condition name such as "Monthly"; unknown text throws
			// IndexOutOfBoundsException from from_string.
			this.dateCondition = DateCondition.from_string(elemText);
		}
	}

	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		writer.writeStartElement("PriteRio.DateGroupOptions", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
		saveContents(writer, context);
		writer.writeEndElement("PriteRio.DateGroupOptions");
	}

	public void save(XMLWriter writer, String prefix, XMLSerializationContext context) throws IOException
	{
		writer.writeStartObjectElement(prefix, "2", this, context);
		saveContents(writer, context);
		writer.writeEndElement(prefix);
	}

	public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		super.saveContents(writer, context);
		// Written as the toString name, which is the form readElement parses back.
		writer.writeTextElement("DateCondition", this.dateCondition.toString(), null);
	}

	public void setDateCondition(DateCondition dateCondition)
	{
		// Rejecting null keeps saveContents able to call toString on the condition without a
		// check.
		if (dateCondition == null)
		{
			throw new IllegalArgumentException();
		}
		this.dateCondition = dateCondition;
	}
}
