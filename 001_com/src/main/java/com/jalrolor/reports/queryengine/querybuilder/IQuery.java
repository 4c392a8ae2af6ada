/*
 * Contract for a SQL statement kept as separate clause texts, plus an optional full text that
 * stands for the whole statement and a tail. Getters fill a caller-supplied StringBuilder rather
 * than return a value, and buildSql joins the parts into one string.
 */
package com.jalrolor.reports.queryengine.querybuilder;

public interface IQuery
{
    String buildSql(boolean carriageReturnLinefeed);
    
    void setSelect(String select);
    
    void getSelect(StringBuilder select);
    
    void setFrom(String from);
    
    void getFrom(StringBuilder from);
    
    void setWhere(String where);
    
    void getWhere(StringBuilder where);
    
    void setGroupBy(String groupBy);
    
    void getGroupBy(StringBuilder groupBy);
    
    void setHaving(String having);
    
    void getHaving(StringBuilder having);
    
    void setOrderBy(String orderBy);
    
    void getOrderBy(StringBuilder orderBy);
    
    void setFullText(String fullText);
    
    void getFullText(StringBuilder fullText);
    
    boolean hasFullText();
    
    void setTail(String tail);
    
    void getTail(StringBuilder tail);
}
