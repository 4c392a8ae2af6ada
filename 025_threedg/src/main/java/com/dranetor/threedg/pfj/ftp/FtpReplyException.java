package com.dranetor.threedg.pfj.ftp;

/**
 * This exception indicates that the FTP server returned a failure reply.
 */

public class FtpReplyException extends Exception
{
	public FtpReplyException()
	{
	}

	/**
	 * Constructor.
	 *
	 * @param reply The reply from the Ftp server.
	 */
	public FtpReplyException(String reply)
	{
		super(reply);
	}

}
