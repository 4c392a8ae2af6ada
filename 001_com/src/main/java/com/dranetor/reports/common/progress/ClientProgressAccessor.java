package com.dranetor.reports.common.progress;

import java.util.Map;

/**
 * This convenience class makes the {@link ClientProgress} interface into a client-friendly 
 * API. 
 */
public class ClientProgressAccessor implements ClientProgress {

	/**
	 * Every ClientProgress call is forwarded unchanged to this delegate; the accessor keeps no
	 * state of its own.
	 */
	private final ClientProgress delegate;

	public ClientProgressAccessor(ClientProgress delegate) {
		this.delegate = delegate;
	}
	
	/* (non-Javadoc)
	 * @see com.dranetor.reports.common.progress.ClientProgress#cancel()
	 */
	@Override
	public void cancel() {
		delegate.cancel();
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.common.progress.ClientProgress#getStatusVariable(java.lang.String)
	 */
	@Override
	public Object getStatusVariable(String name) {
		return delegate.getStatusVariable(name);
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.common.progress.ClientProgress#getStatusVariables()
	 */
	@Override
	public Map<String, Object> getStatusVariables() {
		return delegate.getStatusVariables();
	}

	/* (non-Javadoc)
	 * @see com.dranetor.reports.common.progress.ClientProgress#reset()
	 */
	@Override
	public void reset() {
		delegate.reset();
	}

	/**
	 * Retrieves a status variable that is known to contain an int value, returning 
	 * {@code null} if the variable does not exist.
	 */
	public Integer getIntegerStatusVar(String name) {
		// A missing variable gives null, but a variable holding a non-Integer value throws
		// ClassCastException here.
		return (Integer)getStatusVariable(name);
	}
	
	/**
	 * Retrieves a status variable that is known to contain an int value, returning 
	 * the {@code defaultValue} if the variable does not exist.
	 */
	public int getIntegerStatusVar(String name, int defaultValue) {
		Integer intVar; 
		// Only a missing or null variable yields defaultValue; a stored 0 is returned as 0.
		return ((intVar = getIntegerStatusVar(name)) == null) ? defaultValue : intVar.intValue();
	}
	
	/**
	 * Retrieves a status variable that is known to contain a {@code String}, returning 
	 * {@code null} if the variable does not exist.
	 */
	public String getStringStatusVar(String name) {
		// A variable holding a non-String value throws ClassCastException instead of returning
		// null.
		return (String) getStatusVariable(name);
	}

	/**
	 * Retrieves a status variable that is known to contain a {@code String}, returning 
	 * the {@code defaultValue} if the variable does not exist.
	 */
	public String getStringStatusVar(String name, String defaultValue) {
		String strVar;
		return ((strVar = getStringStatusVar(name)) == null) ? defaultValue : strVar;
	}

}
