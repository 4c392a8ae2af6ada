/*
 * Each code is an index into errorMessages, so the array order must match the constants. For
 * example, faultyChunk (0x4) selects "A faulty PNGChunk was encountered".
 */
package com.dranetor.reports.common.imaging;

public interface PNGErrorCodes
{
	int nullParameter 			= 0x0;
	int invalidParameter 		= 0x1;
	int invalidFile 			= 0x2;
	int imageProcessingError 	= 0x3;
	int faultyChunk 			= 0x4;
	int fileWriteError 			= 0x5;
	int unsupportedFormat 		= 0x6;
	int unknownError 			= 0x7;
	String[] errorMessages =
	{
		"A null parameter was passed to a method",
		"An invalid parameter was passed to a method",
		"An invalid File was specified",
		"An error occurred processing the image",
		"A faulty PNGChunk was encountered",
		"An error occurred attempting to write the .png file",
		"The encoder does not support the .png format specified",
		"An unknown internal error occurred"
	};
}
