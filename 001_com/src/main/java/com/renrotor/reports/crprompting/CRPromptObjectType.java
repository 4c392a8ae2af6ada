/*
 * Closed set of six prompt object kinds, each a shared instance holding an int code. The codes
 * give names for XML through toString and fromString, and two of them map to and from the common
 * PromptObjectType. The constructor is private and only the six constants exist, so these
 * instances can be compared by identity. toString always yields one of six names, and fromString
 * turns each name back into the same instance, for example "LOVDS" back to lovds.
 */
package com.renrotor.reports.crprompting;

import com.renrotor.prompting.objectmodel.common.PromptObjectType;

public class CRPromptObjectType
{
	
	/**
	 * These int codes match the codes given to the six instances below and the literal case labels
	 * used in the switches.
	 */
	public static final int promptGroupCode = 0;
	public static final int lovdsCode = 1;
	public static final int parameterCode = 2;
	public static final int valuesCode = 3;
	public static final int lovNetworkCode = 4;
	public static final int crLovdsCode = 5;
	public static final CRPromptObjectType promptGroup = new CRPromptObjectType(0);
	public static final CRPromptObjectType lovds = new CRPromptObjectType(1);
	public static final CRPromptObjectType parameter = new CRPromptObjectType(2);
	public static final CRPromptObjectType values = new CRPromptObjectType(3);
	public static final CRPromptObjectType lovNetwork = new CRPromptObjectType(4);
	public static final CRPromptObjectType crLovds = new CRPromptObjectType(5);
	private int code;
	
	private CRPromptObjectType(int i)
	{
		code = i;
	}
	
	public int getCode()
	{
		return code;
	}
	
	public String toString()
	{
		String result;
		switch(code)
		{
		case 0:
			result = "PromptGroup";
			break;

		case 1:
			result = "LOVDS";
			break;

		case 2:
			result = "Parameter";
			break;

		case 3:
			result = "Values";
			break;

		case 4:
			result = "LOVNetwork";
			break;

		case 5:
			result = "CRLOVDS";
			break;

		default:
			result = "";
			break;
		}
		return result;
	}
	
	/**
	 * Package-private reverse of toString. Matching is exact and case-sensitive, an unknown name
	 * throws IllegalArgumentException, and a null name throws NullPointerException from the equals
	 * call.
	 */
	static CRPromptObjectType fromString(String val)
	{
        CRPromptObjectType result;
        if(val.equals("Parameter"))
            result = parameter;
        else
        if(val.equals("PromptGroup"))
            result = promptGroup;
        else
        if(val.equals("LOVDS"))
            result = lovds;
        else
        if(val.equals("Values"))
            result = values;
        else
        if(val.equals("LOVNetwork"))
            result = lovNetwork;
        else
        if(val.equals("CRLOVDS"))
            result = crLovds;
        else
            throw new IllegalArgumentException();
        return result;
	}
	
	 /**
	  * Only LOVNetwork (code 4) and CRLOVDS (code 5) have a common counterpart; the other four
	  * kinds return null.
	  */
	 public PromptObjectType toPromptObjectType()
	{
		PromptObjectType result;
		switch(getCode())
		{
		case 4:
			result = PromptObjectType.LOV_NETWORK;
			break;

		case 5:
			result = PromptObjectType.LOV_DS;
			break;

		default:
			result = null;
			break;
		}
		return result;
	}
	 
	 /**
	  * Switches on the raw value of objType, so value 0 gives lovNetwork, value 1 gives crLovds
	  * and any other value gives null. A null objType throws NullPointerException.
	  */
	 public static CRPromptObjectType fromObjectType(PromptObjectType objType)
	{
		CRPromptObjectType result;
		switch(objType.getValue())
		{
		case 0:
			result = lovNetwork;
			break;

		case 1:
			result = crLovds;
			break;

		default:
			result = null;
			break;
		}
		return result;
	}
	
}
