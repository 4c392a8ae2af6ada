package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ColumnWidths;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.StringUtil;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.flags.ChangeFlag;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FormulaBase;
import com.dranetor.reports.reportdefinition.FormulaHost;
import com.dranetor.reports.reportdefinition.GroupOptions;
import com.jalrolor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.reportdefinition.SpecialVarField;
import com.dranetor.reports.reportdefinition.SpecialVarType;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.HierarchyDetail;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.HierarchyLevel;
import com.dranetor.reports.reportdefinition.formulafunctions.printstate.HierarchyOperand;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.Totaller;

import java.util.ArrayList;

/**
 * Keeps a three-page window (previous, current, next) over the records and exposes it to formulas
 * as their "previous page", "current page" and "next page" values. An optional alt page stands in
 * for the current page while a group is evaluated on its own.
 */
class PageFormulaContext extends FormulaBase implements FormulaHost
{
    /**
     * the owning GridSource
     */
    private final GridSource reportContext;
    private PageListener pageListener = null;

    private PageState previousPage = null;
    private PageState currentPage = null;
    private PageState nextPage = null;
    private PageState altPage = null;
    
    private boolean useAltPage = false;
    private int pageIndex = 0;
    private int groupCount = 0;
    private boolean suppressed = false;
    private LocalFormulaContext localContext = null;
    private int pageNumber = 0;
    
    protected boolean lastCheck=false;

    public PageFormulaContext(GridSource reportContext)
    {
        this.reportContext = reportContext;
        if (reportContext == null)
            throw new NullPointerException();
    }

    PageFormulaContext(PageState current, GridSource reportSource, PageState previous, PageState next)
    {
        this(reportSource);
        currentPage = current;
        previousPage = previous;
        nextPage = next;
    }
    
    /**
     * Restore the PageContext state from a PageSnapshot.
     * @throws DataEngineException 
     */
    public void restoreState(PageSnapshot info, GlobalFormulaState.Snapshot gfstate, boolean canSplit, int splittingSize, boolean setupOnly) throws DataEngineException {

        PageSnapshot.SectionState spprevious = info.previousSection;
        PageSnapshot.SectionState spcurrent = info.currentSection;
        PageSnapshot.SectionState spnext = info.nextSection;
        
        // we may have no previous section
        if (spprevious.pageIndex != -1) {
            previousPage = new PageState(reportContext);
            int prevEnd = spprevious.pageIndex;
            // The page number field is written into previousPage, one less than the current page's
            // info.index + 1, before that page is evaluated. This lets formulas on that page see
            // their own page number.
            setPageField(info.index, previousPage);
            int previousEnd = reportContext.evaluatePage(prevEnd, previousPage, false, -1, true, null);
            CrystalAssert.check(previousEnd == spprevious.pageIndex);
            applySection(previousPage, spprevious);
            previousPage.getEndRecord();
            previousPage.setSectionRange(spprevious.sectionRange);
           putLocaleField(previousPage);
        }

        int startPage = spcurrent.pageIndex;
        currentPage = new PageState(reportContext);
        // A page that is not done still carries state that the following page must start from.
        // That is why the copy happens before evaluatePage.
        if ( previousPage != null && !previousPage.isDone() ) {
            // inherit leftovers from previous pass
            currentPage.copyFrom(previousPage, true);
        }
        // -1 means the snapshot has no current section. That can only happen when there is no
        // previous one either, so evaluation starts from record 0 as a fresh page.
        if ( spcurrent.pageIndex == -1 ) {
            CrystalAssert.check( spprevious.pageIndex == -1 );
            startPage = 0;
        }
        setPageField(info.index + 1, currentPage);
        // Only an unsaved (-1) section is evaluated freshly. A saved one must end exactly on its
        // stored index, which the assertion checks.
        int currentEnd = reportContext.evaluatePage(startPage, currentPage, spcurrent.pageIndex==-1, -1, true, null);
        boolean fixAltPage = false;
        CrystalAssert.check( spcurrent.pageIndex==-1 || currentEnd==spcurrent.pageIndex);
        CrystalAssert.check( currentPage.isDone()==false || spnext.pageIndex==-1);
        
        if ( spcurrent.pageIndex != -1 ) {
            applySection(currentPage, spcurrent);
            currentPage.setSectionRange(spcurrent.sectionRange);
        }

        currentEnd = currentPage.getEndRecord();
        putLocaleField(currentPage);

        if ( !currentPage.isDone() ) {
            nextPage = new PageState(reportContext);
            
            if ( currentPage != null && !currentPage.isDone() ) {
                // inherit leftovers from previous pass
                nextPage.copyFrom(currentPage, false);
            }
            if ( spnext.pageIndex==-1 ) {
                // same rule as advancePage uses for splitting
                if ( spcurrent.pageIndex==-1 && canSplit && currentPage.isLast() && currentPage.getPosition()<=splittingSize && (!currentPage.isFlagSet() || currentPage.getLineNumber()>splittingSize) ) {
                    // When splitting, the next page starts at the end record of the group that
                    // contains the current end. That group is looked up with splittingSize passed
                    // as the level, not at currentEnd + 1.
                    currentEnd = getGroupEndRecord(currentEnd, splittingSize);
                    fixAltPage = true;
                } else {
                    // Without a saved next index, start one record past the current end so the
                    // next evaluation cannot return the same page.
                    currentEnd++; // just to make sure we advance
                }
            } else {
                currentEnd = spnext.pageIndex;
            }

            setPageField(info.index+2, nextPage);
            int nextEnd = reportContext.evaluatePage(currentEnd, nextPage, spnext.pageIndex==-1, -1, true, null);
            CrystalAssert.check( spnext.pageIndex==-1 || nextEnd==spnext.pageIndex);
            // fixupAlt reads currentPage's flag and nextPage's position, so it must run after
            // nextPage has been evaluated.
            if ( fixAltPage && currentPage!=null ) {
                fixupAlt();
            }
            
            // A freshly evaluated next page decides the current page's flags. A saved one has its
            // stored flags applied instead.
            if ( spnext.pageIndex==-1 ) {
                updateNextFlags();
            } else {
                applySection(nextPage, spnext);
                nextPage.setSectionRange(spnext.sectionRange);
            }
            putLocaleField(nextPage);
        }

        // After a split the page index follows the current end record rather than the snapshot
        // index. This matches advancePage when canSplit is set.
        if ( fixAltPage ) {
            CrystalAssert.check(currentPage!=null);
            pageIndex = currentPage.getEndRecord();
            setPageField(pageIndex+1, null);
        } else {
            pageIndex = info.index;
            setPageField(pageIndex+1, null);
        }
        groupCount = info.groupCount;
        setGroupCountField(groupCount+1);

        setPageNumber(info.pageNumber);
        
        // A page number of 0 never starts an alt page. Otherwise it is used as the group level
        // passed to startAltPage.
        if ( info.usesAlt && currentPage!=null && info.pageNumber > 0 ) {
            int offset = currentPage.getOffset(info.pageNumber);
            startAltPage(info.pageNumber, offset);
        }
        
        putBoolField(SpecialVarType.ON_FIRST_PAGE, hasNoPrevious(), null);
        putBoolField(SpecialVarType.ON_LAST_PAGE, hasNoNext(), null);
        putBoolField(SpecialVarType.SUPPRESSED, false, null);
        putIntField(SpecialVarType.TOTAL_PAGES, getTotalPages(), null);
        
        // With setupOnly, the page window is rebuilt but the while-printing pass and the layout
        // state are left untouched.
        if ( !setupOnly ) {
            // only evaluate when we're not just setting up
            reportContext.startWhilePrinting();
            reportContext.setLayoutState(gfstate);
        }
    }


    /**
     * Save the PageContext state.
     */
    public PageSnapshot saveState()
    {
        // Sections for missing pages keep pageIndex UNSET (-1). restoreState treats that value as
        // "absent" for each slot.
        PageSnapshot info = new PageSnapshot();
        if ( previousPage!=null ) {
            info.previousSection.pageIndex = previousPage.getEndRecord();
            info.previousSection.isLast = previousPage.isLast();
            info.previousSection.position = previousPage.getPosition();
            info.previousSection.flagSet = previousPage.isFlagSet();
            info.previousSection.lineNumber = previousPage.getLineNumber();
            info.previousSection.sectionRange = previousPage.getSectionRange();
        }
        if ( currentPage!=null ) {
            info.currentSection.pageIndex = currentPage.getEndRecord();
            info.currentSection.isLast = currentPage.isLast();
            info.currentSection.position = currentPage.getPosition();
            info.currentSection.flagSet = currentPage.isFlagSet();
            info.currentSection.lineNumber = currentPage.getLineNumber();
            // index, groupCount and pageNumber are saved only when a current page exists.
            // Otherwise they stay 0.
            info.index = pageIndex;
            info.groupCount = groupCount;
            info.currentSection.sectionRange = currentPage.getSectionRange();
            info.pageNumber = getPageNumber();
        }
        if ( nextPage!=null ) {
            info.nextSection.pageIndex = nextPage.getEndRecord();
            info.nextSection.isLast = nextPage.isLast();
            info.nextSection.position = nextPage.getPosition();
            info.nextSection.flagSet = nextPage.isFlagSet();
            info.nextSection.lineNumber = nextPage.getLineNumber();
            info.nextSection.sectionRange = nextPage.getSectionRange();
        }
        info.usesAlt = useAltPage;
        return info;
    }

    private FieldCollection getReport()
    {
        return reportContext.getFieldCollection();
    }

    /**
     * Evaluates the formula with the specified <CODE>name</CODE>
     * with all formula operands set to the "previous page" value.
     * If this cannot be evaluated for some reason,
     * a <CODE>null</CODE> will be returned.
     *
     * @param field the field to evaluate in the previous pass.
     * @return the field result, or a <CODE>null</CODE> on error.
     * @throws ChangeException if the field cannot be evaluated.
     */
    public Value getPreviousValue(FieldDefinition2 field) throws ChangeException {
        return evaluateField(field, previousPage);
    }

    /**
     * Evaluates the formula with the specified
     * <CODE>field</CODE> with all formula operands set to the
     * "current page" value.
     * If this cannot be evaluated for some reason,
     * a <CODE>null</CODE> will be returned.
     *
     * @param field the field to evaluate in the current pass.
     * @return the formula result, or a <CODE>null</CODE> on error.
     * @throws ChangeException if the formula cannot be evaluated.
     */
    public Value getCurrentValue(FieldDefinition2 field) throws ChangeException {
        // if we're using altpage, use the alt page
        if ( useAltPage )
        return evaluateField(field, altPage);
        else
        return evaluateField(field, currentPage);
    }

    /**
     * Evaluates the formula with the specified <CODE>name</CODE>
     * with all formula operands set to the "next page" value.
     * If this cannot be evaluated for some reason,
     * a <CODE>null</CODE> will be returned.
     *
     * @param field the field to evaluate in the next pass.
     * @return the field result, or a <CODE>null</CODE> on error.
     * @throws ChangeException if the field cannot be evaluated.
     */
    public Value getNextValue(FieldDefinition2 field) throws ChangeException {
        // Running totals have no next-page value. Asking for one breaks this assertion.
        CrystalAssert.check(field.isRunningTotal()==false);
        return evaluateField(field, nextPage);
    }

    /**
     * Evaluates the formula with the specified <CODE>name</CODE>
     * against the specified <CODE>PageState</CODE>.
     * @param field the field to evaluate
     * @param page the page to evaluate against
     * @return the field value
     * @throws ChangeException if the field cannot be evaluated.
     */
    private Value evaluateField(FieldDefinition2 field, PageState page) throws ChangeException {
        // Checked in order: direct evaluation first, then text objects (listener, then saved last
        // value), then evaluation against the given page. A null page gives null.
        if ( field.isEvaluatedDirectly() ) {
            return reportContext.evaluateDirect(field);
        } else if ( field instanceof TextObject ) {
            // Text objects only have a value for the page being shown, never the previous or next
            // page.
            CrystalAssert.check(page==currentPage || (useAltPage && page==altPage));

            Value content = null;
            if ( pageListener != null ) {
                content = pageListener.getValue(field);
            }

            // if the listener has no value for the field, use its last
            // value from the collection (if available).
            if ( content==null && getReport().getSavedData().isAvailable() ) {
                content = Value.fromValue(field.getLastValue());
            }
            return content;
        } else if ( page!=null ) {
            // Previous-page evaluation uses a separate context so that nested operands also
            // resolve against the previous page instead of the current one.
            if ( page == previousPage ) {
                if ( localContext == null ) {
                    localContext = new LocalFormulaContext();
                }
                return page.evaluate(field, false, localContext);
            } else if ( page!=null ) {
                return page.evaluate(field, false, this);
            }
        }
        return null;
    }

    /*
     * Return the global formula state.
     */
    public FormulaState getGlobalFormulaState() {
        return reportContext.getGlobalFormulaState();
    }
    
    /*
     * Update the layout state with the given object.
     */
    public void setLayoutState( GlobalFormulaState.Snapshot snap )
    {
        reportContext.setLayoutState(snap);
    }

    public boolean isSuppressed()
    {
        return suppressed;
    }

    /**
     * Suppresses/Unsuppresses the current page.
     * @param val <CODE>true</CODE> if the page is to be suppressed.
     */
    void setSuppressed(boolean val) {
        // Make sure we report any change in this
        // special variable since it could affect other
        // the results of other formulas
        if (val != suppressed) {
            putBoolField(SpecialVarType.SUPPRESSED, val, null);
        }
        suppressed = val;
    }

    public boolean hasNoPrevious()
    {
        return previousPage==null;
    }

    /**
     * A next page that is done holds no records, so it counts as no next page.
     */
    public boolean hasNoNext()
    {
        return nextPage==null || nextPage.isDone();
    }

    public int getTotalPages()
    {
        final ReportFieldSet pfs = reportContext.getReportFieldSet();
        if ( pfs==null ) {
            return 0;
        } else {
            // The total page count reported here is the field set's group count. It is 0 when
            // there is no field set.
            return pfs.getGroupCount();
        }
    }

    public DateTimeValue getDateTime()
    {
        return reportContext.getPrintInfo().getPrintDateTime();
    }

    /**
     * Overwrites the current value of <CODE>field</CODE>.
     * @param field the field to change
     * @param value the <CODE>FormulaValue</CODE> to assign.
     * @param state the page to change; <CODE>null</CODE> means the current one.
     */
    public void setFieldValue(FieldDefinition2 field, Value value, PageState state)
    {
        if ( state==null ) {
            // A null state means the page formulas currently see: the alt page while it is active,
            // otherwise the current page. If both are null, nothing is written.
            state = ( useAltPage ? altPage : currentPage );
        }
        if ( state != null ) {
            state.setValue(field, value);
        }
    }

    /**
     * Forward the current state to the next page.
     * @throws DataEngineException 
     */
    void advancePage(boolean canSplit, int splittingSize) throws DataEngineException
    {
        // Any alt-page results are folded back into the current page before the window shifts, so
        // they carry forward as its state.
        if ( useAltPage ) {
            currentPage.copyFrom(altPage, true);
            useAltPage = false;
            lastCheck=false;
        }
        
        // Captured before the shift, because afterwards previousPage is never null once a current
        // page existed.
        boolean hadNoPrevious = hasNoPrevious();
        // The window rotates and the old previous PageState is reused as the new next page. Its
        // last and flag state are cleared below because it still holds stale values.
        PageState tmp = previousPage;
        previousPage = currentPage;
        currentPage = nextPage;
        nextPage = tmp;

        pageIndex++;
        if ( nextPage==null )
        {
            nextPage = new PageState(reportContext);
        }
        nextPage.setLast(false);
        nextPage.setFlagSet(false);

        // With no current page, or one that has consumed all data, the window simply stops and no
        // further page is evaluated.
        if ( currentPage==null ) 
        {
            return;
        }
        else if ( currentPage.isDone() ) {
            // If all data has been processed, then we are done
            // and there is no next page
            nextPage = null;
            return;
        }

        // The current page inherits the state left over from the page just shown. The next page
        // then inherits from the current one.
        currentPage.copyFrom(previousPage, true);

        // if the last section was the last one in its page-group, indicate it
        if ( currentPage.isLast() ) {
            // A current page that ends a page group starts a new group. The field shows groupCount
            // + 1, so it is 1-based.
            groupCount++;
        }
        setGroupCountField(groupCount+1);

        nextPage.copyFrom(currentPage, false);

        // Normally the next page starts one record after the current end. A split instead starts
        // it at the end of the enclosing group.
        int currentEnd = currentPage.getEndRecord()+1;
        boolean useSplit = false;
        
        if ( canSplit && currentPage.isLast() && currentPage.getPosition()<=splittingSize && (!currentPage.isFlagSet() || currentPage.getLineNumber()>splittingSize)) {
            currentEnd = getGroupEndRecord(currentPage.getEndRecord(), splittingSize);
            useSplit = true;
        }
        
        setPageField(pageIndex + 2, nextPage);

        reportContext.evaluatePage(currentEnd, nextPage, true, -1, true, null);
        updateNextFlags();

        if ( hadNoPrevious ) {
            putBoolField(SpecialVarType.ON_FIRST_PAGE, false, null);
        }
        if ( hasNoNext() ) {
            putBoolField(SpecialVarType.ON_LAST_PAGE, true, null);
        }

        putLocaleField(nextPage);
        notifyListener();

        // When splitting is possible, the page index tracks the current end record instead of
        // counting pages.
        if ( canSplit ) {
            pageIndex = currentPage.getEndRecord();
        }
        // A split is only carried over when records remain for the next page.
        if ( useSplit && !nextPage.isDone() ) {
            fixupAlt();
        }
        setPageField(pageIndex+1, null);
    }

    /**
     * Returns the last record in the current page.
     */
    public int getCurrentPageEnd() {
        return currentPage!=null ? currentPage.getEndRecord() : 0;
    }

    /**
     * Return the saved data at the requested offset from the start of the page.
     * @param index zero-base record number, relative to the first row this pass
     * @return a GroupPath if found, or null if page not available
     */
    GroupPath getDetailsAt(int index)
    {
        // The alt or current page must be non-null here, because getDetails is called without a
        // check.
        PageState state = (useAltPage?altPage:currentPage);
        GroupPath fvs = state.getDetails();

        if ( fvs == null ) {
            return null;
        } else if ( index!=fvs.getGroupIndex() ) {
            // Only earlier rows can be looked up. An index past the newest saved row breaks the
            // assertion.
            CrystalAssert.check( index < fvs.getGroupIndex() );
            fvs = fvs.getGroupIndex(index);
        }
        return fvs;
    }

    /*
     * Set an integer type special field directly into the collection
     * @param stype - the special var type requestedd
     * @param value - the value to put
     * @prevState   - for 'previous view' fields, pass the PageState to get them from.  null means current
     */
    private void putIntField(SpecialVarType stype, int value, PageState prevState)
    {
        SpecialVarField sfield=getReport().getSpecialVars().get(stype);
        // Fields that are absent or unused are skipped silently, so putting a special value never
        // fails.
        if ( sfield!=null && getReport().isUsed(sfield) ) {
            setFieldValue(sfield, NumberValue.fromLong(value), prevState);
        }
    }

    /*
     * Set an boolean type special field directly into the collection
     * @param stype - the special var type requestedd
     * @param value - the value to put
     * @prevState   - for 'previous view' fields, pass the PageState to get them from.  null means current
     */
    private void putBoolField(SpecialVarType stype, boolean value, PageState prevState)
    {
        SpecialVarField sfield=getReport().getSpecialVars().get(stype);
        
        if ( sfield!=null && getReport().isUsed(sfield) ) {
            setFieldValue(sfield, BooleanValue.fromBoolean(value), prevState );
        }
    }

    /**
     * Sets the page count special field to <CODE>pageCount</CODE>.
     * Note that this field need not be in the collection (it will do nothing
     * if you try to set it but it isn't there).
     */
    void setPageCountField(int pageCount) {
        putIntField(SpecialVarType.PAGE_COUNT, pageCount, null);
    }

    void setGroupCountField(int groupCount) {
        putIntField(SpecialVarType.GROUP_NUMBER, groupCount, null);
    }
    
    /**
     * Sets the page number special field to <CODE>pageNum</CODE>.
     */
    void setPageField(int pageNum, PageState prevState)
    {
        putIntField(SpecialVarType.PAGE_NUMBER, pageNum, prevState);
    }

    /**
     * Sets the record number special field to <CODE>recordNumber</CODE>.
     * Note that this field need not be in the collection (it will do nothing
     * if you try to set it but it isn't there).
     */
    void setRecordNumberField(int recordNumber)
    {
        putIntField(SpecialVarType.RECORD_NUMBER, recordNumber, null);
    }

    private void putLocaleField(PageState prevState)
    {
        FieldCollection report = getReport();
        SpecialVarField lfield = report.getSpecialVars().get(SpecialVarType.CONTENT_LOCALE);
        if ( lfield!=null && getReport().isUsed(lfield) ) {
            setFieldValue( lfield, StringValue.fromString(StringUtil.getLocaleString(report.getLocale())), prevState );
        }
    }

    /**
     * set the current page number number
     * @param pageNumber
     */
    private void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    /**
     * get the current page number
     */
    private int getPageNumber() {
        return pageNumber;
    }
    
    /*
     * Sets the total page count field and, for a non-negative page number,
     * the "Page N" or "Page N of M" text field.
     */
    void putPageNumberText(int totalPages, int pageNumber) {
        // Make sure we report any change in this
        // special variable since it could affect other
        // the results of other formulas
        putIntField(SpecialVarType.TOTAL_PAGE_COUNT, totalPages, null);

        // A negative page number writes only the total page count. A negative total page count
        // selects the "PageN" text without a total.
        if ( pageNumber >= 0 ) {
            FieldCollection collection = getReport();

            SpecialVarField field = collection.getSpecialVars().get(SpecialVarType.PAGE_N_OF_M);

            if ( field!=null && collection.isUsed(field) ) {
                String text;
                if ( totalPages<0 ) {
                    text = DataEngineResources.getInstance(collection.getLocale()).loadMessage("PageN", pageNumber);
                } else {
                    text = DataEngineResources.getInstance(collection.getLocale()).loadMessage("PageNofM", new Object[] { new Integer(pageNumber), new Integer(totalPages) });
                }

                setFieldValue(field, StringValue.fromString(text), null);
            }
        }
    }

    /*
     * @return - the owning GridSource
     */
    public GridSource getReportContext() {
        return reportContext;
    }

    /**
     * Checks if there are records associated with this page.
     * <p>
     * @return <CODE>true</CODE> if the current page is blank.
     */
    public boolean isBlankPage() {
        // The page counts as blank only if it is done and either ended at record 0 or is the only
        // page in the window. currentPage must be non-null.
        return (currentPage.getEndRecord()==0 || (previousPage == null && nextPage == null))
               && currentPage.isDone() ;
    }

    /*
     * Evaluate a CrossTabGrid.  We pass the page's recordEnd to the GridSource - it'll know how to
     * evaluate the Grid relative to that position.
     * @param cto     - the definition to evaluate
     * @param totaller - a totaller for calculating summaries
     */
    Grid evaluateAt(CrossTabObject cto, DataProcessor2 totaller) throws ChangeException
    {
        // An empty or finished page yields no grid.
        if ( isEmpty() ) {
            return null;
        }
        int recordEnd = getCurrentPageEnd(); // all the fields are relative to that point
        return reportContext.evaluateCrossTab(recordEnd, cto, this, totaller);
    }

    /*
     * Evaluate a section formula.
     * @param requester - the formula asking 
     */
    Grid evaluateSection(OlapGridObject requester) throws ChangeException
    {
        return reportContext.evaluateSection(this, requester);
    }
    
    /**
     * Gets the PageListener associated with the formula context.
     * @return the PageListener.
     */
    PageListener getPageListener() {
        return pageListener;
    }

    /**
     * Sets the PageListener for the PageContext.
     * @param pageListener the PageListener.
     */
    void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Send transition notification
     */
    void notifyListener()
    {
        if ( pageListener!=null ) {
            pageListener.pageChanged(this);
        }
    }

    ArrayList getListenerEntries() {
        if (pageListener != null) {
            return pageListener.getEntries();
        }
        return null;
    }

    public boolean matchesFieldValue(FieldDefinition2 groupField) throws DataEngineException {
        // The first page never matches a previous group value.
        if ( previousPage==null ) {
            return false;
        }
        try {
            Value fvo1 = getCurrentValue(groupField);
            Value fvo2 = getPreviousValue(groupField);
            // If exactly one value is null they differ. If both are null they count as equal.
            if ( (fvo1==null) != (fvo2==null) ) {
                return false;
            }
            return (fvo1==null) || fvo1.equals(fvo2);
        }catch (ChangeException ce) {
            throw new DataEngineException(ce);
        }
    }

    public boolean isNewGroup()
    {
        return currentPage.isLast();
    }

    public int getCurrentSize()
    {
        return currentPage.getPosition();
    }

    public boolean hasRepeat()
    {
        return currentPage.isFlagSet();
    }

    public int getCurrentEnd()
    {
        return currentPage.getLineNumber();
    }

    GlobalFormulaState.Snapshot getLayoutState( GlobalFormulaState.Snapshot.WhenUsed whenUsed )
    {
        return reportContext.getLayoutState( whenUsed );
    }

    public boolean isEmpty() {
        return currentPage == null ? true : currentPage.isDone();
    }

    /*
     * First record of the group at the given level that contains the record.
     */
    int getGroupStartRecord(int record, int level) {
        Totaller totaller = reportContext.getTotaller(level, record);
        if (totaller != null) {
            return totaller.getStartRecord(true);
        }
        return record;
    }

    /*
     * Last record of the group at the given level that contains the record.
     */
    int getGroupEndRecord(int record, int level) {
        Totaller totaller = reportContext.getTotaller(level, record);
        if (totaller != null) {
            // Inclusive end: for example, start 10 with 5 records gives 14. If no totaller is
            // found, the record itself is returned.
            return totaller.getStartRecord(true) + totaller.getRecordCount() - 1;
        }
        return record;
    }

    /*
     * Carry the current page's line number over to the next page as its position.
     */
    private void fixupAlt() {
        // Only a current page with its flag set hands its line number to the next page, which is
        // then marked last.
        if (currentPage.isFlagSet()) {
            int lineNumber = currentPage.getLineNumber();
            nextPage.setLast(true);
            nextPage.setPosition(lineNumber);
        }
    }

    /*
     * Align the current page's flags with what the next page found.
     */
    private void updateNextFlags() {
        // If the next page found no more data, the current page is flagged. Its line number
        // becomes the page-group level, or 0 when page grouping is off.
        if (nextPage.isDone()) {
            currentPage.setFlagSet(true);
            if (!getReport().isPageGroupingOff()) {
                int level = reportContext.getPageGroupLevel();
                currentPage.setLineNumber(level);
            } else {
                currentPage.setLineNumber(0);
            }
        } else if (nextPage.isLast()) {
            // Otherwise, when the next page starts a group, the current page's line number is
            // capped at the next page's position. It is set to that position if the flag was not
            // yet set.
            if (currentPage.isFlagSet()) {
                if (currentPage.getLineNumber() > nextPage.getPosition()) {
                    currentPage.setLineNumber(nextPage.getPosition());
                }
            } else {
                currentPage.setFlagSet(true);
                currentPage.setLineNumber(nextPage.getPosition());
            }
        }
    }

    void applySection(PageState state, PageSnapshot.SectionState section) {
        state.setLast(section.isLast);
        state.setPosition(section.position);
        state.setFlagSet(section.flagSet);
        state.setLineNumber(section.lineNumber);
    }

    void setAltPosition(int level, int offset) {
        if (currentPage != null) {
            currentPage.setAltPosition(level, offset);
        }
    }

    int getGroupPageOffset(int level) {
        // Levels are 1-based. Zero or negative levels, or a missing current page, give -1.
        if (level <= 0) {
            return -1;
        }
        if (currentPage != null) {
            return currentPage.getOffset(level);
        }
        return -1;
    }

    ColumnWidths getSectionRange() {
        if (currentPage != null) {
            return currentPage.getSectionRange();
        }
        return ColumnWidths.DEFAULT;
    }

    /*
     * Counts the pages of the current group at the given level, relative to the next page.
     */
    PageCount getPageCount(int level) {
        PageCount count = new PageCount();
        int recordEnd = currentPage.getEndRecord();
        // The count stays at its defaults (firstIndex -1, count 0) when the end record is past the
        // data or no totaller exists.
        if (recordEnd >= reportContext.getRecordCount()) {
            return count;
        }
        Totaller totaller = reportContext.getTotaller(level, recordEnd);
        if (totaller == null) {
            return count;
        }
        int firstIndex = totaller.getPageIndex();
        count.firstIndex = firstIndex;
        if (firstIndex < 0) {
            return count;
        }
        // The next page only counts toward this group when it has the same parent group at level -
        // 1. Level 1 has no parent, so both sides stay 0.
        int parentGroup = 0;
        if (level > 1) {
            parentGroup = totaller.getGroupPath().getGroupIndex(level - 1);
        }
        int nextIndex = 0;
        int nextParentGroup = 0;
        if (nextPage != null && !nextPage.isDone()) {
            Totaller nextTotaller = reportContext.getTotaller(level, nextPage.getEndRecord());
            CrystalAssert.check(nextTotaller != null);
            if (level > 1) {
                nextParentGroup = nextTotaller.getGroupPath().getGroupIndex(level - 1);
            }
            if (nextParentGroup == parentGroup) {
                nextIndex = nextTotaller.getPageIndex();
            }
        }
        int groupStart = 0;
        if (reportContext.hasPageGroups() && reportContext.getPageGroupLevel() == level) {
            groupStart = reportContext.getPageGroupStart();
        }
        CrystalAssert.check(firstIndex >= groupStart);
        // Both indexes are taken relative to the page-group start, and a next index before that
        // start counts as 0. For example, first 7, next 4 and start 2 give 5 - 2 = 3.
        int current = firstIndex - groupStart;
        int next;
        if (nextIndex < groupStart) {
            next = 0;
        } else {
            next = nextIndex - groupStart;
        }
        count.count = current - next;
        return count;
    }

    boolean isLastCheck() {
        return lastCheck;
    }

    /*
     * Switch to the alt page when the group doesn't end with the current page.
     */
    void startAltPage(int level, int offset) throws DataEngineException {
        lastCheck = false;
        int recordEnd = currentPage.getEndRecord();
        Totaller totaller = reportContext.findTotaller(level, recordEnd, offset);
        CrystalAssert.check(totaller != null);
        int start = totaller.getStartRecord(true);
        int end = start + totaller.getRecordCount() - 1;
        // The alt page is needed only when the group ends after the current page's end record. It
        // is evaluated over the group's records from start to end.
        if (end != recordEnd) {
            if (altPage == null) {
                CrystalAssert.check(!useAltPage);
                altPage = new PageState(reportContext);
            }
            // While already active, the alt page is re-evaluated without being reset, so its state
            // is kept.
            if (!useAltPage) {
                altPage.reset();
                altPage.copyFrom(currentPage, true);
                useAltPage = true;
            }
            ChangeFlag changed = new ChangeFlag(false);
            reportContext.evaluatePage(end, altPage, true, start, false, changed);
            // lastCheck records whether evaluating the alt page changed anything. It is cleared
            // whenever the alt page is folded back in advancePage.
            lastCheck = changed.isSet();
            setAltPosition(level, offset);
            // The level is stored as the page number, and restoreState uses that page number as
            // the level for startAltPage.
            setPageNumber(level);
        }
    }

    int getGroupPageCount(int level) {
        if (level <= 0) {
            return -1;
        }
        // The group list is 0-based while levels are 1-based, which is why level - 1 is used.
        GroupOptions.Entry group = reportContext.getFieldCollection().getGroup(level - 1);
        if (group == null) {
            return -1;
        }
        if (!group.hasPageTotal()) {
            return -1;
        }
        int recordEnd = 0;
        PageState state = useAltPage ? altPage : currentPage;
        if (state != null) {
            recordEnd = state.getEndRecord();
        }
        Totaller totaller = reportContext.getTotaller(level, recordEnd);
        if (totaller == null) {
            return -1;
        }
        return totaller.getPageTotal();
    }

    public Value getPrintStateValue(HierarchyOperand operand) {
        if (operand instanceof HierarchyDetail) {
            // The offset is shown 1-based, so "no offset" (-1) appears as 0.
            return NumberValue.fromLong(getGroupPageOffset(((HierarchyDetail) operand)
                    .getGroupLevel()) + 1);
        }
        if (operand instanceof HierarchyLevel) {
            return NumberValue.fromLong(getGroupPageCount(((HierarchyLevel) operand)
                    .getGroupLevel()));
        }
        // Only the two hierarchy operand kinds are supported. Any other kind breaks the assertion
        // and yields null.
        CrystalAssert.check(false);
        return null;
    }

    public FormulaValue getCurValue(OperandField field) throws FormulaException {
        if (field instanceof HierarchyOperand) {
            return (FormulaValue) getPrintStateValue((HierarchyOperand) field);
        }
        if (!(field instanceof FieldDefinition2)) {
            CrystalAssert.check(false);
            return null;
        }
        // Operands of unknown type are rejected with an assertion and null, not evaluated.
        if (field.getFormulaValueType() == FormulaValueType.unknown) {
            CrystalAssert.check(false);
            return null;
        }
        try {
            return (FormulaValue) getCurrentValue((FieldDefinition2) field);
        } catch (ChangeException ce) {
            throw new FormulaException(ce);
        }
    }

    public FormulaValue getPreviousFormulaValue(OperandField field) throws FormulaException {
        if (!(field instanceof FieldDefinition2)) {
            CrystalAssert.check(false);
            return null;
        }
        if (field.getFormulaValueType() == FormulaValueType.unknown) {
            CrystalAssert.check(false);
            return null;
        }
        try {
            return (FormulaValue) getPreviousValue((FieldDefinition2) field);
        } catch (ChangeException ce) {
            throw new FormulaException(ce);
        }
    }

    public FormulaValue getNextFormulaValue(OperandField field) throws FormulaException {
        if (!(field instanceof FieldDefinition2)) {
            CrystalAssert.check(false);
            return null;
        }
        if (field.getFormulaValueType() == FormulaValueType.unknown) {
            CrystalAssert.check(false);
            return null;
        }
        try {
            return (FormulaValue) getNextValue((FieldDefinition2) field);
        } catch (ChangeException ce) {
            throw new FormulaException(ce);
        }
    }

    /**
     * A local formula context evaluates fields against the previous page, by
     * overriding getCurValue to always retrieve from that pass.
     */
    private class LocalFormulaContext implements FormulaContext
    {
        public FormulaValue getCurValue(OperandField field) throws FormulaException {
            try {
                return (FormulaValue) previousPage.evaluate((FieldDefinition2) field, false, this);
            }catch (ChangeException ce) {
                throw new FormulaException(ce);
            }
        }

        public FormulaState getGlobalFormulaState() {
            return reportContext.getGlobalFormulaState();
        }

        public DateTimeValue getDateTime() {
            return reportContext.getPrintInfo().getPrintDateTime();
        }
    }
    

    /*
     * A very simple struct to hold the page count information for a group
     */
    public static class PageCount {
        /**
         * A firstIndex of -1 means no group page index was found.
         */
        public int firstIndex=-1;
        public int count=0;
    }
    
    /**
     * Serializable copy of the three-page window plus the counters restoreState needs. A section
     * whose pageIndex is UNSET stands for a missing page.
     */
    public static class PageSnapshot {
       
        public final SectionState previousSection;
        public final SectionState currentSection;
        public final SectionState nextSection;
        
        public int index = 0;
        public int groupCount = 0;        
        public int pageNumber = 0;
        public boolean usesAlt=false;

        public static final int UNSET = -1;
        private static final int[] emptyIndices=new int[0];
        
        public PageSnapshot() {
            previousSection = new SectionState();
            currentSection = new SectionState();
            nextSection = new SectionState();
        }
        
        public PageSnapshot(int previousPageIndex,
                            boolean previousIsLast,
                            int previousPagePosition,
                            boolean previousIsRepeated,
                            int previousPageEnd,
                            ColumnWidths prevSectionRange,
                            int currentPageIndex,
                            boolean currentIsLast,
                            int current, boolean currentIsRepeated,
                            int currentEnd,
                            ColumnWidths curSectionRange,
                            int nextPageIndex,
                            boolean nextIsLast,
                            int nextPosition,
                            boolean nextIsRepeated,
                            int nextPageEnd,
                            ColumnWidths nextSectionRange,
                            int index,
                            int groupCount,
                            int pageNumber,
                            boolean usesAlt) {

            previousSection = new SectionState(previousPageIndex, previousIsLast, previousPagePosition, previousIsRepeated, previousPageEnd, prevSectionRange);
            currentSection = new SectionState(currentPageIndex, currentIsLast, current, currentIsRepeated, currentEnd, curSectionRange);
            nextSection = new SectionState(nextPageIndex, nextIsLast, nextPosition, nextIsRepeated, nextPageEnd, nextSectionRange);
            
            this.index=index;
            this.groupCount=groupCount;
            this.pageNumber=pageNumber;
            this.usesAlt=usesAlt;
        } 

        public static class SectionState {

            public int pageIndex = UNSET;

            public SectionState() {
            }
            
            public SectionState(int pageIndex,
                                boolean isLast,
                                int position,
                                boolean flagSet,
                                int lineNumber,
                                ColumnWidths sectionRange) {

                this.pageIndex = pageIndex;
                this.isLast = isLast;
                this.position = position;
                this.flagSet = flagSet;
                this.lineNumber = lineNumber;
                this.sectionRange = sectionRange;
            }

            /**
             * Returns the section to its freshly constructed defaults.
             */
            void reset() {
                pageIndex = UNSET;
                isLast=false;
                position=0;
                flagSet=false;
                lineNumber = 0;
                sectionRange=ColumnWidths.DEFAULT;
            }
            
            public boolean isLast = false;

            public int position = 0;

            public boolean flagSet = false;

            public int lineNumber = 0;

            public ColumnWidths sectionRange = ColumnWidths.DEFAULT;
        }

    }

    
}
