/*
 * Holds mutable saved-data status: twenty-three boolean flags plus three lists of saved cross-tab
 * objects, formulas and summaries. A new instance and reset give the same starting values: every
 * flag false except resettable, which is true, and all lists empty. The copy constructor copies
 * each flag into the new instance and puts the list items into new lists, so adding to or clearing
 * one instance leaves the other's lists alone. Three queries test different sets of flags, and
 * each list has add, count and indexed get methods.
 */
package com.dranetor.reports.saveddata;

import com.dranetor.reports.reportdefinition.AbstractArea;
import com.dranetor.reports.reportdefinition.CrossTabObject;

import java.util.ArrayList;
import java.util.List;

public class SavedDataState
{
	// ////////////////////////////////////////////
	// DATA MEMBERS
	// ////////////

	private boolean saved;
	private boolean forced;
	private boolean dirty;
	private boolean loaded;
	private boolean sorted;
	private boolean grouped;
	private boolean running;
	private boolean complete;
	private boolean batched;
	private boolean formatted;
	private boolean filtered;
	private boolean pendingRecords;
	private boolean hidden;
	private boolean indexed;
	private boolean totals;
	private boolean sections;
	private boolean fieldsChanged;
	private boolean headers;
	private boolean resettable;
	private boolean dirtyGroups;
	private boolean tables;
	private boolean lazy;
	private boolean ordered;
	
	/**
	 * Filled only by addRecord and by copying, in insertion order.
	 */
	private List savedRecords;
	/**
	 * Filled by addItem, which picks one of the two lists by its isFormula argument.
	 */
	private List savedFormulas, savedSummaries;

	public SavedDataState() {
		
		this.saved = false;
		this.forced = false;
		this.dirty = false;
		this.loaded = false;
		this.sorted = false;
		this.grouped = false;
		this.running = false;
		this.complete = false;
		this.batched = false;
		this.formatted = false;
		this.filtered = false;
		this.pendingRecords = false;
		this.hidden = false;
		this.indexed = false;
		this.totals = false;
		this.sections = false;
		this.fieldsChanged = false;
		this.headers = false;
		// Resettable is the only flag that starts true, and reset sets it back to true as well.
		this.resettable = true;
		this.dirtyGroups = false;
		this.tables = false;
		this.lazy = false;
		this.ordered = false;
		this.savedRecords = new ArrayList();
		this.savedFormulas = new ArrayList();
		this.savedSummaries = new ArrayList();
	}

	public SavedDataState(SavedDataState state)
	{
		this.saved = state.saved;
		this.forced = state.forced;
		this.dirty = state.dirty;
		this.loaded = state.loaded;
		this.sorted = state.sorted;
		this.grouped = state.grouped;
		this.running = state.running;
		this.complete = state.complete;
		this.batched = state.batched;
		this.formatted = state.formatted;
		this.filtered = state.filtered;
		this.pendingRecords = state.pendingRecords;
		this.hidden = state.hidden;
		this.indexed = state.indexed;
		this.totals = state.totals;
		this.sections = state.sections;
		this.fieldsChanged = state.fieldsChanged;
		this.headers = state.headers;
		this.resettable = state.resettable;
		this.dirtyGroups = state.dirtyGroups;
		this.tables = state.tables;
		this.lazy = state.lazy;
		this.ordered = state.ordered;

		// The new lists hold the same element references, so the saved items themselves are shared
		// between the two states.
		this.savedRecords = new ArrayList(state.savedRecords);
		this.savedFormulas = new ArrayList(state.savedFormulas);
		this.savedSummaries = new ArrayList(state.savedSummaries);
	}
	
	// True when any flag other than complete, batched or resettable is set, or any item was saved.
	public boolean isEmpty( )
	{
		// Example: a fresh instance returns false. One addRecord call makes it return true even
		// while every flag is still false.
		return( saved 
			|| forced 
			|| dirty 
			|| loaded
			|| sorted
			|| grouped
			|| running
			|| formatted 
			|| filtered
			|| pendingRecords
			|| hidden
			|| indexed
			|| totals
			|| sections
			|| fieldsChanged
			|| headers
			|| dirtyGroups
			|| tables
			|| lazy
			|| ordered
			|| savedRecords.size( ) > 0
			|| savedFormulas.size( ) > 0
			|| savedSummaries.size( ) > 0);
	}
	
	/**
	 * Narrower than isEmpty: it leaves out loaded, hidden, indexed and the three lists, as well as
	 * complete, batched and resettable. Example: a state with only loaded set returns true from
	 * isEmpty but false here.
	 */
	public boolean hasFlags() {
		return this.saved 
		|| this.forced 
		|| this.dirty 
		|| this.sorted
		|| this.grouped
		|| this.running
		|| this.formatted 
		|| this.filtered
		|| this.pendingRecords
		|| this.totals
		|| this.sections
		|| this.fieldsChanged
		|| this.headers
		|| this.dirtyGroups
		|| this.tables
		|| this.lazy
		|| this.ordered;
	}
	
	/**
	 * Tests only seven flags through their getters: dirty, running, formatted, fieldsChanged,
	 * headers, tables and lazy. A state with only saved set returns false here, though hasFlags
	 * returns true.
	 */
	public boolean hasAnyFlag( )
	{
		return( isDirty( )
			|| isRunning( )
			|| isFormatted( )
			|| isFieldsChanged( )
			|| isHeaders( )
			|| isTables( )
			|| isLazy( )
			);
	}

	/**
	 * Restores the constructor's values. The lists are cleared in place rather than replaced, so
	 * the same list objects are kept.
	 */
	public void reset() {
		this.saved = false;
		this.forced = false;
		this.dirty = false;
		this.loaded = false;
		this.sorted = false;
		this.grouped = false;
		this.running = false;
		this.complete = false;
		this.batched = false;
		this.formatted = false;
		this.filtered = false;
		this.pendingRecords = false;
		this.hidden = false;
		this.indexed = false;
		this.totals = false;
		this.sections = false;
		this.fieldsChanged = false;
		this.headers = false;
		this.resettable = true;
		this.dirtyGroups = false;
		this.tables = false;
		this.lazy = false;
		this.ordered = false;
		
		this.savedRecords.clear();
		this.savedFormulas.clear();
		this.savedSummaries.clear();
	}

	public boolean isSaved() {
		return this.saved;
	}

	public boolean isForced() {
		return this.forced;
	}

	public boolean isDirty() {
		return this.dirty;
	}

	public boolean isLoaded() {
		return this.loaded;
	}

	public boolean isSorted() {
		return this.sorted;
	}

	public boolean isGrouped() {
		return this.grouped;
	}

	public boolean isRunning() {
		return this.running;
	}

	public boolean isComplete() {
		return this.complete;
	}

	public boolean isBatched() {
		return this.batched;
	}

	public boolean isFormatted() {
		return this.formatted;
	}

	public boolean isFiltered() {
		return this.filtered;
	}

	public boolean isPendingRecords() {
		return this.pendingRecords;
	}

	public boolean isHidden() {
		return this.hidden;
	}

	public boolean isIndexed() {
		return this.indexed;
	}

	public boolean isTotals() {
		return this.totals;
	}

	public boolean isSections() {
		return this.sections;
	}

	public boolean isFieldsChanged() {
		return this.fieldsChanged;
	}

	public boolean isHeaders() {
		return this.headers;
	}

	public boolean isResettable() {
		return this.resettable;
	}
	
	public boolean isDirtyGroups() {
		return this.dirtyGroups;
	}
	
	public boolean isTables() {
		return this.tables;
	}
	
	public boolean isLazy() {
		return this.lazy;
	}

	public boolean isOrdered() {
		return this.ordered;
	}

	/**
	 * Each setter assigns a single field and touches no other flag or list, so any mix of flags
	 * can be set, such as dirty and complete together.
	 */
	public void setSaved(boolean val) {
		this.saved = val;
	}

	public void setForced(boolean val) {
		this.forced = val;
	}

	public void setDirty(boolean val) {
		this.dirty = val;
	}

	public void setLoaded(boolean val) {
		this.loaded = val;
	}

	public void setSorted(boolean val) {
		this.sorted = val;
	}

	public void setGrouped(boolean val) {
		this.grouped = val;
	}

	public void setRunning(boolean val) {
		this.running = val;
	}

	public void setComplete(boolean val) {
		this.complete = val;
	}

	public void setBatched(boolean val) {
		this.batched = val;
	}

	public void setFormatted(boolean val) {
		this.formatted = val;
	}

	public void setFiltered(boolean val) {
		this.filtered = val;
	}

	public void setPendingRecords(boolean val) {
		this.pendingRecords = val;
	}

	public void setHidden(boolean val) {
		this.hidden = val;
	}

	public void setIndexed(boolean val) {
		this.indexed = val;
	}

	public void setTotals(boolean val) {
		this.totals = val;
	}

	public void setSections(boolean val) {
		this.sections = val;
	}

	public void setFieldsChanged(boolean val) {
		this.fieldsChanged = val;
	}

	public void setHeaders(boolean val) {
		this.headers = val;
	}
	
	public void setResettable(boolean val) {
		this.resettable = val;
	}
    
	public void setDirtyGroups(boolean val) {
		this.dirtyGroups = val;
	}
	
	public void setTables(boolean val) {
		this.tables = val;
	}
	
	public void setLazy(boolean val) {
		this.lazy = val;
	}

	public void setOrdered(boolean val) {
		this.ordered = val;
	}

	public void addRecord( CrossTabObject toSave )
	{
		savedRecords.add(toSave);
	}

	/**
	 * Counts items added by addRecord. getRecord accepts positions from 0 to this count minus one;
	 * any other position makes the list throw IndexOutOfBoundsException.
	 */
	public int getRecordCount()
	{
		return savedRecords.size();
	}
	
	public CrossTabObject getRecord(int position)
	{
	 	return (CrossTabObject)savedRecords.get(position);
	}

	// Formulas and summaries are kept in separate lists.
	public void addItem(AbstractArea item, boolean isFormula)
	{
		// Example: two calls with true and one with false leave getFormulaCount at 2 and
		// getSummaryCount at 1.
		if (isFormula) {
			savedFormulas.add(item);
		} else {
			savedSummaries.add(item);
		}
	}
	
	public int getFormulaCount() {
		return savedFormulas.size();
	}
	
	/**
	 * Valid positions run from 0 to getFormulaCount minus one, and the list throws for anything
	 * else.
	 */
	public AbstractArea getFormula(int position) {
		return (AbstractArea)savedFormulas.get(position);
	}
	
	public int getSummaryCount() {
		return savedSummaries.size();
	}
	
	/**
	 * Valid positions run from 0 to getSummaryCount minus one, and the list throws for anything
	 * else.
	 */
	public AbstractArea getSummary(int position) {
		return (AbstractArea)savedSummaries.get(position);
	}

}
