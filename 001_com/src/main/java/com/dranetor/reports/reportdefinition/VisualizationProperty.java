package com.dranetor.reports.reportdefinition;

import com.torvevia.visualization.graphic.VisuObject;

/**
 * Simple value type that represents a single visualization property.
 */
public class VisualizationProperty
{
   /** The name of the region to which the property applies. */
   public final String regionId;

   /**
    * The identification of the property.
    */
   public final String propertyId;

   /** The value of the property as a serialized value type. */
   public final VisuObject value;

   /** The optional formula description, null if no formula exists. */
   public final FormulaDescription formulaDescription;

   /** Create a new visualization property from the given values. */
   public VisualizationProperty(String regionId, String propertyId, VisuObject value, FormulaDescription formulaDescription)
   {
      this.regionId           = regionId;
      this.propertyId         = propertyId;
      this.value              = value;
      this.formulaDescription = formulaDescription;
   }

   public String toString()
   {
      StringBuilder buf = new StringBuilder("VisualizationProperty:");
      buf.append("<regionId="               +          regionId  + ">");
      buf.append("<propertyId="             +          propertyId + ">");
      // value is dereferenced, so toString requires a non-null value.
      buf.append("<value="                  +          this.value.toString() + ">");
      buf.append("<formulaDescription="     + ((formulaDescription == null) ? "null" : formulaDescription.toString()) + ">");
      return buf.toString();
   }


   // -------------------------------------------------------------------------
   //                                 HASHCODE AND EQUALS
   // -------------------------------------------------------------------------
   public int hashCode() {
      // Only the ids are hashed. Objects that are equal have equal ids, so this stays consistent
      // with equals. When both ids are null the hash is 17.
      int iHash = 17;
      if (regionId   != null) iHash = iHash * 37 + regionId.hashCode();
      if (propertyId != null) iHash = iHash * 37 + propertyId.hashCode();
      return iHash;
   }

   public boolean equals(Object obj)
   {
      // A null argument fails the instanceof test and returns false.
      if (!(obj instanceof VisualizationProperty)) return false;
      VisualizationProperty vp = (VisualizationProperty)obj;
      boolean bRet = true;
      bRet &= valuesEqual(vp.regionId        , regionId        );
      bRet &= valuesEqual(vp.propertyId      , propertyId      );
      bRet &= valuesEqual(vp.formulaDescription, formulaDescription);
      bRet &= valuesEqual(vp.value           , value           );
      return bRet;
   }

   /**
    * A null is equal only to another null.
    */
   private boolean valuesEqual(Object obj, Object objPeer) {
      if (obj == null) {
         return objPeer == null;
      }
      else {
         return obj.equals(objPeer);
      }
   } // valuesEqual()

}
