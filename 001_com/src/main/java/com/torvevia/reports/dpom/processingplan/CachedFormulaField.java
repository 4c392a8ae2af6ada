package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaDigest;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaInfo;

import java.util.Set;

/**
 * Class CachedFormulaField
 * A copy of a FormulaField that keeps the formula text and syntax but no
 * compiled code, so it cannot be evaluated.
 */
public final class CachedFormulaField extends FormulaFieldBase
{
    // Holds the entire formula text.
    private String formulaText;
    // Holds the formula syntax.
    private FormulaInfo.Syntax syntax;

    // Formula uses global variables?
    private boolean usesGlobalVariables;
    // Formula uses shared variables?
    private boolean usesSharedVariables;
    // Formula uses string comparison?
    private boolean usesStringComparison;
    /**
     * Zero means not computed yet. A hash that really comes out as 0 is simply recomputed on each
     * call, with the same result.
     */
    private int hashCache = 0;

    /**
     * Constructs a new CachedFormulaField
     * @param name          the ID of this Field in the server processingplan
     * @param displayName   the display name
     * @param formulaText   the text of the formula associated with this field
     * @param syntax        the syntax of the formula
     * @param formulaType   the type of the formula
     * @param evalType      the evaluation time of this Field in the formula
     * @param deferred      if this field is deferred or not
     * @param dependsOnGlobalVariables true if this Field depends on global variables
     * @param dependsOnSharedVariables true if this Field depends on shared variables
     * @param dependsOnStringComparison true if this Field uses string comparison
     * @param formulaDigest a digest of some important information about the formula
     * @param fvt           the FormulaValueType of this formula
     * @param eventTypes    the set of FormulaValueTypes of this formula
     * @param description   the description of this field
     * @param valueType     the ValueType that this formula will return
     * @param size          the maximum encoded size of the formula value
     * @throws DataProcessingException if one of the supplied variables is null,
     *                                 or it contains forbidden values
     */
    public CachedFormulaField(
        String name,
        String displayName,
        String formulaText,
        FormulaInfo.Syntax syntax,
        FormulaType formulaType,
        EvaluationType evalType,
        boolean deferred,
        boolean dependsOnGlobalVariables,
        boolean dependsOnSharedVariables,
        boolean dependsOnStringComparison,
        FormulaDigest formulaDigest,
        FormulaValueType fvt,
        Set<FormulaValueType> eventTypes,
        String description,
        ValueType valueType,
        int size) throws DataProcessingException
    {
        // The base constructor takes the shared field data. Text and syntax are not checked here;
        // only validate checks them.
        super(name, displayName, formulaType, evalType, deferred, formulaDigest, fvt, 
            eventTypes, description, valueType, size);
        this.formulaText = formulaText;
        this.syntax = syntax;
        this.usesGlobalVariables = dependsOnGlobalVariables;
        this.usesSharedVariables = dependsOnSharedVariables;
        this.usesStringComparison = dependsOnStringComparison;
    }
        
    /**
     * Constructs a new CachedFormulaField from a FormulaField
     * @param copy the FormulaField to partially copy
     * @throws DataProcessingException 
     */
    public CachedFormulaField(FormulaField copy) throws DataProcessingException
    {
        // Copies the text, syntax and the three variable-use flags. The compiled code of the
        // source is not kept, so the copy cannot be evaluated.
        super(copy);                
        this.formulaText = copy.getText();
        this.syntax = copy.getSyntax();        
        this.usesGlobalVariables = copy.dependsOnGlobalVariables();
        this.usesSharedVariables = copy.dependsOnSharedVariables();
        this.usesStringComparison = copy.dependsOnStringComparison();        
    }
    
    /**
     * Private constructor to use in load
     */
    private CachedFormulaField()
    {
        // Leaves every field unset. load fills them through loadRecord.
        super();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public FieldDefinitionType getDefinitionType() 
    {
        return FieldDefinitionType.FORMULA;
    }
    
    @Override
    void validate() throws DataProcessingException
    {
        // The base checks run first, then the null checks for text and syntax.
        super.validate();
        
        if (formulaText == null)
        {
            throw new DataProcessingException("JRC00003318", null, DataProcessingResources.getFactory(), "InvalidFormulaText");
        }
        
        if (syntax == null)
        {
            throw new DataProcessingException("JRC00003319", null, DataProcessingResources.getFactory(), "InvalidFormulaSyntax");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CachedFormulaField toCachedField() throws DataProcessingException
    {
        // Already a cached field, so no copy is made. equals relies on this when both sides are
        // cached fields.
        return this;    
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValid()
    {
        //cached field does not have precompiled code
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNoCode()
    {
        //cached field does not have precompiled code
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getText()
    {
        return formulaText;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FormulaInfo.Syntax getSyntax()
    {
        return syntax;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FormulaValue evaluate(FormulaContext fc) throws FormulaException
    {
        // Always throws, since there is no compiled code. Callers must check hasNoCode or isValid
        // before evaluating.
        throw new FormulaException(
            "JRC00003320", 
            null, 
            DataProcessingResources.getFactory(), 
            "FormulaEvaluationNotAllowed", 
            null);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean evaluateCondition(FormulaContext fc) throws FormulaException
    {
        // Always throws, for the same reason as evaluate.
        throw new FormulaException(
            "JRC00003321", 
            null, 
            DataProcessingResources.getFactory(), 
            "FormulaEvaluationNotAllowed", 
            null);
    }
    
    @Override
    public boolean dependsOnGlobalVariables()
    {
        return usesGlobalVariables;
    }
    
    @Override
    public boolean dependsOnSharedVariables()
    {
        return usesSharedVariables;
    }
    
    @Override
    public boolean dependsOnStringComparison()
    {        
        return usesStringComparison;
    }
    
    @Override
    public FormulaInfo getFormulaInfo()
    {
        // No FormulaInfo is kept in a cached field, so this always throws.
        throw new UnsupportedOperationException("Cannot call getFormulaInfo on CachedFormulaField.");
    }

    @Override
    public void saveRecord(ITslvOutputRecordArchive archive) throws SaveLoadException
    {
        // The record id and the order of the stores below must match loadRecord exactly. The base
        // class data is written first.
        archive.startRecord(19, 3072, 4);
        
        super.saveRecord(archive);
        
        // the formula text
        archive.storeString(formulaText);
 
        // the formula syntax
        archive.storeEnum(syntax.value());
        
        // whether this formula depends on the use of global variables
        archive.storeBoolean(usesGlobalVariables);
       
        // whether this formula depends on the use of shared variables
        archive.storeBoolean(usesSharedVariables);
        
        // whether this formula depends on the use of string comparison
        archive.storeBoolean(usesStringComparison);
     
        archive.endRecord();
    }
     
    /**
     * Builds through the private constructor. The loaded result is not passed through validate
     * here.
     */
    public static CachedFormulaField load(ITslvInputRecordArchive archive) throws SaveLoadException
    {
        CachedFormulaField ff = new CachedFormulaField();
        ff.loadRecord(archive);
        return ff;
    }
    
    @Override
    void loadRecord(ITslvInputRecordArchive archive) throws SaveLoadException
    {
        // Reads back in the same order that saveRecord writes.
        archive.loadNextRecord(19, 3072, 6);
        super.loadRecord(archive);
        
        formulaText = archive.loadString();
        syntax = FormulaInfo.Syntax.fromInt(archive.loadEnum());
        usesGlobalVariables = archive.loadBoolean();
        usesSharedVariables = archive.loadBoolean();
        usesStringComparison = archive.loadBoolean();
        
        // Skips any trailing items, so a record with extra data after the three flags still loads.
        archive.skipRestOfRecord();
    }
    
    /**
     * equals method
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Accepts any FormulaFieldBase, not only this class. The other side is turned into a
        // cached field, so a FormulaField and its cached copy compare equal when the text, syntax
        // and flags match.
        if (obj == null || !(obj instanceof FormulaFieldBase))
        {
            return false;
        }

        // compare common fields:
        CachedFormulaField other = null;
        try
        {
            other = ((FormulaFieldBase)obj).toCachedField();
        }
        catch (DataProcessingException ex)
        {
            // equals cannot throw a checked exception, so a failed conversion becomes an unchecked
            // one.
            throw new IllegalStateException(ex);
        }
        if (!super.equals(other))
        {
            return false;
        }

        return
              EqualsUtil.areEqual(this.formulaText, other.formulaText)
           && EqualsUtil.areEqual(this.syntax, other.syntax)
           && EqualsUtil.areEqual(this.usesGlobalVariables, other.usesGlobalVariables)
           && EqualsUtil.areEqual(this.usesSharedVariables, other.usesSharedVariables)
           && EqualsUtil.areEqual(this.usesStringComparison, other.usesStringComparison);
    }


    @Override
    public int hashCode()
    {
        // Fields change only in the constructors and loadRecord, so the cached value holds once
        // the object is built.
        if (hashCache == 0)
        {
            int hash = super.hashCode();
            hash = 31 * hash + EqualsUtil.getHashCode(this.formulaText);
            hash = 31 * hash + EqualsUtil.getHashCode(this.syntax);
            hash = 31 * hash + EqualsUtil.getHashCode(this.usesGlobalVariables);
            hash = 31 * hash + EqualsUtil.getHashCode(this.usesSharedVariables);
            hash = 31 * hash + EqualsUtil.getHashCode(this.usesStringComparison);
            hashCache = hash;
        }
        return hashCache;
    }

}
