package com.torvevia.visualization.common.internal;

import java.lang.reflect.Array;

/**
 * Builds hash codes field by field: hash(seed, field) folds one field into the running result.
 * Arrays are hashed by their elements, nested arrays included, so that they agree with equals
 * methods that compare arrays element by element.
 */
public final class HashCodeHelper
{
	private static final int PRIME = 37;

	private HashCodeHelper()
	{
	}

	public static int hash( int seed, boolean value )
	{
		return PRIME * seed + ( value ? 1 : 0 );
	}

	public static int hash( int seed, char value )
	{
		return PRIME * seed + value;
	}

	public static int hash( int seed, int value )
	{
		return PRIME * seed + value;
	}

	public static int hash( int seed, long value )
	{
		return PRIME * seed + (int) ( value ^ ( value >>> 32 ) );
	}

	public static int hash( int seed, float value )
	{
		return hash( seed, Float.floatToIntBits( value ) );
	}

	public static int hash( int seed, double value )
	{
		return hash( seed, Double.doubleToLongBits( value ) );
	}

	public static int hash( int seed, Object value )
	{
		int result = seed;
		if ( value == null )
		{
			result = hash( result, 0 );
		}
		else if ( value.getClass().isArray() )
		{
			int length = Array.getLength( value );
			for ( int i = 0; i < length; i++ )
			{
				result = hash( result, Array.get( value, i ) );
			}
		}
		else
		{
			result = hash( result, value.hashCode() );
		}
		return result;
	}
}
