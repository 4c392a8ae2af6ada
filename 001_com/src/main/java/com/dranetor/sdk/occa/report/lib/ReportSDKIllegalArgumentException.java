/*
 * Keeps an inner ReportSDKRuntimeException whose message is the root cause identifier followed
 * directly by a fixed key, and routes printStackTrace and getLocalizedMessage to it. The printed
 * trace and localized text therefore come from the inner exception, while getMessage still returns
 * the outer message, which is null for the one-argument constructor.
 */
package com.dranetor.sdk.occa.report.lib;

import com.dranetor.reports.common.CrystalResourcesFactory;

/**
 * IllegalArgumentException that delegates its stack trace and localized
 * message to an inner ReportSDKRuntimeException built from the root cause identifier.
 */
@SuppressWarnings("serial")
public class ReportSDKIllegalArgumentException extends IllegalArgumentException {
	private static final long serialVersionUID = -4900364487648949821L;
	private final static String resourceKey = "Error_IllegalArgumentException";
	private final static CrystalResourcesFactory sdkResourceFactory = new CrystalResourcesFactory(
			"sdkCommonErrorStrings");
	private final ReportSDKRuntimeException ex;

	public ReportSDKIllegalArgumentException(String RCI) {
		ex = new ReportSDKRuntimeException(RCI
				+ resourceKey.toString(), null);
	}

	public ReportSDKIllegalArgumentException(String message, String RCI) {
		super(message);
		ex = new ReportSDKRuntimeException(RCI + resourceKey,
				null);
	}
	
    public ReportSDKIllegalArgumentException(String RCI, String message, Throwable e)
    {
        super(message);
        // initCause is allowed here because super(message) left the cause unset. e is also handed
        // to the inner exception so that its printed trace shows e.
        initCause(e);
        ex = new ReportSDKRuntimeException(RCI + resourceKey,
                e);
    }
	
	@Override
	public void printStackTrace() {
		ex.printStackTrace();
	}

	@Override
	public String getLocalizedMessage() {
		return ex.getLocalizedMessage();
	}
}
