/*
 * Records one formula error as a message plus start and end positions, and supports copying,
 * comparing and XML round trips of those three values. A new instance holds -1 for both positions
 * and no message. copyTo and hasContent both go through the IFormulaError interface, so the other
 * side may be any implementation, and clone builds an empty instance and fills it through copyTo.
 * saveContents writes StartPosition, EndPosition and ErrorMessage, and readElement reads the same
 * three names back, while the two save overloads only choose the enclosing element.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.IFormulaError;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The FormulaError class implements the IFormulaError object which contains details about errors
 * within a formula.
 */
public class FormulaError implements IFormulaError, IClone, IXMLSerializable {
    private String m_ErrMsg;
    private int m_Start;
    private int m_End;

    /**
     * These tags are used by both saveContents and readElement, which keeps the written and read
     * names identical.
     */
    private static final String TAG_START_POS = "StartPosition";
    private static final String TAG_END_POS = "EndPosition";
    private static final String TAG_ERROR_MSG = "ErrorMessage";

    /**
     * @param fld
     */
    public FormulaError(IFormulaField fld) {
        // The defaults are set before copying, so anything the field's copyTo does not set stays
        // at -1 or null. A null field throws NullPointerException at the copyTo call.
        this.m_ErrMsg = null;
        this.m_Start = -1;
        this.m_End = -1;
        fld.copyTo(this, true);
    }

    /**
     * Both positions start at -1 and the message at null until the setters or readElement fill
     * them in.
     */
    public FormulaError() {
        this.m_ErrMsg = null;
        this.m_Start = -1;
        this.m_End = -1;
    }


    public String getErrorMessage() {
        return this.m_ErrMsg;
    }

    public int getStartLocation() {
        return this.m_Start;
    }

    public int getEndLocation() {
        return this.m_End;
    }

    /**
     * @param sErrorMessage
     */
    public void setErrorMessage(String sErrorMessage) {
        this.m_ErrMsg = sErrorMessage;
    }

    /**
     * @param offsetToStart
     */
    public void setStartLocation(int offsetToStart) {
        this.m_Start = offsetToStart;
    }

    /**
     * @param offsetToEnd
     */
    public void setEndLocation(int offsetToEnd) {
        this.m_End = offsetToEnd;
    }

    /**
     * The copy is built with the no-argument constructor, so every value it ends up holding comes
     * from copyTo.
     */
    public Object clone(boolean recurse) {
        FormulaError clonedFormulaError = new FormulaError();
        this.copyTo(clonedFormulaError, recurse);
        return clonedFormulaError;
    }

    /**
     * Positions are copied before the message. A null target throws NullPointerException and a
     * target that does not implement IFormulaError throws ClassCastException, in both cases before
     * any setter runs.
     */
    public void copyTo(Object target, boolean recurse) {
        /*
         * check for NullPointerException
         */
        if (target == null) {
            throw new NullPointerException();
        }
        else if (!(target instanceof IFormulaError)) {
            throw new ClassCastException();
        }

        IFormulaError formulaError = (IFormulaError) target;
        formulaError.setStartLocation(this.m_Start);
        formulaError.setEndLocation(this.m_End);
        formulaError.setErrorMessage(this.m_ErrMsg);
    }

    /**
     * Returns true only when start, end and message all match, with the message compared through
     * CloneUtil.equalStrings. For example, start 3 and end 7 against start 3 and end 8 returns
     * false at the end check, without ever looking at the message.
     */
    public boolean hasContent(Object target) {
        if (target == null) {
            return false;
        }
        else if (!(target instanceof IFormulaError)) {
            return false;
        }

        IFormulaError compareTgt = (IFormulaError) target;
        if (this.m_Start != compareTgt.getStartLocation()) {
            return false;
        }
        if (this.m_End != compareTgt.getEndLocation()) {
            return false;
        }
        if (!CloneUtil.equalStrings(this.m_ErrMsg, compareTgt.getErrorMessage())) {
            return false;
        }
        return true;
    }

    public Object createMember(String name, Attributes atts, XMLSerializationContext context, Map memberVariables,
                               boolean savedReference[]) {
        return null;
    }

    public void endElement(String name, Map memberVariables) {
        // top-level "EndElement" hook
    }

    /**
     * {@inheritDoc}
     */
    public void startElement(String name, Map memberVariables, Attributes atts) {
        // top-level "BeginElement" hook
    }

    /**
     * Each branch returns once it matches, and an unknown name changes nothing. The message is
     * stored as the raw element text, while the positions are converted with XMLConverter.getInt.
     */
    public void readElement(String name, String value, Attributes atts, Map memberVariables) {
        /*
         * Deserialize primitive elements
         */
        if (name.equals(TAG_START_POS)){
            this.m_Start = XMLConverter.getInt(value);
            return;
        }
        else if (name.equals(TAG_END_POS)){
            this.m_End = XMLConverter.getInt(value);
            return;
        }
        else if (name.equals(TAG_ERROR_MSG)){
            this.m_ErrMsg = value;
            return;
        }
    }

    /**
     * Wraps the contents in an element named after this class, with header attributes from
     * XMLSerializationHelper; the end element must come after saveContents to close it.
     */
    public void save(XMLWriter out, XMLSerializationContext context) throws IOException {

        String className = XMLConverter.getXMLFromClassName(this.getClass().getName());

        /*
         * Retrieve the header attributes of the BO in question, and save the start element.
         */
        Attributes objectAttributes = XMLSerializationHelper.getHeaderAttributes(className);
        out.writeStartElement(className, objectAttributes);

        /*
         * Delegate to saveContents() to save the content of this instance.
         */
        this.saveContents(out, context);

        out.writeEndElement(className);

    }

    /**
     * Writes the same contents as the other overload, but under the caller's tag, opened with
     * writeStartObjectElement.
     */
    public void save(XMLWriter out, String tag, XMLSerializationContext context) throws IOException {
        out.writeStartObjectElement(tag, "2", this, context);
        saveContents(out, context);
        out.writeEndElement(tag);
    }

    public void saveContents(XMLWriter out, XMLSerializationContext context) throws IOException {

        /*
         * Serialize primitive elements
         */
        out.writeIntElement(TAG_START_POS, this.m_Start, null);
        out.writeIntElement(TAG_END_POS, this.m_End, null);
        out.writeTextElement(TAG_ERROR_MSG, this.m_ErrMsg, null);

    }


}
