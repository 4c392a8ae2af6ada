/*
 * Adds a DateCondition, which defaults to daily, on top of the inherited GroupOptions state. Each
 * operation runs the GroupOptions version first and then handles the condition. On save, the
 * DateCondition element therefore follows the base content, and on load readElement picks it out
 * by that same element name. The condition is stored as its toString text and parsed back with
 * DateCondition.from_string.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Like {@link com.dranetor.sdk.occa.report.data.GroupOptions}, but with options related to groups on
 * Date-valued fields.
 */
public class DateGroupOptions extends GroupOptions implements IDateGroupOptions, IClone
{
    public DateGroupOptions(IDateGroupOptions original)
    {
        // Set before copying so the field is never null, even if the original's copyTo leaves it
        // untouched.
        dateCondition = DateCondition.daily;
        original.copyTo(this, true);
    }

    public DateGroupOptions()
    {
        dateCondition = DateCondition.daily;
    }

    public Object clone(boolean isDeepClone)
    {
        DateGroupOptions dest = new DateGroupOptions();
        copyTo(dest, isDeepClone);
        return dest;
    }

    public void copyTo(Object dest, boolean isDeepClone)
    {
        // Base fields are copied before the type check, so a target that is not an
        // IDateGroupOptions already holds them when the ClassCastException is thrown. The
        // condition goes through the target's setter and is a shared singleton, so deep and
        // shallow copies behave alike.
        super.copyTo(dest, isDeepClone);
        if(dest instanceof IDateGroupOptions)
        {
            IDateGroupOptions typedDest = (IDateGroupOptions)dest;
            typedDest.setDateCondition(dateCondition);
        } else
        {
            throw new ClassCastException();
        }
    }

    public DateCondition getDateCondition()
    {
        return dateCondition;
    }

    public boolean hasContent(Object gOptionsToCompare)
    {
        if(gOptionsToCompare == null)
            return false;
        if(gOptionsToCompare instanceof IDateGroupOptions)
        {
            IDateGroupOptions other = (IDateGroupOptions)gOptionsToCompare;
            if(super.hasContent(other) == false)
                return false;
            // Comparing references is enough, because every DateCondition is one of a fixed set of
            // singletons.
            if(dateCondition != other.getDateCondition())
                return false;
            else
                return true;
        } else
        {
            return false;
        }
    }

    public void readElement(String name, String text, Attributes attributes, Map values)
    {
        super.readElement(name, text, attributes, values);
        // Assigned directly, not through makeChange. Text that is not one of the twelve
        // DateCondition strings throws IndexOutOfBoundsException.
        if(name.equals(m_dateConditionElementName))
            dateCondition = DateCondition.from_string(text);
    }

    public void save(XMLWriter out, XMLSerializationContext sContext)
        throws IOException
    {
        out.writeStartElement(m_dateGroupOptionsElementName, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(out, sContext);
        out.writeEndElement(m_dateGroupOptionsElementName);
    }

    public void save(XMLWriter out, String objElementName, XMLSerializationContext sContext)
        throws IOException
    {
        out.writeStartObjectElement(objElementName, "2", this, sContext);
        saveContents(out, sContext);
        out.writeEndElement(objElementName);
    }

    public void saveContents(XMLWriter out, XMLSerializationContext sContext)
        throws IOException
    {
        super.saveContents(out, sContext);
        // Relies on dateCondition never being null; the constructors and setDateCondition keep
        // that rule.
        out.writeTextElement(m_dateConditionElementName, dateCondition.toString(), null);
    }

    public void setDateCondition(final DateCondition dateCondition)
    {
        // Null is refused before makeChange is called, which keeps the field non-null for
        // saveContents.
        if(dateCondition == null)
            throw new IllegalArgumentException();
        controllable.makeChange(new IChange() {

            public void run()
            {
                DateGroupOptions.this.dateCondition = dateCondition;
            }

        });
    }

    private static final String m_dateConditionElementName = "DateCondition";
    private static final String m_dateGroupOptionsElementName = "PriteRio.DateGroupOptions";
    private DateCondition dateCondition;

}
