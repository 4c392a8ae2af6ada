package com.dranetor.reports.common.value;

import java.util.Comparator;

/**
 * Represents an array of binary data
 */
public abstract class BinaryValue extends ComparableValue implements Comparable
{
	/** The binary singleton for empty (zero-length, not null) values */
	public static final BinaryValue EMPTY = BinaryValue.create(new byte[0]);


	/**
	 * Creates a binary value backed by the given array.  If the array is modified,
	 * the value of this object will change as well.
	 */
	public static BinaryValue create(final byte[] value)
	{
		// use createReference to share as much as possible
		return BinaryValue.createReference(value);
	}


	/**
	 * Creates a binary value for the given byte array
	 * 
	 * @param value byte array
	 * @return binary value instance
	 */
	public static BinaryValue createReference(final byte[] value)
	{
		// A null array gives null, not EMPTY; every empty array maps to one shared instance.
		if (value == null)
		{
			return null;
		}
		else if (value.length == 0)
		{
			return SharedBytesValue.EMPTY2;
		}
		else
		{
			// The caller's array is kept as is, so later writes to it change this value, its
			// ordering and its hash.
			return new SharedBytesValue(value);
		}
	}


	/**
	 * Creates a binary value for the given byte array, copying the byte array so
	 * that the original array may be modified without effecting this value.
	 * 
	 * @param value the array to copy
	 * @return binary value of copy of the array
	 */
	public static BinaryValue createCopy(final byte[] value)
	{
		if (value == null)
		{
			return null;
		}
		else if (value.length == 0)
		{
			return CopyBytesValue.EMPTY3;
		}
		else
		{
			// The constructor clones the array, so the caller may reuse it.
			return new CopyBytesValue(value);
		}
	}


	/**
	 * Returns the number of bytes in this value
	 * 
	 * @return length
	 */
	public abstract int length();


	/**
	 * Returns the bytes of this value, either the backing array itself or a
	 * copy of it, depending on the implementation.
	 * 
	 * @return byte array
	 * @throws CloneNotSupportedException if cloning is not supported (unlikely)
	 */
	public abstract byte[] getBytes() throws CloneNotSupportedException;


	/**
	 * Returns a portion of the byte array for this value
	 * 
	 * @param from start index
	 * @param to end index
	 * @return byte array
	 */
	public abstract byte[] copyRange(final int from, final int to);


	/**
	 * Returns the byte at the given index
	 * @param i zero-based index
	 * @return byte at specified index
	 */
	public abstract byte byteAt(final int i);


	public final ValueType getValueType()
	{
		return ValueType.BLOB_TYPE;
	}


	public boolean equals(Object o)
	{
		// Equality needs another binary value with equal bytes.
		if (!(o instanceof BinaryValue))
			return false;

		return compareTo(o) == 0;
	}


	public int compareTo(Object o)
	{
		if (o == this)
			return 0;

		// shorter before longer:
		int result = compareInts(this.length(), ((BinaryValue) o).length());
		// Length decides first, so {9} sorts before {0, 0}.
		if (result != 0)
			return result;

		// pairs elements in order:
		for (int i = 0; i < this.length(); i++)
		{
			// byteAt gives signed bytes, so 0x80 enters as -128 and sorts before 0x01.
			result = compareInts(this.byteAt(i), ((BinaryValue) o).byteAt(i));
			if (result != 0)
				return result;
		}

		// all equal:
		return 0;
	}


	public int compareTo(Object o, Comparator comparator)
	{
		// The comparator is ignored.
		return compareTo(o);
	}



	/**
	 * Binary value that shares the actual backing byte array so that changes
	 * in the array may in fact change the value.
	 */
	private static class SharedBytesValue extends AbstractBytesValue
	{
		private static final SharedBytesValue EMPTY2 = new SharedBytesValue(new byte[0]);


		private SharedBytesValue(byte[] value)
		{
			super(value, false);
		}


		public byte[] getBytes() throws CloneNotSupportedException
		{
			// Hands out the backing array itself; writes through it change this value.
			return super.getBytesCopy(false);
		}
	}


	/**
	 * Binary value that copies the actual backing byte array so that changes
	 * to the original array do not change the value.  Returns a copy
	 * of the original byte array when asked for <code>getBytes()</code>.
	 */
	private static class CopyBytesValue extends AbstractBytesValue
	{
		private static final CopyBytesValue EMPTY3 = new CopyBytesValue(new byte[0]);


		private CopyBytesValue(byte[] value)
		{
			super(value, true);
		}


		public byte[] getBytes() throws CloneNotSupportedException
		{
			// Each call returns a fresh clone, so callers cannot change this value.
			return super.getBytesCopy(true);
		}
	}


	/**
	 * Abstract subclass that implements some fo the abstract mehtods but which
	 * can either share or copy the underlying byte array.
	 */
	private static abstract class AbstractBytesValue extends BinaryValue
	{
		/** The actual backing byte array */
		final byte[] bytes;


		/**
		 * Subclass constructor
		 * 
		 * @param value byte[] array
		 * @param shouldCopy a flag indicating whether the array should be
		 * 		copied before being assigned to the internal field or not
		 */
		private AbstractBytesValue(final byte[] value, final boolean shouldCopy)
		{
			// The clone is taken once, here. The factories return null for a null array before
			// this point is reached.
			this.bytes = shouldCopy ? (byte[]) value.clone() : value;
		}


		public int length()
		{
			return this.bytes.length;
		}


		public byte[] getBytesCopy(final boolean shouldCopy) throws CloneNotSupportedException
		{
			if (shouldCopy)
				return (byte[]) this.bytes.clone();
			else
				return this.bytes;
		}


		public byte[] copyRange(final int from, final int to)
		{
			// Bounds work as in String.substring: from runs 0..to, to runs up to the length, and
			// from == to gives an empty array. For length 5, copyRange(1, 4) returns the bytes at
			// 1, 2 and 3.
			if (from < 0)
				throw new IndexOutOfBoundsException("beginIndex is less than zero");
			if (to > this.bytes.length)
				throw new IndexOutOfBoundsException("endIndex is greater than the length.");
			if (from > to)
				throw new IndexOutOfBoundsException("beginIndex is greater than endIndex");

			final int newLen = to - from;
			final byte[] newbytes = new byte[newLen];

			for (int i = 0; i < newLen; ++i)
			{
				newbytes[i] = this.bytes[from + i];
			}
			return newbytes;
		}


		public byte byteAt(final int i)
		{
			// An index outside 0..length-1 throws ArrayIndexOutOfBoundsException.
			return this.bytes[i];
		}


		public int hashCode()
		{
			// Built from the signed bytes, so for a shared array the hash changes when the array
			// is written.
			int h = 17;
			for (int i = 0; i < this.length(); i++)
				h = 37 * h + (int) this.byteAt(i);
			return h;
		}


		public String toString()
		{
			final StringBuffer out = new StringBuffer();
			final int length = this.length();
			// The bytes {1, -2} print as "b((1)(-2))".
			out.append("b(");
			for (int i = 0; i < length; ++i)
			{
				out.append("(");
				out.append(Integer.toString((int) this.byteAt(i)));
				out.append(")");
			}
			out.append(")");
			return out.toString();
		}
	}
}
