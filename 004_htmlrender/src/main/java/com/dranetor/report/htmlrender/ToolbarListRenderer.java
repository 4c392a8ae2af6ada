package com.dranetor.report.htmlrender;

import com.dranetor.report.web.CrystalCommandBuilder;
import com.dranetor.report.web.shared.CrystalReportViewerResourceManager;
import com.dranetor.sdk.occa.report.toolbar.ToolbarControlBase;
import com.dranetor.sdk.occa.report.toolbar.ToolbarList;
import com.dranetor.sdk.occa.report.toolbar.ToolbarListItem;
import com.dranetor.sdk.occa.report.toolbar.ToolbarListItemCollection;

import java.io.IOException;

/**
 * This class is responsible for rendering a <code>ToolbarList</code>
 * as an HTML &lt;select&gt; element.
 */
class ToolbarListRenderer extends ToolbarControlRenderer
{
    /**
     * Helper function to format the &lt;option&gt; tag.
     *
     * @param item input object to be given to the option field.
     * @param isSelected true if it's the selected object.
     *
     * @return string form of the option field.
     *
     */
    private String formatOption(ToolbarListItem item, boolean isSelected)
    {
		StringBuffer optionString = null;

		optionString = new StringBuffer();

       	optionString.append("<option ");

       	if (isSelected)
       	{
			optionString.append("selected ");
       	}

       	optionString.append("value=\"");
     	optionString.append(HttpUtility.htmlEncode(item.getValue()));
       	optionString.append("\">");
       	optionString.append(HttpUtility.htmlEncode(item.getDisplayName()));
       	optionString.append("</option>\r\n");

       	return optionString.toString();
    }


    /**
     * Renders a single toolbar list.
     *
     * @param parent object rendering this object.
     * @param ctrlbase object to render.
     *
     * @throws IOException If writing fails.
     * @throws IllegalArgumentException If an invalid control is given.
     *
     */
    void renderControl(ToolbarRenderer parent, ToolbarControlBase ctrlbase,
                   CrystalHtmlTextWriter strWriter) throws IOException
    {
        // Only a ToolbarList is rendered. Any other control raises IllegalArgumentException with a
        // message in the parent's locale.
        if (!(ctrlbase instanceof ToolbarList))
        {
			throw new IllegalArgumentException(
				CrystalReportViewerResourceManager.getString(
					                           "Error_InvalidToolbarControl",
					                           parent.getLocale()));
        }

        ToolbarList list = (ToolbarList)ctrlbase;
		int selectedIndex = 0;
		StringBuffer selectTag;

		selectTag = new StringBuffer();

		// start the cell and the form.
		selectTag.append("<td nowrap width=");
		selectTag.append(list.getWidthAndUnit());
		selectTag.append(" height=");
		selectTag.append(list.getHeightAndUnit());
		selectTag.append(">\r\n");

		// Browser type 0 wraps the select in a form named after the list. The closing test below
		// must match this one.
		if (parent.getDevice().getBrowserType() == 0)
		{
			selectTag.append("<Form id='Form_");
		 	selectTag.append(list.getName());
			 selectTag.append("'>\r\n");
	 	}

       	selectTag.append("<select ");

		// format the title
		if (list.getDisplayName() != null)
	    {
			selectTag.append("title=\"");
			selectTag.append(HttpUtility.htmlEncode(list.getDisplayName()));
			selectTag.append("\" ");
       	}

		// set the style class name if not empty
		if (list.getStyleClassName() != null)
		{
			selectTag.append("class=\"");
	     	selectTag.append(list.getStyleClassName());
			selectTag.append("\" ");
	 	}

		selectTag.append("name='");
	   	selectTag.append(list.getName());
		selectTag.append("' id='");
	   	selectTag.append(list.getName());
	   	selectTag.append("' onchange=\"");

	   	// Client-side lists call prefix + this.value + suffix directly, e.g. prefix "go(" and
	   	// suffix ")" give go(this.value). Otherwise the command carries tb=action and the selected
	   	// index.
	   	if (list.isClientSide())
	   	{
			selectTag.append(list.getClientSidePrefix());
			selectTag.append("this.value");
			selectTag.append(list.getClientSideSuffix());
	   	}
	   	else
	   	{
			CrystalCommandBuilder cmdBuilder = parent.getCommandBuilder();
			cmdBuilder.addNameValuePair("tb",
									    list.getAction());
			cmdBuilder.addNameJavascriptCommandPair("index", "this.selectedIndex", false);
			selectTag.append(cmdBuilder.getCommandString());
	   	}

		// This closes the onchange attribute, so the script text written before it must not
		// contain an unescaped double quote.
		selectTag.append("\" language='javascript'>\r\n");

		// add an option for each list item
		ToolbarListItemCollection items = list.getListItems();

	    // A null item collection gives a select with no options.
	    if (items != null)
	    {
			selectedIndex = list.getSelectedIndex();

			// A negative selection falls back to the first item. An index past the end marks no
			// option as selected.
			if (selectedIndex < 0)
			{
            	selectedIndex = 0;
            }

			for (int index=0; index < items.size(); index++)
			{
				selectTag.append(formatOption(items.get(index),
										  (index == selectedIndex)));
            }

	   	}

       	selectTag.append("</select>\r\n");

		if (parent.getDevice().getBrowserType() == 0)
       	{
			selectTag.append("</Form>");
		}

		// finish the table cell
       	selectTag.append("</td>\r\n");

		// finally write the string out
		strWriter.write(selectTag.toString());
    }


}
