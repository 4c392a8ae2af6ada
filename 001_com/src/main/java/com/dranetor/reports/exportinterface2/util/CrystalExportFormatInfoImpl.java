/*
 * Describes one export format: its identifier, MIME type, file extension and enabled flag, display
 * names per locale, attributes, a tree of property entities and a table of default values. Package
 * code fills an instance through the package-private setters and addPropertyEntity, then calls
 * initializeProperties. That call walks the entity tree, flattens its leaf properties into a name
 * lookup and derives a default for each property that has none. Equality, hashing and ordering
 * rest on the identifier alone.
 */
package com.dranetor.reports.exportinterface2.util;

import com.dranetor.reports.exportinterface2.ICrystalExportFormatInfo;
import com.dranetor.reports.exportinterface2.IExportProperty;
import com.dranetor.reports.exportinterface2.IExportPropertyEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The raw Comparable is served by compareTo(Object), which casts, so comparing with any other type
 * throws ClassCastException.
 */
public class CrystalExportFormatInfoImpl extends AbstractExportFormatInfo implements ICrystalExportFormatInfo, Comparable
{
   /**
    * The entity set, maps and default table start empty. The display names given here are the
    * fallbacks for every locale that lacks its own entry.
    */
   CrystalExportFormatInfoImpl(final boolean i_enabled,
                               final String i_identifier,
                               final String i_displayName,
                               final String i_localizedDisplayName,
                               final String i_fileExtension,
                               final String i_mimeType)
   {
      super();
      this.enabled = i_enabled;
      this.displayName = i_displayName;
      this.localizedDisplayName = i_localizedDisplayName;
      this.identifier = i_identifier;
      this.fileExtension = i_fileExtension;
      this.mimeType = i_mimeType;
   }

   @Override
   public String getDisplayName(final Locale i_locale)
   {
      if (null == i_locale)
      {
         return this.displayName;
      }
      // Lookup is by exact Locale key, so an entry for de does not serve de_CH. Any miss, or a
      // null stored for that locale, returns the default displayName.
      String res = this.displayNames.get(i_locale);
      if (null == res)
      {
         res = this.displayName;
      }
      return res;
   }

   @Override
   public String getLocalizedDisplayName(final Locale i_locale)
   {
      if (null == i_locale)
      {
         return this.localizedDisplayName;
      }
      String res = this.localizedDisplayNames.get(i_locale);
      if (null == res)
      {
         res = this.localizedDisplayName;
      }
      return res;
   }


   @Override
   public String getIdentifier()
   {
      return this.identifier;
   }

   /**
    * The default description the format resource gives.
    */
   @Override
   public String getDescription()
   {
      return getDescription((Locale)null);
   }

   @Override
   public String getName(final Locale i_locale)
   {
      return getDisplayName(i_locale);
   }

   @Override
   public String getFormatId()
   {
      return this.identifier;
   }

   @Override
   public String getMimeType()
   {
      return this.mimeType;
   }

   /**
    * The resource's isPageBased flag.
    */
   @Override
   public boolean isPageSupported()
   {
      // Returns the enabled flag, so this always equals isEnabled().
      return this.enabled;
   }

   /**
    * The processing attribute of that name, or null.
    */
   @Override
   public Object getPropertyValue(final String i_key)
   {
      return getAttribute(i_key);
   }

   @Override
   public Set<IExportPropertyEntity> getEntities()
   {
      return getPropertyEntities();
   }

   /**
    * The entity of that key at any depth, or null.
    */
   @Override
   public IExportPropertyEntity getEntity(final String i_key)
   {
      return findEntity(this.propertyEntities, i_key);
   }

   /**
    * Depth-first search in insertion order. Each entity is checked before its children, so the
    * first match in that walk wins. A null key matches nothing, and the whole tree is walked
    * before null is returned.
    */
   private static IExportPropertyEntity findEntity(final Iterable<IExportPropertyEntity> i_entities, final String i_key)
   {
      for (IExportPropertyEntity entity : i_entities)
      {
         if (null != i_key && i_key.equals(entity.getKey()))
         {
            return entity;
         }
         final IExportPropertyEntity found = findEntity(entity.getChildren(), i_key);
         if (null != found)
         {
            return found;
         }
      }
      return null;
   }

   @Override
   public String getFileExtension()
   {
      return this.fileExtension;
   }

   @Override
   public boolean isEnabled()
   {
      return this.enabled;
   }

   @Override
   public Set<String> getPropertyNames()
   {
      // Read-only view over the live key set, so names that initializeProperties registers later
      // show up in it.
      return Collections.unmodifiableSet(this.properties.keySet());
   }

   @Override
   public IExportProperty getProperty(final String i_name)
   {
      return this.properties.get(i_name);
   }

   @Override
   public Set<IExportPropertyEntity> getPropertyEntities()
   {
      return Collections.unmodifiableSet(this.propertyEntities);
   }

   @Override
   public Object getAttribute(final String i_key)
   {
      return this.attributes.get(i_key);
   }

   @Override
   public Properties getDefaultProperties()
   {
      // Returns a clone, so a caller that changes the result leaves the stored defaults untouched.
      return (Properties)this.defaultProperties.clone();
   }

   // Methods that are used within the library.

   @Override
   void setDisplayName(final String i_displayName)
   {
      // Null or empty names are ignored, which keeps the name given to the constructor.
      if (null == i_displayName || 0 == i_displayName.length())
      {
         return;
      }
      this.displayName = i_displayName;
   }

   @Override
   void setLocalizedDisplayName(final String i_localizedDisplayName)
   {
      if (null == i_localizedDisplayName || 0 == i_localizedDisplayName.length())
      {
         return;
      }
      this.localizedDisplayName = i_localizedDisplayName;
   }

   @Override
   void setDisplayName(final Locale i_locale, final String i_displayName)
   {
      if (null == i_locale)
      {
         return;
      }
      // A null locale is ignored. A null name is stored, and getDisplayName then falls back to the
      // default for that locale.
      this.displayNames.put(i_locale, i_displayName);
   }

   @Override
   void setLocalizedDisplayName(final Locale i_locale, final String i_localizedDisplayName)
   {
      if (null == i_locale)
      {
         return;
      }
      this.localizedDisplayNames.put(i_locale, i_localizedDisplayName);
   }

   void putAttribute(final String i_key, final Object i_value)
   {
      this.attributes.put(i_key, i_value);
   }

   void addPropertyEntity(final IExportPropertyEntity i_newPropertyitem)
   {
      // An entity equal to one already held is rejected with UnsupportedOperationException rather
      // than silently dropped.
      if (!this.propertyEntities.add(i_newPropertyitem))
      {
         throw new UnsupportedOperationException();
      }
   }

   String putDefaultProperty(final String i_name, final String i_value)
   {
      // Returns the previous value for this name, or null. Defaults put here before
      // initializeProperties are kept, because registration only fills names that have no default
      // yet.
      return (String)this.defaultProperties.put(i_name, i_value);
   }

   /**
    * Only top-level entities are iterated here; registerProperty descends into relations. Entities
    * added after this call are not registered.
    */
   void initializeProperties()
   {
      for (IExportPropertyEntity entity : this.propertyEntities)
      {
         registerProperty(entity);
      }
   }

   private void registerProperty(final IExportPropertyEntity i_entity)
   {
      // Relations are only containers and are recursed into; every other entity is cast to
      // IExportProperty. If two properties share a name, the later one wins in the name lookup
      // while the first one's default stays.
      if (i_entity.getEntityType() == IExportPropertyEntity.EntityType.RELATION)
      {
         for (IExportPropertyEntity child : i_entity.getChildren())
         {
            registerProperty(child);
         }
      }
      else
      {
         IExportProperty p = (IExportProperty)i_entity;
         this.properties.put(p.getName(), p);
         if (null == this.defaultProperties.get(p.getName()))
         {
            String def = p.getDefaultValue();
            if (null != def)
            {
               this.defaultProperties.put(p.getName(), def);
            }
            else
            {
               // Fallback defaults apply when the property declares none. BOOLEAN gets true,
               // DECIMAL, PAGERANGE and INTEGER get 0, and any other type gets no entry. For
               // PAGERANGE, 0 is the value PageRangeParser.parse reads as all pages.
               switch (p.getValueType())
               {
                  case BOOLEAN:
                     def = "true";
                     break;

                  case DECIMAL:
                  case PAGERANGE:
                  case INTEGER:
                     def = "0";
                     break;

                  default:
                     break;
               }
               if (null != def)
               {
                  this.defaultProperties.put(p.getName(), def);
               }
            }
         }
      }
   }

   private String displayName;
   private String localizedDisplayName;
   private final String identifier;
   private final String mimeType;
   private final String fileExtension;
   private final boolean enabled;
   private final Set<IExportPropertyEntity> propertyEntities = new LinkedHashSet<IExportPropertyEntity>(4);
   private final Map<String, IExportProperty> properties = new HashMap<String, IExportProperty>();
   private final Map<String, Object> attributes = new HashMap<String, Object>();
   private final Map<Locale, String> displayNames = new HashMap<Locale, String>();
   private final Map<Locale, String> localizedDisplayNames = new HashMap<Locale, String>();
   private final Properties defaultProperties = new Properties();

   /**
    * Orders by identifier with String.compareTo, which is consistent with equals and hashCode
    * because they also use only the identifier.
    */
   public int compareTo(final CrystalExportFormatInfoImpl i_other)
   {
      return this.identifier.compareTo(i_other.identifier);
   }

   @Override
   public boolean equals(Object obj)
   {
      if (this == obj)
      {
         return true;
      }
      // Requires an exact class match, so an instance of a subclass never equals one of this
      // class, even with the same identifier.
      if (obj == null || this.getClass() != obj.getClass())
      {
         return false;
      }
      CrystalExportFormatInfoImpl that = (CrystalExportFormatInfoImpl)obj;
      return this.identifier.equals(that.identifier);
   }

   @Override
   public int hashCode()
   {
      return this.identifier.hashCode();
   }

   @Override
   public String toString()
   {
      // An empty display name falls back to the identifier; for example, displayName "" and
      // identifier x.pdf give x.pdf.
      if (this.displayName.length() != 0)
      {
         return this.displayName;
      }
      else
      {
         return this.identifier;
      }
   }

   @Override
   public int compareTo(Object o)
   {
      return this.compareTo((CrystalExportFormatInfoImpl)o);
   }
}
