package com.jalrolor.sdk.occa.report.application;

/**This class represents the object type flag values.
 */
final class ObjectTypeFlag {
	/**
	 * The code values are the single bits 1, 2 and 4, plus 0 for none. Each has exactly one shared
	 * instance.
	 */
	public static final int VALUE_NONE = 0x0;
    public static final int VALUE_ONE = 0x01;
    public static final int VALUE_TWO = 0x02;
    public static final int VALUE_FOUR = 0x04;
	public static final ObjectTypeFlag NONE = new ObjectTypeFlag(VALUE_NONE);

    public static final ObjectTypeFlag ONE = new ObjectTypeFlag(VALUE_ONE);
	public static final ObjectTypeFlag TWO = new ObjectTypeFlag(VALUE_TWO);
	public static final ObjectTypeFlag FOUR = new ObjectTypeFlag(VALUE_FOUR);
	private int code = 0;
	/**
	 * Constructor
     */
	private ObjectTypeFlag(int value) {
        super();
		code = value;
	}
	/**
     * Returns the ObjectTypeFlag for the code value passed in.
     * @param value the code value.
     * @return The object defined by the code passed in.
     */
	public static final ObjectTypeFlag fromCode(int value) {
		ObjectTypeFlag returnVal = null;

		// Only 0, 1, 2 and 4 are accepted. Combined bits such as 3, and any other value, throw
		// IndexOutOfBoundsException.
		switch(value) {
		case VALUE_NONE: 
            returnVal = NONE;
        break;

        case VALUE_ONE:
			returnVal = ONE;
		break;

		case VALUE_TWO:
            returnVal = TWO;
		break;

        case VALUE_FOUR:
            returnVal = FOUR;
        break;

		default:
			throw new IndexOutOfBoundsException();
		}

		return(returnVal);
	}
	/**
     * Returns the code of this object type.
     * @return The code that equals to this object.
     */
	public int getCode() {
        return code;
	}
}
