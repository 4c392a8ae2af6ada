/*
 * Builds one command that adds several subreport links at once, creating a NewSubreportLinkCommand
 * for each link and adding it to the inherited command list.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.MultipleCommandsReverseUndo;
import com.jalrolor.reports.reportdefinition.NewSubreportLinkCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import java.util.ArrayList;

public class NewSubreportLinksCommand extends MultipleCommandsReverseUndo
{
	public static Command create(ReportDocument parent,
		ArrayList parentFields, 
		ArrayList subFields,
		ArrayList names, 
		ReportDocument subreport) throws InvalidArgumentException
	{
		// Any null argument fails the assertion and returns null instead of a command, so callers
		// must check the result.
		if ((parent == null) || 
			(parentFields == null) || 
			(subFields == null) ||
			(names == null) || 
			(subreport == null))
		{
			CrystalAssert.check(false);
			return null;
		}
		return new NewSubreportLinksCommand(parent, parentFields, subFields, names, subreport);
	}
	
	private NewSubreportLinksCommand(ReportDocument parent, 
		ArrayList parentFields, 
		ArrayList subFields,
		ArrayList names, 
		ReportDocument subreport) throws InvalidArgumentException
	{
		super(parent, "NewSubreportLinksCommand");
		// The lists are parallel: entry i of names, parentFields and subFields forms link i. The
		// count comes from names, and entries must be a String and two FieldDefinition objects or
		// the casts throw ClassCastException.
		CrystalAssert.check(
			(names.size() == parentFields.size()) && (names.size() == subFields.size()));
		int numLinks = names.size();
		for (int i = 0; i < numLinks; i++)
		{
			String name = (String)names.get(i);
			FieldDefinition parentField = (FieldDefinition)parentFields.get(i);
			FieldDefinition subField = (FieldDefinition)subFields.get(i);
			Command command =
				NewSubreportLinkCommand.create(parent, name, parentField, subField, subreport);
			addCommand(command);
		}
	}

}
