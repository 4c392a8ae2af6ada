package com.dranetor.threedg.pfj.ftp;

/**
  Exception for connection errors in the pfj.ftp package.
 */

public
class ConnectionException extends Exception
{
    /** Creates a new ConnectionException object without a message. */
    public ConnectionException() {
        // Calls the Exception() constructor.
        super();
    }

    /**
      Creates a new ConnectionException object.
      @param message Message describing the exception.
     */
    public ConnectionException(String message) {
        // Calls the Exception(String message) constructor.
        super(message);
    }
}
