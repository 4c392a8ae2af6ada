package com.torvevia.visualization.graphic;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *<p>
 * This class represents a Java Integer

 * 
 * 
 */
public class VisuInteger extends VisuObject
{

   /**
    * default constructor
    * 
    * @param i
    *           java int to init
    */
   public VisuInteger(int i)
   {
      value_ = i;
   }

   /**
    * default constructor
    * 
    * @param i
    *           Integer to init
    */
   public VisuInteger(Integer i)
   {
      value_ = i.intValue();
   }

   /**
    * default constructor
    * 
    * @param s
    *           A valid string to create the int
    */
   public VisuInteger(String s)
   {
      setXmlValue(s);
   }

   /**
    * @see com.torvevia.visualization.graphic.VisuObject#toString()
    */
   public String toString()
   {
      return String.valueOf(value_);
   }

   /**
    * method to get the value of the Integer
    * 
    * @return the intern iinteger
    */
   public int intValue()
   {
      return value_;
   }


   /**
    * @see com.torvevia.visualization.graphic.VisuObject#getType()
    */
   public VisuObjectType getType()
   {
      return type;
   }

   /**
    * @see com.torvevia.visualization.graphic.VisuObject#setXmlValue(java.lang.String)
    */
   protected void setXmlValue(String xmlValue)
   {
      if (xmlValue == null)
      {
         throw new VisualizationRuntimeException("VIZ_00052_ERR_XMLVALUE_IS_NULL");
      }
      try
      {
         // Leading or trailing spaces, decimals, and values outside the int range all fail to
         // parse and fall into the catch below.
         value_ = Integer.parseInt(xmlValue);
      }
      catch (NumberFormatException e)
      {
         // an unparsable string falls back to 0

         LOGGER.info("VisuInteger Invalid string : " + xmlValue);
         // The error is logged at info level only; callers cannot tell a bad string from a real
         // "0".
         value_ = 0;
      }
   }

   /**
    * @see com.torvevia.visualization.graphic.VisuObject#getXmlValue()
    */
   protected String getXmlValue()
   {
      return String.valueOf(value_);
   }

   /**
    * clone method
    * 
    * @return an exact copy of the VisuInteger
    */
   protected Object clone()
   {
      return super.clone();
   }

   /**
    * @see com.torvevia.visualization.graphic.VisuObject#checkValidity(java.lang.Object)
    */
   protected boolean checkValidity(Object param)
   {
      // The param list is:
      // |0 |1|2|
      // |min|max|step|
      // (step != 0)

      if (param != null)
      {
         // The param must be a VisuInteger[] holding at least three entries in the order min, max,
         // step; any other shape throws a ClassCastException or an index exception.
         VisuInteger[] vis = (VisuInteger[]) param;
         int min = vis[0].intValue();
         int max = vis[1].intValue();
         int step = vis[2].intValue();

         int tmp = value_ - min;

         // A step of 0 throws ArithmeticException here, before the range check runs.
         int idiv = tmp / step;
         double ddiv = (double) tmp / step;

         // The range check is inclusive at both ends.
         if (value_ < min || value_ > max)
         {
            throw new VisualizationRuntimeException("VIZ_00126_ERR_VALUE___0___FOR_VISU", new Object[]
            {
                  new Integer(value_), new Integer(min), new Integer(max) });
         }

         // The value must lie on the grid min + k*step. Example: min 0, step 5, value 12 gives 2
         // against 2.4, which is rejected; value 10 gives 2 against 2.0, which is accepted.
         if (tmp != 0 && ddiv != idiv)
         {
            throw new VisualizationRuntimeException("VIZ_00121_ERR_VALUE___0___IS_NOT_I", new Object[]
            {
                  new Integer(value_), new Integer(step), new Integer(min) });
         }
      }
      return true;
   }

   /**
    * @see com.torvevia.visualization.graphic.VisuObject#equals(java.lang.Object)
    */
   public boolean equals(Object obj)
   {
      boolean result = false;
      if (obj instanceof VisuInteger)
      {
         VisuInteger vi = (VisuInteger) obj;
         if (vi.value_ == value_)
         {
            result = true;
         }
      }
      return result;
   }

   /**
    * @see com.torvevia.visualization.graphic.VisuObject#hashCode()
    */
   public int hashCode()
   {
      // Equal values can produce different hash codes because this keeps the identity hash, so
      // VisuInteger instances are unreliable as hash keys.
      return super.hashCode();
   }



   /**
    * @see com.torvevia.visualization.graphic.VisuObject#getJSONObject()
    */
   protected JSONObject getJSONObject()
   {
      try
      {
         JSONObject jsonObj = new JSONObject();
         jsonObj.put("type", new Integer(type.value()));
         jsonObj.put("value", new Integer(value_));
         return jsonObj;
      }
      catch (JSONException jex)
      {
         throw new VisualizationInternalException(jex);
      }
   }

   /**
    * <p> Not public, used by VisuObject.createFromJSON
    */
   VisuInteger(JSONObject jobj)
   {
      try
      {
         // The "type" key written by getJSONObject is not read back here, because createFromJSON
         // has already used it to choose this class.
         value_ = jobj.getInt("value");
      }
      catch (JSONException jex)
      {
         throw new VisualizationInternalException(jex);
      }

   }

   /**
    * int value of this VisuInteger
    */
   private int value_;

   /**
    * type
    */
   private static VisuObjectType type = VisuObjectType.INT;

   /**
    * logger
    */
   private final static ILogger LOGGER = LoggerManager.getLogger(VisuInteger.class);
}
