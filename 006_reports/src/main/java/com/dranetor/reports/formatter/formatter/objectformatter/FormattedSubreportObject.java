package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CursorTypes;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.PropertyGroup;
import com.dranetor.reports.reportdefinition.SearchTarget;
import com.dranetor.reports.reportdefinition.Section;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Stack;

/**
 * A formatted in-place subreport object, holding the <tt>AreaFormatter</tt> of its contents.
 */
public class FormattedSubreportObject extends ReportObjectFormatter implements SubreportHost
{
  /**
   * The subreport container, if any.
   */
	private final AreaFormatter subreport;
  
  /**
   * The font colour.
   */
	private final FontColourProperties fontColour;

  /**
   * The subreport's definition.
   */
	private final PropertyGroup subreportDefinition;

	protected FormattedSubreportObject(FormatState previous, FormatState limit, 
    Section parent, ChangeContext changes, AreaFormatter contents, DataContext currentPosition)
    throws FormatException
	{
		super(previous, limit, parent, changes);
    
    this.subreport = contents;
    // engineMode is set from the current position and is not declared in this class.
    this.engineMode = currentPosition;
    
    try
    {
      this.fontColour = parent.getProperties().getObjectProperties(changes);
      this.subreportDefinition = parent.getGroups().getPropertyGroup(changes);
    }
    catch (ChangeException changeException)
    {
      FormatLog.logError(changeException);
      
      // The change exception is logged before it is wrapped, so the cause is recorded even if a
      // caller discards the FormatException.
      throw new FormatException(changeException);
    }
	}

  /**
   * Implements <tt>FormattedObject.toString()</tt>.
   */
	public String toString()
	{
		return "Formatted in-place subreport object (" + reportObject.getName() + ")";
	}

	// Interface SubreportHost
	
	/**
	 * Obtains the definition presented on this subreport.
	 * 
	 * @return The current definition.
	 */
	public Section getSubreportDefinition()
	{
		return (Section) getValue();
	}

	/**
	 * Obtains the contents of this subreport.
	 * 
	 * @return The subreport contents, or <code>null</code> if there are none.
	 */
	public FormattedObject getSubreport()
	{
		return subreport;
	}

	/**
	 * Obtains the layout with the specified index for this subreport, if it is available.
	 * 
	 * @return The layout for the requested section.
	 * @throws FormatException If there is a problem performing the layout.
	 */
	public FormatState getSubreportObjectAt(int sectionIndex) throws FormatException
	{
    // Non-positive indexes are handled by the base class.
	  if (sectionIndex <= 0)
    {
      // Indexes of zero or below are passed to the base class before the subreport null check, so
      // they work even without contents.
      return super.getSubreportObjectAt(sectionIndex);
    }
    
    // Leave if no subreport.
    if (subreport == null)
    {
      return null;
    }
    
    // Leave if the index is out of range.
    if (sectionIndex >= subreport.getSize().getWidth())
    {
      return null;
    }

    // Clear the dirty flag, mark the sections from this index and fetch the layout.
    dirty = false;
   	markDirtyFrom(sectionIndex);
	  ContainerLayout layout = (ContainerLayout) subreport.getSubreportObjectAt(sectionIndex);
    if (layout != null)
    {
    	layout.setContainerHeight(getLayoutHeight());
    	subreport.attachLayout(layout);
    }
    
    return layout;
  }
  
  // Overrides ReportObjectFormatter.
  
  /**
   * Registers any additional encapsulated objects to the specified encapsulation
   * context in order for their objects numbers to have been assigned in time
   * for the item to be written which refers to them.
   */
	public void writeObjectHeader(EncapsulationInfo context) throws EncapsulationException
  {
    // Register this object with the flag cleared.
		boolean value = context.getFlag();
		// The flag is cleared only while the base header is registered, then set back, so the
		// subreport contents are registered with the caller's flag.
		context.setFlag(false);
    
		super.writeObjectHeader(context);
    context.setFlag(value);

    // Append the subreport attributes.
    context.register(fontColour);
		// Registration here must happen before encapsulate, which checks that the font colour and
		// this object have indexes in the context.
		context.register(this);
    
		if (subreport != null)
    {
      subreport.writeObjectHeader(context);
    }
	}

	/**
	 * Renders this object and the subreport sections.
   */
	public void renderSubreport(Graphics2D graphics, PrintState state) throws FormatException
	{
		// Render with a copy of the state that is marked visible.
		PrintState printState = new PrintState(state);
    
    printState.setVisible(true);
  
    // Render this object.
    super.renderSubreport(graphics, printState);
  
    // Render the subreport sections.
	  if (subreport != null)
    {
      subreport.renderSubreport(graphics, printState);
    }
	}

	/**
	 * Encapsulates the format instructions into the specified <code>ITslvOutputRecordArchive</code>.
	 * 
	 * @param context The encapsulation context representing headers and fonts.
	 * @param writer The location that will hold the output.
	 * @throws EncapsulationException If there is an error during encapsulation.
	 * @throws ArchiveException If there is a problem translating to binary.
	 */
	public void encapsulate(EncapsulationInfo context, ITslvOutputRecordArchive writer)
    throws EncapsulationException, ArchiveException
  {
		// The record must be written in this order: header, base object, font colour index, object
		// index, base data, names, then format settings; a reader expects this layout.
		writer.writeHeader(66, context.getStreamVersion(), 2);

    // Format the object itself.
    super.encapsulate(context, writer);

    // Encapsulate the font colour.
		int index = context.indexOf(fontColour);
		Assertions.checkWithMessage(index != -1, "FontColour not found in encapInfo");
		writer.storeInt32(index);
    
    // Encapsulate the index of this subreport object.
    index = context.getReportObjectIndex(this);
		Assertions.checkWithMessage(index != -1, "Subreport object not found in encapInfo");
		writer.storeInt32(index);

		writeBase(writer);
		writer.storeString(getObjectName());
    
    // Write out the subreport's definition.
    writer.storeString(subreportDefinition.getName());
    
        encapsulateFormatSettings(context, writer);

		// Complete the record.
		writer.endRecord();
	}
  
	/**
	 * Searches within the subreport contents for the specified target.
	 * 
	 * @param path Gathers up all of the found objects in their nest order.
	 * @param target The search target to look for.
	 * @param sectionName The name passed on to the search.
	 */
	public boolean findInSubreport(Stack path, SearchTarget target, String sectionName)
  {
		if (subreport != null)
    {
      return subreport.findInSubreport(path, target, sectionName);
    }
    
    return false;
	}

  /**
   * Returns the standard mouse cursor.
   */
  public Cursor getCursor()
  {
    return CursorTypes.DEFAULT;
  }

	/**
	 * Obtains the name of the subreport definition.
	 * 
	 * @return The subreport name.
	 */
	public String getSubreportName()
	{
		return subreportDefinition.getName();
	}

  /**
   * Indicates that this object is an in-place subreport.
   * 
   * @return <code>true</code>.
   */
	boolean isInPlace()
  {
    return true;
  }

  /**
   * Accumulates the sections of the subreport contents into <code>list</code>.
   * 
   * @param list The area to hold accumulation.
   */
	public void collectObjects(List list)
  {
		if (subreport != null)
    {
      subreport.collectSections(list);
    }
	}
}
