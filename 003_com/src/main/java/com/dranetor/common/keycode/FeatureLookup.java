/*
 * Builds the feature layout for one product code from the static KeycodeTable.entries array.
 * getFeatureEntries finds the first row whose productId matches and takes the run of consecutive
 * matching rows, so a product's rows must sit next to each other; rows after a gap are not
 * returned. Each row becomes a FeatureEntry that either holds a fixed literal value or names a bit
 * field to read from a key. An unknown product code raises InvalidKeyException.
 */
package com.dranetor.common.keycode;

import java.util.ArrayList;
import java.util.List;

public class FeatureLookup
{

	public FeatureLookup()
	{
		super();
	}

	/**
	 * The class is a non-static inner class, so each instance is tied to a FeatureLookup;
	 * getFeatureEntries builds them from its own instance.
	 */
	public class FeatureEntry {
		public String name;
		public int kind;
		public long literal;
		public int bitOffset;
		public int bitLength;
		public int format;
		public int status;
		/**
		 * When set, a bit field whose bits are all ones is reported as no value; the decoder turns
		 * it into Integer.MAX_VALUE.
		 */
		public boolean nullIfAllOnes;

		public static final int KIND_LITERAL = 1;
		public static final int KIND_BITS = 2;

		public static final int KIND_BITS_ALT = 2;

		public static final int TYPE_NUMBER = 1;
		public static final int TYPE_FLAG = 5;
		public static final int TYPE_STRING = 3;
		public static final int TYPE_BOOLEAN = 4;
		public static final int TYPE_DATE = 6;
		public static final int TYPE_DURATION = 7;

		public static final int STATUS_OK = 1;
		public static final int STATUS_WARN = 2;
		public static final int STATUS_ERROR = 3;

		/**
		 * The constructor validates the codes and throws IndexOutOfBoundsException if the kind is
		 * not literal or bits, the format is not 2 or one of the TYPE_ constants, or the status is
		 * not one of the three STATUS_ values.
		 */
		public FeatureEntry(String name, int kind, long literal, int bitOffset, int bitLength, int format, int status, boolean nullIfAllOnes)
		{
			if (kind != KIND_LITERAL && kind != KIND_BITS) {
				throw new IndexOutOfBoundsException();
			}
			if (format != 2 && format != TYPE_NUMBER && format != TYPE_FLAG && format != TYPE_STRING && format != TYPE_BOOLEAN
					&& format != TYPE_DATE && format != TYPE_DURATION) {
				throw new IndexOutOfBoundsException();
			}
			if (status != STATUS_OK && status != STATUS_ERROR && status != STATUS_WARN) {
				throw new IndexOutOfBoundsException();
			}
			this.name = name;
			this.kind = kind;
			this.literal = literal;
			this.bitOffset = bitOffset;
			this.bitLength = bitLength;
			this.format = format;
			this.status = status;
			this.nullIfAllOnes = nullIfAllOnes;
		}


	}


	public final List getFeatureEntries(long productCode) throws KeycodeException
	{
		int start;
		int end;

		for (start = 0; start < KeycodeTable.entries.length; start++) {
			if (KeycodeTable.entries[start].productId == productCode) {
				break;
			}
		}

		// If the scan ran past the end, no row matched the code.
		if (start == KeycodeTable.entries.length) {
			throw new KeycodeException.InvalidKeyException();
		}

		// The second scan stops at the first row with a different productId, so end is exclusive
		// and end - start is the number of rows.
		for (end = start; end < KeycodeTable.entries.length; end++) {
			if (KeycodeTable.entries[end].productId != productCode) {
				break;
			}
		}

		List list = new ArrayList(end - start);

		for (int k = start; k < end; k++) {
			KeycodeTable.KeycodeEntry ke = KeycodeTable.entries[k];
			// entries without a bit length carry a literal value
			FeatureEntry fe = new FeatureEntry(ke.productName,
					((ke.minorVersion == 0) ? FeatureEntry.KIND_LITERAL : FeatureEntry.KIND_BITS),
					ke.patchLevel, ke.majorVersion, ke.minorVersion, ke.count, ke.expiryDays, ke.enabled);
			list.add(fe);
		}
		return list;
	}
}
