/*
 * Builds list-of-values sources whose rows come from the rowset manager, for report parameters and
 * for hierarchical dynamic parameters backed by a database field. Each LOV turns a request into a
 * rowset description from prerequisite prompt values, the hierarchy path and, optionally, one
 * search setting, then fetches and filters rows locally. When delegated search applies, it runs
 * one fetch per distinct search setting, then merges the results, removing duplicates and ordering
 * them with RowComparator. Each LOV keeps some state across calls: the last known unfiltered row
 * count for its metadata, a comparator built on first use, and a flag set once the server rejects
 * a search on a non-key column.
 */
package com.torvevia.reports.crlov;

import com.torvevia.lov.ILOVDataFetchOptions;
import com.torvevia.lov.ILOVInfo;
import com.torvevia.lov.ILOVRowsetDescription;
import com.torvevia.lov.LOVInfoFactory;
import com.torvevia.lov.SortOrder;
import com.torvevia.prompting.objectmodel.common.IPromptValue;
import com.torvevia.reports.crprompting.PromptingUtils;
import com.torvevia.reports.crprompting.ValueConverter;
import com.torvevia.reports.datainterface.dataset.IDSLLOVRowsetDescription;
import com.torvevia.reports.datainterface.dataset.IRARowSet;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.dataset.ListRowSet;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datamodel.IDFField;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.engine.ConfigurationManager;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.dataengine.dfadapter.DocParameterValueProvider;
import com.dranetor.reports.reportdefinition.CRLOVFactory;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.FieldNotFoundException;
import com.dranetor.reports.reportdefinition.IRowsetLOV;
import com.dranetor.reports.reportdefinition.ParameterFieldDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stateless factory: each call builds a new LOV object and shares nothing with earlier ones.
 */
public class CRDSLLOVFactory implements CRLOVFactory.ICRDSLLOVFactory
{
    /**
     * The type check is an assert, so it runs only when assertions are enabled; otherwise any LOV
     * info is accepted and wrapped.
     */
    public IRowsetLOV makeDSLParameterLOV(ParameterFieldDefinition parameter, ILOVInfo lovInfo)
    {
        assert lovInfo.getLOVType() == ILOVInfo.Type.DSL : "ILovInfo must be ILOVInfo.Type.DSL";
        
        return new DSLParameterLOV(parameter, lovInfo);
    }

    /**
     * Returns null in two cases: the LOV is not hierarchical, or its value column does not resolve
     * to an IDFField. Otherwise it returns a DSLFieldLOV, which identifies itself by the field's
     * unique ID rather than the parameter name.
     */
    public IRowsetLOV makeDSLHierarchyFieldLOV(ParameterFieldDefinition parameter, ILOVInfo lovInfo)
    {
        assert lovInfo.getLOVType() == ILOVInfo.Type.CRDynamic : "ILovInfo must be ILOVInfo.Type.CRDynamic";
        
        // Do nothing for non hierarchical
        if (!lovInfo.isHierarchical())
        {
            return null;
        }

        // Null here also covers a FieldNotFoundException during resolution, which the helper turns
        // into null.
        IField DSLField = getValueFieldFromDynamicLOV(parameter, lovInfo);
        // Do not support hierarchical fields that are not database fields (formulas)
        if (DSLField == null || !(DSLField instanceof IDFField) )
        {
            return null;
        }
        
        return new DSLFieldLOV(parameter, lovInfo, (IDFField) DSLField);
    }

    /*
     * Used for hierarchical dynamic
     */
    private static IField getValueFieldFromDynamicLOV(ParameterFieldDefinition parameter, ILOVInfo lovInfo)
    {
        try
        {
            // The column at the value index is cast to IDBFieldColumn, so a column of another kind
            // throws ClassCastException; that exception is not caught below.
            String fullName = ((ILOVInfo.IDBFieldColumn)lovInfo.getColumns().get(lovInfo.getValueIndex())).getFullName();
            // A field name the field manager cannot resolve throws FieldNotFoundException, which
            // becomes a null result and so a null LOV from the caller.
            DatabaseFieldDefinition dbFieldDef = parameter.getFieldManager().makeDatabaseFieldDef(fullName);
            return dbFieldDef == null ? null : dbFieldDef.getDatabaseField();
        }
        catch (FieldNotFoundException e)
        {
            return null;
        }
    }

    /**
     * Immutable search request, with equals and hashCode over all three fields. Because of this,
     * the HashSet built in makeSearchSet collapses repeated filters. For example, two OR branches
     * with the same pattern, case setting and key flag cause only one fetch.
     */
    private static final class SearchSettings implements IDSLLOVRowsetDescription.ISearchSettings
    {
        private final String searchPattern;
        private final boolean caseSensitive;
        private final boolean searchOnKey;
        
        private SearchSettings(String searchPattern, boolean caseSensitive,
                boolean searchOnKey)
        {
            this.searchPattern = searchPattern;
            this.caseSensitive = caseSensitive;
            this.searchOnKey = searchOnKey;
        }

        public String getSearchPattern()
        {
            return searchPattern;
        }

        public boolean isCaseSensitive()
        {
            return caseSensitive;
        }

        public boolean isSearchOnKey()
        {
            return searchOnKey;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((searchPattern == null) ? 0 : searchPattern.hashCode());
            // 1231 and 1237 are the constants Boolean.hashCode uses for true and false, so each
            // flag adds a different amount to the hash.
            result = prime * result + (caseSensitive ? 1231 : 1237);
            result = prime * result + (searchOnKey ? 1231 : 1237);
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Comparing exact classes rather than using instanceof keeps equals symmetric should a
            // subclass ever exist.
            if (getClass() != obj.getClass())
                return false;
            SearchSettings other = (SearchSettings)obj;
            if (caseSensitive != other.caseSensitive)
                return false;
            if (searchOnKey != other.searchOnKey)
                return false;
            if (searchPattern == null)
            {
                if (other.searchPattern != null)
                    return false;
            }
            else if (!searchPattern.equals(other.searchPattern))
                return false;
            return true;
        }

        @Override
        public String toString()
        {
            return "SearchSettings [caseSensitive=" + caseSensitive + ", searchOnKey=" + searchOnKey + ", searchPattern=" + searchPattern + "]";
        }
    }

    /**
     * Orders rows field by field. Fields named in the LOV sorts come first, in their given
     * direction, and every other field follows in ascending order as a tie-breaker. Two rows
     * therefore compare equal only when every field compares equal, which the merge code relies on
     * to detect duplicates.
     */
    private static class RowComparator implements Comparator<IRow>
    {
        /**
         * A LinkedHashSet keeps the first position of each field and refuses a second add. A field
         * already placed by a sort is therefore skipped by the tie-breaker loop and keeps its sort
         * direction.
         */
        private final Set<IField>    fieldsInSortOrder      = new LinkedHashSet<IField>();
        private final Comparator<String> stringComparator;

        private class AscendingCrystalValueComparator implements Comparator<CrystalValue>
        {
            public int compare(CrystalValue o1, CrystalValue o2)
            {
                return CrystalValue.compare(o1, o2, stringComparator);
            }
        }

        private class DescendingCrystalValueComparator implements Comparator<CrystalValue>
        {
            public int compare(CrystalValue o1, CrystalValue o2)
            {
                return CrystalValue.compare(o2, o1, stringComparator);
            }
        }

        private final AscendingCrystalValueComparator  ascendingCrystalValueComparator  = new AscendingCrystalValueComparator();
        private final DescendingCrystalValueComparator descendingCrystalValueComparator = new DescendingCrystalValueComparator();
        /**
         * Each field maps to one of the two shared comparators; both use the locale-aware string
         * comparator for text values.
         */
        private final Map<IField, Comparator<CrystalValue>> fieldComparators = new HashMap<IField, Comparator<CrystalValue>>();

        public RowComparator(List<ILOVInfo.ISort> sorts, List<IField> fields, int valueIndex, Locale locale)
        {
            stringComparator = StringUtil.getStringComparator(locale, false);

            // Default sort column is the first column that is not the value column, as long as
            // valueIndex is 0 or 1. For example, valueIndex 0 gives sortIndex 1, and valueIndex 1
            // gives sortIndex 0. Any larger valueIndex still gives 0.
            int sortIndex = valueIndex == 0 ? 1 : 0;
            // If no sorting is defined, default is on the LOV (non-value) column, ascending.
            if (sorts == null || sorts.size() == 0)
            {
                sorts = new ArrayList<ILOVInfo.ISort>();
                sorts.add(new LOVInfoFactory.LOVInfo.Sort(sortIndex, SortOrder.Ascending));
            }

            // Sort columns take precedence.
            for (ILOVInfo.ISort sort : sorts)
            {
                // A sort index outside the field list throws IndexOutOfBoundsException while the
                // comparator is being built.
                IField field = fields.get(sort.getSortIndex());
                fieldsInSortOrder.add(field);
                // If a field appears twice in the sorts, its position comes from the first entry
                // but its direction comes from the last, because put overwrites the map entry.
                fieldComparators.put(field, sort.getSortOrder() == SortOrder.Descending ? descendingCrystalValueComparator : ascendingCrystalValueComparator);
            }
            
            // Remaining fields break ties in ascending order.
            for (IField field : fields)
            {
                if (fieldsInSortOrder.add(field))
                {
                    fieldComparators.put(field, ascendingCrystalValueComparator);
                }
            }
        }

        /**
         * Returns the first non-zero field comparison. Example: a descending sort on column 1,
         * with rows (A, x) and (B, x). Column 1 ties, so column 0 decides ascending, and A before
         * B gives a negative result.
         */
        public int compare(IRow row1, IRow row2)
        {
            for (IField field : fieldsInSortOrder)
            {
                CrystalValue value1 = row1.getValue(field);
                CrystalValue value2 = row2.getValue(field);
                int result = fieldComparators.get(field).compare(value1, value2);
                if (result != 0)
                {
                    return result;
                }
            }
            return 0;
        }
    }

    private static class DSLParameterLOV extends CRRowsetLOV
    {
        /**
         * Stays -1 until a fetch returns a known unfiltered row count; delegated-search fetches
         * never update it.
         */
        private int                  maxRowCount            = -1;
        /**
         * Built on first use from the current sorts, fields and locale, then reused, so later
         * changes to those are not seen by this LOV.
         */
        private Comparator<IRow>     rowComparator          = null;
        /**
         * Once set, it stays set for the life of this object. Every later makeSearchSet then drops
         * filters on columns other than the value column.
         */
        private boolean              mustSearchOnKey        = false;

        private DSLParameterLOV(ParameterFieldDefinition parameter,
                ILOVInfo lovInfo)
        {
            super(parameter, lovInfo);
        }
        
        private Comparator<IRow> getRowComparator()
        {
            if (rowComparator == null)
            {
                ILOVInfo lovInfo = this.getLOVInfo();
                rowComparator = new RowComparator(lovInfo.getSorts(), getFields(), lovInfo.getValueIndex(), getLocale());
            }
            return rowComparator;
        }

        /**
         * @return the LOV metadata built from the LOV info and the last known row count.
         */
        @Override
        public ILOVInfo.ILOVMetadata getLOVMetadata()
        {
            // Before any counted fetch, the metadata receives -1 as the row count.
            return LOVInfoFactory.makeLOVMetadata(getLOVInfo(), maxRowCount, false, needsLogon());
        }
    
        /**
         * @return true if the credentials must be shown when the LOV is used.
         */
        private boolean needsLogon()
        {
            return true;
        }
    
        @Override
        IRARowSet getLOVRowsetInternal(ILOVRowsetDescription lovRowsetDescription) throws CrystalException
        {
            // Delegated search runs only when the options ask for it and at least one usable
            // search setting was built; otherwise the full LOV is fetched.
            ILOVDataFetchOptions lovDFO = lovRowsetDescription.getLOVDataFetchOptions();
            Set<IDSLLOVRowsetDescription.ISearchSettings> searchSet = makeSearchSet(lovRowsetDescription.getLOVDataFetchOptions());
            if (lovDFO.isDelegatedSearch() && !searchSet.isEmpty())
            {
                IRARowSet delegatedSearchRowset =  getDelegatedSearchRowset(lovRowsetDescription, searchSet);
                // Boolean.valueOf treats a null or any value other than "true" (any case) as
                // false, returning the merged delegated result without local filtering.
                return Boolean.valueOf(Engine.getDefault().getConfigurationManager().getValue(ConfigurationManager.FILTER_DELEGATED_SEARCH_RESULT)).booleanValue()
                ? getFilteredRowset(delegatedSearchRowset, lovRowsetDescription)
                        : delegatedSearchRowset;

            }
            // A null search setting asks the rowset manager for the whole LOV, not a search.
            IDSLLOVRowsetDescription dslDesc = makeDSLRowsetDescription(lovRowsetDescription, null);
            IRARowSet rowset = getRowsetManager().getRowset(dslDesc);
            
            if (rowset == null)
            {
                return null;
            }
            
            // An unknown row count (Integer.MAX_VALUE) falls back to a delegated search.
            if (rowset.getNRows() == Integer.MAX_VALUE && !searchSet.isEmpty())
            {
                return getDelegatedSearchRowset(lovRowsetDescription, searchSet);
            }

            // The full rowset is filtered locally against the request's fetch options.
            IRARowSet filteredRowset = getFilteredRowset(rowset, lovRowsetDescription);

            // Set the maxRowCount based on the unfiltered LOV rowset size
            if (rowset.getNRows() != Integer.MAX_VALUE)
            {
                maxRowCount = rowset.getNRows();
            }
            
            return filteredRowset;
        }

        /**
         * Runs one fetch per search setting and keeps only rowsets that have rows. If every fetch
         * is empty or skipped, the list is empty, and mergeRowsets returns an empty rowset.
         */
        private IRARowSet getDelegatedSearchRowset(ILOVRowsetDescription lovRowsetDescription, Set<IDSLLOVRowsetDescription.ISearchSettings> searchSet) throws CrystalException
        {
            List<IRARowSet> rowsetList = new ArrayList<IRARowSet>(searchSet.size());
            
            for (IDSLLOVRowsetDescription.ISearchSettings searchSettings : searchSet)
            {
                IDSLLOVRowsetDescription dslDesc = makeDSLRowsetDescription(lovRowsetDescription, searchSettings);
                try
                {
                    IRARowSet rowset = getRowsetManager().getRowset(dslDesc);
                    if (rowset.getNRows() > 0)
                    {
                        rowsetList.add(rowset);
                    }
                }
                // Deal with the case of the server not supporting searching on a field other than the key.
                // Later searches are then restricted to the key.
                catch (RuntimeException e) 
                {
                    // An exception is swallowed only when three things hold: the setting searches
                    // a non-key column, it has a cause, and the cause message starts with "Search
                    // not supported". Anything else is rethrown. The flag set here affects later
                    // search sets; the remaining settings in this loop are still tried.
                    Throwable cause = e.getCause();
                    if (!searchSettings.isSearchOnKey() && cause != null)
                    {
                        String s = cause.getMessage();
                        if (s != null && s.startsWith("Search not supported") ) 
                        {
                            mustSearchOnKey = true;
                            continue;
                        }
                    }
                    throw e;
                }
            }

            return getMergedRowset(rowsetList);
        }

        private IDSLLOVRowsetDescription makeDSLRowsetDescription(ILOVRowsetDescription lovRowsetDescription, IDSLLOVRowsetDescription.ISearchSettings searchSettings)
        {
            // First get the map of prerequisite parameter values
            HashMap parameterValues = new HashMap();
            // Prerequisite prompt values are keyed by parameter UUID. They are re-keyed by
            // parameter name and converted with the document's external time zone, so the
            // description carries name-to-values pairs.
            for (Map.Entry entry : (Set<Map.Entry>) (Set) lovRowsetDescription.getPrerequisitePromptValues().entrySet())
            {
                UUID lovID = (UUID) entry.getKey();
                ParameterFieldDefinition lovFieldDef = getReportDefinition().getPromptManager().getParameterFieldDefinition(lovID);
                parameterValues.put(lovFieldDef.getName(), 
                        DocParameterValueProvider.buildParameterValues(lovFieldDef, (IPromptValue.IPromptValueList) entry.getValue(), lovFieldDef.getFieldManager().getReportDefinition().getDocument().getExternalTimeZone()));
            }
            
            // Then get the list of Parameter IDiscreteValues from the hierarchy path
            List DSLDiscreteValues = new ArrayList();
            IPromptValue.IPromptValueList pathValues = lovRowsetDescription.getPath();
            if (pathValues != null && !pathValues.isEmpty())
            {
                // When the hierarchy path column is the value column, each path value is used
                // directly; otherwise its description prompt value is used. Either way, the value
                // must be a discrete prompt value or the cast fails.
                int hierarchyIndex = getLOVInfo().getHierarchyPathIndex();
                int valueIndex = getLOVInfo().getValueIndex();
                for (Iterator iterator = pathValues.iterator(); iterator.hasNext();)
                {
                    IPromptValue promptValue = (IPromptValue) iterator.next();
                    IPromptValue.IDiscrete promptDiscreteValue = (IPromptValue.IDiscrete)(hierarchyIndex == valueIndex ? promptValue : promptValue.getDescriptionPromptValue());
                    DSLDiscreteValues.add(ValueConverter.getParameterFieldDiscreteValue(promptDiscreteValue));
                }
            }
            // Fields, LOV info and object ID are the same on every call; only the path,
            // prerequisite values and search setting vary between requests.
            return new DSLLOVRowsetFactory.RowetDescription(
                getReportName(), 
                getFields(), 
                DSLDiscreteValues,
                getLOVInfo(),
                makeDSLObjectID(),
                parameterValues, searchSettings);
        }

        /**
         * Package-private so that DSLFieldLOV can override it; the base version identifies the LOV
         * by parameter name.
         */
        IDSLLOVRowsetDescription.IDSLObjectID makeDSLObjectID()
        {
            return new DSLObjectID(IDSLLOVRowsetDescription.DSLObjectIDType.Parameter, getParameter().getName());
        }

        /**
         * Any unsupported filter anywhere in the expression abandons the whole search set. The
         * empty set sends getLOVRowsetInternal down the full-fetch path. The assert records that
         * this is expected only when delegated search was not requested.
         */
        private Set<IDSLLOVRowsetDescription.ISearchSettings> makeSearchSet(ILOVDataFetchOptions lovDFO)
        {
            Set<IDSLLOVRowsetDescription.ISearchSettings> searchSet = new HashSet<IDSLLOVRowsetDescription.ISearchSettings>();
            try
            {
                // The case flag passed on is the negation of the options' case-insensitive flag.
                addSearchSetting(searchSet, lovDFO.getFilterExpression(), !lovDFO.isCaseInsensitive());
            }
            catch(DelegatedSearchWithUnsupportedFilterException e)
            {
                assert (lovDFO.isDelegatedSearch() == false) : e.getMessage();
                // Set is empty which will cause us to drop through to the usual (non-search) code.
                return new HashSet<IDSLLOVRowsetDescription.ISearchSettings>();            
            }
            return searchSet;
        }

        private void addSearchSetting(Set<IDSLLOVRowsetDescription.ISearchSettings> searchSet,
                final ILOVDataFetchOptions.ILOVFilterExpression filterExp, boolean caseSensitive)
        {
            // Compound filters recurse into their sub-expressions.
            if (filterExp instanceof ILOVDataFetchOptions.ILOVFilter)
            {
                addSearchSetting(searchSet, (ILOVDataFetchOptions.ILOVFilter)filterExp, caseSensitive);
            }
            else if (filterExp instanceof ILOVDataFetchOptions.ILOVCompoundFilter)
            {
                ILOVDataFetchOptions.ILOVCompoundFilter compoundFilter = (ILOVDataFetchOptions.ILOVCompoundFilter)filterExp;
                // Only OR compounds can be split into separate searches whose results are unioned;
                // any other compound type throws and empties the set.
                if (compoundFilter.getCompoundFilterType() != ILOVDataFetchOptions.CompoundFilterType.OR)
                {
                    throw new DelegatedSearchWithUnsupportedFilterException("CompoundFilter when Delegated Search is explicitly selected must be OR");
                }
                for (ILOVDataFetchOptions.ILOVFilterExpression subExpression : (List<ILOVDataFetchOptions.ILOVFilterExpression>) (List) compoundFilter.getFilterExpressions())
                {
                    addSearchSetting(searchSet, subExpression, caseSensitive);
                }
            }
        }

        private void addSearchSetting(Set<IDSLLOVRowsetDescription.ISearchSettings> dslSearchSet, final ILOVDataFetchOptions.ILOVFilter filter, boolean caseSensitive)
        {
            boolean searchOnKey = getSearchOnKey(filter.getFilterColumn());
            // After the server has rejected a non-key search, filters on other columns are skipped
            // without error.
            if (mustSearchOnKey && ! searchOnKey )
            {
                return;
            }
            ILOVDataFetchOptions.FilterType filterType = filter.getFilterType();
            // Only EQUAL_TO and LIKE filters are accepted; any other type throws and empties the
            // whole set.
            if (filterType != ILOVDataFetchOptions.FilterType.EQUAL_TO && filterType != ILOVDataFetchOptions.FilterType.LIKE)
            {
                throw new DelegatedSearchWithUnsupportedFilterException("FilterType when Delegated Search is explicitly selected must be EQUAL_TO or LIKE");
            }
            IPromptValue.IPromptValueList promptList = filter.getFilterValues();
            // Exactly one value is needed. A single value that is not a string adds nothing, while
            // zero or several values throw.
            if (promptList.size() == 1)
            {
                IPromptValue promptValue = (IPromptValue) promptList.get(0);
                // Ignore anything but non-null strings for the search pattern.
                if (promptValue instanceof IPromptValue.IString)
                {
                    IPromptValue.IString stringValue = (IPromptValue.IString)promptValue;
                    
                    IDSLLOVRowsetDescription.ISearchSettings searchSettings = new SearchSettings(stringValue.getStringValue(), caseSensitive, searchOnKey);
                    dslSearchSet.add(searchSettings);
                }
            }
            else
            {
                throw new DelegatedSearchWithUnsupportedFilterException("Filter when Delegated Search is explicitly selected must provide a single String value");
            }
        }

        /**
         * Unchecked so that it can pass through the recursive addSearchSetting calls up to
         * makeSearchSet, the only place that catches it.
         */
        private class DelegatedSearchWithUnsupportedFilterException extends RuntimeException
        {
            public DelegatedSearchWithUnsupportedFilterException(String message)
            {
                super(message);
            }
        }

        /**
         * True when the filtered column equals the LOV's value column by equals, meaning the
         * search runs on the key.
         */
        private boolean getSearchOnKey(ILOVInfo.IColumn column)
        {
            ILOVInfo.IColumn valueColumn = PromptingUtils.getValueColumn(getLOVInfo());
            return column.equals(valueColumn);
        }
        
        /**
         * Chooses a merge by list size: one rowset is returned as is, two use a linear merge, and
         * zero or three or more are collected and sorted.
         */
        private IRARowSet getMergedRowset(List<IRARowSet> rowsetList)
        {
            if (rowsetList.size() == 1)
            {
                return rowsetList.get(0);
            }
            else if (rowsetList.size() == 2)
            {
                return mergeTwoRowsets(rowsetList.get(0), rowsetList.get(1));
            }
            else
            {
                return mergeRowsets(rowsetList);
            }
        }
        
        /**
         * Linear merge that yields ordered, duplicate-free output only when each input is already
         * in RowComparator order. Example: s1 = [a, b] and s2 = [b, c]. Since a < b, a is added
         * and s1 moves on; b ties, so both advance and b is added once; then the s2 tail adds c,
         * giving [a, b, c]. Both inputs are non-empty here, so lastRow is set before the tail
         * loops.
         */
        private IRARowSet mergeTwoRowsets(IRARowSet s1, IRARowSet s2)
        {
            ListRowSet mergedResult = new ListRowSet(this.getFields());
            IRow lastRow = null;
            Object lastValue = null;
            s1.seek(0);
            s2.seek(0);
            while (!s1.isAfterLast() && !s2.isAfterLast())
            {
                IRow row1 = s1.getRow();
                IRow row2 = s2.getRow();
                int result = getRowComparator().compare(row1, row2);
                if (result < 0)
                {
                    // After this swap, row1 holds the smaller row, so the add below always works
                    // on row1.
                    row2 = row1;
                    moveToNextUniqueRow(s1, row1);
                }
                else if (result > 0)
                {
                    row1 = row2;
                    moveToNextUniqueRow(s2, row2);
                }
                else
                {
                    moveToNextUniqueRow(s1, row1);
                    moveToNextUniqueRow(s2, row2);
                }
                // This check uses IRow.equals, while the tail loops use the comparator.
                if (lastRow == null || ! lastRow.equals(row1))
                {
                    mergedResult.add(row1);
                    lastRow = row1;
                }
            }
            while (!s1.isAfterLast())
            {
                IRow newRow = s1.getRow();
                moveToNextUniqueRow(s1, newRow);
                if (getRowComparator().compare(lastRow, newRow) != 0)
                {
                    mergedResult.add(newRow);
                    lastRow = newRow;
                }
            }
            while (!s2.isAfterLast())
            {
                IRow newRow = s2.getRow();
                moveToNextUniqueRow(s2, newRow);
                if (getRowComparator().compare(lastRow, newRow) != 0)
                {
                    mergedResult.add(newRow);
                    lastRow = newRow;
                }
            }
            return mergedResult;
        }
        
        /**
         * Advances past every following row that compares equal to currentRow. Runs of duplicates
         * within one rowset are therefore consumed in one step, and the cursor ends on the next
         * distinct row or after the last.
         */
        private boolean moveToNextUniqueRow(IRARowSet rowset, IRow currentRow)
        {
            boolean moved;
            IRow nextRow;
            do
            {
                moved = rowset.next();
                nextRow = rowset.getRow();
            }
            while (moved && getRowComparator().compare(nextRow, currentRow) == 0);

            return moved;
        }
        
        /**
         * Removes duplicates using IRow equals and hashCode, keeping first-seen order, then sorts
         * the whole list once with RowComparator. Unlike the two-way merge, this does not depend
         * on the inputs being sorted.
         */
        private IRARowSet mergeRowsets(List<IRARowSet> rowsetList)
        {
            ListRowSet mergedResult = new ListRowSet(this.getFields());
            Set<IRow> rowSet = new LinkedHashSet<IRow>();
            for (IRARowSet rowset : rowsetList)
            {
                rowset.seek(0);
                while (!rowset.isAfterLast())
                {
                    IRow row = rowset.getRow();
                    if (rowSet.add(row))
                    {
                        mergedResult.add(row);
                    }
                    rowset.next();
                }
            }
            // Now sort the collected values.
            Collections.sort(mergedResult, getRowComparator());
            return mergedResult;
        }
    }

    /**
     * Fetches the same way as its parent but identifies itself to the rowset manager as a Field
     * object, using the database field's unique ID instead of the parameter name.
     */
    private static final class DSLFieldLOV extends DSLParameterLOV
    {
        private final IDFField              field;

        private DSLFieldLOV(ParameterFieldDefinition field, ILOVInfo lovInfo, IDFField DSLField)
        {
            super(field, lovInfo);
            this.field = DSLField;
        }
        
        @Override
        IDSLLOVRowsetDescription.IDSLObjectID makeDSLObjectID()
        {
            return new DSLObjectID(IDSLLOVRowsetDescription.DSLObjectIDType.Field, field.getUniqueID());
        }
    }
    
    /**
     * Value object naming what a rowset description belongs to; equals and hashCode cover both
     * type and id, with null handled for each.
     */
    private static class DSLObjectID implements IDSLLOVRowsetDescription.IDSLObjectID
    {
        private final IDSLLOVRowsetDescription.DSLObjectIDType type;
        private final String               id;

        private DSLObjectID(IDSLLOVRowsetDescription.DSLObjectIDType type, String id)
        {
            this.type = type;
            this.id = id;
        }

        public IDSLLOVRowsetDescription.DSLObjectIDType getIDType()
        {
            return type;
        }

        public String getID()
        {
            return id;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((type == null) ? 0 : type.hashCode());
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            DSLObjectID other = (DSLObjectID)obj;
            if (type == null)
            {
                if (other.type != null)
                    return false;
            }
            else if (!type.equals(other.type))
                return false;
            if (id == null)
            {
                if (other.id != null)
                    return false;
            }
            else if (!id.equals(other.id))
                return false;
            return true;
        }

        @Override
        public String toString()
        {
            return "DSLObjectID [type=" + type + ", id=" + id + "]";
        }
    }
}
