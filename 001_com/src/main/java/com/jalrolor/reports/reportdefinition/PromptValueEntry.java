/*
 * Holds a name, a prompt value data list and a multiple-values flag. Each factory, getter and
 * setter for the list goes through the list's copy(), so the entry keeps a list object separate
 * from the ones callers pass in or get back.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.InvalidArgumentException;

class PromptValueEntry
{
    private String name;
    private PromptValueDataList valueList;
    private boolean allowMultiple;
    
    private PromptValueEntry(final String name, final PromptValueDataList valueList, final boolean allowMultiple) {
        this.name = name;
        this.valueList = valueList;
        this.allowMultiple = allowMultiple;
    }
    
    /**
     * The entry gets an empty name and allows only a single value.
     */
    static PromptValueEntry create(final PromptValueDataList list) {
        final PromptValueDataList copy = list.copy();
        return new PromptValueEntry("", copy, false);
    }
    
    static PromptValueEntry createWithFlag(final PromptValueDataList list, final boolean allowMultiple) {
        final PromptValueDataList copy = list.copy();
        return new PromptValueEntry("", copy, allowMultiple);
    }
    
    static PromptValueEntry createNamed(final String name, final PromptValueDataList list, final boolean allowMultiple) {
        final PromptValueDataList copy = list.copy();
        return new PromptValueEntry(name, copy, allowMultiple);
    }
    
    static PromptValueEntry copy(final PromptValueEntry promptValueEntry) {
        return new PromptValueEntry(promptValueEntry.name, promptValueEntry.valueList.copy(), promptValueEntry.allowMultiple);
    }
    
    String getName() {
        return this.name;
    }
    
    void setName(final String name) {
        this.name = name;
    }
    
    PromptValueDataList getValueList() {
        return this.valueList.copy();
    }
    
    void setValueList(final PromptValueDataList list) {
        this.valueList = list.copy();
    }
    
    boolean isAllowMultiple() {
        return this.allowMultiple;
    }
    
    void setAllowMultiple(final boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }
    
    /**
     * The prompt value is read from, and written to, the sort-order slot of the entry's own list,
     * so addPromptValue sets that one slot instead of appending. Any InvalidArgumentException
     * comes from setSortOrder.
     */
    PromptValue getPromptValue() {
        return this.valueList.getSortOrder();
    }
    
    void addPromptValue(final PromptValue promptValue) throws InvalidArgumentException {
        this.valueList.setSortOrder(promptValue);
    }
}
