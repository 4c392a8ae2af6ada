/*
 * Builds list-of-values (LOV) objects through three kinds of factory: one bound to an enterprise
 * session, one bound to a report document, and a static one with no context. When the class loads,
 * it creates three provider objects by class name, one per kind. The static getters hand back
 * concrete factories from those providers. Each concrete factory implements the abstract make
 * methods for data sources, objects and fields, while building a network is shared and done here.
 */
package com.torvevia.reports.crprompting;

import com.torvevia.lov.ILOVContext;
import com.torvevia.lov.ILOVDataSource;
import com.torvevia.lov.ILOVField;
import com.torvevia.lov.ILOVObject;
import com.torvevia.prompting.exceptions.PromptingException;
import com.torvevia.prompting.objectmodel.common.ILOVNetwork;
import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.prompting.objectmodel.common.LOVNetwork;
import com.torvevia.prompting.objectmodel.common.PromptValueType;
import com.dranetor.sdk.framework.IEnterpriseSession;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public abstract class CRLOVFactory
{
	/**
	 * Set only by the static block below and read by the static getters, which use these fields
	 * without a null check.
	 */
	private static ICELOVAbstractFactory ceLOVAbstractFactory;
	private static ILocalLOVAbstractFactory localLOVAbstractFactory;
	private static IStaticLOVAbstractFactory staticLOVAbstractFactory;

	static
	{
		try
		{
			// Loading by name means this class needs no compile-time link to the implementations.
			// Each named class needs an accessible no-argument constructor and must implement the
			// interface it is cast to, or the exception is caught below.
			ceLOVAbstractFactory = (ICELOVAbstractFactory)Class.forName(
				"com.torvevia.reports.crlov.CELOV").newInstance();
			localLOVAbstractFactory = (ILocalLOVAbstractFactory)Class.forName(
				"com.torvevia.reports.crlov.LocalLOV").newInstance();
			staticLOVAbstractFactory = (IStaticLOVAbstractFactory)Class.forName(
				"com.torvevia.reports.crlov.StaticLOV").newInstance();
		}
		catch (Exception e)
		{
			// Should never get here; if this occurs, we need to make sure that
			// these classes are available on the classpath!
			assert (false) : "Failed to initialize LOV Factories";
		}
	}

	public static CRLOVFactory getCELOVFactory(IEnterpriseSession enterpriseSession)
	{
		return ceLOVAbstractFactory.getCELOVFactory(enterpriseSession);
	}

	public static CRLOVFactory getLocalLOVFactory(ILOVReportDocument lovReportDocument)
	{
		return localLOVAbstractFactory.getLocalLOVFactory(lovReportDocument);
	}

	public static StaticLOVFactory getStaticLOVFactory()
	{
		return staticLOVAbstractFactory.getStaticLOVFactory();
	}

	// LocalLOVFactory Methods
	static String getFormattedPromptValue(
		IPromptValue promptValue,
		Locale utilityDefaultLocale)
	{
		// Package-private helper that formats a single prompt value for a locale by delegating to
		// the local provider, with no report document involved.
		return localLOVAbstractFactory.getFormattedPromptValue(promptValue, utilityDefaultLocale);
	}

	public abstract ILOVDataSource makeLOVDataSource(
		UUID uuid,
		String name,
		String description,
		List<ILOVObject> lovObjectList);

	public abstract ILOVObject makeLOVObject(
		UUID uuid,
		String name,
		List<UUID> dependencySet,
		ILOVContext.FilterType filterType,
		List<ILOVField> lovFieldList);

	public abstract ILOVField makeLOVField(
		UUID uuid,
		String description,
		String name,
		String refName,
		PromptValueType type,
		int size,
		int columnWidth);

	/**
	 * Concrete rather than abstract, so every factory kind builds networks the same way. An
	 * InvalidNetworkException thrown by the LOVNetwork constructor passes straight to the caller.
	 */
	public ILOVNetwork makeLOVNetwork(
		UUID uuid,
		String name,
		String enterpriseUri,
		String description,
		ILOVDataSource dataSource,
		List<IPrompt> lovPromptList) throws PromptingException.InvalidNetworkException
	{
		return new LOVNetwork(uuid, name, enterpriseUri, description, dataSource, lovPromptList);
	}

	/**
	 * Adds a way to build an LOV object whose values are supplied up front as prompt value lists,
	 * instead of being fetched from a source.
	 */
	public static abstract class StaticLOVFactory extends CRLOVFactory
	{
		public abstract ILOVObject makeStaticLOVObject(
			UUID uuid,
			String name,
			List<UUID> dependencySet,
			ILOVContext.FilterType filterType,
			List<ILOVField> lovFieldList,
			List<IPromptValue.IPromptValueList> valueList);
	}

	/**
	 * Each provider interface is implemented by one of the classes loaded by name in the static
	 * block.
	 */
	public interface IStaticLOVAbstractFactory
	{
		public StaticLOVFactory getStaticLOVFactory();
	}

	public interface ILocalLOVAbstractFactory
	{
		public CRLOVFactory getLocalLOVFactory(ILOVReportDocument lovReportDocument);

		public String getFormattedPromptValue(
			IPromptValue promptValue,
			Locale utilityDefaultLocale);
	}

	public interface ICELOVAbstractFactory
	{
		public CRLOVFactory getCELOVFactory(IEnterpriseSession enterpriseSession);
	}

	/**
	 * These data source interfaces declare no members and only tell the three kinds apart by type.
	 */
	public interface IStaticLOVDataSource extends ILOVDataSource
	{
	}

	public interface ILocalLOVDataSource extends ILOVDataSource
	{
	}

	public interface ICELOVDataSource extends ILOVDataSource
	{
	}

	public interface ILOVReportDocument
	{
	}
}
