package com.dranetor.common.keycode;

import java.util.GregorianCalendar;

/**
 * Implementation of the KeyDecoder interface.
 */
class KeyDecoderImpl implements KeyDecoder
{
	// The key data.
	private String          keyText;
	private BitString       bits;

	// Identifiers for the structure fields
	private static final int productType      =  0;
	private static final int keyFormat        =  1;
	private static final int productLevel     =  2;
	private static final int trialFlag        =  3;   // set for key formats 1, 3 and 5
	private static final int dayBase          =  4;   // derived from the payload of format 4 keys
	private static final int monthOffset      =  5;   // derived from the payload of format 4 keys
	private static final int seatCount        =  6;
	private static final int edition          =  7;
	private static final int majorVersion     =  8;
	private static final int minorVersion     =  9;
	private static final int buildNumber      = 10;
	private static final int specialExpiry    = 11;
	private static final int featureSet       = 12;
	private static final int featureMask      = 13;
	private static final int payload          = 14;
	private static final int checksum         = 15;
	private static final int maxPatch         = 16;
	private static final int groupA           = 17;
	private static final int groupB           = 18;
	private static final int reservedG        = 19;
	private static final int reservedC        = 20;
	private static final int reservedL        = 21;
	private static final int keyMode          = 22;
	private static final int variantFlag      = 23;   // copy of the key format
	private static final int expiryDate       = 24;
	private static final int expiryFlag       = 25;
	private static final int reserved26       = 26;
	private static final int slotIndex        = 27;
	private static final int checksumLength   = 28;   // first field present only in the long format

	// Further fields present only in the long format
	private static final int reservedH        = 29;
	private static final int reservedO        = 30;
	private static final int reservedL31      = 31;
	private static final int reserved32       = 32;
	private static final int reserved33       = 33;
	private static final int reserved34       = 34;
	private static final int reserved35       = 35;
	private static final int reserved36       = 36;
	private static final int reserved37       = 37;
	private static final int reserved38       = 38;
	private static final int reserved39       = 39;
	private static final int reserved40       = 40;
	private static final int reserved41       = 41;
	private static final int reserved42       = 42;
	private static final int reserved43       = 43;
	private static final int legacyChecksumLength = 28;	// fields covered by the short-format checksum
	private static final int dataLength       = 44;	// number of field slots; also the fields covered
													// by the long-format checksum

	// The values themselves
	private int [] values = new int [ dataLength ];

	// Fields in short format in ascending bit order
	static final int [][] shortTable = {
		//  Field              size
		    {keyMode,              5},
		    {productType,          6},
		    {productLevel,         8},
		    {reservedL,            1},
		    {keyFormat,            4},
		    {seatCount,            4},
		    {edition,              1},
		    {slotIndex,            3},
		    {reservedC,            1},
		    {expiryDate,          14},
		    {featureSet,           1},
		    {featureMask,         10},
		    {payload,             27},
		    {checksum,            10}
	};

	// Fields in long format in ascending bit order
	static final int [][] longTable = {
		//  Field              size
		    {keyMode,              5},
		    {productType,          6},
		    {productLevel,         8},
		    {reservedL,            1},
		    {keyFormat,            4},
		    {seatCount,            4},
		    {edition,              1},
		    {slotIndex,            3},
		    {reservedC,            1},
		    {expiryDate,          14},
		    {featureSet,           1},
		    {featureMask,         10},
		    {checksumLength,       1},
			{reservedH,            1},
		    {reservedO,            1},
		    {reservedL31,          1},
		    {reserved32,           1},
		    {reserved33,           1},
		    {reserved34,           1},
		    {reserved35,           1},
			{reserved36,           1},
			{reserved37,           1},
			{reserved38,           1},
			{reserved39,           1},
			{reserved40,           1},
			{reserved41,           1},
			{reserved42,           1},
			{reserved43,           1},
		    {payload,             27},
		    {checksum,            10}
	};

	// Public properties

	/**
	 * Method to retrieve a property of the key.
	 *
	 * @param property the property id to retrieve.
	 * @return an Integer field value, a Date for the expiry date, or null if the property does not belong to this key.
	 */
	public Object GetProperty(int property) throws KeycodeException
	{
		Object result;
		switch ( property )
		{
		case 1:
			result = new Integer(values[productType]);
			break;

		case 2:
			result = new Integer(values[keyFormat]);
			break;

		case 3:
			result = new Integer(values[productLevel]);
			break;

		case 4:
			result = new Integer(values[slotIndex]);
			break;

		case 5:
			result = new Integer(values[expiryDate]);
			break;

		case 6:
			result = new Integer(values[seatCount]);
			break;

		case 7:
			// Is there an expiry date?
			if ( values[keyFormat] != 4 )
			{
				result = null;
			}
			else
			{
				// Get the key code from the first five bits
				int keyCode = (int) bits.readBits( 0, 5 );

				// Calculate the base month in months since 1999
				int baseMonth = 55;

				if ( keyCode == 10 ) baseMonth = 34;
				if ( keyCode ==  9 ) baseMonth = 10;
				if ( keyCode ==  8 ) baseMonth =  0;

				// Get the expiry date, in months from the base month
				int months = baseMonth + 9 + values[monthOffset];

				// Split into years since 1999 and month of year
				int year = months / 12;
				int month1to12 = months % 12;
				if ( month1to12 == 0 )
				{
					month1to12 = 12;
					year --;
				}

				// First day of that month
				GregorianCalendar gc = new GregorianCalendar( 1999+year, month1to12-1, 1/*1st day of month*/ );

				result = gc.getTime();
			}
			break;

		case 8:
			result = new Integer(values[payload]);
			break;

		case 9:
			result = new Integer(values[featureMask]);
			break;

		default:
			result = null;
		}

		return result;
	}

	/**
	 * Method to retrieve a property as an integer
	 *
	 * @param property the property id to retrieve.
	 * @return the int value of the property. The property must be an integer property of this key.
	 */
	public int GetIntProperty(int property) throws KeycodeException
	{
		return ((Integer) GetProperty(property)).intValue();
	}

	/**
	 * Method to clear the value. Use the SetKey( String key ) method to set a new key value.
	 */
	public void Clear()
	{
		bits = null;
	}

	/**
	 * Method to decode a key value.
	 *
	 * @param key The key value.
	 * @throws KeycodeException is thrown if the key is malformed or invalid.
	 */
	public void SetKey( String key ) throws KeycodeException
	{
		// Reject keys made only of digits and dashes
		boolean onlyNumericChars = true;
		for( int i=0; i< key.length(); i++ )
		{
			char c = key.charAt(i);
			if ( (c != '-') && (c < '0' || c > '9') )
			{
				onlyNumericChars = false;
				break;
			}
		}

		if ( onlyNumericChars )
		{
			throw new KeycodeException.MalformedKeyException();
		}

		// Convert the key value into bits so that we can unpack it.
		bits = new BitString( key );

		// Unpack the key data
		unpackFields();
	}

	/**
	 * Used to unpack the fields of the keycodes.
	 */
	void unpackFields() throws KeycodeException
	{
		int [][] table = null;

		// Get the key code from the first five bits
		int keyCode = (int) bits.readBits( 0, 5 );

		// Select the field table by key format
		if (keyCode== 10) table = shortTable;
		else
		if (keyCode== 11) table = longTable;
		else {
			throw new KeycodeException.MalformedKeyException();
		}

		// Dissect the bytes
		int scan = 0;
		for ( int i=0 ; i < table.length; i++ )
		{
			values[ table[i][0] ] = (int) bits.readBits( scan, table[i][1] );
			scan += table[i][1];
		}

		// Update the expiry flag if necessary
		if ( values[expiryDate] == 16383 )
		{
			values[expiryDate] = Integer.MAX_VALUE;
			values[expiryFlag] = 1;
		}

		// Format 4 keys carry further fields in the payload
		if ( values[keyFormat] == 4 )
		{
			values[dayBase]       =   (values[payload] & 31) * 15;
			values[payload]     >>>=  5;
			values[monthOffset] = values[payload] & 63;
			values[payload]     >>>=  6;
		}

		// Keep a copy of the key format
		values[variantFlag] = values[keyFormat];

		// Validate the checksum: it covers the field values with the checksum
		// field zeroed; long keys include their extra fields.
		int len = (values[keyMode] == 11) ? dataLength : legacyChecksumLength;

		int crc                = values[checksum];
		values[checksum]       = 0;
		int calculatedChecksum = Crc32Calc.crcOfInts(values,len) & 1023;

		if ( crc != calculatedChecksum )
			throw new KeycodeException.InvalidKeyException();
		values[checksum]       = crc;

		// Now copy the expiry date fields to the location selected by
		// the product type or the slot index.
		if ( values[productType] == 0x17 )
			values[specialExpiry]  = values[expiryDate];
		else
			switch( values[slotIndex] )
			{
			case 0:
				values[majorVersion] = values[expiryDate];
				values[maxPatch    ] = values[expiryFlag];
				break;
			case 1:
				values[buildNumber] = values[expiryDate];
				values[groupB     ] = values[expiryFlag];
				break;
			case 2:
				values[minorVersion] = values[expiryDate];
				values[groupA      ] = values[expiryFlag];
				break;
			}

		// Set the trial flag
		if (values[keyFormat]==0x1 || values[keyFormat]==0x3 || values[keyFormat]==0x5) values[trialFlag] = 1;

	}

}
