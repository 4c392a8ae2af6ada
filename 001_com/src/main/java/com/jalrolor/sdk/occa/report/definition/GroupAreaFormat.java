package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.sdk.occa.report.lib.IClone;

/**
 * Area format for group areas. It adds the repeat-group-header and keep-group-together flags on
 * top of AreaFormat, and both start as false.
 */
public class GroupAreaFormat extends AreaFormat
   implements IGroupAreaFormat, IClone
{
   private boolean enableRepeatGroupHeader = false;
   private boolean enableKeepGroupTogether = false;

   /**
    * Fills this object from source through source.copyTo, with prune set to true.
    */
   public GroupAreaFormat( IGroupAreaFormat source )
   {
      source.copyTo( this , true );
   }

   public GroupAreaFormat()
   {
   }


   /**
    * Clones this object.
    * This clone will be identical to the original.
    */
   public Object clone( boolean prune )
   {
      // The clone is filled through copyTo, so any field added to this class must also be copied
      // there or clones will not carry it.
      IClone result = new GroupAreaFormat();
      this.copyTo( result , prune );
      return result;
   }

   /**
    * Copies the contents of this object to another object.
    */
   public void copyTo( Object o , boolean prune )
   {
      // Base AreaFormat fields are copied before the two group flags.
      super.copyTo( o , prune );


      // The target must implement IGroupAreaFormat; any other target gets a ClassCastException.
      if( !( o instanceof IGroupAreaFormat ) )
         throw new java.lang.ClassCastException();

      IGroupAreaFormat p = ( IGroupAreaFormat )o;

      // Flags are written through the target's setters, so a target subclass that overrides them
      // sees the copied values.
      p.setEnableRepeatGroupHeader( enableRepeatGroupHeader );
      p.setEnableKeepGroupTogether( enableKeepGroupTogether );
   }

   /********************************************************
    * IXMLSerialization interface support
    ********************************************************/
   /**
      Create member objects and other objects needed
      @param elementName  current element name
      @param attributes   current attributes
      @param context      XMLSerializationContext of xml serialization
      @param privateData
      @param isBinaryObject  Is the object binary object

      @return the member object created by the base class
   */
   public Object createMember( String elementName
                             , org.xml.sax.Attributes attributes
                             , com.jalrolor.xml.serialization.XMLSerializationContext context
                             , java.util.Map privateData
                             , boolean[] isBinaryObject
                             )
   {
      return super.createMember( elementName , attributes , context
                               , privateData , isBinaryObject );

   }

   public void startElement(String elementName
                           , java.util.Map privateData
                           , org.xml.sax.Attributes attributes
                           )
   {
      //if the derived class does not need to insert any code here,
      //this body can be removed safely.
   }

   /**
   @see com.jalrolor.xml.serialization.IXMLSerializable#endElement
   */
   public void endElement( String elementName, java.util.Map privateData )
   {
   }

   /**
   @see com.jalrolor.xml.serialization.IXMLSerializable#readElement
   */
   public void readElement( String elementName, String data
                          , org.xml.sax.Attributes attributes
                          , java.util.Map privateData
                          )
   {
      super.readElement( elementName , data
                       , attributes , privateData );
      // The base class sees every element first. These names must match the ones written in
      // saveContents, and any other name leaves both flags unchanged.
      if( elementName.equals( "RepeatGroupHeader" ) )
         this.enableRepeatGroupHeader=
                  com.jalrolor.xml.serialization.XMLConverter.getBooleanValue(data);

      else if( elementName.equals( "KeepGroupTogether" ) )
         this.enableKeepGroupTogether=
                  com.jalrolor.xml.serialization.XMLConverter.getBooleanValue(data);
   }


  /********************************************************
     *  IXMLSerializable interface
     ********************************************************/
    /**
    * Serializes this object to an XMLWriter.
    */
    public void save( com.jalrolor.xml.serialization.XMLWriter pWriter
                    , com.jalrolor.xml.serialization.XMLSerializationContext pContext )
       throws java.io.IOException
    {
        // Standalone form with a fixed root tag. The overload below nests under the caller's tag
        // instead, and both write the body through saveContents.
        pWriter.writeStartElement( "PriteRio.GroupAreaFormat",
                                    com.jalrolor.client.helper.XMLSerializationHelper.getHeaderAttributes(
                                    com.jalrolor.xml.serialization.XMLConverter.getXMLFromClassName
                                    (this.getClass().getName()) ) );
        saveContents( pWriter , pContext );
        pWriter.writeEndElement( "PriteRio.GroupAreaFormat" );
    }

    public void save( com.jalrolor.xml.serialization.XMLWriter pWriter
                    , String pTag
                    , com.jalrolor.xml.serialization.XMLSerializationContext pContext )
       throws java.io.IOException
    {
        pWriter.writeStartObjectElement( pTag, "2", this, pContext );
        saveContents( pWriter , pContext );
        pWriter.writeEndElement( pTag );
    }

    public void saveContents( com.jalrolor.xml.serialization.XMLWriter pWriter
                            , com.jalrolor.xml.serialization.XMLSerializationContext pContext )
      throws java.io.IOException
    {
        // Base contents are written before the two flags. readElement matches these element names,
        // so renaming one side breaks reading saved output back.
        super.saveContents( pWriter , pContext );

        pWriter.writeBooleanElement( "RepeatGroupHeader" , enableRepeatGroupHeader , null );

        pWriter.writeBooleanElement( "KeepGroupTogether" , enableKeepGroupTogether , null );
    }


    /**
       Compare to another IGroupAreaFormat and
       returns true if their contents are same
    */
   public boolean hasContent( Object o )
   {
      // Null and objects not implementing IGroupAreaFormat compare unequal. Base class content is
      // checked before the two flags.
      if( o == null ) return false;

      if( !( o instanceof IGroupAreaFormat ) )
         return false;

      IGroupAreaFormat other = ( IGroupAreaFormat )o;

      //compares to the baseclass
      if( !super.hasContent( other ) ) return false;

      //Compare member fields of IGroupAreaFormat here
      if( enableRepeatGroupHeader != other.getEnableRepeatGroupHeader() )
         return false;
      if( enableKeepGroupTogether != other.getEnableKeepGroupTogether() )
         return false;


      return true;
   }

   /**
     Return true if "repeat group header" is on.

     @return true RepeatGroupHeader option is on, false: otherwise
     @see com.jalrolor.sdk.occa.report.definition.IGroupAreaFormat
    */
   public boolean getEnableRepeatGroupHeader()
   { return this.enableRepeatGroupHeader; }

   /**
     @see com.jalrolor.sdk.occa.report.definition.IGroupAreaFormat
     @param b Repeat group header option
    */
   public void setEnableRepeatGroupHeader( boolean b )
   { this.enableRepeatGroupHeader = b; }

  /**
    Return true if "keep group together" is on.
    @return true "keep group together" option is on, false: otherwise
    @see com.jalrolor.sdk.occa.report.definition.IGroupAreaFormat
   */
   public boolean getEnableKeepGroupTogether()
   { return this.enableKeepGroupTogether; }

   /**
     Specify the "keep group together" option.
     @see com.jalrolor.sdk.occa.report.definition.IGroupAreaFormat
     @param b "keep group together" option
    */
   public void setEnableKeepGroupTogether( boolean b )
   { this.enableKeepGroupTogether = b; }
}
