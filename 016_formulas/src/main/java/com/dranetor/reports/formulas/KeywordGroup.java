/*
 * A named set of keyword strings. getKeywords returns a read-only view of the current set, while
 * setKeywords stores the caller's set itself, so addKeyword then changes that set, and passing a
 * null set makes addKeyword fail.
 */
package com.dranetor.reports.formulas;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class KeywordGroup
{
    private String name;
    private Set keywords;
    
    public KeywordGroup(final String name) {
        this.keywords = new HashSet();
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }
    
    public Set getKeywords() {
        return Collections.unmodifiableSet(this.keywords);
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public void setKeywords(final Set keywords) {
        this.keywords = keywords;
    }
    
    public void addKeyword(final String item) {
        this.keywords.add(item);
    }
}
