/*
 * Lets one field definition stand in for another. On construction the proxy registers itself with
 * the wrapped field, and nearly every query calls the same method on that field. Any two proxies
 * of the same field compare equal. Most setters trip an assertion when called, yet still write the
 * value to both the proxy's inherited state and the wrapped field, so the two hold the same value
 * afterwards. The field-load callback, dependency collection and value type and size resolution
 * also go straight to the wrapped field.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EvaluationType;
import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.FieldValueType;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.List;
import java.util.Set;

/**
 * A proxy that forwards to a wrapped {@link FieldDefinition2}.
 **/
public class FormulaFieldProxy extends FieldDefinition2
{
    /**
     * The wrapped field. Only the wrapping constructor sets it; the private owner constructor
     * leaves it null.
     */
    private FieldDefinition2 target;
    
    /**
     * No target is set here, so the forwarding methods need a proxy made by the other constructor.
     */
    private FormulaFieldProxy( FieldManagerBase owner )
    {
        super(owner);
    }

    /**
     * Construct a proxy that wraps {@code f2}.
     */
    FormulaFieldProxy( FieldDefinition2 f2 ) 
    {
        // The superclass is built from the wrapped field before the target reference is stored.
        super(f2);
        this.target = f2;
        
        // register this proxy with the wrapped field
        f2.setProxy(this);
    }
 
    /**
     * Combines the inherited fieldName hash with the target's hash. 37*17 is 629, so a name hash
     * of 1 and a target hash of 2 give 37*630+2 = 23312; large values wrap around in int
     * arithmetic.
     */
    public int hashCode()
    {
        return 37*(37*17+ fieldName.hashCode()) + target.hashCode();
    }
    
    /**
     * True only for another proxy whose target is the very same object (reference comparison);
     * fieldName and other proxy state are not compared, and null or a non-proxy gives false.
     */
    public boolean equals(Object o)
    {
        if( o instanceof FormulaFieldProxy  &&  ((FormulaFieldProxy)o).target == this.target )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * @return the target of this proxy
     */
    public FieldDefinition2 getTarget()
    {
        return target;
    }
    
    /**
     * Text form is the target's, so a proxy prints the same as its wrapped field.
     */
    public String toString()
    {
        return target.toString();
    }
    
    //===================================================================================================
    // The following methods forward to the wrapped field; the setters are not expected to be called.
    //===================================================================================================
    public FieldManagerBase getParent( ) { return target.getParent(); }
    /**
     * Kind and name queries return the target's answers, not the proxy's inherited state.
     */
    public CommandKind getFieldKind() { return target.getFieldKind(); }
    
    public String getFieldName()
    {
        return target.getFieldName();
    }

    /**
     * The assertion flags any call as unexpected; if execution continues, the name is written
     * first to the proxy's inherited state and then to the target.
     */
    void setFieldName(String iName)
    {
        CrystalAssert.check(false);
        
        super.setFieldName(iName);
        target.setFieldName(iName);
    }
    
    /**
     * Unlike the other setters there is no assertion here, so setting the cached formula name
     * through the proxy is an accepted path; both proxy and target receive it.
     */
    void setCachedFormulaName(String fullName)
    {
        super.setCachedFormulaName(fullName);
        target.setCachedFormulaName(fullName);
    }
    

    /**
     * Flagged like the other setters; it still clears the cached name on both the proxy and the
     * target.
     */
    void clearCachedFormulaName()
    {
        CrystalAssert.check(false);
        
        super.clearCachedFormulaName();
        target.clearCachedFormulaName();
        
    }
    
    
    public String getDisplayName()
    {
        return target.getDisplayName();
    }
    
    /**
     * Package-private accessors forward too, so code in this package also sees the target's raw
     * name.
     */
    String getRawName()     
    {
        return target.getRawName();
    }
    
    /** 
     * See {@link com.dranetor.reports.reportdefinition.FieldDefinition2#getBaseName()}
     */
    public String getBaseName()
    {
        return target.getBaseName();
    }
    
    public java.lang.String getBracedName()
    {
        return target.getBracedName();
    }
    
    public java.lang.String getFormulaText()
    {
        return target.getFormulaText();
    }
    
    public java.lang.String getText(boolean emptyAllowed)
    {
        return target.getText(emptyAllowed);
    }
    
    public java.lang.String getTitle()
    {
        return target.getTitle();
    }
    
    public java.lang.String getFormulaForm()
    {
        return target.getFormulaForm();
    }
    
    public java.lang.String getDescription()
    {
        return target.getDescription();
    }
    
    public FieldValueType getDefaultValueType()
    {
        return target.getDefaultValueType();
    }

    public boolean isFormula()
    {
        return target.isFormula();
    }

    // delegates to the target's isHidden()
    boolean isHidden()
    {
        // Forwards to isHidden, so callers get the target's hidden flag here.
        return target.isHidden();
    }

    public boolean isSummary()
    {
        return target.isSummary();
    }

    public boolean isGroupable()
    {
        return target.isGroupable();
    }

    public boolean isRunningTotal()
    {
        return target.isRunningTotal();
    }

    public boolean isSpecial()
    {
        return target.isSpecial();
    }

    public boolean isParameter()
    {
        return target.isParameter();
    }

    public boolean isDatabase()
    {
        return target.isDatabase();
    }
    
    public boolean isSubreport()
    {
        return target.isSubreport();
    }

    public boolean isSortable()
    {
        return target.isSortable();
    }

    public boolean isGeneric()
    {
        return target.isGeneric();
    }

    public boolean isLinked()
    {
        return target.isLinked();
    }

    public boolean isGraphic()
    {
        return target.isGraphic();
    }

    public boolean isSpecialField()
    {
        return target.isSpecialField();
    }

    public boolean isNamed()
    {
        return target.isNamed();
    }

    public boolean isTemplate()
    {
        return target.isTemplate();
    }

    public FieldValueType getValueType()
    {
        return target.getValueType();
    }
    
    /**
     * Flagged as unexpected, then applied to both proxy and target so their value types match.
     */
    void setValueType( FieldValueType vt )
    {
        CrystalAssert.check(false);
        
        super.setValueType(vt);
        target.setValueType(vt);
    }

    public FieldValueType getDefaultFormat()
    {
        return target.getDefaultFormat();
    }

    /** Get the formula field type */
    public FormulaValueType getFormulaValueType()
    {
        return target.getFormulaValueType();
    }
    
    /**
     * Same pattern as setValueType: assertion first, then both proxy and target get the new
     * formula value type.
     */
    void setFormulaValueType( FormulaValueType fvt )
    {
        CrystalAssert.check(false);

        super.setFormulaValueType(fvt);
        target.setFormulaValueType(fvt);
    }

    public boolean isByteType()
    {
        return target.isByteType();
    }

    public boolean isStringType()
    {
        return target.isStringType();
    }

    public boolean isNumberType()
    {
        return target.isNumberType();
    }

    public boolean isDoubleType()
    {
        return target.isDoubleType();
    }

    public boolean isDateType()
    {
        return target.isDateType();
    }

    public boolean isTimeType()
    {
        return target.isTimeType();
    }

    public boolean isDateTimeType()
    {
        return target.isDateTimeType();
    }

    public EvaluationType getAlignmentKind()
    {
        return target.getAlignmentKind();
    }

    public boolean isTextKind()
    {
        return target.isTextKind();
    }

    public boolean isDoubleKind()
    {
        return target.isDoubleKind();
    }

    public boolean isIntKind()
    {
        return target.isIntKind();
    }

    public boolean isDoubleNumeric()
    {
        return target.isDoubleNumeric();
    }

    public boolean isNumericKind()
    {
        return target.isNumericKind();
    }

    public boolean isPlainNumeric()
    {
        return target.isPlainNumeric();
    }

    public int getValueSize()
    {
        return target.getValueSize();
    }
    
    /**
     * Size and byte-limit setters are flagged the same way and still update both proxy and target.
     */
    void setValueSize( int size )
    {
        CrystalAssert.check(false);
        
        super.setValueSize(size);
        target.setValueSize(size);
    }

    public int getMaxBytes()
    {
        return target.getMaxBytes();
    }
    
    void setMaxBytes(int maxBytes)
    {
        CrystalAssert.check(false);
        
        super.setMaxBytes(maxBytes);
        target.setMaxBytes(maxBytes);
    }
    
    /**
     * The load notification reaches only the target; the proxy's inherited state is not touched
     * here.
     */
    void onFieldsLoaded(List reportDefinitionFields)    throws ReportException
    {
        target.onFieldsLoaded(reportDefinitionFields);
    }

    public java.lang.String getEmptyString()
    {
        return target.getEmptyString();
    }

    public java.lang.String getEmptyText(boolean emptyAllowed)
    {
        return target.getEmptyText(emptyAllowed);
    }
        
    public java.lang.String getCustomOrBaseText()
    {
        return target.getCustomOrBaseText();
    }

    java.lang.String getTextAfterPrefix(char prefix)
    {
        return target.getTextAfterPrefix(prefix);
    }
    
    /**
     * Custom text is flagged and then written to both proxy and target, while getCustomOrBaseText
     * reads only the target.
     */
    void setCustomText(java.lang.String s)
    {
        CrystalAssert.check(false);
        
        super.setCustomText(s);
        target.setCustomText(s);
    }

    public boolean isReadOnly()
    {
        return target.isReadOnly();
    }
    
    public boolean isEditable()
    {
        return target.isEditable();
    }
    
    
    public FieldValueType getCurrentValueType()
    {
        return target.getCurrentValueType();
    }

    public boolean isResolved()
    {
        return target.isResolved();
    }
    
    /**
     * Dependency collection runs on the target alone, with the same set and collector.
     */
    public void collect(Set deps, DependencyCollector dc)
    {
        target.collect(deps, dc);
    }
    
    /**
     * Asserts on any call, then reports whether the target itself, not the proxy, is in the set.
     */
    public boolean containsIn(Set deps)
    {
        CrystalAssert.check(false);
        
        return deps.contains(target);
    }

    public boolean isVisible()
    {
        return target.isVisible();
    }

    public boolean isCalculated()
    {
        return target.isCalculated();
    }

    /**
     * Value type and size resolution go to the target with their arguments unchanged, including
     * the flag that asks for an assertion on unsupported types.
     */
    FieldValueType resolveValueType(FieldValueType sharedVT, boolean assertIfNotSupported)
    {
        return target.resolveValueType(sharedVT, assertIfNotSupported);
    }

    int resolveValueSize(FieldValueType resolvedVT, int sharedVS, boolean assertIfNotSupported)
    {
        return target.resolveValueSize(resolvedVT, sharedVS, assertIfNotSupported);
    }
    
}
