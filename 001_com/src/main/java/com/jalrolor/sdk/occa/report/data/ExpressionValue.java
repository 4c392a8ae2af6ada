/*
 * A Value whose content is a single expression string, which starts empty. computeText and
 * displayText both return the expression unchanged, and displayText ignores its locale. copyTo,
 * hasContent, readElement and saveContents each handle only that string. The two save methods wrap
 * saveContents in a start and an end element.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A value given by the text of an expression.
 */
public class ExpressionValue
  extends Value
  implements IExpressionValue, IClone
{
    /**
     * Fills this new value from src by calling src's copyTo with deep set to true.
     */
    public ExpressionValue(IExpressionValue src)
    {
        src.copyTo(this, true);
    }


    public ExpressionValue()
    {
        super();
    }


    public Object clone(boolean deep)
    {
        Object copy = new ExpressionValue();
        copyTo(copy, deep);
        return copy;
    }

	/**
	 * Starts empty. setExpression or an Expression element read from XML can replace it.
	 */
	private String expression = "";

	public String computeText()
	{
		return this.expression;
	}

	public void copyTo(Object Copy, boolean deep)
	{
		// Only the expression is copied, so the deep flag makes no difference here.
		if (!(Copy instanceof IExpressionValue)) throw new ClassCastException();
		IExpressionValue co = (IExpressionValue) Copy;
		co.setExpression(this.expression);
	}

	public Object createMember(String elementName, Attributes attrs, XMLSerializationContext context, Map classTable, boolean[] hasdata)
	{
		// Returns null because an expression value has no child objects to create.
		return null;
	}

	public String displayText(Locale locale)
	{
		return this.expression;
	}

	public void endElement(String prefix, Map classTable)
	{
	}

	public String getExpression()
	{
		return this.expression;
	}

	public boolean hasContent(Object VarObject)
	{
		if (VarObject == null)
		{
			return false;
		}
		if (!(VarObject instanceof IExpressionValue))
		{
			return false;
		}
		IExpressionValue obj = (IExpressionValue) VarObject;
		// Exact, case-sensitive comparison of the two expression strings.
		if (!this.getExpression().equals(obj.getExpression()))
		{
			return false;
		}
		return true;
	}

	public void readElement(String elemName, String elemText, Attributes attrs, Map classTable)
	{
		super.readElement(elemName, elemText, attrs, classTable);
		// The text of an Expression element replaces the current expression.
		if (elemName.equals("Expression"))
		{
			this.expression = elemText;
		}
	}

	public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
	{
		writer.writeStartElement("PriteRio.ExpressionValue", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
		saveContents(writer, context);
		writer.writeEndElement("PriteRio.ExpressionValue");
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
		// Written as an Expression element, which readElement reads back.
		writer.writeTextElement("Expression", this.expression, null);
	}

	public void setExpression(String expression)
	{
		this.expression = expression;
	}

	public void startElement(String prefix, Map classTable, Attributes attrs)
	{
	}
}
