package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;

/**
 * Numeric field format with horizontal-page extras: a suppress flag, plus a prefix and a suffix
 * string that are null by default.
 */
public class HPageNumericFieldFormat extends NumericFieldFormat
   implements IHPageNumericFieldFormat, IClone, IXMLSerializable,
   IXMLSerializationOptions

{
   private boolean suppressIfNoHPage = false;
   private String hPagePrefix = null;
   private String hPageSuffix = null;

   public HPageNumericFieldFormat()
   {
   }

   /**
      Constructor
   */
   public HPageNumericFieldFormat( IHPageNumericFieldFormat source )
   {
      // Fills this object from source through source.copyTo, with prune set to true.
      source.copyTo( this , true );
   }

   /**
      Copies the contents of this object to another object.
   */
   public void copyTo( Object o , boolean prune )
   {
      // Base numeric format state is copied before the three fields of this class.
      super.copyTo( o , prune );

      // Targets that do not implement IHPageNumericFieldFormat cause a ClassCastException.
      if( !(o instanceof IHPageNumericFieldFormat) )
         throw new java.lang.ClassCastException();

      IHPageNumericFieldFormat p = (IHPageNumericFieldFormat)o;
      p.setSuppressIfNoHPage( suppressIfNoHPage );
      // Prefix and suffix are passed as references. String is immutable, so the copy and the
      // original cannot change each other through them.
      p.setHPagePrefix( hPagePrefix );
      p.setHPageSuffix( hPageSuffix );
   }

   /*********************************************
    * Get functions
    ********************************************/
   public boolean getSuppressIfNoHPage()
   {
      return this.suppressIfNoHPage;
   }

   public String getHPagePrefix()
   {
     return this.hPagePrefix;
   }

   public String getHPageSuffix()
   {
      return this.hPageSuffix;
   }

   /*********************************************
    * IClone interface support
    ********************************************/

   /**
      @see com.jalrolor.sdk.occa.report.lib.IClone
   */
   public Object clone( boolean prune )
   {
      // Built through copyTo, so any field added to this class must be copied there to survive
      // cloning.
      IClone result = new HPageNumericFieldFormat();
      copyTo( result , prune );
      return result;
   }

   /********************************************************
    * Compare functions
    ********************************************************/
    public boolean hasContent( Object o )
    {
      // The type check runs before the base comparison, so null and other types return false
      // without reaching super.hasContent.
      if( !( o instanceof IHPageNumericFieldFormat ) ) { return false; }

      if( !super.hasContent( o ) ) { return false; }

      IHPageNumericFieldFormat p = ( IHPageNumericFieldFormat ) o;

      //Compare all the fields of IHPageNumericFieldFormat
      if( suppressIfNoHPage != p.getSuppressIfNoHPage() )
         return false;


      // Prefix and suffix are compared through CloneUtil.equalStrings, not by reference.
      if( !CloneUtil.equalStrings( hPagePrefix , p.getHPagePrefix() ) )
         return false;

      if( !CloneUtil.equalStrings( hPageSuffix , p.getHPageSuffix() ) )
         return false;

     //all are equal
     return true;
   }

   /*********************************************
    * Set Functions
    ********************************************/
   public void setSuppressIfNoHPage( boolean b )
   {
      this.suppressIfNoHPage = b;
   }

   public void setHPagePrefix( String str )
   {
      this.hPagePrefix = str;
   }


   public void setHPageSuffix( String str )
   {
      this.hPageSuffix = str;
   }

   /********************************************************
    * IXMLSerialization interface support
    ********************************************************/

   public void startElement(String elementName
                           , java.util.Map privateData
                           , org.xml.sax.Attributes attributes
                           )
   {
      //if the derived class does not need to insert any code here,
      //this body can be removed safely.
   }

   /**
      Called by the XMLSerializer when the element corresponding to
      this class is being left.  For example, if the contents of this
      object are in an XML tag &lt;BAR/&gt;, this is called after
      the &lt;/BAR&gt; has been encountered in the XML.

      At that point, this is called, to let the "parent" object know
      that the object has been completed.

      @param  elementName   incoming tag name
      @param  privateData   private map for callbacks

   */
   public void endElement( String elementName, java.util.Map privateData )
   {
   }


/**
   Called by the XMLSerializer to read in the object.

   NOTE:
       The base class reads its own elements first.

   @param elementName  incoming tag name
   @param data         value between incoming tags, or null
   @param attributes   attributes of incoming tag.
   @param privateData  private data

   */
   public void readElement( String elementName, String data
                          , org.xml.sax.Attributes attributes
                          , java.util.Map privateData
                          )
   {
      super.readElement( elementName , data
                       , attributes , privateData );

      // The base class reads first, and these names must match the ones written in saveContents.
      // Prefix and suffix take data as given, which the comment above says may be null.
      if( elementName.equals( "SuppressIfNoHPage" ) )
         this.suppressIfNoHPage =
            XMLConverter.getBooleanValue(data);

      else if( elementName.equals( "HPagePrefix" ) )
         this.hPagePrefix = data;

      else if( elementName.equals( "HPageSuffix" ) )
         this.hPageSuffix = data;
   }


  /********************************************************
     *  IXMLSerializable interface
     ********************************************************/
    /**
       Serializes this object to an XMLWriter.
    */
    public void save( com.jalrolor.xml.serialization.XMLWriter pWriter
                    , com.jalrolor.xml.serialization.XMLSerializationContext pContext )
       throws java.io.IOException
    {
        // Standalone form with a fixed root tag. The overload below nests under the caller's tag
        // instead, and both write the body through saveContents.
        pWriter.writeStartElement( "PriteRio.HPageNumericFieldFormat",
                                    com.jalrolor.client.helper.XMLSerializationHelper.getHeaderAttributes(
                                    com.jalrolor.xml.serialization.XMLConverter.getXMLFromClassName
                                    (this.getClass().getName()) ) );
        saveContents( pWriter , pContext );
        pWriter.writeEndElement( "PriteRio.HPageNumericFieldFormat" );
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

    /**
       Writes contents of this class out to an XMLWriter.
    */
    public void saveContents( com.jalrolor.xml.serialization.XMLWriter pWriter
                            , com.jalrolor.xml.serialization.XMLSerializationContext pContext )
      throws java.io.IOException
    {
        // Base contents come before these three elements. readElement matches them by name, so
        // renaming one side breaks reading saved output back.
        super.saveContents( pWriter , pContext );

        pWriter.writeBooleanElement( "SuppressIfNoHPage" , suppressIfNoHPage , null );
        pWriter.writeTextElement( "HPagePrefix" , hPagePrefix , null );
        pWriter.writeTextElement( "HPageSuffix" , hPageSuffix , null );
    }
}
