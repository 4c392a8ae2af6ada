package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base class for all the VisuObject.
 * 
 * 
 */
public abstract class VisuObject implements Cloneable
{
   /**
    * Set the VisuValueType of this VisuObject
    */
   void setVisuValueType(VisuValueType visuValueType)
   {
      visuValueType_ = visuValueType;
   }

   /**
    * constructor
    */
   protected VisuObject()
   {
   }

   /**
    * The dest string must be in the same order that the source
    * 
    * @param xmlValue
    *           string of the value
    */
   protected abstract void setXmlValue(String xmlValue);

   /**
    * @return the string representing the object. Mandatory to refresh the XML
    *         bookbench.
    */
   protected abstract String getXmlValue();

   /**
    * return the JSON string for this VisuObject
    * 
    * @return the JSON string of this VisuObject, or null
    */
   public String toJSON()
   {
      JSONObject jobj = getJSONObject();
      return (jobj != null) ? jobj.toString() : null;
   }

   /**
    * <p> get VisuObject JSON
    * 
    * @return JSONObject - the JSON of this VisuObject
    */
   protected abstract JSONObject getJSONObject();

   /**
    * clone method
    */
   protected Object clone()
   {
      try
      {
         // Cloning is shallow, so field objects end up shared between the original and the copy.
         return super.clone();
      }
      catch (CloneNotSupportedException e)
      {
         // This cannot normally happen because VisuObject implements Cloneable; the checked
         // exception is turned into an unchecked one.
         throw new VisualizationInternalException(e);
      }
   }

   /**
    * Check the validity of the value according to param.
    * 
    * @param param
    *           the parameter for the check
    * @return true if all was correct
    */
   protected boolean checkValidity(Object param)
   {
      return true;
   }

   /**
    * Return the partial or a default value otherwise
    * 
    * @param defaultValue
    *           value to return if not partial
    * @return Partial visuobj or default
    */
   protected VisuObject cloneAsPartial(VisuObject defaultValue)
   {
      throw new VisualizationRuntimeException("VIZ_00053_ERR_NOT_SUPPORTED_FOR_TH");
   }

   /**
    * Return true when instance is a partial value.
    * 
    * @return true if partial
    */
   protected boolean isPartial()
   {
      return false;
   }

   /**
    * @return the string of the object. Only use for log or debug purpose
    */
   public abstract String toString();

   /**
    * @return the type of the object
    */
   public abstract VisuObjectType getType();

   /**
    * @param obj
    *           object to compare with
    * @return true if obj is equal to the current object
    */
   public abstract boolean equals(Object obj);

   /**
    * @return hashcode for this VisuObjet. Needed for map access
    */
   public int hashCode()
   {
      // Subclasses that override equals by value but keep this identity hash break the hashCode
      // contract.
      return super.hashCode();
   }

   /**
    * @return the VisuValueType hat source this VisuObject
    */
   public VisuValueType getValueType()
   {
      return visuValueType_;
   }

   /**
    * Check if the params:
    * <ul>
    * <li>is not null</li>
    * <li>has the correct number of args</li>
    * </ul>
    * 
    * Throws VisualizationRuntimeException if the params is bad.
    * 
    * @param params
    *           parameters to test
    * @param size
    *           size needed for checking of the number of args
    */
   final void checkParams(String[] params, int size)
   {
      if (params == null)
      {
         throw new VisualizationRuntimeException("VIZ_00031_ERR_VISUOBJECT__PARAMS_A");
      }
      if (params.length != size)
      {
         throw new VisualizationRuntimeException("VIZ_00009_ERR_VISUOBJECT_CAN_NOT_B", new Object[]
         {
            String.valueOf(params.length)
         });
      }
   }

   final void checkParams(String[] params, int[] sizes)
   {
      if (params == null)
      {
         throw new VisualizationRuntimeException("VIZ_00031_ERR_VISUOBJECT__PARAMS_A");
      }

      boolean valid = false;
      for (int i = 0; i < sizes.length; i++)
      {
         // The length only needs to match one of the allowed sizes; an empty sizes array rejects
         // every input.
         if (params.length == sizes[i])
         {
            valid = true;
         }
      }

      if (!valid)
      {
         throw new VisualizationRuntimeException("VIZ_00009_ERR_VISUOBJECT_CAN_NOT_B", new Object[]
         {
            String.valueOf(params.length)
         });
      }
   }

   /**
    * Return the instance cast as the given type (WARNING: doesn't do encode !!!)
    * 
    * @param valueType
    *           returned type
    * @return the cloned instance
    */
   final VisuObject cloneAs(VisuValueType valueType)
   {
      // The copy takes a new value type while the original keeps its own.
      VisuObject result = (VisuObject) clone();
      result.visuValueType_ = valueType;
      return result;
   }

   /**
    * The factory of all the VisuObjects.
    * 
    * Throws <code> VisuRuntimeException</code> if the type is unexpected
    * 
    * @param type
    *           type of the VisuObject
    * @param xmlvalue
    *           value of the VisuObject
    * @return the VisuObject
    */
   public static VisuObject create(int type, String xmlvalue)
   {
      VisuObject result = null;

      // These numeric codes must match the ones in createFromJSON and create(int); the type value
      // written to JSON is read back through this same mapping.
      switch (type)
      {
         case 0:
            result = new VisuBool(xmlvalue);
            break;
         case 1:
            result = new VisuInteger(xmlvalue);
            break;
         case 2:
            result = new VisuDouble(xmlvalue);
            break;
         case 3:
            result = new VisuString(xmlvalue);
            break;
         case 4:
            result = new VisuFont(xmlvalue);
            break;
         case 5:
            result = new VisuColor(xmlvalue);
            break;
         case 6:
            result = new VisuState(xmlvalue);
            break;
         case 7:
            result = new VisuFormula(xmlvalue);
            break;
         case 8:
            result = new VisuTexture(xmlvalue);
            break;
         case 9:
            result = new VisuRGBA(xmlvalue);
            break;
         case 10:
            result = new VisuGradient(xmlvalue);
            break;
         case 11:
            result = new VisuObjectReference(xmlvalue);
            break;
         case 12:
            result = new VisuDynamicNode(xmlvalue);
            break;

       case 13:
           result = new VisuColorZones(xmlvalue);
           break;

         default:
            throw new VisualizationRuntimeException("VIZ_00127_ERR_UNEXPECTED_VISUOBJEC", new Object[]
            {
               new Integer(type) });
      }

      return result;
   }

   /**
    * 
    * <p> Create a VisuObject from its JSON string.
    * 
    * @param jsonString
    *           String
    * @return VisuObject VisuObject
    */
   public static VisuObject createFromJSON(String jsonString)
   {

      try
      {
         JSONObject jobj = new JSONObject(jsonString);
         int type = jobj.getInt("type");
         VisuObject result = null;

         switch (type)
         {
            case 0:
               result = new VisuBool(jobj);
               break;
            case 1:
               result = new VisuInteger(jobj);
               break;
            case 2:
               result = new VisuDouble(jobj);
               break;
            case 3:
               result = new VisuString(jobj);
               break;
            case 4:
               result = new VisuFont(jobj);
               break;
            case 5:
               result = new VisuColor(jobj);
               break;
            case 6:
               result = new VisuState(jobj);
               break;
            case 7:
               result = new VisuFormula(jobj);
               break;
            case 8:
               result = new VisuTexture(jobj);
               break;
            case 9:
               result = new VisuRGBA(jobj);
               break;
            case 10:
               result = new VisuGradient(jobj);
               break;
            case 11:
               result = new VisuObjectReference(jobj);
               break;
            // There is no case 12, so a JSON dynamic node is rejected here even though create(int,
            // String) accepts code 12.
            case 13:
                result = new VisuColorZones(jobj);
                break;

            default:
               // Unlike the XML factory, an unknown type raises an internal exception rather than
               // a runtime one.
               throw new VisualizationInternalException("Unexpected VisuObjecttype :" + type);

         }
         return result;
      }
      catch (JSONException jex)
      {
         throw new VisualizationInternalException(jex);
      }
   }

   /*
    * Default value for the given type
    */
   static VisuObject create(int type)
   {
      VisuObject result = null;

      switch (type)
      {
         case 0:
            // A copy of the shared constant is returned here, so the DEFAULT value type set below
            // is applied to that copy only.
            result = VisuBool.FALSE.cloneAs(VisuValueType.DEFAULT);
            break;
         case 1:
            result = new VisuInteger(0);
            break;
         case 2:
            result = new VisuDouble(0.0);
            break;
         case 3:
            result = new VisuString("");
            break;
         case 4:
            result = new VisuFont("Arial", 10.0, 0, new VisuRGBA(255, 255, 255, 0));
            break;
         case 5:
            result = new VisuColor(new VisuRGBA(255, 255, 255, 0));
            break;
         case 6:
            // Codes 6, 7 and 8 have no default and return null, and code 11 falls through to the
            // exception.
            result = null;
            break;
         case 7:
            result = null;
            break;
         case 8:
            result = null;
            break;
         case 9:
            result = new VisuRGBA(255, 255, 255, 0);
            break;
         case 10:
            result = new VisuGradient(new VisuRGBA(255, 255, 255, 0), new VisuRGBA(0, 0, 0, 0));
            break;
         // REFERENCE
         // DYNAMICNODE
         case 12:
            result = new VisuDynamicNode(0);
            break;

         case 13:
            result = new VisuColorZones(true,
                    new double[]{0,33,67,100},
                    new VisuColor[]{VisuColor.RED,VisuColor.BLACK,VisuColor.GREEN});
             break;

         default:
            throw new VisualizationRuntimeException("VIZ_00127_ERR_UNEXPECTED_VISUOBJEC", new Object[]
            {
               new Integer(type) });
      }

      // Only a non-null default is marked DEFAULT; a null is returned as is.
      if (result != null)
      {
         result.visuValueType_ = VisuValueType.DEFAULT;
      }
      return result;
   }


   /**
    * <p> it is friendly use now, to concenter the string array function for
    * VisuFont, VisuGradient, VisuPharse, VisuObjectRefernce, VisuTexture and
    * VisuColorZone use
    * 
    * @param stringValue
    *           String
    * @return String[]
    */
   static String[] stringToArray(String stringValue)
   {

      if (stringValue == null)
      {
         throw new NullPointerException("stringValue");
      }
      // An empty string yields null, not an empty array, so callers must check for null before
      // using the result.
      if (stringValue.length() == 0)
      {
         return null;
      }
      char del = ';'; // delimiter

      // void delimiter (return null) default (exception) otherwise spliting
      // string
      char crochetStart = '[';
      char crochetEnd = ']';
      int crochetCounter = 0;
      String[] result = null;
      ArrayList<String> list = new ArrayList<String> ();
      int max = stringValue.length();
      int i = 0;
      int istart = 0;
      int idel = -1;
      int ibo = -1;
      int ibc = -1;

      // A leading or trailing ';' is rejected; inner empty fields such as "a;;b" are still allowed
      // and give empty strings.
      if (stringValue.charAt(0) != del && stringValue.charAt(max - 1) != del)
      {
         for (i = 0; i < max; i++)
         {
            char car = stringValue.charAt(i);
            if (car == crochetStart)
            {
               if (crochetCounter == 0)
               {
                  ibo = i;
               }
               crochetCounter++;
            }
            else if (car == crochetEnd)
            {
               // An extra ']' drives the counter negative, so later ';' characters no longer
               // split; this is only caught at the end if the counter is still non-zero.
               if (--crochetCounter == 0)
               {
                  ibc = i;
               }
            }
            else if (car == del)
            {
               // A ';' nested inside brackets is not a separator, so "[a;b];c" splits into "a;b"
               // and "c".
               if (crochetCounter == 0)
               {
                  idel = i;
                  String sub = null;
                  // Outer brackets are stripped only when they wrap the whole field. Example:
                  // "[x;y]" becomes "x;y", but "p[x]" is kept as "p[x]".
                  if (ibo == istart && idel == (ibc + 1))
                  {
                     sub = stringValue.substring(ibo + 1, ibc);
                  }
                  else
                  {
                     sub = stringValue.substring(istart, idel);
                  }
                  list.add(sub);
                  istart = idel + 1;
               }
            }
            // The last field has no ';' after it, so it is closed here when the final character is
            // reached.
            if (i == (max - 1))
            {
               if (crochetCounter != 0)
               {
                  throw new VisualizationInternalException("square bracket counter should be zero:" + stringValue);
               }
               String sub = null;
               if (ibo == istart && max == (ibc + 1))
               {
                  sub = stringValue.substring(ibo + 1, ibc);
               }
               else
               {
                  sub = stringValue.substring(istart, max);
               }
               list.add(sub);
            }
         }
      }
      else
      {
         throw new VisualizationInternalException("invalid string first and last char can not be semi colon:" + stringValue);
      }

      result = new String[list.size()];
      list.toArray(result);

      return result;
   }

   private VisuValueType visuValueType_ = VisuValueType.NONE;

}
