package com.dranetor.threedg.pfj.ftp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
  Simple concrete derivative for reading from FTP sockets.  Adds a single
  event to the standard use of that class: a call to owner.readReply
  after a call to close.
 */
public class ClosingInputStream
    extends  BufferedInputStream
{
    /**
     * Set by the constructor; close() calls readReply on it, so it must not be null.
     */
    FtpClient2 owner = null;

    /**
      Standard constructor.
      @param source InputStream to read data from
      @param theOwner FtpClient2 that opened this stream to a data channel.
     */
    public ClosingInputStream ( InputStream source, FtpClient2 theOwner )
    {
        super ( source );
        owner = theOwner;
    }

    /**
      Overridden base-class version to wrap its capabilities in and take care of
      an unread response.
      @throws IOException Repassed from the standard implementation.
     */
    public void close    () throws IOException
    {
        // The stream is closed first, then the owner reads the reply the server sends once the
        // data channel ends.
        super.close();
        //when you close an open transfer you need to inspect the return code.
        owner.readReply();
    }
}
