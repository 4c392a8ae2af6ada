/*
 * Models a summary (aggregate) field whose source is one of three things: an area pair, a
 * cross-tab object or a detail value grid. The kind tag records which source is used, and most
 * methods branch on it or on which source reference is non-null. From the summarized field,
 * operation and source it builds formula expressions and several text forms: display, raw and base
 * names, braced formula names, and forward and backward percentage forms. It forwards events from
 * its area pair to its own listeners. Binary persistence stores only a kind code and a summary
 * index, so after readFrom the caller must run resolveSource to reconnect the source. Detail value
 * grid summaries are written by writeType and rebuilt by readSummary with their grid passed in.
 */
package com.dranetor.reports.reportdefinition;

import java.util.List;

import org.apache.log4j.Logger;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.buffer.BinaryReader;
import com.dranetor.reports.common.buffer.BinaryWriter;
import com.dranetor.reports.common.persistence.ReportDataReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.persistence.XmlWriter;

/**
 * Summary field (value calculation).  Part of the logical field class hierarchy - see parent class.
 */
public class SummaryField2 extends com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase implements Cloneable
{

    // ------- new state:
    protected SummaryField2 (FieldManagerBase fieldManager) {
        // restoring from persistence.  we'll set the rest of our state in a minute.
        super(fieldManager);
    }

    // ------- internal state:
    private AreaPair    sourceRef = null;
    /**
     * The cross-tab source. It is set by the cross-tab constructor or by setFieldList, and it wins
     * over the other two sources when writeField re-derives the kind.
     */
    private CrossTabObject fieldList = null;
    private com.jalrolor.reports.reportdefinition.DetailValueGridDefinition  gridSource = null;   // When used in CrossTab och DetailValueGrid, only one of the members above is used.
    /**
     * The persisted locator of the source. writeField stores 65535 for no source, the crosstab
     * index for cross-tab summaries, and 0 or a nesting level for area pairs. resolveSource maps
     * the value back to an object.
     */
    private int         summaryIndex = 0;    // Used during persistance
    /**
     * Set by each constructor and overwritten by readFrom from the stored code. getFormulaSource,
     * isReadyFor and resolveSource compare it by identity with the shared constants.
     */
    private SummaryKind kind;
    
    /**
     * A closed set of three shared instances. Callers compare kinds with ==, so only the
     * constants, or what fromCode returns for a known code, match.
     */
    public static final class SummaryKind {
        private SummaryKind(int code) {
            this.code = code; 
        }
        
        /**
         * Maps a stored code to its shared constant; for example, 1 gives AREA_PAIR. An unknown
         * code fails the assertion and, if execution goes on, returns a new instance equal to no
         * constant, so later == checks reach their fallback branches.
         */
        public static SummaryKind fromCode(final int code) {
            switch (code) {
                case CROSS_TAB_CODE:      return CROSS_TAB;
                case AREA_PAIR_CODE:      return AREA_PAIR;
                case DETAIL_VALUE_GRID_CODE:     return DETAIL_VALUE_GRID;
                default: 
                    CrystalAssert.assertTrue(false);
                    return new SummaryKind(code);  // Cannot be accessed from the outside
            }
        }  
        
        /**
         * Returns true only for codes 0, 1 and 2, so a caller can check a stored value before
         * calling fromCode.
         */
        public static boolean isValidCode(final int code) {
            switch (code) {
                case CROSS_TAB_CODE:
                case AREA_PAIR_CODE:
                case DETAIL_VALUE_GRID_CODE:     
                    return true;
                default: 
                    return false;
            }
        }
        
        public int getCode() {
            return code;
        }
        
        /**
         * Gives the lowercase name of a known kind; an unknown code fails the assertion and yields
         * an empty string.
         */
        public String toString() {
            switch (code) {
                case CROSS_TAB_CODE:      return "crossTab";
                case AREA_PAIR_CODE:      return "areaPair";
                case DETAIL_VALUE_GRID_CODE:     return "detailValueGrid";
                default:
                    CrystalAssert.assertTrue(false, "Unexpected SummaryKind");
                    return "";
            }
        }

        private final int code;
        /**
         * writeField stores these values as a short and readFrom passes them back to fromCode, so
         * they must stay the same for data already written.
         */
        public static final int CROSS_TAB_CODE       = 0;
        public static final int AREA_PAIR_CODE       = 1;
        public static final int DETAIL_VALUE_GRID_CODE = 2;
        
        public static final SummaryKind CROSS_TAB = new SummaryKind(CROSS_TAB_CODE);
        public static final SummaryKind AREA_PAIR = new SummaryKind(AREA_PAIR_CODE);
        public static final SummaryKind DETAIL_VALUE_GRID = new SummaryKind(DETAIL_VALUE_GRID_CODE);
    }
    
    // AreaPair used for summaries..
    SummaryField2 (FieldManagerBase fieldManager, AreaPair source, FieldDefinition2 field1, Comparator2 operation, FieldDefinition2 field2, int _param, int _secondary, boolean _percentage) {
        // Scope is fixed to FIRST and the cross-tab type to NOT_PERCENTAGE. attachSummary
        // registers this summary with its area pair, and handleEvent undoes that registration when
        // the pair is deleted. The source must not be null, or the attach call throws.
        super (fieldManager, field1, operation, field2, _param, ScopeType.FIRST, CrossTabSummaryType.NOT_PERCENTAGE, _secondary, _percentage) ;
        sourceRef = source;
        kind = SummaryKind.AREA_PAIR;
        sourceRef.attachSummary(this);
    }

    // CrossTab summaries.
    SummaryField2 (FieldManagerBase fieldManager,  CrossTabObject list, FieldDefinition2 field1, Comparator2 operation, FieldDefinition2 field2, int _param, CrossTabSummaryType crossTabType_, int _secondary) {
        // Percentage is passed as false here, and nothing is attached to the cross-tab object.
        super (fieldManager, field1, operation, field2, _param, ScopeType.FIRST, crossTabType_, _secondary, false) ;
        // Cross tab summaries doesn't support percentages.
        fieldList = list;
        kind = SummaryKind.CROSS_TAB;
    }

    // AreaPair used for DetailValueGrids
    SummaryField2 (FieldManagerBase fieldManager, com.jalrolor.reports.reportdefinition.DetailValueGridDefinition source, FieldDefinition2 field1, Comparator2 operation, FieldDefinition2 field2, int _param, int _secondary, boolean _percentage) {
        // Works like the area pair constructor, but it keeps the grid and calls no attach method.
        super (fieldManager, field1, operation, field2, _param, ScopeType.FIRST, CrossTabSummaryType.NOT_PERCENTAGE, _secondary, _percentage) ;
        gridSource = source;
        kind = SummaryKind.DETAIL_VALUE_GRID;
    }


    // tries to update source info
    public SummaryField2 withSource (AreaPair newSource) {
        // try to clone...
        try
        {
            // Only sourceRef is replaced on the copy. withSource itself does not call
            // attachSummary on newSource, and it does not detach the original.
            SummaryField2 oSummary = (SummaryField2) clone();
            oSummary.sourceRef = newSource;
            // leave all else the same
            return oSummary;
        }
        catch (CloneNotSupportedException ce)
        {
            // A clone failure is logged and rethrown as an unchecked IllegalStateException, so
            // callers never handle the checked exception.
            ExceptionLog.log(ce);
            throw new IllegalStateException();
        }
    }


    /**
     * Builds the condition from the source that matches kind. The cross-tab variant passes
     * crossTabType in place of percentage. An unrecognised kind fails the assertion and null is
     * returned.
     */
    public Expression getFormulaSource() {
        if(kind == SummaryKind.AREA_PAIR)
        {
            return ComparisonCondition.create( sourceRef, summarizedField, operation, secondaryField, operationParameter, secondaryIndex, percentage);
        }
        else if(kind == SummaryKind.CROSS_TAB)
        {
            return ComparisonCondition.create( fieldList, summarizedField, operation, secondaryField, operationParameter , crossTabType, secondaryIndex);
        }
        else if(kind == SummaryKind.DETAIL_VALUE_GRID)
        {
            return ComparisonCondition.create( gridSource, summarizedField, operation, secondaryField, operationParameter, secondaryIndex, percentage);
        }
        else
        {
            CrystalAssert.assertTrue(false);
        }
        return null;
    }


    /**
     * The identity test is taken before delegating to super, so it reflects sourceRef as it was
     * when the event arrived. Events from any other source are only handled by super.
     */
    public void handleEvent(Object source, ObjectKey changeID, Object data) {
        // Events from our AreaPair reference are forwarded to our listeners.
        boolean iSourceObject = (source == sourceRef);
        super.handleEvent(source, changeID, data);
        if (iSourceObject)
        {
            if (changeID == ObjectKey.OBJECT_DELETED)
            {
                // On deletion the summary detaches itself and drops the reference before it tells
                // its own listeners, so any listener calling back sees no source.
                sourceRef.detachSummary(this);
                sourceRef = null;
                notifyEvent(ObjectKey.OBJECT_DELETED);
            }
            else if (changeID == ObjectKey.OBJECT_CHANGED || changeID == ObjectKey.OBJECT_UPDATED)
            {
                // Change and update events are passed on with their payload unchanged.
                notifyEvent(changeID, data);
            }
        }
    }

    public boolean isSpecial() { return true; }

    /**
     * Chooses the field name by the style's value: 0 or 1 gives the formula or base name,
     * depending on useFormulaName, and 2 gives the display name. Any other value gives an empty
     * name, which makes the whole result empty. The callers below pick the branch through the
     * style constant they pass.
     */
    private String buildSummaryText (ReportStyleType style, boolean useFormulaName)
    {
        if (summarizedField == null) {
            return "";
        }

        // put the fieldName in...
        String fieldName = "";
        switch (style.getValue())
        {
            case 0:
            case 1:
                fieldName = useFormulaName ? summarizedField.getFormulaName() : summarizedField.getBaseName();
                break;
            case 2:
                fieldName = summarizedField.getDisplayName();
                break;
            default:
                fieldName = "";
                break;
        }

        if (fieldName == "") {
            return "";
        }

        String s = "";

        // This test checks crossTabType, not the percentage flag. For example, operation code 6
        // loads the resource key "SUMMARYTYPE6" with the field name, and that text is then wrapped
        // by the "PERCENTAGESUMMARY" message.
        if (crossTabType != CrossTabSummaryType.NOT_PERCENTAGE)
        {
            // get the initial part of the summary ...
            int code = operation.getCode();
            s = ReportDefinitionResources.loadMessage (ApplicationContext.getInstance().getLocale(), "SUMMARYTYPE" + String.valueOf(code), new Object[] { fieldName });
            // and wrap it with percent name ...
            s = ReportDefinitionResources.loadMessage (ApplicationContext.getInstance().getLocale(), "PERCENTAGESUMMARY",    new Object[] { s });
        }
        else {
            String cond2 = "";
            if (secondaryField != null) {
                cond2 = secondaryField.getDisplayName();
            }
            // Non-percentage text uses the secondary field's display name, or an empty string when
            // there is none, as the second argument of the localized form.
            s = getLocalizedForm (fieldName, cond2);
        }

        return s;
    }

   
    /**
     * With formula set, this returns the summarized field's base name as it is. Otherwise it
     * builds the localized form from the base name and the secondary field's short name.
     */
    public String getText (boolean formula)
    {
        if (summarizedField == null) {
            return "";
        }
        String fieldName = summarizedField.getBaseName ();
        // the localized form is only built when no formula text is asked for
        if ((!formula) && (fieldName != ""))
        {
            String cond2 = "";
            if (secondaryField != null) {
                cond2 = secondaryField.getShortName();
            }
            return getLocalizedForm(fieldName, cond2);
        }
        return fieldName;
    }

    /**
     * These four accessors differ only in the style and in whether the formula name is preferred;
     * getNoFormatText uses base names.
     */
    public String getDisplayName () { return buildSummaryText (ReportStyleType.SECOND, true); };
    public String getRawName () { return buildSummaryText (ReportStyleType.FIRST, true); };
    public String getBaseName () { return buildSummaryText (ReportStyleType.NONE, true); };
    String getNoFormatText () { return buildSummaryText (ReportStyleType.NONE, false); };

    /**
     * Builds one argument from the group's condition field. For a braced name {G} and a non-empty
     * group format F, the result is {G}, "F". An empty string means no usable condition field, and
     * callers treat that as a failure.
     */
    private static final String formatArgument(AreaPair.GroupAreaPair groupAreaPair)
    {
        // get the condition field used in this group (referenced by us)
        final GroupDefinition groupDefinition = groupAreaPair.getGroupDefinitionInternal();
        final FieldDefinition2 conditionField = groupDefinition.getConditionField();
        if (conditionField == null) {
            return "";
        }
        // get the fieldName of the groupKey field
        String s = conditionField.getBracedName();
        if (s.length() == 0) {
            return "";
        }
        // tack on format if applicable.
        String formatString = com.jalrolor.reports.reportdefinition.GroupOptionsHelper.format (conditionField.getDefaultFormat(), groupDefinition.getOrderIndex());
        if (formatString.length() > 0)
        {
            final String COMMA=", ";
            final String QUOTE="\"";
            s = s + COMMA + QUOTE+formatString+QUOTE;
        }

        return s;
    }

    /**
     * Requires an area pair source. In the non-percentage branch this method appends the closing
     * parenthesis itself, after any group argument, to the text returned by super.getBracedName.
     */
    public String getBracedName ()
    {
        if (sourceRef == null) {
            return "";
        }

        String fieldName = "", field1 = "", field2 = "";
        final String COMMA=", ";
        final String RPAREN=")";
        if (!percentage)
        {
            fieldName = super.getBracedName();
            if (fieldName.length() == 0) {
                return fieldName;
            }

            // append the group condition of the area pair when a source argument is needed
            if (this.needsSourceArgument ())
            {
                // When the source has no secondary flag, it must be a GroupAreaPair, or this cast
                // throws.
                field2 = formatArgument((AreaPair.GroupAreaPair)sourceRef);
                if (field2.length() == 0) {
                    return "";
                }
                fieldName = fieldName+COMMA+field2;
            }
            fieldName = fieldName+RPAREN;
        }
        else
        {
            // First we need to decide which summary to use then
            String fnName = "";
            // Chooses the percent function from the operation code. Codes not listed are logged
            // and give an empty name.
            switch (operation.getCode())
            {
                case 0:     fnName = "PercentOfSum (";          break;
                case 1:     fnName = "PercentOfAverage (";      break;
                case 4:     fnName = "PercentOfMaximum (";      break;
                case 5:     fnName = "PercentOfMinimum (";      break;
                case 6:     fnName = "PercentOfCount (";        break;
                case 9:     fnName = "PercentOfDistinctCount (";  break;
                default:
                    CrystalAssert.assertTrue(false);
                    Logger.getLogger("com.dranetor.reports.printengine.SummaryField").error("Unknown summary operation in getFormulaForm");
                    return "";
            }

            // Now we retrieve the summarized field
            fieldName = summarizedField.getBracedName();
            if (fieldName.length() == 0) {
                return "";
            }
            
            // Now we need secondArg, the AreaPair arg.
            if (this.getUnsetIndex() > 0)
            {   // point to an 'in this group' formatted field value
                CrystalAssert.assertTrue(sourceRef instanceof AreaPair.GroupAreaPair);
                field2 = formatArgument((AreaPair.GroupAreaPair)sourceRef);
                if (field2.length() == 0) {
                    return "";
                }
                fieldName = fieldName+COMMA+field2;
            }

            // Now we need thirdArg, the group at the secondary index
            if (secondaryIndex > 0)
            {
                // The secondary group is looked up through the parent's field collection, so the
                // parent must be a FieldDefinitionArchiver and the pair at that index must be a
                // group pair.
                field1 = formatArgument((AreaPair.GroupAreaPair) ((com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver) this.getParent()).getFields().getAreaPairAt(secondaryIndex));
                if (field1.length() == 0) {
                    return "";
                }
                fieldName = fieldName+COMMA+field1;
            }

            fieldName = fnName+fieldName+RPAREN;
        }
        return fieldName;
    }

    /**
     * Prefixes the source description and a colon when the description is not empty, so a summary
     * without a source shows only its display name.
     */
    public String getTitle () {
        String s = "";
        if (sourceRef != null) {
            s = sourceRef.buildDescription ();
            if (s.length() > 0) {
                s += ":";
            }
        }
        s += getDisplayName();
        return s;
    }

    /**
     * Applies only to non-percentage summaries. The key field is the group condition of a
     * flag-three area pair, or the innermost group of the cross-tab: the last row group for type
     * code 1, or the last column group for code 2. A non-null source without flag three and
     * without a cross-tab reaches the unsupported branch.
     */
    String getFormulaFormForward () {
        // if not there yet, should return empty string.
        String finalString = "", s1="", s2="";
        if (percentage) {
            return finalString;
        }

        final String COMMA=", ";
        final String _EMPTY="";
        final String RPAREN=")";
        final int NOT_FOUND=-1;

        FieldDefinition2 keyField = null;

        if ((sourceRef != null) && (sourceRef.isFlagThree()))
        {
            // percent of group case....
            AreaPair.GroupAreaPair dgPair = (AreaPair.GroupAreaPair) sourceRef;
            GroupDefinition groupDef = dgPair.getGroupDefinitionInternal();
            keyField = groupDef.getConditionField();
        }
        else if (fieldList != null)
        {
            // use the innermost group of the cross tab
            int count=NOT_FOUND;
            if (crossTabType.getCode() == 1)
            {
                count = fieldList.getRowGroupCount();
                if (count > 0)
                {
                    keyField = fieldList.getRowGroup(count-1).getConditionField();
                }
            }
            else if (crossTabType.getCode() == 2)
            {
                count = fieldList.getColumnGroupCount();
                if (count > 0)
                {
                    keyField = fieldList.getColumnGroup(count-1).getConditionField();
                }
            }
            else
            {
                // Cross-tab type codes other than 1 and 2 are rejected here.
                throw new IndexOutOfBoundsException();
            }
        }
        else
        {   // we should never be here
            CrystalAssert.assertTrue(false, "Unsupported Operation");
            throw new UnsupportedOperationException();
        }

        // With no key field (for example, a cross-tab with zero groups), no second argument is
        // added and the result is just the base name plus ")".
        if (keyField != null)
        {
            s2 = keyField.getBracedName();
        }

        // An empty base name is returned as it is, without a parenthesis; otherwise the result is
        // base name, optional ", key", then ")".
        s1 = super.getBracedName();

        // if our trimmed name was empty, return it now.
        if (s1 == "")
        {
            finalString = s1;
        } else {
            if (s2 != _EMPTY) {
                s1 += COMMA;
                s1 += s2;
            }
            s1 += RPAREN;
            finalString = s1;
        }

        return finalString;
    }

    // Formula form of a percentage summary; the key field is the group at the secondary index.
    String getFormulaFormBackward () {
        // if not there yet, should return empty string.
        String finalString = "", s1="", s2="";
        // Non-percentage summaries give an empty string here, which mirrors the forward form.
        if (!percentage) {
            return finalString;
        }

        final String COMMA=", ";
        final String _EMPTY="";
        final String RPAREN=")";
        final int NOT_FOUND=-1;

        FieldDefinition2 keyField = null;

        if (sourceRef != null)
        {
            // only a group area pair deeper than the secondary index gives a result
            if (!sourceRef.isFlagThree() || sourceRef.getNestingLevel() <= secondaryIndex) {
                return finalString;
            }
            // secondaryIndex counts from 1, so an index of 2 reads group area pair 1. An index of
            // 0 leaves no key field, and the result closes with no extra argument.
            if (secondaryIndex > 0)
            {
                AreaPair.GroupAreaPair dgPair = ((com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver) this.getParent()).getFields().getGroupAreaPair(secondaryIndex - 1);
                CrystalAssert.assertTrue(dgPair != null);
                GroupDefinition groupDef = dgPair.getGroupDefinitionInternal();
                keyField = groupDef.getConditionField();
            }
        }
        else if (fieldList != null)
        {
            int count=NOT_FOUND;
            if (crossTabType.getCode() == 1)
            {
                // This branch uses column groups for type code 1, the opposite axis from the
                // forward form. With 3 column groups, an index of 3 returns empty and an index of
                // 2 reads column group 1.
                count = fieldList.getColumnGroupCount();
                // make sure the right number of groups are defined.
                if (count <= secondaryIndex) {
                    return finalString;
                }

                if (secondaryIndex > 0)
                {
                    // fetch the column group corresponding to our secondaryIndex (1 here == 0 in getGroup())
                    keyField = fieldList.getColumnGroup(secondaryIndex - 1).getConditionField();
                }
            }
            else if (crossTabType.getCode() == 2)
            {
                // For type code 2 the row groups are used, with the same bounds rule and the same
                // 1-based lookup.
                count = fieldList.getRowGroupCount();
                if (count <= secondaryIndex) {
                    return finalString;
                }

                    if (secondaryIndex > 0)
                    {
                        // fetch the row group corresponding to our secondaryIndex (1 here == 0 in getGroup())
                        keyField = fieldList.getRowGroup(secondaryIndex - 1).getConditionField();
                    }
            }
            else
            {
                // Any other cross-tab type code is rejected, as in the forward form.
                throw new IndexOutOfBoundsException();
            }
        }
        else
        {
            // we should never be here
            CrystalAssert.assertTrue(false);
            throw new UnsupportedOperationException();
        }

        if (keyField != null)
        {
            s2 = keyField.getBracedName();
        }

        s1 = super.getBracedName();

        // if our trimmed name was empty, return it now.
        if (s1 == "")
        {
            finalString = s1;
        } else {
            if (s2 != _EMPTY) {
                s1 += COMMA;
                s1 += s2;
            }
            s1 += RPAREN;
            finalString = s1;
        }

        return finalString;
    }

    /**
     * @return how this summary is used. This is for serialization
     */
    public SummaryKind getKind() {
        // Returns the stored tag. setFieldList and setGridSource do not update it; only writeField
        // re-derives it from the non-null source.
        return kind;
    }

    /**
     * Without a source this reports true, although getBracedName returns early before asking. With
     * a source, the secondary flag suppresses the group argument.
     */
    boolean needsSourceArgument ()
    {
        if (sourceRef == null) {
            return true;
        }
        return (!sourceRef.isSecondaryFlagSet());
    }

    // Returns the areaPair the summary depends on
    public AreaPair getSource() {
        return sourceRef;
    }

    public void setFieldList(CrossTabObject list1) {
        // Does not change kind or attach anything.
        fieldList = list1;
    }

    public CrossTabObject getFieldList() {
        return fieldList;
    }

    public com.jalrolor.reports.reportdefinition.DetailValueGridDefinition getGridSource() {
        return gridSource;
    }

    void setGridSource(com.jalrolor.reports.reportdefinition.DetailValueGridDefinition gridSourceIn) {
        this.gridSource = gridSourceIn;
    }

    // useful to quickly determine level of unset group.
    // 0 or greater is the level, -1 is none.
    public int getUnsetIndex ()
    {
        // Returns the area pair's nesting level, or -1 when there is no area pair.
        return (sourceRef==null) ? -1 : sourceRef.getNestingLevel();
    }

    /**
     * Checks run in this order: grid summaries are always ready, then any summary in the final
     * pass, then cross-tab summaries are never ready before it. After that, an area pair is ready
     * inside a group when its secondary flag is set, or when it is a flag-three pair whose group
     * index is below the context's group count. For example, group index 1 with 2 groups passes (2
     * < 3), and group index 2 with 2 groups does not (3 < 3).
     */
    public boolean isReadyFor(com.jalrolor.reports.reportdefinition.Area areaContext)
    {
        CrystalAssert.assertTrue(areaContext != null);

        // if DVG summary, return true always.
        if (kind == SummaryKind.DETAIL_VALUE_GRID) {
            return true;
        }

        // if in final pass return true
        if (areaContext.isFinalPass()) {
            return true;
        }

        // if this summary is a crosstab summary return false
        if (kind == SummaryKind.CROSS_TAB) {
            return false;
        }

        AreaPair area = getSource();
        // Only area pair summaries reach this point, and they must have a source.
        CrystalAssert.assertTrue(area != null);

        if (area.isSecondaryFlagSet() && areaContext.isInGroup()) {
            return true;
        }

        if (area.isFlagThree())
        {
            // ready when our group index is below the context's group count
            if (areaContext.isInGroup())
            {
                CrystalAssert.assertTrue(area instanceof AreaPair.GroupAreaPair);
                if (((AreaPair.GroupAreaPair)area).getGroupIndex() + 1 < (areaContext.getGroupCount() + 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean equals (Object o)
    {
        // Equality needs the exact same class, equal base state and the very same source objects,
        // compared by identity.
        if ((o == null) || (this.getClass() != o.getClass()))
            return false;

        if (!super.equals(o))
            return false;

        final SummaryField2 s2 = (SummaryField2) o;

        return s2.sourceRef == sourceRef
            && s2.fieldList == fieldList
            && s2.gridSource == gridSource;
    }

    public int hashCode ()
    {
        // Mixes the base hash with each non-null source as 73 * h + part, starting from 37; the
        // first step gives 2701 + super.hashCode(). Objects equal under equals share identical
        // sources, so their hashes agree.
        int lastHashCode = 37;
        final int K=73;

        lastHashCode = K * lastHashCode + super.hashCode();

        if (sourceRef != null) {
            lastHashCode = K * lastHashCode + sourceRef.hashCode();
        }

        if (fieldList != null) {
            lastHashCode = K * lastHashCode + fieldList.hashCode();
        }

        if (gridSource != null) {
            lastHashCode = K * lastHashCode + gridSource.hashCode();
        }

        return lastHashCode;
    }

    //----------------------------------------------------------------------------------
    //  Persistance !!

    static SummaryField2 createSummary (BinaryReader reader, final FieldManagerBase manager, List cleanupTokens, boolean inited)
            throws ReportException, SerializationException
    {
        // Builds a summary without a source. readFrom restores the stored kind and index, and
        // resolveSource must run later, once the parent's field collection can be searched.
        SummaryField2 oResult = new SummaryField2(manager);
        oResult.readFrom(reader, cleanupTokens, inited);
        return oResult;
    }

    void readFrom (BinaryReader reader, List cleanupTokens, boolean inited)
            throws ReportException, SerializationException
    {
        //  read the basic field info -- stuff that multiple types share
        reader.readRecordHeader(127, 1792, 101);
        super.readFrom (reader, cleanupTokens, inited);

        // The order must match writeField: base record, kind as a short, then the index as an int.
        kind = SummaryKind.fromCode(reader.readShort());
        summaryIndex = reader.readInt();

        reader.endRecord ();
    }

    void writeField (BinaryWriter writer)
            throws ReportException, SerializationException
    {
        // write out the basic info.
        writer.startRecord (127, 1792, 0x4);

        super.writeField (writer);

        // Make sure the kind is correctly set.
        if (fieldList != null) {
            // The kind is re-derived with the cross-tab first, then the area pair, then the grid;
            // if all three are null, the existing kind is kept.
            kind = SummaryKind.CROSS_TAB;                
        }
        else if (sourceRef != null) {
            kind = SummaryKind.AREA_PAIR;
        }
        else if (gridSource != null) {
            kind = SummaryKind.DETAIL_VALUE_GRID;
        }
        writer.writeShort(kind.getCode());

        // summary index: the crosstab index for crosstab summaries; for area pairs 0 when
        // the secondary flag is set, else the group level of a flag three pair;
        // 65535 when there is no source.
        switch (kind.getCode())
        {
            case SummaryKind.CROSS_TAB_CODE:        // crosstab
                if (fieldList == null)  // if no crosstab, then 65535
                    summaryIndex = 65535;
                else
                    summaryIndex = fieldList.getCrossTabIndex();
                break;

            case SummaryKind.AREA_PAIR_CODE:        // area pair used
                if (sourceRef == null)   // no source, so 65535
                    summaryIndex = 65535;
                else {
                    // An area pair with neither flag set leaves summaryIndex at whatever value it
                    // already held.
                    if (sourceRef.isSecondaryFlagSet())
                        summaryIndex = 0;
                    else if (sourceRef.isFlagThree())   // it is a flag three, so get its group level.
                        summaryIndex = sourceRef.getNestingLevel();
                }
                break;

            // A grid summary writes its current summaryIndex unchanged.
            case SummaryKind.DETAIL_VALUE_GRID_CODE: 
                break;

            default:
                // Reached only by a kind whose code is not one of the three constants.
                throw new ReportException (ReportDefinitionResources.getFactory(), "InvalidSummaryKindValue");
        }

        writer.writeInt (summaryIndex);
        writer.endRecord ();
    }

    void resolveSource ()
    {
        // Expects a freshly read summary with no source yet, and a parent that is a
        // FieldDefinitionArchiver.
        CrystalAssert.assertTrue(sourceRef == null && fieldList == null);

        FieldCollection fields = ((com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver) getParent()).getFields();
        switch (kind.getCode())
        {
            case SummaryKind.CROSS_TAB_CODE: 
                // If no crosstab's summary index matches, fieldList stays null.
                if (summaryIndex == 65535)
                    fieldList = null;  //there is no cross tab
                else
                {
                    // find the crosstab object whose summary index matches the stored summaryIndex
                    int numCrossTabs = fields.getCrossTabCount();
                    for (int i=0; i < numCrossTabs; i ++) {
                        CrossTabObject crossTabObject = fields.getCrossTab(i);
                        CrystalAssert.assertTrue(crossTabObject != null);
                        if (crossTabObject.getSummaryIndex() == summaryIndex)
                        {
                            fieldList = crossTabObject;
                            break;
                        }
                    }
                }
                break;

            case SummaryKind.AREA_PAIR_CODE: 
                // 65535 means no source, 0 means the default area pair, and any other value is
                // matched against group index plus one. For example, 2 selects the group pair
                // whose group index is 1; with no match the source stays null.
                if (summaryIndex == 65535) {
                    sourceRef = null;
                }
                else if (summaryIndex != 0) {
                    // find the group area pair whose group index + 1 == stored summaryIndex.
                    int numGroupAreas = fields.getGroupAreaCount();

                    for (int i=0; i < numGroupAreas; i++) {
                        AreaPair.GroupAreaPair gap = fields.getGroupAreaPair(i);
                        CrystalAssert.assertTrue(gap != null);
                        if (gap.getGroupIndex() + 1 ==  summaryIndex)
                        {
                            sourceRef = gap;
                            break;
                        }
                    }
                }
                else {
                    // summary index == 0, so use default area pair.
                    sourceRef = fields.getDefaultAreaPair();
                }

                // add us to the new source's dudes
                if (sourceRef != null)
                {
                    // Re-registers with the resolved pair, as the area pair constructor does.
                    sourceRef.attachSummary(this);
                }

                break;

            case SummaryKind.DETAIL_VALUE_GRID_CODE :
                // Grid summaries get their grid directly in readSummary, so they never need
                // resolving.
                CrystalAssert.assertTrue(false, "Should not be called for summaries used in detail charts");
                break;

            default:        // bogus value for the kind field, should never happen.
                break;
        }
    }

    void writeDefinition (XmlWriter writer) throws ReportException, SerializationException
    {
        super.writeDefinition (writer);
    }

    void writeType (XmlWriter writer) throws SerializationException, ReportException
    {
        // Field order: operation byte, percentage flag, summarized field, a flag for the secondary
        // field, the secondary field if flagged, the parameter as an int, and the secondary index
        // as a short. readSummary reads them back in the same order.
        writer.writeByte(operation.getCode());

        writer.writeBoolean(percentage);

        summarizedField.writeDefinition(writer);

        // The secondary field is omitted for percentage summaries even when one is set, and the
        // flag written here lets the reader know whether to expect it.
        boolean writeSecond = ((secondaryField != null) && (!isPercentage()));
        writer.writeBoolean(writeSecond);

        if (writeSecond)
        {
            secondaryField.writeDefinition(writer);
        }
        writer.writeInt(operationParameter);
        writer.writeShort(secondaryIndex);
    }

    static SummaryField2 readSummary(
            final ReportDataReader reader, 
            final com.jalrolor.reports.reportdefinition.DetailValueGridDefinition  gridSourceIn, 
            final com.jalrolor.reports.reportdefinition.FieldDefinitionArchiver manager) 
    throws ReportException, SerializationException
    {       
        CrystalAssert.assertTrue(gridSourceIn != null);

        // readField is given a null cleanup list here.
        final List cleanupTokens = null;

        FieldDefinition2 first = null;
        FieldDefinition2 second = null;

        final Comparator2 op = Comparator2.fromCode(reader.readByte());
        final boolean percentage = reader.readBoolean();
        first = manager.readField(reader, cleanupTokens);
        // The second field stays null unless the stored flag says one was written.
        if (reader.readBoolean()) {
            second = manager.readField(reader, cleanupTokens);
        }

        final int operationParameter = reader.readInt();
        final int secondaryIndex = reader.readShort();

        // Builds a grid summary with its grid already set, so no resolveSource step is needed.
        final SummaryField2 summary = new SummaryField2 (manager, gridSourceIn, first, op, second, operationParameter, secondaryIndex, percentage);
        return summary;
    }

}
