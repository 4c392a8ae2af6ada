/*
 * Declares the options for fetching LOV data: an optional filter tree, case sensitivity, live-data
 * fetching, and flags for ignoring prerequisites and for delegated search. Its filter enums and
 * interfaces repeat those in ILOVContext but are separate nested types, and a leaf filter here
 * names an ILOVInfo.IColumn rather than an ILOVField, so the two filter trees are not
 * interchangeable.
 */
package com.torvevia.lov;

import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.List;

public interface ILOVDataFetchOptions extends IXMLSerializable 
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


    public interface ILOVFilterExpression extends IXMLSerializable
    {

    }

    public interface ILOVFilter extends ILOVFilterExpression
    {

      public ILOVInfo.IColumn getFilterColumn();
      public FilterType getFilterType();
      public IPromptValue.IPromptValueList getFilterValues();
    } 
   
    public interface ILOVCompoundFilter extends ILOVFilterExpression
    {
        public CompoundFilterType getCompoundFilterType();
        public List <ILOVFilterExpression> getFilterExpressions();
    }

    public ILOVFilterExpression getFilterExpression();
    public boolean isCaseInsensitive();
    public boolean isFetchLiveData();

    public boolean isIgnorePrerequisites();
    public boolean isDelegatedSearch();    
}
