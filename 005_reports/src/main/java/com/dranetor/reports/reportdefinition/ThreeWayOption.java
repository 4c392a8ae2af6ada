package com.dranetor.reports.reportdefinition;

/**
 * An enumeration of three different options. The precise meaning of each option
 * depends on the context.
 *
 */
public final class ThreeWayOption {

    /**
     * Field containing constant value of first index.
     */
    public final static int FIRST_INDEX = 0;


    /**
     * Field containing constant value of second index.
     */
    public final static int SECOND_INDEX = 1;


    /**
     * Field containing constant value of third index.
     */
    public final static int THIRD_INDEX = 2;


    /**
     * Field containing constant value of the first option.
     */
    public final static ThreeWayOption FIRST = new ThreeWayOption( FIRST_INDEX );


    /**
     * Field containing constant value of the second option.
     */
    public final static ThreeWayOption SECOND = new ThreeWayOption( SECOND_INDEX );


    /**
     * Field containing constant value of the third option.
     */
    public final static ThreeWayOption THIRD = new ThreeWayOption( THIRD_INDEX );


    /**
     * Field containing value of the settings.
     */
    private int value = 0;


    /**
     * Constructor. Initializes settings.
     */
    private ThreeWayOption( int n ) {
        // The constructor is private, so FIRST, SECOND and THIRD are the only instances. That
        // makes == comparison valid.
        this.value = n;
   }


    /**
     * Returns the constant option corresponding to the given value. In case
     * the value does not correspond to a defined index an
     * IndexOutOfBoundsException is thrown.
     *
     * @param n Value to be verified.
     *
     * @return Constant option corresponding to the given value.
     *
     * @exception IndexOutOfBoundsException
     */
    public final static ThreeWayOption fromValue( int n ) throws IndexOutOfBoundsException {
        // Only 0, 1 and 2 are mapped. Any other value, such as -1 or 3, throws
        // IndexOutOfBoundsException.
        switch( n ) {
            case FIRST_INDEX:
                return FIRST;
            case SECOND_INDEX:
                return SECOND;
            case THIRD_INDEX:
                return THIRD;
        }
        throw new IndexOutOfBoundsException();
    }


    /**
     * Returns value of this option.
     *
     * @return Value of this option.
     */
    public int getValue() {
        // This equals the index fromValue accepts, so fromValue(x.getValue()) returns x itself.
        return this.value;
    }
}
