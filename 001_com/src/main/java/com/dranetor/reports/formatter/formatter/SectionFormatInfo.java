package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.DrawingObject;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Represents additional formatting information behind a Section.
 * This class sucks out the various pieces of information behind a Section
 * for easier and less error-prone lookup.
 */
public class SectionFormatInfo
{
    /**
     * Section this is format info is for.
     */
    protected final Section section;

    /**
     * Is this a part of another section?
     */
    protected final boolean partSection;

    /**
     * Whether any object in the section is formatted or has
     * adornment formulas.
     */
    protected boolean needsSpecialLayout = false;

    /**
     * List of format information holder objects for each ReportObject.
     */
    protected final List<ReportObjectFormatInfo> objects =
        new ArrayList<ReportObjectFormatInfo>();

    /**
     * The same format information objects as {@link #objects},
     * sorted with ReportObjectFormatInfo.compareTo().
     */
    protected final List<ReportObjectFormatInfo> sortedObjects =
            new ArrayList<ReportObjectFormatInfo>();

    /**
     * Stores the section's available height, so we have it handy.
     */
    private final int  height;

    /**
     * The size of this section, set only when no object needs
     * special layout.
     */
    protected TwipSize size = null;

    /**
     * Whether any object within the section may extend past the right edge of the section.
     */
    protected boolean hasClippedObjects = false;

    /**
     * Constructs a SectionFormatInfo for the given Section.
     * @param sect The Section this format info is for.
     * @param objectInfos Map from ReportObjects to ReportObjectFormatInfo objects.
     * This map is filled as ReportObjectFormatInfo for this section's
     * ReportObject's are constructed.
     */
    public SectionFormatInfo(Section sect, final Map<ReportObject, ReportObjectFormatInfo> objectInfos)
    {
        this(sect, objectInfos, true);
    }

    /**
     * Creates a new instance.
     *
     * @param sect
     * @param objectInfos
     * @param parentSection
     */
    public SectionFormatInfo(Section sect, final Map<ReportObject, ReportObjectFormatInfo> objectInfos, boolean parentSection)
    {
        this.section = sect;

        // height must be set before addObjects, which compares object extents against it.
        height = sect.getAvailableHeight();
        // partSection takes the parentSection argument as given; the two-argument constructor
        // passes true.
        this.partSection = parentSection;
        // Add format information for each object
        addObjects(objectInfos);
    }

    Section getSection()
    {
    	return this.section;
    }

    /**
     * Getter for Height property.
     */
    public int getHeight()
    {
        return height;
    }

    /**
     * Returns the size of this section.
     * @return the size of this section, or null if not known.
     */
    public TwipSize getSize()
    {
        return size;
    }

    /**
     * Returns whether any object in the section needs special layout.
     *
     * @return
     */
    public boolean hasSpecialObjects()
    {
        return needsSpecialLayout;
    }

    /**
     * Returns whether any object within this section is clipped.
     * @return whether any object within this section is clipped.
     */
    public boolean isClipped()
    {
        return hasClippedObjects;
    }

    /**
     * Returns the list of ReportObjectFormatInfo objects of this section.
     *
     * @param sorted whether the sorted list is wanted.
     * @return the list.
     */
    public List<ReportObjectFormatInfo> getObjects(boolean sorted)
    {
        if (sorted)
        {
            return sortedObjects;
        }
        else
        {
            return objects;
        }
    }

    private boolean hasFormulaAdornment(ReportObject ro)
    {
        ReportObjectProperties properties = ro.getObjectProperties();
        // True when either the delta X or the delta width formula is present and valid.
        return (!FormulaFieldDefinition.isNullOrNoCode(properties.getDeltaXFormula())
                || !FormulaFieldDefinition.isNullOrNoCode(properties.getDeltaWidthFormula()));
    }


    /**
     * Adds format information for each object.
     * @param objectInfos Map from ReportObjects to ReportObjectFormatInfo objects.
     */
    protected void addObjects( final Map<ReportObject, ReportObjectFormatInfo> objectInfos)
    {

        List<ReportObject> sectionObjects;
        // Use the section's sorted list of objects or the raw one
        if (section.getSectionProperties().isRelativePositions())
        {
            // Horizontally repeating sections use the section's sorted list, so objects and
            // objectInfos are filled in that order.
            sectionObjects = section.getSortedReportObjects();
        }
        else
        {
            sectionObjects = section.getReportObjects();
        }
        // Create format info object for each object in our section
        for (ReportObject currentReportObject : sectionObjects )
        {
            // Called for every object, including the drawing objects that are skipped next.
            currentReportObject.resetCachedName();

            // Drawing objects are skipped
            if (currentReportObject instanceof DrawingObject)
            {
                // Drawing objects get no format info. They appear in neither list and are not put
                // in objectInfos, so getObjectInfo returns null for them.
                continue;
            }

            ReportObjectFormatInfo fi = new ReportObjectFormatInfo(currentReportObject);

            // If object is formatted, then size can change.
            if (currentReportObject.needsSpecialHandling())
            {
                // The section always needs to have special layout.
                needsSpecialLayout = true;
            }

            // Every object is tested for clipping, as the other copy of this code (006
            // SectionFormatter.collectFields) tests every field: an object reaching past the
            // section end goes on to a further horizontal page, so the page-start pass lays the
            // section out too (MinSectionFormatter.allowsWideLayout) and counts that page.
            // If the object is still short of the section end by the
            // widest the border is, then we should be okay.
            if (currentReportObject.getPosition().x +
                currentReportObject.getSize().getWidth() +
                currentReportObject.getAdornmentProperties()
                        .getMaximumRightAdornmentWidth() > height)
            {
                hasClippedObjects = true;
            }

            // Objects with adornment formulas need special layout.
            if (hasFormulaAdornment(currentReportObject))
            {
                // An adornment formula marks the section as clipped and special whatever the
                // object's position.
                hasClippedObjects = true;
                needsSpecialLayout = true;
            }

            // The same instance goes into both lists. Only sortedObjects is reordered; objects
            // keeps the source order.
            objects.add(fi);
            sortedObjects.add(fi);

            // Add to the map from ReportObject to format info object
            objectInfos.put(currentReportObject, fi);
        }

        // Sort the list of objects.
        sortObjects();

        // size stays null whenever any object is formatted or has an adornment formula, so callers
        // of getSize must handle null.
        if(!needsSpecialLayout)
        {
            size = new TwipSize(height, section.getHeight());
        }

    }

    /**
     * Sort the sortedObjects list with ReportObjectFormatInfo.compareTo(),
     * null entries first.
     */
    protected void sortObjects()
    {
        // Collections.sort is stable, so objects that compare as 0 keep their insertion order in
        // sortedObjects.
        Collections.sort(sortedObjects, new Comparator<ReportObjectFormatInfo>()
        {
            public int compare(ReportObjectFormatInfo t, ReportObjectFormatInfo t1)
            {
                 // addObjects never adds null; these branches only matter if null entries get into
                 // the list some other way.
                 if (t == null)
                    {
                        return (t1 == null ? 0 : -1);
                    }
                    else if (t1 == null)
                    {
                        return (1);
                    }
                    else
                    {
                        return t.compareTo(t1);
                    }
            }

            public boolean equals(Object object)
            {
               // This comparator is equal only to itself.
               return (object == this);
            }});
    }

    /**
     * Whether this section is formatted with parent section.
     *
     * @return
     */
    public  boolean isPartSection()
    {
        return partSection;
    }


    /**
     * Returns true if <code>ro</code> is a Blob, Grid, or OLE object.
     *
     * @param ro the object to check.
     * @return true if <code>ro</code> is a Blob, Grid, or OLE object.
     */
    public static boolean isBlobGridOrOle(ReportObject ro)
    {
        return (ro instanceof BlobFieldObject ||
                ro instanceof GridObject ||
                ro instanceof OleObject);
    }
}
