package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Set;

/**
 * FlashXCDataBinding holds up to three data bindings of a Flash object.
 * 
 */
public class FlashXCDataBinding {
    /**
     * Each of the three bindings is optional; null means absent and nothing is written for it.
     */
    private FlashDataBinding firstBinding;
    private FlashDataBinding secondBinding;
    private FlashDataBinding thirdBinding;

    /**
     * Returns a new instance of {@link FlashXCDataBinding}.
     * 
     * @param firstBinding
     *            {@link FlashDataBinding}
     * @param secondBinding
     *            {@link FlashDataBinding}
     * @param thirdBinding
     *            {@link FlashDataBinding}
     * @return {@link FlashXCDataBinding}
     */
    public static FlashXCDataBinding of(	final FlashDataBinding firstBinding,
											final FlashDataBinding secondBinding,
											final FlashDataBinding thirdBinding ) {
		return new FlashXCDataBinding(firstBinding, secondBinding, thirdBinding);
	}

    /**
     * Returns a new instance of {@link FlashXCDataBinding}.
     * 
     * @return {@link FlashXCDataBinding}
     */
    public static FlashXCDataBinding create() {
        return new FlashXCDataBinding();
    }

    // default constructor
    private FlashXCDataBinding() {
    	firstBinding  = null;
    	secondBinding = null;
    	thirdBinding  = null;
    }

    // constructor w/ values
    private FlashXCDataBinding(	final FlashDataBinding firstBinding,
								final FlashDataBinding secondBinding,
								final FlashDataBinding thirdBinding ) {
    	this.firstBinding = firstBinding;
    	this.secondBinding = secondBinding;
    	this.thirdBinding = thirdBinding;
    }

    /**
     * Returns a new instance of {@link FlashXCDataBinding}.
     * 
     * @param iRial
     *            {@link ITslvInputRecordArchive}
     * @param owningDocCtx
     *            {@link ReportDefinition}
     * @param owningSection
     *            {@link Section}
     * @return {@link FlashXCDataBinding}
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    public static FlashXCDataBinding readFrom( final ITslvInputRecordArchive iRial,
											   final ReportDefinition owningDocCtx,
											   final Section owningSection )
			throws SaveLoadException, ArchiveException {
		FlashXCDataBinding flashXCDataBinding = new FlashXCDataBinding();
		flashXCDataBinding.readFields(iRial, owningDocCtx, owningSection);
		return flashXCDataBinding;
	}

    void readFields(ITslvInputRecordArchive iRial, ReportDefinition owningDocCtx, Section owningSection)
            throws SaveLoadException, ArchiveException {
        // The header record holds only the three presence flags. The bindings follow as separate
        // records in first, second, third order.
        iRial.startRecord(402, 1792, 103);

        boolean hasFirstBinding = iRial.loadBoolean();
        boolean hasSecondBinding = iRial.loadBoolean();
        boolean hasThirdBinding = iRial.loadBoolean();
        
        iRial.endRecord();

        if (hasFirstBinding)
        	firstBinding = FlashDataBinding.readFrom(iRial, owningDocCtx, owningSection);
        if (hasSecondBinding)
        	secondBinding = FlashDataBinding.readFrom(iRial, owningDocCtx, owningSection);
        if (hasThirdBinding)
        	thirdBinding = FlashDataBinding.readFrom(iRial, owningDocCtx, owningSection);

        // Record 403 marks the end of the bindings and is consumed here.
        iRial.startRecord(403, 1792, 103);
        
        iRial.endRecord();
    }

    /**
     * Save the archive.
     *  
     * @param oRial The archive to write to
     */
    public void writeTo(ITslvOutputRecordArchive oRial, ReportDefinition docCtx) throws SaveLoadException, ArchiveException {
        // Writes the header record, then the bindings, then end record 403. This order mirrors
        // readFields.
        oRial.startRecord(402, 1792, 1);

        oRial.storeBoolean(hasFirstBinding());
        oRial.storeBoolean(hasSecondBinding());
        oRial.storeBoolean(hasThirdBinding());
        
        oRial.endRecord();

        writeBindings(oRial, docCtx);

        oRial.startRecord(403, 1792, 1);
        oRial.endRecord();
    }

    void writeBindings(ITslvOutputRecordArchive oRial, ReportDefinition docCtx) throws ArchiveException, SaveLoadException {
        if (hasFirstBinding())
        	firstBinding.writeTo(oRial, docCtx);

        if (hasSecondBinding())
        	secondBinding.writeTo(oRial, docCtx);

        if (hasThirdBinding())
        	thirdBinding.writeTo(oRial, docCtx);
    }

    /**
     * @return Returns true if the first binding exists.
     */
    public boolean hasFirstBinding() {
        return (firstBinding != null);
    }

    /**
     * @return Returns true if the second binding exists.
     */
    public boolean hasSecondBinding() {
        return (secondBinding != null);
    }

    /**
     * @return Returns true if the third binding exists.
     */
    public boolean hasThirdBinding() {
        return (thirdBinding != null);
    }

    /**
     * Checks if the data bindings have values and if they added guessed fields.
	 * @param repairGuessedFields
     * @return true if they are valid (no guessed fields).
     */
    public boolean isValid(boolean repairGuessedFields) {
    	// Every present binding is checked without stopping early, so all of them run isValid. The
    	// order is first, third, second.
    	boolean valid = true;

    	// check each existing binding
        if (hasFirstBinding()) {
        	//if binding have guessed field then return false.
        	if( !firstBinding.isValid() )
        		valid = false;
        }

        if (hasThirdBinding()) {
        	//if binding have guessed field then return false.
        	if( !thirdBinding.isValid() )
        		valid = false;
        }

        if (hasSecondBinding()) {
        	//if binding have guessed field then return false.
        	if( !secondBinding.isValid() )
        		valid = false;
        }

        // check the crossTab for guessing.
        if ( repairGuessedFields && !accepts(getCrossTabObject()) )
            valid = false;
        
        return valid;
    }

    /**
     * Returns null if there are no bindings to a cross-tab object.
     * 
     * @return CrossTabObject
     */
    public CrossTabObject getCrossTabObject() {
    	//get the binding that is crossTab object.
    	if( hasFirstBinding() )
    		return firstBinding.getCrossTab();
    	// The first binding takes priority, then the third, then the second, even when an earlier
    	// one returns null.
    	if( hasThirdBinding() )
    		return thirdBinding.getCrossTab();
    	if( hasSecondBinding() )
    		return secondBinding.getCrossTab();
    	return null;
    }
    
	/**
	 * @return Returns the firstBinding.
	 */
	public FlashDataBinding getFirstBinding() {
		return firstBinding;
	}
	
	/**
	 * @return Returns the secondBinding.
	 */
	public FlashDataBinding getSecondBinding() {
		return secondBinding;
	}
	
	/**
	 * @return Returns the thirdBinding.
	 */
	public FlashDataBinding getThirdBinding() {
		return thirdBinding;
	}
    
	/**
	 * @param firstBinding The firstBinding to set.
	 */
	public void setFirstBinding(FlashDataBinding firstBinding) {
		this.firstBinding = firstBinding;
	}
	
	/**
	 * @param secondBinding The secondBinding to set.
	 */
	public void setSecondBinding(FlashDataBinding secondBinding) {
		this.secondBinding = secondBinding;
	}
	
	/**
	 * @param thirdBinding The thirdBinding to set.
	 */
	public void setThirdBinding(FlashDataBinding thirdBinding) {
		this.thirdBinding = thirdBinding;
	}
	
    /**
     * Checks if the crosstab can and should handle the data binding this object represents.
     * Currently every cross-tab is accepted.
     * 
     * @param ct the cross-tab that may be a potential parent of this binding.
     * @return true if this cross-tab accepts this data binding.
     */
    
    boolean accepts(CrossTabObject ct) {
    	return true;
	}
	
	/**
	 * Adds the fields that the bindings depend on to the set.
	 *
	 * @param result empty set of fields
	 * @param options parameters indicating the scope and purpose of the field query
	 */
	public void collectFieldDefinitions(Set<FieldDefinition> result, DependencyFieldSetOptions options) {
	    // Fields are added in first, third, second order into the caller's set.
	    if (hasFirstBinding())
        	firstBinding.collectFieldDefinitions(result, options);

        if (hasThirdBinding())
        	thirdBinding.collectFieldDefinitions(result, options);

        if (hasSecondBinding())
        	secondBinding.collectFieldDefinitions(result, options);
	}
	
}
