package com.torvevia.sdk.erom.remoteagent.commands;

import com.torvevia.sdk.erom.remoteagent.Command;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

/**
 * Sends a filter's type and text under the SET_SELECTION_FORMULA id.
 */
public final class SetSelectionFormulasCommand extends CommandWrapper
{

   /**
    * Constants for command input
    */
   public static final String CMD_IN_TYPE = "TP";
   public static final String CMD_IN_TEXT = "TXT";

   /**
    * Constructor. Creates a command from an existing command (generally
    * of the same type, but need not be).
    * @param command
    */
   public SetSelectionFormulasCommand(Command command)
   {
      super(command);
   }
   ///////////////////////////////////////////////////////////////
   //
   // SetSelectionFormulasCommand: Creates a SetSelectionFormulasCommand
   // object from the given property bag.
   //
   ////////////////////////////////////////////////////////////////
   public SetSelectionFormulasCommand(PropertyBag input)
   {
      super(CommandID.SET_SELECTION_FORMULA,
            (input != null) ? input : new PropertyBag());
   }
   ///////////////////////////////////////////////////////////////
   //
   // SetSelectionFormulasCommand: Creates a SetSelectionFormulasCommand
   // object with an empty property bag input.
   //
   ////////////////////////////////////////////////////////////////
   public SetSelectionFormulasCommand()
   {
      this(new PropertyBag());
   }

   ///////////////////////////////////////////////////////////////
   //
   // SetSelectionFormulasCommand: Creates a SetSelectionFormulasCommand
   // object from the given filter object.
   //
   ////////////////////////////////////////////////////////////////
   public SetSelectionFormulasCommand(IFilter filter)
   {
      this();
      if (filter != null)
      {
         setFilterType(filter.getFilterType());
         setFilterText(filter.getText());
      }
   }

   public void setFilterType(FilterType filterType)
   {
      // The type is kept as its string form so the bag only holds a string; a null filterType
      // throws NullPointerException.
      setInputValue(CMD_IN_TYPE, filterType.toString());
   }

   public FilterType getFilterType()
   {
      // Converts the stored string back with from_string, which is given null when no type was
      // set.
      return FilterType.from_string((String)getInputValue(CMD_IN_TYPE));
   }

   public void setFilterText(String filterText)
   {
      setInputValue(CMD_IN_TEXT, filterText);
   }

   public String getFilterText()
   {
      return (String)getInputValue(CMD_IN_TEXT);
   }





}
