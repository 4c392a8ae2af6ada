/*
 * Evaluates report fields and formulas over a sliding window of three record cursors: previous,
 * current and next. A fourth, alternate cursor stands in for the current one after expandScope
 * widens it to the end of a group. moveNext rotates the window one record forward, reusing the old
 * previous cursor as the new next and seeking the engine to refill it, while applyState rebuilds
 * the whole window from a ViewState of the shape captureState produces. Special fields such as the
 * count in scope, group number, first and last record flags and page text are written through
 * setNumberField and setBoolField, which do nothing unless the formula context has that field in
 * use. Group questions, such as where a group's records begin and end, its page index or its span,
 * are answered from the engine's group sections looked up by the current cursor's index.
 */
package com.jalrolor.reports.analysis;

import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaValueProvider;
import com.jalrolor.reports.formulas.FormulaException;
import com.jalrolor.reports.formulas.FormulaField;
import com.jalrolor.reports.formulas.ReportOptions;
import com.jalrolor.reports.crosstab.FieldValueSource;
import com.jalrolor.reports.crosstab.CrosstabDefinition;
import com.jalrolor.reports.crosstab.GroupDefinitions;
import com.jalrolor.reports.crosstab.CrosstabValueException;
import com.jalrolor.reports.crosstab.SpecialFieldDef;
import com.jalrolor.reports.crosstab.FormulaContext;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.GridDimensionOwner;
import com.jalrolor.reports.crosstab.GroupTreeField;
import com.jalrolor.reports.crosstab.SpecialFieldKind;
import com.jalrolor.reports.crosstab.EvaluatorBase;
import com.jalrolor.reports.print.SortDirection;

import java.util.ArrayList;

class ReportFormulaEvaluator extends EvaluatorBase implements FieldValueSource
{
    /**
     * Required engine; both constructors end up throwing NullPointerException when it is null, and
     * every cursor, seek, group section and special-field definition comes from it.
     */
    private final EngineContext m_engine;

    /**
     * Snapshot of the cursor window: one Position per cursor, plus the record index, group index,
     * page number and whether the alternate scope was active, as filled by captureState and read
     * back by applyState.
     */
    public static class ViewState
    {
        private final static int[] EMPTY_PATH = new int[0];

        /**
         * Index stored for a cursor that was null at capture; applyState then leaves the previous
         * cursor null, seeks the current one from index 0, or works out where the next one should
         * start.
         */
        public final static int NO_INDEX = -1;


        /**
         * Saved state of one cursor: index is its record index, flag and offset are its
         * has-start-level flag and start level, and flag2 and level are its has-end-level flag and
         * end level, as copied by captureState and restored by applyPosition; direction is
         * restored separately.
         */
        public static class Position
        {
            public int index = -1; 
            public boolean flag = false;
            public int offset = 0;
            public boolean flag2 = false;
            public int level = 0;
            public SortDirection direction = SortDirection.DEFAULT; 
            public Position()
            {
            }
            public Position(int index_, boolean flag_, int offset_,
                            boolean flag2_, int level_, SortDirection direction_)
            {
                index = index_;
                flag = flag_;
                offset = offset_;
                flag2 = flag2_;
                level = level_;
                direction = direction_;
            }
            void reset()
            {
                index = -1;
                flag = false;
                offset = 0;
                flag2 = false;
                level = 0;
                direction = SortDirection.DEFAULT;
            }
        }

        public final Position prev;
        public final Position current;
        public final Position next;
                
        public int recordIndex = 0;
        public int groupIndex = 0;
        public int pageNumber = 0;
        public boolean flagged = false;
        
        public ViewState()
        {
            prev = new Position();
            current = new Position();
            next = new Position();
        }
        
        /**
         * Takes six values per cursor in the order previous, current, next, each as index, start
         * flag, start level, end flag, end level and direction, followed by the four window-wide
         * values.
         */
        public ViewState(
            int prevScopeIndex,
            boolean prevScopeIsGroup, 
            int prevScopeStart,
            boolean prevScopeIsRepeatingGroup,
            int prevScopeEnd,
            SortDirection prevScopeDirection,
            int scopeIndex, 
            boolean scopeIsGroup, 
            int scopeStart,
            boolean scopeIsRepeatingGroup,
            int scopeEnd,
            SortDirection sortDirection,
            int nextScopeIndex,
            boolean nextScopeIsGroup, 
            int nextScopeStart,
            boolean nextScopeIsRepeatingGroup,
            int nextScopeEnd,
            SortDirection nextScopeDirection,
            int recordIndex_,
            int groupIndex_,
            int pageNumber_,
            boolean flagged_
            )
        {
            prev = new Position(
                prevScopeIndex,
                prevScopeIsGroup, 
                prevScopeStart,
                prevScopeIsRepeatingGroup,
                prevScopeEnd,
                prevScopeDirection);
            current = new Position(
                scopeIndex, 
                scopeIsGroup, 
                scopeStart,
                scopeIsRepeatingGroup,
                scopeEnd,
                sortDirection);
            next = new Position(
                nextScopeIndex,
                nextScopeIsGroup, 
                nextScopeStart,
                nextScopeIsRepeatingGroup,
                nextScopeEnd,
                nextScopeDirection);
            recordIndex = recordIndex_;
            groupIndex = groupIndex_;
            pageNumber = pageNumber_;
            flagged = flagged_;
        }
    }


    /**
     * Optional tree of group values; when set, GroupTreeField values are read from it and
     * syncScopeFlags asks it to update from this evaluator.
     */
    private GroupTree m_groupTree = null;

    /**
     * A null value is what hasNoPrevious reports as being on the first record, which
     * ON_FIRST_RECORD mirrors.
     */
    private ScopeCursor m_previous = null;

    /**
     * Current record cursor; evaluate and storeValue use it unless m_useAltScope is set.
     */
    private ScopeCursor m_scope = null;

    /**
     * Next record cursor; null or at its end means the current record is the last, as isNextEmpty
     * reports. After moveNext it is the recycled former previous cursor.
     */
    private ScopeCursor m_next = null;

    /**
     * Created on first use by expandScope as a copy of m_scope sought to the last index of a
     * group. While m_useAltScope is true, evaluate, storeValue, getGroupPath and getGroupPageIndex
     * read it instead of m_scope, and moveNext copies it back into m_scope.
     */
    private ScopeCursor m_altScope = null;

    private boolean m_useAltScope = false;

    /**
     * Zero-based position of the current record. COUNT_IN_SCOPE is stored as this plus one for the
     * current cursor and plus two for the next, while the previous cursor gets the value itself.
     */
    private int m_recordIndex = 0;

    /**
     * Zero-based count of group starts passed; moveNext raises it when the new current cursor has
     * a start level, and GROUP_NUMBER is stored as this plus one.
     */
    private int m_groupIndex = 0;

    /**
     * Kept apart from m_useAltScope; only setFlagged changes it.
     */
    private boolean m_isFlagged = false;

    /**
     * Provider for evaluating against the previous cursor, created on first need and reused
     * afterwards.
     */
    private ScopeLookup m_formulaLookup = null;

    public ReportFormulaEvaluator(EngineContext engine_)
    {

        this.m_engine = engine_;

        if( m_engine == null )
        {
            throw new NullPointerException();
        }
    }

    /**
     * Installs the given cursors as they are, without seeking or writing any special fields, so
     * each cursor is used at whatever position it already holds.
     */
    ReportFormulaEvaluator(ScopeCursor scope_,
                                EngineContext engine_,
                                ScopeCursor previous_,
                                ScopeCursor next_)
    {
        this(engine_);
        

        this.m_scope = scope_;
        this.m_previous = previous_;
        this.m_next = next_;
    }



    /**
     * Each stored index is sought exactly and its levels and sort direction restored, while a
     * cursor without a stored index is derived from its neighbour. maxPageNumber is used as a
     * group level when deciding where the next cursor starts, and sb replaces the engine's section
     * bounds unless preserveSectionBounds is set.
     */
    public void applyState(
        ViewState viewState,
        Sections.SectionBounds sb, 
        boolean needsBeforeGroupAreas, 
        int maxPageNumber, 
        boolean preserveSectionBounds)
    throws EngineException
    {

        if (viewState.prev.index != ViewState.NO_INDEX)
        {
            m_previous = new ScopeCursor(m_engine);

            int saveCount = viewState.prev.index;

            // The previous cursor's COUNT_IN_SCOPE is recordIndex itself, one less than the
            // current record's count.
            setCountInScope(viewState.recordIndex,m_previous);

            com.jalrolor.reports.print.debug.Assert.isTrue(
                m_engine.seek(
                    saveCount, m_previous, false, -1, true, null) == viewState.prev.index); 

            // Levels left by the seek are overwritten by the stored ones, so the restored cursor
            // matches what captureState saw.
            applyPosition(m_previous, viewState.prev);
            m_previous.getIndex(); 
            m_previous.setSortDirection(viewState.prev.direction);
            setFormattedLabel(m_previous);
        }
        else
        {
            m_previous = null;
        }

        int saveCount = viewState.current.index;

        m_scope = new ScopeCursor(m_engine);

        // The current cursor starts as a copy of a previous cursor that is not at its end;
        // otherwise it stays fresh.
        if (m_previous != null && !m_previous.isAtEnd())
        {
            m_scope.copyFrom(m_previous, true);
        }

        // Without a stored current index there can be no stored previous one either. The current
        // cursor is then sought from index 0 with the seek's third argument true, the same flag
        // used wherever no index is stored.
        if (viewState.current.index == ViewState.NO_INDEX)
        {
            com.jalrolor.reports.print.debug.Assert.isTrue(viewState.prev.index == ViewState.NO_INDEX);
            saveCount = 0;
        }

        setCountInScope(viewState.recordIndex + 1, m_scope); 


        int index = m_engine.seek(
            saveCount,
            m_scope,
            viewState.current.index == ViewState.NO_INDEX,
            -1,
            true,
            null);

        com.jalrolor.reports.print.debug.Assert.isTrue(viewState.current.index == ViewState.NO_INDEX || index == viewState.current.index);

        // A current cursor that ended up at its end is only accepted when no next index was
        // stored.
        com.jalrolor.reports.print.debug.Assert.isTrue (
            !m_scope.isAtEnd() ||
            viewState.next.index == ViewState.NO_INDEX);


        if (viewState.current.index != ViewState.NO_INDEX)
        {
            applyPosition(m_scope, viewState.current); 
            m_scope.setSortDirection(viewState.current.direction);
        }


        // From here saveCount holds the current cursor's index and is turned into the next
        // cursor's starting index.
        saveCount = m_scope.getIndex();



        setFormattedLabel ( m_scope );


        boolean needEnd = false;

        // The next cursor is only rebuilt while the current one has a record.
        if ( !m_scope.isAtEnd())
        {
            m_next = new ScopeCursor(m_engine);
            if (m_scope != null && !m_scope.isAtEnd())
            {
                m_next.copyFrom(m_scope, false);
            }

            // With no stored next index, next normally starts one past the current index. Only
            // when no current index was stored either, needsBeforeGroupAreas is set, and the
            // current cursor opens a group at level maxPageNumber or shallower that it does not
            // also close at such a level, does next start from getEndPage and set needEnd.
            // Example: start level 1, maxPageNumber 2 and no end level take the getEndPage path,
            // while start level 3 takes ++saveCount.
            if (viewState.next.index == ViewState.NO_INDEX)
            {
                if (viewState.current.index != ViewState.NO_INDEX || 
                    !needsBeforeGroupAreas ||
                    !m_scope.hasStartLevel() ||
                    m_scope.getStartLevel() > maxPageNumber ||
                    (m_scope.hasEndLevel() && m_scope.getEndLevel() <= maxPageNumber))
                {
                    ++saveCount;
                }
                else
                {
                    saveCount = getEndPage(saveCount,maxPageNumber);
                    needEnd = true;
                }
            }
            else
            {
                saveCount = viewState.next.index;
            }

            // The next cursor's count is one ahead of the current one's, which is recordIndex + 1.
            setCountInScope(viewState.recordIndex + 2, m_next);

            index = m_engine.seek(
                saveCount, 
                m_next, 
                viewState.next.index == ViewState.NO_INDEX, 
                -1, 
                true,
                null);

            com.jalrolor.reports.print.debug.Assert.isTrue(viewState.next.index == ViewState.NO_INDEX || index == viewState.next.index);

            // With needEnd the next cursor takes the current cursor's end level as its start
            // level; here this runs before updateScopeEndLevel below.
            if (needEnd)
            {
                if(m_scope != null)
                {
                    carryEndLevelToNext();
                }
            }

            // A derived next cursor closes the current scope through updateScopeEndLevel, while a
            // stored one gets its saved levels back unchanged.
            if (viewState.next.index == ViewState.NO_INDEX)
            {
                updateScopeEndLevel();
            }
            else
            {
                applyPosition(m_next, viewState.next);
                m_next.setSortDirection(viewState.next.direction);
            }

            setFormattedLabel(m_next);
        }

        // On the needEnd path the record index is reset to the current cursor's index, so the
        // count in scope follows the cursor rather than the saved recordIndex.
        if (needEnd)
        {
            com.jalrolor.reports.print.debug.Assert.isTrue(m_scope != null);
            m_recordIndex = m_scope.getIndex();
            setCountInScope(m_recordIndex + 1,null);
        }
        else
        {
            m_recordIndex = viewState.recordIndex;
            setCountInScope(m_recordIndex + 1,null);
        }


        m_groupIndex = viewState.groupIndex;
        setGroupNumber(m_groupIndex + 1);
        setPageNumber(viewState.pageNumber);


        // pageNumber is read here as a group level: captureState saves getPageNumber(), which
        // expandScope sets to its level, so a flagged state re-expands the current cursor over
        // that group, and a page number of 0 skips this.
        if (viewState.flagged)
        {
            if (m_scope != null)
            {
                if (viewState.pageNumber > 0)
                {
                    saveCount = m_scope.getGroupIndex(viewState.pageNumber);
                    expandScope(viewState.pageNumber,saveCount); 
                }
            }
        }

        // These flags are recomputed from the rebuilt window; IS_FLAGGED is written false whatever
        // viewState.flagged holds.
        setBoolField(SpecialFieldKind.ON_FIRST_RECORD,hasNoPrevious(), null); 
        setBoolField(SpecialFieldKind.ON_LAST_RECORD,isNextEmpty(), null);
        setBoolField(SpecialFieldKind.IS_FLAGGED,false, null);
        setNumberField(SpecialFieldKind.PAGE_OFFSET, getPageOffset(), null); 
        
        if ( ! preserveSectionBounds )
        {
            m_engine.clearSectionBounds();
            m_engine.setSectionBounds(sb);
        }
        

    }

    /**
     * Records each non-null cursor's index, levels and direction; record index, group index and
     * page number are taken only when a current cursor exists. While the alternate scope is active
     * the current Position still comes from m_scope, and flagged tells applyState to expand it
     * again.
     */
    public ViewState captureState()
    {
        ViewState state = new ViewState();

        if (m_previous != null)
        {
            state.prev.index = m_previous.getIndex();
            state.prev.flag = m_previous.hasStartLevel();
            state.prev.offset = m_previous.getStartLevel();
            state.prev.flag2 = m_previous.hasEndLevel();
            state.prev.level = m_previous.getEndLevel();
            state.prev.direction = m_previous.getSortDirection();
        }

        if (m_scope != null)
        {
            state.current.index = m_scope.getIndex();
            state.current.flag = m_scope.hasStartLevel();
            state.current.offset = m_scope.getStartLevel();
            state.current.flag2 = m_scope.hasEndLevel();
            state.current.level = m_scope.getEndLevel();
            state.recordIndex = m_recordIndex;
            state.groupIndex = m_groupIndex;
            state.current.direction = m_scope.getSortDirection();
            state.pageNumber = getPageNumber();
        }

        if (m_next != null)
        {
            state.next.index = m_next.getIndex();
            state.next.flag = m_next.hasStartLevel();
            state.next.offset = m_next.getStartLevel();
            state.next.flag2 = m_next.hasEndLevel();
            state.next.level = m_next.getEndLevel();
            state.next.direction = m_next.getSortDirection();
        }

        state.flagged = m_useAltScope;

        return state;
    }



    private FormulaContext getFormulaContext()
    {
        return m_engine.getFormulaContext();
    }

    public CrystalValue evaluatePrevious(
        BaseFieldDef ita) throws CrosstabValueException
    {
        return evaluateIn( ita, m_previous );
    }

    /**
     * While an expanded group is active, current values come from the alternate cursor.
     */
    public CrystalValue evaluate(
        BaseFieldDef ita) throws CrosstabValueException
    {
        if ( m_useAltScope )
        {
            return evaluateIn( ita, m_altScope );
        }

        return evaluateIn( ita, m_scope );
    }

    public CrystalValue evaluateNext(
        BaseFieldDef ita) throws CrosstabValueException
    {
        // Fields marked as next-restricted must not be read from the next record.
        com.jalrolor.reports.print.debug.Assert.isTrue(!ita.isNextRestricted());

        return evaluateIn( ita, m_next );
    }

    /**
     * Engine fields are answered by the engine whichever cursor is asked for, group-tree fields
     * only for the current or alternate cursor, and everything else by the cursor itself; a null
     * cursor gives null.
     */
    private CrystalValue evaluateIn(
        BaseFieldDef ita,
        ScopeCursor scp) throws CrosstabValueException
    {
        if (ita.isEngineField())
        {
            return m_engine.evaluateField( ita );
        }

        if( ita instanceof GroupTreeField )
        {

            com.jalrolor.reports.print.debug.Assert.isTrue( scp == m_scope || (m_useAltScope && scp == m_altScope) );

            CrystalValue value = null;

            if( m_groupTree != null )
            {
                value = m_groupTree.getValue( ita );
            }

            // With no tree value, a field that has a default gets the default for its value type;
            // otherwise null is returned.
            if( value == null && ita.hasDefaultValue() )
            {
                value = CrystalValue.GetDefaultValueForType( ita.getValueType() );
            }
            return value;
        }


        if( scp != null )
        {
            // the previous record is evaluated with its own lookup context
            if (scp == m_previous )
            {
                if (m_formulaLookup == null)
                {
                    m_formulaLookup = new ScopeLookup();
                }

                // Passing the lookup rather than this makes formulas referenced by the field
                // resolve against the previous record too.
                return scp.evaluate(ita,false,m_formulaLookup);
            }
            else if( scp != null ) 
            {
                // The provider passed here is this evaluator, whose evaluateFormula reads the
                // current or alternate cursor.
                return scp.evaluate(ita,false, this);
            }
        }

        return null;
    }

    public ReportOptions getReportOptions()
    {
        return m_engine.getReportOptions();
    }




    public void setSection( Sections.SectionBounds bounds )
    {
        m_engine.setSectionBounds(bounds);
    }



    public boolean isFlagged()
    {
        return m_isFlagged;
    }

    /**
     * IS_FLAGGED is only written when the flag actually changes.
     */
    void setFlagged(boolean flag_)
    {
        if (flag_ != this.m_isFlagged)
        {
            setBoolField(SpecialFieldKind.IS_FLAGGED,flag_,  null);
        }

        this.m_isFlagged = flag_;
    }

    public boolean hasNoPrevious()
    {
        return ( m_previous == null );
    }

    public boolean isNextEmpty()
    {
        return ( m_next == null || m_next.isAtEnd());
    }

    /**
     * Returns 0 when the engine has no page state.
     */
    public int getPageOffset()
    {
        PageInfo pgInfo;

        if( (pgInfo = (PageInfo) m_engine.getPageState()) == null )
        {
            return 0;
        }

        return pgInfo.getPageOffset();
    }

    public DateTimeValue getCurrentDateTime()
    {
        return this.m_engine.getPrintInfo().getPrintDateTime();
    }


    /**
     * A null target means the active cursor, the alternate one while expanded; when that is null
     * as well, the value is dropped.
     */
    public void storeValue
    (
        BaseFieldDef def,
        CrystalValue value,
        ScopeCursor targetScope
    )
    {
        if (targetScope == null)
        {
            targetScope = m_useAltScope ? m_altScope : m_scope;
        }

        if (targetScope != null)
        {
            targetScope.storeValue(def,value);
        }
    }

    // Shifts previous, current and next one record forward and reloads the next cursor.
    void moveNext(boolean needsBeforeGroupAreas, int maxPageNumber) throws EngineException
    {
        // An expanded group is folded back into the current cursor before shifting, so the window
        // moves on from where the alternate cursor stands; the dirty flag is cleared with it.
        if (m_useAltScope)
        {
            m_scope.copyFrom(m_altScope, true);
            m_useAltScope = false;
            m_needsFullUpdate = false;
        }

        // Read before the rotation, because m_previous is replaced just below.
        boolean wasFirst = hasNoPrevious();

        // The rotation reuses the old previous cursor object as the new next cursor; only a move
        // made with no previous cursor creates a new one below.
        ScopeCursor oldPrevious = m_previous;
        m_previous = m_scope;
        m_scope = m_next;
        m_next = oldPrevious;

        m_recordIndex++;

        if (m_next == null)
        {
            m_next = new ScopeCursor(m_engine);
        }

        // Level flags left over from the cursor's earlier role are cleared before it is sought
        // again.
        m_next.setHasStartLevel(false);
        m_next.setHasEndLevel(false);

        if (m_scope == null)
        {
            return;
        }

        // Once the new current cursor is at its end there is no next record, and none of the
        // special fields below are updated.
        if (m_scope.isAtEnd())
        {
            m_next = null;
            return;
        }

        m_scope.copyFrom(m_previous, true);

        // A start level on the new current record means a new group begins here, so the group
        // index goes up; e.g. group index 2 becomes 3 and GROUP_NUMBER is stored as 4.
        if (m_scope.hasStartLevel())
        {
            m_groupIndex++;
        }

        setGroupNumber(m_groupIndex + 1);

        m_next.copyFrom(m_scope, false);

        int nextIndex = m_scope.getIndex() + 1;
        boolean needEnd = false;

        // Same test as in applyState: when the current record opens a group at level maxPageNumber
        // or shallower that it does not close at such a level, the next cursor is sought from the
        // last index of that group. Example: scope index 10 in a section with first index 10 and
        // count 4 seeks from 13.
        if (needsBeforeGroupAreas &&
            m_scope.hasStartLevel() &&
            m_scope.getStartLevel() <= maxPageNumber &&
            (!m_scope.hasEndLevel() || m_scope.getEndLevel() > maxPageNumber))
        {
            nextIndex = getEndPage(m_scope.getIndex(), maxPageNumber);
            needEnd = true;
        }

        setCountInScope(m_recordIndex + 2, m_next);

        m_engine.seek(nextIndex, m_next, true, -1, true, null);

        // Runs after the seek so it can compare the current cursor's levels with the next cursor's
        // new start level.
        updateScopeEndLevel();

        // The first-record flag only needs clearing on the first move, and the last-record flag
        // only needs setting once the next cursor runs out.
        if (wasFirst)
        {
            setBoolField(SpecialFieldKind.ON_FIRST_RECORD, false, null);
        }

        if (isNextEmpty())
        {
            setBoolField(SpecialFieldKind.ON_LAST_RECORD, true, null);
        }

        setFormattedLabel(m_next);
        syncScopeFlags();

        // With before-group areas, the record index follows the cursor index rather than the plain
        // increment above.
        if (needsBeforeGroupAreas)
        {
            m_recordIndex = m_scope.getIndex();
        }

        // Runs after updateScopeEndLevel, so the next cursor starts at the end level just given to
        // the current one.
        if (needEnd && !m_next.isAtEnd())
        {
            carryEndLevelToNext();
        }

        // The current cursor's count is written last, from the final record index.
        setCountInScope(m_recordIndex + 1, null);
    }

    /**
     * 0 is returned when there is no current cursor.
     */
    public int getStartPageOrZero()
    {
        return m_scope != null ? m_scope.getIndex() : 0;
    }

    /**
     * Takes the active cursor's group path, which must exist; a path deeper than level_ is cut
     * down to that level, and a level_ deeper than the path is not expected.
     */
    GroupPath getGroupPath(int level_)
    {
        GroupPath path = (m_useAltScope ? m_altScope : m_scope).getGroupPath();

        if (path == null)
        {
            return null;
        }


        if (level_ != path.getGroupLevel())
        {
            com.jalrolor.reports.print.debug.Assert.isTrue( level_ < path.getGroupLevel() );
            path = path.getLevelGroupPath( level_ );
        }

        return path;
    }


    /**
     * Looks up the special field and stores it only when defined and in use by the formula
     * context, so callers can set fields freely; a null target means the active cursor.
     */
    private void setNumberField(SpecialFieldKind field,int value_, ScopeCursor targetScope)
    {
        SpecialFieldDef ita;
        
        if( 
            (ita = getFormulaContext().getSpecialFields() . find(field))
        ==  null 
        )
        { 
            return;
        }
        
        if( ! getFormulaContext().isInUse(ita) )
        {
            return;
        }
        
        storeValue(ita,NumberValue.fromLong(value_),targetScope);
    }
    
    /**
     * Same lookup as setNumberField, storing a boolean value.
     */
    private void setBoolField(SpecialFieldKind field,boolean value_, ScopeCursor targetScope)
    {
        SpecialFieldDef ita;
        
        if( 
            (ita = getFormulaContext().getSpecialFields() . find(field))
        ==  null 
        )
        { 
            return;
        }
        
        if( ! getFormulaContext().isInUse(ita) )
        {
            return;
        }
        
        storeValue(ita,BooleanValue.fromBoolean(value_),targetScope);
    }
    
    void setRecordNumber(int value_)
    {
        setNumberField(SpecialFieldKind.RECORD_NUMBER,value_,null);
    }

    void setGroupNumber(int value_)
    {
        setNumberField(SpecialFieldKind.GROUP_NUMBER,value_,null);
    }


    /**
     * A null targeCursor writes to the active cursor; applyState and moveNext pass the previous or
     * next cursor to give each its own count.
     */
    void setCountInScope(int value_, ScopeCursor targeCursor)
    {
        setNumberField(SpecialFieldKind.COUNT_IN_SCOPE,value_,targeCursor);
    }

    void setPrintPage(int value_)
    {
        setNumberField(SpecialFieldKind.PRINT_PAGE,value_,null);
    }

    /**
     * The label depends only on the formula context's locale, not on the cursor, and is stored
     * into the given cursor, or the active one when null.
     */
    private void setFormattedLabel(ScopeCursor scp)
    {
        SpecialFieldDef ita;
        FormulaContext context;
        String value;
        
        

        context = getFormulaContext();


        if( 
            (ita = context.getSpecialFields() . find(SpecialFieldKind.FORMATTED_LABEL))
        ==  null 
        )

        { 
            return;
        }

        if( ! getFormulaContext().isInUse(ita) )
        {
            return;
        }
        
        value = com.jalrolor.reports.print.StringUtil2
            .toDisplayString
        (
            context.getLocale()
        );


        storeValue( ita, StringValue.fromString(value), scp );
    }

    /**
     * Holds whatever applyState restores or expandScope sets, where expandScope passes its group
     * level; captureState saves it.
     */
    private int m_pageNumber = 0;

    private void setPageNumber(int value_)
    {
        this.m_pageNumber = value_;
    }
    
    private int getPageNumber()
    {
        return this.m_pageNumber;
    }
    
    /**
     * PAGE_COUNT receives number whenever it is in use; PAGE_N_OF_M is only written when total is
     * not negative.
     */
    void setPageNumberText(
        int number,
        int total)
    {
        SpecialFieldDef ita;
        
        setNumberField(SpecialFieldKind.PAGE_COUNT,number,null);

        
        if (total >= 0)
        {
            FormulaContext context;
            String value;

            context = getFormulaContext();

            if( 
                (ita = context.getSpecialFields() . find(SpecialFieldKind.PAGE_N_OF_M))
            ==  null 
            )
            { 
                return;
            }

            if( ! context.isInUse(ita) )
            {
                return;
            }

            // A negative number selects the single-value "PageN" message with total; otherwise
            // "PageNofM" gets total then number as its arguments, e.g. number 5 and total 2 pass 2
            // and 5.
            if (number < 0)
            {
                value = MessageBundle
                    .getInstance(context.getLocale())
                .getMessage("PageN",total);
            }
            else
            {
            value = MessageBundle
                .getInstance(context.getLocale())
                .formatMessage("PageNofM",new Object[] { new Integer( total ), new Integer( number ) } );
            }

            this.storeValue(ita,StringValue.fromString(value),null);
        }
    }
 

    public EngineContext getEngine()
    {
        return m_engine;
    }


    /**
     * True when the current cursor is at its end and either stands at index 0 or has no
     * neighbours; m_scope must be non-null.
     */
    public boolean isEmptyScope()
    {
        return 
            (
                (m_scope.getIndex() == 0 || (m_previous == null && m_next == null))
            &&  m_scope.isAtEnd()
            );
        
    }


    



    /**
     * Returns null when there is no current record; otherwise the engine opens a reader starting
     * at the current cursor's index, with this evaluator as the value source.
     */
    com.jalrolor.reports.data.FieldReader openFieldReader
    (
        CrosstabDefinition xtd,
        PrintOptions compositeQuery
    ) throws CrosstabValueException
    {
        if (isScopeEmpty())
        {
            return null;
        }

        int startPage = getStartPageOrZero();

        return m_engine.openFieldReader(
            startPage,
            xtd,
            this,
            compositeQuery);
    }


    com.jalrolor.reports.data.FieldReader openDataSource( GridDimensionOwner ownerDefinition )
        throws CrosstabValueException
    {
        return m_engine.openDataSource(this,ownerDefinition);
    }



    GroupTree getGroupTree()
    {
        return m_groupTree;
    }

    void setGroupTree(GroupTree tree)
    {
        this.m_groupTree = tree;
    }

    /**
     * Does nothing without a group tree.
     */
    void syncScopeFlags() throws EngineException
    {
        if (m_groupTree != null)
        {
            m_groupTree.update(this);
        }
    }

    ArrayList getGroupNodes()
    {
        return m_groupTree != null ? m_groupTree.getNodes() : null;
    }

    /**
     * Compares the active cursor's value with the previous record's: false with no previous
     * record, true when both are null, and a CrosstabValueException is rethrown as
     * EngineException.
     */
    public boolean valuesEqual(BaseFieldDef itb)
        throws EngineException
    {
        if (m_previous == null)
        {
            return false;
        }

        try
        {
            CrystalValue v1 = evaluate(itb);
            CrystalValue v2 = evaluatePrevious(itb);

            if ((v1 == null) != (v2 == null))
            {
                return false;
            }

            if (v1 != null && ! v1.equals(v2))
            {
                return false;
            }

            return true;
        }
        catch (CrosstabValueException xc)
        {
            throw new EngineException( xc );
        }
    }

     /**
      * These four accessors read the current cursor's level state directly, need m_scope non-null
      * and ignore the alternate cursor.
      */
     public boolean isScopeGroup()
     {
         
         return m_scope.hasStartLevel();
     }

    public int getScopeStart()
    {
        return m_scope.getStartLevel();
    }

    public boolean isScopeRepeating()
    {
        return m_scope.hasEndLevel();
    }

    public int getScopeEnd()
    {
        return m_scope.getEndLevel();
    }

    Sections.SectionBounds getSectionFor( Sections.SectionBounds.Key key )
    {
        return m_engine.getSectionBounds(key);
    }

    public boolean isScopeEmpty()
    {
        return m_scope == null ? true : m_scope.isAtEnd();
    }


    /**
     * Gives the first index of the group section at groupLevel that contains position, or position
     * itself when no section is found.
     */
    int getStartPage(int position,int groupLevel)
    {
        com.jalrolor.reports.data.GroupSection section = 
            m_engine.getGroupSection(groupLevel,position);
        return section != null ? section.getFirstIndex(true) :  
            position;
    }

    /**
     * Gives the last index of that section, first index plus count minus one, e.g. first index 10
     * and count 4 give 13; with no section, position itself.
     */
    int getEndPage(int position,int groupLevel)
    {
        com.jalrolor.reports.data.GroupSection section = 
            m_engine.getGroupSection(groupLevel,position);
        return section != null ? section.getFirstIndex(true) + section.getCount() - 1 : 
            position;
    }


    /**
     * Lets the next cursor start a group at the level where the current one ends; nothing happens
     * when the current one has no end level.
     */
    private void carryEndLevelToNext()
    {
        if( m_scope.hasEndLevel() )
        {
            int savePos = m_scope.getEndLevel();
            m_next.setHasStartLevel(true);
            m_next.setStartLevel( savePos );
        }
    }

    // Closes the current scope at the level where the next one starts.
    private void updateScopeEndLevel()
    {
        // When there is no next record, the current scope closes at the engine's current group
        // level, or at level 0 if the formula context ignores group levels.
        if (m_next.isAtEnd())
        {
            m_scope.setHasEndLevel(true);

                   
            if( ! getFormulaContext().isGroupLevelIgnored() )
            {
                int i = m_engine.getCurrentGroupLevel();
                m_scope.setEndLevel(i);
            }
            else
            {
                m_scope.setEndLevel(0);
            }
        }
        else if ( m_next.hasStartLevel())
        {
            // When the next record opens a group, the current end level becomes the smaller of its
            // own and the next start level, e.g. end 3 and next start 1 give 1, while end 1 and
            // next start 2 keep 1. A next record without a start level leaves it unchanged.
            if ( m_scope.hasEndLevel())
            {
                if (m_scope.getEndLevel() > m_next.getStartLevel())
                {
                    m_scope.setEndLevel(m_next.getStartLevel());
                }
            }
            else
            {
                m_scope.setHasEndLevel(true);
                m_scope.setEndLevel(m_next.getStartLevel());
            }
        }
    }

    /**
     * Sort direction is not part of this; callers set it separately.
     */
    void applyPosition(ScopeCursor sc, ViewState.Position p)
    {
        sc.setHasStartLevel(p.flag);
        sc.setStartLevel(p.offset);
        sc.setHasEndLevel(p.flag2);
        sc.setEndLevel(p.level);
    }


    /**
     * Writes to m_scope even while the alternate cursor is active.
     */
    void setScopeBounds(int level, int index)
    {
        if (m_scope != null)
        {
            m_scope.setGroupIndex(level,index);
        }
    }



    /**
     * Levels of 0 or less and a missing current cursor give -1, which evaluateSpecial turns into
     * group number 0.
     */
    int getGroupIndexOf(int groupLevel)
    {
        if (groupLevel <= 0)
        {
            return -1;
        }

        return m_scope != null ? m_scope.getGroupIndex(groupLevel) : -1;
    }

    SortDirection getSortDirection()
    {
        if (m_scope != null)
        {
            return m_scope.getSortDirection();
        }
        return SortDirection.DEFAULT;
    }



    /**
     * Result of computeGroupSpan; the defaults index -1 and count 0 are returned when no group
     * position is found.
     */
    public static class GroupIndex
    {
        public int index = -1;
        public int count = 0;
    }
    
    // Counts the positions of the current group that lie before the next record's position.
    GroupIndex computeGroupSpan(int forGroupLevel)
    {

        GroupIndex gi = new GroupIndex();
        int scopePositionIndex = m_scope.getIndex();

        // A current cursor past the last record has no group section.
        if (scopePositionIndex >= m_engine.getRecordCount())
        {
            return gi;
        }

        com.jalrolor.reports.data.GroupSection section;

        section = m_engine.getGroupSection(forGroupLevel,scopePositionIndex);

        if (section == null)
        {
            return gi;
        }

        // Negative positions return with count left at 0.
        int currentPID = section.getPosition();
        gi.index = currentPID;

        if ( currentPID < 0) 
        {
            return gi;
        }

        // The group index one level up, so the next record only counts when it shares the parent
        // group; level 1 has no parent and both stay 0.
        int groupKey_GroupIndex = 0;
        int nextGroupKey_GroupIndex = 0;

        if (forGroupLevel > 1)
        {
            groupKey_GroupIndex = section.getGroupPath().getGroupIndex(forGroupLevel - 1);
        }

    
        int nextPID = 0;

        if ( m_next != null && !m_next.isAtEnd())
        {
            
            section = m_engine.getGroupSection(forGroupLevel,m_next.getIndex());

            com.jalrolor.reports.print.debug.Assert.isTrue(section != null);

            if (forGroupLevel > 1)
            {
                nextGroupKey_GroupIndex = section.getGroupPath().getGroupIndex(forGroupLevel - 1);
            }

            // nextPID stays 0 when there is no next record or it lies under a different parent, so
            // the count becomes the whole of currentPID.
            if (nextGroupKey_GroupIndex == groupKey_GroupIndex)
            {
                nextPID = section.getPosition();
            }
        }

        int hideCount = 0;

        // Hidden records are subtracted only at the engine's current group level.
        if (m_engine.hasHiddenRecords() && m_engine.getCurrentGroupLevel() == forGroupLevel)
        {
            hideCount = m_engine.getHiddenRecordCount();
        }

        com.jalrolor.reports.print.debug.Assert.isTrue(currentPID >= hideCount);

        currentPID -= hideCount;
        nextPID = nextPID < hideCount ? 0 : nextPID - hideCount;

        // Example: currentPID 7 and nextPID 4 with no hidden records give count 3; with 2 hidden
        // records, 5 minus 2 also gives 3, and a nextPID of 1 is clamped to 0, giving 5.
        gi.count = gi.index >= 0 ? (currentPID - nextPID) : -1;

        return gi;
    }

    /**
     * Set from the seek's change report in expandScope, cleared at the start of expandScope and
     * when moveNext folds the alternate cursor back; isDirty reports it.
     */
    protected boolean m_needsFullUpdate = false;

    boolean isDirty()
    {
        return m_needsFullUpdate;
    }


    /**
     * Finds the group section at level that contains the current index for groupIndex and, when
     * the current record is not already that section's last, points the alternate cursor at the
     * section's last index and makes it active.
     */
    void expandScope(   
        int level, 
        int groupIndex ) throws EngineException
    {
        m_needsFullUpdate = false;
        
        int scopeIndex = m_scope.getIndex();

        com.jalrolor.reports.data.GroupSection section;

        section = m_engine.findGroupSection(
            level,scopeIndex,groupIndex);

        com.jalrolor.reports.print.debug.Assert.isTrue( section != null );


        int newStartPage = section.getFirstIndex(true);
        int newEndPage = newStartPage + section.getCount() - 1;
        // Example: first index 20 and count 5 end at 24; if the current cursor already stands at
        // 24 nothing changes, and the dirty flag stays cleared.
        if ( newEndPage == scopeIndex )
        {
            return;
        }

        if ( m_altScope == null )
        {
            com.jalrolor.reports.print.debug.Assert.isTrue( ! m_useAltScope );
            this.m_altScope = 
            new ScopeCursor ( m_engine );
        }

        // A fresh expansion starts from a cleared copy of the current cursor; if already expanded,
        // the alternate cursor is sought again from where it stands.
        if ( ! m_useAltScope )
        {
            this.m_altScope.clear();
            this.m_altScope.copyFrom(this.m_scope, true);
            m_useAltScope = true;
        }


            com.jalrolor.reports.print.util.BooleanHolder changed= new com.jalrolor.reports.print.util.BooleanHolder(false);

            // newStartPage is passed to the seek along with the target, and the holder reports
            // whether the seek changed anything, which becomes the dirty flag.
            m_engine.seek(
                newEndPage, 
                this.m_altScope, 
                true, 
                newStartPage, 
                false, 
                changed );
            
            this.m_needsFullUpdate = changed.get();
        
        // Group index and page number are recorded after the seek; the page number receives the
        // level, which captureState later saves.
        setScopeBounds(level,groupIndex);
        setPageNumber(level);


                
    }
    
    
    /**
     * Returns the page index of the group section at groupLevel that contains the active cursor's
     * index, or 0 when there is no cursor. Returns -1 when the level is 0 or less, the formula
     * context has no group at groupLevel - 1, that group is not paged by group, or no section is
     * found.
     */
    int getGroupPageIndex(int groupLevel)
    {
        if( groupLevel <= 0 )
        {
            return -1;
        }
        GroupDefinitions.Group group; 

        // Formula context groups are zero-based while group levels start at 1.
        if ( ( group = m_engine.getFormulaContext()
            . getGroup( groupLevel - 1 )
        ) == null 
        )
        {
            return -1;
        }
        
        if (!group.isPagedByGroup())
        {
            return -1;
        }
        
        int pos = 0;
        ScopeCursor sc = this.m_useAltScope ? this.m_altScope : this.m_scope;
        if (sc != null)
        {

            pos = sc.getIndex();

        }
        
        com.jalrolor.reports.data.GroupSection section = 
            m_engine.getGroupSection(groupLevel,pos);
        
        if(section != null)
        {
            return section.getPageIndex();
        }
        else
        {
            return -1;
        }
    }

    /**
     * Group number fields give getGroupIndexOf plus one, and group page number fields give the
     * page index unchanged, so -1 is possible; any other special field asserts and yields null.
     */
    public CrystalValue evaluateSpecial(com.jalrolor.reports.crosstab.fields.special.SpecialField sf)
    {
        CrystalValue result;

        if (sf instanceof com.jalrolor.reports.crosstab.fields.special.GroupNumberField)
        {
            result = NumberValue.fromLong(getGroupIndexOf(
                ((com.jalrolor.reports.crosstab.fields.special.GroupNumberField)sf).getGroupLevel()) + 1);
        }
        else if (sf instanceof com.jalrolor.reports.crosstab.fields.special.GroupPageNumberField)
        {
            result = NumberValue.fromLong( getGroupPageIndex(
                ((com.jalrolor.reports.crosstab.fields.special.GroupPageNumberField)sf).getLevel() ) );
        }
        else
        {
            com.jalrolor.reports.print.debug.Assert.isTrue(false); 
            result = null;
        }

        return result;
    }


	/**
	 * Special fields go to evaluateSpecial and other field definitions to the active cursor
	 * through evaluate, with CrosstabValueException wrapped as FormulaException; a field of
	 * unknown value type, or any other kind of formula, asserts and yields null.
	 */
	public FormulaValue evaluateFormula( FormulaField ita ) throws FormulaException {
		if (ita instanceof com.jalrolor.reports.crosstab.fields.special.SpecialField) {
			return (FormulaValue) evaluateSpecial((com.jalrolor.reports.crosstab.fields.special.SpecialField) ita);
		} else if (ita instanceof BaseFieldDef) {
			if (ita.getFormulaValueType() == FormulaValueType.unknown) {
				com.jalrolor.reports.print.debug.Assert.isTrue(false);
				return null;
			}

			try {
				return (FormulaValue) evaluate((BaseFieldDef) ita);
			} catch (CrosstabValueException e) {
				throw new FormulaException(e);
			}
		} else {
			com.jalrolor.reports.print.debug.Assert.isTrue(false);
			return null;
		}
	}

	/**
	 * Same checks as evaluateFormula, but reads the previous record through evaluatePrevious.
	 */
	public FormulaValue evaluateMain( FormulaField ita ) throws FormulaException {
		if (ita instanceof BaseFieldDef) {
			if (ita.getFormulaValueType() == FormulaValueType.unknown) {
				com.jalrolor.reports.print.debug.Assert.isTrue(false);
				return null;
			}

			try {
				return (FormulaValue) evaluatePrevious((BaseFieldDef) ita);
			} catch (CrosstabValueException e) {
				throw new FormulaException(e);
			}
		} else {
			com.jalrolor.reports.print.debug.Assert.isTrue(false);
			return null;
		}
	}

	/**
	 * Same checks again, reading the next record through evaluateNext, which also asserts the
	 * field is not next-restricted.
	 */
	public FormulaValue evaluateSecondary( FormulaField ita ) throws FormulaException {
		if (ita instanceof BaseFieldDef) {
			if (ita.getFormulaValueType() == FormulaValueType.unknown) {
				com.jalrolor.reports.print.debug.Assert.isTrue(false);
				return null;
			}

			try {
				return (FormulaValue) evaluateNext((BaseFieldDef) ita);
			} catch (CrosstabValueException e) {
				throw new FormulaException(e);
			}
		} else {
			com.jalrolor.reports.print.debug.Assert.isTrue(false);
			return null;
		}
	}


    
    // Resolves formula references against the previous record.
    private class ScopeLookup implements FormulaValueProvider
    {
        /**
         * Passes itself as provider, so references inside the formula also resolve against the
         * previous record; a CrosstabValueException becomes a FormulaException.
         */
        public FormulaValue evaluateFormula( FormulaField formula_ ) throws FormulaException
        {
            try
            {
                return 
                    (FormulaValue)
                    m_previous.evaluate( 
                        (BaseFieldDef)formula_,
                        false, 
                        this );
            }
            catch ( CrosstabValueException xe )
            {
                throw new FormulaException(xe);
            }
        }


        public ReportOptions getReportOptions()
        {
            return m_engine.getReportOptions();
        }
        
        public DateTimeValue getCurrentDateTime()
        {
            return m_engine.getPrintInfo().getPrintDateTime();
        }


    }

}
