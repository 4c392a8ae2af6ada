package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.dataset.IRow;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.ISummaryField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IExtendedFieldProperties;
import com.torvevia.reports.dpom.IExternalSavedDataInfo;
import com.torvevia.reports.dpom.ISort;
import com.dranetor.reports.common.BitVector;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.CrystalValueUtilities;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.filemanagement.DataRandomAccessStorage;
import com.jalrolor.reports.common.filemanagement.ExtendedDataInput;
import com.jalrolor.reports.common.filemanagement.ExtendedDataOutput;
import com.dranetor.reports.common.filemanagement.TempRandomAccessStorage;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.totaller90.Subtotaller;
import com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.SubtotalInfo;
import com.dranetor.reports.totaller.totallerinfo.TotallerInfo;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

// *******************************************************************************
//
// This class manages the Summary Collection per level and the spilling of summary
// values. The Summary objects are collected and managed in the SummaryCollection
// object. There are several advantages:
//   1. Since all summary objects are kept on the same collection, we do not need
//      to pass the Summary Collection around consecutive method to have access
//      to the Summaries.
//   2. A serializable Summary lookup key is provided by the SummaryCollection
//      class.
//   3. This allows us to encapsulate the in memory summary data structure
//      (summary matrix) so we can introduce, temporarily spilling, summary
//      values easily.
//   4. The Summary Collection helps to pre-allocate storage upfront for summary
//      values (arrays of Summary):
//        a) When we spill first and load the summary values later,
//           we can restore the management data easily.
//        b) arrays of summary values can be reused
// *******************************************************************************
class SummaryLevel
{
    private static final Logger logger = Logger.getLogger(SummaryLevel.class);

    /**
     * This sentinel means no spill or load has fixed a base offset yet.
     */
    public static final int UninitializedFileOffset = -1;

    // ***********************
    // members
    // ***********************
    private SubtotalInfo m_subtotalInfo = null;
    private SummaryCollection m_summaryCollection = null;

    private DataRandomAccessStorage m_raTempSummaryFile = null;
    private boolean m_fPrivateSummaryFile;
    private long m_baseSummaryOffset = UninitializedFileOffset;
    /**
     * This is the byte count of all blocks from the base offset onwards.
     */
    private int m_nBytesInSummaries = 0;

    // used as a temporary buffer for spilling and loading summary values
    private byte[] m_summaryBuffer = null;

    private SummaryReader.SummaryBitVector m_summaryBitVector;
    private SummaryReader    m_summaryReader;

    // ***********************
    // public methods
    // ***********************
    // clears the in memory summaries, the summary buffer and the bit vector
    void cleanupSumaries() {
        // Every in-memory key handed out earlier becomes invalid once the matrix is cleared.
        m_summaryCollection.m_summaryMatrix.clear();
        cleanupSummaryBuffer();
        m_summaryBitVector.cleanup();
    }

    private void cleanupSummaryBuffer() {
        m_summaryBuffer = null;
    }


    /**
     * This function updates the SubtotalInfo.
     */
    void updateSubtotalInfo(SubtotalInfo subtotalInfo)
    {
        m_subtotalInfo = subtotalInfo;
    }


    /**
     * Initialize the summaries for a <code>subtotalInfo</code>, and allocate Summary objects in the class SummaryCollection.
     * @param summaryLookup the lookup the summary will be stored.
     * @throws TotallerException
     */
    void initializeSumaries( ISummaryLookup summaryLookup )
        throws TotallerException
    {
        int nSummaries = m_subtotalInfo.getNSummaries();
        // The key starts as the null key. The first setSummary call allocates a new group and
        // returns an in-memory key, and the later calls in this loop write into that same group.
        int summaryLookupKey = SummaryLookupKey.SetNull();

        for ( int i = 0 ; i < nSummaries ; i++ )
        {
            SummaryInfo summaryInfo = m_subtotalInfo.getNthSummaryInfo( i );

            // ***************************************
            // the summary object will be allocated in the
            // m_summaryCollection, if it is interesting.
            // Needed only for dummy placeholder summary fields which are present
            // for indexing and as placeholders.
            // ***************************************
            if ( ( summaryInfo.getSummaryOperation() == SummaryOperation.placeHolderOperation ) ||
                 ( summaryInfo.getSummaryOperation() == SummaryOperation.noOperation) )
            {
                continue;
            }

            Summary summary = Summary.NewSummary( summaryInfo, false );

            if (summaryLookup != null && summaryLookup instanceof Subtotaller){
                summary.setSubtotaller( ( Subtotaller ) summaryLookup );
            }

            // allocate the summary in the summary collection
            summaryLookupKey = m_summaryCollection.setSummary( summaryLookupKey,
                                                               i,
                                                               summary );
        }

        // The lookup must hold the key returned by the last setSummary call. Before that call the
        // key does not address the allocated group.
        summaryLookup.setSummaryLookupKey( summaryLookupKey );
    }


    /**
     * Update the summarized value.
     * @param summaryLookup The summary lookup.
     * @param currentValues The current data record.
     * @throws TotallerException
     */
    void updateSummaries( ISummaryLookup summaryLookup, IRow currentValues, boolean evaluateOnceGroup )
        throws TotallerException
    {
        if ( ! m_subtotalInfo.hasSummariesToCalculate() )
        {
            // there is nothg to update -- no-op.
            return;
        }

        int summaryLookupKey = summaryLookup.getSummaryLookupKey();
        int updatedSummaryLookupKey = doUpdateSummaries( summaryLookup,
                                                         summaryLookupKey,
                                                         currentValues, evaluateOnceGroup);

        summaryLookup.setSummaryLookupKey( updatedSummaryLookupKey );
    }

    /**
     * Merge the summaries in the result next summaryLookup from <code>mergingSummaryLookup</code>.
     * @param summaryLookup the summary lookup to be merged into.
     * @param mergingSummaryLookup the summary lookup to be merged to the result.
     * @throws TotallerException
     */
    void mergeSummaries( ISummaryLookup summaryLookup, ISummaryLookup mergingSummaryLookup )
        throws TotallerException
    {
        summaryLookup.setSummaryLookupKey( mergeSummaries( summaryLookup.getSummaryLookupKey(),
                                                           mergingSummaryLookup.getSummaryLookupKey() ) );
    }


    /**
     * Merge the summaries in the result next summaryLookup from <code>mergingSummaryLookup</code>,
     * only for summaries whose summary fields are present in <code>summaryFieldsToMerge</code>.
     * @param summaryLookup the summary lookup to be merged into.
     * @param mergingSummaryLookup the summary lookup to be merged to the result.
     * @param summaryFieldsToMerge the summary fields whose summaries are to be merged.
     * @throws TotallerException
     */
    void mergeSummaries( ISummaryLookup summaryLookup, 
                         ISummaryLookup mergingSummaryLookup , 
                         Collection<IAdvancedSummaryField> summaryFieldsToMerge )
        throws TotallerException
    {
        summaryLookup.setSummaryLookupKey( mergeSummaries( summaryLookup.getSummaryLookupKey(),
                                                           mergingSummaryLookup.getSummaryLookupKey(),
                                                           summaryFieldsToMerge) );
    }

    /**
     * Completes the summaries which are calculated at the detail level, i.e. makes them
     * ready (for example recalculation of descriptive statistics like median or variance).
     * @param summaryLookup
     * @throws TotallerException
     */
    void completeSummaries( ISummaryLookup summaryLookup )
        throws TotallerException
    {
        int summaryLookupKey = summaryLookup.getSummaryLookupKey();

        // Null and zero keys hold no values to finish, and spilled blocks were already finished
        // before they were written.
        if( SummaryLookupKey.IsInMemory( summaryLookupKey ) )
        {
            // only if the SummaryLookup key points to an in memory summary
            // case 1: summaryLookupKey is null or 0, the respective summary has no values
            // case 2: summaryLookupKey is spilled , the respective summary is already made ready

            int nrSummaries = m_subtotalInfo.getNSummaries();

            // go through the list of all summaries calculated at the detail level and make them ready
            for ( int i = 0; i < nrSummaries ; i++ )
            {
                Summary summary = m_summaryCollection.getSummary( summaryLookupKey,
                                                                  i );
                if ( summary != null )
                {
                    // we update only summaries at the detail level
                    if ( summary.getSummaryInfo().getCalculationMethod() ==
                         SummaryInfo.SummaryCalculationMethod.detail
                        )
                    {
                         // Only summaries calculated at the detail level are finished here.
                         summary.setToReady();
                    }
                }
            }
        }
    }

    /**
     * Spilling an already spilled key does nothing. Otherwise the lookup receives the spilled key.
     */
    void spillSummaries( ISummaryLookup summaryLookup )
        throws TotallerException
    {
        int summaryLookupKey = summaryLookup.getSummaryLookupKey();

        if ( SummaryLookupKey.IsSpilled( summaryLookupKey ) )
        {
            return; // nothing to do
        }

        try
        {
            // spill the summary objects to disk
            int spilledSummaryLookupKey = spillSummaries( summaryLookupKey );
            summaryLookup.setSummaryLookupKey( spilledSummaryLookupKey );
        }
        catch ( IOException io )
        {
            throw new TotallerException( "JRC00003593", "",
                                         TotallerResources.getFactory(),
                                         "FailedToSpillSummaries", io );
        }

    }


    /**
     * Fetch the summary value for a summary field.
     * @param summaryLookup the summary lookup.
     * @param summaryField the summary field.
     * @return summary value for summary field.
     * @throws TotallerException
     */
    CrystalValue fetchSummaryValue( ISummaryLookup summaryLookup,
                                    ISummaryField summaryField )
        throws TotallerException
    {
        int summaryLookupKey = summaryLookup.getSummaryLookupKey();
        CrystalValue summaryValue = null;

        if ( SummaryLookupKey.IsSpilled( summaryLookupKey ) )
        {
            // read the summary value from the spilled data..
            summaryValue = getSummaryReader().readValue( summaryLookupKey + m_baseSummaryOffset, summaryField );
        }
        else
        {
            int summaryIndex = m_subtotalInfo.getSummaryIndex( summaryField );
            Summary summary = getNthSummary( summaryLookupKey,
                                             summaryIndex );

            // For null and zero keys, getNthSummary returns shared special summaries rather than a
            // collection slot.
            assert summary != null;
            if (summary != null){
	            if ( ! summary.getSummaryState().isReady() )
	            {
	                // a summary value can't be fetched if the summary is
	                // not ready to be queried, i.e. if the summary is not available
	                // for reading yet
	                return SpecialCrystalValue.NOTREADY;
	            }
	            summaryValue = summary.fetchSummaryValue();
            }
        }

        // A missing value becomes the type's default only when the totaller asks for that
        // conversion. Otherwise null is returned.
        if ( summaryValue == null &&
             m_subtotalInfo.getTotallerInfo().needConvertOtherNullToDefault() )
        {
            summaryValue = CrystalValue.GetDefaultValueForType( summaryField.getBaseValueType() );
        }

        return summaryValue;
    }

    /**
     * Fetch the summary object for a summary field.
     * @param summaryLookup the summary lookup.
     * @param summaryField the summary field.
     * @return summary for summary field.
     * @throws TotallerException
     */
    Summary fetchSummary( ISummaryLookup summaryLookup,
                          ISummaryField summaryField )
        throws TotallerException
    {
        int summaryLookupKey = summaryLookup.getSummaryLookupKey();
        int summaryIndex = m_subtotalInfo.getSummaryIndex( summaryField );

        // Spilled summaries exist only as bytes in the file, so there is no object to return.
        if ( SummaryLookupKey.IsSpilled( summaryLookupKey ) )
        {
            // a summary object can't be fetched once the summary has been spilled
            throw new IllegalStateException( "Programming error, try to fetch a summary that has been spilled!" );
        }

        return getNthSummary( summaryLookupKey,
                              summaryIndex );
    }

    /**
     * Compare summaries by the specified Summary Field to produce detailedsymbolic sort on
     * summaries
     * @param summaryLookup1
     * @param summaryLookup2
     * @return 0 if equal, +:summary1 greater, -:summary1 less
     * @throws TotallerException
     */
    int compareSummaries( ISummaryLookup summaryLookup1,
                          ISummaryLookup summaryLookup2 )
            throws TotallerException
    {
        // no op by default
        if ( m_subtotalInfo instanceof GroupSubtotalInfo ){
            int nrSummarySorts = (( GroupSubtotalInfo ) m_subtotalInfo).getNSummarySorts();

            for ( int i = 0; i < nrSummarySorts ; i++ ){
                ISort sort = (( GroupSubtotalInfo ) m_subtotalInfo).getNthSummarySort( i );
                int result = compareSummaries( summaryLookup1,
                        summaryLookup2,
                        ( IAdvancedSummaryField) sort.getField());
                // invert if descending
                if ( sort.getSortDirection().value() == 1 ) {
                    result *=-1;
                }
                // return on first non-zero (first distinct) value
                if ( result !=0 ) {
                    return result;
                }

            }
        }
        // no distinction
        return 0;
    }

    Summary getNthSummary( int summaryLookupKey, int summaryIndex )
        throws TotallerException
    {
        // The null and zero keys return shared special summaries built from the summary info. They
        // have no slot in the collection.
        if ( SummaryLookupKey.IsNull( summaryLookupKey ) )
        {
            return Summary.GetNullSummary( m_subtotalInfo.getNthSummaryInfo( summaryIndex ) );
        }
        else if ( SummaryLookupKey.IsZero( summaryLookupKey ) )
        {
            return Summary.GetZeroSummary( m_subtotalInfo.getNthSummaryInfo( summaryIndex ) );
        }
        else if ( SummaryLookupKey.IsInMemory( summaryLookupKey ) )
        {
            return m_summaryCollection.getSummary( summaryLookupKey, summaryIndex );
        }
        else if ( SummaryLookupKey.IsSpilled( summaryLookupKey ) )
        {
            throw new TotallerException( "JRC00003595", "",
                                         TotallerResources.getFactory(),
                                         "CannotUpdateSummariesAlreadySpilled" );
        }

        throw new TotallerException( "JRC00003596", "",
                                     TotallerResources.getFactory(),
                                     "WrongSummaryLookupKey",
                                     Integer.toString( summaryLookupKey ) );
    }

    // ***********************
    // private methods
    // ***********************
    SummaryLevel( SubtotalInfo subtotalInfo )
    {
        m_subtotalInfo = subtotalInfo;
        m_summaryCollection = new SummaryCollection( subtotalInfo );
        m_summaryBitVector = new SummaryReader.SummaryBitVector( subtotalInfo.getNSummaries() );
    }


    private int doUpdateSummaries( ISummaryLookup summaryLookup,
                                   int summaryLookupKey,
                                   IRow currentValues,
                                   boolean evaluateOnce )
            throws TotallerException
    {
        int updatedSummaryLookupKey = summaryLookupKey;

        List indexList = m_subtotalInfo.getCalculatedSummaryIndexList();

        if ( indexList.size() == 0 )
        {
            return updatedSummaryLookupKey;
        }

        // *****************************************
        // go through the list of all summaries calculated at the detail level
        // *****************************************
        int size = indexList.size();
        for ( int listIndex = 0; listIndex < size; listIndex++ )
        {
            int summaryIndex = ( ( Integer ) indexList.get( listIndex ) ).intValue();
            SummaryInfo summaryInfo = m_subtotalInfo.getNthSummaryInfo( summaryIndex );

            // *****************************************
            // Skip placeholder, no and delegated operations, they are never updated.
            // (Temporary summaries have a place holder operation, so that we can index into
            // the summary array in an easy sequential way; we need this for merging, etc.)
            // ******************************************
            if ( ( summaryInfo.getSummaryOperation() != SummaryOperation.placeHolderOperation ) &&
                 ( summaryInfo.getSummaryOperation() != SummaryOperation.noOperation ) &&
                 ( summaryInfo.getSummaryOperation() != SummaryOperation.delegated ) )
            {
                // Summaries that are evaluated once per group are skipped unless the caller says
                // this is the once-per-group pass.
                if ( summaryInfo.isEvaluateOncePerGroup() && !evaluateOnce )
                {
                    // if the field has the option evaluateOncePerGroup set to true, then
                    // a detail summary field will be evaluated only once per group
                    // (rather the current detail record)
                    continue;
                }

                Summary summary = getNthSummary( summaryLookupKey,
                                                 summaryIndex );
            
                // obtain the living field (if there is such a field in the current values object)
                // note: in the Named Sets case, this row will not usually have the 
                // field, and we get the previously calculated summary
                IField summarizedField = summaryInfo.getSummarizedField();

                CrystalValue summarizedValue = null;
                CrystalValue secondSummarizedValue = null;
                try
                {
                    summarizedValue = currentValues.getValue( summarizedField );
                    IField f2 = summaryInfo.getSecondSummarizedField();
                    if ( f2 != null )
                    {
                        secondSummarizedValue = currentValues.getValue( f2 );
                    }
                }
                catch ( FieldFetchException ffe )
                {
                    throw new TotallerException( "JRC00003597", "",
                                                 TotallerResources.getFactory(),
                                                 "FailedToUpdateSummaries", ffe );
                }
            
                Summary s = summary;
                if ( summarizedField instanceof IExtendedFieldProperties )
                {
                    if ( ( ( IExtendedFieldProperties ) summarizedField ).shouldResetSummariesDuringUpdate()
                       )
                    {
                          s = s.resetSummary();
                    }
                }

                // If neither summarized value is present, the summary is left unchanged.
                if ( summarizedValue != null || secondSummarizedValue != null )
                {
                    // update summary
                    s = s.updateSummarizedValue( summaryInfo,
                                                 summarizedValue,
                                                 secondSummarizedValue );
                }
            
                // ****************************************
                // set the new summary value
                // ****************************************
                if ( s != summary )
                {
                    // The replacement carries over the subtotaller link that the old summary had.
                    s.setSubtotaller( summary.getSubtotaller() );

                    // The key is carried forward through the loop, because materializing a null or
                    // zero group changes it.
                    updatedSummaryLookupKey =
                            setSummary( s, summaryIndex, updatedSummaryLookupKey );
                }
            }
        }

        return updatedSummaryLookupKey;
    }


    private int mergeSummary( int i, int summaryLookupKey1, int summaryLookupKey2 ) throws TotallerException
    {
        int resultSummaryLookupKey = summaryLookupKey1;

        // *****************************************************
        // at this point we don't need to differentiate the different
        // types of summary keys, they will be taken care of in getNthSummary( )
        // and setSummary( summary, i, summaryLookupKey )
        // *****************************************************

        // *****************************************
        // 1. Retrieve the n-th summary from the two summary lists.
        // *****************************************
        Summary s1 = getNthSummary( summaryLookupKey1, i );
        Summary s2 = getNthSummary( summaryLookupKey2, i );

        // *******************************************************
        // 2. Merge the summary value into the current summary list (this will
        //    do some optimization stuff. We may return the same summary or a newly
        //    created summary object
        // *******************************************************
        Summary resultSummary = s1.mergeSummarizedValues( s2 );

        // *******************************************************
        // 3. If a new object was created, we will have to set it in
        //    the collection
        // *******************************************************
        if ( resultSummary != s1 )
        {
            // Storing may materialize a null or zero key into a real group, so the result key is
            // returned to the caller.
            resultSummaryLookupKey = setSummary( resultSummary, i, resultSummaryLookupKey );
        }

        return resultSummaryLookupKey;
    }

    /**
     * Merges all summaries from two summary lookup keys.
     * @param summaryLookupKey1
     * @param summaryLookupKey2
     * @return The summary lookup key containing the merged summaries
     * @throws TotallerException
     */
    private int mergeSummaries( int summaryLookupKey1,
                                int summaryLookupKey2 )
            throws TotallerException
    {
        int resultSummaryLookupKey = summaryLookupKey1;

        // *****************************************************
        // at this point we don't need to differentiate the different
        // types of summary keys, they will be taken care of in getNthSummary( )
        // and setSummary( summary, i, summaryLookupKey )
        // *****************************************************

        // *****************************************
        // 1. Loop through all summaries
        // *****************************************
        int nSummaries = m_subtotalInfo.getNSummaries();
        for ( int i = 0; i < nSummaries; i++ )
        {
            // ******************
            // skip no-op and delegated summaries
            // ******************
            if ( m_subtotalInfo.getNthSummaryInfo( i ).getSummaryOperation()    != SummaryOperation.noOperation &&
                 m_subtotalInfo.getNthSummaryInfo( i ).getSummaryOperation()    != SummaryOperation.placeHolderOperation &&
                 m_subtotalInfo.getNthSummaryInfo( i ).getSummaryOperation()    != SummaryOperation.delegated)
            {
                // The result key is threaded through every merge, because the first real store can
                // replace it.
                resultSummaryLookupKey = mergeSummary( i, resultSummaryLookupKey, summaryLookupKey2 );
            }
        }

        return resultSummaryLookupKey;
    }

    /**
     * Merges specified summaries from two summary lookup keys.
     * @param summaryLookupKey1
     * @param summaryLookupKey2
     * @param summaryFieldsToMerge
     * @return The summary lookup key containing the merged specified summaries
     * @throws TotallerException
     */
    private int mergeSummaries( int summaryLookupKey1,
                                int summaryLookupKey2,
                                Collection<IAdvancedSummaryField> summaryFieldsToMerge )
                                    throws TotallerException
    {
        int resultSummaryLookupKey = summaryLookupKey1;

        // *****************************************************
        // at this point we don't need to differentiate the different
        // types of summary keys, they will be taken care of in getNthSummary( )
        // and setSummary( summary, i, summaryLookupKey )
        // *****************************************************

        // *****************************************
        // 1. Loop through all summaries in the SubtotalInfo
        // *****************************************
        int i = 0;
        // i tracks the position in the summary list, so it is incremented for every entry, not
        // only for the merged ones.
        for (SummaryInfo si : m_subtotalInfo.getSummaryInfoList() )
        {
            // Matching uses the collection's contains, so the result depends on how the fields
            // define equality.
            if ( summaryFieldsToMerge.contains(si.getField()))
            {
                resultSummaryLookupKey = mergeSummary( i, resultSummaryLookupKey, summaryLookupKey2 );
            }
            i++;
        }

        return resultSummaryLookupKey;
    }

    private int setSummary( Summary summary, int summaryIndex,
                            int summaryLookupKey )
    {
        boolean isNullSummary = SummaryLookupKey.IsNull( summaryLookupKey );
        boolean isZeroSummary = SummaryLookupKey.IsZero( summaryLookupKey );

        // *********************
        // convert zero special summary to an in memory summary
        // *********************
        if ( isZeroSummary && ! ( summary instanceof ZeroSummary ) )
        {
            summaryLookupKey = initializeSummaries( summaryLookupKey, true );
        }
        // *********************
        // convert null special summary to an in memory summary
        // *********************
        else if ( isNullSummary && ! ( summary instanceof NullSummary ) )
        {
            summaryLookupKey = initializeSummaries( summaryLookupKey, false );
        }
            // *********************
            // nothing to do.
            // *********************
        else if ( ( isZeroSummary && ( summary instanceof ZeroSummary ) ) ||
                  ( isNullSummary && ( summary instanceof NullSummary ) ) )
        {
            return summaryLookupKey;
        }

        // The key returned here may differ from the incoming one, and the caller has to store it.
        int setSummaryLookupKey =
                m_summaryCollection.setSummary( summaryLookupKey, summaryIndex,
                                                summary );
        return setSummaryLookupKey;
    }



    /**
     * Each call appends one new group with one zero or null summary per index. The returned key
     * addresses that group.
     */
    private int initializeSummaries( int summaryLookupKey, boolean isZeroSummary )
    {
        int nSummaries = m_subtotalInfo.getNSummaries();

        int updatedSummaryLookupKey = summaryLookupKey;
        Summary newSummary = null;

        for ( int i = 0; i < nSummaries; i++ )
        {

            // Create null or zero summary:
            if ( isZeroSummary )
            {
                newSummary = Summary.GetZeroSummary( m_subtotalInfo.getNthSummaryInfo( i ) );
            }
            else
            {
                newSummary = Summary.GetNullSummary( m_subtotalInfo.getNthSummaryInfo( i ) );
            }

            updatedSummaryLookupKey =
                    m_summaryCollection.setSummary( updatedSummaryLookupKey, i, newSummary );
        }

        return updatedSummaryLookupKey;
    }


    /**
     * Compare the value of a specified summary field from two summary lookup keys.
     * @param summaryLookup1
     * @param summaryLookup2
     * @param groupSummaryField
     * @return 0 if both values are equal, -1 if the first value is less than the second value, and 1
     * if the first values is greater than the second value.
     * @throws TotallerException
     */
    int compareSummaries( ISummaryLookup summaryLookup1,
                          ISummaryLookup summaryLookup2,
                          IAdvancedSummaryField groupSummaryField)
        throws TotallerException
    {
        CrystalValue value1 = fetchSummaryValue( summaryLookup1, groupSummaryField );
        CrystalValue value2 = fetchSummaryValue( summaryLookup2, groupSummaryField );

        // *****************************************
        // handle null cases.
        // *****************************************
        if ( value1 == null )
        {
           // A null value sorts before any non-null value, and two nulls compare equal.
           return ( value2 == null ) ? 0 : -1;
        }

        if ( value2 == null )
        {
           return 1;
        }


        // *****************************************
        // we compare the two values with the string
        // comparator associated with the summary info
        // of the i-th summary.
        // *****************************************
        int i = m_subtotalInfo.getSummaryIndex( groupSummaryField );

        SummaryInfo   summaryInfo = m_subtotalInfo.getNthSummaryInfo( i );

        // *******************************************************
        // we need to use the collation comparator, if the values
        // are either BooleanValues or StringValues. (Conversions
        // from the underlying data source might generate Boolean
        // values, object values, etc. have to compare with the
        // collation comparator.)
        // *******************************************************
        return value1.compareTo( value2,  summaryInfo.fetchStringComparator() );
    }


    /**
     * The buffer is only scratch space for block copies, and its contents do not matter between
     * calls.
     */
    void allocateSummaryBuffer( int length )
    {
        // use the default (or an already allocated) buffer.
        int usedBufferLength = ( length == 0 ) ? 4096 : length;

        // the buffer is a temporary buffer to spill/load the
        // summary blob; reuse it if it already has the requested length.
        if ( m_summaryBuffer != null &&
             m_summaryBuffer.length == usedBufferLength )
        {
            return;
        }

        m_summaryBuffer = new byte[ usedBufferLength ];
    }



    private void createTemporarySummaryFile()
        throws IOException
    {
        if ( m_raTempSummaryFile == null )
        {
            m_raTempSummaryFile = new DataRandomAccessStorage(
                    new TempRandomAccessStorage( "JRC" + m_subtotalInfo.getGroupLevel(),
                                                 ".smd" ));
            m_fPrivateSummaryFile = true;
        }
    }

    // ************************************************************
    // Summary spilling is done the following way:
    //    1.) The summary array (array of Summary object)  is used to construct a summary value blob, which is written to disk.
    //    2.) The file offset of the summary value blob is returned, it can be used to locate this summary value in the file.
   // ************************************************************
    private int spillSummaries( int summaryLookupKey )
        throws IOException, TotallerException
    {
        // A spilled key has no summary objects left to write.
        CrystalAssert.ASSERT( ! SummaryLookupKey.IsSpilled( summaryLookupKey ) );

        // ************************************
        // position to the end of the file
        // get the current file pointer (position to the end of the summary block)
        // we need to return this as the spilled offset.
        // ************************************
        int spilledOffset = initializeSpilling();

        // ************************************
        // for a null or zero (special) summary only the
        // bit vector is written.
        // ************************************
        if ( SummaryLookupKey.IsNull( summaryLookupKey ) ||
             SummaryLookupKey.IsZero( summaryLookupKey ) )
        {
            spillNullOrZeroSummaries( summaryLookupKey );
        }
        else
        {
            // ***************************************
            // check if the summary array points to in memory summaries. If yes,
            // tell the summary collection to spill the summaries.
            // ***************************************
            if ( SummaryLookupKey.IsInMemory( summaryLookupKey ) )
            {
                m_summaryCollection.spillSummaries( summaryLookupKey );
            }
        }

         // m_nBytesInSummaries is an int, so the byte count is truncated to 32 bits.
         m_nBytesInSummaries =   ( int ) ( m_raTempSummaryFile.length() - m_baseSummaryOffset );

        return spilledOffset;
    }


    private int initializeSpilling()
            throws IOException
    {
        // ************************************
        // create a temp random access file
        // ************************************
        if ( m_raTempSummaryFile == null || !m_fPrivateSummaryFile )
        {
            createTemporarySummaryFile();
        }

        // Update the summary buffer
        allocateSummaryBuffer( 0 );

         // ************************************
        // position to the end of the file
        // get the current file pointer (position to the end of the summary block)
        // we need to return this as the spilled offset.
        // ************************************
        int spilledOffset = ( int ) m_raTempSummaryFile.length();
        // New blocks are always appended at the end of the file, so earlier blocks and their
        // offsets stay valid.
        m_raTempSummaryFile.seek( spilledOffset );

        // record the initial guess base subtotal offset
        if ( m_baseSummaryOffset == UninitializedFileOffset )
        {
            m_baseSummaryOffset = spilledOffset;
        }

        // now adjust base subtotal offset to be relative offset
        spilledOffset = ( int ) ( spilledOffset - m_baseSummaryOffset );
        return spilledOffset;
    }


    /**
     * The key must be null or zero.
     */
    private void spillNullOrZeroSummaries( int summaryLookupKey )
        throws IOException
    {
        CrystalAssert.ASSERT( SummaryLookupKey.IsNull( summaryLookupKey ) ||
                              SummaryLookupKey.IsZero( summaryLookupKey ) );

        // create a bit vector where we set the appropriate bit to indicate
        // null, zero or uncompressed summary.
        int nNrSummaries = m_subtotalInfo.getNSummaries();
        int nSummaryBitVectorSize = m_summaryBitVector.getSummaryBitVectorSize();

        // The buffer has to be larger than the bit vector.
        CrystalAssert.ASSERT( m_summaryBuffer.length > nSummaryBitVectorSize );

        for ( int i = 0; i < nNrSummaries; i++ )
        {
            SummaryInfo summaryInfo = m_subtotalInfo.getNthSummaryInfo( i );

            // Under the null key, COUNT summaries are still flagged as zero and the other
            // summaries as null.
            if ( SummaryLookupKey.IsNull( summaryLookupKey ) )
            {
                // ******************
                // for COUNT operations set zero, otherwise set null
                // ******************
                if ( summaryInfo.isCountOperation() )
                {
                    m_summaryBitVector.setZeroSummary( i );
                }
                else
                {
                    m_summaryBitVector.setNullSummary( i );
                }
            }
            else if ( SummaryLookupKey.IsZero( summaryLookupKey ) )
            {
                m_summaryBitVector.setZeroSummary( i );
            }
        }

        // write the empty summary data block
        m_raTempSummaryFile.write( m_summaryBitVector.getBitVector(), 0,
                                   nSummaryBitVectorSize );
    }


    void setTempSummaryFile( DataRandomAccessStorage raTempSummaryFile )
    {
        m_raTempSummaryFile = raTempSummaryFile;
        // Storage set through this method is never closed by this level.
        m_fPrivateSummaryFile = false;
    }

    void setBaseSummaryOffset( long baseSummaryOffset )
    {
        m_baseSummaryOffset = baseSummaryOffset;
    }

    long getBaseSummaryOffset()
    {
        return m_baseSummaryOffset;
    }

    void setNBytesInSummaries( int nBytesInSummaries )
    {
        m_nBytesInSummaries = nBytesInSummaries;
    }

    int getNBytesInSummaries()
    {
        return m_nBytesInSummaries;
    }

    // appends the saved summary blob from the stream to the temp summary file.
    void loadSummaries( DataInputStream dataInput )
        throws IOException
   {
        CrystalAssert.ASSERT( m_raTempSummaryFile != null );

        // A loaded blob is appended at the current end of the temp file, and that position becomes
        // the new base.
        m_baseSummaryOffset = m_raTempSummaryFile.length();

        // The byte count must be set through setNBytesInSummaries before loading. It is the number
        // of bytes consumed from the stream.
        int bytesRest = m_nBytesInSummaries; // this might be zero if the level contains only placeholders, no summaries

        // no summaries to be loaded -- need to skip.
        if ( m_nBytesInSummaries == 0 )
        {
            return;
        }

        m_raTempSummaryFile.seek( m_baseSummaryOffset );

        allocateSummaryBuffer( 0 );

        while ( bytesRest > 0 )
        {
            // Data is copied in chunks no larger than the buffer. For example, 10000 bytes with a
            // 4096-byte buffer take three reads: 4096, 4096 and 1808 bytes.
            int blockSize = ( bytesRest > m_summaryBuffer.length ) ? m_summaryBuffer.length : bytesRest;

            // readFully throws an exception if the stream ends before blockSize bytes have
            // arrived.
            dataInput.readFully( m_summaryBuffer, 0, blockSize );
            m_raTempSummaryFile.write( m_summaryBuffer, 0, blockSize );

            bytesRest -= blockSize;
        }
    }


    void writeSummariesToTotallerFile( DataRandomAccessStorage totallerDAS )
        throws IOException
    {
        // get the "insert position"
        long insertPosition = totallerDAS.length();

        // No summaries do not need to be copied.
        if( m_nBytesInSummaries > 0 )
        {
            // need to copy the summaries to the totaller DAS...
            CrystalAssert.ASSERT( m_baseSummaryOffset != UninitializedFileOffset );

            // The copy reads from one storage and writes to the other, so the two must not be the
            // same object.
            CrystalAssert.ASSERT( m_raTempSummaryFile != totallerDAS );

            m_raTempSummaryFile.seek( m_baseSummaryOffset );
            totallerDAS.seek( insertPosition );

            allocateSummaryBuffer( 0 );
            int bytesRest = m_nBytesInSummaries;

            while ( bytesRest > 0 )
            {
                int blockSize = ( bytesRest > m_summaryBuffer.length ) ?
                                m_summaryBuffer.length : bytesRest;

                m_raTempSummaryFile.readFully( m_summaryBuffer, 0, blockSize );
                totallerDAS.write( m_summaryBuffer, 0, blockSize );

                bytesRest -= blockSize;
            }
        }

        // close the temp file, which we used for collecting the data
        releaseSummaryTempFile();

        // the cached reader refers to the released file; it is created again on the next read.
        if ( m_summaryReader != null )
        {
            m_summaryReader.dispose();
            m_summaryReader = null;
        }

        // now let m_raTempSummaryFile point to the totaller random access storage.
        setTempSummaryFile( totallerDAS );

        // clean up summary buffer!
        cleanupSummaryBuffer();

        // now, update the offset so we don't destroy other subtotal blobs.
        m_baseSummaryOffset = insertPosition;
    }


    private void releaseSummaryTempFile()
    {
        if ( m_raTempSummaryFile != null )
        {
            // Only a file this level created itself is closed. Shared storage is released without
            // being closed.
            if ( m_fPrivateSummaryFile )
            {
                try
                {
                    m_raTempSummaryFile.close();
                }
                catch ( IOException ioErr )
                {
                    logger.error( "[JLin]", ioErr);
                }
            }

            m_raTempSummaryFile = null;
        }
    }
    /**
     * Lookup key encoding. There are two special keys: null and zero. Any other key is an
     * in-memory memory index when bit 31 is set, or a relative spill offset when bit 31 is clear.
     */
    static class SummaryLookupKey
    {
        /**
         * The zero key is Integer.MAX_VALUE, so bit 31 is clear and its bit pattern would
         * otherwise read as a spilled offset. IsSpilled has to exclude it by value.
         */
        private static final int ZeroSummaryLookupKey = 0x7FFFFFFF;

        /**
         * The null key is -1, so every bit is set, including bit 31, and its pattern would
         * otherwise read as an in-memory index. IsInMemory has to exclude it by value.
         */
        private static final int NullSummaryLookupKey = -1;


        /**
         * Bit 31 of a lookup key is set for in memory summaries (the remaining bits
         * are the index into the summary matrix) and clear for spilled summaries
         * (the remaining bits are the relative file offset).
         */
        private static final int InMemoryFlag = 0x1F;


        // ************************
        // init state
        // ************************
        public static final boolean IsNull(int summaryLookupKey)
        {
            return summaryLookupKey == NullSummaryLookupKey;
        }

        // ************************
        // init state
        // ************************
        static final boolean IsZero(int summaryLookupKey)
        {
            return summaryLookupKey == ZeroSummaryLookupKey;
        }

        // ************************
        // in-memory, spilled, ...
        // ************************
        static final boolean IsInMemory(int summaryLookupKey)
        {
            // The null and zero keys are tested first because their bit patterns also match the
            // flag test. -1 has bit 31 set and 0x7FFFFFFF has it clear.
            return (!IsZero(summaryLookupKey) && !IsNull(summaryLookupKey) && BitVector.BitIsSet(
                    summaryLookupKey, InMemoryFlag));
        }

        // ************************
        // in-memory, spilled, ...
        // ************************
        static final boolean IsSpilled(int summaryLookupKey)
        {
            // Any non-negative int other than 0x7FFFFFFF counts as spilled. That includes 0, so a
            // block spilled at relative offset 0 gets key 0.
            return (!IsZero(summaryLookupKey) && !IsNull(summaryLookupKey) && BitVector.BitIsClear(
                    summaryLookupKey, InMemoryFlag));
        }

        static final int SetNull()
        {
            return NullSummaryLookupKey;
        }

        static final int SetZero()
        {
            return ZeroSummaryLookupKey;
        }

        static final int SetInMemory(int summaryLookupKey)
        {
            // Setting bit 31 makes the key negative. For example, memory index 12 becomes
            // 0x8000000C.
            return BitVector.SetBit(summaryLookupKey, InMemoryFlag);
        }

        static final int SetSpilled(int summaryLookupKey)
        {
            return BitVector.ClearBit(summaryLookupKey, InMemoryFlag);
        }

        static final int GetMemoryIndex(int summaryLookupKey)
        {
            CrystalAssert.ASSERT(IsInMemory(summaryLookupKey));
            // This is the inverse of SetInMemory. For example, 0x8000000C gives back memory index
            // 12.
            return BitVector.ClearBit(summaryLookupKey, InMemoryFlag);
        }


    }

    // *******************************************
    // a summary value as written to / read from the spill file
    // *******************************************
    static final class SpilledSummaryValue
    {
        private final  CrystalValue m_value;
        private final  ValueType    m_valueType;
        private final  boolean      m_fCanStoreCompressedValue;

        // ****************************
        // constructor
        // ****************************
        public SpilledSummaryValue(CrystalValue value,
                                   ValueType valueType)
        {
            // Both the value and its type are needed, because the compression check reads the
            // value as the given type.
            if (value == null || valueType == null)
            {
                throw new CrystalIllegalArgumentException( "JRC00004966" );
            }

            m_value = value;
            m_valueType = valueType;
            m_fCanStoreCompressedValue = canStoreCompressedValueHelper();
        }

        public static boolean HasFixedEncodedSize( ValueType valueType )
        {
            return CrystalValue.HasFixedEncodedSize( valueType );
        }

        // *************************************
        // Compute the size of an encoded value.
        // *************************************
        public static int GetFixedEncodedSize( ValueType valueType,
                                               boolean fUseCompressedRepresentation )
        {
            int size = fUseCompressedRepresentation ?
                    CrystalValueUtilities.GetCompressedEncodedSize( valueType ) :
                    CrystalValue.GetFixedEncodedSize( valueType );

             // A non-positive size means the type has no fixed encoding in the requested form.
             if ( size <= 0 )
             {
                 throw new IllegalStateException();
             }

            return size;
        }

        // ***************************************************
        // we assume that the summary value was compressed. See canStoreCompressedValue()
        // ***************************************************
        public static SpilledSummaryValue LoadCompressedValue( ExtendedDataInput dataInput,
                                                               ValueType valueType )
            throws IOException
        {
            CrystalValue value = null;
            switch ( valueType.value() )
            {
                // integer values stored as a short
                case 4:
                case 5:
                {
                    // The value is read as a signed short, so stored negative values come back
                    // negative.
                    long int16 = (short) dataInput.readShort();
                    value = NumberValue.fromLong(int16);
                }
                break;

                // number stored as a float
                case 6:
                {
                    double singleDouble = dataInput.readFloat();
                   value = NumberValue.fromDouble(singleDouble);
                }
                break;

                // currency stored as a float
                case 7:
                {
                    double singleDouble = dataInput.readFloat();
                    value = CurrencyValue.fromDouble(singleDouble);
                }
                break;
                default:
                {
                     throw new IllegalStateException();
                }
            }
            return new SpilledSummaryValue( value, valueType);
        }

        // ***************************************************
        // load a value of the given type from the input stream.
        // ***************************************************
        public static SpilledSummaryValue LoadValue( ExtendedDataInput dataInput,
                                                     ValueType valueType )
            throws IOException
        {
            CrystalValue value = CrystalValue.Load( valueType, dataInput );
            return new SpilledSummaryValue( value, valueType );
        }

        // ***************************************************
        // accessor methods; we store them for caching -- in case
        // we need the values multiple times
        // ***************************************************
        public CrystalValue getValue()
        {
            return m_value;
        }

        public  boolean canStoreCompressedValue()
        {
            return m_fCanStoreCompressedValue;
        }

        private boolean canStoreCompressedValueHelper()
        {
            boolean result = false;
            switch ( m_valueType.value() )
            {
                 case 6:
                 case 7:
                 {
                      double doubleValue = ( ( NumericValue ) m_value ).getDouble();
                      // Compression is used only when the value survives a round trip through
                      // float unchanged. For example, 0.5 qualifies and 0.1 does not.
                      if ( EqualsUtil.areEqual( ( float ) doubleValue, doubleValue ) )
                      {
                           result = true; // OK, we can encode this in a float
                      }
                 }
                 break;

                 case 4:
                 case 5:
                 {
                      int intValue = ( ( NumericValue ) m_value ).getInt();
                      // Compression is used only when the int fits in a short without changing.
                      // For example, 1200 qualifies and 40000 does not.
                      if ( EqualsUtil.areEqual( ( short ) intValue, intValue ) )
                      {
                           result = true; // OK, we can encode this in a short
                      }
                 }
                 break;

                 default:
                 {
                      result = false;
                 }
                 break;
            }

            return result;
        }


        public void storeCompressedValue( ExtendedDataOutput dataOutput )
            throws IOException
        {
             if ( canStoreCompressedValue() == false )
             {
                 throw new IllegalStateException();
             }

             switch ( m_valueType.value() )
             {
                  case 4:
                  case 5:
                  {
                      // This is valid only because canStoreCompressedValue confirmed the cast
                      // loses nothing.
                      dataOutput.writeShort( (short) ( ( NumericValue ) m_value ).getInt() );
                  }
                  break;

                  case 6:
                  case 7:
                  {
                      dataOutput.writeFloat( (float) ( ( NumericValue ) m_value ).getDouble() );
                  } 
                  break;

                  default:
                  {
                      throw new IllegalStateException();
                  }
            }
        }

        // ***************************************************
        // we assume that the summary value was not compressed.
        // ***************************************************
        public void storeValue( ExtendedDataOutput dataOutput )
            throws IOException
        {
            m_value.store( m_valueType, dataOutput );
        }
    }

    // ***********************************************
    // Summary Collection
    // ***********************************************
    private class SummaryCollection
    {
        private List<List<Summary>> m_summaryMatrix = new ArrayList<>();
        private final int m_maxSummariesPerArray;

        SummaryCollection( SubtotalInfo subtotalInfo )
        {
            int nrMaxSummariesSetting = subtotalInfo.getMaxSummariesPerCollectionSetting();

            // *******************************************************
            // Adjust the header buffer length downwards in order to be
            // a multiple of nrSummaries
            // i.e. if the user set it to some number the values will be stored as an
            // array of arrays, where each internal array holds round down to multiple
            // of the NrSummaries because you better take less than more.
            // This way, the summaries are arranged in tables (lines). We want the line
            // length is at most "MaxSummariesLength" summary entries. It should not
            // exceed the maximum -- that helps make things easy.
            // *******************************************************
            int nSummaries = subtotalInfo.getNSummaries();

            // The line length is rounded down to a whole multiple of nSummaries, so a group of
            // summaries never straddles two lines. For example, a setting of 100 with 7 summaries
            // gives 98, which is 14 groups per line. With no summaries the length is 0.
            m_maxSummariesPerArray = ( nSummaries == 0 ) ? 0 : ( nrMaxSummariesSetting / nSummaries ) * nSummaries;
        }

        Summary getSummary( int summaryCollectionIndex, int summaryIndex )
        {
            Summary summary = null;

            if ( SummaryLookupKey.IsInMemory( summaryCollectionIndex ) )
            {
                // *********************************************
                // get the right line where the summary object are cached.
                // *********************************************
                int currentSummaryCollectionIndex = SummaryLookupKey.GetMemoryIndex( summaryCollectionIndex );
                // The memory index is the start of a group: line number times the line length,
                // plus the offset in that line. For example, with a line length of 9 and 3
                // summaries, index 12 is line 1, offset 3, and summary 2 of that group sits at
                // slot 5.
                int arrayIndex = currentSummaryCollectionIndex / m_maxSummariesPerArray;
                int arrayOffset = currentSummaryCollectionIndex % m_maxSummariesPerArray;

                List<Summary> lineList = m_summaryMatrix.get( arrayIndex );
                summary = lineList.get( arrayOffset + summaryIndex );
            }

            return summary;
        }

        int setSummary( int summaryCollectionIndex, int summaryIndex,
                        Summary summary )
        {
            List<Summary> lineList;
            int currentSummaryCollectionIndex = summaryCollectionIndex;

            if ( SummaryLookupKey.IsInMemory( summaryCollectionIndex ) )
            {
                // *********************************************
                // get the right line where the summary object are cached.
                // *********************************************
                currentSummaryCollectionIndex = SummaryLookupKey.GetMemoryIndex( summaryCollectionIndex );
                int arrayIndex = currentSummaryCollectionIndex / m_maxSummariesPerArray;
                int arrayOffset = currentSummaryCollectionIndex % m_maxSummariesPerArray;

                lineList = m_summaryMatrix.get( arrayIndex );
                lineList.set( arrayOffset + summaryIndex, summary );
            }
            else
            {
                // A key that is not in memory (null, zero or uninitialized) always gets a fresh
                // group of nSummaries slots appended. It never reuses an existing group.
                int arrayIndex = 0;
                int arrayOffset = 0;

                if ( m_summaryMatrix.isEmpty() )
                {
                    // *********************************************
                    // allocate a line of summaries
                    // *********************************************
                    lineList = new ArrayList<>();
                    m_summaryMatrix.add( lineList );
                }
                else
                {
                    lineList = m_summaryMatrix.get( m_summaryMatrix.size() - 1 );
                    arrayOffset = lineList.size();

                    // ****************************************************
                    // A new array of summaries is allocated, if the old one
                    // did not contain a free slot.
                    // ****************************************************
                    if ( arrayOffset == m_maxSummariesPerArray )
                    {
                        lineList = new ArrayList<>();
                        m_summaryMatrix.add( lineList );
                        arrayOffset = 0;
                    }

                    arrayIndex = m_summaryMatrix.size() - 1;
                }

                int nSummaries = m_subtotalInfo.getNSummaries();

                // All slots of the new group are created as null first, so that set() at
                // arrayOffset + summaryIndex is in range. Slots that are never set stay null.
                for ( int j = 0 ; j < nSummaries ; j++ )
                {
                    lineList.add( null );
                }
                // We cache the summary object model
                lineList.set( arrayOffset + summaryIndex, summary );

                // This value encodes the group's start position and is the inverse of the division
                // and modulo in getSummary. For example, line 1, offset 3, with a line length of 9
                // gives 12.
                currentSummaryCollectionIndex = arrayIndex * m_maxSummariesPerArray + arrayOffset;
            }

            // Callers must keep the returned key. After a first allocation it differs from the key
            // that was passed in.
            return SummaryLookupKey.SetInMemory( currentSummaryCollectionIndex );
        }

        /**
         * The key must be in memory. Blocks are appended at the current file position.
         */
        void spillSummaries( int summaryIndexd )
            throws IOException, TotallerException
        {
            if ( !SummaryLookupKey.IsInMemory( summaryIndexd ) )
            {
                assert false; // not reachable
                return;
            }

            // ******************************************************
            // construct the bit vector the value types and zero, null informations.
            // ******************************************************
            int nSummaries = m_subtotalInfo.getNSummaries();

            // The bit vector is filled for every index before anything is written. A reader needs
            // all of the null, zero and compressed flags to know how many bytes each value that
            // follows takes.
            for ( int i = 0; i < nSummaries; i++ )
            {
                Summary summary = getSummary( summaryIndexd, i );
                CrystalValue summaryValue = ( summary == null ) ? null : summary.fetchSummaryValue();
                buildSummaryBitVector( i, summaryValue );
            }

            // ***********************************************************
            // We append the summary field data to the existing RA file
            // ************************************************************
            int vectorSize = m_summaryBitVector.getSummaryBitVectorSize();

            // write the bit vector
            byte[] bitVector = m_summaryBitVector.getBitVector();
            // The layout of a block is the bit vector, then the values in summary index order.
            // Null and zero summaries contribute no value bytes.
            m_raTempSummaryFile.write( bitVector, 0, vectorSize );

            for ( int i = 0; i < nSummaries; i++ )
            {
                Summary summary = getSummary( summaryIndexd, i );
                CrystalValue summaryValue = ( summary == null ) ? null : summary.fetchSummaryValue();
                writeSummaryValue( i, summaryValue );
            }
        }

        private void buildSummaryBitVector( int i, CrystalValue summaryValue )
        {
            SummaryInfo summaryInfo = m_subtotalInfo.getNthSummaryInfo( i );

            // ***********************************
            // create a bit vector where we set 1 bit for the
            // void summary indicator and 1 bit to indicate the compressed
            // summary field.
            // ***********************************
            if ( summaryValue == null )
            {
                m_summaryBitVector.setNullSummary( i );
            }
            else if ( summaryValue == NumberValue.zero ||
                      summaryValue == CurrencyValue.zero )
            {
                m_summaryBitVector.setZeroSummary( i );
            }
            else
            {
                ValueType valueType = summaryInfo.getField().getBaseValueType();
                SpilledSummaryValue summaryObject = new SpilledSummaryValue( summaryValue, valueType );

                if ( summaryObject.canStoreCompressedValue() )
                {
                    m_summaryBitVector.setCompressedValue( i );
                }
                else
                {
                    m_summaryBitVector.clearCompressedValue( i );
                }
            }
        }

        private void writeSummaryValue( int i, CrystalValue summaryValue )
            throws IOException
        {
            SummaryInfo summaryInfo = m_subtotalInfo.getNthSummaryInfo( i );

            if ( summaryValue == null )
            {
                // nothing to do;
            }
            else if ( summaryValue == NumberValue.zero ||
                      summaryValue == CurrencyValue.zero )
            {
                // nothing to do;
            }
            else
            {
                ValueType valueType = summaryInfo.getField().getBaseValueType();
                SpilledSummaryValue summaryObject = new SpilledSummaryValue( summaryValue, valueType );

                boolean fCompressedRepresentation = m_summaryBitVector.isCompressedValue( i );
                // The compressed flag was set from the same value in buildSummaryBitVector.
                // Writing a form that disagrees with that flag would make the reader misread
                // everything that follows in the block.
                assert fCompressedRepresentation == summaryObject.canStoreCompressedValue(); // data consistency checks

                if ( fCompressedRepresentation )
                {
                    summaryObject.storeCompressedValue( m_raTempSummaryFile );
                }
                else
                {
                    summaryObject.storeValue( m_raTempSummaryFile );
                }
            }
        }

        /**
         * A summary field missing from the map is spilled as null.
         */
        private void spillSummariesFromExternalData( Map<IAdvancedSummaryField, CrystalValue> valueMap ) throws IOException
        {
            int nSummaries = m_subtotalInfo.getNSummaries();
            for ( int i = 0; i < nSummaries; i++ )
            {
                SummaryInfo summaryInfo = m_subtotalInfo.getNthSummaryInfo( i );
                CrystalValue summaryValue = valueMap.get( summaryInfo.getField() );

                buildSummaryBitVector( i, summaryValue );
            }

            // ***********************************************************
            // We append the summary field data to the existing RA file
            // ************************************************************
            int vectorSize = m_summaryBitVector.getSummaryBitVectorSize();

            // write the bit vector
            byte[] bitVector = m_summaryBitVector.getBitVector();
            m_raTempSummaryFile.write( bitVector, 0, vectorSize );

            for ( int i = 0; i < nSummaries; i++ )
            {
                SummaryInfo summaryInfo = m_subtotalInfo.getNthSummaryInfo( i );
                CrystalValue summaryValue = valueMap.get( summaryInfo.getField() );

                writeSummaryValue( i, summaryValue );
            }
        }

    }

      public void dispose()
    {
        // The buffer and the temp file are released before the reader.
        cleanupSummaryBuffer();
        releaseSummaryTempFile();
        if ( (m_summaryReader != null) ) {
            m_summaryReader.dispose();
            m_summaryReader = null;
        }
    }


    /**
     * The lookup receives the relative offset of the block, which makes it a spilled key.
     */
    void spillSummariesFromExternalData( ISummaryLookup summaryLookup,
                                         Map<IAdvancedSummaryField, CrystalValue> valueMap )
        throws TotallerException
    {
        try
        {
            int spilledSummaryLookupKey = spillSummariesFromExternalData( valueMap );
            summaryLookup.setSummaryLookupKey( spilledSummaryLookupKey );
        }
        catch ( IOException io )
        {
            throw new TotallerException( "JRC00003598", "",
                                         TotallerResources.getFactory(),
                                         "FailedToSpillSummaries", io );
        }
    }

    /**
     * Spills the summary values of the value map, which come from external data.
     * @param valueMap the Map to carry the summary values.
     * @return the summary lookup key (relative offset of the spilled block)
     * @throws IOException
     */
    private int spillSummariesFromExternalData( Map<IAdvancedSummaryField, CrystalValue> valueMap )
        throws IOException
    {
        if ( m_subtotalInfo.getNSummaries() > 0 )
        {
            int spilledOffset = initializeSpilling();

            // When every value is null, or every value is zero, only a bit vector is written. A
            // mix of the two gets a full block.
            if ( !checkAndSpillNullOrZeroSummaries( valueMap ) )
            {
                m_summaryCollection.spillSummariesFromExternalData( valueMap );
            }

            m_nBytesInSummaries = ( int ) ( m_raTempSummaryFile.length() - m_baseSummaryOffset );
            return spilledOffset;
        }

        // there are no summaries to spill
        m_nBytesInSummaries = 0;
        // With no summaries nothing is written and the byte count is 0.
        return 0;
    }

    // spills only the bit vector, if all summaries are null or all are zero;
    // returns whether this was done.
    private boolean checkAndSpillNullOrZeroSummaries( Map<IAdvancedSummaryField, CrystalValue> valueMap )
            throws IOException
    {
        int nSummaries = m_subtotalInfo.getNSummaries();
        boolean fAllSummariesAreNull = true;
        boolean fAllSummariesAreZero = true;

        for ( int i = 0; i < nSummaries; i++ )
        {
            CrystalValue summaryValue = valueMap.get( m_subtotalInfo.getNthSummaryInfo( i ).getSummaryField() );

            if ( summaryValue != null )
            {
                fAllSummariesAreNull = false;
                if ( summaryValue != NumberValue.zero &&
                     summaryValue != CurrencyValue.zero )
                {
                    fAllSummariesAreZero = false;
                }
            }
            else
            {
                fAllSummariesAreZero = false;
            }

            // The loop stops as soon as neither uniform case is still possible.
            if ( !fAllSummariesAreNull && !fAllSummariesAreZero )
            {
                break;
            }
        }

        if ( !fAllSummariesAreNull && !fAllSummariesAreZero )
        {
            return false;
        }

        // Null takes precedence, so an all-null map is written with null flags and COUNT summaries
        // still get zero flags.
        spillNullOrZeroSummaries( fAllSummariesAreNull ? SummaryLookupKey.SetNull() : SummaryLookupKey.SetZero() );
        return true;
    }

    void updateLevelForLoadingFromCR12Data( TotallerInfo totallerInfo,
                                            Map<FieldKey, IExternalSavedDataInfo.SummaryFieldOffsetItem> vSummaryFieldOffsetItem )
            throws SaveLoadException
    {
        // Temporary summaries are left out of the bit vector for this data. Percentage summaries
        // of deeper levels whose second group level is this level each add one entry.
        int nCurrentSummaries = m_subtotalInfo.getNSummaries() - m_subtotalInfo.getNTemporarySummaries();

        int currentLevel = m_subtotalInfo.getGroupLevel();

        // ********************************************
        // percentage summaries of lower levels whose second group level is this level
        // add an extra element to the bit vector
        // ********************************************
        for ( int l = totallerInfo.getNGroupLevelsTotal() - 1; l > currentLevel; l-- )
        {
            for ( SummaryInfo summaryInfo : totallerInfo.getSubtotalInfo( l ).getSummaryInfoList() )
            {
                IAdvancedSummaryField summaryField = summaryInfo.getField();
                if ( summaryField.isPercentageSummary() && summaryField.getSecondGroupLevelForPercentage() == currentLevel )
                {
                    nCurrentSummaries++;
                }
            }
        }

        // The bit vector is replaced only when the count differs from this level's summary count.
        if ( nCurrentSummaries != m_subtotalInfo.getNSummaries() )
        {
            m_summaryBitVector = new SummaryReader.SummaryBitVector( nCurrentSummaries );
        }

        m_summaryReader = new SummaryReader( m_subtotalInfo, m_raTempSummaryFile, m_summaryBitVector, m_summaryBuffer, vSummaryFieldOffsetItem );
        // This reader decodes values as little-endian.
        m_summaryReader.setLittleEndian( true );
    }

    private SummaryReader getSummaryReader()
    {
        // The reader is created lazily, using the file, bit vector and buffer present at that
        // moment.
        if ( m_summaryReader == null )
        {
            m_summaryReader = new SummaryReader( m_subtotalInfo, m_raTempSummaryFile, m_summaryBitVector, m_summaryBuffer, null );
        }
        return m_summaryReader;
    }

}
