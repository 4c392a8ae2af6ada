/*
 * Describes a picture placed in a report: its picture type, raw image bytes, a location string and
 * an optional condition formula for that location, on top of what GraphicObject holds. copyTo,
 * hasContent, readElement and saveContents each call the GraphicObject version first and then
 * handle the picture fields. Reading is split between createMember, which builds the byte array
 * and formula child objects, and readElement, which takes the type and location as text.
 * setGraphicLocationFormula stamps any formula it receives with the Location condition type, and
 * both copying and reading go through it.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ByteArray;
import com.jalrolor.sdk.occa.report.lib.IByteArray;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PictureObject extends GraphicObject implements IPictureObject, IClone, IXMLSerializable
{
   /**
    * Starts as unknown, and setPictureType never stores null, so hasContent can call equals on it
    * without a null check.
    */
   private PictureType pictureType = PictureType.unknown;
   /**
    * Stays null until image bytes are set, copied or read.
    */
   private IByteArray pictureData = null;
   /** The graphic location, held as a String. **/
   private String graphicLocation = null;
   /**
    * Assignments go through setGraphicLocationFormula so that the Location condition type is
    * applied to every stored formula.
    */
   private IConditionFormula graphicLocationFormula = null;

   private static final String pictureTypeElement = "PictureType";
   private static final String pictureDataElement = "PictureData";
   private static final String graphicLocationElement = "GraphicLocation";
   private static final String graphicLocationFormulaElement = "GraphicLocationFormula";


   public PictureObject( IPictureObject pictureObject2Copy )
   {
      // Unlike the no-argument constructor, this one does not call setKind itself.
      pictureObject2Copy.copyTo( this, true );
   }


   public PictureObject()
   {
      super();
      setKind( ReportObjectKind.picture );
   }


   public Object clone( boolean fullCopy )
   {
      PictureObject pictureObject = new PictureObject();
      copyTo( pictureObject, fullCopy );
      return pictureObject;
   }


   public void copyTo( Object obj2Copy, boolean fullCopy )
   {
      // The inherited copy runs first, so its handling of the target takes place before the
      // picture-specific type check below.
      super.copyTo( obj2Copy, fullCopy );

      if( !( obj2Copy instanceof IPictureObject ) )
         throw new ClassCastException();

      IPictureObject copyToPictureObj = (IPictureObject)obj2Copy;

      // A full copy gives the target a new ByteArray built from getBytes(); otherwise the target
      // receives the same byte array object, or null.
      if( pictureData != null && fullCopy )
         copyToPictureObj.setPictureData( new ByteArray( pictureData.getBytes() ) );
      else
         copyToPictureObj.setPictureData( this.pictureData );

      // On a shallow copy both objects share one formula object, and the target's setter sets that
      // shared formula's type to Location again.
      if( graphicLocationFormula != null && fullCopy )
         copyToPictureObj.setGraphicLocationFormula( (IConditionFormula)graphicLocationFormula.clone( true ) );
      else
         copyToPictureObj.setGraphicLocationFormula( graphicLocationFormula );

      copyToPictureObj.setPictureType( this.pictureType );

      // The location string is set only when the target is a concrete PictureObject, because the
      // setter is called through that class rather than through IPictureObject.
      if( obj2Copy instanceof PictureObject )
      {
         ( (PictureObject)obj2Copy ).setGraphicLocation( this.graphicLocation ); //ok to be null
      }
   }


   public Object createMember( String elementName, Attributes attributes2, XMLSerializationContext xMLSerializationContext3, Map map4, boolean[] readForward5 )
   {
      Object createdObj = null;

      if( elementName.equals( pictureDataElement ) )
      {
         // The factory result is cast straight to IByteArray; a null result leaves the current
         // picture data unchanged.
         createdObj = ClassFactory.createObject( attributes2, xMLSerializationContext3, readForward5 );
         if( createdObj != null )
         {
            pictureData = (IByteArray)createdObj;
         }
      }
      else if( elementName.equals( graphicLocationFormulaElement ) )
      {
         /** Note that the only condition formula that
         is supported for this object is location. **/
         createdObj = ClassFactory.createObject( attributes2, xMLSerializationContext3, readForward5 );
         if( createdObj != null )
         {
            // An object of another type is returned to the caller but not stored.
            if( createdObj instanceof IConditionFormula )
               setGraphicLocationFormula( (IConditionFormula)createdObj );
         }
      }
      else
      {
         // Element names not handled here are passed on to GraphicObject.
         createdObj = super.createMember( elementName, attributes2, xMLSerializationContext3, map4, readForward5 );
      }

      return createdObj;
   }


   public void endElement( String elementName, Map map2 )
   {
   }


   public PictureType getPictureType()
   {
      return pictureType;
   }


   public IByteArray getPictureData()
   {
      return pictureData;
   }


   public boolean hasContent( Object obj2Compare )
   {
      if( obj2Compare == null )
         return false;

      if( !( obj2Compare instanceof IPictureObject ) )
         return false;

      IPictureObject pictureObj = (IPictureObject)obj2Compare;

      // The inherited comparison runs first; a difference there ends the check before any picture
      // field is examined.
      if( !super.hasContent( pictureObj ) )
         return false;

      if( !pictureType.equals( pictureObj.getPictureType() ) )
         return false;

      // Picture data counts as equal when both sides are null or when ByteArray.hasContent reports
      // a match; one side null and the other not is a mismatch.
      if( pictureData != null )
      {
         if( !( (ByteArray)pictureData ).hasContent( pictureObj.getPictureData() ) )
         {
            return false;
         }
      }
      else
      {
         if( pictureObj.getPictureData() != null )
         {
            return false;
         }
      }

      // The location string is compared only when the other object is a PictureObject; any other
      // IPictureObject passes this step.
      if( pictureObj instanceof PictureObject )
      {
         if( !CloneUtil.equalStrings( this.graphicLocation, ( (PictureObject)pictureObj ).getGraphicLocation() ) )
            return false;
      }

      // When both formulas exist they must match on text, syntax and null treatment, and their
      // condition type is not compared. A formula on only one side is a mismatch, and no formula
      // on either side passes.
      if( ( graphicLocationFormula != null ) & ( pictureObj.getGraphicLocationFormula() != null ) )
      {
         if( !CloneUtil.equalStrings( this.graphicLocationFormula.getText(), pictureObj.getGraphicLocationFormula().getText() ) )
            return false;
         if( ( this.graphicLocationFormula.getSyntax() ) != ( pictureObj.getGraphicLocationFormula().getSyntax() ) )
            return false;
         if( ( this.graphicLocationFormula.getFormulaNullTreatment() ) != ( pictureObj.getGraphicLocationFormula().getFormulaNullTreatment() ) )
            return false;
      }
      else if( graphicLocationFormula != null && pictureObj.getGraphicLocationFormula() == null )
      {
         return false;
      }
      else if( graphicLocationFormula == null && pictureObj.getGraphicLocationFormula() != null )
      {
         return false;
      }

      return true;
   }


   public void readElement( String elementName, String elementText, Attributes attributes2, Map map3 )
   {
      // The parent sees every element first, including the picture ones, and then this class
      // checks its own names.
      super.readElement( elementName, elementText, attributes2, map3 );

      if( elementName.equals( pictureTypeElement ) )
      {
         // An unrecognized type name makes PictureType.from_string throw
         // IndexOutOfBoundsException.
         pictureType = PictureType.from_string( elementText );
      }
      else if( elementName.equals( graphicLocationElement ) )
      {
         // The element text is stored as it is, without parsing.
         this.graphicLocation = elementText;
      }
   }


   public void save( XMLWriter xMLWriter1, XMLSerializationContext xMLSerializationContext2 ) throws IOException
   {
      xMLWriter1.writeStartElement( "PriteRio.PictureObject", XMLSerializationHelper.getHeaderAttributes( XMLConverter.getXMLFromClassName( this.getClass().getName() ) ) );
      saveContents( xMLWriter1, xMLSerializationContext2 );
      xMLWriter1.writeEndElement( "PriteRio.PictureObject" );
   }


   public void save( XMLWriter xMLWriter1, String pictureObject2Save, XMLSerializationContext xMLSerializationContext3 ) throws IOException
   {
      xMLWriter1.writeStartObjectElement( pictureObject2Save, "2", this, xMLSerializationContext3 );
      saveContents( xMLWriter1, xMLSerializationContext3 );
      xMLWriter1.writeEndElement( pictureObject2Save );
   }


   public void saveContents( XMLWriter xMLWriter1, XMLSerializationContext xMLSerializationContext2 ) throws IOException
   {
      // Inherited content is written before the picture fields, and the element names used below
      // are the ones createMember and readElement look for.
      super.saveContents( xMLWriter1, xMLSerializationContext2 );
      xMLWriter1.writeEnumElement( pictureTypeElement, this.pictureType, null );
      xMLWriter1.writeObjectElement( (IXMLSerializable)pictureData, pictureDataElement, xMLSerializationContext2 );

      /** Write out the GraphicLocation. **/
      xMLWriter1.writeTextElement( graphicLocationElement, this.graphicLocation, null );

      /** Write out the condition formula. **/
      xMLWriter1.writeObjectElement( (IXMLSerializable)this.graphicLocationFormula, graphicLocationFormulaElement, xMLSerializationContext2 );
   }


   public void setPictureType( PictureType newType )
   {
      // Null maps to unknown, so the field is never null.
      if( newType == null )
      {
         pictureType = PictureType.unknown;
      }
      else
      {
         pictureType = newType;
      }
   }


   public void setPictureData( IByteArray newPictureData )
   {
      pictureData = newPictureData;
   }


   public void startElement( String elementName, Map map2, Attributes attributes3 )
   {
   }


   public IConditionFormula getGraphicLocationFormula()
   {
      return graphicLocationFormula;
   }


   public void setGraphicLocationFormula( IConditionFormula clfFormula )
   {
      graphicLocationFormula = clfFormula;
      // The formula object passed in is itself changed, so a caller still holding it also sees the
      // Location type.
      if( graphicLocationFormula != null )
         graphicLocationFormula.setConditionFormulaType( PictureFormatConditionFormulaType.location );
   }

   public String getGraphicLocation()
   {
      return graphicLocation;
   }

   public void setGraphicLocation( String fld )
   {
      graphicLocation = fld;
   }
}
