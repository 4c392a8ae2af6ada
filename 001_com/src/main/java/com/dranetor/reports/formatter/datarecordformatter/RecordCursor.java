/*
 * Wraps an IObjectFormatter built from the report definition and steps it through records,
 * stopping at positions whose group path is at or above the cursor's own group level. The group
 * path of each position is worked out once and cached against that DataPosition. That cache, the
 * initialized flag and the visited-group state together form the state that SavedState snapshots
 * and restore puts back, so callers can look ahead and then backtrack. isAtGroupHeader and
 * isAtGroupFooter test the current position against the level, and in one branch the footer test
 * keeps per-group indices so that the same group index is not reported twice in a row.
 */
package com.dranetor.reports.formatter.datarecordformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.ViewContext;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.ObjectFormattingResults;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.Section;

import java.util.HashMap;

/** Moves a formatter to a proper position at a group level or the detail. */
class RecordCursor 
{
    
    private final int groupLevel;
    private final IObjectFormatter objectFormatter;
    /**
     * When false, canCheck always succeeds; when true, the header and footer checks also depend on
     * the formatter's fo().
     */
    private final boolean checkEnabled;
    
    RecordCursor(IReportDefinition rdef, ViewContext viewContext, int groupLevel,
            boolean allowForwardOnly) throws CrystalException {
        this.groupLevel = groupLevel;
        this.checkEnabled = allowForwardOnly;
        this.objectFormatter = ObjectFormatter.a(
                rdef,
                viewContext,
                false,
                true);
    }
    
    DataPosition getPosition() {
       return objectFormatter.t(); 
    }
    
    boolean moveTo(DataPosition pos) throws GeneralException {
        return objectFormatter.goto_(pos);
    }
    
    /**
     * Decides which formatter call advance makes; it is part of the saved state, so a restore
     * repeats the same choice.
     */
    private boolean initialized = false;
    /**
     * The first call goes through ft() and every later one through fq(); the boolean result is
     * passed on unchanged.
     */
    private boolean advance() throws GeneralException  {
        boolean bResult;
        if (initialized)
            bResult =objectFormatter.fq();
        else  {
            bResult = objectFormatter.ft();
            initialized = true;
        }
        return bResult;
    }
    
    boolean moveToNextAtLevel() throws GeneralException, DataEngineException {
        // Skips positions deeper than this cursor's level. Example: with groupLevel 1, positions
        // with a level-2 path are passed over, and the first position with a level-1 or level-0
        // path, or with no path, ends the loop.
        while (advance()) {
            GroupPath gp = getCurrentGroupPath();
            if (gp == null || gp.getGroupLevel () <= groupLevel)
                return true;
        }
        return false;
    }
    
    /**
     * Memo of the last computed path and the position it belongs to; these fields are
     * package-visible and copied by SavedState.
     */
    GroupPath currentGroupPath = null;
    DataPosition currentPosition = null;
        
    GroupPath getCurrentGroupPath() throws DataEngineException {
        DataPosition dp = objectFormatter.t(); 
        // Returns the memo while the formatter still sits at an equal position, so the repeated
        // calls in the header and footer checks stay cheap.
        if (dp.equals(currentPosition))
            return  currentGroupPath;
        
        GroupPath result;
        // Three cases: when b() holds, the result is the child of u()'s path at void_(), or null
        // if u() gave null; when long_() holds, it is u()'s path itself; otherwise it is the root
        // path.
        if (dp.b()) {
            GroupPath gp = objectFormatter.u();
            if (gp == null)
                result = null;
            else
                result = gp.getChildGroupPath(dp.void_());                 
        } 
        else if (dp.long_()) {
            result = objectFormatter.u();
        }
        else
            result = GroupPath.ROOT_GROUP_PATH;
        // The memo is updated only once the result is known, so an exception from u() leaves the
        // old memo in place.
        this.currentPosition = dp;
        this.currentGroupPath = result;
        return result;

    }
    
    boolean matchesGroup(GroupPath groupPath, boolean detailsAtLast, int groupLevel) 
        throws GeneralException {
        return objectFormatter.if__5(groupPath, detailsAtLast, groupLevel);
    }
    
    /**
     * For one group level only, records the last group index seen for each group ID.
     */
    static class HierarchicalGroupState implements Cloneable {
        
        /**
         * -1 means unbound; the first level passed to checkGroupLevel binds it, and any other
         * level passed afterwards throws IllegalArgumentException.
         */
        int groupLevel = -1;
        private void checkGroupLevel(int testLevel) {
            assert testLevel >= 0;
            if(groupLevel < 0) {
                groupLevel = testLevel;
            }
            if (testLevel != groupLevel) {
                throw new IllegalArgumentException("Programming error, "+
                    "HierarchicalGroupState only holds hierarchcial infromation"+
                    " for one group level!");
            }
        }
        
        HashMap groupIndices = new HashMap();
        void recordGroupIndex(int groupLevel, int groupID, int groupIndex) {
            assert groupIndex >= 0 && groupID >= 0;
            checkGroupLevel(groupLevel);
            // Replaces any earlier index for the same ID, so only the most recent index per ID is
            // kept.
            groupIndices.put (groupID, groupIndex);
        }
        
        boolean hasGroupIndex(int groupLevel, int groupID, int groupIndex) {
            assert groupIndex >= 0 && groupID >= 0;
            checkGroupLevel(groupLevel);
            Object o = groupIndices.get(groupID);
            // False both when the ID was never recorded and when a different index was recorded
            // for it.
            return (o != null && ((Integer)o).intValue() == groupIndex);
        }
        
        @Override
        public Object clone() throws CloneNotSupportedException {
           HierarchicalGroupState result = (HierarchicalGroupState)super.clone();
           result.groupLevel = this.groupLevel;
           // The map is copied so that a snapshot does not see later recordings made on the live
           // state.
           result.groupIndices = new HashMap(this.groupIndices);
           return result;
        }
    }
    
    private boolean canCheck() {
        // Without forward-only checking, every position counts as checkable.
        if (!checkEnabled)
            return true;
        return objectFormatter.fo();
        
    }
    private HierarchicalGroupState groupState = new HierarchicalGroupState();
    /**
     * Returns true only when the group index at this level differs from the one last recorded for
     * the group ID; e.g. index 3 twice in a row gives true then false, while 3, 4, 3 gives true
     * each time because only the last index is kept.
     */
    private boolean markGroupVisited() throws DataEngineException, GeneralException {
        if (!canCheck())
            return false;
        int groupID = objectFormatter.s().a(groupLevel);
        GroupPath gp = getCurrentGroupPath();
        if (gp==null) 
            return false;
        int index = gp.getGroupIndex(groupLevel);
        if (groupState.hasGroupIndex(groupLevel, groupID, index))
            return false;
        groupState.recordGroupIndex(groupLevel, groupID, index);
        return true;
    }

    /**
     * Is formatter advanced to a record at a group footer of this group level.
     */
    boolean isAtGroupFooter() 
        throws DataEngineException, GeneralException 
    { 
        DataPosition pos = objectFormatter.t();
        GroupPath gp = getCurrentGroupPath();
        if (gp == null) 
            return false;
        int testGroupLevel = gp.getGroupLevel();        

        if (testGroupLevel != groupLevel)
            return false;
        
        // A non-negative value from s().a for this level switches to the visited-group check;
        // otherwise the footer is decided from the position and the section's area below.
        if (objectFormatter.s().a(testGroupLevel) >= 0)
            return markGroupVisited();
        Area area = objectFormatter.v().f9();
        // The position's char_().b() must equal the last index of the area's hf() list, and one of
        // b(), else_() or int_() must hold.
        if (pos.char_().b() != area.hf().size()-1)
            return false;
        if (pos.b() || pos.else_() || pos.int_())
            return true;
        return false;
    }

    /** Is formatter set up to process a groupheader at this level. */
    boolean isAtGroupHeader() 
        throws DataEngineException, GeneralException 
    {
        GroupPath gp = getCurrentGroupPath();
        if (gp == null) 
            return false;
        int testGroupLevel = gp.getGroupLevel();
        // Unlike the footer test, this does no visited-group bookkeeping.
        if (testGroupLevel == groupLevel) {          
            return canCheck();
        }
        else        
            return false;
    }
    /** Format the report object; null if the formatter does not handle it. */
    IFormattedObject formatObject(ReportObject ro, 
        ObjectFormattingOptions options, ObjectFormattingResults result)
        throws GeneralException 
    {
        // Objects that case_ does not accept yield null rather than an exception.
        if(objectFormatter.case_( ro ))
            return objectFormatter.a(ro, options, result);
        return null;
    }
    /** Get the value of a field at the current position. */ 
    CrystalValue getFieldValue(FieldDefinition fd) throws FieldFetchException {
        return objectFormatter.getValue(fd);
    }
	
	Section getSection() throws DataEngineException {
		return objectFormatter.v();
	}

	
    /** holds current formatter state, to be used for backtrack. */
    static class SavedState {
        /**
         * Snapshot of a cursor's state; restore asserts that it is applied only to that same
         * cursor.
         */
        final RecordCursor owner;
        final DataPosition position;
        final DataPosition lastPosition;
        final GroupPath groupPath;
        final boolean initialized;
        final HierarchicalGroupState groupState;
        
        SavedState(RecordCursor recordCursor) {
            this.owner = recordCursor;
            this.position = recordCursor.objectFormatter.t();
            this.lastPosition = recordCursor.currentPosition;
            this.groupPath = recordCursor.currentGroupPath;
            this.initialized = recordCursor.initialized;
            try {
                // Cloned so that visits recorded on the cursor later do not change the snapshot.
                this.groupState =  (HierarchicalGroupState)recordCursor.groupState.clone();
            }
            catch (CloneNotSupportedException cnse) {
                // HierarchicalGroupState implements Cloneable, so this branch is not expected to
                // run.
                throw new UnsupportedOperationException("Unexpected error occured in hierarchicalGroupState.clone ()!");
            }
        }
    }
    
    /** Restore a previously saved formatter state. */
    void restore (SavedState savedState) throws GeneralException {
        assert savedState.owner == this;
        // The formatter is moved first, then the memo, the initialized flag and the visited-group
        // state are put back as they were when the snapshot was taken.
        this.objectFormatter.goto_(savedState.position);
        this.currentPosition = savedState.lastPosition;
        this.currentGroupPath = savedState.groupPath;
        this.initialized = savedState.initialized;
        try {
            // Cloned again so that the same SavedState can be restored more than once.
            this.groupState = (HierarchicalGroupState) savedState.groupState.clone();
        }catch (CloneNotSupportedException e) {
            throw new UnsupportedOperationException("Unexpected error occured in hierarchicalGroupState.clone ()!");
        }
    }

}
