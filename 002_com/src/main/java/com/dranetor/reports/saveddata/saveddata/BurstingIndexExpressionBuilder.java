/*
 * Builds per-batch record filters for saved report data from field bursting indexes, which list
 * each distinct sorted field value together with the records in each batch that hold it. A caller
 * gets a builder from newBuilder and then calls updateFilterUsingBurstingIndex. The
 * canProcessUsingBurstingIndex overrides decide whether a field or comparison qualifies by
 * estimating how many distinct values it would touch. When an expression results, one zeroed bit
 * set per batch is allocated and the expression tree is walked recursively: each leaf comparison
 * sets bits for its matching distinct values, and AND, OR and negation combine or invert them.
 * Every update method assumes the vectors it is given start with all bits clear.
 */
package com.dranetor.reports.saveddata.saveddata;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.processingplan.BurstingIndexExpressionBuilderBase;
import com.torvevia.reports.dpom.processingplan.ConstantValueFormulaContext;
import com.torvevia.reports.dpom.processingplan.ContextDefinition;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.collection.CrystalBitSet;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.RangeValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FieldExpression;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.saveddata.SavedDataException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Supplies the saved-data side of bursting index selection: index lookups come from the data view,
 * and batch and record counts come from the saved data.
 */
class BurstingIndexExpressionBuilder extends BurstingIndexExpressionBuilderBase
{
    /**
     * Logs index lookup and read failures; the failing field is named by its formula form.
     */
    private static final Logger logger = Logger.getLogger( BurstingIndexExpressionBuilder.class );

    /**
     * Source of the context definition, the processing state and each field's bursting index.
     */
    private final DataView dataView;
    /**
     * Gives the batch count, the record count of each batch, and the total record count used in
     * the ratio test.
     */
    private final ISavedData savedData;

    // If at most this many bursting values are processed, the bursting indexes are used to select records.
    private static final int BurstingIndexSelectValueLimit = 500;
    // Otherwise, the bursting indexes are used only if the number of rows in the saved data
    // is at least this many times the number of bursting values processed.
    private static final int BurstingIndexValueRatioLimit = 33;

    /**
     * Kept private so that newBuilder, which also sets the formula context, is the only way to
     * create a builder.
     */
    private BurstingIndexExpressionBuilder( DataView dataView, ISavedData data, FormulaService fs, List<IFormulaField> recordSelectionFormulas ) {
        super( fs, recordSelectionFormulas );
        this.dataView = dataView;
        this.savedData = data;
    }

    static BurstingIndexExpressionBuilder newBuilder( DataView dataView, ISavedData data, boolean includeSelection )
    {
        // The context definition provides the formula service, the constant-value formula context
        // and the saved-data selection formula.
        ContextDefinition context = dataView.getContextDefinition();
        FormulaService fs = context.getFormulaService();
        ConstantValueFormulaContext formulaContext = new ConstantValueFormulaContext( context );
        List<IFormulaField> recordSelectionFormulas = dataView.getProcessingState().getRecordSelectionFormulas();
        // With includeSelection false, the saved-data selection formula is taken out of the list,
        // so only the other record selection formulas are passed to the base class.
        if ( !includeSelection ) {
            // remove the saved data selection formula from the list
            recordSelectionFormulas.remove( context.getSavedDataSelection() );
        }
        BurstingIndexExpressionBuilder builder = new BurstingIndexExpressionBuilder( dataView, data, fs, recordSelectionFormulas );
        // The formula context is set after construction because the base constructor takes only
        // the formula service and the formulas.
        builder.setFormulaContext( formulaContext );
        return builder;
    }

    /**
     * If the selection expression can be processed using the saved data bursting indexes,
     * then build bit vectors that select records based on that expression.
     * @return A list containing a CrystalBitSet for each batch, with a bit set for each record
     * selected by the bursting index expression; null if the bursting indexes are not used.
     */
    List<CrystalBitSet> updateFilterUsingBurstingIndex()
    {
        // A null expression from the inherited builder means nothing can be filtered by index, so
        // no vectors are allocated and null is returned.
        FieldExpression fe = buildBurstingIndexExpression();
        // Null is also returned when the evaluation type is EvaluateAllRecords, even if an
        // expression was built.
        if ( fe != null && getEvaluateSelectionType() != EvaluateSelectionType.EvaluateAllRecords ) {
            // The vectors must start all clear because the update pass only sets, ORs, ANDs and
            // flips bits.
            List<CrystalBitSet> list = buildBitVectors();
            updateBitVectorsUsingBurstingIndex( fe, list );
            return list;
        }
        return null;
    }

    @Override
    protected boolean canProcessUsingBurstingIndex(IField field) {
        // A bare field is estimated as an equality test against a null value, which counts as one
        // distinct value and so always passes the 500 limit. The result is therefore true exactly
        // when the field has a non-empty bursting index that loads without error.
        return canProcessUsingBurstingIndex( field, null, FieldExpression.Type.EQUAL );
    }

    @Override
    protected boolean canProcessUsingBurstingIndex(IField field, CrystalValue value, FieldExpression.Type operator) {
        // Operators outside the eight comparisons listed below are rejected before any index is
        // read.
        if ( !canProcessUsingBurstingIndex( operator ) )
            return false;
        // get the bursting index and check the number of bursting values
        try {
            FieldBurstingIndex burstingIndex = dataView.getFieldBurstingIndex( field );
            // A missing or empty index is refused here, and this also protects later
            // getNthValue(0) calls and the asserts that expect a positive value count.
            if ( burstingIndex == null || burstingIndex.getNValues() == 0 )
                return false;
            int nValues = getNValuesProcessedUsingBurstingIndex( burstingIndex, value, operator );
            // Example: an estimate of 600 values exceeds 500, but with 20,000 records 600 * 33 =
            // 19,800 is no more than 20,000, so the index is used; with 19,000 records it is not.
            if ( nValues <= BurstingIndexSelectValueLimit ||
                nValues * BurstingIndexValueRatioLimit <= savedData.getRecordCount() )
                return true;
            return false;
        }
        catch ( SavedDataException sde ) {
            // Lookup and read failures are logged rather than thrown, and the method then returns
            // false, so selection simply goes ahead without the index.
            logger.error( "failed to get field bursting index for " + field.getFormulaForm() + " in the saved data" );
        }
        catch ( IOException e ) {
            logger.error( "failed to read field bursting index for " + field.getFormulaForm() + " in the saved data" );
        }
        return false;
    }

    private boolean canProcessUsingBurstingIndex(FieldExpression.Type operator) {
        // Equality, ordering and prefix tests, each with its negated form, are the only operators
        // a bursting index can answer.
        switch ( operator.getCode() ) {
        case FieldExpression.Type.EQUAL_CODE:
        case FieldExpression.Type.NOT_EQUAL_CODE:
        case FieldExpression.Type.GREATER_THAN_CODE:
        case FieldExpression.Type.NOT_LESS_THAN_CODE:
        case FieldExpression.Type.LESS_THAN_CODE:
        case FieldExpression.Type.NOT_GREATER_THAN_CODE:
        case FieldExpression.Type.STARTS_WITH_CODE:
        case FieldExpression.Type.NOT_STARTS_WITH_CODE:
            return true;
        default:
            return false;
        }
    }

    /**
     * @return the number of bursting values that would be processed for the value and operator
     */
    private int getNValuesProcessedUsingBurstingIndex(FieldBurstingIndex burstingIndex, CrystalValue value, FieldExpression.Type operator)
        throws IOException
    {
        // An array value is estimated as the sum over its elements, and a range as the sum over
        // its bounds; any other value is counted by its operator.
        int nValues = 0;
        if ( value instanceof ArrayValue ) {
            nValues += getNValuesProcessedUsingBurstingIndexOnArrayValue( burstingIndex, (ArrayValue)value, operator );
        }
        else if ( value instanceof RangeValue ) {
            nValues += getNValuesProcessedUsingBurstingIndexOnRangeValue( burstingIndex, (RangeValue)value, operator );
        }
        else {
            switch ( operator.getCode() ) {
                case FieldExpression.Type.EQUAL_CODE:
                case FieldExpression.Type.NOT_EQUAL_CODE:
                    // Equality counts one value whether or not the operand is actually present in
                    // the index.
                    nValues++;
                    break;
                case FieldExpression.Type.LESS_THAN_CODE:
                case FieldExpression.Type.NOT_GREATER_THAN_CODE:
                {
                    int firstIndex = 0;
                    // Example: with sorted values 10, 20, 30, 40 and operand 30, a lastIndex of 1
                    // becomes 2 under NOT_GREATER_THAN because entry 2 equals 30, giving indexes 0
                    // to 2 and a count of 3. A negative lastIndex adds nothing.
                    int lastIndex = burstingIndex.findLastLessThanDataValue( value );
                    if ( lastIndex >= 0 ) {
                        if ( operator == FieldExpression.Type.NOT_GREATER_THAN ) {
                            if ( lastIndex < burstingIndex.getNValues() - 1 && EqualsUtil.areEqual( value, burstingIndex.getNthValue( lastIndex + 1) ) )
                                lastIndex++;
                        }
                        nValues += ( lastIndex + 1 - firstIndex );
                    }
                    break;
                }
                case FieldExpression.Type.GREATER_THAN_CODE:
                case FieldExpression.Type.NOT_LESS_THAN_CODE:
                {
                    // Example: with values 10, 20, 30, 40 and operand 30, a firstIndex of 3 moves
                    // back to 2 under NOT_LESS_THAN because entry 2 equals 30, so the count is 4 -
                    // 2 = 2.
                    int firstIndex = burstingIndex.findFirstGreaterThanDataValue( value );
                    int lastIndex = burstingIndex.getNValues();
                    // Holds because callers reject an empty index before estimating.
                    assert lastIndex > 0;
                    if ( firstIndex >= 0 )  {
                        if ( operator == FieldExpression.Type.NOT_LESS_THAN ) {
                            if ( firstIndex > 0 && EqualsUtil.areEqual( value, burstingIndex.getNthValue( firstIndex - 1) ) )
                                firstIndex--;
                        }
                        nValues += ( lastIndex - firstIndex );
                    }
                    break;
                }
                case FieldExpression.Type.STARTS_WITH_CODE:
                case FieldExpression.Type.NOT_STARTS_WITH_CODE:
                {
                    assert value instanceof StringValue;
                    // A prefix test is counted as every distinct value, because the selection pass
                    // has to scan all of them.
                    nValues += burstingIndex.getNValues();
                    break;
                }
                default:
                    // Unhandled operators add nothing when assertions are disabled.
                    assert false;
            }
        }
        return nValues;
    }

    private int getNValuesProcessedUsingBurstingIndexOnArrayValue(FieldBurstingIndex burstingIndex, ArrayValue arrayValue, FieldExpression.Type operator)
        throws IOException
    {
        int nValues = 0;
        // Each element is estimated with the same operator; for example, an array of three
        // constants under EQUAL counts 3.
        int nSubexpressions = arrayValue.getLength();
        for ( int n = 0; n < nSubexpressions; n++ ) {
            CrystalValue value = arrayValue.get( n );
            nValues += getNValuesProcessedUsingBurstingIndex( burstingIndex, value, operator );
        }
        return nValues;
    }

    private int getNValuesProcessedUsingBurstingIndexOnRangeValue(FieldBurstingIndex burstingIndex, RangeValue rangeValue, FieldExpression.Type operator)
        throws IOException
    {
        int nValues = 0;
        CrystalValue startValue = rangeValue.getStartValue();
        FormulaValue endValue = rangeValue.getEndValue();
        boolean includeStart = rangeValue.getIncludeStart();
        boolean includeEnd = rangeValue.getIncludeEnd();

        // fix-up the start and end values as necessary
        boolean hasStartValue = true;
        // The null checks below decide whether each bound takes part. The end value is checked for
        // null only when the start value is present.
        boolean hasEndValue = true;
        if ( startValue == null ) {
            // Reading entry 0 relies on the index being non-empty. A null start with a null first
            // entry leaves hasStartValue true and forces includeStart to false; otherwise a null
            // start leaves the range open below.
            if ( burstingIndex.getNthValue( 0 ) == null ) {
                // the bursting index begins with null, which is never included
                assert includeStart == false;
                includeStart = false;
            }
            else {
                // no start value: the range is open at the start
                hasStartValue = false;
            }
        }
        else if ( endValue == null )
            hasEndValue = false;

        // Equal bounds form a single point. It is counted with the original operator only when
        // both ends are included, so 5 to 5 inclusive counts 1 and any half-open form counts 0.
        if ( startValue != null && startValue.equals( endValue ) ) {
            // it's empty range if either end of the range is not included
            if ( includeStart && includeEnd )
                nValues += getNValuesProcessedUsingBurstingIndex( burstingIndex, startValue, operator );
        }
        else {
            FieldExpression.Type operator1;
            if ( hasStartValue ) {
                operator1 = FieldExpression.Type.GREATER_THAN;
                if ( includeStart )
                    operator1 = FieldExpression.Type.NOT_LESS_THAN;
                // Each present bound is estimated on its own. For values 10, 20, 30, 40 and the
                // inclusive range 20 to 30, the start counts 3 and the end counts 3, giving 6 even
                // though only 2 values lie inside.
                nValues += getNValuesProcessedUsingBurstingIndex( burstingIndex, startValue, operator1 );
            }
            if ( hasEndValue ) {
                operator1 = FieldExpression.Type.LESS_THAN;
                if ( includeEnd )
                    operator1 = FieldExpression.Type.NOT_GREATER_THAN;
                nValues += getNValuesProcessedUsingBurstingIndex( burstingIndex, endValue, operator1 );
            }
        }
        return nValues;
    }

    /**
     * @return A List of CrystalBitSet objects sized to the number of records
     * in each batch, with all the bits set to 0.
     */
    private List<CrystalBitSet> buildBitVectors()
    {
        // List position equals batch number, which the per-index update relies on when it picks a
        // vector by batch number.
        int nBatches = savedData.getNBatches();
        List<CrystalBitSet> vectors = new ArrayList<CrystalBitSet>( nBatches );
        for ( int nBatch = 0; nBatch < nBatches; nBatch++ ) {
            int n = savedData.getNRecordsInBatch( nBatch );
            vectors.add( new CrystalBitSet( n ) );
        }
        return vectors;
    }

    /**
     * Updates the bits in the bit vectors using the information in the bursting indexes. 
     * The records selected by the expression will have a bit set.
     * <p>
     * NOTE: The routine assumes the caller has determined that the expression can be processed using
     * a bursting index.
     */
    private void updateBitVectorsUsingBurstingIndex( FieldExpression fieldExpr, List<CrystalBitSet> bitVectors )
    {
        // The batch count is taken from the given list, which always comes from buildBitVectors
        // and so matches the saved data.
        int nBatches = bitVectors.size();
        FieldExpression.Type operator = fieldExpr.getType();
        if ( fieldExpr instanceof FieldExpression.MultiOperator ) {
            // (AND):         intersect the sets of saved data records matched by each operand
            // (OR):          combine all the sets of saved data records matched by each operand
            List<CrystalBitSet> tempVectors = buildBitVectors();
            FieldExpression.MultiOperator rListExpr = (FieldExpression.MultiOperator)fieldExpr;
            int n = rListExpr.getNSubexpressions();
            for ( int i = 0; i < n; ++i ) {
                if ( i == 0 ) {
                    // The first operand writes straight into the result, which must be clear on
                    // entry. Example: operands selecting records {1,2,3} and {2,3,4} of a batch
                    // leave {2,3} under AND and {1,2,3,4} under OR.
                    updateBitVectorsUsingBurstingIndex( rListExpr.getSubexpression( i ), bitVectors );
                }
                else {
                    updateBitVectorsUsingBurstingIndex( rListExpr.getSubexpression( i ), tempVectors );
                    for ( int nBatch = 0; nBatch < nBatches; ++nBatch ) {
                        CrystalBitSet totalBitSet = bitVectors.get( nBatch );
                        CrystalBitSet tempBitSet = tempVectors.get( nBatch );
                        if ( operator == FieldExpression.Type.AND ) {
                            totalBitSet.and( tempBitSet );
                        }
                        else if ( operator == FieldExpression.Type.OR ) {
                            totalBitSet.or( tempBitSet );
                        }
                        else {
                            // Any other multi-operator throws, even when assertions are disabled.
                            assert false;
                            throw new IllegalStateException();
                        }
                        // Clearing keeps the invariant that every update starts from empty
                        // vectors.
                        tempBitSet.clear();
                    }
                }
            }
        }
        else if ( fieldExpr instanceof FieldExpression.UnaryOperator ) {
            // A unary operator on a field becomes a comparison. On any other operand only NOT is
            // handled, and other operators leave the vectors unchanged.
            FieldExpression expr = ((FieldExpression.UnaryOperator)fieldExpr).getSubexpression();
            if ( expr instanceof FieldExpression.Field ) {
                // unary operator on a field; transform to an (EQ) or (NE) comparison and cross-call ourself
                IField field = (IField)((FieldExpression.Field)expr).getField();
                CrystalValue value;
                FieldExpression.Type oper;
                if ( operator == FieldExpression.Type.NOT ) {
                    // field becomes (field == false)
                    value = BooleanValue.FALSE;
                    oper = FieldExpression.Type.EQUAL;
                }
                else if ( operator == FieldExpression.Type.IS_NULL ) {
                    // field becomes (field == null)
                    value = null;
                    oper = FieldExpression.Type.EQUAL;
                }
                else if ( operator == FieldExpression.Type.NOT_IS_NULL ) {
                    // field becomes (field != null)
                    value = null;
                    oper = FieldExpression.Type.NOT_EQUAL;
                }
                else {
                    assert false;
                    throw new IllegalStateException();
                }
                // The value may be null for the two null tests; only the equality path receives
                // it.
                updateBitVectorsUsingBurstingIndex( field, value, oper, bitVectors );
            }
            else if ( operator == FieldExpression.Type.NOT ) {
                // NOT expr

                // get the bit vectors for the operand
                updateBitVectorsUsingBurstingIndex( expr, bitVectors );

                // negate each bit vector
                for ( CrystalBitSet bitVector : bitVectors )
                    bitVector.flip();
            }
        }
        else if ( fieldExpr instanceof FieldExpression.BinaryOperator ) {
            FieldExpression.BinaryOperator expr = (FieldExpression.BinaryOperator)fieldExpr;
            FieldExpression lExpr = expr.getLeftSubexpression();
            FieldExpression rExpr = expr.getRightSubexpression();
            // A comparison must have the field on the left and the constant on the right; any
            // other shape throws.
            if ( !(lExpr instanceof FieldExpression.Field) || !(rExpr instanceof FieldExpression.Value) ) {
                assert false;
                throw new IllegalStateException();
            }
            IField field = (IField)((FieldExpression.Field)lExpr).getField();
            CrystalValue value = ((FieldExpression.Value)rExpr).getValue();
            updateBitVectorsUsingBurstingIndex( field, value, operator, bitVectors );
        }
        else if ( fieldExpr instanceof FieldExpression.Field ) {
            // (field) is transformed to (field == true)

            IField field = (IField)((FieldExpression.Field)fieldExpr).getField();
            // A bare field must be boolean and is compared with TRUE.
            assert field.getFormulaValueType() == FormulaValueType.bool;
            updateBitVectorsUsingBurstingIndex( field, BooleanValue.TRUE, FieldExpression.Type.EQUAL, bitVectors );
        }
        else {
            assert false;
            throw new IllegalStateException();
        }
    }

    private void updateBitVectorsUsingBurstingIndex( IField field, CrystalValue value, FieldExpression.Type operator, List<CrystalBitSet> bitVectors )
    {
        try {
            // The same index was already looked up during the qualification check, so a failure
            // here is treated as an illegal state.
            FieldBurstingIndex burstingIndex = dataView.getFieldBurstingIndex( field );
            assert burstingIndex != null;
            // When assertions are disabled, a missing index leaves the vectors untouched, so this
            // comparison selects no records.
            if ( burstingIndex == null )
                return;   // no values for this field
            updateBitVectorsUsingBurstingIndex( burstingIndex, value, operator, bitVectors );
        }
        catch ( SavedDataException sde ) {
            logger.error( "failed to get field bursting index for " + field.getFormulaForm() + " in the saved data" );
            // Unlike the qualification check, failures here throw an IllegalStateException with no
            // message after logging, because a half-built filter cannot be used.
            throw new IllegalStateException();
        }
        catch ( IOException e ) {
            logger.error( "failed to read field bursting index for " + field.getFormulaForm() + " in the saved data" );
            throw new IllegalStateException();
        }
    }

    private void updateBitVectorsUsingBurstingIndex(FieldBurstingIndex burstingIndex, CrystalValue value, FieldExpression.Type operator, List<CrystalBitSet> bitVectors)
        throws IOException
    {
        // Array and range operands are split into simpler comparisons; scalars are handled by the
        // operator switch.
        if ( value instanceof ArrayValue ) {
            updateBitVectorsUsingBurstingIndexOnArrayValue( burstingIndex, (ArrayValue)value, operator, bitVectors );
        }
        else if ( value instanceof RangeValue ) {
            updateBitVectorsUsingBurstingIndexOnRangeValue( burstingIndex, (RangeValue)value, operator, bitVectors );
        }
        else {
            switch ( operator.getCode() ) {
                case FieldExpression.Type.EQUAL_CODE:
                case FieldExpression.Type.NOT_EQUAL_CODE:
                {
                    // A negative index means the operand is not one of the distinct values, so no
                    // bits are set.
                    int index = burstingIndex.findDistinctBurstingValue( value );
                    if ( index >= 0 ) {
                        updateBitVectorsUsingBurstingIndex( burstingIndex, index, bitVectors );
                    }  // else the report filter must be false so all the records for this field are excluded
                    // NOT_EQUAL selects the equal records first and then inverts them, so an
                    // operand that is absent from the index ends up selecting every record.
                    if ( operator == FieldExpression.Type.NOT_EQUAL ) {
                        // negate all the bit vectors
                        for ( CrystalBitSet bitVector : bitVectors )
                            bitVector.flip();
                    }
                    break;
                }
                case FieldExpression.Type.LESS_THAN_CODE:
                case FieldExpression.Type.NOT_GREATER_THAN_CODE:
                {
                    int firstIndex = 0;
                    // Same index arithmetic as in the estimate: for 10, 20, 30, 40 with operand
                    // 30, LESS_THAN selects indexes 0 and 1, and NOT_GREATER_THAN selects 0 to 2.
                    int lastIndex = burstingIndex.findLastLessThanDataValue( value );
                    if ( lastIndex >= 0 ) {
                        if ( operator == FieldExpression.Type.NOT_GREATER_THAN ) {
                            if ( lastIndex < burstingIndex.getNValues() - 1 && EqualsUtil.areEqual( value, burstingIndex.getNthValue( lastIndex + 1) ) )
                                lastIndex++;
                        }
                        // The loop bound is inclusive of lastIndex; each index ORs its records
                        // into the vectors.
                        for ( int n = firstIndex; n < lastIndex + 1; n++ )
                            updateBitVectorsUsingBurstingIndex( burstingIndex, n, bitVectors );
                    }
                    else {
                        // all the records for this field are excluded
                    }
                    break;
                }
                case FieldExpression.Type.GREATER_THAN_CODE:
                case FieldExpression.Type.NOT_LESS_THAN_CODE:
                {
                    // The upper bound is the value count, so the loop runs from firstIndex up to
                    // the last entry.
                    int firstIndex = burstingIndex.findFirstGreaterThanDataValue( value );
                    int lastIndex = burstingIndex.getNValues();
                    assert lastIndex > 0;
                    if ( firstIndex >= 0 ) {
                        if ( operator == FieldExpression.Type.NOT_LESS_THAN ) {
                            if ( firstIndex > 0 && EqualsUtil.areEqual( value, burstingIndex.getNthValue( firstIndex - 1 ) ) )
                                firstIndex--;
                        }
                        for ( int n = firstIndex; n < lastIndex; n++ )
                            updateBitVectorsUsingBurstingIndex( burstingIndex, n, bitVectors );
                    }
                    else {
                        // all the records for this field are excluded
                    }
                    break;
                }
                case FieldExpression.Type.STARTS_WITH_CODE:
                case FieldExpression.Type.NOT_STARTS_WITH_CODE:
                {
                    assert value instanceof StringValue;
                    // The prefix match uses String.startsWith, so an empty key matches every
                    // non-null entry.
                    String key = ((StringValue)value).getString();
                    // Every distinct value is scanned because a prefix match cannot be found
                    // through the sort order. Null entries are skipped; every other entry is
                    // assumed to be a StringValue.
                    int nValues = burstingIndex.getNValues();
                    for ( int n = 0; n < nValues; n++ ) {
                        CrystalValue nthValue = burstingIndex.getNthValue( n );
                        // Null entries never match, so after the NOT_STARTS_WITH flip the records
                        // holding null are selected.
                        if ( nthValue != null && ((StringValue)nthValue).getString().startsWith( key ) )
                            updateBitVectorsUsingBurstingIndex( burstingIndex, n, bitVectors );
                    }
                    if ( operator == FieldExpression.Type.NOT_STARTS_WITH ) {
                        // negate all the bit vectors
                        for ( CrystalBitSet bitVector : bitVectors )
                            bitVector.flip();
                    }
                    break;
                }
                default:
                    assert false;
                    // Unsupported operators throw even when assertions are disabled.
                    throw new IllegalStateException();
            }
        }
    }

    private void updateBitVectorsUsingBurstingIndexOnArrayValue(FieldBurstingIndex burstingIndex, ArrayValue arrayValue, FieldExpression.Type operator, List<CrystalBitSet> bitVectors)
        throws IOException
    {
        assert operator == FieldExpression.Type.EQUAL || operator == FieldExpression.Type.NOT_EQUAL ||
               operator == FieldExpression.Type.STARTS_WITH || operator == FieldExpression.Type.NOT_STARTS_WITH;
        int len = arrayValue.getLength();
        List<CrystalBitSet> tempVectors = null;
        // A scratch list is needed only when there is more than one element to merge.
        if ( len > 1 ) {
            tempVectors = buildBitVectors();
        }
        // negated operators are applied as their positive form; the result is negated at the end
        FieldExpression.Type oper = FieldExpression.Type.EQUAL;
        if ( operator == FieldExpression.Type.STARTS_WITH || operator == FieldExpression.Type.NOT_STARTS_WITH ) {
           oper = FieldExpression.Type.STARTS_WITH;
        }

        // Elements are ORed, so the result holds the records that match any element. For EQUAL on
        // "A" and "B" these are the records holding A or B; the final flip under NOT_EQUAL leaves
        // the records holding neither.
        for ( int n = 0; n < len; n++ ) {
            if ( n == 0 )
                updateBitVectorsUsingBurstingIndex( burstingIndex, arrayValue.get( n ), oper, bitVectors );
            else {
                updateBitVectorsUsingBurstingIndex( burstingIndex, arrayValue.get( n ), oper, tempVectors );
                int nBatches = bitVectors.size();
                for ( int j = 0; j < nBatches; j++ ) {
                    CrystalBitSet totalBitSet = bitVectors.get( j );
                    CrystalBitSet tempBitSet = tempVectors.get( j );
                    totalBitSet.or( tempBitSet );
                    // Clearing readies the scratch list for the next element.
                    tempBitSet.clear();
                }
            }
        }

        if ( operator == FieldExpression.Type.NOT_EQUAL || operator == FieldExpression.Type.NOT_STARTS_WITH ) {
            // negate all the bit vectors
            for ( CrystalBitSet bitVector : bitVectors )
                bitVector.flip();
        }
    }

    private void updateBitVectorsUsingBurstingIndexOnRangeValue(FieldBurstingIndex burstingIndex, RangeValue rangeValue, FieldExpression.Type operator, List<CrystalBitSet> bitVectors)
        throws IOException
    {
        // Only equality forms reach this method; ordering is produced below by splitting the range
        // into its bounds.
        assert operator == FieldExpression.Type.EQUAL || operator == FieldExpression.Type.NOT_EQUAL;
        CrystalValue startValue = rangeValue.getStartValue();
        FormulaValue endValue = rangeValue.getEndValue();

        boolean includeStart = rangeValue.getIncludeStart();
        boolean includeEnd = rangeValue.getIncludeEnd();

        // fix-up the start and end values as necessary
        boolean hasStartValue = true;
        // Same bound fix-up as in the range estimate, so the estimate and the selection treat open
        // and null bounds alike.
        boolean hasEndValue = true;
        if ( startValue == null ) {
            if ( burstingIndex.getNthValue( 0 ) == null ) {
                // the bursting index begins with null, which is never included
                assert includeStart == false;
                includeStart = false;
            }
            else {
                // no start value: the range is open at the start
                hasStartValue = false;
            }
        }
        else if ( endValue == null )
            hasEndValue = false;

        // A single-point range passes the original operator on, so NOT_EQUAL is handled inside
        // that call and is not flipped again here.
        if ( startValue != null && startValue.equals( endValue ) ) {
            // it's empty range if either end of the range is not included
            if ( includeStart && includeEnd )
                updateBitVectorsUsingBurstingIndex( burstingIndex, startValue, operator, bitVectors );
            // else the report filter must be false so all the records for this field are excluded
        }
        else {

            // select the records above the start and below the end, then intersect the two sets
            FieldExpression.Type operator1;
            // The scratch list aliases the result, so a lone bound writes directly into
            // bitVectors. A second list is allocated only when both bounds are present.
            List<CrystalBitSet> tempVectors = bitVectors;
            if ( hasStartValue ) {
                operator1 = FieldExpression.Type.GREATER_THAN;
                if ( includeStart )
                    operator1 = FieldExpression.Type.NOT_LESS_THAN;
                updateBitVectorsUsingBurstingIndex( burstingIndex, startValue, operator1, tempVectors );
            }
            if ( hasEndValue ) {
                if ( hasStartValue ) {
                    tempVectors = buildBitVectors();
                }
                operator1 = FieldExpression.Type.LESS_THAN;
                if ( includeEnd )
                    operator1 = FieldExpression.Type.NOT_GREATER_THAN;
                updateBitVectorsUsingBurstingIndex( burstingIndex, endValue, operator1, tempVectors );
            }
            // Example: for values 10, 20, 30, 40 and the inclusive range 20 to 30, the start
            // selects 20, 30 and 40, the end selects 10, 20 and 30, and the AND leaves 20 and 30.
            if ( hasStartValue && hasEndValue ) {
                int nBatches = bitVectors.size();
                for ( int j = 0; j < nBatches; ++j ) {
                    CrystalBitSet bitSet = bitVectors.get( j );
                    CrystalBitSet tempBitSet = tempVectors.get( j );
                    bitSet.and( tempBitSet );
                }
            }

            // The inversion sits only in this branch because the point-range branch has already
            // applied the operator.
            if ( operator == FieldExpression.Type.NOT_EQUAL ) {
                // negate all the bit vectors
                for ( CrystalBitSet bitVector : bitVectors )
                    bitVector.flip();
            }
        }
    }

    private void updateBitVectorsUsingBurstingIndex( FieldBurstingIndex burstingIndex, int index, List<CrystalBitSet> bitVectors )
        throws IOException
    {
        // Each entry describes the records of one batch that hold the distinct value at this
        // index.
        Iterator<BatchBurstingIndex> iter = burstingIndex.getBatchDataByIndex( index ).iterator();
        while ( iter.hasNext() ) {
            BatchBurstingIndex batchData = iter.next();
            // The batch number is used directly as a position in the list built by
            // buildBitVectors.
            CrystalBitSet bitVector = bitVectors.get( batchData.getBatchNumber() );
            if ( batchData.getIsSimpleRange() ) {
                // The stored end is inclusive and is passed one higher, so a stored range 5 to 9
                // becomes set(5, 10).
                bitVector.set( batchData.getSimpleRangeStart(), batchData.getSimpleRangeEnd() + 1 );
            }
            else {
                // merge the stored bit vector for this batch
                bitVector.or( batchData.getBitVectorRange() );
            }
        }
    }

}
