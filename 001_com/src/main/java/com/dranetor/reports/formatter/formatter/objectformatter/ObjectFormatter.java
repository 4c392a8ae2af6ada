/*
 * Formats report sections and objects against one data processor, and tracks how many groups and
 * detail records have been placed so that "new page after N groups or N records" limits can be
 * detected. formatWithRequestHandler picks a formatter by the object's runtime type, and the
 * section, subreport, visualization, cross-tab and flash branches first draw what they need from
 * the processor: the current section, a child processor or a value grid. Subreports and view
 * contexts get a new ObjectFormatter built on a child processor through the private constructor,
 * which also calls reset(). Many of the other methods forward one call to the processor and wrap
 * DataEngineException in GeneralException. The group bookkeeping relies on an order of calls:
 * reset() sizes the arrays and loads the limits, seekGroup() records group indexes,
 * addChildObject() counts the areas placed, and isAreaActive(), isSectionActive() and
 * isFirstPage() read the result.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.HierarchyLevels;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.DataProcessor2;
import com.dranetor.reports.dataengine.IDataProcessor;
import com.dranetor.reports.dataengine.IReportContextNode;
import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.dataengine.IVisualizationInstance;
import com.dranetor.reports.dataengine.PageBreakPosition;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.ReportFormatInfoBase;
import com.dranetor.reports.formulas.DataRequest;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.GroupAreaPairProperties;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.MapObject;
import com.dranetor.reports.reportdefinition.MarginFormulas;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SubreportProperties;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.VisualizationObject;
import com.dranetor.reports.valuegrid.CrossTabValueGridFetchFieldValues;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.priterio.sdk.enums.PageOrientationType;
import com.priterio.sdk.enums.SectionOrientation;

import java.util.List;

public final class ObjectFormatter implements IObjectFormatter
{
	/**
	 * Builds a top-level formatter that gathers data and starts at the beginning, without
	 * cross-reference data.
	 */
	public static IObjectFormatter createDefaultFormatter(IReportDefinition reportDefinition, ViewContext viewContext)
		throws CrystalException
	{
		return new ObjectFormatter(reportDefinition, viewContext, true, true, false);
	}

	/**
	 * Rejects a null definition, and a null viewContext leaves the field at ROOT_CONTEXT. Unlike
	 * the private constructor, this one does not call reset(), so the group arrays stay null until
	 * reset() runs; reset() has to come before addChildObject, which reads groupLimits.
	 */
	protected ObjectFormatter(
		IReportDefinition reportDefinition,
		ViewContext viewContext,
		boolean gatherData,
		boolean startAtBeginning,
		boolean gatherCrossRefData)
		throws CrystalException
	{
		if (reportDefinition == null)
		{
			throw new IllegalArgumentException();
		}
		this.reportDefinition = reportDefinition;
		if (viewContext != null)
		{
			this.viewContext = viewContext;
		}

		this.dataProcessor =
			DataProcessor2.newDataProcessor(
				viewContext,
				reportDefinition,
				gatherCrossRefData,
				startAtBeginning,
				gatherData);
	}

	/**
	 * Wraps a processor that another formatter made for a subreport or a view, and calls reset()
	 * so that group tracking starts empty and the limits are evaluated against that processor.
	 */
	private ObjectFormatter(
		IReportDefinition reportDefinition,
		ViewContext viewContext,
		IDataProcessor dataProcessor)
	{
		if (reportDefinition == null)
		{
			throw new IllegalArgumentException();
		}
		this.reportDefinition = reportDefinition;
		if (viewContext != null)
		{
			this.viewContext = viewContext;
		}
		assert dataProcessor != null;
		this.dataProcessor = dataProcessor;

		this.reset();
	}

	@Override
	public IFormattedSection formatSection(ObjectFormattingOptions options, ObjectFormattingResults results)
		 throws GeneralException
	{
		return this.formatSection(this.dataProcessor, options, results);
	}

	/**
	 * Formats the section the processor is positioned on, not one chosen by the caller; fetchNode
	 * is passed on to SectionFormatter together with this formatter.
	 */
	private IFormattedSection formatSection(IRow fetchNode, ObjectFormattingOptions options, ObjectFormattingResults results)
		throws GeneralException
	{
		Section section;
		try
		{
			section = this.getCurrentSection();
		}
		catch (DataEngineException e)
		{
			ExceptionLogger2.log(e);
			throw new GeneralException(
				"JRC00002190",
				"",
				e);
		}
		SectionFormatter sectionFormatter =
			SectionFormatter.create(section, this, fetchNode, options);
		return (IFormattedSection) sectionFormatter.format(results);
	}

	@Override
	public IFormattedObject formatObject(
		Object objectToFormat,
		ObjectFormattingOptions options,
		ObjectFormattingResults results)
		throws GeneralException
	{
		return this.formatWithRequestHandler(objectToFormat, this.dataProcessor, options, results);
	}

	@Override
	public IFormattedObject formatWithRequestHandler(
		Object objectToFormat,
		IHandleDataRequest requestRouter,
		ObjectFormattingOptions options,
		ObjectFormattingResults results)
		throws GeneralException
	{
		/* Map objects render as a string label */
		if (objectToFormat instanceof ReportObject)
		{
			final ReportObject ro = (ReportObject) objectToFormat;
			// The replacement placeholder carries the localized label and then goes through the
			// same type checks below.
			if (ro instanceof MapObject)
			{
				String lbl =
					ReportDefinitionResources.loadString(ro.getDefinition().getLocale(), "GEOGRAPHICMAPCAPITAL");
				objectToFormat = TextObject.createUnsupported(ro, lbl);
			}
		}
		
		// A null object means the current section, exactly as if a Section had been passed.
		if (objectToFormat == null || objectToFormat instanceof Section)
		{
			return this.formatSection(requestRouter, options, results);
		}
		// The instanceof checks run in order. Only in-place subreports are handled here. An on-demand
		// subreport falls through to the ReportObject branch, which gives its caption.
		if (objectToFormat instanceof SubreportObject
			&& !(((SubreportObject) objectToFormat).isOnDemand()))
		{
			final SubreportObject subreport = (SubreportObject) objectToFormat;
			// In paged mode the subreport is formatted even when the processor reports this
			// instance as not visible.
			if (isPaged() || shouldFormat(subreport))
			{
				final ReportDefinitionModel subreportDefinition = subreport.getSubreportDefinition();
				IDataProcessor subreportDataProcessor;
				try
				{
					subreportDataProcessor = dataProcessor.createSubreportProcessor(subreport, true);
				}
				catch (CrystalException e)
				{
					ExceptionLogger2.log(e);
					throw new GeneralException("JRC00002192", "", e);
				}
				/* In some cases, the subreport may not have a processor */
				if (subreportDataProcessor == null)
				{
					return null;
				}
				// The subreport is skipped only when all three hold: no records, suppress-if-blank
				// set, and paged mode. For example, an empty subreport with suppress-if-blank is
				// dropped in paged mode but is still formatted otherwise.
				final boolean hasNoData = subreportDataProcessor.reportHasZeroRecords();
				final SubreportProperties subreportProperties = subreport.getSubreportProperties();
				if (!hasNoData || !subreportProperties.isSuppressIfBlank() || !isPaged())
				{
					// The child formatter starts at ROOT_CONTEXT and resets its own group counts,
					// so the host formatter's counts are not touched.
					ObjectFormatter subreportFormatter =
						new ObjectFormatter(
							subreportDefinition,
							ViewContext.ROOT_CONTEXT,
							subreportDataProcessor);
					final SubreportObjectFormatter subreportFormattingCallback =
						SubreportObjectFormatter.create(
							requestRouter,
							subreportFormatter,
							options.copy(),
							subreport,
							getCurrentPosition());

					return subreportFormattingCallback.format(results);
				}
			}
			// Reached when the instance is neither paged nor visible, or when it is suppressed as
			// blank; both cases return null.
			return null;
		}
		else if (objectToFormat instanceof VisualizationObject)
		{
			final VisualizationObject viz = (VisualizationObject) objectToFormat;
			final IValueGrid grid;
			final IVisualizationInstance vi;

			// Both the grid and the instance come from the processor, and a failure in either one
			// is reported under the same code.
			try
			{
				grid = this.dataProcessor.getValueGrid(viz);
				vi = dataProcessor.createVisualizationInstance(viz);
			}
			catch (DataEngineException e)
			{
				ExceptionLogger2.log(e);
				throw new GeneralException("JRC00002193", "", e);
			}
			VisualizationFormatter vizForm =
				new VisualizationFormatter(viz, requestRouter, getCurrentPosition(), options, grid, vi);
			return vizForm.format(results);
		}
		else if (objectToFormat instanceof CrossTabObject)
		{
			final ReportObject crossTab = (ReportObject) objectToFormat;

			IValueGrid valueGrid;
			try
			{
				valueGrid = dataProcessor.getValueGrid(crossTab);
			}
			catch (DataEngineException e)
			{
				ExceptionLogger2.log(e);
				throw new GeneralException("JRC00002194", "", e);
			}

			// The cross-tab is cast to GridObject for the grid container formatter, which also
			// receives this formatter.
			final BaseObjectFormatter ftb = this.createGridFormatter((GridObject) crossTab, requestRouter, getCurrentPosition(), options, this, valueGrid);

			return ftb.format(results);
		}
		else if (objectToFormat instanceof FlashObject)
		{
			// valueGrid and fieldRequestor stay null when the flash object has no cross-tab or the
			// processor returns no grid for it, and FlashObjectFormatter then gets a null
			// requestor. Otherwise the requestor is built with both position arguments at 0.
			IValueGrid valueGrid = null;

			FlashObject flash = (FlashObject) objectToFormat;
			CrossTabValueGridFetchFieldValues fieldRequestor = null;

			try
			{
				CrossTabObject ctab = flash.getCrossTab();
				if (ctab != null)
				{
					valueGrid = this.dataProcessor.getValueGrid(ctab);

					if (valueGrid != null)
					{
						fieldRequestor =
							new CrossTabValueGridFetchFieldValues(
								valueGrid,
								0,
								0,
								ctab,
								requestRouter);
					}
				}
			}
			catch (DataEngineException e)
			{
				throw new GeneralException("JRC99999999", null, e);
			}

			FlashObjectFormatter ftr =
				new FlashObjectFormatter(flash, requestRouter, getCurrentPosition(), options, fieldRequestor);

			return ftr.format(results);
		}
		else if (objectToFormat instanceof ReportObject)
		{
			// Any ReportObject not caught above lands here, including an on-demand subreport. A
			// new ReportObject subtype that needs its own formatter has to be tested before this
			// branch.
			final ReportObject reportObject = (ReportObject) objectToFormat;
			IFormattedObject f =
				new DataObjectFormatter(reportObject, requestRouter, getCurrentPosition(), options)
					.format(results);

			/* Tell a formatted on demand subreport object whether its subreport has data */
			if (f instanceof FormattedOnDemandSubreportObject)
			{
				FormattedOnDemandSubreportObject onDemandf = (FormattedOnDemandSubreportObject) f;
				SubreportObject subreportObject = onDemandf.getSubreportObject();
				// Processed means the processor holds saved data for that subreport.
				onDemandf.setProcessed(canFormatSubreport(subreportObject));
				// Its width is capped at the room left, as an in-place subreport's is
				// (SubreportObjectFormatter.computeWidth).
				if (!options.fixedHeight && onDemandf.getWidth() > options.getMaxWidth())
				{
					// For example, a width of 4500 with 3000 left becomes 3000; with fixedHeight
					// set, the width stays 4500.
					onDemandf.setWidth(options.getMaxWidth());
				}
			}
			return f;
		}
		else if (objectToFormat instanceof String)
		{
			// A name is resolved through the report document, and the object found is formatted by
			// a recursive call with the same router, options and results.
			String reportObjectName = (String) objectToFormat;
			Object reportObject =
				this.reportDefinition.getReportDocument().getObjectByName(reportObjectName);
			if (reportObject == null)
			{
				throw new GeneralException(
					"JRC00002195",
					"",
					FormatterResources.getFactory(),
					"ObjectTypeNotSupported");
			}
			return this.formatWithRequestHandler(reportObject, requestRouter, options, results);
		}
		else
		{
			// Types that match none of the branches above are rejected.
			throw new GeneralException(
				"JRC00002196",
				"",
				FormatterResources.getFactory(),
				"ObjectTypeNotSupported");
		}
	}

	private BaseObjectFormatter createGridFormatter(GridObject crossTab, IHandleDataRequest requestRouter, DataPosition position, ObjectFormattingOptions options, IObjectFormatter fmt, IValueGrid valueGrid)
	{
		return new GridContainerFormatter(crossTab, requestRouter, position, options, fmt, valueGrid);
	}

	/**
	 * getPageOrientation and, through it, getPageSize rely on this value.
	 */
	@Override
	public SectionOrientation getSectionOrientation()
	{
		try
		{
			return this.dataProcessor.getSectionOrientation();
		}
		catch (DataEngineException e)
		{
			ExceptionLogger2.log(e);
			throw new GeneralException("JRC99999999", "", e);
		}
	}

	/**
	 * This method and the five after it each return the result of one processor call, under the
	 * interface's own name for it. The first five log DataEngineException and rewrap it under a
	 * code of their own.
	 */
	@Override
	public boolean hasMorePages() throws GeneralException
	{
		try
		{
			return this.dataProcessor.firstSection();
		}
		catch (DataEngineException e)
		{
			ExceptionLogger2.log(e);
			throw new GeneralException("JRC00002198",  "", e);
		}
	}

	@Override
	public boolean hasRoomOnPage() throws GeneralException
	{
		try
		{
			return this.dataProcessor.nextSection();
		}
		catch (DataEngineException e)
		{
			ExceptionLogger2.log(e);
			throw new GeneralException("JRC00002200",  "", e);
		}
	}

	@Override
	public boolean isSectionFull() throws GeneralException
	{
		try
		{
			return this.dataProcessor.isCurrentSectionVisible();
		}
		catch (DataEngineException e)
		{
			ExceptionLogger2.log(e);
			throw new GeneralException("JRC00002202", "",e);
		}
	}

	@Override
	public boolean canFormatNext() throws GeneralException
	{
		try
		{
			return this.dataProcessor.isCurrentSectionBlankSuppressed();
		}
		catch (DataEngineException e)
		{
			ExceptionLogger2.log(e);
			throw new GeneralException("JRC00003654", "", e);
		}
	}

	@Override
	public boolean isBreakPending() throws GeneralException
	{
		try
		{
			return this.dataProcessor.isCurrentSectionHidden();
		}
		catch (DataEngineException e)
		{
			ExceptionLogger2.log(e);
			throw new GeneralException("JRC00003655", "", e);
		}
	}

	@Override
	public boolean needsNewPage() throws GeneralException
	{
		return this.dataProcessor.isCurrentSectionSuppressed();
	}

	@Override
	public DataPosition getCurrentPosition()
	{
		// The null branch asserts when assertions are on, and otherwise falls back to the first
		// position; the next two methods fall back to false and null in the same way.
		if (this.dataProcessor == null)
		{
			assert false;
			return DataPosition.firstPosition;
		}
		else
		{
			return this.dataProcessor.getDataPosition();
		}
	}

	@Override
	public boolean isFinished()
	{
		if (this.dataProcessor == null)
		{
			assert false;
			return false;
		}
		else
		{
			return this.dataProcessor.needPageBreak();
		}
	}

	@Override
	public DataPosition getNextPosition()
	{
		if (this.dataProcessor == null)
		{
			assert false;
			return null;
		}
		else
		{
			return this.dataProcessor.getPageBreakPosition();
		}
	}

	@Override
	public boolean isPageEmpty()
	{
		// Reads whether the page area pair's secondary area is suppressed. Its static flag is
		// overridden by the suppress formula when that formula has code, and a non-boolean result
		// keeps the static flag. With no pair or no secondary area, the answer is false.
		AreaPair.PageAreaPair pap = this.reportDefinition.getPageAreaPair();
		if (pap != null && pap.getSecondaryArea() != null)
		{
			SectionProperties sp = pap.getSecondaryArea().getSectionProperties();
			FormatFormulaFieldDefinition formula = sp.getSuppressFormula();
			boolean suppressed = sp.isSuppressed();
			if (!FormulaFieldDefinition.isNullOrNoCode(formula))
			{
				CrystalValue value = this.getValue(formula);
				suppressed = BooleanValue.getAsBoolean(value, suppressed);
			}
			return suppressed;
		}
		return false;
	}

	@Override
	public void reset()
	{
		// Passing level 0 and false clears every flag and makes sure the flag array exists.
		this.setGroupFlag(0, false);
		this.limitReached = false;
		this.resetProcessor();
		// Limits are evaluated now, against the processor's current state, and not again until the
		// next reset().
		this.loadGroupLimits();
		this.currentGroupIndexes = null;
		this.previousGroupIndexes = null;
		this.pageAreaCount = 0;
		// Counts and pending marks have one slot per group level, indexed from 0; in this class
		// only reset() clears them.
		final int groupCount = this.reportDefinition.getGroupCount();
		this.groupCounts = new int[groupCount];
		this.groupPending = new boolean[groupCount];
	}

	private void resetProcessor()
	{
		this.dataProcessor.resetFirstSectionOrientation();
	}

	@Override
	public void prepareForPage()
	{
		this.resetProcessor();
	}

	@Override
	public void initFormatting()
	{
		this.dataProcessor.initializeForInitialPageStart();
	}

	/**
	 * Fills groupLimits with one slot per group plus a final slot for detail records, where 0
	 * means no limit. With 3 groups the array has 4 slots, and slot 3 holds the N-records limit.
	 */
	private void loadGroupLimits()
	{
		final int groupCount = this.reportDefinition.getGroupCount();
		this.groupLimits = new int[groupCount + 1];
		for (int i = 0; i < groupCount; i++)
		{
			final GroupAreaPairProperties gapp =
				this.reportDefinition.getGroupAreaPair(i).getGroupProperties();
			FormatFormulaFieldDefinition limitFormula = gapp.getNewPageAfterNGroupsFormula();
			int limit = gapp.getNewPageAfterNGroups();
			// A formula with code overrides the static N, and a non-numeric result falls back to
			// the static value.
			if (!FormulaFieldDefinition.isNullOrNoCode(limitFormula))
			{
				CrystalValue value = this.getValue(limitFormula);
				limit = NumericValue.getAsInteger(value, gapp.getNewPageAfterNGroups());
			}
			if (limit != 0)
			{
				this.groupLimits[i] = limit;
			}
		}
		// The detail limit is read from the primary detail area, or from the secondary one when
		// there is no primary; with neither area, the slot stays 0.
		Area detailArea = this.reportDefinition.getDetailAreaPair().getPrimaryArea();
		if (null == detailArea)
		{
			detailArea = this.reportDefinition.getDetailAreaPair().getSecondaryArea();
		}
		if (null != detailArea)
		{
			final SectionProperties sp = detailArea.getSectionProperties();
			FormatFormulaFieldDefinition limitFormula = sp.getNewPageAfterNVRecordsFormula();
			int limit = sp.getNewPageAfterNVRecords();
			if (!FormulaFieldDefinition.isNullOrNoCode(limitFormula))
			{
				CrystalValue value = this.getValue(limitFormula);
				limit = NumericValue.getAsInteger(value, sp.getNewPageAfterNVRecords());
			}
			if (limit != 0)
			{
				this.groupLimits[groupCount] = limit;
			}
		}
	}

	/**
	 * True when some group level changed between the last two seekGroup() calls and that level or
	 * a deeper one has its flag set. For example, current [2,5] and previous [2,4] differ at level
	 * 1, so the result is isSectionActive(1). The result is false until two seeks have filled both
	 * arrays.
	 */
	@Override
	public boolean isFirstPage()
	{
		if (this.currentGroupIndexes == null || this.previousGroupIndexes == null)
		{
			return false;
		}
		int maxIndex = Math.min(this.currentGroupIndexes.length, this.previousGroupIndexes.length);
		for (int i = 0; i < maxIndex; i++)
		{
			if (this.currentGroupIndexes[i] == this.previousGroupIndexes[i])
			{
				continue;
			}
			if (this.isSectionActive(i))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Grows the array to groupIndex + 1 when needed, keeping the old values. Clearing resets that
	 * level and every deeper one, while setting marks only the one level: [T,T,T] cleared at 1
	 * gives [T,F,F].
	 */
	private void setGroupFlag(int groupIndex, boolean flag)
	{
		if (this.groupFlags == null || this.groupFlags.length <= groupIndex)
		{
			final boolean[] newArray = new boolean[groupIndex + 1];
			if (this.groupFlags != null)
			{
				for (int i = 0; i < this.groupFlags.length; i++)
				{
					newArray[i] = this.groupFlags[i];
				}
			}
			this.groupFlags = newArray;
		}
		if (!flag)
		{
			for (int i = groupIndex; i < this.groupFlags.length; i++)
			{
				this.groupFlags[i] = false;
			}
		}
		else
		{
			this.groupFlags[groupIndex] = flag;
		}
	}

	/**
	 * Returns the first index where the shared prefix differs, or -1 when the prefix matches, even
	 * if one array is longer: [1,2,3] against [1,4] gives 1, and [1,2] against [1,2,9] gives -1.
	 */
	private static int compareIndexes(final int[] a1, final int[] a2)
	{
		int maxIndex = Math.min(a1.length, a2.length);
		for (int i = 0; i < maxIndex; i++)
		{
			if (a1[i] != a2[i])
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Detail areas, and any area while no group indexes are recorded, follow the detail-record
	 * limit only. Other areas are active only when that limit has been reached and the group
	 * indexes changed at the last seek.
	 */
	@Override
	public boolean isAreaActive(final AreaCode area)
	{
		if (this.currentGroupIndexes == null || area.isDetail())
		{
			return this.limitReached;
		}
		if (this.limitReached && this.previousGroupIndexes != null
			&& compareIndexes(this.currentGroupIndexes, this.previousGroupIndexes) != -1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Saves the current indexes into previousGroupIndexes before updating them, so that
	 * isFirstPage, isAreaActive and addChildObject can compare the two. A null path still copies
	 * current into previous, leaves current as it is, and sets currentGroupPath to null.
	 */
	@Override
	public void seekGroup(final GroupPath groupPath)
	{
		if (this.currentGroupIndexes != null)
		{
			final int length = this.currentGroupIndexes.length;
			// A separate array is kept because updateGroupPath may overwrite currentGroupIndexes
			// in place; if the two shared one array, every comparison would report no change.
			if (this.previousGroupIndexes == null || this.previousGroupIndexes.length != length)
			{
				this.previousGroupIndexes = new int[length];
			}
			System.arraycopy(this.currentGroupIndexes, 0, this.previousGroupIndexes, 0, this.currentGroupIndexes.length);
		}
		this.updateGroupPath(groupPath);
		this.currentGroupPath = groupPath;
	}

	/**
	 * GroupPath indexes are read 1-based. When the new path is shallower than the stored indexes,
	 * only its levels are overwritten and deeper entries keep their old values: [3,7,1] with a
	 * level-2 path (3,8) becomes [3,8,1]. Otherwise the whole array is taken from
	 * getLevelIndexes().
	 */
	private void updateGroupPath(GroupPath gp)
	{
		if (gp == null)
		{
			return;
		}
		if (this.currentGroupIndexes != null && gp.getGroupLevel() < this.currentGroupIndexes.length)
		{
			for (int i = 1; i <= gp.getGroupLevel(); i++)
			{
				this.currentGroupIndexes[i - 1] = gp.getGroupIndex(i);
			}
		}
		else
		{
			this.currentGroupIndexes = gp.getLevelIndexes();
		}
	}

	/**
	 * True when the flag at this level or at any deeper level is set; false for a level beyond the
	 * array, or before any flag array exists.
	 */
	@Override
	public boolean isSectionActive(final int level)
	{
		if (this.groupFlags != null && level < this.groupFlags.length)
		{
			for (int flagIndex = level; flagIndex < this.groupFlags.length; flagIndex++)
			{
				if (this.groupFlags[flagIndex])
				{
					return true;
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean seekPosition(final DataPosition newPosition) throws GeneralException
	{
		try
		{
			return this.dataProcessor.setDataPosition(newPosition);
		}
		catch (DataEngineException e)
		{
			ExceptionLogger2.log(e);
			throw new GeneralException("JRC00002204",  "", e);
		}
	}

	@Override
	public boolean seekAndSetRunning(DataPosition dataPosition, boolean isRunning) throws GeneralException
	{
		/* Set the subreport running flag prior to seeking */
		dataProcessor.setSubreportRunning(isRunning);
		return seekPosition(dataPosition);
	}

	@Override
	public GroupPath getCurrentGroupPath() throws DataEngineException
	{
		return this.dataProcessor.getReportPartsGroupPath();
	}

	@Override
	public HierarchyLevels getHierarchyLevels() throws DataEngineException
	{
		return this.dataProcessor.getHierarchyLevels();
	}

	@Override
	public GroupPath getGroupPath() throws DataEngineException
	{
		return this.dataProcessor.getGroupPath();
	}

	/**
	 * The boolean is whatever setGroupPath on the processor returns. As in parseGroupPath, the
	 * error is wrapped without being logged.
	 */
	@Override
	public boolean isGroupChanged(final GroupPath groupPath, final boolean refreshGroupName, final int paginationType) throws GeneralException
	{
		try
		{
			return this.dataProcessor.setGroupPath(groupPath, refreshGroupName, paginationType);
		}
		catch (DataEngineException e)
		{
			throw new GeneralException("JRC00002209",  "", e);
		}
	}

	@Override
	public GroupPath parseGroupPath(String groupPathText) throws GeneralException
	{
		try
		{
			return this.dataProcessor.parseGroupNamePath(groupPathText);
		}
		catch (DataEngineException e)
		{
			throw new GeneralException("JRC00003657", null, e);
		}
	}

	@Override
	public String getGroupName() throws DataEngineException
	{
		return this.dataProcessor.getGroupName();
	}

	@Override
	public void applyPageBreak(final PageBreakPosition position) throws GeneralException
	{
		try
		{
			this.dataProcessor.advanceToPageBreak(position);
		}
		catch (DataEngineException e)
		{
			ExceptionLogger2.log(e);
			throw new GeneralException("JRC00002214",  "", e);
		}
	}

	/**
	 * The formatter built here resets its own group state. isOnDemand is passed to the processor
	 * unchanged, and a null processor yields null.
	 */
	@Override
	public IObjectFormatter getSubreportFormatter(SubreportObject subreport, boolean isOnDemand) throws GeneralException
	{
		try
		{
			final IDataProcessor subreportProcessor = this.dataProcessor.createSubreportProcessor(subreport, isOnDemand);
			/* In some cases, the subreport may not have a processor */
			if (subreportProcessor == null)
			{
				return null;
			}
			return new ObjectFormatter(subreport.getSubreportDefinition(), ViewContext.ROOT_CONTEXT, subreportProcessor);
		}
		catch (CrystalException e)
		{
			ExceptionLogger2.log(e);
			throw new GeneralException("JRC00002216", "", e);
		}
	}

	@Override
	public IObjectFormatter createViewFormatter(ViewContext viewContext) throws GeneralException
	{
		try
		{
			final IDataProcessor viewDataProcessor = this.dataProcessor.createViewProcessor(viewContext, true);
			return new ObjectFormatter(this.reportDefinition, viewContext, viewDataProcessor);
		}
		catch (GeneralException ge)
		{
			throw ge;
		}
		catch (CrystalException e)
		{
			ExceptionLogger2.log(e);
			throw new GeneralException("JRC00002218",  "", e);
		}
	}

	@Override
	public IReportViewInfo getViewInfo()
	{
		return this.dataProcessor.getViewInfo();
	}

	@Override
	public Section getCurrentSection() throws DataEngineException
	{
		return this.dataProcessor.getCurrentSection();
	}

	@Override
	public boolean shouldFormat(ReportObject object)
		throws GeneralException
	{
		try
		{
			return this.dataProcessor.isObjectInstanceVisible(object);
		}
		catch (DataEngineException e)
		{
			ExceptionLogger2.log(e);
			throw new GeneralException("JRC00002219",  "", e);
		}
	}

	@Override
	public boolean isObjectVisible(ReportObject object, IRow fetchNode)
	{
		return DataProcessor2.isObjectInstanceVisibleWithValues(object, fetchNode);
	}

	@Override
	public boolean hasPendingObjects()
	{
		return this.dataProcessor.isRepeatingHeaders();
	}

	@Override
	public void handlePageBreak(final PageBreakPosition position, final int calcID) throws GeneralException
	{
		try
		{
			this.dataProcessor.addPageBreak(position, calcID);
		}
		catch (DataEngineException e)
		{
			ExceptionLogger2.log(e);
			throw new GeneralException("JRC00002223",  "", e);
		}
	}

	@Override
	public CrystalValue getValue(final IField field) throws FieldFetchException
	{
		return this.dataProcessor.getValue(field);
	}

	@Override
	public CrystalValue handleDataRequest(final DataRequest request) throws FieldFetchException
	{
		return this.dataProcessor.handleDataRequest(request);
	}

	@Override
	public void writeArchive(final ITslvOutputRecordArchive archive, final GroupPath groupPath, final int measuredTruncation, final int pageNumberAfterTruncation, final int[] suppressedAreasEntries)
		throws ArchiveException
	{
		this.dataProcessor.saveToArchive(archive, groupPath, measuredTruncation, pageNumberAfterTruncation, suppressedAreasEntries);
	}

	@Override
	public IReportContextNode getContextNode(GroupPath groupPath) throws DataEngineException
	{
		return this.dataProcessor.getContextNode(groupPath);
	}

	@Override
	public IReportContextNode findNode(final int pageNumber, final int recordNumber, final int groupNumber) throws DataEngineException
	{
		return this.dataProcessor.findNode(pageNumber, recordNumber, groupNumber);
	}

	/**
	 * In strict mode the options lift every bound: maximum size, page 1 of 1, and last cycle and
	 * complete both set. Outside fast mode, noPagination is forced to true. This overload always
	 * passes 0 line breaks and repeats suppressedFlag in the slot where the last overload passes
	 * isFirstDetail.
	 */
	@Override
	public ObjectFormattingOptions createOptions(
		ReportFormatInfoBase reportFormatInfov,
		TwipSize size,
		boolean suppressedFlag,
		int pageOfCount,
		int pageNumber,
		FormattedObjectState lastState,
		FormattedObjectState pageState,
		boolean isLastFormatCycle,
		boolean isComplete,
		List<ReportObject> cantSplitObjects,
		boolean noPagination)
	{
		return new ObjectFormattingOptions(
			reportFormatInfov,
			(this.isUnbounded() ? TwipSize.MAX_SIZE : size),
			suppressedFlag,
			(this.isUnbounded() ? 1 : pageOfCount),
			(this.isUnbounded() ? 1 : pageNumber),
			lastState,
			pageState,
			(this.isUnbounded() ? true : isLastFormatCycle),
			(this.isUnbounded() ? true : isComplete),
			0,
			cantSplitObjects,
			suppressedFlag,
			isPaged() ? noPagination : true);
	}

	/**
	 * Same as the overload above, except that the caller's line-break count is passed, or
	 * Integer.MAX_VALUE in strict mode.
	 */
	@Override
	public ObjectFormattingOptions createOptions(
		ReportFormatInfoBase reportFormatInfov,
		TwipSize size,
		boolean suppressedFlag,
		int pageOfCount,
		int pageNumber,
		FormattedObjectState lastState,
		FormattedObjectState pageState,
		boolean isLastFormatCycle,
		boolean isComplete,
		int lineBreakCount,
		List<ReportObject> cantSplitObjects,
		boolean noPagination)
	{
		return new ObjectFormattingOptions(
			reportFormatInfov,
			(this.isUnbounded() ? TwipSize.MAX_SIZE : size),
			suppressedFlag,
			(this.isUnbounded() ? 1 : pageOfCount),
			(this.isUnbounded() ? 1 : pageNumber),
			lastState,
			pageState,
			(this.isUnbounded() ? true : isLastFormatCycle),
			(this.isUnbounded() ? true : isComplete),
			(this.isUnbounded() ? Integer.MAX_VALUE : lineBreakCount),
			cantSplitObjects,
			suppressedFlag,
			isPaged() ? noPagination : true);
	}

	/**
	 * The only overload that passes the caller's isFirstDetail through.
	 */
	@Override
	public ObjectFormattingOptions createOptions(
		ReportFormatInfoBase reportFormatInfov,
		TwipSize size,
		boolean suppressedFlag,
		int pageOfCount,
		int pageNumber,
		FormattedObjectState lastState,
		FormattedObjectState pageState,
		boolean isLastFormatCycle,
		boolean isComplete,
		int lineBreakCount,
		List<ReportObject> cantSplitObjects,
		boolean isFirstDetail,
		boolean noPagination)
	{
		return new ObjectFormattingOptions(
			reportFormatInfov,
			(this.isUnbounded() ? TwipSize.MAX_SIZE : size),
			suppressedFlag,
			(this.isUnbounded() ? 1 : pageOfCount),
			(this.isUnbounded() ? 1 : pageNumber),
			lastState,
			pageState,
			(this.isUnbounded() ? true : isLastFormatCycle),
			(this.isUnbounded() ? true : isComplete),
			(this.isUnbounded() ? Integer.MAX_VALUE : lineBreakCount),
			cantSplitObjects,
			isFirstDetail,
			isPaged() ? noPagination : true);
	}

	/**
	 * isGroupFooter, isAtReportEnd and isIgnoringPagingAndContainerSizeConstraints answer from the
	 * processor's option flags: fast mode through isPaged(), and strict mode through
	 * isUnbounded().
	 */
	@Override
	public boolean isGroupFooter()
	{
		return this.isPaged();
	}

	/**
	 * Fast mode decides whether in-place subreports skip the visibility check and whether
	 * createOptions keeps the caller's noPagination.
	 */
	public boolean isPaged()
	{
		return this.dataProcessor.getOptions().isFastMode();
	}

	@Override
	public boolean isAtReportEnd()
	{
		return this.isUnbounded();
	}

	/**
	 * Strict mode makes createOptions lift the size and page limits.
	 */
	public boolean isUnbounded()
	{
		return this.dataProcessor.getOptions().isStrict();
	}

	@Override
	public void clearPendingSections()
	{
		this.dataProcessor.releaseViewState();
	}

	@Override
	public boolean canFormatSubreport(SubreportObject subreportObject)
	{
		return this.dataProcessor.hasSavedDataForObject(subreportObject);
	}

	/**
	 * Get margins for the report. Each margin that has a formula is replaced by the
	 * formula's evaluated value.
	 * 
	 * @return The margins.
	 * @throws FormulaException if a margin formula fails to evaluate.
	 */
	@Override
	public Margins getMargins() throws FormulaException
	{
		Margins margins = this.reportDefinition.getReportMargins();
		final MarginFormulas marginFormulas = this.reportDefinition.getMarginFormulas();
		if (marginFormulas != null && !marginFormulas.isEmpty())
		{
			/* Initialize the margins with static values */
			int left = margins.getLeft();
			int right = margins.getRight();
			int top = margins.getTop();
			int bottom = margins.getBottom();
			
			if (marginFormulas.hasLeft())
			{
				FormulaFieldDefinition formula = marginFormulas.getLeft();
				CrystalValue value = formula.evaluate(dataProcessor);
				// A non-numeric result gives 0 for this margin, not the stored margin; the three
				// branches below behave the same way.
				left = NumericValue.getAsInteger(value, 0);
			}
			if (marginFormulas.hasRight())
			{
				FormulaFieldDefinition formula = marginFormulas.getRight();
				CrystalValue value = formula.evaluate(dataProcessor);
				right = NumericValue.getAsInteger(value, 0);
			}
			if (marginFormulas.hasTop())
			{
				FormulaFieldDefinition formula = marginFormulas.getTop();
				CrystalValue value = formula.evaluate(dataProcessor);
				top = NumericValue.getAsInteger(value, 0);
			}
			if (marginFormulas.hasBottom())
			{
				FormulaFieldDefinition formula = marginFormulas.getBottom();
				CrystalValue value = formula.evaluate(dataProcessor);
				bottom = NumericValue.getAsInteger(value, 0);
			}
			
			margins = new Margins(left, right, top, bottom);
			// imposeZeroMargin() is applied only on this formula path; without formulas, the
			// stored margins are returned unchanged.
			return margins.imposeZeroMargin();
		}
		return margins;
	}

	@Override
	public TwipSize getPageSize() throws FormulaException
	{
		TwipSize size = null;
		if (this.reportDefinition.isCustomPaper()) 
		{
			size = this.reportDefinition.getMaxPageSize();
		}
		else 
		{
			size = this.reportDefinition.getDefaultSize();
		}
		assert null != size;
		int pageCount = this.reportDefinition.getPageCount();
		// For 2 to 9 pages across, the printable width is repeated once per page and the side
		// margins are added once. For example, width 12240 with 720 on each side and 3 pages gives
		// 10800 * 3 + 1440 = 33840. Any other page count keeps the single page width.
		if (pageCount > 1 && pageCount < 10)
		{
			final Margins r = this.getMargins();
			final int doubledSize = (size.getWidth() - (r.getLeft() + r.getRight())) * pageCount + (r.getLeft() + r.getRight());
			size = new TwipSize(doubledSize, size.getHeight());
		}
		final PageOrientationType pot = this.reportDefinition.getPrinter().getOrientation();
		// Width and height swap when the effective orientation, which may come from the section,
		// differs from the printer's.
		if (this.getPageOrientation().intValue() != pot.intValue())
		{
			size = new TwipSize(size.cy, size.cx);
		}
		return size;
	}

	@Override
	public TwipSize getPrintableSize() throws FormulaException
	{
		// Margins are evaluated again here, after getPageSize may already have evaluated them. For
		// example, 12240 by 15840 with 720 margins all round gives 10800 by 14400.
		final TwipSize size = this.getPageSize();
		final Margins margin = this.getMargins();
		return new TwipSize(size.getWidth() - (margin.getLeft() + margin.getRight()), size.getHeight() - (margin.getTop() + margin.getBottom()));
	}

	/**
	 * defaultToPage defers to the printer and landscape is kept; any other section orientation
	 * gives portrait.
	 */
	@Override
	public PageOrientationType getPageOrientation()
	{
		SectionOrientation so = this.getSectionOrientation();
		PageOrientationType rdot = this.reportDefinition.getPrinter().getOrientation();
		if (SectionOrientation.defaultToPage == so)
		{
			return rdot;
		}
		if (SectionOrientation.landscape == so)
		{
			return PageOrientationType.landscape;
		}
		return PageOrientationType.portrait;
	}

	/**
	 * Counts placed areas for the N-groups and N-records limits. Report and group areas return at
	 * once, without a limit check; every other object, whether a formatted area or not, ends in
	 * checkGroupLimits().
	 */
	@Override
	public void addChildObject(IFormattedObject formattedObject)
	{
		if (formattedObject instanceof FormattedArea)
		{
			final FormattedArea formattedArea = (FormattedArea) formattedObject;
			final Area area = (Area) formattedArea.getReportObject();
			final AreaCode areaCode = area.getAreaCode();
			if (areaCode.isReport()||areaCode.isGroup())
			{
				return;
			}
			if (areaCode.isDetail())
			{
				// pageAreaCount counts detail areas since reset(), and checkGroupLimits compares
				// it with the detail limit.
				this.pageAreaCount++;
			}
			int currentGroupLevel = -1;
			if (this.currentGroupPath != null)
			{
				// GroupPath levels are 1-based, so level 2 maps to slot 1; with no path or at
				// level 0, the group bookkeeping below is skipped.
				currentGroupLevel = this.currentGroupPath.getGroupLevel() - 1;
			}
			if (currentGroupLevel >= 0)
			{
				if (areaCode.isPageFooter())
				{
					// Counting here and clearing the pending mark lets the next detail or page
					// header start a fresh pending group at this level.
					final int[] groupCounts = this.groupCounts;
					final int n = currentGroupLevel;
					++groupCounts[n];
					this.groupPending[currentGroupLevel] = false;
				}
				int changedIndex = -1;
				if (this.currentGroupIndexes != null && this.previousGroupIndexes != null)
				{
					changedIndex = compareIndexes(this.currentGroupIndexes, this.previousGroupIndexes);
				}
				// When the group indexes changed at the last seek, every pending level from the
				// changed one downward is counted.
				if (changedIndex != -1)
				{
					this.advanceGroupCounts(changedIndex);
				}
				// A page header or a detail marks the current level as holding output that has not
				// been counted yet.
				if (areaCode.isPageHeader() || areaCode.isDetail())
				{
					this.groupPending[currentGroupLevel] = true;
				}
			}
		}
		this.checkGroupLimits();
	}

	/**
	 * Counts each pending level from level downward and clears its mark, so each pending group
	 * adds one to its count.
	 */
	private void advanceGroupCounts(int level)
	{
		for (int i = level; i < this.groupCounts.length; i++)
		{
			if (this.groupPending[i])
			{
				final int[] counts = this.groupCounts;
				final int n = i;
				++counts[n];
				this.groupPending[i] = false;
			}
		}
	}

	/**
	 * A level triggers when its count equals its limit, or when it is pending one short of that
	 * limit. With a limit of 3, count 3 triggers, and count 2 with a pending group triggers early.
	 * Flags are only set here; reset() clears them.
	 */
	private void checkGroupLimits()
	{
		if (this.groupCounts != null)
		{
			for (int i = 0; i < this.groupCounts.length; i++)
			{
				if (this.groupLimits[i] != 0 && 
					(this.groupCounts[i] == this.groupLimits[i] || 
					(this.groupPending[i] && this.groupCounts[i] == this.groupLimits[i] - 1)))
				{
					this.setGroupFlag(i, true);
				}
			}
		}
		final int detailIndex = this.reportDefinition.getGroupCount();
		// The slot after the last group holds the detail limit. It is compared with pageAreaCount,
		// which addChildObject raises once per formatted detail area.
		if (this.groupLimits[detailIndex] != 0 && this.pageAreaCount == this.groupLimits[detailIndex])
		{
			this.limitReached = true;
		}
	}

	
		/**
		 * Same as createFormatterWithOptions with cross-reference data turned off.
		 */
		public static IObjectFormatter createFormatter(IReportDefinition reportDefinition, ViewContext viewContext, boolean gatherData, boolean startAtBeginning)
		throws CrystalException
		{
			return new ObjectFormatter(reportDefinition, viewContext, gatherData, startAtBeginning, false);
		}

		public static IObjectFormatter createFormatterWithOptions(IReportDefinition reportDefinition, ViewContext viewContext, boolean gatherData, boolean startAtBeginning, boolean gatherCrossRefData)
			throws CrystalException
		{
			return new ObjectFormatter(reportDefinition, viewContext, gatherData, startAtBeginning, gatherCrossRefData);
		}

		protected final IReportDefinition reportDefinition;
		/**
		 * Stays ROOT_CONTEXT when a constructor is given null.
		 */
		protected ViewContext viewContext = ViewContext.ROOT_CONTEXT;

		/**
		 * Groups counted per 0-based level since reset().
		 */
		private int[] groupCounts;
		/**
		 * Per-level N-groups limits plus a final detail-records slot; 0 means no limit.
		 */
		private int[] groupLimits;
		private int pageAreaCount;
		/**
		 * Indexes from the previous seekGroup(); null until the second seek.
		 */
		private int[] previousGroupIndexes;
		/**
		 * Indexes from the latest seekGroup(); updateGroupPath may change them in place.
		 */
		private int[] currentGroupIndexes;
		/**
		 * Per level, whether its limit was reached; setGroupFlag grows the array on demand.
		 */
		private boolean[] groupFlags;
		/**
		 * Per level, whether output was placed for a group that has not been counted yet.
		 */
		private boolean[] groupPending;
		/**
		 * Set once pageAreaCount reaches the detail limit, and cleared only by reset().
		 */
		private boolean limitReached;
		/**
		 * The last path given to seekGroup(); addChildObject takes the current level from it.
		 */
		private GroupPath currentGroupPath;
		/**
		 * Source of every data, section and position answer; subreport and view formatters each
		 * own a child processor.
		 */
		protected final IDataProcessor dataProcessor;

		@Override
		public boolean isIgnoringPagingAndContainerSizeConstraints()
		{
			return this.isAtReportEnd();
		}


}
