/*
 * Wraps a SET_REPORT_STATE command whose PropertyBag input carries an IReportStateInfo under the
 * ST key, set at construction or through setState and read back by getState.
 */
package com.torvevia.sdk.erom.remoteagent.commands;

import com.torvevia.sdk.erom.remoteagent.Command;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.reportsource.IReportStateInfo;

public class SetReportStateCommand extends CommandWrapper
{

   public static final String CMD_IN_STATE  = "ST";


   public SetReportStateCommand(Command command)
   {
      super(command);
   }


   public SetReportStateCommand (PropertyBag input)
   {
      super(CommandID.SET_REPORT_STATE, (input != null) ? input  : new PropertyBag());
   }

   public SetReportStateCommand ()
   {
      this(new PropertyBag());
   }

   public SetReportStateCommand(IReportStateInfo reportState)
   {
       this();
       // Unlike the other command constructors, the state is written without a null check.
       setInputValue(CMD_IN_STATE, reportState);
   }

   public void setState(IReportStateInfo reportState)
   {
       setInputValue(CMD_IN_STATE, reportState);
   }

   public IReportStateInfo getState()
   {
      return (IReportStateInfo)getInputValue(CMD_IN_STATE);
   }


}
