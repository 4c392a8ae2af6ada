/*
 * Changes four settings of a subreport object as one undoable command: its name, its on-demand
 * flag, its reimport option and its reimport file name. The three create overloads fill in any
 * value that is not passed from the subreport's current reimport info. Each one builds the command
 * and then calls validateTargetExists, which adds a duplicate-name check. setup saves the four
 * current values, and both perform and undo write through applySettings.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.GeneralException;

public class SetSubreportObjectInfoCommand extends ChangeObjectCommand
{
	private String originalName;
	private String name;
	private boolean originalOnDemand;
	private boolean onDemand;
    private ReportReimportInfo.ReimportOption option;
    private ReportReimportInfo.ReimportOption originalOption;
    private String fileName;
    private String originalFileName;
	
	public static ReportCommand create(ReportDocument doc, SubreportObject subreport, String subreportName,
									   boolean onDemand, ReportReimportInfo.ReimportOption newOption,
	                                   String filePath)
	{
		assert doc != null && subreport != null && subreportName != null; 
		// An empty name or an UNKNOWN option throws IllegalArgumentException; the assert above
		// only checks for null, and only when assertions are enabled.
		if (subreportName.length() == 0 || newOption == ReportReimportInfo.ReimportOption.UNKNOWN)
			throw new IllegalArgumentException();
		
		ChangeObjectCommand command = new SetSubreportObjectInfoCommand(doc, subreport, subreportName, onDemand,
														   				newOption, filePath);
		command.validateTargetExists();
		return command;
	}
	
	public static ReportCommand create(ReportDocument doc, SubreportObject subreport, String subreportName,
									   boolean onDemand, String filePath)
	{
		assert doc != null && subreport != null && subreportName != null; 
		if (subreportName.length() == 0)
			throw new IllegalArgumentException();
        // This overload keeps the subreport's current option and never compares it with UNKNOWN.
        ReportReimportInfo.ReimportOption currentOption = subreport.getSubreportInfo().getReimportInfo().option;
        
        ChangeObjectCommand command = new SetSubreportObjectInfoCommand(doc, subreport, subreportName, onDemand,
                                                                        currentOption, filePath);
        command.validateTargetExists();
        return command;
	}
	
	public static ReportCommand create(ReportDocument doc, SubreportObject subreport, String subreportName,
									   boolean onDemand)
	{
		assert doc != null && subreport != null && subreportName != null; 
		ReportReimportInfo.ReimportOption currentOption = subreport.getSubreportInfo().getReimportInfo().option;
		String currentFile = subreport.getSubreportInfo().getReimportInfo().getReimportFileName();
        
		// Delegating means the empty-name and UNKNOWN checks still apply. For example, with
		// current option X and file F, create(doc, s, "Orders", true) acts as create(doc, s,
		// "Orders", true, X, F).
		return create(doc, subreport, subreportName, onDemand, currentOption, currentFile);
	}
	
	@Override
	void validateTargetExists()
	{
		super.validateTargetExists();
		
		ReportDocument doc = getDocument();
		SubreportObject targetSubreport = (SubreportObject)getTargetObject();
		// Keeping the subreport's own name skips the lookup, so a subreport never conflicts with
		// itself. If it is named "Sales" and another subreport already uses "Costs", a rename to
		// "Costs" throws.
		if (!name.equals(targetSubreport.getSubreportName()))
		{
			// check if some other subreport is using this name
			Object subreportObject = doc.findSubReport(name);
			if (subreportObject != null)
			{
				throw new GeneralException("JRC00001451", "",
												  ReportDefinitionResources.getFactory(), 
												  "SubreportNameIsDuplicate", name);
			}
		}
	}
	
	/**
	 * Calling this constructor directly skips the argument checks and validateTargetExists that
	 * create performs.
	 */
	public SetSubreportObjectInfoCommand(ReportDocument doc, SubreportObject subreport, String subreportName,
										 boolean onDemand, ReportReimportInfo.ReimportOption newOption,
                                         String fileName)
	{
		super(doc, "SetSubreportObjectInfoCommand", subreport);
		this.onDemand = onDemand;
		this.name = subreportName;
        this.option = newOption;
        this.fileName = fileName;
	}
	
	@Override
	public boolean isUndoable()
	{
		return true;
	}
	
	@Override
	protected void setup()
	{
		SubreportObject subreport = (SubreportObject)getTargetObject();
		originalName = subreport.getSubreportName();
		originalOnDemand = subreport.isOnDemand();
		originalOption = subreport.getSubreportInfo().getReimportInfo().option;
		originalFileName = subreport.getSubreportInfo().getReimportInfo().getReimportFileName(); 
	}
	
	@Override
	protected void perform()
	{
		applySettings(name, onDemand, option, fileName);
	}
	
	@Override
	protected void undo()
	{
		applySettings(originalName, originalOnDemand, originalOption, originalFileName);
	}
	
	private void applySettings(String subreportName, boolean onDemand, ReportReimportInfo.ReimportOption option, String fileName)
	{
		SubreportObject targetSubreport = (SubreportObject)getTargetObject();
		// All four values are written before applyChanges, so that call sees the complete new set.
		targetSubreport.getSubreportInfo().setSubreportName(subreportName);
		targetSubreport.setOnDemand(onDemand);
		targetSubreport.getSubreportInfo().getReimportInfo().option = option;
        targetSubreport.getSubreportInfo().setReimportFileName(fileName);
		targetSubreport.getSubreportInfo().applyChanges();
	}
}
