/*
 * Record cursor that counts records, moves its position to the first, last, next or previous
 * record or to a record number, reports end of data, and adds or deletes records; every call may
 * throw ReportSDKException.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public interface ICursor
{

	int getRecordCount( FetchedRecordCountInfo optionFlag )
														   throws ReportSDKException;

	void addNew() throws ReportSDKException;

	void delete() throws ReportSDKException;

	Record getCurrentRecord() throws ReportSDKException;

	int getCurrentRecordNumber() throws ReportSDKException;

	boolean getIsTotalRecordKnown() throws ReportSDKException;

	boolean isEOF() throws ReportSDKException;

	void moveFirst() throws ReportSDKException;

	void moveLast() throws ReportSDKException;

	boolean moveNext() throws ReportSDKException;

	boolean movePrevious() throws ReportSDKException;

	boolean moveTo( int recordNumber ) throws ReportSDKException;
}
