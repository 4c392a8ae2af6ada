/*
 * Connects the viewer to an IReportSource. The constructor loads the export formats the server
 * advertises, or a fixed fallback set, and canExportToFormat checks viewer format codes against
 * that set. Each started or restarted record request first rebuilds the shared reportStateInfo
 * from the logon table, the prompt table and the interactive sorts, then passes that state to a
 * new RSRecordSource and starts it. An exception stored with setPendingException is rethrown once
 * by throwReportSDKExceptionIfAny. reset may swap in a fresh, empty state object.
 */
package com.torvevia.priterio.viewer.core.rs;

import com.torvevia.priterio.viewer.core.EMLogonInfo;
import com.torvevia.priterio.viewer.core.EMParameterValue;
import com.torvevia.priterio.viewer.core.EMPromptInfo;
import com.torvevia.priterio.viewer.core.RecordConsumer;
import com.torvevia.priterio.viewer.core.RecordRequest;
import com.torvevia.priterio.viewer.core.RecordSource;
import com.torvevia.priterio.viewer.core.ReportChannel;
import com.torvevia.priterio.viewer.core.ReportClient;
import com.torvevia.priterio.viewer.core.ServerReportChannel;
import com.torvevia.priterio.viewer.core.SortSpecification;
import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.IConnectionInfo;
import com.dranetor.sdk.occa.report.data.IParameterField;
import com.dranetor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.ParameterField;
import com.dranetor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.dranetor.sdk.occa.report.data.ParameterFieldRangeValue;
import com.dranetor.sdk.occa.report.data.RangeValueBoundType;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.Values;
import com.dranetor.sdk.occa.report.exportoptions.ReportExportFormat;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKExceptionBase;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.sdk.occa.report.reportsource.IPromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.PromptingRequestInfo;
import com.dranetor.sdk.occa.report.reportsource.ReportStateInfo;
import com.dranetor.sdk.occa.report.reportsource.SortInfo;
import com.dranetor.sdk.occa.report.reportsource.SortInfos;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * This is a channel which establishes a communication channel with an IReportSource.
 */
public class RSReportChannel extends ServerReportChannel
{
	/**
	 * IReportSource for the Main report.
	 */
	protected IReportSource reportSource;

	/**
	 * State info passed to the report source.
	 */
	private IReportStateInfo reportStateInfo = new ReportStateInfo();

	/**
	 * The set of formats that this report's server promises to be able to handle.
	 */
	private PropertyBag exportFormats;

	/**
	 * Exception waiting to be rethrown by throwReportSDKExceptionIfAny.
	 */
	private ReportSDKExceptionBase pendingException;

	/**
	 * Construct a report channel with a definition for a RSSourceSpecification.
	 * 
	 * @param rc
	 *            the report client
	 * @param srpts
	 *            definition and state
	 */
	public RSReportChannel(ReportClient rc, ReportChannel.Specification srpts, boolean restartMRU)
	{
		super(rc, srpts, restartMRU);
		// reset applies the same value again after super.reset(), so both paths leave the version
		// set the same way.
		updatePEVersionN(2816);

		// A null report source leaves exportFormats null, and every later use that reaches the
		// source or the formats is guarded by a null check.
		reportSource = (IReportSource) srpts.reportSource;
		if (reportSource != null)
			initExportFormats();
	}

	/**
	 * A thrown SDK exception, a null capabilities bag or a missing or empty "ExportFormats" entry
	 * all lead to the fallback set. The fallback holds seven formats and has no MSWord, so format
	 * code 1 is refused unless the server itself lists MSWord.
	 */
	private void initExportFormats()
	{
		try
		{
			final PropertyBag serverCapabilities = reportSource.getServerCapabilities ();
			if (serverCapabilities != null)
				exportFormats = (PropertyBag) serverCapabilities.get ("ExportFormats");
		}
		catch (final ReportSDKExceptionBase ex)
		{
		}

		// fall back to a default set of formats when the server reports none
		if (exportFormats == null || exportFormats.size () == 0)
		{
			exportFormats = new PropertyBag ();

			// The mapped values stay null because canExportToFormat tests only the keys, with
			// containsKey.
			exportFormats.put (ReportExportFormat.priteRio, null);
			exportFormats.put (ReportExportFormat.PDF, null);
			exportFormats.put (ReportExportFormat.MSExcel, null);
			exportFormats.put (ReportExportFormat.recordToMSExcel, null);
			exportFormats.put (ReportExportFormat.editableRTF, null);
			exportFormats.put (ReportExportFormat.RTF, null);
			exportFormats.put (ReportExportFormat.characterSeparatedValues, null);
		}
	}

	// @override
	@Override
	public boolean canExportDrillDown()
	{
		return true;
	}

	// @override
	@Override
	public boolean canExportSubreport()
	{
		return true;
	}

	// @override
	@Override
	public boolean canExportPageRange()
	{
		return true;
	}

	// @override
	@Override
	public boolean canExportToFormat(int format, boolean noRPTFormat)
	{
		// The superclass can veto a format first, and this method only narrows what it allows.
		if (!super.canExportToFormat(format, noRPTFormat))
			return false;

		ReportExportFormat exportFormat;
		// Maps the viewer's integer codes 0 to 7 onto SDK formats. For example, 4 becomes PDF,
		// while 0 is refused when noRPTFormat is set, and any code outside 0 to 7 returns false.
		switch (format)
		{
			case 0:
				if (noRPTFormat)
					return false;
				exportFormat = ReportExportFormat.priteRio;
				break;
			case 1:
				exportFormat = ReportExportFormat.MSWord;
				break;
			case 2:
				exportFormat = ReportExportFormat.MSExcel;
				break;
			case 3:
				exportFormat = ReportExportFormat.RTF;
				break;
			case 4:
				exportFormat = ReportExportFormat.PDF;
				break;
			case 5:
				exportFormat = ReportExportFormat.recordToMSExcel;
				break;
			case 6:
				exportFormat = ReportExportFormat.editableRTF;
				break;
			case 7:
				exportFormat = ReportExportFormat.characterSeparatedValues;
				break;
			default:
				return false;
		}
		// exportFormats is null only when the constructor received no report source, so that case
		// reports no export formats.
		return exportFormats != null && exportFormats.containsKey (exportFormat);
	}

	////////////////////////////////////////////////////////////////://
	// //
	// :: Record Support //
	// //
	////////////////////////////////////////////////////////////////://

	// @override
	@Override
	public void startRequest(RecordRequest requestToHandle, RecordConsumer consumer)
	{
		// The superclass bookkeeping runs before the record source is built. With no report
		// source, createRecordSource returns null and nothing is started.
		super.startRequest(requestToHandle, consumer);
		startRecordSource(createRecordSource(requestToHandle, consumer));
	}

	// @override
	@Override
	protected void restartRequest(RecordRequest requestToHandle, RecordConsumer consumer)
	{
		super.restartRequest(requestToHandle, consumer);
		startRecordSource(createRecordSource(requestToHandle, consumer));
	}

	private RecordSource createRecordSource(RecordRequest requestToHandle, RecordConsumer consumer)
	{
		if (reportSource == null)
			return null;

		// The state is rebuilt before the record source is built, so the new source receives
		// current logons, parameters and sorts. The same reportStateInfo object is handed over and
		// not a copy, so a later refresh changes the state a running source holds.
		refreshReportState();
		return new RSRecordSource(this, reportClient, reportSource, requestToHandle, reportStateInfo, consumer);
	}

	private void startRecordSource(RecordSource rs)
	{
		if (rs != null)
			rs.startRequest();
	}

	////////////////////////////////////////////////////////////////://
	// //
	// :: Report State Support //
	// //
	////////////////////////////////////////////////////////////////://

	/**
	 * @return the reportstate struct
	 */
	public IReportStateInfo getReportStateInfo()
	{
		// Returns the live state object that record sources receive, not a snapshot.
		return reportStateInfo;
	}

	/**
	 * Refresh the ReportState.
	 */
	private void refreshReportState()
	{
		// Logons are applied before parameters because each prompting request carries
		// reportStateInfo, so the parameter query already sees the credentials set just before it.
		// Each step replaces only its own part of the state.
		applyDefaults();
		applyDatabaseLogOnInfos();
		applyParameterFields();
		applySortInfos();
	}

	/**
	 * Apply defaults; currently does nothing.
	 */
	private void applyDefaults()
	{
	}

	/**
	 * Apply database logon infos. I ask the report source what logon info (ConnectionInfos) it wants first,. and then fill out the user Id and password values based on the EM's record.
	 */
	private void applyDatabaseLogOnInfos()
	{
		// With no logon entries, any logon infos set by an earlier refresh stay in the state
		// unchanged.
		if (logonInfoTable.size() == 0)
			return;

		// get what the report wants
		IPromptingRequestInfo promptingRequest = new PromptingRequestInfo();
		// Asks for every connection, including those of on-demand subreports, so that subreport
		// logons can be matched too.
		promptingRequest.setAll(true);
		promptingRequest.setIncludeOndemandSubreport(true);
		promptingRequest.setReportStateInfo(reportStateInfo);
		try
		{
			ConnectionInfos promptDatabaseLogOnInfos = reportSource.getPromptDatabaseLogOnInfos(promptingRequest);

			ConnectionInfos conns = new ConnectionInfos();

			// For each logon entry, the first connection whose server, database and report name
			// all match without regard to case is taken. A null attribute compares as "", so a
			// connection with no "ReportName" matches an entry whose subreport name is null.
			Enumeration elements = logonInfoTable.getElements();
			while (elements.hasMoreElements())
			{
				EMLogonInfo logonInfo = (EMLogonInfo) elements.nextElement();
				IConnectionInfo match = null;
				Iterator iterator = promptDatabaseLogOnInfos.iterator();
				while (iterator.hasNext())
				{
					IConnectionInfo connInfo = (IConnectionInfo) iterator.next();
					String server = connInfo.getAttributes().getStringValue("Server Name");
					if (server == null)
						server = "";
					String db = connInfo.getAttributes().getStringValue("Database Name");
					if (db == null)
						db = "";
					String rpt = connInfo.getAttributes().getStringValue("ReportName");
					if (rpt == null)
						rpt = "";

					if (!server.equalsIgnoreCase(logonInfo.getServerName()) || !db.equalsIgnoreCase(logonInfo.getDatabaseName()) || !matchesReportName(rpt, logonInfo.getSubreportName()))
					{
						continue;
					}

					match = connInfo;
					break;
				}

				// A logon entry that matches no connection is dropped silently.
				if (match == null)
					continue;

				// The credentials are written onto the connection object returned by the source,
				// and that object is then added to the new set.
				match.setUserName(logonInfo.getUserID());
				match.setPassword(logonInfo.getPassword());

				conns.add(match);
			}

			// The new set holds only matched connections and replaces the previous set. If the
			// source throws, the state keeps its previous logon infos.
			reportStateInfo.setDatabaseLogOnInfos(conns);
		}
		catch (ReportSDKExceptionBase ignored)
		{
		}
	}

	/**
	 * Apply parameter fields. I ask the report source what imput parameter information (with currentvalues) it wants first, and then fill out the value based on the EM's record.
	 */
	private void applyParameterFields()
	{
		if (promptInfoTable.size() == 0)
			return;

		// get what the report wants
		IPromptingRequestInfo promptingRequest = new PromptingRequestInfo();
		promptingRequest.setAll(true);
		promptingRequest.setIncludeOndemandSubreport(true);
		promptingRequest.setReportStateInfo(reportStateInfo);

		try
		{
			final List promptParameterFields = reportSource.getPromptParameterFields(promptingRequest);
			final int size = promptParameterFields.size();

			Fields fields = new Fields();

			Enumeration elements = promptInfoTable.getElements();
			while (elements.hasMoreElements())
			{
				EMPromptInfo promptInfo = (EMPromptInfo) elements.nextElement();
				ParameterField param = null;
				// Takes the first prompt field whose name matches without regard to case and whose
				// report name matches by matchesReportName.
				for (int i = 0; i < size; ++i)
				{
					ParameterField candidate = (ParameterField) promptParameterFields.get(i);
					if (candidate.getName().equalsIgnoreCase(promptInfo.getParameterName()) && matchesReportName(candidate.getReportName(), promptInfo.getSubreportName()))
					{
						param = candidate;
						break;
					}
				}

				if (param != null)
				{
					// Bounds the viewer's value checks reject are cleared before the new current
					// values are set on the field.
					clearInvalidBounds(param);

					Values values = new Values();
					int count = promptInfo.getNCurrentValues();
					for (int i = 0; i < count; ++i)
					{
						EMParameterValue nthCurrentValue = promptInfo.getNthCurrentValue(i);
						// An omitted value marks the field as having no value only when the prompt
						// is optional. Otherwise the omitted value adds nothing to the list.
						if (nthCurrentValue.isOmittedValue())
						{
							if (promptInfo.isOptional())
								values.setIsNoValue(true);
						}
						else if (nthCurrentValue.isRangeValue())
						{
							// A missing bound becomes noBound. For example, with a type code of 0
							// to 7, a lower bound "10" that is included and no upper bound give a
							// begin value of 10.0 inclusive and an upper bound of noBound.
							IParameterFieldRangeValue r = new ParameterFieldRangeValue();
							if (nthCurrentValue.rangeHasLowerBound())
							{
								r.setBeginValue(convertValue(nthCurrentValue.getLowerBound(), param.getType()));
								r.setLowerBoundType(nthCurrentValue.rangeIncludesLowerBound() ? RangeValueBoundType.inclusive : RangeValueBoundType.exclusive);
							}
							else
								r.setLowerBoundType(RangeValueBoundType.noBound);

							if (nthCurrentValue.rangeHasUpperBound())
							{
								r.setEndValue(convertValue(nthCurrentValue.getUpperBound(), param.getType()));
								r.setUpperBoundType(nthCurrentValue.rangeIncludesUpperBound() ? RangeValueBoundType.inclusive : RangeValueBoundType.exclusive);
							}
							else
								r.setUpperBoundType(RangeValueBoundType.noBound);
							((ReportSDKVector) values).add((Object) r);
						}
						else
						{
							IParameterFieldDiscreteValue v = new ParameterFieldDiscreteValue();
							v.setValue(convertValue(nthCurrentValue, param.getType()));
							((ReportSDKVector) values).add((Object) v);
						}
					}
					// The values built here replace whatever current values the source returned on
					// this field.
					param.setCurrentValues(values);

					fields.add(param);
				}
			}

			// Only matched parameters are included, and together they replace the earlier
			// parameter fields. If the source throws, the earlier fields remain.
			reportStateInfo.setParameterFields(fields);
		}
		catch (ReportSDKExceptionBase ignored)
		{
		}
	}

	/**
	 * Apply sort specifications. I apply the group sorts as defined in the Element Manager.
	 */
	private void applySortInfos()
	{
		// Set the IReportState interactive sort info values.
		final SortInfos infos = new SortInfos();
		// Each interactive sort is copied in order, with its field name, group number and
		// direction.
		Iterator iterator = interactiveSorts.iterator();
		while (iterator.hasNext())
		{
			SortSpecification spec = (SortSpecification) iterator.next();

			// transfer the sort specification
			SortInfo info = new SortInfo();
			info.setSortFieldName(spec.fieldName);
			info.setGroupNumber(spec.groupN);
			info.setSortDirection(spec.isAscending() ? SortDirection.ascendingOrder : SortDirection.descendingOrder);
			infos.addElement(info);
		}
		// This is always set, so an empty sort list clears the sorts from a previous refresh.
		reportStateInfo.setInteractiveSortInfos(infos);
	}

	/**
	 * Checks <CODE>parameterReportName</CODE> is equal to <CODE>viewerReportName</CODE> ignoring case, with <CODE>null</CODE> and zero-length string being equal.
	 */
	private static boolean matchesReportName(String parameterReportName, String viewerReportName)
	{
		// Empty strings are treated as null before comparing. For example, ("", null) gives true,
		// ("Sub1", "sub1") gives true and (null, "Sub1") gives false.
		if (parameterReportName != null && parameterReportName .length() == 0)
			parameterReportName = null;
		if (viewerReportName != null && viewerReportName .length() == 0)
			viewerReportName = null;

		if (parameterReportName == null)
			return viewerReportName == null;
		return parameterReportName.equalsIgnoreCase(viewerReportName);
	}

	/**
	 * Clear the min's and max's that EMParameterValue rejects for this type.
	 */
	static void clearInvalidBounds(IParameterField param)
	{
		// A null result from any EMParameterValue check means the bound is rejected, and that
		// bound is then set to null.
		final int valueKind = toValueKind(param.getType());
		IParameterFieldDiscreteValue value = param.getMinimumValue();
		if (value != null)
		{
			// value kind 4 is the string kind
			if (valueKind == 4)
			{
				if (EMParameterValue.checkMinimumStringLength(value.getValue()) == null)
					param.setMinimumValue(null);
			}
			else
			{
				if (EMParameterValue.checkMinimumRangeValue(value.getValue(), valueKind) == null)
					param.setMinimumValue(null);
			}
		}

		value = param.getMaximumValue();
		if (value != null)
		{
			if (valueKind == 4)
			{
				if (EMParameterValue.checkMaximumStringLength(value.getValue()) == null)
					param.setMaximumValue(null);
			}
			else
			{
				if (EMParameterValue.checkMaximumRangeValue(value.getValue(), valueKind) == null)
					param.setMaximumValue(null);
			}
		}
	}

	/**
	 * Convert a parameter parameterFieldType into a value kind.
	 */
	static int toValueKind(FieldValueType parameterFieldType)
	{
		// Several field type codes share one kind. For example, codes 0 to 6 all give kind 0, and
		// any code not listed, such as 12, gives kind 4 just like code 11.
		switch (parameterFieldType.value())
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				return 0;

			case 7:
				return 1;

			case 8:
				return 2;

			case 9:
				return 3;

			case 10:
				return 6;

			case 11:
				return 4;

			case 15:
				return 5;

			default:
				return 4;
		}
	}

	/**
	 * Convert a valueEM's rep to a valueSDK in terms of the type paramType.
	 * 
	 * @param valueEM
	 *            an EMParameterValue instance
	 * @param paramType
	 *            a FieldValueType
	 * @return a value for the ParameterField's values
	 */
	private Object convertValue(EMParameterValue valueEM, FieldValueType paramType)
	{
		// A null first value gives null for every type, before the type is even checked.
		if (valueEM.getValue1() == null)
			return null;
		switch (paramType.value())
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				try
				{
					// Type codes 0 to 7 are parsed as a Double, so "abc" gives null rather than an
					// exception. Code 7 is numeric here even though toValueKind gives it a kind of
					// its own.
					return Double.valueOf(valueEM.getValue1());
				}
				catch (NumberFormatException ex)
				{
					return null;
				}

			case 8:
				// Only "true" or "false", in any case, are accepted, so "yes" gives null.
				if (valueEM.getValue1().equalsIgnoreCase("True"))
					return Boolean.TRUE;
				if (valueEM.getValue1().equalsIgnoreCase("False"))
					return Boolean.FALSE;
				return null;

			case 9:
				try
				{
					// Dates, times and date-times are parsed from getInputForm1 rather than
					// getValue1. The single-letter pattern fields also accept one-digit months and
					// days, and a new formatter is made on each call.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
					return sdf.parse (valueEM.getInputForm1 ());
				}
				catch (ParseException ex)
				{
					return null;
				}

			case 10:
				try
				{
					SimpleDateFormat sdf = new SimpleDateFormat("H:m:s");
					return sdf.parse (valueEM.getInputForm1 ());
				}
				catch (ParseException ex)
				{
					return null;
				}

			case 11:
				// String-typed values are passed through unchanged.
				return valueEM.getValue1();

			case 15:
				try
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:m:s");
					return sdf.parse (valueEM.getInputForm1 ());
				}
				catch (ParseException ex)
				{
					return null;
				}

			default:
				// Any other type code gives null, so the value reaches the SDK empty.
				return null;
		}
	}

	////////////////////////////////////////////////////////////////://
	// //
	// :: ReportClient Calls //
	// //
	////////////////////////////////////////////////////////////////://

	/**
	 * Set a pending ReportSDKExceptionBase to be thrown by throwReportSDKExceptionIfAny.
	 */
	void setPendingException(ReportSDKExceptionBase ex)
	{
		// A second call before the exception is rethrown replaces the first, which is then lost.
		this.pendingException = ex;
	}

	// @override
	public void throwReportSDKExceptionIfAny() throws ReportSDKExceptionBase
	{
		// The field is cleared before throwing, so each stored exception is thrown at most once
		// and a repeat call returns normally.
		final ReportSDKExceptionBase tempEx = this.pendingException;
		this.pendingException = null;
		if (tempEx != null)
			throw tempEx;
	}

	////////////////////////////////////////////////////////////////://
	// //
	// :: Reset Support //
	// //
	////////////////////////////////////////////////////////////////://

	// @override
	public void reset()
	{
		super.reset();

		updatePEVersionN(2816);

		if (promptOnRefresh)
			reportStateInfo = new ReportStateInfo();
	}

}
