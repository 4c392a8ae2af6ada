package com.dranetor.reports.common.io;

/** This enumeration specifies the byte order of an encoded value.
 * It is used when reading or writing binary values to a data source
 * (for instance a disk file or a memory buffer).
 * Various CPU architectures use different byte orders. By default,
 * numbers are encoded within a data stream
 * using the little-endian (LSB1st) ordering.
 */
public final class Endian
{

  /** This value is the code of the "little-endian" byte order.
   */
  public static final int LITTLE_ENDIAN_CODE = 0;

  /** This value is the code of the "big-endian" byte order.
   */
  public static final int BIG_ENDIAN_CODE = 1;

  /** The little-endian byte order singleton
   */
  public static final Endian LITTLE = new Endian(LITTLE_ENDIAN_CODE);

  /** The big-endian byte order singleton
   */
  public static final Endian BIG = new Endian(BIG_ENDIAN_CODE);

  /** This method returns the value associated with this byte order.
   * @return an integer value identifying the byte order.
   */
  public int getValue()
  {
    return this.value;
  }

  /** This method associates an {@link Endian} object with a code representing
   * the type of byte order.
   * @param value the type of byte order to represent.
   * Typically, a value returned by  a data stream, during serialization.
   * @return the {@link Endian} object associated with the specified value.
   */
  public static final Endian fromValue(int value)
  {
    // Codes 0 and 1 map to the shared singletons, so callers may compare them with ==.
    Endian x;
    switch (value)
    {
    case LITTLE_ENDIAN_CODE:
      x = LITTLE;
      break;
    case BIG_ENDIAN_CODE:
      x = BIG;
      break;
    default:
      // With assertions disabled, an unknown code yields a fresh instance that equals neither
      // LITTLE nor BIG; the writers therefore handle it as big-endian, and the reader assembles it
      // without the little-endian swap.
      assert (false);
      x = new Endian(value);
    }
    return x;
  }

  /** This method returns a string description of the endianess.
   * @return a string description of the endianess.
   * It basically returns <code>LittleEndian</code> or <code>BigEndian</code>.
   */
  @Override
  public final String toString()
  {
    String retString = "unknown";
    switch (value)
    {
    case LITTLE_ENDIAN_CODE:
      retString = "LittleEndian";
      break;
    case BIG_ENDIAN_CODE:
      retString = "BigEndian";
      break;
    default:
      retString = "unknown";
    }
    return retString;
  }
  
  // Private members
  private Endian(int value)
  {
    // The constructor is private, so the only instances are the two singletons and whatever
    // fromValue creates for unknown codes.
    this.value = value;
  }
  
  private final int value;

}
