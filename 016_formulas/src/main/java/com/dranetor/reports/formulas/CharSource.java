package com.dranetor.reports.formulas;

/**
 * <code>"CharSource"</code> coordinates both current position and the next character to be retrieved.
 */
class CharSource {

	/**
	 * The underlying input.
	 */
	private final String text;
	
	/**
	 * Length of the underlying input.
	 */
	private final int length;

	/**
	 * Current position of the <code>"CharSource"</code>
	 */
	private int position;

	/**
	 * Creates a new <code>"CharSource"</code>.
	 * 
	 * @param str the underlying input
	 */
	CharSource(String str) {
		this.text = str;
		// A null string is treated as empty, so nextChar returns '\0' at once.
		this.length = str == null ? 0 : str.length();
		this.position = 0;
	}

	/**
	 * Returns the next character.
	 * 
	 * @return the next character
	 */
	char nextChar() {
		// '\0' marks the end of input.
		if (this.position >= this.length) {
			return '\0';	
		}
		char c = this.text.charAt(this.position++);
		// Both \r\n and \n\r become one '\n', but \n\n gives two. A break that is the last
		// character returns '\0' instead.
		if ((c == '\r') || (c == '\n') ) {
			// a "\r\n" or "\n\r" pair counts as a single line break
			if (this.position >= this.length) {
				return '\0';	
			}
			c = this.text.charAt(this.position);			
			if ((c == '\r') || (c == '\n')) {
				if (c != this.text.charAt(this.position - 1)) {
					this.position++;	
				}
			}
			return '\n'; 
		}
		return c;		
	}
	
		
	/**
	 * Returns the length of the input.
	 *
	 * @return the length of the input
	 */
	int getLength() {
		return this.length;	
		}
	
	/**
	 * Returns the current position.
	 * 
	 * @return the current index
	 */
	int getPosition() {
		return this.position;	
	}

	/**
	 * Sets the position of the <code>"CharSource"</code>.
	 *  
	 * @param position The new position
	 */
	void setPosition(int position) {
		// Positions past the end are clamped to the length.
		this.position = Math.min(position, this.length);	
		}

}
