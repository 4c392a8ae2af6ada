package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.torvevia.reports.jdbinterface.common.DBException;
import com.torvevia.reports.jdbinterface.common.LogonParameterInfo;
import com.torvevia.reports.jdbinterface.common.ParameterDirection;
import com.torvevia.reports.jdbinterface.common.ParameterInfo;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Static helpers for the bridge between report logon/query parameters and connection-server logon
 * parameters.
 */
public class CSUtils
{

	private CSUtils()
	{
	}

	public static boolean isEmpty(String string)
	{
		return string == null || string.length() == 0;
	}

	public static String toUpperCase(String string)
	{
			if(string==null)
			{
				// Null maps to "", so callers never get null back from this method.
				return "";
			}
			else
			{
				// A fixed English locale keeps case mapping independent of the default locale,
				// since in Turkish "i" would become a dotted capital I.
				return string.toUpperCase(Locale.ENGLISH);
			}

	}

	/**
	 * Check whether a CrystalValue that is currertly associated with a logon parameter
	 * is in fact a string parameter
	 * @param param The logon parameter
	 * @return a boolean indicating whether the type is a string
	 */
	protected static boolean isStringParameter(ParameterInfo param)
	{
		return param != null && param.currentValue != null && param.currentValue instanceof StringValue;
	}

	/**
	 * Get the string value associated with the provided property name
	 * @param propName The name of the logon property
	 * @return The value associated with the logon parameter or null if not a string
	 */
	public static String getStringValueFromLogonProperties(String propName,List<ParameterInfo> logonProperties)
	{
		ParameterInfo param = findParameterInfoByName(propName, logonProperties);
		if (isStringParameter(param))
		{
			return	((StringValue) param.currentValue).getString();
		}
		return null;
	}

	/**
	 * Check whether a CrystalValue that is currently associated with a logon parameter
	 * is a boolean parameter
	 * @param param The logon parameter
	 * @return a boolean indicating whether the type is a boolean
	 */
	public static boolean isBooleanParameter(ParameterInfo param)
	{
		return param != null && param.currentValue != null && param.currentValue instanceof BooleanValue;
	}

	/**
	 * Get the boolean value associated with the provided property name
	 * @param propName The name of the logon property
	 * @return The value associated with the logon parameter or null if not a boolean
	 */
	public static Boolean getBooleanValueFromLogonProperties(String propName,List<ParameterInfo> logonProperties)
	{
		ParameterInfo param = findParameterInfoByName(propName, logonProperties);

		if (isBooleanParameter(param))
		{
			return ((BooleanValue) param.currentValue).getBoolean();
		}

		return null;
	}

	/**
	 * Get a string value if it is a stringValueInstance of a CrystalValue
	 * @param value the CrystalValue intance
	 * @param defaultValue default String
	 * @return default value or value if not null
	 */
	public static String getStringValue(CrystalValue value,String defaultValue)
	{
		if(value==null) return defaultValue;
		if(value instanceof StringValue)
		{
			return ((StringValue) value).getString();
		}
		return defaultValue;
	}

	/**
	 * Given String version of the database version returns the major version
	 */
	public static int getMajorVersion(String dbmsVersion)
	{
		String[] versionList = dbmsVersion.split("\\.");
		// split always returns at least one element, even for "". A version such as "12.1.0" gives
		// 12.
		String majorVersionStr = versionList.length > 0 ? versionList[0] : dbmsVersion;
		try
		{
			return Integer.parseInt(majorVersionStr);
		}catch(NumberFormatException e)
		{
			try
			{
				// This is the fallback when the major part is not a plain integer: the first run
				// of digits is parsed instead, so "v9x" gives 9. If no digit is found,
				// parseInt("") throws and that becomes the illegal-version error.
				if(majorVersionStr!=null && majorVersionStr.length() != 0)
				{
					return getIntValue(majorVersionStr);
				}

			}catch (Exception ee)
			{
				throw new CrystalIllegalArgumentException("Illegal DBMS Version Info: " + dbmsVersion, e);
			}
			throw new CrystalIllegalArgumentException("Illegal DBMS Version Info: " + dbmsVersion, e);
		}
	}


	/**
	 * Only the text after the first '/' is examined. The result is "15.5" if that text contains
	 * "15.5" and "15" in every other case, including when there is no '/'.
	 */
	public static String getSybaseVersion(String dbmsVersion)
	{
		String[] versionList = dbmsVersion.split("/");
		String version = "15";
		if(versionList!=null && versionList.length>=2)
		{
			String versionFromPingInfo = versionList[1];
			if(!CSUtils.isEmpty(versionFromPingInfo))
			{
				// A plain substring test, so "15.50" or "215.5" also match.
				if(versionFromPingInfo.contains("15.5"))
					version = "15.5";
			}
		}
		return version;
	}




	/**
	 * Retrieves the parameter info by name
	 * @param name the name of the logon parameter
	 * @return the ParameterInfo instance
	 */
	public static ParameterInfo findParameterInfoByName(String name,List<ParameterInfo> list)
	{
		ParameterInfo logonParamInfo = null;

		// Locate the logon property
		for (ParameterInfo param : list)
		{
			// A top-level name match is checked first. Only if it misses are the sub-parameters of
			// a LogonParameterInfo searched. The first hit in list order wins, and names compare
			// without regard to case.
			if (param.m_Name.equalsIgnoreCase(name))
			{
				logonParamInfo = param;
			}

			// Otherwise look for a matching sub-parameter of a logon parameter
			if (logonParamInfo == null && param instanceof LogonParameterInfo)
			{
				logonParamInfo = (((LogonParameterInfo)param).findSubParamByName(name));
			}

			if (logonParamInfo != null)
			{
				break;
			}
		}
		return logonParamInfo;
	}


	public static CSLogonParameter createCSLogonParameter(ParameterInfo parameterInfo)
	{
		CSLogonParameter customProperty = new CSLogonParameter();
		customProperty.setID(parameterInfo.m_Name);
		customProperty.setLabel(parameterInfo.m_Name);
		customProperty.setCategory("CONFIGURATION");
		customProperty.setType("String");
		// The current value must be a StringValue, otherwise this throws ClassCastException.
		customProperty.setValue(((StringValue)parameterInfo.currentValue).getString());
		return customProperty;
	}

	public static ICSLogonParameter findCSParameterByName(String name,List<ICSLogonParameter> list)
	{
		ICSLogonParameter paramInfo = null;
		for (ICSLogonParameter csParameter : list)
		{
			if (csParameter.getID().equalsIgnoreCase(name))
			{
				paramInfo = csParameter;
				break;
			}
		}
		return paramInfo;
	}

	public static void updateLogonParameterValue(ICSLogonParameter csParameter,ParameterInfo logonParamInfo)
	{
		if(csParameter==null)
			return;

		if(logonParamInfo != null && logonParamInfo.currentValue!=null)
		{
			// The current value must be a StringValue. Any other non-null value makes this cast
			// throw.
			String paramValue = ((StringValue)logonParamInfo.currentValue).getString();
			if(csParameter instanceof CSLogonParameterSelect)
			{
				// Select parameters may receive a display value. It is mapped to its key, and the
				// key is written back into logonParamInfo so both sides agree.
				if(((CSLogonParameterSelect)csParameter).needToConvert(paramValue))
				{
					paramValue = ((CSLogonParameterSelect)csParameter).getKeyValue(paramValue);
					logonParamInfo.currentValue = StringValue.fromString(paramValue);

				}
			}
			// The type compares with case, so only the exact text "Integer" gets numeric checking.
			if(csParameter.getType().equals("Integer"))
			{
				// isNumber accepts the empty string, so "" is kept as is and not replaced by a
				// default.
				if(isNumber(paramValue))
					csParameter.setValue(paramValue);
				else
				{
					// A non-numeric value falls back to the advancedPropsMap default for this ID,
					// or else "10". The fallback is also written back into logonParamInfo.
					if(advancedPropsMap.containsKey(csParameter.getID()))
					{
						csParameter.setValue(advancedPropsMap.get(csParameter.getID()));
						logonParamInfo.currentValue = StringValue.fromString(advancedPropsMap.get(csParameter.getID()));
					}
					else
					{
						String defaultValue = "10";
						csParameter.setValue(defaultValue);
						logonParamInfo.currentValue = StringValue.fromString(defaultValue);
					}

				}

			}
			else
				csParameter.setValue(paramValue);
		}
	}

	/**
	  * Converts between ParameterInfo and CS Parameter
	  */
	 public static com.torvevia.connectionserver.Parameter crParameterInfo2csParameter(
		 ParameterInfo  paramInfo)  throws DBException
	 {

		 com.torvevia.connectionserver.Parameter value=null;
		 // Output-only parameters fall through and return null. crParameterInfo2csParamerSet
		 // relies on that to leave them out of the set.
		 if (paramInfo.parameterDirection == ParameterDirection.input ||
			paramInfo.parameterDirection == ParameterDirection.inputOutput)
		 {
			  // Get the data passed in.
			  CrystalValue crystalValue = paramInfo.currentValue;
			  // The cases switch on the numeric ValueType code. Any code not listed throws,
			  // including output-only types that happen to reach here.
			  switch (paramInfo.dataType.value())
			  {
				  case 8:
				  {
					  if (crystalValue == null)
					  {
						  if (paramInfo.isNullable)
					 value = com.torvevia.connectionserver.Parameter.getInstance((Byte)null);
						  else
					 value = com.torvevia.connectionserver.Parameter.getInstance((byte)1);
					  }
					  else
					  {
						  // Booleans travel as a byte: true is 1 and false is 0. A null value that
						  // is not nullable also becomes 1.
						  byte byteValue = (byte)(((BooleanValue)crystalValue).getBoolean() ? 1 : 0);
					 value = com.torvevia.connectionserver.Parameter.getInstance(byteValue);
					  }
					  break;
				  }

				  case 0:
				  case 1:
				  case 2:
				  case 3:
				  case 4:
				  case 5:
						{
							if (crystalValue == null)
							{
								value = com.torvevia.connectionserver.Parameter.getInstance((Integer) null);
							}
							else
							{
								value = com.torvevia.connectionserver.Parameter
										.getInstance(((NumberValue) crystalValue).getInt());
							}
							break;
						}
				  case 6:
						{
							if (crystalValue == null)
							{
								value = com.torvevia.connectionserver.Parameter.getInstance((Double) null);
							}
							else
							{
								value = com.torvevia.connectionserver.Parameter
										.getInstance(((NumberValue) crystalValue).getDouble());
							}
							break;
						}
				  case 7:
				  case 16:
					  {
				   // Null support for decimal
				   if (crystalValue == null)
				   {
					value = com.torvevia.connectionserver.Parameter.getInstance((java.math.BigDecimal)null);
				   }
				   else
				   {
				  String formatedValue = ((NumericValue)crystalValue).toString();

					  // Takes the text NumericValue.toString() produces and drops its first two
					  // characters and its last one before parsing. BigDecimal rejects anything
					  // else that remains, so this depends on that exact layout.
					  String stringValue = formatedValue.substring(2, formatedValue.length() -1);
					  value = com.torvevia.connectionserver.Parameter.getInstance(new BigDecimal(stringValue));
				   }
				   break;
					  }
				  case 11:
				  case 13:
					  {
						  if (crystalValue == null)
						  {
							  value = com.torvevia.connectionserver.Parameter.getInstance((String)null,  paramInfo.fieldSize);
						  }
						  else
						  {
							  String strValue = ((StringValue)crystalValue).getString();
							  // The length passed on is at least one more than the string itself.
							  // With a fieldSize of 5 and "abcdef" (6 characters) this gives 7,
							  // and with a fieldSize of 20 it stays 20.
							  int maxLenght = paramInfo.fieldSize > strValue.length() ? paramInfo.fieldSize : (strValue.length()+1);
							  value = com.torvevia.connectionserver.Parameter.getInstance(strValue ,maxLenght);
						  }
						  break;
				   }
				  case 9:
					 {
								// Null support
								if (crystalValue == null)
								{
					value = com.torvevia.connectionserver.Parameter.getInstance((Date)null);
								}
								else
								{
				   value = com.torvevia.connectionserver.Parameter.getInstance(
										 ((DateValue)crystalValue).getJavaDate(), com.torvevia.connectionserver.SQLType.SQL_Date);
								}
								break;
						 }
				   case 10:
						{
								if (crystalValue == null)
								{
					value = com.torvevia.connectionserver.Parameter.getInstance((com.torvevia.connectionserver.CTime)null);
								}
								else
								{
									TimeValue time=(TimeValue)crystalValue;
									value = com.torvevia.connectionserver.Parameter.getInstance(
										new com.torvevia.connectionserver.CTime((short)time.getHours(),(short)time.getMinutes(),(short)time.getSeconds()));
								}
								break;
						}
					case 15:
					{
						if (crystalValue == null)
						{
							value = com.torvevia.connectionserver.Parameter
									.getInstance((Date) null);
						}
						else
						{
							value = com.torvevia.connectionserver.Parameter
									.getInstance(((DateTimeValue) crystalValue).getJavaDate(),
											com.torvevia.connectionserver.SQLType.SQL_TimeStamp);
						}
						break;
					}
				 case 17:
				  case 18:
					 {
								// Null support
								if (crystalValue == null)
								{
					value = com.torvevia.connectionserver.Parameter.getInstance((Long)null);
								}
								else
								{
				  value = com.torvevia.connectionserver.Parameter.getInstance(((NumberValue)crystalValue).getLong());
				   }
				   break;
					 }

				  // Not support yet
				  default:
				  {
					 throw new CrystalIllegalArgumentException("CrystalCommonRCI.RCI_REPLACEMENT_STRING",
						  "Unexpected parameter value type");
				  }
			   }
		 }
		return value;
	 }


	 /**
	  * Converts a list of ParameterInfo classes into a ParameterSet with each entry representing a CRC Parameter
	  * @param parameters the list of ParameterInfo instances
	  * @return ParameterSet representing a set of CRC Parameter values
	  */
	 public static com.torvevia.connectionserver.ParameterSet crParameterInfo2csParamerSet(List<ParameterInfo> parameters)
			throws DBException
	 {
		 com.torvevia.connectionserver.ParameterSet result = com.torvevia.connectionserver.ParameterSet.getInstance();
		 if (parameters.size() > 0)
		 {
			 for (ParameterInfo paramInfo : parameters)
			 {
				 com.torvevia.connectionserver.Parameter value = crParameterInfo2csParameter(paramInfo);
				 if (value != null)
				 {
					 result.add(value);
				 }
			 }
		 }
		 return result;
	 }



	 public static void fillExistingParameterValues(List<ICSLogonParameter> params,List<ParameterInfo> existingLogonProperties)
	 {

		 // With no existing properties nothing is touched, and params may then even be null.
		 if(existingLogonProperties==null || existingLogonProperties.isEmpty())
		 {
		 		return;
		 }

		 for (ICSLogonParameter csParameter : params)
		 {
			 // List parameters are matched through their children. The list container itself is
			 // never updated.
			 if(csParameter instanceof CSLogonParameterList)
			 {
				 ICSLogonParameter paramOfList;
				 Iterator iter = ((CSLogonParameterList)csParameter).getParameters().iterator();
				 while (iter.hasNext())
				 {
					 paramOfList = (ICSLogonParameter) iter.next();
					 ParameterInfo logonParamInfo = findParameterInfoByName(paramOfList.getID(),existingLogonProperties);
					 if (logonParamInfo != null)
					 {
						 updateLogonParameterValue(paramOfList,logonParamInfo);
					 }
				 }

			 }else
			 {
				 ParameterInfo logonParamInfo = findParameterInfoByName(csParameter.getID(),existingLogonProperties);
				 {
					 if (logonParamInfo != null)
					 {
						 updateLogonParameterValue(csParameter,logonParamInfo);
					 }
				 }
			 }
		  }
	 }

	/**
		 * <p>
		 * Gets the actual field size by checking against the value type.
		 * </p>
	  * <p> Passed in valueType can be scalar only. </p>
		 */
	public static int convertFromDFFieldSize(ValueType valueType, int dfFieldSize)
		 {
	  // A positive fixed size from the type takes precedence over dfFieldSize. Only types that
	  // report 0 use dfFieldSize, capped at MaxStringValueByteCount.
	  int valueSize = GetSizeForValueType(valueType);
			if (valueSize > 0)
			{
				return valueSize;
			}
			int result = dfFieldSize;

		// Limit the results to the maximum string size
		if (result > CSUtils.MaxStringValueByteCount)
		{
			result = CSUtils.MaxStringValueByteCount;
		}
		return result;
		}

	 /// <summary>
	 ///   Get number of bytes used to persist starting from 0x0.  For String/Ustring/Blob, this returns the
	 /// number of bytes *not* including the initial four-byte length.
	 /// </summary>

	public static int GetSizeForValueType(ValueType valueType)
	{
	   // This only runs when assertions are enabled. Otherwise non-scalar types fall to the
	   // default case and return 0.
	   assert valueType.isScalar();

	   if (valueType.isNumber())
	   {
			return NumberValue.GetMaxEncodedSize(valueType);
	}

		switch (valueType.value())
		{
		case 8:
			return BooleanValue.GetMaxEncodedSize();

		case 9:
			return DateValue.GetMaxEncodedSize();

		case 10:
			return TimeValue.GetMaxEncodedSize();

		case 7:
			return CurrencyValue.GetMaxEncodedSize();

		// fixed length but size depends on value
		case 11:
			return 0;

		case 14:
			// Integer.MAX_VALUE means no fixed bound for this type.
			return Integer.MAX_VALUE;
		case 15:
			return DateTimeValue.GetMaxEncodedSize();
		case 13:
		case 25:
			return MaxStringValueByteCount;
		// Faked by clients -> need to examine the actual size
		case 26:
				return 0;

		default:
			return 0;
		}
	}

	public final static int MaxStringValueCharCount = 65534;
	/**
	 * Two bytes per character: 65534 * 2 = 131070.
	 */
	public final static int MaxStringValueByteCount = 131070;

	 public static boolean isNumber(String value)
	 {
		 if(value!=null)
		 {
			 // The * also matches zero digits, so "" is a number here. Signs, spaces and decimal
			 // points are rejected.
			 Pattern p = Pattern.compile("^[0-9]*$");
			 return p.matcher(value).matches();
		 }
		 return false;
	 }


	 /**
	  * This is a public mutable static map. Changes made anywhere alter the defaults that
	  * updateLogonParameterValue falls back to.
	  */
	 public static final Map<String, String> advancedPropsMap = new HashMap<String, String>();

	 static
	 {
		 advancedPropsMap.put("POOL_MODE", "Pooling");
		 advancedPropsMap.put("POOL_TIME", "60");
		 advancedPropsMap.put("ARRAY_FETCH_SIZE", "10");
		 advancedPropsMap.put("ARRAY_BIND_SIZE", "10");
		 advancedPropsMap.put("LOG_TIMEOUT", "15");
	 }

    /**
     * Parses the first run of digits found in the string.
     */
    private static int getIntValue(String str) throws Exception
    {
        int r = 0;
        if(str == null||str.length() == 0)
        {
            return r;
        }
        StringBuffer bf = new StringBuffer();
        
        char c[] = str.toCharArray();
        // Digits are collected until the first non-digit after a run has started, so "a12b34"
        // gives 12. Overflow or an empty run makes parseInt throw.
        for(int i = 0; i < c.length; i++)
        {
            if(c[i] >= '0' && c[i] <= '9')
            {
                bf.append(c[i]);
                continue;
            }
            if(bf.length() != 0)
            {
                break;
            }
        }

        try{
            r = Integer.parseInt(bf.toString());
        }
        catch(Exception e)
        {
            throw e;
        }
        return r;
    }

}
