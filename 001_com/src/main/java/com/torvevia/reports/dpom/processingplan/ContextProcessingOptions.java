/*
 * Holds one immutable set of options for processing contexts: how strings are compared (locale,
 * comparison method, case flag), the grouped and extended-processing switches, and five flags that
 * control adding context fields. Both constructors assign every field and then call validate,
 * which rejects a missing locale, comparison method or comparator. The copy constructor keeps the
 * comparison settings and comparator of its source but sets all five flags to one value.
 * saveToArchive writes a record with id 7 in a fixed field order, and load reads that same order
 * back and rebuilds the object through the public constructor, so the comparator is derived again
 * and validate runs again.
 */
package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringComparisonMethod;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Comparator;
import java.util.Locale;

/**
 * These are the options used for processing Contexts.
 */
public final class ContextProcessingOptions
{
	private final boolean ignoreCase;
	private final boolean grouped;
	private final boolean extendedProcessing;
	/**
	 * Only the language part of this locale is archived, so a save and load round trip drops any
	 * country or variant.
	 */
	private final java.util.Locale locale;
	/**
	 * Derived from the locale and comparison method. It is not archived; load rebuilds it.
	 */
	private final java.util.Comparator comparator;
	/**
	 * The comparator is built case-sensitive only when this equals
	 * StringComparisonMethod.caseSensitive; any other method passes false to
	 * StringUtil.getStringComparator.
	 */
	private final StringComparisonMethod comparisonMethod;
	
	// options for adding context fields
	private final boolean firstContextFieldsEnabled;
	private final boolean secondContextFieldsEnabled;
	private final boolean thirdContextFieldsEnabled;
	private final boolean fourthContextFieldsEnabled;
	private final boolean fifthContextFieldsEnabled;

	/**
	 * Zero means the hash has not been computed yet. If the real hash happens to be 0, it is
	 * recomputed on each call, which still gives the same result because every other field is
	 * final.
	 */
	private int hashCache = 0;

	/** Constructor based on an existing ContextProcessingOptions 
	 * object, with one value for all options that control context field addition.
	 */
	public ContextProcessingOptions(
		ContextProcessingOptions copy,
		boolean flagAddContextFields)
				throws DataProcessingException
	{
		this.ignoreCase = copy.ignoreCase;
		this.grouped = copy.grouped;
		this.extendedProcessing = copy.extendedProcessing;
		this.locale = copy.locale;
		this.comparisonMethod = copy.comparisonMethod;
		// The comparator is taken by reference rather than rebuilt. The locale and method copied
		// just above are the ones it was built from.
		this.comparator = copy.comparator;
		// All five flags get the same value. For example, passing false makes isAnyEnabled return
		// false whatever the source object had.
		this.firstContextFieldsEnabled = flagAddContextFields;
		this.secondContextFieldsEnabled = flagAddContextFields;
		this.thirdContextFieldsEnabled = flagAddContextFields;
		this.fourthContextFieldsEnabled = flagAddContextFields;
		this.fifthContextFieldsEnabled = flagAddContextFields;
		// The source object already passed this check in its own constructor, and the three
		// checked fields are copied from it unchanged.
		validate();
	}
	
	/**
	 * Constructor. 
	 * 
	 * @param locale the Locale that specifies language order
	 * @param comparisonMethod specifies the comparison method
	 * @param ignoreCase do case-insensitive comparisons
	 * @param grouped the grouping option
	 * @param extendedProcessing the extended processing option
	 * @param firstContextFieldsEnabled first option for adding context fields
	 * @param secondContextFieldsEnabled second option for adding context fields
	 * @param thirdContextFieldsEnabled third option for adding context fields
	 * @param fourthContextFieldsEnabled fourth option for adding context fields
	 * @param fifthContextFieldsEnabled fifth option for adding context fields
	 */
	public ContextProcessingOptions(
		Locale locale,
	    StringComparisonMethod comparisonMethod, 		
		boolean ignoreCase,
		boolean grouped,
		boolean extendedProcessing,
		boolean firstContextFieldsEnabled,
		boolean secondContextFieldsEnabled,
		boolean thirdContextFieldsEnabled,
		boolean fourthContextFieldsEnabled,
		boolean fifthContextFieldsEnabled) throws DataProcessingException
	{
		this.ignoreCase = ignoreCase;
		this.grouped = grouped;
		this.extendedProcessing = extendedProcessing;
		this.locale = locale;
		this.comparisonMethod = comparisonMethod;
		// Only the locale and whether the method is caseSensitive reach the comparator; the
		// ignoreCase flag plays no part in it.
		this.comparator = StringUtil.getStringComparator(
			locale, comparisonMethod == StringComparisonMethod.caseSensitive);
		this.firstContextFieldsEnabled = firstContextFieldsEnabled;
		this.secondContextFieldsEnabled = secondContextFieldsEnabled;
		this.thirdContextFieldsEnabled = thirdContextFieldsEnabled;
		this.fourthContextFieldsEnabled = fourthContextFieldsEnabled;
		this.fifthContextFieldsEnabled = fifthContextFieldsEnabled;
		validate();
	}

	/**
	 * Determines if any of the context field options is enabled.
	 */
	public boolean isAnyEnabled()
	{
		// True as soon as at least one of the five flags is set, and false only when all five are
		// false.
		return 
			firstContextFieldsEnabled
		||
			secondContextFieldsEnabled
		||
			thirdContextFieldsEnabled
		||
			fourthContextFieldsEnabled
		||
			fifthContextFieldsEnabled;
	}
	
	/**
	 * The five context field options in the order the report options pass them: forced
	 * regeneration of the selection, groups, formulas, sorting and summaries.
	 */
	public boolean requiresRefilter()
	{
		// Each requires method returns the same flag as the matching isFirst to isFifth accessor
		// below.
		return firstContextFieldsEnabled;
	}

	public boolean requiresGroupRefresh()
	{
		return secondContextFieldsEnabled;
	}

	public boolean requiresFormulaRecompute()
	{
		return thirdContextFieldsEnabled;
	}

	public boolean requiresRecordResort()
	{
		return fourthContextFieldsEnabled;
	}

	public boolean requiresRegroup()
	{
		return fifthContextFieldsEnabled;
	}

	//********************************
	// privates
	//********************************

	private void validate() throws DataProcessingException
	{
		// Every constructor ends here. load wraps the failure in an ArchiveException.
		if (locale == null || comparator == null || comparisonMethod == null)
		{
			// Thrown before any other method can see the null value, so every constructed object
			// has a locale, a comparator and a comparison method.
			throw new DataProcessingException(
				"JRC00003346", 
				null, 
				DataProcessingResources.getFactory(), 
				"InvalidContextOptions");
		}
	}
	
	public boolean isGrouped()
	{
		return grouped;
	}
	
	public boolean isIgnoreCase()
	{
		return ignoreCase;
	}

	public boolean isExtendedProcessing()
	{
		return extendedProcessing;
	}
	
	public boolean isThirdContextFieldsEnabled()
	{
		return thirdContextFieldsEnabled;
	}

	public boolean isSecondContextFieldsEnabled()
	{
		return secondContextFieldsEnabled;
	}

	public boolean isFirstContextFieldsEnabled()
	{
		return firstContextFieldsEnabled;
	}

	public boolean isFourthContextFieldsEnabled()
	{
		return fourthContextFieldsEnabled;
	}


	public boolean isFifthContextFieldsEnabled()
	{
		return fifthContextFieldsEnabled;
	}

	//********************************
	// standard methods
	//********************************

	@Override
	public int hashCode()
	{
		// The comparator is left out of the hash. That is allowed because equals compares every
		// hashed field plus the comparator, so equal objects still get equal hashes.
		if (hashCache == 0)
		{
			int hash = 1;
			hash = 31 * hash + EqualsUtil.getHashCode(this.ignoreCase);
			hash = 31 * hash + EqualsUtil.getHashCode(this.grouped);
			hash = 31 * hash + EqualsUtil.getHashCode(this.extendedProcessing);
			hash = 31 * hash + EqualsUtil.getHashCode(this.locale);
			hash = 31 * hash + EqualsUtil.getHashCode(this.comparisonMethod);
			hash = 31 * hash + EqualsUtil.getHashCode(this.firstContextFieldsEnabled);
			hash = 31 * hash + EqualsUtil.getHashCode(this.secondContextFieldsEnabled);
			hash = 31 * hash + EqualsUtil.getHashCode(this.thirdContextFieldsEnabled);
			hash = 31 * hash + EqualsUtil.getHashCode(this.fourthContextFieldsEnabled);
			hash = 31 * hash + EqualsUtil.getHashCode(this.fifthContextFieldsEnabled);
			hashCache = hash;
		}
		return hashCache;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}

		// The class is final, so this exact-class test accepts the same objects an instanceof test
		// would.
		if (obj == null || obj.getClass() != getClass())
		{
			return false;
		}

		ContextProcessingOptions other = (ContextProcessingOptions)obj;

		// The comparator is also compared, so two objects with identical settings are equal only
		// if their separately built comparators compare equal under EqualsUtil.areEqual.
		return
			   EqualsUtil.areEqual(this.ignoreCase, other.ignoreCase)
			&& EqualsUtil.areEqual(this.grouped, other.grouped)
			&& EqualsUtil.areEqual(this.extendedProcessing, other.extendedProcessing)
			&& EqualsUtil.areEqual(this.locale, other.locale)
			&& EqualsUtil.areEqual(this.comparator, other.comparator)
			&& EqualsUtil.areEqual(this.comparisonMethod, other.comparisonMethod)
			&& EqualsUtil.areEqual(this.firstContextFieldsEnabled, other.firstContextFieldsEnabled)
			&& EqualsUtil.areEqual(this.secondContextFieldsEnabled, other.secondContextFieldsEnabled)
			&& EqualsUtil.areEqual(this.thirdContextFieldsEnabled, other.thirdContextFieldsEnabled)
			&& EqualsUtil.areEqual(this.fourthContextFieldsEnabled, other.fourthContextFieldsEnabled)
			&& EqualsUtil.areEqual(this.fifthContextFieldsEnabled, other.fifthContextFieldsEnabled);
	}

	public Comparator getComparator()
	{
		return this.comparator;
	}


	public StringComparisonMethod getComparisonMethod() 
	{
		return comparisonMethod;
	}


	public Locale getLocale() 
	{
		return locale;
	}
	
	public void saveToArchive(ITslvOutputRecordArchive oa) throws SaveLoadException
	{
		// The record id and field order must match load.
		oa.startRecord(7, 3072, 4);
		oa.storeBoolean(ignoreCase);
		oa.storeBoolean(grouped);
		oa.storeBoolean(extendedProcessing);
		// For example, a locale with language en and country US is written as just en.
		String language = locale.getLanguage();
		oa.storeString(language); 
		// The method is stored as its int value, and load turns it back with
		// StringComparisonMethod.fromInt.
		oa.storeEnum(comparisonMethod.value());
		oa.storeBoolean(firstContextFieldsEnabled);
		oa.storeBoolean(secondContextFieldsEnabled);
		oa.storeBoolean(thirdContextFieldsEnabled);
		oa.storeBoolean(fourthContextFieldsEnabled);
		oa.storeBoolean(fifthContextFieldsEnabled);
		oa.endRecord();
	}

	public static ContextProcessingOptions load(ITslvInputRecordArchive archive) throws ArchiveException
	{
		// The record id 7 matches the one saveToArchive starts. The ten values below are read in
		// exactly the order they were stored.
		archive.loadNextRecord(7, 3072, 6);
		boolean ignoreCase = archive.loadBoolean();
		boolean grouped = archive.loadBoolean();
		boolean extendedProcessing = archive.loadBoolean();
		String language = archive.loadString();
		// The locale is rebuilt from the language alone, so it matches the saved one only when
		// that had no country or variant.
		Locale locale = new Locale(language);
		StringComparisonMethod comparisonMethod = StringComparisonMethod.fromInt(archive.loadEnum());
		boolean firstContextFieldsEnabled = archive.loadBoolean();
		boolean secondContextFieldsEnabled = archive.loadBoolean();
		boolean thirdContextFieldsEnabled = archive.loadBoolean();
		boolean fourthContextFieldsEnabled = archive.loadBoolean();
		boolean fifthContextFieldsEnabled = archive.loadBoolean();

		// This skips any values after the ten read here, so a record that carries extra trailing
		// values still loads.
		archive.skipRestOfRecord();
		
		ContextProcessingOptions cpo;
		try
		{
			// The public constructor derives the comparator from the loaded locale and method,
			// since the comparator is not archived, and it runs validate.
			cpo = new ContextProcessingOptions(
						locale, 
						comparisonMethod,
						ignoreCase,
						grouped,
						extendedProcessing,
						firstContextFieldsEnabled, 
						secondContextFieldsEnabled,
						thirdContextFieldsEnabled,
						fourthContextFieldsEnabled,
						fifthContextFieldsEnabled);
		}
		catch (DataProcessingException ex)
		{
			// A validation failure during load is turned into an ArchiveException, so callers of
			// load deal with one exception type.
			throw new ArchiveException("JRC00003347", null, ex);
		}
		return cpo;
	}

}
