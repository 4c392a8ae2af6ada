/*
 * Extends Table with two child collections, the parameter fields and the data source parameter
 * formulas, and carries them through cloning, content comparison, XML loading and saving, and
 * member enumeration. While XML is read, createMember lets Table build each child first and keeps
 * the result only for the "Parameters" and "ParameterFormulas" elements. The getters create an
 * empty collection on first use and propagate the controller to it. The setters route assignment
 * through controllableMixin.makeChange. copyTo and hasContent cast the other IProcedure to
 * Procedure, so another IProcedure implementation throws ClassCastException there.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Implements the <code>IProcedure</code> interface.
 *
 * @see Table
 * @see IProcedure
 * @see IParameterField
 * @see DataSourceParameterFormula
 */
public class Procedure extends Table implements IProcedure, IClone
{
    /** Used for cloning. */
    public Procedure( IProcedure other)
    {
        // Field initializers run before this body even though they appear below it, so their null
        // defaults cannot overwrite what the deep copy writes into this object.
        other.copyTo( this, true );
    }

    /**
     * Both fields stay null until they are read from XML, set, copied, or first requested through
     * a getter; saveContents passes the raw fields, so it can pass null to the writer.
     */
    private Fields<IParameterField> parameters = null;
    private DataSourceParameterFormulas parameterFormulas = null;

    /**
     * Constructor.
     *
     * @see Table
     */
    public Procedure()
    {
        super();
    }

    /**
     * Create and return a copy.
     *
     * @param doDeepCopy if true does a deep copy of contained objects.
     */
    public Object clone(boolean doDeepCopy)
    {
        // The new Procedure starts with null collections, which copyTo then fills as deep or
        // shallow copies.
        Procedure clone = new Procedure();
        copyTo( clone, doDeepCopy );
        return clone;
    }

    /**
     * Copy this object to another object.
     *
     * @param other the object to copy to. Must be of type 'IProcedure'
     * @param doDeepCopy if true does a deep copy of contained objects.
     *
     * @exception ClassCastException if the object passed is incompatble.
     */
    public void copyTo(Object other, boolean doDeepCopy)
    {
        // Table's part is copied before the type check, so a target that is not an IProcedure
        // already has its base fields written when ClassCastException is thrown.
        super.copyTo( other, doDeepCopy );

        if (!(other instanceof IProcedure) )
            throw new ClassCastException();

        IProcedure otherProc = (IProcedure) other;

        // Copies into the target's getter result, which the target creates if it had none; a null
        // source clears the target through its setter instead.
        if( parameters != null )
            parameters.copyTo( otherProc.getParameters(), doDeepCopy );
        else
            otherProc.setParameters( null );

        if( parameterFormulas != null)
            parameterFormulas.copyTo( ((Procedure)otherProc).getParameterFormulas(), doDeepCopy );
        else
            ((Procedure)otherProc).setParameterFormulas( null );
    }

    /**
     * Creates a member.
     *
     * @see Table#createMember(java.lang.String, org.xml.sax.Attributes, com.dranetor.xml.serialization.XMLSerializationContext, java.util.Map, boolean[])
     */
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map namespacePrefixMap, boolean[] alteredNamespacePrefix)
    {
        // Table gets the first chance at every element, and its result is returned unchanged for
        // any name; a null result leaves the current field as it is.
        Object result = super.createMember(name, attributes, context, namespacePrefixMap, alteredNamespacePrefix);

        if ( name.equals( "Parameters" ) )
        {
            if ( result != null )
                parameters = (Fields<IParameterField>) result;
        }
        else if ( name.equals( "ParameterFormulas" ) )
        {
            if ( result != null )
                parameterFormulas = (DataSourceParameterFormulas) result;
        }

        return result;
    }

    /** @see IXMLSerializable#startElement */
    public void startElement(String name, Map namespacePrefixMap, Attributes attributes) { }

    /** @see IXMLSerializable#endElement */
    public void endElement(String name, Map namespacePrefixMap) { }

    /** @see IProcedure#getParameters() */
    public Fields<IParameterField> getParameters()
    {
        // Lazy creation: the new empty collection is passed to
        // controllableMixin.propagateController, the same step getParameterFormulas takes for its
        // collection.
        if( parameters == null )
        {
            parameters = new Fields<IParameterField>();
            controllableMixin.propagateController( parameters );
        }
        return parameters;
    }

    public DataSourceParameterFormulas getParameterFormulas()
    {
        if( parameterFormulas == null)
        {
            parameterFormulas = new DataSourceParameterFormulas();
            controllableMixin.propagateController( parameterFormulas);
        }
        return parameterFormulas;
    }

    /** @see IClone#hasContent(java.lang.Object) */
    public boolean hasContent(Object other)
    {
        if( other == null )
            return false;
        else if ( ! (other instanceof IProcedure ) )
            return false;

        IProcedure otherProc = (IProcedure) other;

        if ( ! super.hasContent( otherProc ) )
            return false;

        // Reading through the getters on both sides compares a null collection as a newly created
        // empty one, so this call can create collections on either object as a side effect.
        if( ! getParameters().hasContent( otherProc.getParameters() ) )
            return false;

        if( ! getParameterFormulas().hasContent( ((Procedure) otherProc).getParameterFormulas() ) )
            return false;

        return true;
    }

    /** @see Table#readElement */
    public void readElement(String name, String value, Attributes attributes, Map namespacePrefixMap) { super.readElement(name, value, attributes, namespacePrefixMap); }

    /** @see IXMLSerializable#save */
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // The root element name is fixed, while the header attributes come from the runtime class
        // name, so a subclass changes the header but not the tag.
        writer.writeStartElement( "PriteRio.Procedure", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName()) ));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.Procedure");
    }

    /** @see IXMLSerializable#save(XMLWriter, java.lang.String, XMLSerializationContext) */
    public void save(XMLWriter writer, String tag, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(tag, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement( tag );
    }

    /** @see Table#saveContents */
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        // Writes Table's contents first, then Parameters, then ParameterFormulas; the element
        // names match the ones createMember recognises when reading.
        super.saveContents( writer, context );
        writer.writeObjectElement( parameters, "Parameters", context );
        writer.writeObjectElement( parameterFormulas, "ParameterFormulas", context );
    }

    /** @see IProcedure#setParameters(com.dranetor.sdk.occa.report.data.Fields) */
    public void setParameters(final Fields<IParameterField> parameters)
    {
        // The field is assigned only inside the IChange run method handed to makeChange; the
        // parameter is final so the anonymous class can capture it.
        controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                Procedure.this.parameters = parameters;
            }
        });

    }

    public void setParameterFormulas(final DataSourceParameterFormulas parameterFormulas)
    {
        controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                Procedure.this.parameterFormulas = parameterFormulas;
            }
        });
    }

    /** @see Table#enumerateMembers(com.dranetor.sdk.occa.report.lib.IMemberVisitor) */
    public void enumerateMembers(IMemberVisitor visitor)
    {
        // Base members are visited first; the visitor's return value replaces each field, so a
        // visitor can swap or null out either collection.
        super.enumerateMembers(visitor);
        parameters = (Fields) visitor.visit(parameters, true);
        parameterFormulas = visitor.visit(parameterFormulas, true);
    }
   }
