package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Class that holds all the flashDataBindings for a flashObject, together with
 * an optional crossTab binding. Validation is done on a per binding basis and
 * on the crossTab binding.
 */
public class FlashDataDescription
{
    /**
     * List of dataBindings
     */
    private List<FlashDataBinding> bindings;

    /**
     * Object holding crossTab - specific data
     */
    private FlashXCDataBinding xcBinding;

    /**
     * Creates a new FlashDataDescription holding the given dataBindings.
     * @param bindings collection of dataBindings (can be null)
     * @param xcBinding crossTab-specific data binding - can be null if this is being 
     * used for a non-crosstab flash object
     * @return a new FlashDataDescription ready for use
     */
    public static FlashDataDescription create(List<FlashDataBinding> bindings,                                         
                                         FlashXCDataBinding xcBinding)
    {
        return new FlashDataDescription(bindings, xcBinding);
    }

    /**
     * creates a new FlashdataDescription
     * @return a flash dataDescription not initialised or anything
     */
    public static FlashDataDescription createEmpty()
    {
        return new FlashDataDescription();
    }

    private FlashDataDescription()
    {
        this.bindings = new ArrayList();
        this.xcBinding = null;
    }
    
    /**
     * @param bindings can be null 
     * @param xcBinding can be null
     */
    private FlashDataDescription(List<FlashDataBinding> bindings,                                         
                                 FlashXCDataBinding xcBinding)
    {
        if (bindings != null)
        {
            // The given list is kept as is, not copied, so later changes by the caller show up
            // here.
            this.bindings = bindings;
        }
        else
        {
            this.bindings = new ArrayList();
        }
        this.xcBinding = xcBinding;
    }
    
    /**
     * Loads a datadescription from simple struct archive
     * @param in simple struct archive to load from
     * @param rdm report definition model
     * @param section current section
     * @return new data description
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    public static FlashDataDescription load(ITslvInputRecordArchive in,
                                            ReportDefinitionModel rdm,
                                            Section section)
            throws SaveLoadException, ArchiveException
    {
        FlashDataDescription fdd = new FlashDataDescription();
        fdd.loadRecords(in, rdm, section);
        return fdd;
    }

    /**
     * Reads a header with the binding count and the crosstab flag, then each binding, the optional
     * crosstab binding and the closing record. This is the same order save writes them.
     */
    private void loadRecords(ITslvInputRecordArchive in, ReportDefinitionModel rdm,
                             Section section)
            throws SaveLoadException, ArchiveException
    {
        //load DataDescription desc of how big the data is
        in.loadNextRecord(8726, 3072, 8003);
        // The count is unsigned 16-bit, so the number of bindings ranges from 0 to 65535.
        int numDataBindings = in.loadInt16u();
        boolean hasXCBinding = in.loadBoolean();
        in.skipRestOfRecord();

        //loop through all the bindings
        for (int index = 0; index < numDataBindings; index++)
        {
            FlashDataBinding binding = FlashDataBinding.load(in, rdm, section);
            bindings.add(index, binding);
            
        }
        
        //load in xc bindings, if any
        if (hasXCBinding)
        {
            setXcBinding(FlashXCDataBinding.load(in, rdm, section));
        }

        in.loadNextRecord(8727, 3072, 8003);
        in.skipRestOfRecord();

    }

  
    public void save(ITslvOutputRecordArchive out, ReportDefinitionModel rdm)
            throws SaveLoadException, ArchiveException
    {
        //store data description boilerplate
        out.startRecord(8726, 3072, 1);

        //store data binding count
        out.storeInt16u(bindings.size());

        //store whether we have this crosstab binding
        out.storeBoolean(hasXcBinding());

        out.endRecord();
        saveRecords(out, rdm);

        //store end data description
        out.startRecord(8727, 3072, 1);
        out.endRecord();
    }

  
    
    private void saveRecords(ITslvOutputRecordArchive out,
                             ReportDefinitionModel rdm)
            throws ArchiveException, SaveLoadException
    {
        //loop through and store all the bindings
        for (FlashDataBinding binding : bindings)
        {
            binding.save(out, rdm);
        }

        //store the crosstab binding
        //Note: No need to check for null because hasXcBinding() does
        if(hasXcBinding())
            xcBinding.save(out, rdm);
    }

    /**
     * returns true if we have a crosstab binding
     * @return returns true if we have a crosstab binding
     */
    public boolean hasXcBinding()
    {
        return (xcBinding != null);
    }
    
    /**
     * sets the xc binding to an object that is managing the xc
     * binding for this flash object
     * @param xcBinding xcBinding
     */
    public void setXcBinding(FlashXCDataBinding xcBinding)
    {
        // The created default is discarded by the next assignment. The result is always the
        // argument, including null.
        if (this.xcBinding==null)
        {
            this.xcBinding = FlashXCDataBinding.empty();
        }
        this.xcBinding = xcBinding;
    }

    /**
     * verifies whether the bindings of this data description are valid.
     * @param ignoreParams passed on to the crosstab binding validation
     * @return true if we are valid, false if not
     */
    public boolean validate(boolean ignoreParams)
    {
        boolean success = true;

        //first check basic bindings
        for (FlashDataBinding binding : bindings)
        {
        	// Null entries are skipped and do not count as invalid.
        	if (binding == null)
        		continue;
            // Every binding is checked, even after one fails, because isBoundToObject also
            // attaches the crosstab as a side effect.
            if (!binding.isBoundToObject())
            {
                success = false;
            }
        }

        //finally check xcBindings
        if (hasXcBinding())
        {
            if (xcBinding.validate(ignoreParams)==false)
            {
                success = false;
            }
        }

        return success;
    }

    /**
     * gets the collection of flashdatabindings for this object.  
     * Note that use can alter this collection at will
     * @return collection of flashDataBindings (excluding xc binding)
     */
    public List<FlashDataBinding> getBindings()
    {
        return bindings;
    }

    

    /**
     * gets the crosstab data binding
     * @return crosstab binding (can be null)
     */
    public FlashXCDataBinding getXcBinding()
    {
        return xcBinding;
    }
    
    public void collectDependencies(Set<FieldDefinition> fields, DependencyFieldSetOptions options)
    {
 
        for(FlashDataBinding dataBinding: bindings)
        {
            dataBinding.collectDependencies(fields, options);
        }
 
        if(hasXcBinding())
            xcBinding.addDependencies(fields, options);
    }

	public void save(IOutputArchive out) throws SaveLoadException {
		
		// bindings is never null after construction, and the loop below iterates it without a
		// check anyway.
		if(bindings != null){
			out.storeInt16u(bindings.size());
		} else {
			out.storeInt16u(0);
		}
		
		for(FlashDataBinding binding: bindings){
			binding.save(out);
		}
		
		boolean hasXC = hasXcBinding();
		out.storeBoolean(hasXC);
		if(hasXC){
			xcBinding.saveTo(out);
		}		
	}

	/**
	 * The text goes only to the crosstab binding. The plain bindings are left unchanged.
	 */
	public void setFormulaText(String string) {
		if(hasXcBinding()) {
			xcBinding.setText(string);
		}
	}
	
	/**
	 * Reads in the same order as save(IOutputArchive): count, then the bindings, then the crosstab
	 * flag and binding.
	 */
	public static FlashDataDescription load(IInputArchive in, FieldManagerBase defCtx, Section section)
			throws SaveLoadException {
		FlashDataDescription fdd = FlashDataDescription.createEmpty();
		int numBindings = in.loadInt16u();
		for (int i = 0; i < numBindings; i++) {
			// Each binding from create() has a null paramInfo, which its load dereferences.
			FlashDataBinding binding = FlashDataBinding.create();
			binding.load(in, defCtx, section);
			fdd.addBinding(binding);
		}
		boolean hasXC = in.loadBoolean();
		if(hasXC) {
			fdd.setXcBinding(FlashXCDataBinding.readFrom(in, defCtx, section));
		}
		return fdd;
	}

	private void addBinding(FlashDataBinding binding) {
		if (bindings == null) {
			bindings = new ArrayList<FlashDataBinding>();
		}
		bindings.add(binding);
	}
}
