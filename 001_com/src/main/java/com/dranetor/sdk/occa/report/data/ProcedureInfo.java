package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A ProcedureInfo object encapsulates information about a stored procedure
 * used to retrieve data for a given database table.
 */
class ProcedureInfo implements IXMLSerializable, IProcedureInfo, IClone
{

  /**
   * The new object is filled by a deep copy through obj.copyTo. A null obj throws
   * NullPointerException.
   */
  public ProcedureInfo(IProcedureInfo obj)
  {
     /* Copying ProcedureInfo to this object */
     obj.copyTo( this, true );
  }

  public ProcedureInfo()
  {

  }

  /**
   * Creates new default object.
   * <p>
   * For more information about deep or shallow copying see the general package
   * description.
   *
   * @param deep indicates whether the copying is deep or shallow copy
   * @return the cloned object
   */
  public Object clone( boolean deep )
  {
    // create new object
    ProcedureInfo obj = new ProcedureInfo();
    // do deep copying
    this.copyTo( obj, deep );
    return obj;
  }

  /**
   * This method instructs a <code>IClone</code> object to copy itself to the supplied
   * <code>dstObj</code>. This method is defined to avoid allocation of a new
   * <code>IClone</code>. The <code>dstObj</code> must be an <code>IProcedureInfo</code>,
   * otherwise ClassCastException will occur.
   * <p>
   * For more information about deep or shallow copying see the general package
   * description.
   *
   * @param dstObj The object where the contents of current object are to be copied
   * @param deep indicates whether the copying is deep or shallow copy
   */
  public void copyTo( Object dstObj, boolean deep )
  {
    // do type-check of the copied object
    if ( null == dstObj )
    {
      throw new NullPointerException();
    }

    // The target only needs to be an IProcedureInfo, because it is filled through setters.
    if ( !(dstObj instanceof IProcedureInfo ) )
    {
      throw new ClassCastException();
    }

    // do deep copy of the ProcedureInfo
    IProcedureInfo target = (IProcedureInfo)dstObj;
    // The name String is shared as-is, which is enough for both deep and shallow copies.
    target.setName(this.name);

    // When the copy is shallow or there are no parameters, the target gets this object's Fields
    // reference (possibly null), so the two share it.
    if( null != this.parameters && true==deep )
    {
    target.setParameters( (Fields)this.parameters.clone( deep ) );
    }
    else
    {
      target.setParameters(this.parameters);
    }
  }

  /**
   * Creates the members of this ProcedureInfo object while it is loaded from XML.
   *
   * @param name holds the element (member) name
   * @param attrs holds the attributes associated with this element
   * @param context contextual information of this XML load process
   * @param options holds collection of key value pair (options)
   * @param isElementEmpty a bool array holding whether the element is empty.
   * @return the newly created object
   */
  public Object createMember( String name, Attributes attrs,
    XMLSerializationContext context, Map options, boolean[] isElementEmpty )

  {
    Object obj = ClassFactory.createObject( attrs, context, isElementEmpty );
    // Only the Parameters element is kept, and it is cast to Fields. Any other element is created
    // and returned but dropped.
    if( name.equals(parametersTag) )
    {
      parameters = (Fields)obj;
    }
    return obj;
  }

  /**
   * This method is called at the end of loading the XML object.
   *
   * @param name name of the object being loaded from stream
   * @param options Options as a Map
   */
  public void endElement( String name, Map options )
  {
    /* no special processing required at the end of this member */
  }

  /**
   * Compares the given object with this one by name (ignoring case) and parameters.
   *
   * @param info - The ProcedureInfo object to examine.
   * @return true if the contents are the same, false otherwise.
   */
  public boolean hasContent( Object info )
  {
    boolean b = true;
    // do Type-Check
    if ( null == info )
    {
      b = false;
    }
    else if ( !(info instanceof IProcedureInfo ) )
    {
      b = false;
    }
    else
    {
      IProcedureInfo obj = (IProcedureInfo)info;
      // Compare attributes
      // Name
      if ( !CloneUtil.equalStringsIgnoreCase( name, obj.getName() ) )
      {
        // Names are compared ignoring case, so "Proc" and "PROC" count as the same procedure.
        b = false;
      }
      // Parameters
      else if( !CloneUtil.hasContent( this.getParameters(),obj.getParameters() ) )
      {
        // getParameters creates an empty collection when none is set, so on this side null and
        // empty parameters compare equal. The check can therefore allocate parameters on this
        // object.
        b = false;
      }
    }
    return b;
  }

  /**
   * This method is called when reading in a XML object from the stream.
   *
   * @param name name of the object being loaded from stream
   * @param value value of the object that was loaded from the stream
   * @param attrs A SAX AttributeList object
   * @param options Options as a Map
   */
  public void readElement( String name, String value,
    Attributes attrs, Map options )
  {
    // The procedure name arrives as element text. Other text elements are ignored.
    if( name.equals(nameTag) )
    {
      this.name = value;
    }
  }

  /**
   * Save this ProcedureInfo to XML Stream.
   * @param writer writes this object contents to the stream.
   * @param context contextual information for the save process
   * @throws IOException if any IO error occurs
   */
  public void save( XMLWriter writer, XMLSerializationContext context )
    throws IOException
  {
    /* call our own save method to save this object to a stream */
    String tag = XMLConverter.getXMLFromClassName( this.getClass().getName() );

    // write the tag
    writer.writeStartElement( tag, XMLSerializationHelper
      .getHeaderAttributes( tag ) );

    // callback to save class members (with a local name we know)
    saveContents( writer, context );

    /* write out the end tag for this class */
    writer.writeEndElement( tag );

  }

  /**
   * This function should not be called directly. Saves this ProcedureInfo object to
   * the stream.
   *
   * @param writer holds a <code>XMLWriter</code>
   * @param name holds the name of the object currently being saved to stream
   * @param context a <code>XMLSerializationContext</code> holding contextual
   * information of this XML save process
   * @exception IOException if IO error occurs
   */
  public void save( XMLWriter writer, String name,
    XMLSerializationContext context ) throws IOException
  {
    writer.writeStartObjectElement( name, "2", this, context );

    // callback to save class members
    saveContents( writer, context );

    // write out the end tag for this class
    writer.writeEndElement( name );
  }

  /**
   * This method is called when saving contents of this class.
   *
   * @param writer holds the <code>XMLWriter</code>
   * @param context a <code>XMLSerializationContext</code> holding contextual
   * information of this XML save process
   * @exception IOException if IO error occurs
   */
  public void saveContents( XMLWriter writer,
    XMLSerializationContext context ) throws IOException
  {
    // name
    writer.writeTextElement(nameTag,name,null);
    // parameters
    writer.writeObjectElement(parameters,parametersTag,context);

  }

  /**
   * This method is called when starting processing of this class.
   *
   * @param name name of this object.
   * @param options Options as a Map
   * @param attrs A SAX AttributeList object
   */
  public void startElement( String name, Map options, Attributes attrs )
  {
    /* nothing to do */
  }

  /**
   * Gets the name of the stored procedure
   *
   * @return String
   */
  public String getName()
  {
    return name;
  }

  /**
   * Gets the parameter for the stored procedure.
   *
   * An empty collection is created if none is set.
   *
   * @return A collection of fields.
   */
  public Fields getParameters()
  {
    // Once this has been called the field is never null, so saves and copies afterwards see an
    // empty collection.
    if ( null==parameters )
    {
        parameters = new Fields();
    }
    return parameters;
  }

  /**
   * Sets the parameter for the stored procedure.
   *
   * @param fields collection of fields to associate with this stored procedure
   */
  public void setParameters( Fields fields )
  {
    parameters = fields;
  }

  /**
   * Sets the name of the stored procedure.
   *
   * @param value the procedure name
   */
  public void setName( String value )
  {
    this.name = value;
  }

  // structure
  private String name = "";
  /**
   * Null until set, loaded, or first requested through getParameters.
   */
  private Fields parameters = null;

  /**
   * These tag names are shared by saveContents, createMember and readElement.
   */
  private final String parametersTag = "Parameters";
  private final String nameTag = "Name";

}
