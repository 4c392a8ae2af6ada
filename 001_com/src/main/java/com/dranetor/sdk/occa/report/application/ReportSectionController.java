package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.definition.Area;
import com.dranetor.sdk.occa.report.definition.AreaSectionKind;
import com.dranetor.sdk.occa.report.definition.Areas;
import com.dranetor.sdk.occa.report.definition.IArea;
import com.dranetor.sdk.occa.report.definition.IDrawingObject;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ISectionFormat;
import com.dranetor.sdk.occa.report.definition.ReportObjects;
import com.dranetor.sdk.occa.report.definition.Sections;
import com.dranetor.sdk.occa.report.lib.DoWithoutController;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IReportSectionController;
import com.dranetor.sdk.occa.report.lib.IStrings;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportDefControllerException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKError;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.Strings;

import java.util.Locale;

/**
 * This class contains methods to access sections of a report.
 * 
 * There are separate methods to access each of the properties of a section:
 * height, name, etc.
 * 
 * This class provides methods to add and remove sections.
 * 
 * @see ReportDefController
 */
public class ReportSectionController implements IReportSectionController
{
	private ReportDefController controller = null;
	private Locale locale = null;

	// property name for section name
	public static final String SECTION_PROP_NAME = "Name";
	// property name for section height
	public static final String SECTION_PROP_HEIGHT = "Height";
	// property name for section width
	public static final String SECTION_PROP_WIDTH = "Width";
	// property name for section format
	public static final String SECTION_PROP_FORMAT = "Format";
	public static final String SECTION_PROP_LINKEDURI = "LinkedURI";
	// property name for minimum height
	private static final String SECTION_PROP_MIN_HEIGHT = "MinHeight";

	/**
	 * This constructor sets up the Report Section Controller.
	 * 
	 * @param controller - The parent report definition controller.
	 */
	ReportSectionController(ReportDefController controller)
	{
		this.controller = controller;
		this.locale = this.controller.getLocale();
	}

	/**
	 * Adds a section to an area.
	 * 
	 * The section is inserted at the given offset within the area. If the
	 * offset is negative or beyond the last section, the section is added
	 * at the end.
	 * 
	 * If the section name is empty, then a default unique name will be created.
	 * 
	 * @param section - The section to add.
	 * @param area - The area in which to add the section.
	 * @param offset - The offset to the section before which to add the section,
	 * 		or -1 to add the section at the end.
	 */
	public void add(ISection section, IArea area, int offset)
		throws ReportSDKException
	{
		this.controller.checkDesignRights();

		if (area == null || section == null)
		{
			throw new IllegalArgumentException();
		}

		// clone(true) will clone inline objects. We don't
		// want this here
		// ... so we detach them, clone then reattach...
		ReportObjects reportObjects = section.getReportObjects();
		// The caller's object collection is detached for the clone and put back right after; the
		// same objects are then added one at a time below through the object controller so each
		// goes through its own command and validation.
		section.setReportObjects(null);
		ISection newSection = (ISection)section.clone(true);
		section.setReportObjects(reportObjects);

		prepareNewSection(area, newSection);

		// find the real offset
		Sections sections = area.getSections();
		int sectionsCount = sections.size();
		// An offset equal to the count is kept and appends at the end, as does any negative or
		// larger offset.
		if (offset < 0 || offset > sectionsCount)
		{
			offset = sectionsCount;
		}

		// do the command
		ReportSectionHandler c = new ReportSectionHandler();
		c.setController(this.controller);
		PropertyBag propertyBag = this.controller.createPropertyBag(area.getName(),
			newSection, offset);
		c.setProperties(propertyBag);
		this.controller.executeAction(c);

		// add report objects to new section
		ReportObjectController roc = this.controller.getReportObjectController();
		// The section is looked up again by name because the command inserts a clone of
		// newSection, not newSection itself.
		ISection addedSection = this.controller.findSectionByName(newSection.getName());
		// reportObjects may be null if the caller's section had none; this loop assumes a
		// collection.
		for (int i = 0, count = reportObjects.size(); i < count; i++)
		{
			roc.add(reportObjects.getReportObject(i), addedSection, -1);
		}

		// Adjust the section heights affected by this add
		ReportObjects objsToResize = getObjectsSpanningSection(addedSection.getName());
		// Objects spanning the new section grow by its full height, e.g. a 240-high section
		// lengthens each spanning object by 240.
		adjustObjectsHeight(objsToResize, addedSection.getHeight());

	}

	/**
	 * Inserts a copy of the section stored in the property bag into its area.
	 */
	void doInsertSection(PropertyBag p)
	{
		// get values from property bag
		String hostName = (String)p.get("InsDelGeneric_HostName");
		int index = ((Integer)p.get("InsDelGeneric_Index")).intValue();
		ISection section = (ISection)p.get("InsDelGeneric_Object");

		IArea area = this.controller.getAreaByName(hostName);
		if (area == null)
		{
			return;
		}

		// A fresh clone is inserted each time the command runs, so redoing never reuses an
		// instance already in the tree.
		ISection newSection = (ISection)section.clone(true);

		Sections sections = area.getSections();
		int sectionsCount = sections.size();
		// The same clamping as in add, since the bag may be replayed after the area has changed.
		if (index < 0 || index > sectionsCount)
		{
			index = sectionsCount;
		}
		sections.add(index, newSection);

	}

	/**
	 * Gets the named property of the specified section.
	 * 
	 * @return If the section does not have the named property, this method
	 * returns null. 
	 * 
	 * @param section - the section in question
	 * @param name - name of the property: "Name", "Height", "MinHeight",
	 * "Width" or "Format"
	 * @param copy - true when the property is a complex type, like ISectionFormat.
	 */
	private Object getSectionProperty(
		ISection section,
		String name,
		boolean copy)
	{

		if (section == null || name == null)
		{
			throw new IllegalArgumentException();
		}

		// Here we don't to examine iff ISection has this property.
		// Only when a property type in ISection is changed, we need
		// to change the code below.
		if (name.equals(SECTION_PROP_NAME))
		{
			return section.getName();
		}
		else if (name.equals(SECTION_PROP_HEIGHT)
			|| name.equals(SECTION_PROP_MIN_HEIGHT))
		{
			// MinHeight shares storage with Height; both read the same section height.
			return new Integer(section.getHeight());
		}
		else if (name.equals(SECTION_PROP_WIDTH))
		{
			return new Integer(section.getWidth());
		}
		else if (name.equals(SECTION_PROP_FORMAT))
		{
			IClone clone = (IClone)section.getFormat();
			if (copy)
			{
				// With copy true the returned format is independent, so it can serve as the old
				// value for undo without being changed by the modification.
				return clone.clone(true);
			}
			else
			{
				return clone;
			}
		}

		return null;
	}
	/**
	 * Sets the named property of the specified section.
	 * 
	 * @param section - the section in question
	 * @param name - name of the property: "Name", "Height", "MinHeight"
	 * or "Format"
	 * @param q - values for the named property. When the name desinates a complex
	 * property, then the value is a ISectionFormat object.
	 * 
	 * @exception ReportSDKException - when the new section name is not valid.
	 */
	private void setSectionProperty(
		ISection section,
		String name,
		Object q)
		throws ReportSDKException
	{
		if (section == null || name == null)
		{
			throw new IllegalArgumentException();
		}

		if (name.equals(SECTION_PROP_NAME))
		{
			String sectionName = q.toString();
			if (sectionName.equals(section.getName()))
			{
				// An unchanged name is skipped, so validateName does not reject a section for
				// clashing with its own name.
				return;
			}

			this.controller.validateName(sectionName,
				ReportSDKError.invalidReportSectionName);
			section.setName(sectionName);
		}
		else if (name.equals(SECTION_PROP_HEIGHT)
			|| name.equals(SECTION_PROP_MIN_HEIGHT))
		{
			if (q instanceof Integer)
			{
				section.setHeight(((Integer)q).intValue());
			}
		}
		else if (name.equals(SECTION_PROP_FORMAT) && q instanceof ISectionFormat)
		{
			// The format is copied into the existing object instead of replaced, keeping the
			// section's format instance.
			ISectionFormat format = section.getFormat();
			((ISectionFormat)q).copyTo(format, true);
		}

	}

	/**
	 * This method returns the collection of report objects that end in the
	 * specified section.
	 * 
	 * @param sectionName
	 * @return the report objects
	 * @throws ReportSDKException
	 */
	private ReportObjects getObjectsEndingIn(String sectionName)
		throws ReportSDKException
	{
		ReportObjects reportObjectsEnd = new ReportObjects();

		if (sectionName.length() == 0)
		{
			ReportDefControllerException.throwReportDefControllerException(
				-2147213296,
				SDKResourceManager.getString(
					"Error_NoObjectName", this.locale));
		}

		Areas areas = this.controller.reportDefinition.getAreas();
		for (int i = 0, count = areas.size(); i < count; i++)
		{
			Sections sections = (areas.getArea(i)).getSections();
			for (int j = 0, count2 = sections.size(); j < count2; j++)
			{
				ISection section = sections.getSection(j);
				// The named section's own objects are skipped; only drawing objects that start
				// elsewhere and end in it are collected.
				if (!sectionName.equalsIgnoreCase(section.getName()))
				{
					ReportObjects reportObjects = section.getReportObjects();
					for (int k = 0, countObjects = reportObjects.size();
						k < countObjects;
						k++)
					{
						IReportObject currentReportObject = reportObjects.getReportObject(k);

						if (currentReportObject instanceof IDrawingObject)
						// is a drawing object
						{
							IDrawingObject currentDrawingObject = (IDrawingObject)currentReportObject;
							if (sectionName.equalsIgnoreCase(currentDrawingObject.getEndSectionName())) // ends in this section
								reportObjectsEnd.add(currentReportObject);
						}
					}

				}
			}
		}
		return reportObjectsEnd;
	}

	/**
	 * Finds the section preceding the named section, or the section following
	 * it when no section precedes it.
	 *
	 * @param name String - section name.
	 * @return the neighbouring section
	 * @exception ReportSDKException - EXC_CODE: ReportDefinition.-2147213279
	 * 							  - EXC_MSG : The section cannot be found in this report definition.
	 */
	private ISection findSection(String name) throws ReportSDKException
	{
		if (name.length() == 0)
		{
			ReportDefControllerException.throwReportDefControllerException(
				-2147213296,
				SDKResourceManager.getString(
					"Error_NoObjectName", this.locale));
		}

		ISection sectionFound = null;
		boolean findingSectionFound = true;

		Areas areas = this.controller.reportDefinition.getAreas();
		for (int i = 0, count = areas.size(); i < count; i++)
		{
			Sections sections = (areas.getArea(i)).getSections();
			for (int j = 0, count2 = sections.size(); j < count2; j++)
			{
				ISection currentSection = sections.getSection(j);
				if (name.equalsIgnoreCase(currentSection.getName()))
				{
					// A match with a section already seen returns the section just before it; a
					// match at the very first section sets the flag so the next non-matching
					// section is returned instead.
					if (sectionFound != null)
					{
						return sectionFound;
					}
					findingSectionFound = false;
				}
				else
				{
					if (findingSectionFound == false)
					{
						return currentSection;
					}
					sectionFound = currentSection;
				}
			}
		}
		ReportDefControllerException.throwReportDefControllerException(
			-2147213279,
			SDKResourceManager.getString("Error_SectionNotFound", locale));
		// Never reached; throwReportDefControllerException always throws.
		return null; // keep compiler happy
	}

	public int getMinSectionHeight(ISection section) throws ReportSDKException
	{
		int maximumHeight = 0;
		int objBottom;

		ReportObjects rptObjCol = section.getReportObjects();

		for (int i = 0, count = rptObjCol.size(); i < count; i++)
		{
			IReportObject currentReportObject = rptObjCol.getReportObject(i);
			if (currentReportObject instanceof IDrawingObject)
			{
				currentReportObject = (IDrawingObject)currentReportObject;
				// A drawing object that continues below this section only needs the section to
				// reach its top; one ending here needs its full bottom.
				if (((IDrawingObject)currentReportObject).getEndSectionName().equalsIgnoreCase
					(section.getName())) 
				{
					objBottom = this.controller.getReportObjectController().getObjectBottom(currentReportObject);
				}
				else
				{
					objBottom = ((IDrawingObject)currentReportObject).getTop();
				}
			}
			else
			{
				objBottom = this.controller.getReportObjectController().getObjectBottom(currentReportObject);
			}

			if (objBottom > maximumHeight)
			{
				maximumHeight = objBottom;
			}

		}

		// Objects from other sections that end here also need the section to be at least as tall
		// as their bottom within it.
		ReportObjects reportObjEnd = getObjectsEndingIn(section.getName());

		for ( int i = 0, count = reportObjEnd.size(); i < count; i++ )
		{
			IDrawingObject currentDrawingObject = (IDrawingObject)reportObjEnd.getReportObject(i);
			objBottom = currentDrawingObject.getBottom();

			if (objBottom > maximumHeight)
			{
				maximumHeight = objBottom;
			}
		}

		// An empty section yields 0.
		return maximumHeight;


	}

	/**
	 * This method deletes the specified section from its area.  Use
	 * this method to delete a single section when an area has multiple
	 * sections.
	 *
	 * This method also removes all the objects in the section.
	 *
	 * This method throws an exception if a section cannot be found or if you
	 * attempt to delete the only section in an area.
	 *
	 * @param section The section you want to delete.
	 * @exception ReportSDKException - EXC_CODE: ReportDefinition.-2147213278
	 * 							  - EXC_MSG: Cannot remove the last section from an area.
	 */
	public void remove(ISection section) throws ReportSDKException
	{
		this.controller.checkDesignRights();

		// verify inputs and find which area the section is in
		if (section == null)
		{
			throw new IllegalArgumentException();
		}

		IArea[] areas = new IArea[1];
		int offset = this.controller.findAreaOfSection(section, areas);

		if (offset == -1 || areas[0] == null)
		{
			ReportDefControllerException.throwReportDefControllerException(
				-2147213279,
				SDKResourceManager.getString("Error_SectionNotFound", locale));
		}

		// make sure its not the last section in the area
		if (areas[0].getSections().size() < 2)
		{
			ReportDefControllerException.throwReportDefControllerException(
				-2147213278,
				SDKResourceManager.getString(
					"Error_CannotRemoveLastSection", locale));
		}

		// remove all objects in section
		removeSectionContents(section);

		// The section insert action run backwards: its apply deletes the section.
		ReportSectionHandler c = new ReportSectionHandler();
		c.forward = false;
		c.setController(this.controller);
		PropertyBag propertyBag = this.controller.createPropertyBag(areas[0].getName(),
			section, offset);
		c.setProperties(propertyBag);
		this.controller.executeAction(c);
	}

	void removeAllSections(IArea area) 
		throws ReportSDKException
	{
		Sections sections = area.getSections();
		int sectionCount = sections.size();

		// Sections are removed from the end until one remains, since remove refuses the last; that
		// last one is only emptied.
		while (sectionCount > 1)
		{
			remove(sections.getSection(sectionCount - 1));
			sectionCount = sections.size();
		}
		removeSectionContents(sections.getSection(0));
	}

	/**
	 * Removes the section at the index stored in the property bag from its area.
	 */
	void doRemoveSection(PropertyBag p)
	{
		// get values from property bag
		String hostSectionName = (String)p.get("InsDelGeneric_HostName");
		int index = ((Integer)p.get("InsDelGeneric_Index")).intValue();

		IArea area = this.controller.getAreaByName(hostSectionName);
		if (area == null)
		{
			return;
		}
		area.getSections().remove(index);
	}

	/**
	 * This method moves a specified section to a new position.
	 *
	 * This method throws an IllegalArgumentException if the section cannot be found.
	 *
	 * @param section - The section you want to move.
	 * @param index - The new position of the section within the collection of sections.
	 * 							Use a zero-based index value. An index outside the collection
	 * 							moves the section to the last position.
	 */
	public void reorder(ISection section, int index)
		throws ReportSDKException
	{
		Area[] areas = new Area[1];
		int offset = this.controller.findAreaOfSection(section, areas);
		if (offset < 0)
		{
			throw new IllegalArgumentException();
		}

		// make sure index is valid
		int newOffset = index;
		int count = areas[0].getSections().size();
		// An index outside the range, including one equal to the count, moves the section to the
		// last position.
		if (newOffset < 0 || newOffset >= count)
		{
			newOffset = count - 1;
		}
		if (offset == newOffset)
		{
			return;
		}

		ReportObjectController roc = this.controller.getReportObjectController();

		// Moving down: drawing objects in the moved section that end in sections it passes over
		// would end above their start, so they are cut to end at the bottom of the moved section
		// itself.
		if (offset < newOffset)
		{
			// make a list of sections that we are passing by and resize the report objects
			// in our section that end in those
			IStrings sectionsPassingList = new Strings();
			for (int i = offset + 1; i <= newOffset; i++)
			{
				sectionsPassingList.add(areas[0].getSections().getSection(i).getName());
			}

			for (int i = 0, rptObjectsCount = section.getReportObjects().size();
				i < rptObjectsCount;
				i++)
			{
				IReportObject currentReportObject =
					section.getReportObjects().getReportObject(i);
				if (currentReportObject instanceof IDrawingObject)
				{
					IDrawingObject drawingObject = (IDrawingObject)currentReportObject;

					if (sectionsPassingList.contains(drawingObject.getEndSectionName()))
					{
						IDrawingObject newDrawingObject =
							(IDrawingObject)drawingObject.clone(true);
						newDrawingObject.setBottom(section.getHeight());
						newDrawingObject.setEndSectionName(section.getName());
						roc.modify(drawingObject, newDrawingObject);
					}
				}
			}
		}
		else
		{
			// make a list of sections that we are passing by and resize the report objects
			// in those that end in our section
			String ourSectionName = section.getName();
			// Moving up: drawing objects in passed sections that end in the moved section would
			// end above their start, so they are cut to end at the bottom of their own section.
			for (int p = newOffset; p < offset; p++)
			{
				ISection sec = areas[0].getSections().getSection(p);
				for (int i = 0, rptObjectsCount = sec.getReportObjects().size();
					i < rptObjectsCount;
					i++)
				{
					IReportObject currentReportObject =
						sec.getReportObjects().getReportObject(i);
					if (currentReportObject instanceof IDrawingObject)
					{
						IDrawingObject drawingObject = (IDrawingObject)currentReportObject;

						if (ourSectionName.equalsIgnoreCase(drawingObject.getEndSectionName()))
						{
							IDrawingObject newDrawingObject =
								(IDrawingObject)drawingObject.clone(true);
							newDrawingObject.setBottom(sec.getHeight());
							newDrawingObject.setEndSectionName(sec.getName());
							roc.modify(drawingObject, newDrawingObject);
						}
					}
				}
			}
		}

		ReorderSectionCommand c = new ReorderSectionCommand();
		c.setController(this.controller);
		c.setArea(areas[0]);
		c.setPositions(offset, newOffset);
		this.controller.executeAction(c);
	}

	/**
	 * Moves the section at currentIndex to wantedIndex within the area.
	 */
	int moveSection(IArea area, int currentIndex, int wantedIndex)
		throws ReportSDKException
	{
		Sections sections = area.getSections();
		ISection sectionToMove = sections.get(currentIndex);

		// Removing first shifts later indexes down by one; wantedIndex is used as the final
		// position after that shift.
		sections.remove(currentIndex);
		sections.add(wantedIndex, sectionToMove);
		return wantedIndex;
	}

	/**
	 * Changes a section property through a modify command.
	 */
	void modifyProperty(ISection section, String property, Object newValue)
		throws ReportSDKException
	{
		this.modifySectionProperty(section, property, newValue, false);
	}
	/**
	 * Changes a section property through a modify command and updates the
	 * drawing objects affected by the change.
	 */
	void modifySectionProperty(
		ISection section,
		String property,
		Object newValue,
		boolean handleTickleHelper)
		throws ReportSDKException
	{
		// verify args
		IArea[] areas = new IArea[1];
		int offset = this.controller.findAreaOfSection(section, areas);
		if (offset < 0)
		{
			ReportDefControllerException.throwReportDefControllerException(
				-2147213279,
				SDKResourceManager.getString("Error_SectionNotFound", locale));
		}

		if (property.equals(SECTION_PROP_NAME))
		{
			assert section != null && newValue instanceof String;
			// An unchanged name is dropped before the case-insensitive check below, which would
			// also treat a case-only rename as no change.
			if (section.getName().equals(newValue.toString()))
			{
				// no action
				return;
			}
		}

		// check whether this change is valid
		if (!isPropertyChangeValid(section, property, newValue, true))
		{
			// no action
			return;
		}

		Object propertyValue = newValue;
		if (propertyValue instanceof IClone)
		{
			propertyValue = ((IClone)propertyValue).clone(true);
		}

		Object oldPropertyValue = null;
		if ((oldPropertyValue = getSectionProperty(section, property, true)) == null)
		{
			ReportDefControllerException.throwReportDefControllerException(
				-2147213278,
				SDKResourceManager.getString(
					"Error_PropertyNotSupported", locale));
		}

		// store the old height for resizing objects later
		int oldHeight = section.getHeight();

		PropertyBag newPropertyBag = new PropertyBag();
		newPropertyBag.put("ModifyGeneric_HostName", section.getName());
		// The old bag is cloned from the new one so both name the section; for a rename the old
		// bag's host becomes the new name, since undo must find the section under the name it will
		// have then.
		PropertyBag oldPropertyBag = (PropertyBag)newPropertyBag.clone(true);

		if (property.equalsIgnoreCase(SECTION_PROP_NAME))
		{
			oldPropertyBag.put("ModifyGeneric_HostName", propertyValue);
		}

		newPropertyBag.put(property, propertyValue);
		oldPropertyBag.put(property, oldPropertyValue);

		// do the command
		ModifySectionCommand2 c = null;
		if (property.equals(SECTION_PROP_MIN_HEIGHT))
		{
			c = new ModifyMinHeightCommand();
		}
		else
		{
			c = new ModifySectionCommand2();
		}
		c.setController(this.controller);
		c.setBags(newPropertyBag, oldPropertyBag);
		this.controller.executeAction(c);

		if (property.equals(SECTION_PROP_NAME))
		{
			// After a rename, drawing objects elsewhere that ended in the old name, and all
			// objects in the section, are pointed at the new name.
			ReportObjects objects = getObjectsEndingIn(oldPropertyValue.toString());

			for (int i = 0, count = objects.size(); i < count; i++)
			{
				IReportObject o = objects.getReportObject(i);

				IDrawingObject drawingObject = (IDrawingObject)o.clone(true);
				drawingObject.setEndSectionName(newValue.toString());

				this.controller.getReportObjectController().modifyReportObject(o,
					drawingObject, true);
			}


			ReportObjects rptObjsInSection = section.getReportObjects();

			for (int i = 0, count = rptObjsInSection.size(); i < count; i++)
			{
				IReportObject rptObject = rptObjsInSection.getReportObject(i);
				IReportObject newrptObject = (IReportObject)rptObject.clone(true);
				newrptObject.setSectionName(newValue.toString());

				this.controller.getReportObjectController().modifyReportObject(rptObject,
					newrptObject, true);
			}
		}

		if (property.equals(SECTION_PROP_HEIGHT))
		{
			// Cross-section and spanning objects change by the difference, e.g. 300 to 360 grows
			// each by 60.
			int heightDiff = section.getHeight() - oldHeight;

			// Adjust the heights of objects with a lower section to match new
			// height of section
			ReportObjects objsToResize = getCrossSectionObjects(section.getName());
			adjustObjectsHeight(objsToResize, heightDiff);

			// Adjust the heights of objects spanning this section to match
			// the new height of the section
			objsToResize = getObjectsSpanningSection(section.getName());
			adjustObjectsHeight(objsToResize, heightDiff);

		}
	}

	/**
	 * Applies the properties stored in the property bag to the section it names.
	 */
	void doModifySection(PropertyBag propertyBag) throws ReportSDKException
	{
		Object propertyValue;
		String sectionName = (String)propertyBag.get("ModifyGeneric_HostName");
		ISection section = this.controller.findSectionByName(sectionName);

		if (section == null)
		{
			return;
		}

		IStrings propertyIDs = propertyBag.getPropertyIDs();
		int propCount = propertyIDs.size();
		// One entry is the host name, so a bag with no other entry changes nothing.
		if (propCount <= 1)  // ignore changes where there isn't more then the handler property
		{
			return;
		}

		// do all the properties
		for (int i = 0; i < propCount; i++)
		{
			String propertyName = propertyIDs.getString(i);
			propertyValue = propertyBag.get(propertyName);

			// The host-name entry is skipped by its key; every other entry is applied.
			if ("ModifyGeneric_HostName".equals(propertyName))
			{
				// skip the host-name entry
			}
			else
			{
				this.setSectionProperty(section, propertyName, propertyValue);
			}

		}

	}

	/**
	 * Checks a section that is about to be added to the area, giving it a
	 * unique name when it has none.
	 */
	private void prepareNewSection(IArea area, ISection section)
		throws ReportSDKException
	{
		String name = section.getName();
		if (name == null || name.length() <= 0)
		{
			// get a uique name
			name = this.controller.createSectionName(area);
			section.setName(name);
		}
		else
		{
			this.controller.validateName(name,
				ReportSDKError.invalidReportSectionName);
			ISection existSection = this.controller.findSectionByName(name);
			if (existSection != null)
			{
				ReportDefControllerException.throwReportDefControllerException(
					-2147213281,
					SDKResourceManager.getString("Error_ObjectAlreadyExists",
						locale));
			}
		}

		// set width
		ISection firstSection = area.getSections().getSection(0);
		// A new section always takes the width of the area's first section.
		section.setWidth(firstSection.getWidth());

		if(area.getKind() != section.getKind())
		{
			ReportDefControllerException.throwReportDefControllerException(
				-2147213278,
				SDKResourceManager.getString("Error_InvalidSectionKind",
					locale));
		}

		int ht = section.getHeight();

		// A height of 0 skips the minimum-height check.
		if(ht != 0)
		{
			if(ht < getMinSectionHeight(section))
			{
				ReportDefControllerException.throwReportDefControllerException(
					-2147213278,
					SDKResourceManager.getString("Error_InvalidSectionHeight",
						locale));
			}
		}


		// check objects
		ReportObjects objects = section.getReportObjects();
		for (int i = 0, count = objects.size(); i < count; i++)
		{
			IReportObject o = objects.getReportObject(i);
			this.controller.getReportObjectController().validateObjectInSection(o, section);
		}

	}

	/**
	 * Returns true when we actually change the property value.
	 * Use to check the given value is valid
	 * @throws ReportSDKException
	 */
	private boolean isPropertyChangeValid(
		ISection section,
		String name,
		Object o,
		boolean checkDup)
		throws ReportSDKException
	{
		if (name.equals(SECTION_PROP_NAME))
		{
			if (!(o instanceof String))
			{
				throw new IllegalArgumentException();
			}
			else
			{
				String sectionName = (String)o;
				// Names are compared ignoring case, so a rename that only changes case is treated
				// as no change.
				if (sectionName.equalsIgnoreCase(section.getName())) // same name -- no action
				{
					return false; //no effect
				}
				if (this.controller.isObjectExist(sectionName))
				{
					ReportDefControllerException.throwReportDefControllerException(
						-2147213281,
						SDKResourceManager.getString("Error_ObjectAlreadyExists",
							locale));
				}
				return true;
			}
		}
		else if (name.equals(SECTION_PROP_HEIGHT))
		{
		   if (!(o instanceof Integer))
		   {
			 throw new IllegalArgumentException();
		   }
		   else
		   {
			 Integer sectionHeight = (Integer)o;
			 // height must be at least  minimum height for section
			 int minSectionHeight = getMinSectionHeight(section);

			 if (sectionHeight.intValue() < minSectionHeight)
			 {
				 ReportDefControllerException.throwReportDefControllerException(
					-2147213278,
					SDKResourceManager.getString("Error_InvalidSectionHeight", locale));
			 }
		   }
		}
		else if (name.equals(SECTION_PROP_FORMAT))
		{
		   if (!(o instanceof ISectionFormat))
		   {
			 throw new IllegalArgumentException();
		   }
		}

		return true;
	}

	/**
	 * Sets a property of the specified section to the specified value.
	 *
	 * @param section - The section you want to set the property for.
	 * @param property - The property to set.
	 * @param p - The value to which the property must be set.
	 */
	public void setProperty(
		ISection section,
		ReportSectionPropertyEnum property,
		Object p)
		throws ReportSDKException
	{
		this.controller.checkDesignRights();
		this.modifyProperty(section, property.toString(), p);
	}

	/**
	 * This method accepts one of the following:
	 *     null to auto fit all sections in the report
	 *     Areas object
	 *     IArea object
	 *     String object that represents an area
	 *     Sections object
	 *     ISection object
	 *     String object that represents a section
	 *     AreaSectionKind object
	 *
	 * @param o Object - The areas or section to auto fit.
	 */
	public void autoFitSections(Object o) throws ReportSDKException
	{
		this.controller.checkDesignRights();

		if (o == null)
		{
			autoFitAreas(this.controller.getReportDefinition().getAreas(), false);
		}
		else if (o instanceof Areas)
		{
			autoFitAreas((Areas)o, true);
		}
		else if (o instanceof IArea)
		{
			autoFitArea((IArea)o, true);
		}
		else if (o instanceof Sections)
		{
			autoFitSectionList((Sections)o, true);
		}
		else if (o instanceof ISection)
		{
			autoFitSection( (ISection)o, true );
		}

		else if (o instanceof String)
		{
			String targetDescription = (String)o;
			// could be a section or area name
			IArea area = this.controller.getAreaByName(targetDescription);
			if (area != null)
			{
				autoFitArea(area, false);
			}
			else
			{
				ISection section = this.controller.findSectionByName(targetDescription);
				if (section != null)
				{
					autoFitSection(section, false);
				}
				else
				{
					ReportDefControllerException.throwReportDefControllerException(
						-2147213296,
						SDKResourceManager.getString("Error_SectionNotFound",
							locale));
				}
			}
		}
		else if (o instanceof AreaSectionKind)
		{
			autoFitAreas(getAreasOfKind((AreaSectionKind)o), false);
		}
	}

	int getSectionOrdinal(ISection section)
	{
		IArea[] areas = new IArea[1];
		this.controller.findAreaOfSection(section, areas);
		IArea area = areas[0];
		if (area == null)
		{
			return -1;
		}

		AreaSectionKind nAreaKind = area.getKind();
		// Report header and footer sections always have ordinal 0; page header and footer give -1.
		if (nAreaKind == AreaSectionKind.reportHeader
			|| nAreaKind == AreaSectionKind.reportFooter)
		{
			return 0;
		}

		if ((nAreaKind != AreaSectionKind.pageHeader))
		{
			if (nAreaKind == AreaSectionKind.pageFooter)
			{
				return -1;
			}

			Areas areas1 = this.controller.getReportDefinition().getAreas();
			int areaIndexWithContent = this.controller.indexOfAreaWithContent(areas[0]);
			int areaOffset = this.controller.getAreaOffset(areas1);
			int areaCount = areas1.size();

			// Areas in the first half count from the front; the rest count back from the end, so a
			// header and its matching footer get the same ordinal.
			if (areaIndexWithContent < areaCount / 2)
			{
				return areaIndexWithContent - areaOffset + 1;
			}
			return areaCount - areaIndexWithContent - areaOffset;
		}
		return -1;
	}

	private void autoFitAreas(Areas areas, boolean validate)
		throws ReportSDKException
	{
		if (areas == null)
		{
			return;
		}

		for (int i = 0, count = areas.size(); i < count; i++)
		{
			autoFitArea(areas.getArea(i), validate);
		}
	}

	private void autoFitArea(IArea area, boolean validate)
		throws ReportSDKException
	{
		if (validate)
		{
			int i = this.controller.indexOfAreaWithContent(area);
			if (i < 0)
			{
				ReportDefControllerException.throwReportDefControllerException(
					-2147213280,
					SDKResourceManager.getString("Error_AreaNotFound", locale));
			}
		}

		autoFitSectionList(area.getSections(), false);
	}

	private void autoFitSectionList(Sections sections, boolean validate)
		throws ReportSDKException
	{
		if (sections == null)
		{
			return;
		}

		for (int i = 0, count = sections.size(); i < count; i++)
		{
			autoFitSection(sections.getSection(i), validate);
		}
	}

	private void autoFitSection(ISection section, boolean validate)
		throws ReportSDKException
	{
		// Checked per section as well, since the private fitters are also reached without
		// autoFitSections.
		this.controller.checkDesignRights();

		if (section == null)
		{
			return;
		}

		if (validate)
		{
			IArea[] areas = new IArea[1];
			if (this.controller.findAreaOfSection(section, areas) == -1 ||
				areas[0] == null)
			{
				ReportDefControllerException.throwReportDefControllerException
					(-2147213279,
					SDKResourceManager.getString("Error_SectionNotFound",
					locale));
			}
		} // if validate

		int savedHeight = section.getHeight();
		// get minimum section height
		int newHeight = getMinSectionHeight(section);

		// Fitting goes through the MinHeight command only when the height differs, so an already
		// fitted section creates no command.
		if (newHeight != savedHeight)
		{
			modifyProperty(section, SECTION_PROP_MIN_HEIGHT,
				new java.lang.Integer(newHeight));
		}

	}

	private Areas getAreasOfKind(AreaSectionKind kind)
	{
		Areas areas = this.controller.getReportDefinition().getAreas();

		if (kind == AreaSectionKind.wholeReport)
		{
			return areas;
		}

		Areas areas2 = new Areas();
		for (int i = 0, count = areas.size(); i < count; i++)
		{
			IArea currentArea = areas.getArea(i);
			if (kind == currentArea.getKind())
			{
				areas2.add(currentArea);

				// Only group header and footer kinds may have several areas; other kinds stop at
				// the first match.
				if (!(kind == AreaSectionKind.groupHeader
					|| kind == AreaSectionKind.groupFooter))
				{
					// there's only one area of these kinds so no need to look further
					return areas2;
				}
			}
		}
		return areas2;
	}

	/**
	 * Removes all objects of a section that is about to be removed. Drawing
	 * objects ending in the section are moved to end in the neighbouring
	 * section, and spanning objects are shortened by the section's height.
	 *
	 * @param sectionBeingRemoved - The section whose contents are removed.
	 */
	private void removeSectionContents(ISection sectionBeingRemoved) throws ReportSDKException
	{
		// given a section we might want ot remove, remove all of ts objects
		// we only want to change drawing object, as others will not effect the
		// section height

		String removedSectionName = sectionBeingRemoved.getName();
		// Despite its name, findSection returns the neighbour: the section just before the named
		// one in report order (across areas), or the one just after it when it is the very first
		// section. Ending drawing objects are re-homed there.
		ISection sectionAboveRemovedOne = findSection(removedSectionName);
		String sectionAboveRemovedOneName = sectionAboveRemovedOne.getName();

		// if it is the top section then the drawing objects we have will have to end from the top
		// of it when it is moved so set them to 0 ( top )
		int newY = 0;

		// we really want to move them to sectionAboveRemovedOne height
		if (!(removedSectionName.equalsIgnoreCase((controller.getReportDefinition().getAreas().get(0).getSections().getSection(0)).getName())))
		{
			// move all caused objects to bottom of section passed by
			newY = sectionAboveRemovedOne.getHeight();

			// check for underflow ( 0 base )
			if (newY > 0)
			{
				newY--;
			}
		}

		// get the list of drawing objects that end in the section
		ReportObjects crossSectionObjectsList = getObjectsEndingIn(removedSectionName);

		for (int i = 0, count = crossSectionObjectsList.size();
			i < count;
			i++)
		{
			IReportObject cso = crossSectionObjectsList.getReportObject(i);
			IDrawingObject o = (IDrawingObject)cso.clone(true);

			// re-position them, to the bottom of ( the new ) the
			o.setEndSectionName(sectionAboveRemovedOneName);
			o.setBottom(newY);

			// set in properties
			controller.getReportObjectController().modifyReportObject(cso, o, false);

			// resize it
			adjustObjectHeight(o, -((IDrawingObject)cso).getBottom());
		}

		// Adjust the height of spanning objects to match
		// the new height of the section
		ReportObjects objsToResize = getObjectsSpanningSection(removedSectionName);
		// Objects passing through the removed section lose exactly its height, e.g. removing a
		// 400-high section shortens each spanning drawing object by 400.
		adjustObjectsHeight(objsToResize, -(sectionBeingRemoved.getHeight()));

		// Contents are removed only after the cross-section objects have been re-ended and
		// resized, because the lookups above still need the section and its objects in place.
		controller.getReportObjectController().removeAllObjectsInSection(sectionBeingRemoved);
	}

	/** getObjectsSpanningSection()
	 *
	 * - Gets all objects that span the specified section, and returns them in a collection.
	 *
	 * @param strSectionName Name of section containing objects we want.
	 * @return The objects that span the section specified by strSectionName
	 * @exception ReportDefinition.-2147213296- Generated when the section name is empty.
	 */
	private ReportObjects getObjectsSpanningSection(String strSectionName)
		throws ReportSDKException
	{
		ReportObjects rptObjCol = new ReportObjects();

		if (strSectionName.length() == 0)
		{
			ReportDefControllerException.throwReportDefControllerException(
				-2147213296,
				SDKResourceManager.getString("Error_NoObjectName",
				locale));
		}

		Areas areas = this.controller.reportDefinition.getAreas();
		for (int i = 0, count = areas.size(); i < count; i++)
		{
			Sections sections = (areas.getArea(i)).getSections();

			for (int j = 0, scount = sections.size(); j < scount; j++)
			{
				ISection currentSection = sections.getSection(j);

				ReportObjects objsToRemove = new ReportObjects();

				// Objects ending in the current section are dropped before the target check, so a
				// drawing object that ends in the target itself is not counted as spanning it;
				// only objects that started earlier and end later remain.
				for (int k = 0, crosscount = rptObjCol.size(); k < crosscount; k++)
				{
					IDrawingObject drawingObject = (IDrawingObject)rptObjCol.getReportObject(k);
					if (currentSection.getName().equalsIgnoreCase(drawingObject.getEndSectionName()))
					{
						objsToRemove.add(drawingObject);
					}
				}
				for (int p = 0, remcount = objsToRemove.size(); p < remcount; p++)
				{
					rptObjCol.remove(objsToRemove.get(p));
				}

				// exit when we find specified section
				if (strSectionName.equalsIgnoreCase(currentSection.getName()))
				{
				   // The target section's own objects are not added, so objects starting in it are
				   // never reported as spanning it.
				   return rptObjCol;
				}

				ReportObjects reportObjects = currentSection.getReportObjects();
				for (int l = 0, objCount = reportObjects.size(); l < objCount; l++ )
				{
					IReportObject currentReportObject = reportObjects.getReportObject(l);
					if (currentReportObject instanceof IDrawingObject)
					{
						IDrawingObject drawingObject = (IDrawingObject)currentReportObject;

						// If the object starts and ends in different sections,
						// it is a spanning object
						if (!(drawingObject.getSectionName().equalsIgnoreCase(drawingObject.getEndSectionName())))
						{
							// add the object to the list
							rptObjCol.add(currentReportObject);
						}
					}
				}
			}
		}
		// Reached only when no section matches the name; the result then holds spanning objects
		// that did not end anywhere in the report.
		return rptObjCol;
	}

	private ReportObjects getCrossSectionObjects(String strSectionName)
			throws ReportSDKException
	{
		ISection currentSection = this.controller.findSectionByName(strSectionName);
		ReportObjects crossSectionObjectsList = new ReportObjects();
		ReportObjects objects = currentSection.getReportObjects();
		for (int i = 0, count = objects.size(); i < count; i++)
		{
			if (objects.get(i) instanceof IDrawingObject)
			{
				IDrawingObject drawingObject = (IDrawingObject)objects.get(i);
				if (!(drawingObject.getSectionName().equalsIgnoreCase(drawingObject.getEndSectionName())))
				{
					crossSectionObjectsList.add(drawingObject);
				}
			}
		}
		return crossSectionObjectsList;
	}

	private void adjustObjectHeight(IDrawingObject obj, final int newHeight)
		throws ReportSDKException
	{
		// newHeight is a change added to the current height, not an absolute height.
		int height = obj.getHeight() + newHeight;

		// The height is set outside the controller, so no separate command is recorded for it.
		new DoWithoutController(obj) {
			@Override
			protected void main() throws ReportSDKException
			{
				obj.setHeight(height);
			}
		}.run();

	}

	private void adjustObjectsHeight(ReportObjects objs, int newHeight)
		throws ReportSDKException
	{
		for (int i = 0, count = objs.size(); i < count; i++)
		{
			if ( objs.get(i) instanceof IDrawingObject )
			{
				adjustObjectHeight((IDrawingObject)objs.get(i), newHeight);
			}
		}
	}

	/** adjustSectionObjects()
	 *
	 * - This method will adjust all spanning objects based on
	 * the two sections passed in.  This is done in response to a resize
	 * of the handle between two sections.
	 */
	void adjustSectionObjects(ISection s1, ISection s2)
		throws ReportSDKException
	{
		ReportObjects objs = getObjectsSpanningSection(s1.getName());
		// Here each section's full height is added, not a difference.
		adjustObjectsHeight(objs, s1.getHeight());
		objs = getObjectsSpanningSection(s2.getName());
		adjustObjectsHeight(objs, s2.getHeight());
	}

	/** adjustFourSectionObjects()
	 *
	 * - Collects the cross-section, spanning and ending drawing objects of the
	 * four sections and resizes each of them once.  Duplicates are removed
	 * first, since an object can appear in the lists of several of the sections.
	 */
	void adjustFourSectionObjects(ISection s1, ISection s2, ISection s3, ISection s4)
			throws ReportSDKException
	{
		ReportObjects uniqueObjects = new ReportObjects();

		addUniqueObjects(uniqueObjects, collectSectionObjects(s1));
		addUniqueObjects(uniqueObjects, collectSectionObjects(s2));
		addUniqueObjects(uniqueObjects, collectSectionObjects(s3));
		addUniqueObjects(uniqueObjects, collectSectionObjects(s4));

		// Despite its name, this resizes each collected drawing object once; nothing is removed.
		removeObjects(uniqueObjects);

	}

	private void removeObjects(ReportObjects objs)
		throws ReportSDKException
	{
		for (int i = 0, count = objs.size(); i < count; i++)
		{
			assert(objs.get(i) instanceof IDrawingObject);
			IDrawingObject o = (IDrawingObject)objs.get(i);
			controller.getReportObjectController().resizeDrawingObject(o.getName());
		}
	}

	private ReportObjects collectSectionObjects(ISection section)
		throws ReportSDKException
	{
		ReportObjects collectedObjects = new ReportObjects();

		addUniqueObjects(collectedObjects, getCrossSectionObjects(section.getName()));
		addUniqueObjects(collectedObjects, getObjectsSpanningSection(section.getName()));
		addUniqueObjects(collectedObjects, getObjectsEndingIn(section.getName()));

		return collectedObjects;
	}

	private void addUniqueObjects(ReportObjects cumulativeList, ReportObjects objects)
	{
		for (int i = 0, count = objects.size(); i < count; i++)
		{
			IReportObject callerObject = objects.getReportObject(i);
			// contains keeps an object found in several of the four sections from being resized
			// twice.
			if (callerObject instanceof IDrawingObject &&
				cumulativeList.contains(callerObject) == false)
			{

				cumulativeList.add(callerObject);

			}
		}
	}

}
