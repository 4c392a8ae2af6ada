/*
 * Grid formula field that also keeps a reference to the Flash data binding it belongs to, set
 * through the constructor or setDataBinding.
 */
package com.jalrolor.reports.reportdefinition;

/**
 *  Grid formula field that belongs to a Flash data binding.
 */
public class FlashGridFormulaFieldDefinition extends GridFormulaFieldDefinition
{
	// constructor.
	public FlashGridFormulaFieldDefinition(FieldManagerBase fieldManager, String name, FormulaType formulaType, CrossTabObject crossTab, FlashDataBinding binding)
	{
		super(fieldManager, name, formulaType, crossTab);
		this.dataBinding = binding;
	}

	public void setDataBinding(FlashDataBinding binding)
	{ this.dataBinding = binding; }

	public FlashDataBinding getDataBinding()
	{ return this.dataBinding; }

	/**
	 * Package-private, so code in the same package can read or replace the binding without the
	 * accessors.
	 */
	FlashDataBinding dataBinding;
}
