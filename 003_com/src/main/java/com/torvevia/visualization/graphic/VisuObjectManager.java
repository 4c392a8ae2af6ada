package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLColors;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLCustomValues;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLDefaultValues;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLGlobalValue;

/**
 *     Manager for the VisuObject elements
 *   Two different types of visuobjects can be managed 
 *   Standard default values
 *   Custom values
 *  
 *  The access of the element is the following way
 *  
 *   node type name + attribute + object type + optional <value>
 *   statechart xml + attribute + object type + optional <value> 
 *   object custom + name + object type + optional <value>
 * 
 * 
 */
public class VisuObjectManager implements IXMLDelegator
{

   /**
    * Default Constructor
    */
   VisuObjectManager()
   {
      // All three sub-managers are created up front, so the getters and setters never see null
      // even before init is called.
      defaultValues_ = new VisuDefaultValues();
      customValues_ = new VisuCustomValues();
      colorManager_ = new ColorManager();

   }
   
   /**
    * Add a default value to the manager
    */
   public void setDefaultValue(VisuObject visuObject)
   {
      defaultValues_.setValue(visuObject);
   }
   
   /**
    * @return the default value
    * @param vot visuobjecttype of the custom value
    */
   public VisuObject getDefaultValue(VisuObjectType vot)
   {
      return defaultValues_.getValue(vot);
   }      


   /**
    * replace partial by default value
    */
   public VisuObject getValueFromPartial(VisuObject vo)
   {
       return defaultValues_.getValueFromPartial(vo);

   }

   /**
    * Add a custom value to the manager
    * @param visuObject the custom
    * @param key the name of the value
    */
   public void setCustomValue(String key,VisuObject visuObject)
   {
      customValues_.setValue(key,visuObject);
   }
   
   /**
    * @return the custom value
    * @param key the name of the value
    * @param vot visuobjecttype of the custom value
    */
   public VisuObject getCustomValue(String key,VisuObjectType vot)
   {
      return customValues_.getValue(key,vot);
   }
   
   /**
    * remove a custom value from the manager
    * @param key the name of the value
    * @param vot visuobjecttype of the custom value
    */
   public void removeCustomValue(String key, VisuObjectType vot)
   {
      customValues_.removeValue(key,vot);
   }

   /**
    * Set the palette for the colormanager
    */
   public void setPalette(Palette palette)
   {
      colorManager_.setPalette(palette);
   }

   /**
    * Returns the VisuColor of the position index in the base 0 color array
    * @param index the color index
    */
   public VisuColor getColor(int index)
   {
     return colorManager_.getColor(index);
   }
   
   /**
    * Returns the VisuColor of the position index in the base 0 color array
    * with the underlying effect
    * @param index the color index
    */
   public VisuColor getColor(int index,VisuColorEffectType type)
   {
     return colorManager_.getColor(index,type);
   }
   
   /*
    * Set a value from the type given for the current manager
    */
   public void setColorEffectValue(VisuColorEffectType type, int value)
   {
      // Only ALPHA and BRIGHTNESS are applied; any other effect type is silently ignored.
      if (type == VisuColorEffectType.ALPHA)
      {
         colorManager_.setAlpha(value);
      }
      else if (type == VisuColorEffectType.BRIGHTNESS)
      {
         colorManager_.setBrightness(value);
      }
      
   }
   
   /**
    *  Return all the key for a requested VisuObjectType
    */
   public String[] getCustomKeys(VisuObjectType vot)
   {
      return customValues_.getKeys(vot);
   }


   /**
    * The snapshot's colors, custom values and defaults come from the current sub-managers at the
    * moment of this call.
    */
   public Object getXMLDelegate()
   {
      XMLGlobalValue xgv = new XMLGlobalValue();
      xgv.m_Colors = (XMLColors) colorManager_.getXMLDelegate();
      xgv.m_CustomValues = (XMLCustomValues) customValues_.getXMLDelegate();
      xgv.m_DefaultValues = (XMLDefaultValues) defaultValues_.getXMLDelegate();      
      return xgv;
   }


   /**
    * A null snapshot leaves the current state unchanged. Custom values are loaded before colors
    * and defaults, so later defaults may depend on them.
    */
   void init(XMLGlobalValue xgv)
   {
      if (xgv != null)
      {
          customValues_.init(xgv.m_CustomValues);
          colorManager_.init(xgv.m_Colors); 
          defaultValues_.init(xgv.m_DefaultValues);
      }
   }
   /**
    * manager for the custom values
    */
   private VisuCustomValues customValues_;
   
   /**
    * manager for the default values
    */
   private VisuDefaultValues defaultValues_;
   
   /**
    * manager for the color
    */
   private ColorManager colorManager_;


   /**
    * This exposes the live ColorManager, so callers can change palette and effects directly
    * without going through this class.
    */
   public ColorManager getColorManager()
   {
      return colorManager_;
   }

}
