/*
 * Holds a formula's text, syntax and null-handling mode, and moves them through cloning, content
 * comparison and XML reading and writing. Public setters wrap each assignment in an IChange handed
 * to controllableMixin, while readElement assigns fields directly as XML elements arrive. copyTo
 * pushes values through the destination's setters, and the copy constructor and clone both rely on
 * it. Both save overloads write an opening element and then delegate to saveContents, whose tags
 * readElement matches on read. The object reports itself as not directly controllable.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A formula object.
 */
public class Formula implements IFormula, IClone, IXMLSerializable, IControllable
{
    /**
     * Every setter routes its assignment through this mixin, so a field only changes when the
     * mixin runs the IChange it was given.
     */
    protected final ControllableMixin controllableMixin = new ControllableMixin(this);

    protected String text                               = null;
    /**
     * These defaults are what the setters restore on null. from_string throws rather than
     * returning null, so syntax and nullTreatment never become null, and hasContent relies on that
     * when it calls value().
     */
    private FormulaSyntax syntax                        = FormulaSyntax.crystal;
    private FormulaNullTreatment nullTreatment   = FormulaNullTreatment.asException;

    // Given a formula object, construct this Formula object from it.
    public Formula(IFormula copyFrom)
    {
        // The source writes its values into this object through this object's setters. A null
        // argument raises NullPointerException.
        copyFrom.copyTo(this, true);
    }

    public Formula()
    {
    }

    public FormulaNullTreatment getFormulaNullTreatment()
    {
       return nullTreatment;
    }
    public FormulaSyntax getSyntax()
    {
        return syntax;
    }
    public String getText()
    {
        return text;
    }

    public void setSyntax(final FormulaSyntax syntax)
    {
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    if (syntax == null)
                    {
                        Formula.this.syntax = FormulaSyntax.crystal;
                    }
                    else
                    {
                        Formula.this.syntax = syntax;
                    }
                }
            }
         );
     }

     public void setText(final String text)
     {
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    Formula.this.text = text;
                }
            }
        );
     }

    // IClone implementation
    public Object clone(boolean deep)
    {
        Formula formula = new Formula();
        this.copyTo(formula, deep);
        return formula;
    }

    public void copyTo(Object dest,boolean deep)
    {
        // Null and non-IFormula destinations are rejected before any setter runs, so a failed copy
        // leaves dest unchanged.
        if (dest == null)
        {
            throw new NullPointerException();
        }
        if ( !(dest instanceof IFormula) )
        {
            throw new ClassCastException();
        }

        IFormula tempDest = (IFormula)dest;
        // Values go through the destination's setters, so its own rules apply. In this class a
        // null syntax or null treatment becomes the default.
        tempDest.setText(text);
        tempDest.setSyntax(syntax);
        tempDest.setFormulaNullTreatment(nullTreatment);
    }

    public boolean hasContent(Object xuo)
    {
        if (xuo == null)
        {
            return false;
        }
        // Only a Formula instance can match. Any other IFormula returns false even when its values
        // are equal.
        if (!(xuo instanceof Formula) )
        {
            return false;
        }
        else
        {
            Formula fl = (Formula)xuo;

            // Enum values are compared by their int codes. For example, crystal (1) against basic
            // (2) fails here before the text is looked at.
            if (syntax.value() != fl.getSyntax().value())
                return false;
            if (nullTreatment.value() != fl.getFormulaNullTreatment().value())
                return false;
            if (!CloneUtil.equalStrings(text, fl.getTextValue()))
                return false;
        }

        return true;
    }
    /**
     * @return current text value
     */
     final String getTextValue()
     {
        return text;
     }

    // IXMLSerializable implementation
    public Object createMember(String name, Attributes attrs,
            XMLSerializationContext sctxt, Map unknownAttrs,
            boolean[] rgfIsProcessed) {
        // None of the members of this class are object
        return null;
    }

    public void startElement(String xmlName, Map xuErrors, Attributes attrs) {
    }

    public void readElement(String xmlName, String xmlValue, Attributes attrs, Map xuErrors) {
        // Unknown element names are ignored. An unrecognised syntax or null-treatment string makes
        // from_string throw IndexOutOfBoundsException, and fields read before it keep their new
        // values.
        if (xmlName.equals(SYNTAX_TAG))
        {
            syntax = FormulaSyntax.from_string(xmlValue);
        }
        else if (xmlName.equals(NULL_TREATMENT_TAG))
        {
            nullTreatment = FormulaNullTreatment.from_string(xmlValue);
        }
        else if (xmlName.equals(TEXT_TAG))
        {
            text = xmlValue;
        }
    }

    public void endElement(String xmlName, Map xuErrors) {
    }

    public void save(XMLWriter os, String xmlName, XMLSerializationContext sctxt) throws IOException
    {
        // Nested form: writes an object element carrying "2" and this instance, under a name
        // chosen by the caller.
        os.writeStartObjectElement(xmlName, "2", this, sctxt);
        saveContents(os, sctxt);
        os.writeEndElement(xmlName);
    }

    public void save(XMLWriter os, XMLSerializationContext sctxt) throws IOException
    {
        // The element name is derived from the runtime class, so a subclass saves under its own
        // name.
        String name = XMLConverter.getXMLFromClassName( this.getClass().getName() );
        os.writeStartElement(name, XMLSerializationHelper.getHeaderAttributes(name));
        saveContents(os, sctxt);
        os.writeEndElement(name);
    }
    public void saveContents(XMLWriter os, XMLSerializationContext sctxt) throws IOException
    {
        // Writes Text, Syntax and FormulaNullTreatment with the same tag constants that
        // readElement checks, so writing and reading stay matched.
        os.writeTextElement(TEXT_TAG, text, null);
        os.writeEnumElement(SYNTAX_TAG, syntax, null);
        os.writeEnumElement(NULL_TREATMENT_TAG, nullTreatment, null);
    }

    public void enumerateMembers(IMemberVisitor memberVisitor)
    {
    }

    public void setFormulaNullTreatment(final FormulaNullTreatment nullTreatment)
    {
        controllableMixin.makeChange(
            new IChange()
            {
                public void run()
                {
                    if (nullTreatment == null)
                    {
                        Formula.this.nullTreatment = FormulaNullTreatment.asException;
                    }
                    else
                    {
                        Formula.this.nullTreatment = nullTreatment;
                    }
                }
            }
         );
    }

    /**
     * Shared by readElement and saveContents, so changing one value changes both what is written
     * and what is accepted.
     */
    protected static final String SYNTAX_TAG = "Syntax";
    protected static final String TEXT_TAG = "Text";
    protected static final String NULL_TREATMENT_TAG = "FormulaNullTreatment";

    // IControllable implementation

        // implementation reflects non-directly-controllable state.

    public ControllableMixin getControllableMixin()
    {
        return controllableMixin;
    }

    public void doControllerModification(Object controllerCookie) throws ReportSDKException
    {
        // With assertions enabled any call fails here, in line with isDirectlyControllable
        // returning false. Otherwise the call does nothing.
        assert false : "not directly controllable";
    }

    public boolean isDirectlyControllable()
    {
        return false;
    }


}
