package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.dpom.processingplan.FormulaType;
import com.dranetor.reports.common.CDObjectWithDependencies;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.List;
import java.util.Set;

/** Condition that determines when to evaluate or reset a running total
 *  field.
 */
public class RunningTotalCondition extends CDObjectWithDependencies implements IDependeeChangedListener{

    /**
     * These prefixes are also written out literally in buildFormulaName; both places must change
     * together.
     */
    private static final String EVALUATE_FORMULA_PREFIX = "Running_Total_Evaluate_Condition_Formula for "; //$NON-NLS-1$
    private static final String RESET_FORMULA_PREFIX = "Running_Total_Reset_Condition_Formula for "; //$NON-NLS-1$


    /** Determines the kind of condition */
    public static final class ConditionType {
        private final int code;

        private ConditionType( int code ) {
            this.code = code;
        }
        public static ConditionType fromCode( int code ) {
            switch( code ) {
            case 0: return NO_CONDITION;
            case 1: return ON_FIELD_CHANGE;
            case 2: return ON_GROUP_CHANGE;
            case 3: return ON_FORMULA;
            // Unknown codes still produce a fresh instance that matches none of the constants, so
            // readCondition's switch throws on it.
            default: assert(false); return new ConditionType( code );
            }
        }
        public static boolean isValidCode( int ctValue ) {
            switch( ctValue ) {
            case NONE_CODE:
            case FIELD_CODE:
            case GROUP_CODE:
            case FORMULA_CODE:
                return true;
            default:
                return false;
            }
        }

        public int getCode() {
            return this.code;
        }
        public static final int NONE_CODE = 0;
        public static final int FIELD_CODE = 1;
        public static final int GROUP_CODE = 2;
        public static final int FORMULA_CODE = 3;

        public static final ConditionType NO_CONDITION = new ConditionType( NONE_CODE );
        public static final ConditionType ON_FIELD_CHANGE = new ConditionType( FIELD_CODE );
        public static final ConditionType ON_GROUP_CHANGE = new ConditionType( GROUP_CODE );
        public static final ConditionType ON_FORMULA = new ConditionType( FORMULA_CODE );

        @Override
        public String toString() {
            switch( code ) {
            case NONE_CODE: return "NoCondition"; //$NON-NLS-1$
            case FIELD_CODE: return "OnChangeOfField"; //$NON-NLS-1$
            case GROUP_CODE: return "OnChangeOfGroup"; //$NON-NLS-1$
            case FORMULA_CODE: return "OnFormula"; //$NON-NLS-1$
            }
            CrystalAssert.ASSERT(false, "Invalid ConditionType"); //$NON-NLS-1$
            return ""; //$NON-NLS-1$
        }
    }

    private ConditionType conditionType = ConditionType.NO_CONDITION;

    /** The field, if applicable */
    private FieldDefinition field = null;

    /** The group, if applicable */
    private AreaPair.GroupAreaPair groupPair = null;

    /** The formula, if applicable */
    private RunningTotalConditionFormula formula = null;


    /* Index of the group, kept here only temporarily during the load process  */
    private static final int NO_INDEX = -1;
    /**
     * Holds the 1-based group number read by readCondition until resolveGroup looks it up in the
     * loaded groups.
     */
    private int groupIndex             = NO_INDEX;

    // this just allocates the running total condition BUT DOES NOT build
    // any condition/formula strings.
    // only for use by serialization
    RunningTotalCondition() {
    }
    /**
     * When a formula description is given, a new condition formula field named from the running
     * total is created in the field manager.
     */
    RunningTotalCondition( ConditionType ctValue, boolean isEvaluateFormula,
    		String runningTotalFieldName, FieldDefinition field, AreaPair.GroupAreaPair gap,
    		FormulaDescription formula, IFieldManager fm ) {
    	RunningTotalConditionFormula rtcf = null;
    	// create and set the condition formula (if any)
        if(formula != null) {
            String name = buildFormulaName( isEvaluateFormula, runningTotalFieldName);
            rtcf = (RunningTotalConditionFormula)fm.createFormulaField( name, FormulaType.runningTotalConditionFormula );
            assert rtcf != null;
            rtcf.setText( formula.formulaText, formula.formulaSyntax );
            rtcf.setNullTreatment( formula.nullTreatment );
        }
        initialize( ctValue, field, gap, rtcf );
  }

    RunningTotalCondition( ConditionType ctValue, FieldDefinition field, AreaPair.GroupAreaPair gap, RunningTotalConditionFormula rtcf ) {
        initialize( ctValue, field, gap, rtcf );
    }
    /**
     * Clearing through the setters unregisters this object as a dependent of each referenced
     * object.
     */
    void clearReferences() {
        // notify dependees of change
        this.setField( null );
        this.setGroupPair( null );
        this.setFormula( null );
    }
    /** copy ctor */
    public RunningTotalCondition( RunningTotalCondition rhs ) {
        // The copy shares the same field, group and formula objects and registers as their
        // dependent.
        this( rhs.conditionType, rhs.field, rhs.groupPair, rhs.formula );
    }
    private void initialize( ConditionType ctValue, FieldDefinition field, AreaPair.GroupAreaPair gap, RunningTotalConditionFormula rtcf ) {
        this.conditionType = ctValue;
        setField( field );
        setGroupPair( gap );
        setFormula( rtcf );
    }
    private String buildFormulaName(boolean flag, String runningTotalFieldName) {
        StringBuilder name = new StringBuilder();
        if(flag)
            name.append("Running_Total_Evaluate_Condition_Formula for ");
        else
            name.append("Running_Total_Reset_Condition_Formula for ");
        name.append(runningTotalFieldName);
        return name.toString();
    }

    /* accessors */

    public ConditionType getConditionType() {
        return conditionType;
    }

    public FieldDefinition getField() {
        return field;
    }
    /** 
     * Returns the number of the group the running total condition is based on.
     */
    public int getGroupIndex(){
        assert groupPair != null : "Running total condition not based on group.";
        return groupPair.getNestingLevel();
    }
    /** 
     * Returns group pair or null if running total condition is not based on group.
     */
    public AreaPair.GroupAreaPair getGroupPair(){
        return groupPair;
    }
    public RunningTotalConditionFormula getFormula() {
        return formula;
    }

    void setField( FieldDefinition fd ) {
        // Returning early on the same field avoids registering as a dependent twice.
        if ( field == fd ) {
            return;
        }
        if(field != null){
            field.removeDependent(this);
        }
        this.field = fd;
        if((this.field != null)){
            field.addDependent(this);
        }
    }
    /**
     * Unlike setField, this has no same-object check, so passing the current group removes the
     * dependency and adds it again.
     */
    void setGroupPair( AreaPair.GroupAreaPair gap ) {
        // get rid of any previous ref
        if(this.groupPair != null){
            this.groupPair.removeDependent( this );
        }
        // replace
        groupPair = gap;
        // notify groupPair
        if((groupPair != null)){
            groupPair.addDependent( this );
        }
    }
    void setFormula( RunningTotalConditionFormula rtcf ){
        // get rid of any previous set
        if(formula != null){
            formula.removeDependent( this );
        }
        formula = rtcf;
        // notify rtcf
        if((formula != null)){
            formula.addDependent( this );
        }
    }
    void setConditionType( ConditionType ctValue ) {
        // The type is set before the switch, and only the references the new type does not use are
        // dropped.
        if ( ctValue == this.conditionType ) {
            return;
        }
        this.conditionType = ctValue;
        // make sure dependance is updated appropriatly
        switch( ctValue.getCode() ) {
        case ConditionType.NONE_CODE:
            // break dependance
            this.setField( null );
            this.setFormula( null );
            this.setGroupPair( null );
            break;
        case ConditionType.FORMULA_CODE:
            this.setField( null );
            this.setGroupPair( null );
            break;
        case ConditionType.FIELD_CODE:
            this.setFormula( null );
            this.setGroupPair( null );
            break;
        case ConditionType.GROUP_CODE:
            this.setField( null );
            this.setFormula( null );
            break;
        default:
            CrystalAssert.ASSERT( false, "Invalid ConditionType" ); //$NON-NLS-1$
        }
    }
    /** @return true if the field or the formula of this condition is dynamic
     */
    boolean isDynamic(){
        if(field instanceof FormulaFieldDefinitionBase){
            if(((FormulaFieldDefinitionBase) field).isVolatile()){
                return true;
            }
        }
        if(formula != null){
            if(formula.isVolatile()){
                return true;
            }
        }
        return false;
    }
    /** Add dependencies to Set */
    void collectDependencies(Set<FieldDefinition> targetSet, DependencyFieldSetOptions options)
        throws DependencyCycleException {
        FieldDefinition.addDependencies(field, targetSet, options);
        FieldDefinition.addDependencies(formula, targetSet, options);
    }
    /** implements object equality */
    @Override
    public boolean equals( Object rhsObj ) {
        if ( rhsObj == null ) {
            return false;
        }
        if ( rhsObj.getClass() != this.getClass() ) {
            return false;
        }
        RunningTotalCondition rhs = (RunningTotalCondition)rhsObj;
        // Non-formula conditions compare their field and group by identity. Formula conditions
        // compare only the formula text and syntax.
        if ( this.conditionType != ConditionType.ON_FORMULA ) {
            return this.conditionType == rhs.conditionType
                && this.field == rhs.field
                && this.groupPair == rhs.groupPair;
        }
        else {
            if ( rhs.conditionType != ConditionType.ON_FORMULA ) {
                return false;
            }
            // Throws NullPointerException if an ON_FORMULA condition has no formula.
            return this.formula.getFormulaText().equals( rhs.formula.getFormulaText() ) && this.formula.getFormulaSyntax() == rhs.formula.getFormulaSyntax();
        }
    }

    /** implements content hashcode */
    @Override
    public int hashCode() {
        // Mixes in the non-null field and group references, and the formula text rather than the
        // formula object, so equal formula conditions with different formula objects hash alike.
        int hc = 101;
        hc = hc * 43 + this.conditionType.hashCode();
        if ( this.field != null ) {
            hc = hc * 101 + this.field.hashCode();
        }
        if ( this.groupPair!=null ) {
            hc = hc * 101 + this.groupPair.hashCode();
        }
        if ( this.formula != null ) {
            hc = hc * 101 + this.formula.getFormulaText().hashCode();
        }
        return hc;
    }
    /* handle notification from dependees  */
    public void dependeeChanged( Object changedObject, ChangeType changeType, Object obj ) {
        // Deleting any referenced object resets the condition to NO_CONDITION without going
        // through setConditionType.
        if ( changedObject == field && changeType == ChangeType.toBeDeleted ) {
            /* The field is being deleted from the report document. */
            this.setField( null );
            // if I get deleted, then I set the condition back to 'no condition'.
            this.conditionType = ConditionType.NO_CONDITION;
        }
        if ( changedObject == this.groupPair && changeType == ChangeType.toBeDeleted ) {
            /* The Group is being deleted from the report document. */
            this.setGroupPair( null );
            // if I get deleted, then I set the condition back to 'no condition'.
            this.conditionType = ConditionType.NO_CONDITION;
        }
        if ( changedObject == this.formula && changeType == ChangeType.toBeDeleted ) {
            /* The formula is being deleted from the report document. */
            this.setFormula( null );
            // if I get deleted, then I set the condition back to 'no condition'.
            this.conditionType = ConditionType.NO_CONDITION;
        }
    }
    // archiving stuff
    void saveCondition(ITslvOutputRecordArchive oRecord, FieldDefinitionArchiver fieldArchiver) throws ArchiveException {
        oRecord.storeEnum(conditionType.getCode());
        switch( conditionType.getCode() ) {
        case ConditionType.FIELD_CODE:
            fieldArchiver.saveField(field, oRecord);
            break;
        case ConditionType.GROUP_CODE:
            // Now save the full group using the index method.
            oRecord.storeInt16u(groupPair.getNestingLevel() );
            break;
        case ConditionType.FORMULA_CODE :
            fieldArchiver.saveField(formula, oRecord);
            break;
        case ConditionType.NONE_CODE : // nothing to do here
            break;
        }
    }
    void save(IOutputArchive oArchive) throws ArchiveException {
        oArchive.storeEnum(conditionType.getCode());
        switch( conditionType.getCode() ) {
        case ConditionType.FIELD_CODE:
            field.saveTo( oArchive );
            break;
        case ConditionType.GROUP_CODE:
            // Now save the full group using the index method.
  			oArchive.storeInt16u( groupPair.getNestingLevel() );
            break;
        case ConditionType.FORMULA_CODE :
            formula.saveTo( oArchive );
            break;
        case ConditionType.NONE_CODE : // nothing to do here
            break;
        }
    }
    static RunningTotalCondition loadCondition( ITslvInputRecordArchive iArchive, FieldDefinitionArchiver fieldArchiver, List gapList, RunningTotalFieldDefinition rtfd ) throws SaveLoadException, ArchiveException {
        RunningTotalCondition ir = new RunningTotalCondition();
        ir.readCondition( iArchive, fieldArchiver, gapList, rtfd );
        return ir;
    }
    void readCondition( ITslvInputRecordArchive iArchive, FieldDefinitionArchiver fieldArchiver, List gapList, RunningTotalFieldDefinition rtfd ) throws SaveLoadException, ArchiveException {
        // The group is only recorded by number here, so its dependency is registered when
        // resolveGroup runs.
        conditionType = ConditionType.fromCode( iArchive.loadEnum() );
        switch( conditionType.getCode() ) {
        case ConditionType.FIELD_CODE:
            // The loaded condition field is not assigned here; fieldArchiver is passed rtfd for
            // that.
            fieldArchiver.readFieldReference( gapList, iArchive, rtfd );
            break;
        case ConditionType.GROUP_CODE:
            groupIndex = iArchive.loadInt16u();
            break;
        case ConditionType.FORMULA_CODE :
            setFormula( (RunningTotalConditionFormula)fieldArchiver.loadField( iArchive ) );
            break;
        case ConditionType.NONE_CODE :
            break;
        default :
            throw new SaveLoadException(
                "JRC00001424",
                "",
                ReportDefinitionResources.getFactory(),
                "ErrorLoadingRunningTotalCondition");
        }
    }
    void restore( IInputArchive iArchive, FieldDefinitionArchiver fieldArchiver ) throws SaveLoadException, ArchiveException {
        // setConditionType may drop the current references before the new ones are restored below.
        setConditionType( ConditionType.fromCode( iArchive.loadEnum() ) );
        switch( conditionType.getCode() ) {
        case ConditionType.FIELD_CODE:
            setField( fieldArchiver.loadField( iArchive, null ) );
            break;
        case ConditionType.GROUP_CODE:
            groupIndex = iArchive.loadInt16u();
            // resolve group immediatly
            ReportDefinition reportDef = (ReportDefinition) fieldArchiver.getReportDefinition();
            assert reportDef != null;
            // Group numbers are 1-based: number 1 is list entry 0.
            setGroupPair( ReportHelper.getGroupAreaPairs( reportDef ).get(groupIndex - 1) );
            break;
        case ConditionType.FORMULA_CODE :
            setFormula( (RunningTotalConditionFormula)fieldArchiver.loadField( iArchive, null ) );
            break;
        case ConditionType.NONE_CODE : // nothing to do here
            break;
        default :
            throw new SaveLoadException(
                "JRC00001425",
                "",
                ReportDefinitionResources.getFactory(),
                "ErrorLoadingRunningTotalCondition");
        }
    }
    // The group pair in a running total condition is saved to the archive
    // as the index of the group. While loading, that index is kept in
    // groupIndex; once the groups are loaded, the group is resolved here
    // from this index.
    void resolveGroup(IReportDefinition reportDef) {
    	// If condition is based on a group then resolve it.
    	if (conditionType == RunningTotalCondition.ConditionType.ON_GROUP_CHANGE) {
    		// This assumes groupIndex was loaded. Called after a restore, groupIndex still holds
    		// the number, so the same group is looked up again.
    		AreaPair.GroupAreaPair gap = ReportHelper.getGroupAreaPairs(reportDef).get(groupIndex - 1);
    		groupIndex = NO_INDEX; // release this
    		this.setGroupPair(gap);
    	}
    }
}
