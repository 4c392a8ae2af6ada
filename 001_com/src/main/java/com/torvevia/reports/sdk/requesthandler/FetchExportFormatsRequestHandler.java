package com.torvevia.reports.sdk.requesthandler;

import com.dranetor.reports.exportinterface2.ICrystalExportFormatInfo;
import com.dranetor.reports.exportinterface2.IExportProperty;
import com.dranetor.reports.exportinterface2.IExportPropertyEntity;
import com.dranetor.reports.exportinterface2.IExportPropertyRelation;
import com.dranetor.reports.formatter.export2.ExportSupervisorEx;
import com.dranetor.reports.formatter.export2.IExportSupervisorEx;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.List;
import java.util.Set;

/**
 * Helper class that builds the FetchExportFormat request
 * in terms of the ICrystalExportFormatInfo.  It converts
 * from the facets of ICrystalExportFormatInfo into a PropertyBag
 * structure which is then also serialized.
 */
public class FetchExportFormatsRequestHandler {

 /**
 * Singleton instance of fetch export format request handler.
 */
   private static final FetchExportFormatsRequestHandler instance; 
   static {
       // The instance is created eagerly at class load, so getInstance needs no synchronization.
       instance = new FetchExportFormatsRequestHandler();
   }

  /**
  * Returns the singleton instance for this handler.
  */
   public static FetchExportFormatsRequestHandler getInstance()
   {
       return instance;
   }
   
  /**
  * private constructor for the singleton handler
  */
   private FetchExportFormatsRequestHandler()
   {
   } 
 /**
 * Creates the property bag for return to the client.
 */
   public PropertyBag buildExportFormats( final Locale locale, final boolean includeAttributes, IExportSupervisorEx exportSupervisor )
   {
      // The result is an indexed bag. Format entries follow the order of the supervisor's array,
      // alongside the KEY_TYPE marker.
      final PropertyBag revBag = newIndexedBag();
      
      // A null supervisor falls back to the shared ExportSupervisorEx instance.
      if (null == exportSupervisor)
      {
          exportSupervisor = ExportSupervisorEx.getInstance();
      }
      
      final ICrystalExportFormatInfo[] infos = exportSupervisor.getFormatInfos();
      // With no formats, the bag holds only the KEY_TYPE marker.
      if (null == infos)
      {
         return revBag;
      }
      final ICrystalExportFormatInfo[] arrInfo = infos;
      for (ICrystalExportFormatInfo interfaceInfo : arrInfo)
      {
         final PropertyBag revInfo = buildFormatInfo( locale, includeAttributes, interfaceInfo );
         // Each key is the bag's size at the moment of insertion, so keys grow by one with each
         // format added.
         revBag.put( Integer.toString( revBag.size() ), revInfo );
      }
      return revBag;
   }

   /**
    * Build the property bag out of the formatInfo pass in to represent the export format 
    * in the return property bag.
    * 
    * The property for this bag are currently defined as follows:
    * 
    * bool Boolean isPageBased Is this format page based instead of line based?
    * string Description The description of this format, suitable for display to end users.
    * PropertyBag DefaultPropertyValues Key is the name of the property and value is a string holding the value.
    * string DisplayLabel The exporter, formatted in a fashion appropriate for display to end users.
    * string ExportFormatID The unique ID for the export format.
    * string FileExtension The file extension used for this format.
    * string MIMEType The mime type for this format.
    * PropertyBag PropertyDescriptions Optional data describing the properties which are supported by this format.

    * @param locale fetch export format request locale
    * @param includeAttributes whether the property descriptions are added
    * @param formatInfo : crpe export format side information interface from which to construct the RAS version of the format description
    */
   private PropertyBag buildFormatInfo( final Locale locale, final boolean includeAttributes, final ICrystalExportFormatInfo formatInfo )
   {
      final PropertyBag info = newNamedBag();
      info.putStringValue( "ExportFormatID", formatInfo.getFormatId() );
      info.putStringValue( "DisplayLabel", formatInfo.getName( locale ) );
      info.putStringValue( "Description", formatInfo.getDescription( locale ) );
      info.putStringValue( "MIMEType", formatInfo.getMimeType() );
      info.putStringValue( "FileExtension", formatInfo.getFileExtension() );
      info.putBooleanValue( "IsPageBased", formatInfo.isPageSupported() );

      final Properties defaultPropertyValues = formatInfo.getDefaultProperties();
      // When there are no defaults, DefaultPropertyValues is left out entirely instead of being
      // sent as an empty bag.
      if ((null != defaultPropertyValues) && (defaultPropertyValues.size() > 0))
      {
         info.put( "DefaultPropertyValues", buildPropertyBag( defaultPropertyValues ));
      }
      // PropertyDescriptions is built only on request, and getEntities must not return null
      // because size() is called on it unguarded.
      if (includeAttributes)
      {
         // only add this array if there are some attributes
         final Set<IExportPropertyEntity> attributeSet = formatInfo.getEntities();
         final int numAttributes = attributeSet.size();
         if ( numAttributes > 0)
         {
            final PropertyBag propertyArray = newIndexedBag();
            for (IExportPropertyEntity propInfo : attributeSet)
            {
               final PropertyBag attributeDescriptor = buildPropertyEntity( locale, propInfo );            
               propertyArray.put( Integer.toString( propertyArray.size() ), attributeDescriptor );
            } 
            info.put( "PropertyDescriptions", propertyArray );  
         }
      }            
      return info;
   }

   /**
    * Build the property bag representing this entity which may either be a relation or property.
    * @param locale
    * @param entity
    */
   private PropertyBag buildPropertyEntity( final Locale locale, final IExportPropertyEntity entity ) 
   {
      final PropertyBag propertyBag = newNamedBag();
      propertyBag.putStringValue( "DisplayLabel", entity.getDisplayName( locale ));
      propertyBag.putStringValue( "Description", entity.getHelpText( locale ));
      final String key = entity.getKey();
      // the key is only sent as processing instructions when it is present
      if ( null != key && key.length() > 0)
      {
         propertyBag.putStringValue( "ProcessingInstructions", key );
      }
      // An entity is either a relation or a property. Relations recurse into their children, so
      // nested relations become nested indexed bags.
      final boolean isRelation = IExportPropertyEntity.EntityType.RELATION == entity.getEntityType();
      propertyBag.putBooleanValue( "IsRelation", isRelation );
      if ( isRelation ) 
      {  
         final IExportPropertyRelation relation = (IExportPropertyRelation) entity;      
         propertyBag.putStringValue( "RelationType", relation.getRelationType().toString() );
         // InitialChoice is sent only for mutually exclusive relations, and it carries the
         // relation's cardinality.
         if ( relation.getRelationType() == IExportPropertyRelation.RelationType.mutuallyExclusive ) 
         {
            propertyBag.putIntValue( "InitialChoice", relation.getCardinality() );
         }
         final PropertyBag children = newIndexedBag();
         final List<IExportPropertyEntity> entities = relation.getChildren();
         for (IExportPropertyEntity entity2 : entities)
         {
            children.put(Integer.toString(children.size()), buildPropertyEntity( locale, entity2 )); 
         }
         propertyBag.put( "RelationElements", children );
      }    
      else // is a property
      { 
         final IExportProperty prop = (IExportProperty) entity;
         propertyBag.putStringValue( "PropertyID", prop.getName() );
         propertyBag.putBooleanValue( "IsPersistable",prop.isRequired());
         final IExportProperty.ExportPropertyValueType valueType = prop.getValueType();
         propertyBag.putStringValue( "ValueType", valueType .toString() );                  
         String value = prop.getDefaultValue();
         // default value may be string or numeric
         if (null != value)
         {
            propertyBag.putStringValue( "DefaultValue", value );
         }

         // for numeric and text properties get the min and max values
         if (valueType == IExportProperty.ExportPropertyValueType.INTEGER
            || valueType == IExportProperty.ExportPropertyValueType.DECIMAL
            || valueType == IExportProperty.ExportPropertyValueType.TEXT)
         {
            value = prop.getDefaultValue();
            // Empty strings count as absent here, so no key is written for them.
            if ((null != value)&& (value.length() > 0))
            {                              
               propertyBag.putStringValue( "MinimumValue", value );
            }
            value = prop.getUnits();
            if ((null != value)&& (value.length() > 0))
            {                              
               propertyBag.putStringValue( "MaximumValue", value );
            }
         }                                 
         final Properties associatedProperties = prop.getAttributes();
         
         // the amount of data associated and returned with a property should be fairly small
         // so a property bag representation makes sense.
         
         if (null != associatedProperties && associatedProperties.size() > 0)
         {  
            propertyBag.put("AssociatedProperties", buildPropertyBag( associatedProperties ));
         }  
         // The enumeration bag is attached before it is filled. Its entries follow the order of
         // getEnums under index keys.
         if (prop.getValueType() == IExportProperty.ExportPropertyValueType.ENUMERATION )
         {
            final PropertyBag enums = newIndexedBag();
            propertyBag.put("EnumerationValues",enums);

            final List<IExportProperty.IEnum> enumeration = prop.getEnums();                  
            for (IExportProperty.IEnum interfaceEnum : enumeration)
            {
               final PropertyBag enum2 = newNamedBag();
               enum2.putStringValue("DisplayLabel",interfaceEnum.getLabel(locale));
               enum2.putStringValue("Description",interfaceEnum.getDescription(locale));
               enum2.putStringValue("EnumValue",interfaceEnum.getValue());
               enums.put(Integer.toString(enums.size()), enum2);
            }
         }               
      } // end if property

      return propertyBag;
   }   
   
   /**
    * convert the property list into a normal property bag 
    * where each entry is indexed by it's string name.
    * 
    * @param properties list of properties to convert to property bag
    */
   private PropertyBag buildPropertyBag( final Properties properties )
   {
      final PropertyBag propertyBag = newNamedBag();
      // keys() lists only the table's own entries, so defaults chained into a Properties object
      // are not copied. Iteration order follows the hashtable.
      final Enumeration propertyList = properties.keys();
      while (propertyList.hasMoreElements())
      {
         final Object propertyName = propertyList.nextElement();
         final Object propertyValue = properties.get( propertyName );
         // Keys are stored by their toString form. Values keep their original object type.
         propertyBag.put( propertyName.toString(), propertyValue );
      }
      return propertyBag;
   }
   
   /**
    * Important for the client of this protocol to understand if the keys were named or not.  
    * 
    * This bag's keys are indexes; see newNamedBag for bags with NAMED_KEY keys.
    */
   private PropertyBag newIndexedBag() 
   {
      // KEY_TYPE tells the client whether the other keys in this bag are positions or names.
      final PropertyBag bag = new PropertyBag();
      bag.put("KEY_TYPE", "INDEXED_KEY");
      return bag;
   }
   
   private PropertyBag newNamedBag() 
   {
      final PropertyBag bag = new PropertyBag();
      bag.put("KEY_TYPE", "NAMED_KEY");
      return bag;
   }   
}
