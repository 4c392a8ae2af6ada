package com.torvevia.priterio.viewer.core;

/**
 *  A consumer to process the record stream from an EM/PE
 *  Server connection.  TotallerTree is a subclass of this
 *  consumer.
 */
class EMWriter extends RecordConsumer
{
	//---------------------------------------------------------------
	//   Saved info
	//---------------------------------------------------------------
	private int	pageN;
	private int	groupPath[];
	private String reportPath;
	private int	recordCount;

	//---------------------------------------------------------------
	//   Logon and prompt info
	//---------------------------------------------------------------
	private EMCMSLogonInfo	cmsLogonInfo;
	private EMPromptInfo	promptInfo;
	protected ReportChannel	channel;	// the CommunicationChannel for the server connection

	private EMServerError	serverError;

	/**
	 * Only the three-argument constructor sets this to false. When true, a null record passes to
	 * the next handler.
	 */
	private boolean	autoFinish	= true;			// when false, a null record ends the request

	//---------------------------------------------------------------
	//         Constructor
	//---------------------------------------------------------------

	/**
	 *   Create a EMWriter consumer for a Server-based print job.
	 */
	EMWriter(ReportClient client, JobObserver observer, ReportChannel channel)
	{
		super("ServerMessage", client, observer);
		this.channel = channel;
		autoFinish = false;
	}

	EMWriter(String objectName, ReportClient client, JobObserver observer,
		ReportChannel channel)
	{
		super(objectName, client, observer);
		this.channel = channel;
	}

	/*-----------------------------------------------------------------------------
	 *  ReportChannel, etc
	 *-----------------------------------------------------------------------------
	 */

	/**
	 *  Get the channel.
	 */
	ReportChannel getChannel()
	{
		return channel;
	}

	/**
	 *  Get the PE version, or 0 without a channel.
	 */
	int getPEVersion()
	{
		// Example: without a channel this is 0 and updatePEVersion does nothing.
		return (channel == null) ? 0 : channel.getPEVersionN();
	}

	/**
	 *  Pass the given PE version on to the channel.
	 */
	void updatePEVersion(int newPEVersion)
	{
		if (channel != null)
			channel.updatePEVersionN(newPEVersion);
	}

	/**
	 *  Get the server version, or 0 without a server channel.
	 */
	int getServerVersion()
	{
		return (channel instanceof ServerReportChannel) ? ((ServerReportChannel) channel)
			.getServerVersionN() : 0;
	}

	/**
	 *  Put the server version.
	 */
	void setServerVersion(int serverVersion)
	{
		if (channel instanceof ServerReportChannel)
			((ServerReportChannel) channel).setServerVersionN(serverVersion);
	}

	/*-----------------------------------------------------------------------------
	 *  Saved info, etc
	 *-----------------------------------------------------------------------------
	 */

	/**
	 *  Get the pageN.
	 */
	int getPageN()
	{
		return pageN;
	}

	/**
	 *  Put the pageN.
	 */
	void setPageN(int pageN)
	{
		this.pageN = pageN;
	}

	/**
	 *  Get the group path.
	 */
	int[] getGroupPath()
	{
		return groupPath;
	}

	/**
	 *  Set the group path.
	 */
	void setGroupPath(int groupPath[])
	{
		this.groupPath = groupPath;
	}

	/**
	 *  Get the report path.
	 */
	String getReportPath()
	{
		return reportPath;
	}

	/**
	 *  Set the report path.
	 */
	void setReportPath(String reportPath)
	{
		this.reportPath = reportPath;
	}

	/**
	 *  Get the record count.
	 */
	int getRecordCount()
	{
		return recordCount;
	}

	/**
	 *  Put the record count.
	 */
	void setRecordCount(int recordCount)
	{
		this.recordCount = recordCount;
	}

	/*-----------------------------------------------------------------------------
	 *  EMCMSLogonInfo, etc
	 *-----------------------------------------------------------------------------
	 */

	/**
	 *  Get the CMS logon info.
	 */
	EMCMSLogonInfo getCMSLogonInfo()
	{
		return cmsLogonInfo;
	}

	/**
	 *  Put the CMS logon info.
	 */
	void setCMSLogonInfo(EMCMSLogonInfo cmsLogonInfo)
	{
		this.cmsLogonInfo = cmsLogonInfo;
		if (channel instanceof ServerReportChannel)
			((ServerReportChannel) channel).addCMSLogonInfo(cmsLogonInfo);
	}

	/**
	 *  Set logon info.
	 */
	void addLogonInfo(EMLogonInfo logonInfo)
	{
		if (channel instanceof ServerReportChannel)
			((ServerReportChannel) channel).addLogonInfo(logonInfo);
	}

	/**
	 *  Get the prompt info.
	 */
	EMPromptInfo getPromptInfo()
	{
		return promptInfo;
	}

	/**
	 *  Put the prompt info.
	 */
	void setPromptInfo(EMPromptInfo promptInfo)
	{
		this.promptInfo = promptInfo;
		if (channel instanceof ServerReportChannel)
			((ServerReportChannel) channel).addPromptInfo(promptInfo);
	}

	/**
	 *  put cookie info.
	 */
	void addCookieInfo(EMCookieInfo cookieInfo)
	{
		if (channel instanceof ServerReportChannel)
			((ServerReportChannel) channel).addCookieInfo(cookieInfo);
	}

	/**
	 *  Store away the public key (if any)
	 */
	void setPublicKey(EMPublicKey publicKey)
	{
		if (channel instanceof ServerReportChannel)
			((ServerReportChannel) channel).setPublicKey(publicKey);
	}

	/**
	 *   Handle a server error.  If there is none, just forget
	 *   about any previous error.
	 */
	void handleServerError(EMServerError e)
	{
		// Code 0 clears a stored error without a message.
		int errorCode = e.getErrorCode();
		if (errorCode == 0)
		{
			serverError = null;
			return;
		}
		// Stored before the switch, so getEMErrorCode reports the code even for 545, which shows
		// no message.
		serverError = e;
		switch (errorCode)
		{
		case 52:
			reportClient.showWarningMessage(serverError.getErrorMessage());
			break;
		case 54:
			// Code 54 only suspends the request; the next null record prompts the user.
			if (getRequest() != null)
				getRequest().suspend();
			reportClient.showWarningMessage(serverError.getErrorMessage());
			break;
		case 55:
			if (getRequest() != null)
				getRequest().end(serverError.getErrorMessage());
			reportClient.showWarningMessage(serverError.getErrorMessage());
			break;
		case 545:
			cancelJob();
			break;
		default:
			if (getRequest() != null)
				getRequest().end(serverError.getErrorMessage());
			reportClient.showErrorMessage(serverError.getErrorMessage());
			break;
		}
	}

	/**
	 *   Get the error code (set by handleServerError)
	 */
	public int getEMErrorCode()
	{
		return (serverError == null) ? 0 : serverError.getErrorCode();
	}

	/**
	 *   Get the error message (set by handleServerError)
	 */
	public String getEMErrorMessage()
	{
		return (serverError == null) ? "" : serverError.getErrorMessage();
	}

	/*-----------------------------------------------------------------------------
	 *   Record processing
	 *-----------------------------------------------------------------------------
	 */

	/**
	 *   Process one record.
	 *   returning 'true' means that we handled the record
	 *   returning 'false' means that the next handler should try to handle it
	 */
	@Override
	boolean processRecord(CoreRecord record)
	{
		String className;
		if (super.processRecord(record))
			return true; // the tag was handled in the base class
		else if (record == null)
		{
			// A null record checks in order: this consumer's own error, then a stored server
			// error, then autoFinish.
			if (hasError())
				return true;
			else if (serverError != null)
			{
				if (serverError.getErrorCode() == 54)
				{
					// Clearing also resets finished, so the job can run again after the prompt.
					clearError();
					if ((channel instanceof ServerReportChannel)
						&& ((ServerReportChannel) channel).promptUser(this))
					{
						// An accepted prompt puts the job back with the observer and returns
						// false, so the null record is passed on. A declined prompt cancels the
						// job.
						jobObserver.addJob(this);
						return false;
					}
					cancelJob();
				}
				// Any other stored server error consumes the null record.
				return true;
			}
			else if (autoFinish)
				return false;
			else
			{
				if (getRequest() != null)
					getRequest().end();
				return true;
			}
		}
		else if (record instanceof TSLVRecord)
		{
			TSLVRecord tslvRecord = (TSLVRecord) record;
			className = EM_Object.getClassName(tslvRecord.tag);
			if (className == null)
				return false;
			else
			{
				EM_Object emObject = EM_Object.newEMSubclass(tslvRecord.tag);
				// An init failure is only logged; the record still counts as handled.
				if ((emObject == null) || !(emObject.init(tslvRecord, this)))
					System.err.println("Couldn't initialize an '" + className + "' object.");
				return true;
			}
		}
		else if (record instanceof EM_Object)
		{
			if (!((EM_Object) record).init(this))
				System.err.println("Couldn't initialize an 'EM_Object'.");
			return true;
		}
		else
			return false;
	}

	/**
	 *   End the current request once its content has been received. Without a request nothing
	 *   happens.
	 */
	void finishRequest()
	{
		if (getRequest() != null)
			getRequest().end();
	}

	/**
	 *   Clear any current error state.
	 */
	void clearError()
	{
		serverError = null;
		finished = false;
		reportClient.clearMessage();
	}

	/**
	 *   Get a string describing this task, suitable for including in a message.
	 */
	@Override
	String describe()
	{
		return "ServerMessage #" + consumerId;
	}
}
