/*
 * Lays out one report section's objects into a FormattedSection for the current row and page, and
 * cuts it where it overflows the remaining page height. The create factory picks the wide or
 * standard subclass, and formatSection drives the work. It builds the formatted section, may take
 * a fixed-size shortcut, then calls formatObjects, updateSectionSize and limitSectionHeight. The
 * fields maxHeight, keepTogetherSpace and containedObjectStates are shared by these steps:
 * keep-together preparation and rollbacks shrink maxHeight, and each object that continues onto
 * the next page leaves its state in the map. The cutting code then reads both to decide the cut
 * position and which objects to reformat.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.FormulaUtils;
import com.dranetor.reports.common.CrystalNullPointerException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.Margins;
import com.jalrolor.reports.common.Twip;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.MemberValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.IReportContextNode;
import com.dranetor.reports.dataengine.ObjectVisibility;
import com.dranetor.reports.formatter.formatter.ReportObjectFormatInfo;
import com.dranetor.reports.formatter.formatter.SectionFormatInfo;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FormatFormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.IGroupRegion;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinitionResources;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportObjectPropertiesEnum;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

abstract class AbstractSectionFormatter extends BaseObjectFormatter
{
	
	protected static final Logger sectionLogger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.U");
	
	protected static final Logger objectLogger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.SectionFormatter.object");
	
	/**
	 * Design-time section whose objects are laid out; never null once construction succeeds.
	 */
	protected final Section section;
	
	/**
	 * Evaluates formulas, visibility and group data, and formats each child object; formatObject
	 * delegates to it.
	 */
	protected final IObjectFormatter formatter;
	
	
	/**
	 * Data row used to resolve conditional section properties and take-action field values.
	 */
	private final IRow row;
	
	
	private FormattedSection formattedSection = null;
	
	
	/**
	 * Section properties resolved for the current row in formatSection; read again when results
	 * are filled in.
	 */
	private SectionProperties sectionProperties = null;
	
	private SectionProperties areaProperties = null;
	
	
	/**
	 * Usable section height for the current page, in the same units as object positions.
	 * formatObjects resets it to the full maximum height, then keep-together preparation,
	 * rollbacks and reformatting may lower it. A value below the options maximum makes
	 * cutSectionAtPage ask SectionCutter for a cut point.
	 */
	private int maxHeight = 0;
	/**
	 * Starting depth of the band at the top of the page in which overflowing objects may still be
	 * placed or kept together.
	 */
	private static final int DEFAULT_KEEP_TOGETHER_SPACE = 360;
	
	private int keepTogetherSpace = DEFAULT_KEEP_TOGETHER_SPACE;
	
	
	
	/**
	 * Object states for children that continue past this page, keyed by report object. It stays
	 * null until the first continued state is recorded, so a non-null map means at least one child
	 * was cut.
	 */
	private Map<Object, FormattedObjectState> containedObjectStates = null;
	
	/**
	 * Set only for sections with relative positions that can change size; it then supplies object
	 * positions and receives every added object.
	 */
	protected RelativePositionLocator positionLocator = null;
	
	private final DataPosition position;
	
	/**
	 * Keeps the fields first and then rejects a null formatter, row or section; maxHeight starts
	 * at the page's remaining height.
	 */
	protected AbstractSectionFormatter (Section section, IObjectFormatter formatter, IRow row, ObjectFormattingOptions options, DataPosition position)
	
	{
		super(options);
		this.section = section;
		this.formatter = formatter;
		this.row = row;
		this.maxHeight = options.getMaximumHeight();
		this.position = position;
		if (formatter == null || row == null || section == null)
		{
			throw new CrystalNullPointerException("JRC00005038");
		}
	}
	
	/**
	 * A single wide page selects the wide subclass; otherwise the standard subclass is used. Both
	 * get identical arguments.
	 */
	public static AbstractSectionFormatter create(Section section, IObjectFormatter formatter, IRow row,
			ObjectFormattingOptions options, DataPosition position)
	{
		if(options.useSingleWidePage)
			return new WideSectionFormatter(section, formatter, row, options, position);
		else
			return new StandardSectionFormatter(section, formatter, row, options, position);
	}

	@Override
	protected FormattedSection getFormattedSection()
	{
		return formattedSection;
	}

	protected DataPosition getDataPosition()
	{
		return position;
	}

	@Override
	protected void formatSection() throws GeneralException
	{
		DataPosition dataPosition = formatter.getDataPosition();
		boolean isRepeatedHeader = formatter.isRepeatedHeader();
		SectionProperties baseSectionProperties = section.getSectionProperties();
		SectionProperties baseAreaProperties = section.getArea().getSectionProperties();

		// Conditional properties are resolved against the current row before the formatted section
		// is built, since the section keeps them.
		sectionProperties = baseSectionProperties.getCurrentSectionProperties(row);
		areaProperties = baseAreaProperties.getCurrentSectionProperties(row);

		assert (formattedSection == null) : "Failed Assert: formattedSection == null";
		formattedSection = new FormattedSection(options.startingVerticalState, options.startingHorizontalState, section,
				dataPosition, formatter.needPageBreak(), isRepeatedHeader, sectionProperties, areaProperties,
				formatter.isCurrentSectionHidden());

		// Only group and detail areas have a group path; a data-engine failure here escapes
		// unchecked as a RuntimeException.
		if (dataPosition.isGroupArea() || dataPosition.isDetailArea())
		{
			try
			{
				GroupPath groupPath = formatter.getGroupPath();
				formattedSection.setGroupPath(groupPath);
				
				
			} catch (DataEngineException e)
			{
				
				throw new RuntimeException(e);
			}
		}
		SectionFormatInfo sectionInfo = options.formatInfo.getSectionInfo(section, position);

		
		
		// Relative positioning is used only when the section may change size and is not continuing
		// horizontally from an earlier page.
		if(section.getSectionProperties().isRelativePositions() && sectionInfo.canChangeSize() && !options.isContinuedHorizontallyFromPrevPage())
			positionLocator = new RelativePositionLocator(formattedSection);
		
		boolean doesntFitIntoPage = false;
		SectionFormatInfo lSectionFormatInfo = options.formatInfo.getSectionInfo(section, position);
		// The section's design height exceeds the space left on the page.
		if(options.getMaximumHeight() < lSectionFormatInfo.getHeight())
		{
			assert(!formatter.isIgnoringPagingAndContainerSizeConstraints()) : 
				"If paging is ignored, sections should always fit into the remaining area";
			// When it cannot move to the next page, formatting goes on and the section is cut
			// later; doesntFitIntoPage also rules out the fixed-size shortcut.
			if(!canPushToNextPage())
			{
				doesntFitIntoPage = true;
			}
			else if(section.isPageHeaderSection() && section.getSectionProperties().isUnderlaySection())
			{
				
				updateSectionSize(true);
				formattedSection.cutHeight(options.getMaximumHeight());
				return;
			}
			else
			{
				
				// Otherwise the whole section is stopped so it can start on the next page.
				stopped = true;
				return;
			}
		}

		
		
		
		
		
		
		
		// The shortcut applies only to a fixed-size section starting fresh, not continued, that
		// fits or whose formatter ignores paging. In minimal mode it then receives its fixed size
		// without any child formatting.
		boolean fixedSectionFits = !doesntFitIntoPage
						&& !sectionInfo.canChangeSize()
						&& options.startingVerticalState == null
						&& (formatter.isIgnoringPagingAndContainerSizeConstraints() || canSectionFit(sectionInfo));

		
		if (options.minimal && fixedSectionFits)
		{
			
			
			formattedSection.setSize(sectionInfo.getFixedSectionSize());
			
			if (options.startingVerticalState != null)
			{
				formattedSection.cutHeight(formattedSection.getHeight()
						- options.startingVerticalState.getCutPosition());
			}
			if (sectionLogger.isDebugEnabled())
			{
				sectionLogger.debug("Skipping Minimal Section ( "+ dataPosition.toString() + ").");
			}
			return;
		}
		// The take-action context string is built only for full formatting, and only when the
		// options request it.
		if(options.minimal == false && options.needsTakeActionDataContext())
		{
			formattedSection.setTakeActionDataContext(buildTakeActionContext());
		}
		
		assert (containedObjectStates == null) : "Failed Assert: stateForContainedObjects == null";
		formatObjects();

		
		// Sizing has to come before the height limit, because cutSectionAtPage compares the grown
		// height with maxHeight.
		updateSectionSize(containedObjectStates != null);
		
		limitSectionHeight();

		
		
		// Group and hierarchy details are attached only to a section that is kept on this page; a
		// stopped section is formatted again elsewhere.
		if (!stopped)
		{
			try
			{
				formattedSection.setHierarchyLevels(formatter.getHierarchyLevels());
				if (dataPosition.isGroupArea() || dataPosition.isDetailArea())
				{
					GroupPath groupPath = formatter.getGroupPath();
					formattedSection.setGroupPath(groupPath);
					IReportContextNode reportRel = formatter
							.fetchContextNode(groupPath);
					if (reportRel != null)
					{
						formattedSection.setGroupNamePath(reportRel
								.buildGroupNamePath());
					}
					if (!options.minimal)
					{
						formattedSection.setGroupName(formatter.getGroupName());
					}
				}
				
				if (dataPosition.isDetailArea()
						&&  options.isFormattingReportParts())
				{
					formattedSection.setReportPartsGroupPath(formatter
							.getReportPartsGroupPath());
				}

			}
			catch (DataEngineException e)
			{
				// Data-engine and field-fetch failures are logged and rethrown as GeneralException
				// with an empty message.
				FormatterLog.logError(e);
				throw new GeneralException("", e);
			}
			catch (FieldFetchException e)
			{
				FormatterLog.logError(e);
				throw new GeneralException("", e);
			}
		}

	}
	
	/**
	 * Walks from the section's group level down to 1, reading group region i-1 each time, and
	 * collects each level's condition field when it is a database field. A level of 0 or less
	 * yields an empty set, and the set drops repeated definitions.
	 */
	private Set<FieldDefinition> collectGroupConditionFields()
	{
		Set<FieldDefinition> groupFields = new HashSet();
		int groupN = section.getGroupLevel();
		if (groupN <= 0)
			return groupFields;
		IReportDefinition reportDefinition = getReportDefinition();
		for (int i = groupN; i > 0; i--) 
		{
			IGroupRegion gr = reportDefinition.getGroupRegion(i - 1);
			if(gr != null)
			{
				FieldDefinition groupField = gr.getGroupOptions().getConditionField();
				if (groupField.isDatabaseField()) 
				{
					groupFields.add(groupField);
				}
			}
		}
		return groupFields;
	}
	
	/**
	 * Builds a URL query string of field=uniqueName pairs from the database fields shown in the
	 * area, then from the group condition fields. The visited set of formula forms keeps each
	 * field to a single pair. An area without field objects yields an empty string, even if group
	 * fields exist.
	 */
	private String buildTakeActionContext() {
		Set<FieldObject> fieldObjects = section.getArea().getFieldObjectsInArea();
		if(fieldObjects == null || fieldObjects.size() == 0)
		{
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		Set<String> visited = new HashSet<String>();
		
		for(FieldObject fieldObjectInArea : fieldObjects)
		{
			FieldDefinition fd = fieldObjectInArea.getFieldDefinition();
			
			if(fd.isDatabaseField() && fieldObjectInArea.hasValidFieldDefinition() && 
					!visited.contains(fd.getFormulaForm()) )
			{
				appendTakeActionField(sb, fd, visited);
			}
		}
		
		Set<FieldDefinition> groupConditionFields = collectGroupConditionFields();
		for(FieldDefinition groupField : groupConditionFields)
		{
			if(!visited.contains(groupField.getFormulaForm()))
			{
				appendTakeActionField(sb, groupField, visited);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Adds a pair only when the row value is a member value with a non-empty unique name; other
	 * fields add nothing and are not marked visited. Both sides are URL-encoded as UTF-8, so a
	 * formula form "{T.F}" with unique name "[M].&[1]" becomes "%7BT.F%7D=%5BM%5D.%26%5B1%5D",
	 * with "&" placed before every pair except the first.
	 */
	private void appendTakeActionField(StringBuilder sb, FieldDefinition fd, Set<String> visited)
	{
		
		CrystalValue value = row.getValue(fd);
		String uniqueNameStr = null;
		if(value != null && value instanceof MemberValue)
		{
			MemberValue mv = (MemberValue)value;
			StringValue uniqueName  = mv.getUniqueName();
			if (uniqueName != null)
				uniqueNameStr = uniqueName.getString();
		}
		
		
		if(uniqueNameStr != null && uniqueNameStr.length() > 0)
		{
			
			if(sb.length() > 0)
			{
				sb.append("&");
			}
			try
			{
				sb.append(URLEncoder.encode(fd.getFormulaForm(), "UTF-8" ) + "=" + URLEncoder.encode(uniqueNameStr, "UTF-8"));
			}
			catch(UnsupportedEncodingException e)
			{
				throw new GeneralException("JRC00005443", "generateTakeActionDataContext", ReportDefinitionResources.getFactory(), e.getLocalizedMessage());
			}
			visited.add(fd.getFormulaForm());
		}
	}

	protected abstract boolean canSectionFit(SectionFormatInfo sectionFormatInfo);

	/**
	 * Subclasses can override this to change how the height is limited; the default just cuts at
	 * the page.
	 */
	protected void limitSectionHeight() throws GeneralException
	{
		cutSectionAtPage();
	}

	/**
	 * Runs when the section is too tall or a child continues. The cut defaults to min(height,
	 * maxHeight): with a maximum of 5000 and a height of 6000 it cuts at 5000. A maxHeight below
	 * the options maximum was lowered by keep-together or rollback logic, so SectionCutter picks
	 * the cut and lists objects to reformat. A null result stops the whole section.
	 */
	private void cutSectionAtPage() throws GeneralException
	{
		if (!stopped && (formattedSection.getHeight() > maxHeight || containedObjectStates != null))
		{
			int rv = formattedSection.getHeight();

			if (rv > maxHeight)
				rv = maxHeight;
			
			
			containerState = new FormattedContainerStateObject(rv, options.startingVerticalState, containedObjectStates);

			List<IFormattedObject> objectsToReformatAfterCut = null;
			if(maxHeight < options.getMaximumHeight())
			{
				objectsToReformatAfterCut = new ArrayList<IFormattedObject>();
				containerState = SectionCutter.cutContainer(formattedSection, maxHeight, containerState,
						getContainedObjectMap(), options.isFullPageAvailable(), keepTogetherSpace, objectsToReformatAfterCut);
				if(containerState == null)
				{
					stopped = true;
					rv = 0;
				}
				else
					rv = containerState.getCutPosition();
			}
			formattedSection.cutHeight(rv);

			// Objects split by the cutter are formatted again against the new, shorter height.
			if (!stopped && objectsToReformatAfterCut != null && !objectsToReformatAfterCut.isEmpty())
			{
				reformatObjectsAfterCut(objectsToReformatAfterCut);
			}
		}
	}

	/**
	 * Returns 0 for non-group sections. For a group section it returns the group indent times the
	 * hierarchy level at the section's group level, and the indent counts only when grouping is
	 * hierarchical. For example, an indent of 200 at hierarchy level 3 gives 600.
	 */
	static final int getGroupIndentOffset(FormattedSection fSection)
	{
		Section section = fSection.getSection();
		if(section.isGroupSection())
		{
			int index = section.getArea().getGroupN();
			IGroupRegion gr = section.getReportDefinition().getGroupRegion(index);
			int groupIndent = gr.getGroupOptions().isGroupedHierarchically() ? gr.getGroupIndent() : 0;
			return groupIndent * fSection.getHierarchyLevels().getHierarchyLevel(section.getGroupLevel());
		}
		return 0;
	}

	protected abstract Map getContainedObjectMap();

	
	/**
	 * Each listed object is removed from its slot, searching backwards from the end, and formatted
	 * again in a frame limited by the new height. The replacement goes into the same child index,
	 * and its state is copied into containerState, or removed when formatting yields nothing. If
	 * the section still exceeds maxHeight afterwards, cutSectionAtPage runs again, which can
	 * repeat this pass.
	 */
	private void reformatObjectsAfterCut(List<IFormattedObject> objectsToReformat) throws GeneralException
	{
		if(sectionLogger.isDebugEnabled()) sectionLogger.debug("### Start reformatting object in the section after cutting ...");

		FormattedContainerStateObject oldState = (FormattedContainerStateObject) options.startingVerticalState;
		FormattedContainerStateObject oldHorizontalState = (FormattedContainerStateObject) options.startingHorizontalState;
		// The current cut height becomes the new limit, so reformatted objects fit above the cut.
		maxHeight = formattedSection.getHeight();

		// Working states are replaced by a copy of the cutter's states, so recordFormattingResults
		// updates this map rather than the cutter's.
		containedObjectStates = new HashMap<Object, FormattedObjectState>(((FormattedContainerStateObject)containerState).getObjectStates());

		int groupIndent = getGroupIndentOffset(formattedSection);
		groupIndent = adjustForGroupIndent(groupIndent);
		
		for (IFormattedObject formattedObject : objectsToReformat)
		{
			ReportObject reportObject = (ReportObject) formattedObject.getInternalFormattedObject();
			if(sectionLogger.isDebugEnabled()) sectionLogger.debug("After cutting the section, reformat " + reportObject);

			TwipPoint objectPosition = formattedSection.getChildPosition(formattedObject);
			int index = formattedSection.getChildCount() - 1;
			while(index >= 0)
			{
				IFormattedObject testObject = formattedSection.getChild(index);
				if(testObject == formattedObject)
				{
					formattedSection.remove(index);
					if(sectionLogger.isDebugEnabled()) sectionLogger.debug("Removed from section: " + testObject);
					break;
				}
				--index;
			}
			
			FormattedObjectState objectOldState = oldState == null ? null : oldState.getStateForObject(reportObject);
			FormattedObjectState objectOldHorizontalState = oldHorizontalState == null ? null : oldHorizontalState.getStateForObject(reportObject);
			int sectionWidth = formattedSection.getWidth();
			int sectionHeight = maxHeight;
			
			
			
			// The frame leaves room for the object's bottom adornment below the cut, so the
			// reformatted object and its border end at maxHeight.
			TwipSize frameSize = new TwipSize(
					sectionWidth - objectPosition.x,
					sectionHeight - objectPosition.y - formattedObject.getAdornmentSize().getBottom());

			IFormattedObject replacementObject = formatObject(reportObject, objectOldState, objectOldHorizontalState,
																	objectPosition, frameSize, groupIndent);

			if(replacementObject instanceof FormattedReportObject)
			{
				FormattedReportObject repObj = (FormattedReportObject)replacementObject;
				if(repObj.isShiftedHorizontally())
				{
					objectPosition = objectPosition.addOffset(Twip.PointsToTwips(repObj.getHorizontalShift()), 0);
				}
			}
			assert(!stopped);
			if (replacementObject != null)
			{
				if(objectLogger.isDebugEnabled()) objectLogger.debug("Adding formatted object to section after reformatting: " + replacementObject);

				formattedSection.add(replacementObject, index);
				formattedSection.setPosition(replacementObject, objectPosition);

				
				// formatObject has just recorded any new continued state in containedObjectStates;
				// it is copied into containerState so both agree.
				FormattedObjectState replacementState = containedObjectStates.get(reportObject);
				((FormattedContainerStateObject)containerState).addObjectState(reportObject, replacementState);
			}
			else
			{
				
				removeObjectState(reportObject);
				((FormattedContainerStateObject)containerState).removeState(reportObject);
			}
		}
		if(formattedSection.getHeight() > maxHeight)
			cutSectionAtPage();
		if(sectionLogger.isDebugEnabled()) sectionLogger.debug("### Done reformatting objects in the section.");
	}

	protected void removeObjectState(ReportObject reportObject)
	{
		if(containedObjectStates != null)
			containedObjectStates.remove(reportObject);
	}
	
	/**
	 * Only valid when a full page is available. It first widens keepTogetherSpace for objects near
	 * the top, then lowers maxHeight above uncuttable objects that would cross the page end.
	 * Positions are measured past the total cut of earlier pages, and 0 is used on the first page.
	 */
	private void prepareKeepTogetherSpace()
	{
		FormattedContainerStateObject oldState = (FormattedContainerStateObject) options.startingVerticalState;
		
		
		
		int cumulativeCutPosition = oldState == null ? 0 : oldState.getTotalCutPosition();

		assert(options.isFullPageAvailable());

		computeKeepTogetherSpace(cumulativeCutPosition);
		adjustHeightForCutObjects(oldState, cumulativeCutPosition);
	}
	
	/**
	 * An object counts if it starts within keepTogetherSpace of the page top and ends beyond
	 * maxHeight, or if it is a subreport that may grow. Keep-together objects of either kind widen
	 * the band to cover their bottom, capped at half of maxHeight. For example, with maxHeight
	 * 10000 an object at 200 with height 12000 would need 12200, is capped at 5000, and the loop
	 * stops.
	 */
	private void computeKeepTogetherSpace(int cumulativeCutPosition)
	{
		List<ReportObjectFormatInfo> initialObjects = getContainedObjectInfos();
		for (ReportObjectFormatInfo ofi : initialObjects)
		{
			ReportObject reportObject = ofi.getObject();
			assert(reportObject != null);
			int sectionOffset = cumulativeCutPosition;
			
			
			
			
			
			// The top adornment is subtracted so the test uses the object's outer top edge, border
			// included.
			TwipPoint initialPosition = getObjectPosition(reportObject).addYOffset(-reportObject.getAdornmentSize().getTop());
			int initialObjectHeight = reportObject.getFullHeight();

			boolean affectedByFullPageHeight = false;
			if (initialPosition.y >= sectionOffset && initialPosition.y <= sectionOffset + keepTogetherSpace)
			{
				if( (initialPosition.y + initialObjectHeight) > (sectionOffset + maxHeight))
					affectedByFullPageHeight = true;
			}
			boolean isSubreportObject = reportObject instanceof SubreportObject;
			if (affectedByFullPageHeight || (isSubreportObject && reportObject.mayGrow()))
			{
				if (reportObject.getObjectProperties().isKeepObjectTogether())
				{
					keepTogetherSpace = Math.max(keepTogetherSpace, initialPosition.y + initialObjectHeight - sectionOffset);
					if(keepTogetherSpace > maxHeight / 2)
						keepTogetherSpace = maxHeight / 2;
				}
			}
			if(keepTogetherSpace >= maxHeight / 2)
				break;
		}
	}
	
	/**
	 * Objects are visited from last to first. An object that starts on this page, ends past it and
	 * cannot be cut at the space left pulls maxHeight up to its top edge, so the section ends
	 * above it. Because maxHeight only shrinks, earlier objects are tested against the new limit.
	 * Objects continuing from an earlier page, or starting inside keepTogetherSpace, are left
	 * where they are.
	 */
	private void adjustHeightForCutObjects(FormattedContainerStateObject oldState, int cumulativeCutPosition)
	{
		List<ReportObjectFormatInfo> initialObjects = getContainedObjectInfos();
		for(int i = initialObjects.size() -1; i >= 0; --i)
		{
			ReportObjectFormatInfo ofi = (ReportObjectFormatInfo) initialObjects.get(i);
			ReportObject reportObject = ofi.getObject();
			assert(reportObject != null);
			int sectionOffset = cumulativeCutPosition;
			int initialObjectHeight = reportObject.getFullHeight();
			
			
			TwipPoint initialPosition = getObjectPosition(reportObject).addYOffset(-reportObject.getAdornmentSize().getTop());
			
			
			if(initialPosition.y - sectionOffset <= maxHeight)
			{
				if(initialPosition.y + initialObjectHeight - sectionOffset > maxHeight)
				{
					if(!reportObject.canCutObject(maxHeight + sectionOffset - initialPosition.y))
					{
						
						FormattedObjectState objectState = oldState == null ? null : oldState.getStateForObject(reportObject);
						boolean isContinued = (objectState != null);
						
						if (!isContinued && (initialPosition.y - sectionOffset) > keepTogetherSpace && options.isFullPageAvailable())
						{
							// For example, with maxHeight 10000 and no prior cut, an uncuttable
							// object at 8000 with height 3000 lowers maxHeight to 8000.
							maxHeight = initialPosition.y - sectionOffset;
						}
					}
				}
			}
		}
	}
	
	protected abstract boolean finishSectionAtObject(ReportObject reportObject, TwipPoint adjustedPosition);
	
	/**
	 * Formats each visible, placeable object at its adjusted position inside a frame bounded by
	 * the remaining width and maxHeight, then adds the result to the section. It stops when
	 * stopped is set by formatObject, and returns early when finishSectionAtObject ends the
	 * section.
	 */
	protected void formatObjects() throws GeneralException
	{

		// Reset first, so that each call starts from the full remaining height before
		// keep-together rules lower it.
		maxHeight = options.getMaximumHeight();

		
		try
		{
			
			
			formattedSection.setHierarchyLevels(formatter.getHierarchyLevels());
		}
		catch (DataEngineException e)
		{
			throw new GeneralException("", e);
		}

		List<ReportObjectFormatInfo> initialObjects = getContainedObjectInfos();
		if (initialObjects.size() <= 0)
			return;

		if (options.isFullPageAvailable())
		{
			
			prepareKeepTogetherSpace();
			
			
		}

		int groupIndent = getGroupIndentOffset(formattedSection);
		groupIndent = adjustForGroupIndent(groupIndent);
		
		FormattedContainerStateObject oldState = (FormattedContainerStateObject) options.startingVerticalState;
		FormattedContainerStateObject oldHorizontalState = (FormattedContainerStateObject) options.startingHorizontalState;

		for (ReportObjectFormatInfo ofi : initialObjects)
		{
			if(stopped)
				break;
			ReportObject reportObject = ofi.getObject();
			assert(reportObject != null);
			ObjectFormatTracer.trace(reportObject, row);
			if (shouldSkipObject(ofi, reportObject, options.formatSuppressedAndNullValueObjects) == true)
				continue;

			FormattedObjectState objectHorizontalState = null;
			if(oldHorizontalState != null)
				objectHorizontalState = oldHorizontalState.getStateForObject(reportObject);
			FormattedObjectState objectState = null;
			if (oldState != null)
				objectState = oldState.getStateForObject(reportObject);

			
			
			
			
			TwipPoint objectPosition = getAdjustedPosition(reportObject, objectHorizontalState);
			
			
			
			// Objects above the cut that have already ended, those starting at or below maxHeight,
			// and drawing objects are left out here.
			if (!canPlaceObject(reportObject, objectState, objectHorizontalState, objectPosition) )
				continue;
			
			
			
			
			
			
			
			// A negative y means the object began on an earlier page; it resumes at the top,
			// offset by its top margin when its border is drawn again.
			if(objectPosition.y < 0)
			{
				
				
				
				boolean isContinued = objectState != null;
				int yOffset = getTopMarginOf(reportObject, isContinued);
				objectPosition = new TwipPoint(objectPosition.x, yOffset);
			}
			
			
			
			// In minimal mode, a fixed-height object of a section starting fresh needs no real
			// formatting when the section fits unshortened; the subclass decides whether the
			// section can end at this object.
			if(isUncuttableMinimal(reportObject))
			{
				boolean sectionWasCut = maxHeight < options.getMaximumHeight();
				// only when the whole section fits and has not been shortened
				if(options.formatInfo.getSectionInfo(section, position).getHeight() <= options.getMaximumHeight() && !sectionWasCut)
				{
					boolean finishedSection = finishSectionAtObject(reportObject, objectPosition);
					if(finishedSection)
						return;
					else
						
						continue;
				}
			}
			// Frame size is the room from the object's position to the right edge of the available
			// width and down to maxHeight.
			TwipSize frameSize = new TwipSize(options.getMaximumWidth() - objectPosition.x, maxHeight - objectPosition.y);

			IFormattedObject replacementObject = formatObject(reportObject, objectState, objectHorizontalState, objectPosition,
																	frameSize, groupIndent);

			if(replacementObject instanceof FormattedReportObject)
			{
				FormattedReportObject repObj = (FormattedReportObject)replacementObject;
				if(repObj.isShiftedHorizontally())
				{
					// A horizontally shifted result reports its shift in points, which is
					// converted to twips before the position is stored.
					objectPosition = objectPosition.addOffset(Twip.PointsToTwips(repObj.getHorizontalShift()), 0);
				}
			}
			
			if (replacementObject != null)
			{
				if(objectLogger.isDebugEnabled()) objectLogger.debug("Adding Formatted Object to Section: " + replacementObject);

				
				addObject(replacementObject);
				formattedSection.setPosition(replacementObject, objectPosition);
			}
		}
	}
	
	protected int getTopMarginOf(ReportObject originalObject, boolean isContinued)
	{
		return computeTopMargin(formatter, originalObject, isContinued);
	}
	
	/**
	 * Returns the object's top adornment size when it starts fresh or its current properties close
	 * the border on continuation, and 0 otherwise. A missing adornment or a field fetch failure
	 * also gives 0. The formatter is passed as the row for evaluating conditional properties.
	 */
	static int computeTopMargin(IObjectFormatter formatter, ReportObject originalObject, boolean isContinued)
	{
		try
		{
			if(!isContinued || originalObject.getObjectProperties().getCurrentReportObjectProperties(formatter).isCloseBorder())
			{
				
				
				Margins computedMarginSize = computeAdornmentSize(formatter,  originalObject);
				
				
				
				
				
				if( computedMarginSize == null )
					return 0;
				return computedMarginSize.getTop();
			}
		}
		catch(FieldFetchException e)
		{
			
			return 0;
		}
		return 0;
	}
	
	
	/**
	 * Evaluates the adornment properties against the row; returns null when the object has no
	 * adornment or a field fetch fails.
	 */
	static Margins computeAdornmentSize(IRow row, ReportObject obj)
	{
		try
		{
			AdornmentProperties oaProp = obj.getAdornment();
			if(oaProp == null)
				return null;
			AdornmentProperties newAdornProp = oaProp.getCurrentAdornmentProperties(row);
			return newAdornProp.getAdornmentSize();
		}
		catch(FieldFetchException e)
		{
			;
		}
		
		
		return null;
	}
	
	protected Margins getAdornmentSizeOf(ReportObject obj)
	{
		return computeAdornmentSize(formatter, obj);
	}

	/**
	 * Builds per-object options and formats the object through the formatter. Overflow is allowed
	 * near the page top: with a top margin of 20 and keepTogetherSpace of 360 that means y up to
	 * 380, and it is also allowed anywhere in a page footer. The left margin passed on is the
	 * group offset minus x, so an offset of 600 at x 100 gives 500. Returns null when the object
	 * is rolled back.
	 */
	protected IFormattedObject formatObject(ReportObject reportObject, FormattedObjectState oldState, 
            								FormattedObjectState oldHorizontalState, TwipPoint objectPosition, 
            								TwipSize frameSize, int groupOffset) throws GeneralException
	{
		
		
		
		Margins adornSize = reportObject.getAdornmentSize();
        int objectTopMarginSize = adornSize.getTop();
		boolean nearTopOfPage = objectPosition.y <= (objectTopMarginSize + keepTogetherSpace);
		boolean allowOverflow = ( options.isFullPageAvailable() && nearTopOfPage ) ||
								section.isPageFooterSection();
		int objectLeftMarginSize = groupOffset - objectPosition.x;
        
			
			if(objectLogger.isDebugEnabled()) objectLogger.debug("Formatting Report Object: " + reportObject);
			if(objectLogger.isDebugEnabled()) objectLogger.debug("Adjusted Position For Report Object: " + objectPosition);
			if(objectLogger.isDebugEnabled()) objectLogger.debug("Maximum Space For Report Object: " + frameSize);


			ObjectFormattingOptions objOpt = new ObjectFormattingOptions(options.formatInfo, frameSize,
														isMinimalBeforeStart(objectPosition),
														options.forSearch, options.currentPageN,
														options.currentHorizontalPageN,
														oldState, oldHorizontalState, allowOverflow,
                                                        allowsObjectOverflow(), objectLeftMarginSize,
														options.formattedOneSymbolForReportObject,
														isMinimalBeforeStart(objectPosition),
														options.formatSuppressedAndNullValueObjects, options.formatTextDef,
														options.formatSubreportObject, options.canInsertPageBreak,
														options.formatReportObjectOnRecord);


			ObjectFormattingResults results = new ObjectFormattingResults();
			IFormattedObject replacementObject = formatter.formatObject(reportObject, objOpt, results);
			
			// A keep-together object that had to be cut or rolled back stops the section when it
			// can move to the next page.
			if (replacementObject != null && results.isObjectCutOrRolledBack() &&
			    replacementObject.isKeepTogether() && canPushToNextPage()) {
			    
                stopped = true;
            }
			
			// On rollback, maxHeight is lowered to just above the object's top margin, at least 0.
			// Because it is now below the options maximum, the later cut goes through
			// SectionCutter.
			if (results.rollbackForKeepTogether)
			{
				int topMargin = replacementObject == null ? 0 : replacementObject.getAdornmentSize().getTop();
				maxHeight = Math.max(0, objectPosition.y - topMargin);
				if(sectionLogger.isDebugEnabled()) sectionLogger.debug("Roll back " + reportObject);
				if(sectionLogger.isDebugEnabled()) sectionLogger.debug("Changed maximumSectionHeight to " + maxHeight);
				return null;
			}
			if(replacementObject instanceof FormattedReportObject && results.continuedObjectState instanceof ContinuedObjectState)
			{
				ContinuedObjectState oldStateForReportObject = (ContinuedObjectState)(results.continuedObjectState);
				FormattedReportObject fro = (FormattedReportObject)replacementObject;
				// An object cut at its bottom whose border should close, but is not drawn closed
				// here, loses its bottom adornment height.
				if(oldStateForReportObject.cutAtBottom &&
					!fro.isClosedAtBottom() && fro.getObjectProperties().isCloseBorder() )
				{
					fro.setHeight(fro.getHeight() - fro.getAdornmentSize().getBottom());
				}
			}
			recordFormattingResults(reportObject, results);
			return replacementObject;
	}
	
	
	
	/**
	 * Continued states go into containedObjectStates, creating the map on first use; a placeholder
	 * interruption marks this formatter as interrupted.
	 */
	protected void recordFormattingResults(ReportObject reportObject, ObjectFormattingResults results)
	{
		if (results.continuedObjectState != null)
		{
			putObjectState(reportObject, results.continuedObjectState);
		}
		if(results.interruptedByPlaceholder)
		{
			interrupted  = true;
		}
	}


	/**
	 * The formatting formula's value is used when it is evaluated and not null; otherwise the
	 * stored property value is returned.
	 */
	private static CrystalValue getPropertyOrFormulaValue(ReportObject reportObject, ReportObjectPropertiesEnum rope, IObjectFormatter formatter)
	{
		ReportObjectProperties newProp = reportObject.getObjectProperties();
		FormatFormulaFieldDefinition ff = newProp.getFormattingFormula(rope);
		if (!FormulaUtils.skipEvaluation(ff)) {
			CrystalValue valueRetrieved = formatter.getValue(ff);
			if (valueRetrieved != null)
			{
				return valueRetrieved;
			}
			return newProp.getPropertyValue(rope);
		} else {
			return newProp.getPropertyValue(rope);
		}
	}

	/**
	 * The horizontal shift is 0 unless a deltaX formula exists; its value is expected to be a
	 * number and is truncated to int.
	 */
	private static int getDeltaX(ReportObject ro, IObjectFormatter formatter)
	{
		int rv = 0;
		if (ro.getObjectProperties().getDeltaXFormula() != null)
		{
			CrystalValue deltaXValue = getPropertyOrFormulaValue(ro, ReportObjectPropertiesEnum.deltaX, formatter);

			assert(deltaXValue.getValueType() == ValueType.number);
			NumberValue deltaXNumber = (NumberValue) deltaXValue;
			rv = deltaXNumber.getInt();
		}
		return rv;
	}
	
	/**
	 * Shifts the design position up by the total cut of earlier pages and right by deltaX, and
	 * limits a negative deltaX so x stays at least 0. For example, x 300 with deltaX -500 gives x
	 * 0, and with a prior cut of 4000, y 4500 becomes 500 while y 1000 becomes -3000.
	 */
	protected TwipPoint getAdjustedPosition(ReportObject reportObject, FormattedObjectState objectHorizontalState)
	{
		TwipPoint rv = getObjectPosition(reportObject);
		
		int verticalPosition = 0;
		if (options.startingVerticalState != null)
		{
			verticalPosition = options.startingVerticalState.getTotalCutPosition();
		}

		int deltaX = getDeltaX(reportObject, formatter);
		if(deltaX + rv.x < 0)
			deltaX = - rv.x;

		return rv.addOffset(deltaX, -verticalPosition);
	}
	
	
	/**
	 * Nothing is skipped when suppressed and null-value objects must be formatted, or when either
	 * the section info or the overall format info is not visible-only.
	 */
	private boolean shouldSkipObject(ReportObjectFormatInfo ofi, ReportObject reportObject, boolean formatSuppressedAndNullValueObjects) throws GeneralException
	{	
		if(formatSuppressedAndNullValueObjects)
		{
			return false;
		}
		
		if(!options.formatInfo.getSectionInfo(section, position).visibleOnly() || !options.formatInfo.visibleOnly())
			return false;
		
		// 1: never visible, 2: visibility depends on the object instance
		switch (ofi.getVisibility().value())
		{
			case 1:
				return true;

			case 2:
				if (!formatter.isObjectInstanceVisible(reportObject))
				{
					return true;
				}
				break;

			default:
				break;
		}

		assert (ofi.getVisibility() != ObjectVisibility.neverVisible) :
			"Failed Assert: reportObjectFormatInfo.getObjectVisibility () != ObjectVisibility.neverVisible";
		return false;
	}

	
	/**
	 * Only field and blob field objects can be empty, when their value is null, an empty string or
	 * a special value. An empty blob field counts as empty. An empty field object counts only if
	 * its definition is valid and its current properties display a string for null values.
	 */
	static boolean isEmptyFieldValue(IRow row, ReportObject localReportObject)
	{
		FieldDefinition fieldDef = null;

		if(localReportObject instanceof FieldObject)
		{
			fieldDef = ((FieldObject)localReportObject).getFieldDefinition();
		}
		else if(localReportObject instanceof BlobFieldObject)
		{
			fieldDef = ((BlobFieldObject)localReportObject).getFieldDefinition();
		}

		if(fieldDef != null)
		{
			CrystalValue fieldResult = row.getValue(fieldDef);

			if ((fieldResult == null) || (fieldResult instanceof StringValue && ((StringValue)fieldResult).getLength() == 0) ||
					(fieldResult instanceof SpecialCrystalValue))
			{
				if(localReportObject instanceof FieldObject)
				{
					
					
					return ((FieldObject)localReportObject).hasValidFieldDefinition() &&
						localReportObject.getObjectProperties().getCurrentReportObjectProperties(row).isDisplayStringNullValue();
				}
				return true;
			}
		}

		return false;
	}
	
	
	/**
	 * Drawing objects are never placed by this loop. An object starting at or below maxHeight is
	 * rejected. An object that ended above the cut and has no continued state is rejected when
	 * only visible objects are formatted under paging. Subclasses decide the rest.
	 */
	private boolean canPlaceObject(ReportObject reportObject, FormattedObjectState objectState,
			FormattedObjectState oldHorizontalState,  TwipPoint objectPosition)
	{
		if(reportObject instanceof DrawingObject)
		{
			
			
			
			return false;
		}
		
		
		
		
		if(objectPosition.y >= maxHeight)
			return false;
		
		
		
		assert (!(objectState != null && objectPosition.y >= 0)) :
			"Failed Assert: startingVerticalStateForReportObject == null || adjustedObjectPosition.y < 0";

		if (objectPosition.y + reportObject.getHeight() <= 0 && objectState == null
				&& ( formatter.isFormattingVisibleObjectsOnly() && !formatter.isIgnoringPagingAndContainerSizeConstraints()))
		{
			
			
			
			return false;
		}


		
		if(!isReportObjectPlaceable(reportObject, oldHorizontalState, objectPosition))
			return false;
		
		
		return true;
	}

	/**
	 * The default accepts the object when the section allows objects to overflow, as with a
	 * position locator or a cuttable section.
	 */
	protected boolean isReportObjectPlaceable(ReportObject reportObject, FormattedObjectState oldHorizontalState, TwipPoint objectPosition)
	{
		
		
		
		
		return allowsObjectOverflow();
	}

	/**
	 * Height starts at the design height minus earlier cuts, and width starts at the available
	 * maximum width. Both grow to cover every child's full rectangle, with width delegated to the
	 * subclass. A page footer keeps its design height. Negative values become 0, and the size is
	 * written only when it changes.
	 */
	protected void updateSectionSize(boolean isContinued)
	{
		SectionFormatInfo sectionFormatInfo = options.formatInfo.getSectionInfo(section, position);
		
		int verticalPosition = 0;
		if (options.startingVerticalState != null)
			verticalPosition = options.startingVerticalState.getTotalCutPosition();

		int sectionWidth = section.getWidth();
		
		
		
		int sectionHeight = sectionFormatInfo.getHeight() - verticalPosition;

		if (sectionWidth != options.getMaximumWidth())
			sectionWidth = options.getMaximumWidth();

		List sectionChildren = formattedSection.getChildren();
		Iterator i = sectionChildren.iterator();

		while (i.hasNext())
		{
			IFormattedObject formattedObject = (IFormattedObject) i.next();

			assert(formattedObject != null);

			TwipRect rectToCheck = formattedSection.getFullRectForContainedObject(formattedObject);

			sectionWidth = expandWidthForObject(sectionWidth, rectToCheck, formattedObject);
			
			if (rectToCheck.getBottom() > sectionHeight)
				sectionHeight = rectToCheck.getBottom();
		}
		if(section.isPageFooterSection())
		{
			
			
			sectionHeight = sectionFormatInfo.getHeight();
		}
		
		if (sectionWidth < 0)
		{
			sectionWidth = 0;
		}
		if (sectionHeight < 0)
		{
			sectionHeight = 0;
		}

		if (sectionWidth != formattedSection.getWidth()
				|| sectionHeight != formattedSection.getHeight())
		{
			formattedSection.setSize(new TwipSize(sectionWidth, sectionHeight));
		}
	}
	
	protected abstract int expandWidthForObject(int currentWidth, TwipRect rectToCheck, IFormattedObject formattedObject);

	private void putObjectState(ReportObject reportObject, FormattedObjectState newState)
	{
		if (containedObjectStates == null)
		{
			containedObjectStates = new HashMap();
		}
		containedObjectStates.put(reportObject, newState);
	}

	/**
	 * The position is not used: minimal formatting applies only before the section has been cut.
	 */
	protected boolean isMinimalBeforeStart(TwipPoint objectPosition)
	{
		return options.minimal && options.startingVerticalState == null;
	}


	/**
	 * Each added object is also reported to the position locator when one exists.
	 */
	protected void addObjectAt(IFormattedObject formattedObject, int index)
	{
		formattedSection.add(formattedObject, index);
		if(positionLocator != null)
			positionLocator.addFormattedObject(formattedObject);
	}

	private void addObject(IFormattedObject formattedObject)
	{
		addObjectAt(formattedObject, formattedSection.getChildCount());
	}
	
	/**
	 * With relative positioning the locator provides positions; otherwise each object's design
	 * position is used.
	 */
	private TwipPoint getObjectPosition(ReportObject reportObject)
	{
		if(positionLocator != null)
		{
			return positionLocator.getPosition(reportObject);
		}
		else
		{
			return reportObject.getPosition();
		}
	}
	
	/**
	 * With a position locator the full object list is requested even in minimal mode; otherwise
	 * the minimal flag selects the list.
	 */
	protected List<ReportObjectFormatInfo> getContainedObjectInfos()
	{
		SectionFormatInfo sectionFormatInfo = options.formatInfo.getSectionInfo(section, position);
		if (positionLocator != null)
		{
			
			return sectionFormatInfo.getInitialContainedObjectList(false);
		}
		else
		{
			return sectionFormatInfo.getInitialContainedObjectList(options.minimal);
		}
	}
	
	/**
	 * Never true with relative positioning; otherwise true for non-growing objects when formatting
	 * minimally from the section start.
	 */
	private boolean isUncuttableMinimal(ReportObject reportObject)
	{
		if (positionLocator != null)
			return false;
		return (options.minimal && options.startingVerticalState == null && reportObject.mayGrow() == false);
	}

	private boolean allowsObjectOverflow()
	{
		if (positionLocator != null)
			return true;
		else
			return canCutSection();
	}
	
	protected abstract boolean canCutSection();
	
	protected abstract int adjustForGroupIndent(int groupIndent);

	@Override
	protected void fillFormattingResults(ObjectFormattingResults results)
	{
		super.fillFormattingResults(results);
		results.isUnderlayed = sectionProperties.isUnderlaySection();
	}

	/**
	 * Same frame rule as formatObjects: remaining width to the right and remaining height down to
	 * maxHeight.
	 */
	protected TwipSize getAvailableSize(TwipPoint objectPosition)
	{
		return new TwipSize(options.getMaximumWidth() - objectPosition.x, maxHeight - objectPosition.y);
	}
	
	/**
	 * Objects that may widen the section always fit. Otherwise the right edge, plus the right
	 * adornment, must lie within the section width. With a section width of 8000, x 7000, width
	 * 1500 and right adornment 20, the edge at 8520 fails. A relative-position section still
	 * accepts the object while its left part, section width minus x plus left adornment, stays
	 * positive.
	 */
	boolean fitsInSectionWidth(ReportObject reportObject)
	{
		if (SectionFormatInfo.canObjectExpandSectionWidth(reportObject))
			return true;
		int localSectionWidth = section.getWidth();
		Margins adornSize = getAdornmentSizeOf(reportObject);
		assert(adornSize != null);
		
		
		
		int objRight = 0;
		if (adornSize != null)
			objRight = adornSize.getRight();
		if(reportObject.getXOffsetInSection() + reportObject.getWidth() + objRight <= localSectionWidth)
			return true;
		
		if(section.getSectionProperties().isRelativePositions() &&
				localSectionWidth - reportObject.getXOffsetInSection() + adornSize.getLeft() > 0)
			return true;
		return false;
	}
	

}
