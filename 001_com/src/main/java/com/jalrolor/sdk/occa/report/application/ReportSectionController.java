/*
 * Manages the sections of a report definition held by a ReportDefController: inserting, removing,
 * reordering, renaming and resizing them, and fitting their heights to their contents. The public
 * add, remove, reorder and setProperty validate the request and wrap the change in a
 * SectionAction, ReorderSectionAction or SectionPropertyAction that goes to the controller's
 * perform. The package-level addSection, removeSection, moveSection and modifySection instead
 * change the Sections lists directly, from a PropertyBag or from indexes. Drawing objects name the
 * section they end in, so much of the code re-points those objects through the report object
 * controller before a section is removed, reordered or renamed. Section searches walk every area's
 * sections in definition order as one sequence.
 */
package com.jalrolor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.application.ReportSectionPropertyEnum;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.definition.Area;
import com.jalrolor.sdk.occa.report.definition.AreaSectionKind;
import com.jalrolor.sdk.occa.report.definition.Areas;
import com.jalrolor.sdk.occa.report.definition.IArea;
import com.jalrolor.sdk.occa.report.definition.IDrawingObject;
import com.jalrolor.sdk.occa.report.definition.IReportObject;
import com.jalrolor.sdk.occa.report.definition.ISection;
import com.jalrolor.sdk.occa.report.definition.ISectionFormat;
import com.jalrolor.sdk.occa.report.definition.ReportObjects;
import com.jalrolor.sdk.occa.report.definition.Sections;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.IStrings;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportDefControllerException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKError;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.Strings;

import java.util.Locale;

public class ReportSectionController
{
    /**
     * Every lookup, rights check, validation and perform call goes through this controller.
     */
    private ReportDefController controller = null;

    /**
     * Used only to look up localized error messages; it is read from the controller once, in the
     * constructor.
     */
    private Locale locale = null;

    public static final String SECTION_PROP_NAME = "Name";

    public static final String SECTION_PROP_HEIGHT = "Height";

    public static final String SECTION_PROP_WIDTH = "Width";

    public static final String SECTION_PROP_FORMAT = "Format";

    public static final String SECTION_PROP_LINKEDURI = "LinkedURI";

    /**
     * Treated like Height when read or applied, but validatePropertyChange checks only Height
     * against the minimum, and modifyProperty marks MinHeight changes on the action;
     * autoFitSection uses it to set a section to exactly its minimum.
     */
    private static final String SECTION_PROP_MIN_HEIGHT = "MinHeight";

    ReportSectionController(ReportDefController controller)
    {
        this.controller = controller;
        this.locale = this.controller.getLocale();
    }

    /**
     * Inserts a copy of the given section into the area at index n2 through a SectionAction, then
     * adds the section's report objects one at a time to the inserted section.
     */
    public void add(ISection iSection, IArea area, int n2)
    throws ReportSDKException
    {
        this.controller.checkDesignRights();
        if (area == null || iSection == null)
        {
            throw new IllegalArgumentException();
        }
        // Clone the section without its report objects; they are added one by one afterwards.
        ReportObjects reportObjects = iSection.getReportObjects();
        iSection.setReportObjects(null);
        ISection section = (ISection)iSection.clone(true);
        // Puts the list back, so the caller's section keeps its objects and only the clone goes
        // into the definition empty.
        iSection.setReportObjects(reportObjects);
        // Names or validates the clone, copies the area width onto it and checks its kind and
        // height before any action runs.
        this.prepareNewSection(area, section);
        Sections sections = area.getSections();
        int n3 = sections.size();
        // An out-of-range index appends: with 3 sections, n2 = -1 or n2 = 7 both become 3.
        if (n2 < 0 || n2 > n3)
        {
            n2 = n3;
        }
        SectionAction addSectionAction = new SectionAction();
        addSectionAction.setController(this.controller);
        addSectionAction.setState(this.controller.createRequestObject(area.getName(), section, n2));
        this.controller.perform(addSectionAction);
        ReportObjectController reportObjectController = this.controller.getReportObjectController();
        // The section is looked up again by name, so the objects go to the section the definition
        // now holds rather than to the local clone.
        ISection iSection2 = this.controller.findSectionByName(section.getName());
        int n4 = reportObjects.size();
        // The list is the one detached before cloning, so objects keep their original order.
        for (int i = 0; i < n4; ++i)
        {
            IReportObject reportObject = reportObjects.getReportObject(i);
            reportObjectController.add(reportObject, iSection2, -1);
        }
    }

    /**
     * Inserts a section straight into the Sections list from a bag holding the host area name, the
     * index and the section; no rights check or name validation happens here.
     */
    void addSection(PropertyBag propertyBag)
    throws ReportSDKException
    {
        String string = (String)propertyBag.get("InsDelGeneric_HostName");
        int n2 = (Integer)propertyBag.get("InsDelGeneric_Index");
        IClone clone;
        clone = (ISection)propertyBag.get("InsDelGeneric_Object");
        IArea area = this.controller.findAreaByName(string);
        if (area == null)
        {
            // An unknown area name is ignored without an error.
            return;
        }
        // A clone is inserted, so the section kept in the bag is a separate instance from the one
        // in the list.
        ISection section = (ISection)clone.clone(true);
        Sections sections = area.getSections();
        int n3 = sections.size();
        // Same clamping as add: an index outside 0..size appends at the end.
        if (n2 < 0 || n2 > n3)
        {
            n2 = n3;
        }
        sections.add(n2, section);
    }

    /**
     * Returns the current value of a named property, with the format cloned when bl is true.
     * Height and MinHeight both give the height. LinkedURI or any other name gives null, which
     * modifyProperty treats as an unsupported property.
     */
    private Object getProperty(ISection iSection, String string, boolean bl)
    {
        if (iSection == null || string == null)
        {
            throw new IllegalArgumentException();
        }
        if (string.equals(ReportSectionController.SECTION_PROP_NAME))
        {
            return iSection.getName();
        }
        if (string.equals(ReportSectionController.SECTION_PROP_HEIGHT) || string.equals(ReportSectionController.SECTION_PROP_MIN_HEIGHT))
        {
            return new Integer(iSection.getHeight());
        }
        if (string.equals(ReportSectionController.SECTION_PROP_WIDTH))
        {
            return new Integer(iSection.getWidth());
        }
        if (string.equals(ReportSectionController.SECTION_PROP_FORMAT))
        {
            IClone clone = iSection.getFormat();
            if (bl)
            {
                return clone.clone(true);
            }
            return clone;
        }
        return null;
    }

    /**
     * Writes one property value onto the section. A name equal to the current one, case included,
     * is a no-op; a height that isn't an Integer, a format that isn't an ISectionFormat, Width and
     * any other name are ignored without error. The format is copied into the section's existing
     * format object rather than replacing it.
     */
    private void applyProperty(ISection iSection, String string, Object object)
    throws ReportSDKException
    {
        if (iSection == null || string == null)
        {
            throw new IllegalArgumentException();
        }
        if (string.equals(ReportSectionController.SECTION_PROP_NAME))
        {
            String string2 = object.toString();
            if (string2.equals(iSection.getName()))
            {
                return;
            }
            this.controller.validateName(string2, ReportSDKError.invalidReportSectionName);
            iSection.setName(string2);
        }
        else if (string.equals(ReportSectionController.SECTION_PROP_HEIGHT) || string.equals(ReportSectionController.SECTION_PROP_MIN_HEIGHT))
        {
            if (object instanceof Integer)
            {
                iSection.setHeight((Integer)object);
            }
        }
        else if (string.equals(ReportSectionController.SECTION_PROP_FORMAT) && object instanceof ISectionFormat)
        {
            ISectionFormat sectionFormat = (ISectionFormat)object;
            sectionFormat.copyTo(iSection.getFormat(), true);
        }
    }

    /**
     * Collects the drawing objects in other sections whose end section matches the given name,
     * ignoring case. The named section itself is skipped, so an object that starts and ends there
     * is not returned. An empty name throws.
     */
    private ReportObjects findReportObjectsEndingIn(String string)
    throws ReportSDKException
    {
        ReportObjects reportObjects = new ReportObjects();
        if (string.length() == 0)
        {
            ReportDefControllerException.throwReportDefControllerException(-2147213296, SDKResourceManager.getString("Error_NoObjectName", this.locale));
        }
        Areas areas = this.controller.getReportDefinition().getAreas();
        int n2 = areas.size();
        for (int i = 0; i < n2; ++i)
        {
            Sections sections = areas.getArea(i).getSections();
            int n3 = sections.size();
            for (int j = 0; j < n3; ++j)
            {
                ISection iSection = sections.getSection(j);
                if (string.equalsIgnoreCase(iSection.getName()))
                {
                    continue;
                }
                ReportObjects reportObjects2 = iSection.getReportObjects();
                int n4 = reportObjects2.size();
                for (int k = 0; k < n4; ++k)
                {
                    IReportObject reportObject = reportObjects2.getReportObject(k);
                    if (!(reportObject instanceof IDrawingObject))
                    {
                        continue;
                    }
                    IDrawingObject drawingObject = (IDrawingObject)reportObject;
                    if (string.equalsIgnoreCase(drawingObject.getEndSectionName()))
                    {
                        reportObjects.add(reportObject);
                    }
                }
            }
        }
        return reportObjects;
    }

    /**
     * Treats the sections of all areas, in definition order, as one sequence and returns the
     * section just before the named one, or the one just after when the named section comes first.
     * With sections A, B, C: "B" returns A, and "A" sets bl to false on the match and returns B at
     * the next step.
     */
    private ISection findNeighbourSection(String string)
    throws ReportSDKException
    {
        if (string.length() == 0)
        {
            ReportDefControllerException.throwReportDefControllerException(-2147213296, SDKResourceManager.getString("Error_NoObjectName", this.locale));
        }
        ISection iSection = null;
        boolean bl = true;
        Areas areas = this.controller.getReportDefinition().getAreas();
        int n2 = areas.size();
        for (int i = 0; i < n2; ++i)
        {
            Sections sections = areas.getArea(i).getSections();
            int n3 = sections.size();
            for (int j = 0; j < n3; ++j)
            {
                ISection iSection2 = sections.getSection(j);
                if (string.equalsIgnoreCase(iSection2.getName()))
                {
                    // A predecessor exists, so it is the neighbour.
                    if (iSection != null)
                    {
                        return iSection;
                    }
                    bl = false;
                    continue;
                }
                // The named section has been passed with no predecessor, so this following section
                // is the neighbour.
                if (!bl)
                {
                    return iSection2;
                }
                iSection = iSection2;
            }
        }
        // Reached when the name matches no section, or when it matches the only section and
        // nothing follows it.
        ReportDefControllerException.throwReportDefControllerException(-2147213279, SDKResourceManager.getString("Error_SectionNotFound", this.locale));
        return null;
    }

    /**
     * Computes the smallest height that still holds everything drawn in the section, as the
     * largest bottom among its contents; an empty section gives 0. Example: a field whose bottom
     * with border is 500, a line starting at top 800 that ends in a later section, and a box from
     * an earlier section ending here at bottom 650 give 800.
     */
    public int getMinSectionHeight(ISection iSection)
    throws ReportSDKException
    {
        int n2 = 0;
        int n3 = 0;
        ReportObjects reportObjects = iSection.getReportObjects();
        int n4 = reportObjects.size();
        for (int i = 0; i < n4; ++i)
        {
            IReportObject reportObject = reportObjects.getReportObject(i);
            if (reportObject instanceof IDrawingObject)
            {
                IDrawingObject drawingObject = (IDrawingObject)reportObject;
                // A drawing object that continues into another section only needs its top inside
                // this one; one ending here needs its full bottom with border.
                if (drawingObject.getEndSectionName().equalsIgnoreCase(iSection.getName()))
                {
                    n3 = this.controller.getReportObjectController().getBottomWithBorder(reportObject);
                }
                else
                {
                    n3 = drawingObject.getTop();
                }
            }
            else
            {
                n3 = this.controller.getReportObjectController().getBottomWithBorder(reportObject);
            }
            if (n3 > n2)
            {
                n2 = n3;
            }
        }
        // Drawing objects that start in other sections but end here contribute their plain bottom,
        // without border.
        ReportObjects reportObjects2 = this.findReportObjectsEndingIn(iSection.getName());
        n4 = reportObjects2.size();
        for (int j = 0; j < n4; ++j)
        {
            IReportObject reportObject = reportObjects2.getReportObject(j);
            IDrawingObject drawingObject = (IDrawingObject)reportObject;
            n3 = drawingObject.getBottom();
            if (n3 > n2)
            {
                n2 = n3;
            }
        }
        return n2;
    }

    /**
     * Removes a section through a SectionAction run in reverse, after moving the drawing objects
     * that end in it and deleting its own objects.
     */
    public void remove(ISection iSection)
    throws ReportSDKException
    {
        this.controller.checkDesignRights();
        if (iSection == null)
        {
            throw new IllegalArgumentException();
        }
        IArea[] area = new IArea[1];
        int n2 = this.controller.findSectionIndex(iSection, area);
        if (n2 == -1 || area[0] == null) ReportDefControllerException.throwReportDefControllerException(-2147213279, SDKResourceManager.getString("Error_SectionNotFound", this.locale));
        // An area keeps at least one section, so removing its last one throws.
        if (area[0].getSections().size() < 2)
        {
            ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_CannotRemoveLastSection", this.locale));
        }
        // Runs while the section still exists, so the neighbour search can find it by name and
        // objects ending in it are re-pointed before it goes.
        this.relocateObjectsBeforeRemove(iSection);
        SectionAction removeSectionAction = new SectionAction();
        // The reverse step of the insert action removes the section.
        removeSectionAction.forward = false;
        removeSectionAction.setController(this.controller);
        removeSectionAction.setState(this.controller.createRequestObject(area[0].getName(), iSection, n2));
        this.controller.perform(removeSectionAction);
    }

    /**
     * Empties an area down to one section: the sections are removed from the last backwards, then
     * the first section loses its objects but stays, since remove refuses an area's last section.
     */
    void clearArea(IArea area)
    throws ReportSDKException
    {
        Sections sections = area.getSections();
        int n2 = sections.size();
        while (n2 > 1)
        {
            this.remove(sections.getSection(n2 - 1));
            // The size is read again after each remove, so the loop relies on each call shrinking
            // the list.
            n2 = sections.size();
        }
        this.relocateObjectsBeforeRemove(sections.getSection(0));
    }

    /**
     * Removes the section at the bag's index from the named area directly; an unknown area name is
     * ignored.
     */
    void removeSection(PropertyBag propertyBag)
    throws ReportSDKException
    {
        String string = (String)propertyBag.get("InsDelGeneric_HostName");
        int n2 = (Integer)propertyBag.get("InsDelGeneric_Index");
        IArea area = this.controller.findAreaByName(string);
        if (area == null)
        {
            return;
        }
        area.getSections().remove(n2);
    }

    /**
     * Moves a section to index n2 inside its own area through a ReorderSectionAction, first
     * cutting drawing objects whose end would lie above their start after the move.
     */
    public void reorder(ISection iSection, int n2)
    throws ReportSDKException
    {
        IArea[] area = new Area[1];
        int n3 = this.controller.findSectionIndex(iSection, area);
        if (n3 < 0)
        {
            throw new IllegalArgumentException();
        }
        int n4 = area[0].getSections().size();
        // A target outside the area appends at the end: with 4 sections, n2 = 9 or n2 = -1 becomes
        // 3.
        if (n2 < 0 || n2 >= n4)
        {
            n2 = n4 - 1;
        }
        if (n3 == n2)
        {
            return;
        }
        ReportObjectController reportObjectController = this.controller.getReportObjectController();
        // Moving down: with sections S0..S3 and S1 moved to index 3, S2 and S3 end up above S1, so
        // a line in S1 ending in S2 is cut to end at S1's bottom.
        if (n3 < n2)
        {
            // Drawing objects of the moved section that end in sections it passes now end in the section itself.
            IStrings strings = new Strings();
            for (int i = n3 + 1; i <= n2; ++i)
            {
                strings.add(area[0].getSections().getSection(i).getName());
            }
            int n5 = iSection.getReportObjects().size();
            for (int i = 0; i < n5; ++i)
            {
                IReportObject reportObject = iSection.getReportObjects().getReportObject(i);
                if (!(reportObject instanceof IDrawingObject))
                {
                    continue;
                }
                IDrawingObject drawingObject = (IDrawingObject)reportObject;
                if (!strings.contains(drawingObject.getEndSectionName()))
                {
                    continue;
                }
                IDrawingObject drawingObject2 = (IDrawingObject)drawingObject.clone(true);
                // The section height is used as the new bottom, so the object reaches the end of
                // its own section.
                drawingObject2.setBottom(iSection.getHeight());
                drawingObject2.setEndSectionName(iSection.getName());
                reportObjectController.modify(drawingObject, drawingObject2);
            }
        }
        else
        {
            // Drawing objects of passed sections that end in the moved section now end in their own section.
            String string = iSection.getName();
            // Moving up: the sections from n2 to n3 - 1 end up below the moved section, so their
            // objects ending in it are cut to end at their own section's bottom.
            for (int i = n2; i < n3; ++i)
            {
                ISection iSection2 = area[0].getSections().getSection(i);
                int n6 = iSection2.getReportObjects().size();
                for (int j = 0; j < n6; ++j)
                {
                    IReportObject reportObject = iSection2.getReportObjects().getReportObject(j);
                    if (!(reportObject instanceof IDrawingObject))
                    {
                        continue;
                    }
                    IDrawingObject drawingObject = (IDrawingObject)reportObject;
                    if (!string.equalsIgnoreCase(drawingObject.getEndSectionName()))
                    {
                        continue;
                    }
                    IDrawingObject drawingObject2 = (IDrawingObject)drawingObject.clone(true);
                    drawingObject2.setBottom(iSection2.getHeight());
                    drawingObject2.setEndSectionName(iSection2.getName());
                    reportObjectController.modify(drawingObject, drawingObject2);
                }
            }
        }
        ReorderSectionAction reorderSectionAction = new ReorderSectionAction();
        reorderSectionAction.setController(this.controller);
        reorderSectionAction.setArea(area[0]);
        // Both the source and the target index are recorded in the action.
        reorderSectionAction.saveMoveState(n3, n2);
        this.controller.perform(reorderSectionAction);
    }

    /**
     * Moves a list entry from n2 to n3 and returns n3. The insert uses the index in the shortened
     * list, which is also the final position: [A, B, C, D] with 1 to 3 gives [A, C, D] and then
     * [A, C, D, B].
     */
    int moveSection(IArea area, int n2, int n3)
    throws ReportSDKException
    {
        Sections sections = area.getSections();
        Object object = sections.get(n2);
        sections.remove(n2);
        sections.add(n3, object);
        return n3;
    }

    /**
     * Internal setter. It does not call checkDesignRights, unlike the public setProperty.
     */
    void setSectionProperty(ISection iSection, String string, Object object)
    throws ReportSDKException
    {
        // Passes false, so the action's null-server flag is left unset.
        this.modifyProperty(iSection, string, object, false);
    }

    /**
     * Changes one section property through a SectionPropertyAction carrying a bag with the new
     * value and a bag with the old value. When the name changes, drawing objects ending in the old
     * name and the section's own objects are updated to the new name afterwards. bl set to true
     * marks the action with the null-server flag.
     */
    void modifyProperty(ISection iSection, String string, Object object, boolean bl)
    throws ReportSDKException
    {
        Object clone;
        IArea[] area = new IArea[1];
        if (this.controller.findSectionIndex(iSection, area) < 0)
        {
            ReportDefControllerException.throwReportDefControllerException(-2147213279, SDKResourceManager.getString("Error_SectionNotFound", this.locale));
        }
        // A rename to the current name, ignoring case, is dropped here with no action performed.
        if (!this.validatePropertyChange(iSection, string, object, true))
        {
            return;
        }
        if (object instanceof IClone)
        {
            // The new value is cloned when possible, so the bag does not share the caller's
            // object.
            clone = ((IClone)object).clone(true);
        }
        else
        {
            clone = object;
        }
        // The old value is read with cloning, so the undo bag keeps a copy that later changes to
        // the section do not alter.
        Object clone2 = this.getProperty(iSection, string, true);
        if (clone2 == null)
        {
            ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_PropertyNotSupported", this.locale));
        }
        // First bag holds the new value, second bag the old value for undo.
        PropertyBag propertyBag = new PropertyBag();
        propertyBag.put("ModifyGeneric_HostName", iSection.getName());
        PropertyBag propertyBag2 = (PropertyBag)propertyBag.clone(true);
        if (string.equalsIgnoreCase(ReportSectionController.SECTION_PROP_NAME))
        {
            // modifySection finds its section by this host name; after a rename the section
            // carries the new name, so the bag holding the old value must address it by the new
            // name.
            propertyBag2.put("ModifyGeneric_HostName", clone);
        }
        propertyBag.put(string, clone);
        propertyBag2.put(string, clone2);
        SectionPropertyAction modifySectionAction;
        // MinHeight carries the same height value but is flagged on the action.
        if (string.equals(ReportSectionController.SECTION_PROP_MIN_HEIGHT))
        {
            modifySectionAction = new SectionPropertyAction();
            modifySectionAction.setMinHeightChange(true);
        }
        else
        {
            modifySectionAction = new SectionPropertyAction();
        }
        if (bl)
        {
            modifySectionAction.setNullServerAction(bl);
        }
        modifySectionAction.setController(this.controller);
        modifySectionAction.setBags(propertyBag, propertyBag2);
        this.controller.perform(modifySectionAction);
        // Only renames need follow-up: the old name is clone2, the new one the caller's object,
        // and each object is updated by its own modify call.
        if (string.equals(ReportSectionController.SECTION_PROP_NAME))
        {
            // If the section already carries the new name here, no section matches the old name
            // and none is skipped, so the section's own drawing objects ending in it are included
            // too.
            ReportObjects reportObjects = this.findReportObjectsEndingIn(clone2.toString());
            int n2 = reportObjects.size();
            for (int i = 0; i < n2; ++i)
            {
                IReportObject reportObject = reportObjects.getReportObject(i);
                IDrawingObject drawingObject = (IDrawingObject)reportObject.clone(true);
                drawingObject.setEndSectionName(object.toString());
                this.controller.getReportObjectController().modify(reportObject, drawingObject, true);
            }
            // Each of the section's own objects gets the new section name.
            ReportObjects reportObjects2 = iSection.getReportObjects();
            n2 = reportObjects2.size();
            for (int j = 0; j < n2; ++j)
            {
                IReportObject reportObject = reportObjects2.getReportObject(j);
                IReportObject reportObject2 = (IReportObject)reportObject.clone(true);
                reportObject2.setSectionName(object.toString());
                this.controller.getReportObjectController().modify(reportObject, reportObject2, true);
            }
        }
    }

    /**
     * Applies every property in the bag to the section named by its host name entry; an unknown
     * section is ignored.
     */
    void modifySection(PropertyBag propertyBag)
    throws ReportSDKException
    {
        String string = (String)propertyBag.get("ModifyGeneric_HostName");
        ISection iSection = this.controller.findSectionByName(string);
        if (iSection == null)
        {
            return;
        }
        IStrings strings = propertyBag.getPropertyIDs();
        int n2 = strings.size();
        // A bag holding only the host name has nothing to apply.
        if (n2 <= 1)
        {
            return;
        }
        for (int i = 0; i < n2; ++i)
        {
            String string2 = strings.getString(i);
            Object object = propertyBag.get(string2);
            // The host name entry is skipped by its key. Every other entry is applied as a
            // property.
            if ("ModifyGeneric_HostName".equals(string2)) continue;
            this.applyProperty(iSection, string2, object);
        }
    }

    /**
     * Readies a new section for its area: a null or empty name is replaced by a generated one,
     * while a given name must be valid and unused by any section. The width is copied from the
     * area's first section, so the area must already hold one. The kind must equal the area's
     * kind, a non-zero height must reach the minimum, and each report object must pass the add
     * check.
     */
    private void prepareNewSection(IArea area, ISection iSection)
    throws ReportSDKException
    {
        String string = iSection.getName();
        if (string == null || string.length() <= 0)
        {
            iSection.setName(this.controller.generateSectionName(area));
        }
        else
        {
            this.controller.validateName(string, ReportSDKError.invalidReportSectionName);
            if (this.controller.findSectionByName(string) != null)
            {
                ReportDefControllerException.throwReportDefControllerException(-2147213281, SDKResourceManager.getString("Error_ObjectAlreadyExists", this.locale));
            }
        }
        iSection.setWidth(area.getSections().getSection(0).getWidth());
        if (area.getKind() != iSection.getKind())
        {
            ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_InvalidSectionKind", this.locale));
        }
        // A height of 0 skips the minimum-height check.
        int n2 = iSection.getHeight();
        if (n2 != 0 && n2 < this.getMinSectionHeight(iSection))
        {
            ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_InvalidSectionHeight", this.locale));
        }
        ReportObjects reportObjects = iSection.getReportObjects();
        int n3 = reportObjects.size();
        for (int i = 0; i < n3; ++i)
        {
            IReportObject reportObject = reportObjects.getReportObject(i);
            this.controller.getReportObjectController().validateAddReportObject(iSection, reportObject);
        }
    }

    /**
     * Checks a new property value before any action is built, throwing on a wrong type, a
     * duplicate name or a height below the minimum, and returning false only for a rename that
     * matches the current name ignoring case. A case-only rename such as "detail" to "Detail" is
     * therefore treated as no change. MinHeight, Width and other names pass unchecked.
     */
    private boolean validatePropertyChange(ISection iSection, String string, Object object, boolean bl)
    throws ReportSDKException
    {
        if (string.equals(ReportSectionController.SECTION_PROP_NAME))
        {
            if (!(object instanceof String))
            {
                throw new IllegalArgumentException();
            }
            String string2 = (String)object;
            if (string2.equalsIgnoreCase(iSection.getName()))
            {
                return false;
            }
            // Any existing object name blocks the rename, not only section names.
            if (this.controller.isObjectExist(string2))
            {
                ReportDefControllerException.throwReportDefControllerException(-2147213281, SDKResourceManager.getString("Error_ObjectAlreadyExists", this.locale));
            }
        }
        else if (string.equals(ReportSectionController.SECTION_PROP_HEIGHT))
        {
            if (!(object instanceof Integer))
            {
                throw new IllegalArgumentException();
            }
            int n2 = this.getMinSectionHeight(iSection);
            if ((Integer)object < n2)
            {
                ReportDefControllerException.throwReportDefControllerException(-2147213278, SDKResourceManager.getString("Error_InvalidSectionHeight", this.locale));
            }
        }
        else if (string.equals(ReportSectionController.SECTION_PROP_FORMAT) && !(object instanceof ISectionFormat))
        {
            throw new IllegalArgumentException();
        }
        return true;
    }

    /**
     * Checks design rights and sets a property by the enum's text, which must match a name
     * getProperty handles or modifyProperty rejects it as unsupported.
     */
    public void setProperty(ISection iSection, ReportSectionPropertyEnum reportSectionPropertyEnum, Object object)
    throws ReportSDKException
    {
        this.controller.checkDesignRights();
        this.setSectionProperty(iSection, reportSectionPropertyEnum.toString(), object);
    }

    /**
     * Sets each chosen section's height to its minimum. null means every area; an Areas, IArea,
     * Sections or ISection from the caller is first checked to be in the definition; a String is
     * tried as an area name, then a section name; an AreaSectionKind selects the areas of that
     * kind. Any other type does nothing.
     */
    public void autoFitSections(Object object)
    throws ReportSDKException
    {
        this.controller.checkDesignRights();
        if (object == null)
        {
            this.autoFitAreas(this.controller.getReportDefinition().getAreas(), false);
        }
        else if (object instanceof Areas)
        {
            this.autoFitAreas((Areas)object, true);
        }
        else if (object instanceof IArea)
        {
            this.autoFitArea((IArea)object, true);
        }
        else if (object instanceof Sections)
        {
            this.autoFitSectionList((Sections)object, true);
        }
        else if (object instanceof ISection)
        {
            this.autoFitSection((ISection)object, true);
        }
        else if (object instanceof String)
        {
            String string = (String)object;
            IArea area = this.controller.findAreaByName(string);
            if (area != null)
            {
                // Areas and sections found by name come from the definition, so the membership
                // check is skipped.
                this.autoFitArea(area, false);
            }
            else
            {
                ISection iSection = this.controller.findSectionByName(string);
                if (iSection != null)
                {
                    this.autoFitSection(iSection, false);
                }
                else
                {
                    ReportDefControllerException.throwReportDefControllerException(-2147213296, SDKResourceManager.getString("Error_SectionNotFound", this.locale));
                }
            }
        }
        else if (object instanceof AreaSectionKind)
        {
            Areas areas = this.getAreasOfKind((AreaSectionKind)object);
            this.autoFitAreas(areas, false);
        }
    }

    /**
     * Returns -1 when the section is in no area or in a page header or footer, 0 for the report
     * header and footer, and otherwise a position counted inward from either end of the area list.
     * With 8 areas and an area offset of 1, index 2 gives 2 - 1 + 1 = 2 and its mirror index 5
     * gives 8 - 5 - 1 = 2, so mirrored areas share a value.
     */
    int getSectionPositionOffset(ISection iSection)
    {
        IArea[] area = new IArea[1];
        this.controller.findSectionIndex(iSection, area);
        IArea area2 = area[0];
        if (area2 == null)
        {
            return -1;
        }
        if (area2.getKind() == AreaSectionKind.reportHeader || area2.getKind() == AreaSectionKind.reportFooter)
        {
            return 0;
        }
        if (area2.getKind() == AreaSectionKind.pageHeader || area2.getKind() == AreaSectionKind.pageFooter)
        {
            return -1;
        }
        Areas areas = this.controller.getReportDefinition().getAreas();
        int n2 = this.controller.indexOfArea(area[0]);
        int n3 = this.controller.getAreaOffset(areas);
        int n4 = areas.size();
        return n2 < n4 / 2 ? n2 - n3 + 1 : n4 - n2 - n3;
    }

    /**
     * Fits each area in turn; bl asks for the membership check on each area. A null list does
     * nothing.
     */
    private void autoFitAreas(Areas areas, boolean bl)
    throws ReportSDKException
    {
        if (areas == null)
        {
            return;
        }
        int n2 = areas.size();
        for (int i = 0; i < n2; ++i)
        {
            this.autoFitArea(areas.getArea(i), bl);
        }
    }

    private void autoFitArea(IArea area, boolean bl)
    throws ReportSDKException
    {
        // With bl set, an area not in the definition throws instead of being fitted.
        if (bl && this.controller.indexOfArea(area) < 0)
        {
            ReportDefControllerException.throwReportDefControllerException(-2147213280, SDKResourceManager.getString("Error_AreaNotFound", this.locale));
        }
        Sections sections = area.getSections();
        // The sections come from an area already accepted, so they are not checked again.
        this.autoFitSectionList(sections, false);
    }

    private void autoFitSectionList(Sections sections, boolean bl)
    throws ReportSDKException
    {
        if (sections == null)
        {
            return;
        }
        int n2 = sections.size();
        for (int i = 0; i < n2; ++i)
        {
            this.autoFitSection(sections.getSection(i), bl);
        }
    }

    /**
     * Sets the section's height to its minimum whenever they differ, so sections shrink as well as
     * grow: height 1200 with minimum 900 becomes 900. Design rights are checked for each section,
     * and a null section is skipped.
     */
    private void autoFitSection(ISection iSection, boolean bl)
    throws ReportSDKException
    {
        this.controller.checkDesignRights();
        if (iSection == null) return;
        if (bl)
        {
            IArea[] area = new IArea[1];
            if (this.controller.findSectionIndex(iSection, area) == -1 || area[0] == null) ReportDefControllerException.throwReportDefControllerException(-2147213279, SDKResourceManager.getString("Error_SectionNotFound", this.locale));
        }
        int n2 = iSection.getHeight();
        int n3 = this.getMinSectionHeight(iSection);
        if (n3 != n2)
        {
            // Uses MinHeight through the internal setter, so the Height minimum check is bypassed
            // and no extra rights check is made.
            this.setSectionProperty(iSection, ReportSectionController.SECTION_PROP_MIN_HEIGHT, new Integer(n3));
        }
    }

    /**
     * Returns the definition's own area list for wholeReport; otherwise a new list with the areas
     * of the given kind.
     */
    private Areas getAreasOfKind(AreaSectionKind areaSectionKind)
    {
        Areas areas = this.controller.getReportDefinition().getAreas();
        if (areaSectionKind == AreaSectionKind.wholeReport)
        {
            return areas;
        }
        Areas areas2 = new Areas();
        int n2 = areas.size();
        for (int i = 0; i < n2; ++i)
        {
            IArea area = areas.getArea(i);
            if (areaSectionKind != area.getKind()) continue;
            areas2.add(area);
            // Only group areas can occur more than once.
            if (areaSectionKind != AreaSectionKind.groupHeader && areaSectionKind != AreaSectionKind.groupFooter) break;
        }
        return areas2;
    }

    /**
     * Re-points drawing objects that end in the section about to be removed to its neighbour
     * section, then removes all of the section's own objects. Objects starting and ending in the
     * section are not re-pointed and go with removeAllObjects.
     */
    private void relocateObjectsBeforeRemove(ISection section)
    throws ReportSDKException
    {
        String string = section.getName();
        int n2 = 0;
        ISection iSection = this.findNeighbourSection(string);
        String string2 = iSection.getName();
        // The very first section of the report has the following section as its neighbour, so
        // re-pointed objects end at that section's top.
        if (string.equalsIgnoreCase(this.controller.getReportDefinition().getAreas().getArea(0).getSections().getSection(0).getName()))
        {
            n2 = 0;
        }
        else
        {
            int n3 = iSection.getHeight();
            // Otherwise the neighbour precedes it and objects end at its last position: height 720
            // gives 719, and height 0 gives 0.
            n2 = n3 > 0 ? n3 - 1 : 0;
        }
        // Drawing objects ending in the removed section are moved to end in the neighbouring section.
        ReportObjects reportObjects = this.findReportObjectsEndingIn(string);
        int n4 = reportObjects.size();
        for (int i = 0; i < n4; ++i)
        {
            IReportObject reportObject = reportObjects.getReportObject(i);
            IDrawingObject drawingObject = (IDrawingObject)reportObject.clone(true);
            drawingObject.setEndSectionName(string2);
            drawingObject.setBottom(n2);
            this.controller.getReportObjectController().modify(reportObject, drawingObject, false);
        }
        // The section's own objects are removed only after the re-pointing, since removing it is
        // left to the caller.
        this.controller.getReportObjectController().removeAllObjects(section);
    }

}
