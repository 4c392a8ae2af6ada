package com.dranetor.reports.exporters.format.page.rtf.layout;

import java.io.IOException;

/**
 * RtfWriter interface. RtfWriter implementations perform the actual output.
 */
public interface RtfWriter2
{
	/**
	 * Begin a group. Groups in RTF are defined with nested pairs of
	 * curly braces.
	 *
	 * @throws IOException an I/O error occured while writing to the output file
	 */
	void startGroup() throws IOException;
	/**
	 * End a group. Groups in RTF are defined with nested pairs of
	 * curly braces.
	 *
	 * @throws IOException an I/O error occured while writing to the output file
	 */
	void endGroup() throws IOException;
	/**
	 * Write a control word.
	 * @param rtfText the string written to the file
	 * @throws IOException an I/O error occured while writing to the output file
	 */
	void writeControlWord(String rtfText) throws IOException;
	/**
	 * Write a keyword.
	 */
	void writeKeyword(String rtfText) throws IOException;
	/**
	 * Write a control symbol.
	 *
	 * @param rtfText the string written to the file
	 * @throws IOException an I/O error occured while writing to the output file
	 */
	void writeSpecial(String rtfText) throws IOException;
	/**
	 * Write binary data.
	 *
	 * @param binaryData the binary data written to the file
	 * @throws IOException an I/O error occured while writing to the output file
	 */
	void writeBinary(String binaryData) throws IOException;
	/**
	 * Get file position.
	 */
	int getPosition();

	/**
	 * Writes a number that is already formatted as text.
	 */
	void writeInteger(String s) throws java.io.IOException;

	/**
	 * Write a string.
	 *
	 * @param rtfText the string written to the file
	 * @throws IOException an I/O error occured while writing to the output file
	 */
	
	void writeString(String rtfText) throws IOException;
	/**
	 * Write a character array.
	 * @param buffer character array
	 * @param offset offset to the first character of the string
	 * @param length number of characters to write
	 * @throws IOException an I/O error occured while writing to the output file
	 */
	void writeChars(char[] buffer, int offset,int length) throws IOException;


	/**
	 * Writes a line of data to the file.
	 */
	void writeLine(String s, boolean requestNewline) throws java.io.IOException;


}
