/*
 * Represents a field whose value comes from a formula, adding text, syntax, null handling and an
 * options bitmask to the base Field state. Setters wrap assignments in IChange objects for
 * controllableMixin, and setSyntax also picks the prefix that getShortName puts before the field
 * name. Cloning, content comparison and XML reading and writing each run the Field logic first and
 * then handle the formula members. Options are held as an int sum of FormulaFieldOptions flags and
 * serialized as a comma list of their names. Controller modifications send renames to a
 * data-definition controller and everything else to a formula-field controller.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This class implements the IFormulaField interface.
 *
 */
public class FormulaField extends Field implements IFormulaField, IClone
{
    private String                      text         = null;
    /**
     * Starts as crystal, matching the '@' prefix below. setSyntax rejects null and from_string
     * throws rather than returning null, so syntax never becomes null.
     */
    private FormulaSyntax               syntax       = FormulaSyntax.crystal;
    private FormulaNullTreatment        nullTreatment= FormulaNullTreatment.asException;
    /**
     * Changed only by setSyntax: '%' for SQL syntax and '@' for any other.
     */
    private char                        shortNamePrefix = '@';

    /**
     * The options that are to be used by the specified formula.
     */
    private int                         options = 0;


    // Given a formula field object, construct this FormulaField object from it.
    public FormulaField(IFormulaField copyFrom)
    {
        // The source writes its values into this object. A null argument raises
        // NullPointerException.
        copyFrom.copyTo(this, true);
    }

    public FormulaField()
    {
    }

    // IClone implementation
    public Object clone(boolean deep)
    {
        FormulaField formulaField = new FormulaField();
        this.copyTo(formulaField, deep);
        return formulaField;
    }

    public void copyTo(Object dest,boolean deep)
    {
        // Base Field values are copied first, so the type check below runs only after Field.copyTo
        // has accepted dest.
        super.copyTo(dest,deep);
        if ( !(dest instanceof IFormulaField) )
        {
            throw new ClassCastException();
        }
        IFormulaField tempDest = (IFormulaField)dest;
        tempDest.setText(text);
        tempDest.setOptions(options);
        // Going through setSyntax also updates the destination's short-name prefix to match.
        tempDest.setSyntax(syntax);
        tempDest.setFormulaNullTreatment(nullTreatment);
    }

    public boolean getIsRecurring()
    {
        // True only when the recurring flag is set and none of summary, running-total or
        // print-order is. For example, options 2 gives true, while 6 (recurring plus summary)
        // gives false and makes getIsPrintTime true.
        return (  ((options & FormulaFieldOptions._dependsOnRecurringField) != 0 ) &&
                  ((options & FormulaFieldOptions._dependsOnSummaryField) == 0)      &&
                  ((options & FormulaFieldOptions._dependsOnRunningTotalField) == 0) &&
                  ((options & FormulaFieldOptions._dependsOnPrintOrderField) == 0)  );
    }
    public boolean getIsPrintTime()
    {
        // True when any of summary (4), running-total (8) or print-order (16) is set. Other flags,
        // such as side effects (1), do not count.
        return (  ((options & FormulaFieldOptions._dependsOnSummaryField) != 0)      ||
                 ((options & FormulaFieldOptions._dependsOnRunningTotalField) != 0) ||
                 ((options & FormulaFieldOptions._dependsOnPrintOrderField) != 0)  );
    }
    /** Get the FieldKind member of the Field class
     *
     */
    public FieldKind getKind()
    {
        return FieldKind.formulaField;
    }
    /** Get the Options member.
     *
     *  @return Options enum value.
     */
    public int getOptions()
    {
        return options;
    }
    /**
     * Get the short name for this Field. For example, @Sum.
     *
     * @param locale the locale in which the name is needed.
     *
     * @return the short name.
     */
    public String getShortName(Locale locale)
    {
        // The result is the prefix followed by the name. A name of Sum under SQL syntax gives
        // %Sum, and a null name gives the prefix alone, such as @.
        String name = getName();
        int nameLength = name != null ? name.length() : 0;

        StringBuilder result = new StringBuilder(nameLength + 1);
        result.append(shortNamePrefix);

        if (name != null)
        {
            result.append(name);
        }

        return result.toString();
    }
    public FormulaSyntax getSyntax()
    {
        return syntax;
    }
     public String getText()
     {
         return text;
     }
     public FormulaNullTreatment getFormulaNullTreatment()
     {
        return nullTreatment;
     }
     /**
     * Determine whether first parameter is content-wise equal to this Object.
     * This method loosely checks for equivalence of content.
     * Thus, this checks the values that are set by the user, but ignores
     * low level state, such as the memory address.
     *
     * @param xuo The object to compare to.
     *
     * @return true if xuo has equivalent content, false otherwise.
     */
    public boolean hasContent(Object xuo)
    {
        if (xuo == null)
        {
            return false;
        }
        // Any IFormulaField implementation can match, unlike Formula.hasContent. The base Field
        // content is compared first.
        if (!(xuo instanceof IFormulaField) )
        {
            return false;
        }
        else
        {
            IFormulaField fl = (IFormulaField)xuo;

            if (!super.hasContent(fl))
                return false;

            // Syntax and null treatment are compared by int codes, options as a whole bitmask, and
            // text last.
            if (syntax.value() != fl.getSyntax().value())
                return false;
            if (nullTreatment.value() != fl.getFormulaNullTreatment().value())
                return false;

            if (options != fl.getOptions())
                return false;
            if (!CloneUtil.equalStringsIgnoreCR(text, fl.getText()))
                return false;

        }

        return true;
    }

    // IXMLSerializable implementation

    public void readElement(String xmlName, String xmlValue, Attributes attrs, Map xuErrors)
    {
        // The base class sees every element first. The formula tags below are then matched
        // separately, and other names are ignored here.
        super.readElement(xmlName, xmlValue, attrs, xuErrors);

        if (xmlName.equals("Text"))
        {
            text = xmlValue;
        }
        else if (xmlName.equals("Syntax"))
        {
            // Assigned directly, so shortNamePrefix is left as it was; only setSyntax changes it.
            syntax = FormulaSyntax.from_string(xmlValue);
        }
        else if (xmlName.equals("FormulaNullTreatment"))
        {
            nullTreatment = FormulaNullTreatment.from_string(xmlValue);
        }
        else if (xmlName.equals(OPTIONS_TAG))
        {
            // Turns a comma list back into the bit sum.
            // "DependsOnSummaryField,DependsOnRecurringField" gives 4 + 2 = 6, an empty value
            // gives 0, and unknown names add 0.
            options = FormulaFieldOptions.parseOptions(xmlValue);
        }

    }

    public void save(XMLWriter os, XMLSerializationContext sctxt) throws IOException
    {
        String name = XMLConverter.getXMLFromClassName( this.getClass().getName() );
        os.writeStartElement(name, XMLSerializationHelper.getHeaderAttributes(name));
        saveContents(os, sctxt);
        os.writeEndElement(name);
    }
    public void save(XMLWriter os, String name, XMLSerializationContext sctxt) throws IOException
    {
        // Nested form: writes an object element with "2" and this instance, under the name the
        // caller gives.
        os.writeStartObjectElement(name, "2", this, sctxt);
        saveContents(os, sctxt);
        os.writeEndElement(name);
    }
    public void saveContents(XMLWriter os, XMLSerializationContext sctxt) throws IOException
    {
        // Base Field content is written first, then Syntax, Text, Options and
        // FormulaNullTreatment.
        super.saveContents(os, sctxt);
        os.writeEnumElement("Syntax", syntax, null);
        os.writeTextElement("Text", text, null);
        // The bitmask is written as names from the highest flag down. Options 6 becomes
        // DependsOnSummaryField,DependsOnRecurringField and 0 becomes an empty string, which the
        // Options branch of readElement reads back as 6 and 0.
        os.writeTextElement(OPTIONS_TAG, FormulaFieldOptions.parseOptions(options), null);
        os.writeEnumElement("FormulaNullTreatment", nullTreatment, null);
    }

    private static final String OPTIONS_TAG = "Options";

    public void enumerateMembers(IMemberVisitor memberVisitor)
    {
    }


    // IControllable implementation

    public void setOptions(final int options)
    {
        controllableMixin.makeChange(
                new IChange()
                {
                    public void run()
                    {
                        // The bitmask is stored as given, with no check against the known flags.
                        FormulaField.this.options = options;
                    }
                }
            );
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
                            // Unlike Formula.setSyntax, null is not replaced with a default; it
                            // raises IllegalArgumentException when the change runs.
                            throw new IllegalArgumentException();
                        }
                        FormulaField.this.syntax = syntax;
                        // Keeps shortNamePrefix in step with the syntax. SQL is the only syntax
                        // that uses '%'.
                        if (syntax.value() == FormulaSyntax._SQL)
                        {
                            shortNamePrefix = '%';
                        }
                        else
                        {
                            shortNamePrefix = '@';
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
                    FormulaField.this.text = text;
                }
            }
        );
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
                            // Null falls back to asException, the same default the field starts
                            // with.
                            FormulaField.this.nullTreatment= FormulaNullTreatment.asException;
                        }
                        else
                        {
                            FormulaField.this.nullTreatment = nullTreatment;
                        }
                    }
                }
             );
    }

    public ControllableMixin getControllableMixin()
    {
        return controllableMixin;
    }

    public void doControllerModification(Object controllerCookie) throws ReportSDKException
    {
        assert isDirectlyControllable();

        // The cookie must be an IFormulaField holding the wanted state. Any other type raises
        // ClassCastException.
        IFormulaField cookieIFF = (IFormulaField)controllerCookie;
        IEROMControllerInterface controllerInterface = (IEROMControllerInterface) controllableMixin.getControllerInterface();

        // A rename goes to the data-definition controller only when the names differ by more than
        // letter case. It is issued before the formula controller receives the rest of the cookie.
        if (!CloneUtil.equalStringsIgnoreCase(getName(), cookieIFF.getName()))
        {
            controllerInterface.getDataDefController().modifyFieldName(this, cookieIFF.getName());
        }
        controllerInterface.getFormulaFieldController().modify(this, cookieIFF);
    }

    public boolean isDirectlyControllable()
    {
        return true;
    }
}
