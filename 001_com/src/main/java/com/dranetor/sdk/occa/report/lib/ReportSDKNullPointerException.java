/*
 * Unchecked null-pointer exception that builds one inner ReportSDKRuntimeException_ex from the
 * root cause identifier, a fixed error code, a resource factory and a key. It forwards its stack
 * trace, localized message, resource key, identifier, string form and cause search to that inner
 * object.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * NullPointerException that delegates to an inner SDK runtime exception
 * built from the root cause identifier.
 */
@SuppressWarnings("serial")
public class ReportSDKNullPointerException extends NullPointerException {
	private static final long serialVersionUID = -4900364487648949821L;
	private final static String resourceKey = "Error_NullPointerException"; // NLS_INSPECTED
	private final static CrystalResourcesFactory sdkResourceFactory = new CrystalResourcesFactory(
			"sdkCommonErrorStrings");
	private final ReportSDKRuntimeException_ex ex;

	public ReportSDKNullPointerException(String RCI) {
		// The outer exception sets no cause of its own, so getCause on it returns null. Cause
		// searches go through findCause and isCausedByA, which ask the inner exception.
		ex = new ReportSDKRuntimeException_ex(RCI, 0x80004005, sdkResourceFactory,
				resourceKey, null);
	}

	@Override
	public void printStackTrace() {
		ex.printStackTrace();
	}

	public String getResourceKey() {
		return ex.getResourceKey();
	}

	public String getRootCauseIdentifier() {
		return ex.getRootCauseIdentifier();
	}

	@Override
	public String getLocalizedMessage() {
		return ex.getLocalizedMessage();
	}

	public <T extends Throwable> boolean isCausedByA(Class<T> throwable) {
		return ex.isCausedByA(throwable);
	}

	public <T extends Throwable> T findCause(Class<T> throwable) {
		return ex.findCause(throwable);
	}

	@Override
	public String toString() {
		return ex.toString();
	}
}
