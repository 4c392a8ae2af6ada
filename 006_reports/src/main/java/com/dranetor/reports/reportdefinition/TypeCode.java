/*
 * Defines ten int codes, 0 to 9, each paired with one shared TypeCode instance. fromCode maps a
 * code to its shared instance, so instances for codes 0 to 9 can be compared by reference, and
 * getCode returns the int. The constructor is private, so new instances are created only here and
 * in fromCode.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Class providing type constants
 * 
 */
public class TypeCode
{
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	
    
	public static final TypeCode INSTANCE_0 = new TypeCode(TypeCode.CODE_0);
	public static final TypeCode INSTANCE_1 = new TypeCode(TypeCode.CODE_1);
	public static final TypeCode INSTANCE_2 = new TypeCode(TypeCode.CODE_2);
	public static final TypeCode INSTANCE_3 = new TypeCode(TypeCode.CODE_3);
	public static final TypeCode INSTANCE_4 = new TypeCode(TypeCode.CODE_4);
	public static final TypeCode INSTANCE_5 = new TypeCode(TypeCode.CODE_5);
	public static final TypeCode INSTANCE_6 = new TypeCode(TypeCode.CODE_6);
	public static final TypeCode INSTANCE_7 = new TypeCode(TypeCode.CODE_7);
	public static final TypeCode INSTANCE_8 = new TypeCode(TypeCode.CODE_8);
	public static final TypeCode INSTANCE_9 = new TypeCode(TypeCode.CODE_9);
	
	/**
	 * The initializer value is always overwritten by the constructor.
	 */
	private int code = TypeCode.CODE_0;
	
	
	private TypeCode(int code)
	{
		this.code = code;
	}
	
    /**
     * 
     * @param inCode TypeCode value, one of CODE_XX
     * @return Singleton 
     */
    public static final TypeCode fromCode(int inCode) 
    {
     	// Each code from 0 to 9 returns its preallocated instance, so repeated calls with the same
     	// code yield the same object.
     	switch ( inCode )
        {
 	    	case  TypeCode.CODE_0:	
            	return INSTANCE_0;
	    	case  TypeCode.CODE_1:	
            	return INSTANCE_1;
	    	case  TypeCode.CODE_2:	
            	return INSTANCE_2;
	    	case  TypeCode.CODE_3:	
            	return INSTANCE_3;
	    	case  TypeCode.CODE_4:	
            	return INSTANCE_4;
	    	case  TypeCode.CODE_5:	
            	return INSTANCE_5;
	    	case  TypeCode.CODE_6:	
            	return INSTANCE_6;
	    	case  TypeCode.CODE_7:	
            	return INSTANCE_7;
	    	case  TypeCode.CODE_8:	
            	return INSTANCE_8;
	    	case  TypeCode.CODE_9:	
            	return INSTANCE_9;
                
	    	// For any other code the assertion fires. If execution continues, a new unshared
	    	// instance is returned, which never equals any INSTANCE_ field by reference.
	    	default:
                Assertions.check(false);
                return new TypeCode(inCode);
        }
    }

    
	/**
	 * 
	 * @return TypeCode value, one of CODE_XX
	 */
	public int getCode() 
    {
		return code;
	}
}
