/*
 * Holds the state shared by report-editing controllers: a remote agent, a locale for error
 * messages and a listener list. Each check*Rights method reads the agent's user-rights bit mask
 * and reports a ReportSDKException when a required bit is clear. sendRequest connects the agent,
 * runs one request at normal priority and hands any failed result code to ExceptionHelper. The
 * agent must be set through setRemoteAgent before any rights check or request, since each of them
 * dereferences it.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.ExceptionHelper;
import com.jalrolor.proxy.remoteagent.IRemoteAgent;
import com.jalrolor.proxy.remoteagent.RequestPriority;
import com.jalrolor.proxy.remoteagent.ResultCode;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Locale;
import java.util.Vector;

abstract class ActionController
{
	/**
	 * Null until setRemoteAgent is called; sendRequest tests for null, but the rights checks
	 * dereference it directly.
	 */
	private IRemoteAgent remoteAgent = null;
	/**
	 * Taken when the controller is built; every error message below is looked up in this locale.
	 */
	private Locale locale = Locale.getDefault();
	private Vector listeners = new Vector();

	void addListener(EventListener listener)
	{
		this.listeners.add(listener);
	}

	void attachDocument(IReportClientDocument document)
	{
	}

	/**
	 * Needs both bit 0x8 and bit 0x2; for rights 0x9 the first test passes and the second fails
	 * with the Error_NotEnoughRight message.
	 */
	void checkDesignRights()
		throws ReportSDKException
	{
		int i = remoteAgent.getSecurityContext().getUserRights();
		if ((i & 0x8) == 0)
		{
			ReportSDKException.throwReportSDKException(266247,
					SDKResourceManager.getString("Error_CRAPIDisabled", this.locale));
		}
		if ((i & 0x2) == 0)
		{
			ReportSDKException.throwReportSDKException(-2147467231,
					SDKResourceManager.getString("Error_NotEnoughRight", this.locale));
		}
	}

	void checkEditRights()
		throws ReportSDKException
	{
		// Editing uses the view check with the 0x8 test switched on.
		checkViewRights(true);
	}

	/**
	 * With checkApiAccess false only bit 0x1 matters, so rights 0x1 pass; with it true the same
	 * rights fail on the 0x8 test before bit 0x1 is looked at.
	 */
	void checkViewRights(boolean checkApiAccess)
		throws ReportSDKException
	{
		int i = remoteAgent.getSecurityContext().getUserRights();
		if ((checkApiAccess) && ((i & 0x8) == 0))
		{
			ReportSDKException.throwReportSDKException(266247,
					SDKResourceManager.getString("Error_CRAPIDisabled", this.locale));
		}
		if ((i & 0x1) == 0)
		{
			ReportSDKException.throwReportSDKException(-2147467231,
					SDKResourceManager.getString("Error_NotEnoughRight", this.locale));
		}
	}

	void checkSaveRights()
		throws ReportSDKException
	{
		if ((this.remoteAgent.getSecurityContext().getUserRights() & 0x4) == 0)
		{
			ReportSDKException.throwReportSDKException(-2147467231,
					SDKResourceManager.getString("Error_NotEnoughRight", this.locale));
		}
	}

	void checkExportRights()
		throws ReportSDKException
	{
		if ((this.remoteAgent.getSecurityContext().getUserRights() & 0x10) == 0)
		{
			ReportSDKException.throwReportSDKException(-2147467231,
					SDKResourceManager.getString("Error_NotEnoughRight_Export", this.locale));
		}
	}

	void checkRefreshRights()
		throws ReportSDKException
	{
		if ((this.remoteAgent.getSecurityContext().getUserRights() & 0x20) == 0)
		{
			ReportSDKException.throwReportSDKException(-2147467231,
					SDKResourceManager.getString("Error_NotEnoughRight_Refresh", this.locale));
		}
	}

	abstract void fireEvent(MappingEventType eventKind, EventObject event)
		throws ReportSDKException;

	/**
	 * Returns the live vector, so changes made by a caller alter the controller's own list.
	 */
	Vector getListeners()
	{
		return this.listeners;
	}

	Locale getLocale()
	{
		return this.locale;
	}

	IRemoteAgent getRemoteAgent()
	{
		return this.remoteAgent;
	}

	void removeListener(EventListener listener)
	{
		this.listeners.remove(listener);
	}

	void detachDocument(IReportClientDocument document)
	{
	}

	ResultInfo sendRequest(int requestId, int requestOption, IXMLSerializable requestObject)
		throws ReportSDKException
	{
		if (this.remoteAgent == null)
		{
			ReportSDKServerException.throwReportSDKServerException(-2147217387,
					SDKResourceManager.getString("Error_RemoteAgentNotSet", this.locale));
		}
		// The agent is connected on every call, before execute runs.
		this.remoteAgent.connectAgent();
		ResultInfo resultInfo = this.remoteAgent.execute(requestId, requestOption, requestObject,
				RequestPriority.NORMAL);
		// Failed result codes go to ExceptionHelper together with the locale used for the message.
		if (ResultCode.FAILED(resultInfo.getResultCode()))
		{
			ExceptionHelper.throwResultInfoException(resultInfo, this.locale);
		}
		return resultInfo;
	}

	void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	void setRemoteAgent(IRemoteAgent remoteAgent)
	{
		this.remoteAgent = remoteAgent;
	}
}
