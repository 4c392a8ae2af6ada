package com.dranetor.reports.formatter.datarecordformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.formatter.formatter.ReportFormatInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormattedTextualObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedImageObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingResults;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * {@code DataRecordFormatter} implements an iterator over the report records while returning values of all the selected data fields.
 */
public class DataRecordFormatter implements IDataRecordFormatter
{
    /**
     * @return 0 if either path is the root path, otherwise the first group level at which the two paths differ (one more than the
     *         shorter group level if they do not differ)
     */
    static int commonGroupDepth(GroupPath prev, GroupPath cur)
    {
        // Group levels are 1-based: getGroupIndex(1) is the outermost group, and a level of 0 or
        // less means the root path, which shares nothing with any other path.
        int curGroupLevel = cur.getGroupLevel();
        int prevGroupLevel = prev.getGroupLevel();
        int minLevel = curGroupLevel < prevGroupLevel ? curGroupLevel : prevGroupLevel;
        if(minLevel <= 0)
        {
            return 0;
        }

        // Example: prev [2, 5, 1] and cur [2, 7] have a minimum level of 2; level 1 matches and
        // level 2 differs, so the result is 2. With cur [2, 5] both levels match and the result is
        // 3.
        int cnt = 1;
        // The cnt <= minLevel bound keeps getGroupIndex inside the shorter path.
        while(cnt <= minLevel && cur.getGroupIndex(cnt) == prev.getGroupIndex(cnt))
        {
            ++cnt;
        }
        return cnt;
    }

    /**
     * 
     * This class is to optimize the search of fields for a given section
     */
    static class SectionFieldCache
    {
        /**
         * Section -> list of {@link IDataField} in that section
         */
        private Map<Section, List<IDataField>> sectionFields = new HashMap<Section, List<IDataField>>();
        /**
         * The set is held by reference and not copied, so any later change to the selected fields
         * reaches cache entries built after that change.
         */
        private final Set<IDataField> fields;

        SectionFieldCache(Set<IDataField> selectedFields)
        {
            this.fields = selectedFields;
        }

        private List<IDataField> collectFieldsForSection(Section section)
        {
            final ArrayList<IDataField> fieldsForSection = new ArrayList<IDataField>();

            for(final IDataField field : fields)
            {
                // A field tied to a report object belongs to this section only when the section
                // holds that same object; the match is by identity, not equals.
                if(field.getReportObject() != null)
                {
                    for(final ReportObject reportObject : section.getReportObjects())
                    {
                        if(reportObject == field.getReportObject())
                        {
                            fieldsForSection.add(field);
                        }
                    }
                }
                else if(field.getFieldDefinition() != null && section.getNumber() == field.getGroupLevel()
                    && section.getArea().getSection(0) == section && !section.isHidden())
                {
                    // A field with only a definition is placed once per group level: in the
                    // visible main section of the area whose level equals the field level.
                    fieldsForSection.add(field);
                }
            }
            return fieldsForSection;
        }

        List<IDataField> getFieldsForSection(Section sec)
        {
            // The cache is keyed by Section and is never invalidated, so it assumes the section
            // layout does not change while this formatter is in use.
            List<IDataField> result = sectionFields.get(sec);
            if(result == null)
            {
                result = collectFieldsForSection(sec);
                sectionFields.put(sec, result);
            }
            return result;
        }

    }

    private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.datarecordformatter");

    /**
     * Values are stored per field and group path. It is not final because restoreState replaces it
     * with a clone of a saved cache.
     */
    private DataFieldValueCache valueCache = new DataFieldValueCache();

    private final SectionFieldCache sectionCache;

    /**
     * This instance represents 'unlimited' image size for {@link ObjectFormattingOptions}.
     */
    private static final TwipSize UNLIMITED_SIZE = new TwipSize(Integer.MAX_VALUE, Integer.MAX_VALUE);

    private ObjectFormattingOptions formattingOptions = null;

    private ObjectFormattingOptions getFormattingOptions()
    {
        if(formattingOptions == null)
        {
            // This local is never read; the options are built from the report format info alone.
            int defaultPixelsPerInch = 0;
            ReportFormatInfo rfinfo = new ReportFormatInfo(reportDefinition, true);

            // The options are built once and reused for every formatted field. The size is
            // unlimited, so formatted objects are not clipped to a page.
            formattingOptions =
                new ObjectFormattingOptions(rfinfo, UNLIMITED_SIZE, false, 1, 1, null, null, true, true,
                    Integer.MAX_VALUE, new ArrayList<>(), false, false);
        }
        assert formattingOptions != null;
        return formattingOptions;
    }

    private CrystalValue formatFieldValue(final IDataField field) throws FieldFetchException, GeneralException
    {
        // An unformatted field gives the raw evaluated value of its field definition and skips the
        // object formatter.
        if(!field.isFormatted())
        {
            FieldDefinition fd = null;
            // Is this FieldDefinitionDataField or ReportObjectDataField of unformatted Field or BlobField Object?
            {
                final ReportObject reportObject = field.getReportObject();
                if(reportObject != null)
                {
                    if(reportObject instanceof FieldObject)
                    {
                        fd = ((FieldObject)reportObject).getFieldDefinition();
                    }
                    else if(reportObject instanceof BlobFieldObject)
                    {
                        fd = ((BlobFieldObject)reportObject).getFieldDefinition();
                    }
                }
                else
                {
                    fd = field.getFieldDefinition();
                }
            }

            if(fd != null)
            {
                return this.dataReader.getFieldValue(fd);
            }
            // This is reached by an unformatted report object that is neither a FieldObject nor a
            // BlobFieldObject.
            throw new IllegalArgumentException("Programming error, the data field is not supported!");
        }
        else
        {
            // this is a formatted ReportObject;
            final ReportObject reportObject = field.getReportObject();

            if(reportObject == null)
            {
                throw new IllegalArgumentException("Programming error, the data field is not supported!");
            }

            final ObjectFormattingResults objectFormattingResults = new ObjectFormattingResults();
            final IFormattedObject formattedobject =
                this.dataReader.formatObject(reportObject, getFormattingOptions(), objectFormattingResults);

            if(formattedobject == null)
            {
                // A null formatted object is stored in the cache as a null value. Because null is
                // not NOTFOUND, the field is not fetched again for this path.
                return null;
            }
            else if(formattedobject instanceof AbstractFormattedTextualObject)
            {
                return StringValue
                    .fromString(((AbstractFormattedTextualObject)formattedobject).getFormattedDefinition()
                        .getTextDefinition().getText());
            }
            else if(formattedobject instanceof FormattedOtherFieldObject)
            {
                return StringValue.fromString(((FormattedOtherFieldObject)formattedobject).getDisplayText());
            }
            else if(formattedobject instanceof FormattedImageObject)
            {
                final FormattedImageObject imgObject = (FormattedImageObject)formattedobject;

                byte[] imgData = null;
                final ICrystalImage img = imgObject.getCrystalImage();

                if(img == null)
                {
                    return null;
                }
                else if(img.canFetchAsMetafile())
                {
                    // Metafile data is preferred. When it is missing, the code falls back to PNG
                    // below.
                    imgData = img.getMetafileData();
                    if(imgData == null && logger.isDebugEnabled())
                    {
                        logger.debug("image.canFetchAsMetafile returned true, but image.getMetafileData returned null");
                    }
                }
                if(imgData == null)
                {
                    // Vector images are rendered at the size of the image box.
                    if(img.isVectorImage())
                    {
                        // Twips are 1/1440 inch, so the pixel size depends on the resolution used
                        // by CrystalGraphicsUtil.
                        int width = CrystalGraphicsUtil.TwipsToPixelsInt(imgObject.getSize().getWidth());
                        int height = CrystalGraphicsUtil.TwipsToPixelsInt(imgObject.getSize().getHeight());
                        imgData = img.getPngData(new Rectangle(0, 0, width, height), null);
                    }
                    else
                    {
                        // Retrieve the png data for the image without resizing,
                        imgData = img.getPngData(null);
                    }
                }

                // imgData can still be null here if PNG conversion yields nothing, and that null
                // is passed on as is.
                return BinaryValue.makeSimpleMutableBinaryValue(imgData);
            }
            else
            {
                throw new IllegalArgumentException("Programming error, the data field is not supported!");
            }
        }
    }

    /**
     * Fetch all data fields that are defined in the current section and remember them in {@link #valueCache} for later use.
     */
    private void fetchSectionFields() throws DataEngineException, FieldFetchException, GeneralException
    {
        // Values are keyed by the reader's current path, so the same field in a different group
        // instance is fetched again.
        final GroupPath groupPath = this.dataReader.getCurrentPath();
        final Section section = this.dataReader.getSection();

        // Fetch all fields for the new group of data in the current section and save the fields to the cache.
        for(final IDataField field : sectionCache.getFieldsForSection(section))
        {
            // Skip fields that are already cached for this group path.
            if(valueCache.getValue(field, groupPath) != SpecialCrystalValue.NOTFOUND)
            {
                continue;
            }
            final CrystalValue value = formatFieldValue(field);
            this.valueCache.setValue(field, groupPath, value);
        }
    }

    /**
     * Group path of the previous data record
     */
    private GroupPath previousPath = GroupPath.ROOT_GROUP_PATH;

    /**
     * Group path of the current data record
     */
    private GroupPath currentPath = GroupPath.ROOT_GROUP_PATH;

    /**
     * Record number of the current record
     */
    private int recordIndex = NO_RECORD;

    /**
     * Advances to the next data record if there is one. No record (including the very first one) is selected by default.
     * 
     * @return true if the move was successful, false otherwise
     */
    public boolean moveNext() throws GeneralException
    {
        try
        {
            GroupPath groupPath = null;

            // Set once the reader has advanced; from then on the loop stops at the first complete group.
            boolean isNewRecord = false;

            while(true)
            {
                if(!this.dataReader.advanceToGroup())
                {
                    return false;
                }

                groupPath = dataReader.getCurrentPath();

                int reductionLevel = 0;
                // This clears cached values that belong to the group being entered, so stale
                // values from an earlier pass are not reused.
                this.valueCache.prune(groupPath, false);

                // Fetch all fields for the new group of data in the current section and save the fields to the cache.
                fetchSectionFields();

                // The |= keeps the flag set once any advance has moved the reader. Later
                // iterations that only pass incomplete groups still count as a new record.
                isNewRecord |= dataReader.isReadyAtLevel();
                // Header and footer positions that do not complete a group only fill the cache;
                // the loop goes on until the reader reaches a complete group after advancing.
                if(isNewRecord && dataReader.isAtGroupEnd())
                {
                    break;
                }
            }

            // The path is set to the path seen before the last advance. That is the group whose
            // fields were fetched last, not the reader's new position.
            previousPath = currentPath;
            currentPath = groupPath;
            recordIndex++;

            return true;
        }
        catch(DataEngineException e)
        {
            // DataEngineException and FieldFetchException are wrapped so that callers only deal
            // with GeneralException.
            throw new GeneralException("JRC00001731", "", e);
        }
        catch(FieldFetchException e)
        {
            throw new GeneralException("JRC00001732", "", e);
        }
    }

    /**
     * @return the 0-based number of the record currently processed by this reader or {@link #NO_RECORD} if the reader is just initialized
     * @throws GeneralException
     */
    public int getRecordIndex() throws GeneralException
    {
        return this.recordIndex;
    }

    /**
     * Common group path depth of the current record and the record that preceded it.
     * 
     */
    int getCommonGroupDepth()
    {
        // This value is exposed through SpecialDataField.groupLevel.
        return DataRecordFormatter.commonGroupDepth(previousPath, currentPath);
    }

    /**
     * Fetches the values of all fields in the section that contains the report object of the given field and stores them in the cache.
     * The reader position is restored afterwards.
     * 
     * @param field
     *            The {@link IDataField} to compute
     * @throws DataEngineException
     *             Error while positioning the reader.
     * @throws GeneralException
     *             Error while computing formatting options
     * @throws FieldFetchException
     *             Error while formatting the field.
     */

    private void fetchFieldInSection(IDataField field) throws DataEngineException, GeneralException, FieldFetchException
    {
        // Save the current position, as startSection moves the reader
        DataPosition pos = this.dataReader.getPosition();

        // The finally block runs seekTo even when startSection or fetching throws, so the caller's
        // reader position is never left moved.
        try
        {
            final ReportObject reportObject = field.getReportObject();
            if(reportObject == null)
            {
                throw new IllegalArgumentException("Programming error, data field!");
            }

            final Section section = reportObject.getSection();
            // Page sections and the report footer cannot be reached by startSection from a data
            // position, so they are rejected.
            if(section.isPageHeaderSection() || section.isPageFooter() || section.isReportFooter())
            {
                throw new IllegalArgumentException("Programming error, unexpected section!");
            }

            GroupPath gp;
            if(section.isGroupSection())
            {
                GroupPath dataGp = this.dataReader.getCurrentPath();
                int level = section.getNumber();
                // A group section's level cannot be deeper than the current data path. Example:
                // with data path [3, 4, 2] and a level 2 section, the truncated path is [3, 4].
                assert level <= dataGp.getGroupLevel();

                int[] truncatedPath = new int[level];
                for(int i = 1; i <= level; i++)
                {
                    truncatedPath[i - 1] = dataGp.getGroupIndex(i);
                }

                gp = new GroupPath(truncatedPath);
            }
            else
            {
                gp = GroupPath.ROOT_GROUP_PATH;
            }

            // The path is sought at the header end of the group for a header section, else at its
            // footer end.
            boolean header = section.isHeaderSection();

            boolean stopComputingAtPageBreak = false;
            boolean started = this.dataReader.matchesPath(gp, header, 0);
            // The assert only fires with assertions enabled. Without them, a failed start returns
            // quietly and getCachedFieldValue then reads NOTFOUND.
            assert started;

            if(!started)
            {
                return;
            }

            // Fetch all fields in this section and save the value in the cache.
            // Eat one whole section but not more

            final Area area = section.getArea();
            // Fields are fetched for each position until the reader leaves the area of the
            // requested section or the data ends. Fetching stops at the area boundary.
            while(true)
            {
                fetchSectionFields();

                if(!this.dataReader.advanceToGroup())
                {
                    break;
                }
                else if(this.dataReader.getSection().getArea() != area)
                {
                    break;
                }
            }
        }
        finally
        {
            // Restore the saved reader position.
            this.dataReader.seekTo(pos);
        }
    }

    /**
     * Example: path [3, 4] gives "[3, 4]", and the root path gives "[]".
     */
    private static String formatGroupPath(GroupPath gp)
    {
        final StringBuilder stringBuffer = new StringBuilder("[");
        for(int i = 1; i <= gp.getGroupLevel(); i++)
        {
            if(i != 1)
            {
                stringBuffer.append(", ");
            }
            stringBuffer.append(gp.getGroupIndex(i));
        }
        stringBuffer.append("]");
        return stringBuffer.toString();
    }

    /**
     * start time of this object
     */
    private final long startTime = System.nanoTime();

    /** returned by {@link #getRecordIndex()} if currently unavailable */
    public static final int NO_RECORD = -1;

    private final GroupRecordCursor dataReader;

    private final Set<IDataField> selectedFields;

    private final IReportDefinition reportDefinition;

    /**
     * Returns value of special data field for the current data record.
     * 
     * @return A CrystalValue whose type depends on the field field.
     */
    private CrystalValue getSpecialFieldValue(final SpecialDataField field)
    {
        if(field == SpecialDataField.groupLevel)
        {
            return NumberValue.fromLong(getCommonGroupDepth());
        }
        else if(field == SpecialDataField.tickCount)
        {
            // time in seconds since this object was created, as a double
            return NumberValue.fromDouble((System.nanoTime() - startTime) / 1000000000.0);
        }
        else if(field == SpecialDataField.groupPath)
        {
            // On a group position the path of the parent group is returned
            if(this.dataReader.getPosition().isGroupArea())
            {
                return StringValue.fromString(formatGroupPath(currentPath.getParentGroupPath()));
            }
            else
            {
                return StringValue.fromString(formatGroupPath(currentPath));
            }
        }
        else if(field == SpecialDataField.recordNumber)
        {
            return NumberValue.fromLong(recordIndex);
        }
        else if(field == SpecialDataField.printRecordNumber)
        {
            return NumberValue.fromLong(this.dataReader.getPosition().getRecordNumber());
        }

        throw new IllegalArgumentException("Programming error, the special data field is not supported!");
    }

    /**
     * The lookup uses the reader's current path, which after moveNext may differ from currentPath.
     */
    private CrystalValue getCachedFieldValue(final IDataField field) throws DataEngineException, GeneralException, FieldFetchException
    {
        final GroupPath groupPath = this.dataReader.getCurrentPath();
        final CrystalValue value = valueCache.getValue(field, groupPath);
        if(value != SpecialCrystalValue.NOTFOUND)
        {
            return value;
        }

        // Not cached yet: fetch it from the section of its report object

        fetchFieldInSection(field);

        // The value fetched through the field's section is stored under the same path that was
        // looked up, as long as the group path resolves the same way.
        final CrystalValue result = valueCache.getValue(field, groupPath);
        assert result != SpecialCrystalValue.NOTFOUND;
        return result;
    }

    public CrystalValue getFieldValue(final IDataField field) throws GeneralException
    {
        // Only fields passed at construction may be read; fields outside the set are rejected even
        // if they are valid.
        if(!isSelected(field))
        {
            throw new IllegalArgumentException("Programming error, the data field is not selected!");
        }

        if(field instanceof SpecialDataField)
        {
            return getSpecialFieldValue((SpecialDataField)field);
        }
        else if(field instanceof ReportObjectDataField || field instanceof FieldDefinitionDataField)
        {
            try
            {
                return getCachedFieldValue(field);
            }
            catch(DataEngineException e)
            {
                throw new GeneralException("JRC00001733", "", e);
            }
            catch(FieldFetchException e)
            {
                throw new GeneralException("JRC00001734", "", e);
            }
        }

        throw new IllegalArgumentException("Programming error, the data field is not supported!");
    }

    private static int resolveLowestLevel(IReportDefinition reportDefinition, Set<IDataField> selectedFields, int lowestLevel, boolean skipHiddenObjects)
        throws GeneralException
    {
        final int numLevels = DataRecordFormatterUtils.getLevelCount(reportDefinition, skipHiddenObjects);

        // -1 and any value outside 0..numLevels-1 both mean "deepest level". Example: with 2
        // groups and no hidden levels, numLevels is 4, so the level becomes 3.
        if(lowestLevel == -1)
        {
            lowestLevel = numLevels - 1;
        }
        else if(lowestLevel < 0 || lowestLevel >= numLevels)
        {
            lowestLevel = numLevels - 1;
        }

        for(final IDataField field : selectedFields)
        {
            // A selected field below the resolved lowest level would never be reached, so
            // construction fails instead.
            if(field.getGroupLevel() > lowestLevel)
            {
                throw new GeneralException("JRC00001735", "", FormatterResources.getFactory(), "LowestLevelAndSelectedDataFieldsConflict");
            }
        }

        return lowestLevel;
    }

    /**
     * Create instance of {@link IDataRecordFormatter} object.
     */
    public static IDataRecordFormatter create(final IReportDefinition reportDefinition, final ViewContext viewContext, final Set<IDataField> selectedFields,
        final int lowestLevel, final boolean skipHiddenObjects) throws CrystalException
    {
        return new DataRecordFormatter(reportDefinition, viewContext, selectedFields, lowestLevel, skipHiddenObjects);
    }

    private DataRecordFormatter(IReportDefinition reportDefinition, ViewContext viewContext, Set<IDataField> selectedFields, int lowestLevel,
        boolean skipHiddenObjects) throws CrystalException
    {
        // An empty field set is rejected. A null set throws NullPointerException here.
        if(selectedFields.size() <= 0)
        {
            throw new GeneralException("JRC00001736", "", FormatterResources.getFactory(), "NoDataFieldSelected");
        }

        this.selectedFields = selectedFields;
        this.reportDefinition = reportDefinition;

        // The section cache must exist before dataReader is created. Order otherwise does not
        // matter.
        sectionCache = new SectionFieldCache(selectedFields);

        // GroupRecordCursor needs to know how many levels it should support.
        lowestLevel = resolveLowestLevel(reportDefinition, selectedFields, lowestLevel, skipHiddenObjects);

        this.dataReader = new GroupRecordCursor(reportDefinition, viewContext, lowestLevel, skipHiddenObjects);
    }

    /**
     * Return true if a field is in the list of selected fields.
     */
    private boolean isSelected(final IDataField field)
    {
        return this.selectedFields.contains(field);
    }

    /**
     * This captures a saved state of data set iterator including all caches that can be affected by record or group changes.
     */
    static class DataRecordFormatterState
    {
        // the formatter this state belongs to
        private final DataRecordFormatter formatter;

        private final GroupPath savedPreviousPath;

        private final GroupPath savedCurrentPath;

        private final int savedRecordIndex;

        private final DataFieldValueCache savedValueCache;

        // makes a link to the data reader state
        GroupRecordCursor.CursorSnapshot recordState;

        DataRecordFormatterState(DataRecordFormatter formatter) throws GeneralException
        {
            this.formatter = formatter;

            // initialize the base fields
            this.savedPreviousPath = formatter.previousPath;
            this.savedCurrentPath = formatter.currentPath;
            this.savedRecordIndex = formatter.recordIndex;

            // clone the value cache
            try
            {
                // Reset cached values for the current group before cloning the cache.
                final int serializeGroupLevel = 1;
                // serializeGroupLevel is not used.
                final GroupPath cp = this.formatter.dataReader.getCurrentPath();
                // Taking a state clears the current group's cached values, because resetGroup is
                // called with true, so taking a snapshot changes the live cache as well.
                formatter.valueCache.prune(cp, true);
                // The snapshot holds its own clone, so later fetches do not change the saved
                // cache.
                savedValueCache = formatter.valueCache.clone();
            }
            catch(CloneNotSupportedException e)
            {
                throw new UnsupportedOperationException("Unexpected error occured in reportObjectDataFieldValueCache.clone ()!");
            }
            catch(DataEngineException e)
            {
                throw new GeneralException("JRC00001737", "", e);
            }

            // capture a state of the GroupRecordCursor
            recordState = new GroupRecordCursor.CursorSnapshot(formatter.dataReader);
        }
    }

    /**
     * Restores state captured by the input {@code savedState}.
     */
    void restoreState(DataRecordFormatterState savedState) throws GeneralException
    {
        // States belong to the formatter that created them; one formatter's state cannot be
        // applied to another.
        assert savedState.formatter == this;

        // initialize the base fields
        this.previousPath = savedState.savedPreviousPath;
        this.currentPath = savedState.savedCurrentPath;
        this.recordIndex = savedState.savedRecordIndex;

        // clone the value cache
        try
        {
            // The saved cache is cloned again so that the same state can be restored many times
            // without being changed.
            this.valueCache = savedState.savedValueCache.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new UnsupportedOperationException("Unexpected error occured in reportObjectDataFieldValueCache.clone ()!");
        }

        // restore read state
        dataReader.restore(savedState.recordState);
    }

}
