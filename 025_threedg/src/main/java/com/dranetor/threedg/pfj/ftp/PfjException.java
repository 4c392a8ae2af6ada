package com.dranetor.threedg.pfj.ftp;

/**
  Exception for error conditions in the pfj.ftp package.
 */
public
class PfjException extends Exception
{
	/** Creates a new PfjException object without a message. */
	public PfjException() {
		// Calls the Exception() constructor.
		super();
	}

    /**
      Creates a new PfjException object.
      @param message Message describing the exception.
     */
    public PfjException(String message) {
        // Calls the Exception(String message) constructor.
        super(message);
    }
}
