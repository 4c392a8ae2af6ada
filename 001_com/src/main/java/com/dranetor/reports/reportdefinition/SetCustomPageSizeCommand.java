package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.TwipSize;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This command sets the custom page size associated to a report
 * <P>
 *  Command is reversible.
 *
 */
public class SetCustomPageSizeCommand extends ReportCommand
{
    /**
     * The logger name is built from this string, which differs from the class name.
     */
    private static final String commandName = "SetCustomPageSize";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    private TwipSize pageSize; // new page size to use
    private TwipSize previousPageSize; // used for undo
    /**
     * When false, redo clears the custom-page-size flag and leaves the size and pagination
     * untouched.
     */
    private boolean dissociateFromPrinter; // new y/n we dissociate from the printer
    private boolean previousDissociated; // value for undo
    private boolean previousCustomMargins;

    /**
     * CreateObject the command. Used to change the page size of the associated report. 
     *
     * @param reportDocument  
     * @param pageSize
     * @return SetCustomPageSizeCommand
     */
    public static Command create(ReportDocument reportDocument, TwipSize pageSize)
    {

        // [logging]
        if (logger.isEnabled(logLevel))
        {
            final Object[] args = new Object[] {
                    "pageSize=" + pageSize,

            };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDocument, args);
        }
    
        assert reportDocument != null &&
            pageSize != null;
        
        // Check that the page size being set is not larger than the maximum page size.
        if(ReportDefinitionModel.failOnMaxPageSizeError())
        {
            // The size limit applies only when the model is set to fail on it; otherwise oversized
            // pages are accepted.
            int maxPageSize = ReportDefinitionModel.getMaximumPageSize();
    
            // Either dimension over the limit is enough: a page whose width fits but whose height
            // exceeds the maximum is still rejected.
            if(pageSize.getHeight() > maxPageSize || pageSize.getWidth() > maxPageSize)
            {
                PageSizeException e =  new PageSizeException( "JRC99999999", "setCustomPageSizeCommand",
                                            ReportDefinitionResources.getFactory(), "invalidPageSize");
                throw e;    
            }
        }
    
        // Create the command
        SetCustomPageSizeCommand command = new SetCustomPageSizeCommand(reportDocument, pageSize, true);

        // [LOGGING]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDocument, null);
        }

        return command;
    }
    /**
     * CreateObject the command. Used to disassociate/associate the page size of the associated report with the printer. 
     *
     * @param reportDocument  
     * @param dissociate true to disassociate
     * @return SetCustomPageSizeCommand
     */
    public static Command createDissociated(ReportDocument reportDocument, boolean dissociate)
    {

        // [logging]
        if (logger.isEnabled(logLevel))
        {
            final Object[] args = new Object[] {
                    "dissociateWithPrinter=" + dissociate,

            };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, reportDocument, args);
        }

        assert reportDocument != null;

        // Create the command
        SetCustomPageSizeCommand command = new SetCustomPageSizeCommand(reportDocument, null, dissociate);

        // [LOGGING]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, reportDocument, null);
        }

        return command;
    }
    
    
    /**
     * If dissociate is true, pagesize may be null
     * @param reportDocument
     * @param pageSize
     * @param dissociateFromPrinter
     */
    private SetCustomPageSizeCommand(ReportDocument reportDocument, TwipSize pageSize, boolean dissociateFromPrinter)
    {
        super(reportDocument, commandName);
        // An explicit size wins. With no size and dissociation requested, the current page size is
        // taken at construction time, not at redo.
        if(pageSize != null)
            this.pageSize = pageSize;
        else
            if(dissociateFromPrinter)
                this.pageSize = getReportDefinition().getPageSize(); 
          
        this.dissociateFromPrinter = dissociateFromPrinter;

    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * @see Command#prepare
     */
    @Override
    protected void prepare()
    {
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getDocument());
        }

        // All three values are captured before redo, and undo writes all of them back whichever
        // factory built the command.
        previousPageSize = getReportDefinition().getCustomPageSize();
        previousCustomMargins = getReportDefinition().isWebPaginationSetting();
        previousDissociated = getReportDefinition().isDissociatedFromPrinterPaperSize();

        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getDocument());
        }

    }

    /**
     * @see Command#redo
     */
    @Override
    protected void execute()
    {
        redo();
    }

    @Override
    protected void redo()
    {
        ReportDefinitionModel rpt = getReportDefinition();
        // The flag is always written. Size and pagination change only when dissociating.
        rpt.setUseCustomPageSize(dissociateFromPrinter);
        if(dissociateFromPrinter)
        {
            rpt.setCustomPageSize(pageSize);
            rpt.setWebPagination(true);
        }
    }

    /**
     * @see Command#undo
     */
    @Override
    protected void undo()
    {
        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
        }

        ReportDefinitionModel rpt = getReportDefinition();
        rpt.setCustomPageSize(previousPageSize);
        //restore previous custom margin state
        rpt.setWebPagination(previousCustomMargins);
        rpt.setUseCustomPageSize(previousDissociated);

        // [logging]
        if(logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
        }

    }
}
