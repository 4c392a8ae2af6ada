/*
 * Collects the numbered tables that one encapsulation pass builds, so records can refer to
 * properties, report objects, sections, strings, images, flash objects, subreports, line options
 * and totaller nodes by index. Each add method registers an item and the matching index getter
 * returns its position. The property, report-object, section and totaller lookups assert on an
 * unregistered key and give -1 or null, while the list-based lookups just give -1. Report objects,
 * sections, images and flash objects are kept per report definition. Alongside the tables it holds
 * the output options and the sizes and switches that writers set for their children and restore
 * afterwards.
 */
package com.dranetor.reports.formatter.formatter.encapsulation;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedFlashObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedImageObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.LineInGridObjectOptions;
import com.dranetor.reports.reportdefinition.ReportDefinitionModel;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.jalrolor.reports.reportdefinition.RowColNumberPair;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.priterio.sdk.enums.LineStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EncapsulationInfo
{
    /**
     * Set only by the constructor; getKind and getSchema both return it.
     */
    protected int kind = 0;
    protected boolean exportData = false;
    protected boolean suppressed = false;
    protected EncapsulationInfo.EncapImageType imageType;
    protected boolean ignoreBlanks;
    protected boolean keepFormatting;
    protected boolean sortedOutput;
    /**
     * Not deduplicated: addString appends every non-empty string, so a repeated string takes two
     * slots and getStringIndex finds the first one.
     */
    protected List<String> strings;
    protected List<LineInGridObjectOptions> lineOptions;
    protected List<FormattedInPlaceSubreportObject> subreports;
    /**
     * Per report definition, each section is mapped to the number of sections that definition
     * already had when it was first added, so indexes run 0, 1, 2 in insertion order.
     */
    protected Map<IReportDefinition, Map<Section, Integer>> sectionIndexes;
    protected Map<IReportDefinition, List<FormattedImageObject>> imageObjects;
    /**
     * Per report definition, each report object with its index and the formatted object it was
     * first put with; the inner maps are LinkedHashMaps, so key order matches index order.
     */
    protected Map<IReportDefinition, Map<ReportObject, EncapsulationInfo.ReportObjectInfo>> reportObjectMap;
    protected Map<IReportDefinition, List<FormattedFlashObject>> flashObjects;
    /**
     * Property tables looked up through getIndex and listed through getKeys; the index each key
     * gets comes from CrossTabTotaller.
     */
    protected CrossTabTotaller fontColours;
    protected CrossTabTotaller adornments;
    protected CrossTabTotaller reportObjectProperties;
    protected CrossTabTotaller fields;
    protected CrossTabTotaller sectionProperties;
    /**
     * A LinkedHashMap whose values are the map size at first insert, so getTotallerNodes lists the
     * nodes in index order.
     */
    protected Map<TotallerNodeID, Integer> totallerNodeIndexes;
    /**
     * Shared by the origin, offset, current-offset and page-size accessors; starts at zero size.
     */
    protected TwipSize pageSize;
    private RowColNumberPair rowColNumber;
    private TwipSize maxSize;
    private FormattedReportObject reportObject;
    private TwipSize gridSize;
    private TwipSize printSize;

    public EncapsulationInfo(int kind)
    {
        // Defaults are both image forms, blanks not ignored, formatting kept, output unsorted and
        // the origin at zero. The row/column pair, the maximum, grid and print sizes and the
        // current report object stay null until a writer sets them.
        this.imageType = EncapsulationInfo.EncapImageType.bitmapAndMetafile;
        this.ignoreBlanks = false;
        this.keepFormatting = true;
        this.sortedOutput = false;
        this.strings = new ArrayList();
        this.lineOptions = new ArrayList();
        this.subreports = new ArrayList();
        this.sectionIndexes = new HashMap();
        this.imageObjects = new HashMap();
        this.reportObjectMap = new HashMap();
        this.flashObjects = new HashMap();
        this.fontColours = new CrossTabTotaller();
        this.adornments = new CrossTabTotaller();
        this.reportObjectProperties = new CrossTabTotaller();
        this.fields = new CrossTabTotaller();
        this.sectionProperties = new CrossTabTotaller();
        this.totallerNodeIndexes = new LinkedHashMap();
        this.pageSize = TwipSize.ZERO_SIZE;
        this.rowColNumber = null;
        this.maxSize = null;
        this.reportObject = null;
        this.gridSize = null;
        this.printSize = null;
        this.kind = kind;
    }

    public int getKind()
    {
        return this.kind;
    }

    /**
     * The schema the records are written in: the kind this info was made for, which other
     * encapsulaters pass as the schema too.
     */
    public int getSchema()
    {
        return this.kind;
    }

    public void setExportData(boolean exportData)
    {
        this.exportData = exportData;
    }

    public boolean isExportData()
    {
        return this.exportData;
    }

    /**
     * Whether the options of the view the page is written for are enabled; EncapsulatedPageArchive
     * sets it from the view info.
     */
    private boolean enabled = false;

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isIgnoreBlanks()
    {
        return this.ignoreBlanks;
    }

    public void setIncludeFieldValues(boolean include)
    {
        // Ignores its argument; any call trips the assertion and changes nothing.
        CrystalAssert.ASSERT(false, "setIncludeFieldValues should not be called");
    }

    public boolean isSuppressed()
    {
        return this.suppressed;
    }

    public void setSuppressed(boolean suppressed)
    {
        this.suppressed = suppressed;
    }

    public void setKeepFormatting(boolean keepFormatting)
    {
        this.keepFormatting = keepFormatting;
    }

    public boolean isKeepFormatting()
    {
        return this.keepFormatting;
    }

    public boolean isSortedOutput()
    {
        return this.sortedOutput;
    }

    public void setSortedOutput(boolean sortedOutput)
    {
        this.sortedOutput = sortedOutput;
    }

    /**
     * The smart-viewer flag, which FormattedInPlaceSubreportObject.prepare clears while the base
     * information is collected and then puts back.
     */
    private boolean smartViewer;

    public boolean isSmartViewer()
    {
        return this.smartViewer;
    }

    public void setSmartViewer(boolean smartViewer)
    {
        this.smartViewer = smartViewer;
    }

    public EncapsulationInfo.EncapImageType getImageType()
    {
        return this.imageType;
    }

    public void setImageType(EncapsulationInfo.EncapImageType imageType)
    {
        this.imageType = imageType;
    }

    public int getFontColourIndex(FontColourProperties properties)
    {
        // A null key gives -1 with no assertion, and a non-null key that was never added asserts
        // and also gives -1, so the result alone cannot tell the two apart. The field, adornment,
        // object-property and section-property lookups below follow the same rule.
        if(properties == null)
        {
            return -1;
        }
        else
        {
            Integer index = this.fontColours.getIndex(properties);
            if(index == null)
            {
                CrystalAssert.ASSERT(false, "FontColourProperties not found in map");
                return -1;
            }
            else
            {
                return index;
            }
        }
    }

    public void addFontColour(FontColourProperties properties)
    {
        this.fontColours.add(properties);
    }

    public Set getFontColours()
    {
        return this.fontColours.getKeys();
    }

    public int getFieldIndex(FieldProperties properties)
    {
        if(properties == null)
        {
            return -1;
        }
        else
        {
            Integer index = this.fields.getIndex(properties);
            if(index == null)
            {
                CrystalAssert.ASSERT(false, "FieldProperties not found in map");
                return -1;
            }
            else
            {
                return index;
            }
        }
    }

    /**
     * One shared instance that the reduced copy of every non-string field points to.
     */
    private static final StringFieldProperties defaultStringProperties = new StringFieldProperties();

    public void addField(FieldProperties properties, ValueType type)
    {
        // Only properties whose index is still null are registered, so a second call for the same
        // properties changes nothing, even if the type or the suppressed flag now differs.
        if(this.fields.getIndex(properties) == null)
        {
            if(!this.suppressed)
            {
                // Register the field under a reduced copy of its properties
                FieldProperties reduced;
                if(type == ValueType.string)
                {
                    // A string field keeps its own string properties; both copies keep
                    // suppress-if-duplicate and system-default formatting and leave the six slots
                    // in between null.
                    reduced = new FieldProperties(properties.getSuppressIfDuplicate(), properties.getSystemDefaultFormatting(), null, null, null, null, null, null, properties.getStringProperties());
                }
                else
                {
                    // Any non-string type, a null type included, gets the shared default string
                    // properties.
                    reduced = new FieldProperties(properties.getSuppressIfDuplicate(), properties.getSystemDefaultFormatting(), null, null, null, null, null, null, defaultStringProperties);
                }

                this.fields.addMapped(properties, reduced);
            }
            else
            {
                // While suppressed, the full properties are registered unchanged through plain
                // add; in both branches the key stays the caller's own properties object.
                this.fields.add(properties);
            }

        }
    }

    public Set getFields()
    {
        return this.fields.getKeys();
    }

    public int getAdornmentIndex(AdornmentProperties properties)
    {
        if(properties == null)
        {
            return -1;
        }
        else
        {
            Integer index = this.adornments.getIndex(properties);
            if(index == null)
            {
                CrystalAssert.ASSERT(false, "AdornmentProperties not found in map");
                return -1;
            }
            else
            {
                return index;
            }
        }
    }

    public void addAdornment(AdornmentProperties properties)
    {
        this.adornments.add(properties);
    }

    public Set getAdornments()
    {
        return this.adornments.getKeys();
    }

    public int getReportObjectPropertiesIndex(ReportObjectProperties properties)
    {
        if(properties == null)
        {
            return -1;
        }
        else
        {
            Integer index = this.reportObjectProperties.getIndex(properties);
            if(index == null)
            {
                CrystalAssert.ASSERT(false, "ReportObjectProperties not found in map");
                return -1;
            }
            else
            {
                return index;
            }
        }
    }

    public void addReportObjectProperties(ReportObjectProperties properties)
    {
        this.reportObjectProperties.add(properties);
    }

    public Set getReportObjectProperties()
    {
        return this.reportObjectProperties.getKeys();
    }

    public int getSectionPropertiesIndex(SectionProperties properties)
    {
        if(properties == null)
        {
            return -1;
        }
        else
        {
            Integer index = this.sectionProperties.getIndex(properties);
            if(index == null)
            {
                CrystalAssert.ASSERT(false, "SectionProperties not found in map");
                return -1;
            }
            else
            {
                return index;
            }
        }
    }

    public void addSectionProperties(SectionProperties properties)
    {
        this.sectionProperties.add(properties);
    }

    public Set getSectionProperties()
    {
        return this.sectionProperties.getKeys();
    }

    public int getReportObjectIndex(ReportObject object)
    {
        // The definition is taken from the object itself, so a lookup always searches the table of
        // the object's own definition. A definition with no registered objects gives -1 without
        // asserting, while an unknown object in a known definition asserts first.
        ReportDefinitionModel definition = object.getDefinition();
        Map objects = (Map)this.reportObjectMap.get(definition);
        if(objects == null)
        {
            return -1;
        }
        else
        {
            EncapsulationInfo.ReportObjectInfo objectInfo = (EncapsulationInfo.ReportObjectInfo)objects.get(object);
            if(objectInfo == null)
            {
                CrystalAssert.ASSERT(false, "ReportObject not found in map");
                return -1;
            }
            else
            {
                return objectInfo.index;
            }
        }
    }

    public FormattedReportObject getFormattedReportObject(ReportObject object)
    {
        ReportDefinitionModel definition = object.getDefinition();
        Map objects = (Map)this.reportObjectMap.get(definition);
        if(objects == null)
        {
            return null;
        }
        else
        {
            EncapsulationInfo.ReportObjectInfo objectInfo = (EncapsulationInfo.ReportObjectInfo)objects.get(object);
            if(objectInfo == null)
            {
                CrystalAssert.ASSERT(false, "ReportObject not found in map");
                return null;
            }
            else
            {
                return objectInfo.formattedObject;
            }
        }
    }

    public void addReportObject(ReportObject object)
    {
        // Registers with no formatted object. Because the first registration wins, a later
        // putReportObject for the same object does not attach one, and getFormattedReportObject
        // keeps returning null.
        this.putReportObject(object, (FormattedReportObject)null);
    }

    public void putReportObject(ReportObject object, FormattedReportObject formattedObject)
    {
        // Checked only when Java assertions are enabled; otherwise a null object fails at
        // getDefinition.
        assert object != null;

        ReportDefinitionModel definition = object.getDefinition();
        Map objects = (Map)this.reportObjectMap.get(definition);
        if(objects == null)
        {
            objects = new LinkedHashMap();
            this.reportObjectMap.put(definition, objects);
        }

        if(!objects.containsKey(object))
        {
            EncapsulationInfo.ReportObjectInfo objectInfo = new EncapsulationInfo.ReportObjectInfo();
            // The index is the count already registered for this definition: putting a, b and c
            // into an empty definition gives 0, 1 and 2, and putting a again keeps 0.
            objectInfo.index = objects.size();
            objectInfo.formattedObject = formattedObject;
            objects.put(object, objectInfo);
        }

    }

    public Set getReportObjects(IReportDefinition definition)
    {
        Map objects = (Map)this.reportObjectMap.get(definition);
        // Returns the live key set, ordered by index, or a new empty set for a definition with
        // nothing registered; nothing is stored in that case.
        return (objects == null?new HashSet():objects.keySet());
    }

    public int getSectionIndex(Section section)
    {
        // Sections are grouped by their own report definition, as report objects are.
        IReportDefinition definition = section.getReportDefinition();
        Map sections = (Map)this.sectionIndexes.get(definition);
        if(sections == null)
        {
            return -1;
        }
        else
        {
            Integer index = (Integer)sections.get(section);
            if(index == null)
            {
                CrystalAssert.ASSERT(false, "Section not found in map");
                return -1;
            }
            else
            {
                return index;
            }
        }
    }

    public void addSection(Section section)
    {
        IReportDefinition definition = section.getReportDefinition();
        Map sections = (Map)this.sectionIndexes.get(definition);
        if(sections == null)
        {
            sections = new LinkedHashMap();
            this.sectionIndexes.put(definition, sections);
        }

        if(!sections.containsKey(section))
        {
            // The index equals the number of sections already known for the definition; a repeated
            // add keeps the first index.
            sections.put(section, sections.size());
        }

    }

    public Set getSections(IReportDefinition definition)
    {
        Map sections = (Map)this.sectionIndexes.get(definition);
        return (sections == null?new HashSet():sections.keySet());
    }

    public int getStringIndex(String s)
    {
        // Position of the first equal string, or -1; addString never stores null or empty strings.
        return this.strings.indexOf(s);
    }

    public void addString(String s)
    {
        if(s != null && s.length() > 0)
        {
            this.strings.add(s);
        }

    }

    public List getStrings()
    {
        // The live list, not a copy, so additions made through it change later index results.
        return this.strings;
    }

    public int getFlashObjectIndex(FormattedFlashObject object)
    {
        // The index is the position in the definition's list; objects that addFlashObject skipped
        // give -1.
        List list = this.getFlashObjects(object.getReportDefinition());
        return list.indexOf(object);
    }

    public int getFlashObjectCount(IReportDefinition definition)
    {
        return this.getFlashObjects(definition).size();
    }

    public List<FormattedFlashObject> getFlashObjects(IReportDefinition definition)
    {
        // Creates and stores an empty list the first time a definition is asked for, so count and
        // index lookups also leave an entry behind. The returned list is the stored one, so adding
        // to it registers objects.
        List list = (List)this.flashObjects.get(definition);
        if(list == null)
        {
            list = new ArrayList();
            this.flashObjects.put(definition, list);
        }

        return list;
    }

    public void addFlashObject(FormattedFlashObject object)
    {
        FlashObject flashObject = (FlashObject)object.getReportObject();
        assert flashObject != null;

        // Flash objects whose data length is zero or less are skipped, so their index lookups give
        // -1.
        if(flashObject.getDataLength() <= 0)
        {
        }
        else
        {
            List list = (List)this.getFlashObjects(object.getReportDefinition());
            // No duplicate check: adding the same object twice stores it twice, and the index
            // lookup finds the first copy.
            list.add(object);
        }
    }

    public int findFlashObjectIndex(FormattedFlashObject object)
    {
        List list = this.getFlashObjects(object.getReportDefinition());
        // Same lookup as getFlashObjectIndex, including the empty list it creates for an unseen
        // definition.
        return list.indexOf(object);
    }

    public int getImageObjectIndex(FormattedImageObject object)
    {
        List list = this.getImageObjects(object.getReportDefinition());
        // Position in the definition's list, or -1 for objects that addImageObject skipped; like
        // the flash lookups, it creates an empty list for an unseen definition.
        return list.indexOf(object);
    }

    public void addImageObject(FormattedImageObject object)
    {
        // Objects without an image and without any border line are skipped
        if(object.getImageData() != null || object.getAdornmentProperties().getBottomLineStyle() != LineStyle.noLine || object.getAdornmentProperties().getLeftLineStyle() != LineStyle.noLine || object.getAdornmentProperties().getTopLineStyle() != LineStyle.noLine || object.getAdornmentProperties().getRightLineStyle() != LineStyle.noLine)
        {
            List list = this.getImageObjects(object.getReportDefinition());
            // As with flash objects, there is no duplicate check, so a repeated add takes a second
            // slot.
            list.add(object);
        }
    }

    public List<FormattedImageObject> getImageObjects(IReportDefinition definition)
    {
        List list = (List)this.imageObjects.get(definition);
        if(list == null)
        {
            list = new ArrayList();
            this.imageObjects.put(definition, list);
        }

        return list;
    }

    public int getImageObjectCount(IReportDefinition definition)
    {
        return this.getImageObjects(definition).size();
    }

    public void addSubreport(FormattedInPlaceSubreportObject subreport)
    {
        // Insert after the last subreport of the same definition, else append
        ReportDefinitionModel definition = subreport.getSubreportObject().getSubreportDefinition();
        int position = this.subreports.size();

        while(position > 0)
        {
            // Definitions are compared by identity. For example, with [A1, B1, A2], adding B2
            // skips A2, matches B1 and inserts at position 2, giving [A1, B1, B2, A2], while
            // adding C1 matches nothing and appends. Entries behind an insert move up by one, so
            // getSubreportIndex results hold only once every subreport has been added.
            if(definition == this.subreports.get(position - 1).getSubreportObject().getSubreportDefinition())
            {
                this.subreports.add(position, subreport);
                return;
            }

            --position;
        }

        this.subreports.add(subreport);
    }

    public List getSubreports()
    {
        return this.subreports;
    }

    public int getSubreportCount()
    {
        // Guards against a null list: it asserts and reports 0.
        if(this.subreports == null)
        {
            CrystalAssert.ASSERT(false, "formattedSubreports == null");
            return 0;
        }
        else
        {
            return this.subreports.size();
        }
    }

    public int getSubreportIndex(FormattedInPlaceSubreportObject subreport)
    {
        // The current position, which an insertion ahead of it shifts; -1 if the subreport is
        // absent.
        return this.subreports.indexOf(subreport);
    }

    public void addTotallerNode(TotallerNodeID id)
    {
        if(!this.totallerNodeIndexes.containsKey(id))
        {
            // The index is the number of nodes added before; a node equal to one already present
            // keeps its first index.
            this.totallerNodeIndexes.put(id, this.totallerNodeIndexes.size());
        }

    }

    public int getTotallerNodeIndex(GroupPath path)
    {
        // Looks up with a freshly built TotallerNodeID, so a node is found only if one built from
        // the same path equals the stored key; a miss asserts and gives -1.
        Integer index = this.totallerNodeIndexes.get(new TotallerNodeID(path));
        if(index == null)
        {
            CrystalAssert.ASSERT(false, "GroupPath not found in map");
            return -1;
        }
        else
        {
            return index;
        }
    }

    public Set getTotallerNodes()
    {
        return this.totallerNodeIndexes.keySet();
    }

    /**
     * Version of the record stream the objects are written in (0x550, as the text records write).
     */
    public int getStreamVersion()
    {
        return 0x550;
    }

    /**
     * Offset of the object being encapsulated from the page origin; a container moves it by each
     * child's position while it encapsulates that child. It is the page size field, which the
     * page archive and the section writers move and read as this offset.
     */
    public TwipSize getOrigin()
    {
        return this.pageSize;
    }

    public void setOrigin(TwipSize origin)
    {
        this.pageSize = origin;
    }

    public TwipSize getOffset()
    {
        // Reads the shared field behind getOrigin. setOrigin, setOffset and setPageSize all write
        // that field, so each of them moves the value that all four of these getters return.
        return this.pageSize;
    }

    public TwipSize getPageSize()
    {
        return this.pageSize;
    }

    public void setPageSize(TwipSize pageSize)
    {
        this.pageSize = pageSize;
    }

    public void addLineOption(LineInGridObjectOptions options)
    {
        // Equal options are stored once, so an option's index is where its first equal copy went.
        if(this.getLineOptionIndex(options) == -1)
        {
            this.lineOptions.add(options);
        }

    }

    public int getLineOptionIndex(LineInGridObjectOptions options)
    {
        return this.lineOptions.indexOf(options);
    }

    public void setRowColNumber(int row, int column)
    {
        // Each call replaces the pair; it stays null until the first call.
        this.rowColNumber = new RowColNumberPair(row, column);
    }

    public RowColNumberPair getRowColNumber()
    {
        return this.rowColNumber;
    }

    public void setMaxSize(TwipSize maxSize)
    {
        // The maximum, print and grid sizes and the current report object are plain holders, null
        // until set.
        this.maxSize = maxSize;
    }

    public TwipSize getMaxSize()
    {
        return this.maxSize;
    }

    public TwipSize getPrintSize()
    {
        return this.printSize;
    }

    public void setPrintSize(TwipSize printSize)
    {
        this.printSize = printSize;
    }

    public void setReportObject(FormattedReportObject reportObject)
    {
        this.reportObject = reportObject;
    }

    public FormattedReportObject getReportObject()
    {
        return this.reportObject;
    }

    public TwipSize getGridSize()
    {
        return this.gridSize;
    }

    public void setGridSize(TwipSize gridSize)
    {
        this.gridSize = gridSize;
    }

    /** The origin under the name the container writers use. */
    public TwipSize getCurrentOffset()
    {
        return this.pageSize;
    }

    public void setOffset(TwipSize offset)
    {
        this.pageSize = offset;
    }

    /**
     * Record version the object records are written with: the stream version, as the grid row and
     * column writers pass it.
     */
    public int getId()
    {
        return this.getStreamVersion();
    }

    // Sizes a writer sets around the encapsulation of its children and restores afterwards.
    private TwipSize currentSize = TwipSize.ZERO_SIZE;
    private TwipSize formatArea = TwipSize.ZERO_SIZE;
    private TwipSize availableSize = TwipSize.ZERO_SIZE;
    /**
     * These three start null, unlike the sizes above, which start at zero size; reading them
     * before a writer sets them gives null.
     */
    private TwipSize areaSize;
    private TwipSize boundsOverride;
    private TwipSize savedOffset;

    public TwipSize getCurrentSize()
    {
        return this.currentSize;
    }

    public void setCurrentSize(TwipSize currentSize)
    {
        this.currentSize = currentSize;
    }

    public TwipSize getFormatArea()
    {
        return this.formatArea;
    }

    public void setFormatArea(TwipSize formatArea)
    {
        this.formatArea = formatArea;
    }

    public TwipSize getAvailableSize()
    {
        return this.availableSize;
    }

    public void setAvailableSize(TwipSize availableSize)
    {
        this.availableSize = availableSize;
    }

    public TwipSize getAreaSize()
    {
        return this.areaSize;
    }

    public void setAreaSize(TwipSize areaSize)
    {
        this.areaSize = areaSize;
    }

    public TwipSize getBoundsOverride()
    {
        return this.boundsOverride;
    }

    public void setBoundsOverride(TwipSize boundsOverride)
    {
        this.boundsOverride = boundsOverride;
    }

    public TwipSize getSavedOffset()
    {
        return this.savedOffset;
    }

    public void setSavedOffset(TwipSize savedOffset)
    {
        this.savedOffset = savedOffset;
    }

    // Switches a writer sets for its children and restores afterwards.
    private boolean includeGroupTree = false;
    private boolean flag = false;
    private boolean recording = false;

    public boolean includesGroupTree()
    {
        return this.includeGroupTree;
    }

    public void setIncludeGroupTree(boolean includeGroupTree)
    {
        this.includeGroupTree = includeGroupTree;
    }

    public boolean getFlag()
    {
        return this.flag;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    public boolean isRecording()
    {
        return this.recording;
    }

    public void setRecording(boolean recording)
    {
        this.recording = recording;
    }

    private static class ReportObjectInfo
    {
        /**
         * Fixed when the object is first put and never changed by later puts.
         */
        public int index;
        /**
         * Null when the object was registered through addReportObject.
         */
        public FormattedReportObject formattedObject;

        private ReportObjectInfo()
        {
            this.index = 0;
            this.formattedObject = null;
        }
    }

    public static final class EncapImageType
    {
        /**
         * The int constants mirror the codes of the four shared instances below. No equals is
         * defined, so instances compare by identity and only the shared constants can be compared
         * with ==.
         */
        public static final int bitmapOnlyCode = 1;
        public static final int metafileOnlyCode = 2;
        public static final int bitmapAndMetafileCode = 3;
        public static final int bitmapOrMetafileCode = 4;
        public static final EncapsulationInfo.EncapImageType bitmapOnly = new EncapsulationInfo.EncapImageType(1);
        public static final EncapsulationInfo.EncapImageType metafileOnly = new EncapsulationInfo.EncapImageType(2);
        public static final EncapsulationInfo.EncapImageType bitmapAndMetafile = new EncapsulationInfo.EncapImageType(3);
        public static final EncapsulationInfo.EncapImageType bitmapOrMetafile = new EncapsulationInfo.EncapImageType(4);
        private final int code;

        private EncapImageType(int code)
        {
            this.code = code;
        }

        public static EncapsulationInfo.EncapImageType fromCode(int code)
        {
            // Returns the shared constant for codes 1 to 4; any other code asserts and then builds
            // a new instance that equals none of the constants.
            switch(code)
            {
                case 1:
                    return bitmapOnly;
                case 2:
                    return metafileOnly;
                case 3:
                    return bitmapAndMetafile;
                case 4:
                    return bitmapOrMetafile;
                default:
                    CrystalAssert.ASSERT(false);
                    return new EncapsulationInfo.EncapImageType(code);
            }
        }

        public static boolean isValidCode(int code)
        {
            boolean valid;
            // True exactly for 1 to 4, the codes that fromCode maps without asserting.
            switch(code)
            {
                case 1:
                case 2:
                case 3:
                case 4:
                    valid = true;
                    break;
                default:
                    valid = false;
            }

            return valid;
        }

        public int getCode()
        {
            return this.code;
        }

        @Override
        public String toString()
        {
            // Names the four known codes; an instance built from an unknown code asserts and
            // prints as an empty string.
            switch(this.code)
            {
                case 1:
                    return "bitmapOnly";
                case 2:
                    return "metafileOnly";
                case 3:
                    return "bitmapAndMetafile";
                case 4:
                    return "bitmapOrMetafile";
                default:
                    CrystalAssert.ASSERT(false, "Unknown image type");
                    return "";
            }
        }
    }
}
