/*
 * Builds the ancillary tEXt chunk as the fixed keyword, a zero separator byte and then the info's
 * text, one byte per character.
 */
package com.dranetor.reports.common.imaging;

class PNGTextChunk extends PNGChunk
{
	private static final String keyword = "TDG_INFO";
	
	int getDataLength() 
	{
		String text 	= getInfo().getText();
		// For the text "abc" the length is 8 + 1 + 3 = 12. Null text counts as empty, which
		// getChunkData matches by replacing null with an empty string.
		int dataLength 	= keyword.length() + 1;
		if( text != null )
			dataLength += text.length();
		return dataLength;
	}
	
	String getChunkType() { return "tEXt"; }
	
	byte[] getChunkData() 
	{
		String text = getInfo().getText();
		if( text == null )
			text = "";
		byte[] keywordBytes = stringToBytes( keyword );
		int keywordLength 	= keywordBytes.length;
		byte[] textBytes	= stringToBytes( text );
		int textLength 		= textBytes.length;
		byte[] out 			= new byte[keywordLength + textLength + 1];
		System.arraycopy( keywordBytes, 0, out, 0, keywordLength );
		out[keywordLength] 	= 0; //null separator
		System.arraycopy( textBytes, 0, out, keywordLength + 1, textLength );
		return out;
	}
	
	boolean isCritical() { return false; }

}
