/*
 * A report object that carries a cross-tab; its definition can be replaced but its format can only
 * be read.
 */
package com.jalrolor.sdk.occa.report.definition;

public interface ICrossTabObject extends IReportObject
{
	ICrossTabDefinition getCrossTabDefinition();

	void setCrossTabDefinition(ICrossTabDefinition p0);

	ICrossTabFormat getCrossTabFormat();

}
