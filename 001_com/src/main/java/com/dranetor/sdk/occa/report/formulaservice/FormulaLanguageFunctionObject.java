package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/** 
 *
 * This class is used to hold information about function object
 * sub-classed from FormulaLanguageObject
 **/

public class FormulaLanguageFunctionObject extends FormulaLanguageObject implements IFormulaLanguageFunctionObject, IClone, IXMLSerializable
{
    // methods in the interface IFormulaLanguageFunctionObject
    /**
     * <code>getArguments</code> to get the formuals field obj arguments
     * which is a IFormulaLanguageObject vector
     *
     * @return a FormulaLanguageObjects object to hold the arguments
     */
    public FormulaLanguageObjects getArguments(){
        // Created on first read, so callers never get null; a later setArguments(null) is undone
        // by the next call.
        if (m_FormulaLanguageObjects == null)
            m_FormulaLanguageObjects = new FormulaLanguageObjects();
        return m_FormulaLanguageObjects;
    }

    /**
     * <code>getSyntaxes</code> get formula syntaxes vector of FormulaSyntax
     *
     * @return a FormulaSyntaxes object
     */
    public FormulaSyntaxes getSyntaxes(){
        // Lazily created like the arguments, so callers may add to the returned list directly.
        if (m_FormulaSyntaxes == null)
            m_FormulaSyntaxes = new FormulaSyntaxes();
        return  m_FormulaSyntaxes;
    }

    /**
     * <code>getVisibleSyntaxes</code> to get the visible formula syntaxes
     *
     * @return a FormulaSyntaxes object
     */
    public FormulaSyntaxes getVisibleSyntaxes(){
        // Kept separate from the full syntax list; an empty list here is created on first use, not
        // copied from the other list.
        if (m_FormulaVisibleSyntaxes == null)
            m_FormulaVisibleSyntaxes = new FormulaSyntaxes();
        return m_FormulaVisibleSyntaxes;
    }

    /**
     * Stores the reference as given, with no copy; null is allowed and is replaced on the next
     * get.
     */
    public void setArguments(FormulaLanguageObjects arg){
        m_FormulaLanguageObjects = arg;
    }

    public void setSyntaxes(FormulaSyntaxes arg){
        m_FormulaSyntaxes = arg;
    }

    public void setVisibleSyntaxes(FormulaSyntaxes arg){
        m_FormulaVisibleSyntaxes = arg;
    }

    // constructors

    public FormulaLanguageFunctionObject()
    {
        super();
    }

    /**
     * Fills this object by asking the source to copy itself deeply, so rhs must not be null.
     */
    public FormulaLanguageFunctionObject(IFormulaLanguageFunctionObject rhs)
    {
        super();
        rhs.copyTo(this,true);
    }

    // method in IClone
    /**
     * <code>clone</code> a method to create a copy of this object
     *
     * @param isDeep a <code>boolean</code> whether a deep copy should be peformed
     * @return a <code>Object</code> containing cloned information
     */
    public Object clone(boolean isDeep){
        // Builds the concrete subclass so that copyTo's type check passes and the three lists are
        // carried over.
        FormulaLanguageFunctionObject fnobj = new FormulaLanguageFunctionObject();
        this.copyTo(fnobj,isDeep);
        return fnobj;
    }

    /**
     * <code>copyTo</code> method copies this cloneable object into the given object
     *
     * @param objectToCopyTo an <code>Object</code> value
     * @param isDeep a <code>boolean</code> whether to perform a deep copy
     */
    public void copyTo(Object objectToCopyTo, boolean isDeep){
        // copy the parent first
        super.copyTo(objectToCopyTo,isDeep);

        // make data available as a FormulaLanguageObect
        if(!(objectToCopyTo instanceof FormulaLanguageFunctionObject))
            throw (new ClassCastException());
        // The parent copy has already run and checked for null, so only the subclass check is left
        // at this point.
        FormulaLanguageFunctionObject fnobj = (FormulaLanguageFunctionObject)objectToCopyTo;

        // now "this" object data
        if(m_FormulaLanguageObjects != null && isDeep)
            fnobj.setArguments((FormulaLanguageObjects)m_FormulaLanguageObjects.clone(isDeep));
        else
            fnobj.setArguments(m_FormulaLanguageObjects);

        // A shallow copy, or a null list, shares the same reference, so later changes to the list
        // show through both objects.
        if(m_FormulaSyntaxes !=null && isDeep)
            fnobj.setSyntaxes((FormulaSyntaxes)m_FormulaSyntaxes.clone(isDeep));
        else
            fnobj.setSyntaxes(m_FormulaSyntaxes);

        // Same rule as above: only a deep copy with a non-null list gets its own clone.
        if(m_FormulaVisibleSyntaxes != null && isDeep)
            fnobj.setVisibleSyntaxes((FormulaSyntaxes)m_FormulaVisibleSyntaxes.clone(isDeep));
        else
            fnobj.setVisibleSyntaxes(m_FormulaVisibleSyntaxes);
    }

    /**
     * <code>hasContent</code> returns true if the other object contains the same content, false otherwise.
     * Both the object being passed in, and this obect must not be null.
     *
     * @param other an <code>Object</code> value
     * @return a <code>boolean</code> value
     */
    public boolean hasContent(Object other) {
        // The parent check is repeated here so that the instanceof tests below never see null.
        if (other == null)
            return false;
        if (!(other instanceof IFormulaLanguageObject))
            return false;

        IFormulaLanguageObject igoobj = (IFormulaLanguageObject)other;

        if (!super.hasContent(igoobj))
            return false;

        // An object that only matches the parent's name and description still fails unless it also
        // carries function data.
        if (!(other instanceof IFormulaLanguageFunctionObject))
            return false;

        IFormulaLanguageFunctionObject result = (IFormulaLanguageFunctionObject)other;

        // The getters create empty lists, so a null list and an empty list compare as the same
        // content.
        if(!CloneUtil.hasContent(this.getArguments(),result.getArguments()))
            return false;
        if(!CloneUtil.hasContent(this.getSyntaxes(),result.getSyntaxes()))
            return false;
        if(!CloneUtil.hasContent(this.getVisibleSyntaxes(), result.getVisibleSyntaxes()))
            return false;

        return true;
    }

    //Interface methods from IXMLSerializable for the FormulaLanguageFunctionObject Class
    public void readElement(String elem, String value, Attributes attributes, Map mapVisitedReferences)
    {
        // Only the name and description come in as text; the lists arrive through createMember.
        super.readElement(elem,value,attributes,mapVisitedReferences);
    }

    public void startElement(String elem, Map mapVisitedReferences, Attributes attributes)
    {
    }

    public void endElement(String elem, Map mapVisitedReferences)
    {
    }

    /**
     * The factory object is returned even for unknown element names, so the framework can still
     * read into it; only the three known names are kept.
     */
    public Object createMember(String elem, Attributes attributes, XMLSerializationContext ctx, Map mapVisitedReferences, boolean[] b)
    {
        Object obj = com.dranetor.xml.serialization.ClassFactory.createObject(attributes, ctx, b);
        if(elem.equals("Arguments"))
        {
            if(obj != null) //Only if the object is present
                m_FormulaLanguageObjects = (FormulaLanguageObjects) obj;
        }
        else if(elem.equals("Syntaxes"))
        {
            if(obj != null)
                m_FormulaSyntaxes = (FormulaSyntaxes) obj;
        }
        else if (elem.equals("VisibleSyntaxes"))
        {
            if (obj != null)
                m_FormulaVisibleSyntaxes = (FormulaSyntaxes) obj;
        }
        return obj;
    }

    public void saveContents(XMLWriter writer,XMLSerializationContext ctx) throws IOException
    {
        super.saveContents(writer,ctx);
        // A list that was never created is still null here and is handed to the writer as null,
        // not as an empty list.
        writer.writeObjectElement((IXMLSerializable)this.m_FormulaLanguageObjects, "Arguments", ctx);
        writer.writeObjectElement((IXMLSerializable)this.m_FormulaSyntaxes, "Syntaxes", ctx);
        writer.writeObjectElement((IXMLSerializable)this.m_FormulaVisibleSyntaxes, "VisibleSyntaxes", ctx);
    }

    public void save(XMLWriter writer, XMLSerializationContext ctx) throws IOException
    {
        String key = XMLConverter.getXMLFromClassName(this.getClass().getName());
        java.util.Properties atts = com.dranetor.client.helper.XMLSerializationHelper.getHeaderAttributes(key);
        writer.writeStartElement(key, atts);
        saveContents(writer, ctx);
        writer.writeEndElement(key);
    }

    public void save(XMLWriter writer, String elem, XMLSerializationContext ctx) throws IOException
    {
        // The object form of the element, written with version "2"; the content is the same as in
        // the plain save.
        writer.writeStartObjectElement(elem, "2", this, ctx);
        saveContents(writer,ctx);
        writer.writeEndElement(elem);
    }
    // members

    private FormulaLanguageObjects m_FormulaLanguageObjects = null;
    private FormulaSyntaxes m_FormulaSyntaxes = null;
    private FormulaSyntaxes m_FormulaVisibleSyntaxes = null;
}
