package com.dranetor.common.keycode;

import java.util.BitSet;
import java.util.HashMap;

/**
 * The BitString class holds the bits of a key in a Java BitSet.
 *
 */
class BitString
{
	// The maximum size in bits
	public final int bitCapacity = 5 * 30;

	// The number of groups
	public final int groupCount = bitCapacity / 5;

	// The bit storage.
	private BitSet bitSet = new BitSet( bitCapacity * 5 / 3 );

	// The conversion alphabet, which omits I, L, O and Q
	private static final char alphabet [] =
	{
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K',
		'M', 'N', 'P', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
		'Y', 'Z'
	};

	// Holds the map needed to convert with the alphabet.
	// Note we also map the characters I, L, O and Q.
	private static final HashMap charValues;
	static
	{
		charValues = new HashMap();

		// Map each character to its own numeric value
		for ( int i = 0; i < 32; ++i)
		{
			Integer value = new Integer( i );
			charValues.put(new Character(alphabet[i]), value );
			charValues.put( new Character(Character.toLowerCase(alphabet[i])), value );
		}

		// Map I and L to one, and O and Q to zero
		Integer zero = new Integer( 0 );
		Integer one  = new Integer( 1 );
		charValues.put(new Character('I'), one);
		charValues.put(new Character('i'), one);
		charValues.put(new Character('L'), one);
		charValues.put(new Character('l'), one);
		charValues.put(new Character('O'), zero);
		charValues.put(new Character('o'), zero);
		charValues.put(new Character('Q'), zero);
		charValues.put(new Character('q'), zero);
	}

	/**
	 * Clear all the bits
	 */
	private void clearBits()
	{
		for ( int i=0; i < bitSet.size(); i++ )
			bitSet.clear(i);
	}

	/**
	 * Set the bit specified by index
	 */
	private void setBit(int index, boolean value)
	{
		if ( value )
			bitSet.set( index );
		else
			bitSet.clear( index );
	}


	// Constructors
	public BitString() { clearBits(); }
	public BitString( String key ) throws KeycodeException { parseKey( key ); }

	/**
	 * Make a bunch of bits into a long.
	 * <p>The bit at the highest index becomes the most significant bit; the
	 * number of bits is given by the <code>bitCount</code> parameter.
	 */
	long readBits( int offset, int bitCount )
	{
		// Read from the highest bit down to the offset.
		long result=0;
		int bd = offset + bitCount;

		while ( bitCount-- != 0 )
		{
			result <<= 1;
			result |= bitSet.get(--bd) ? 1 : 0;
		}

		return result;
	}

	/**
	 * Write a value into the bits
	 */
	boolean writeBits( int offset, int bitCount, long value )
	{
		// Check for overflow
		if ( value >= (1 << bitCount) )
			return false;

		// Write the value from its lowest bit upwards, starting at the offset.
		// Returns false once the capacity is reached.
		while ( bitCount-- != 0 )
		{
			setBit( offset, (value & 1) == 1L );

			if ( ++offset >= bitCapacity )
				return false;

			value >>= 1;
		}

		return true;
	}
	
	/**
	 * Compare the bits between two bit strings
	 */
	boolean sameBits( BitString other )
	{
		return bitSet.equals( other.bitSet );
	}

	/**
	 * Parse a key string. This builds the bit string from the key characters.
	 */
	void parseKey( String key ) throws KeycodeException
	{
		clearBits();

		// Scan each character
		int position = 0;
		for ( int i=0; i< key.length(); ++i )
		{
			char c = key.charAt(i);

			Object value     = charValues.get( new Character(c) );

			Integer integer;
			if ( value == null || (integer=(Integer)value) == null)
			{
				// Is this a separator?
				if ( (c == '-') || (c == ' ') )
				{
					// Yes! Just ignore.
				}
				else
				{
					throw new KeycodeException.InvalidKeyException();
				}
			}
			else
			{
				// Convert the value to bits
				int v = integer.intValue();
				writeBits( position, 5, v );

				// Move on to the next position
				position += 5;
			}
		}
	}
}
