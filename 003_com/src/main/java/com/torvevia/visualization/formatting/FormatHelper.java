package com.torvevia.visualization.formatting;

/**
 * Defines functionalities using the main classes of the {@link com.torvevia.visualization.formatting}
 * package.
 *  
 */
public final class FormatHelper {

	/**
	 * format undefined.
	 */
    public static final UndefinedFormat UNDEFINED_FORMAT = new UndefinedFormat();

    private FormatHelper() {
    	// This class is not intended to be instantiated.
    	}

    /**
     * Implementation of {@link IFormatPattern} meaning that no format must be used.
     */
    public final static class UndefinedFormat implements IFormatPattern {

    	/**
    	 * Private so UNDEFINED_FORMAT stays the only instance and identity comparison against it
    	 * holds.
    	 */
    	private UndefinedFormat() {
    		// This class is not intended to be instantiated.
    	}

        /* (non-Javadoc)
         * @see com.torvevia.visualization.formatting.IFormatPattern#getSerializedForm()
         */
        public String getSerializedForm() {
            // The empty string is the serialized form that getFormatPatternFromSerializedForm maps
            // back to UNDEFINED_FORMAT, so the round trip keeps the shared instance.
            return "";
        }
    }
}
