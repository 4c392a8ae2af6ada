/*
 * Describes one request for list-of-values data: the LOV object to fetch, its sorts, an optional
 * filter tree, case handling, locale and whether to fetch live data. Filters form a tree.
 * ILOVFilter leaves compare one ILOVField against a list of prompt values, and ILOVCompoundFilter
 * nodes join child expressions with AND, OR or NOT. The context and every filter expression extend
 * IXMLSerializable.
 */
package com.torvevia.lov;

import com.torvevia.prompting.objectmodel.common.IPrompt;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

public interface ILOVContext extends IXMLSerializable
{
    public enum FilterType
    {
        EQUAL_TO,
        NOT_EQUAL_TO,
        BIGGER_THAN,
        LESS_THAN,
        BIGGER_AND_EQUAL_TO,
        LESS_AND_EQUAL_TO,
        STARTSWITH,
        LIKE;
    }     

    public enum CompoundFilterType
    {
        AND,
        OR,
        NOT;
    }

    /**
     * Marker type with no members; leaves and compound nodes both implement it so they can sit
     * together in one child list.
     */
    public interface ILOVFilterExpression extends IXMLSerializable
    {

    }

    public interface ILOVFilter extends ILOVFilterExpression
    {
        public FilterType getFilterType();
        public ILOVField getFilterField();
        public IPromptValue.IPromptValueList getFilterValues();
    } 
   
    public interface ILOVCompoundFilter extends ILOVFilterExpression
    {
        public CompoundFilterType getCompoundFilterType();
        public List <ILOVFilterExpression> getFilterExpressions();
    }

    public UUID getFetchLOVUUID();
    public List<IPrompt.ISort> getLOVSorts();
    public void setLOVSorts(List<IPrompt.ISort> lst);
    public ILOVFilterExpression getLOVFilterExpression();
    public void setLOVFilterExpression(ILOVFilterExpression filterExpression);
    public boolean isCaseInsensitive();
    public void setCaseInsensitive(boolean isInsensitive);    
    public Locale getLocale();
    public void setLocale(Locale locale);
    public boolean isFetchLiveData();
    public void setFetchLiveData(boolean isFetchLiveData);
}
