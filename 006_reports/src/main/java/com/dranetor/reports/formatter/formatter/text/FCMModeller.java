package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.logging.DefaultLoggerService;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.jalrolor.reports.dataengine.IFetchTotallerNode;
import com.dranetor.reports.dataengine.ReportDataSource;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTree;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellModel;
import com.dranetor.reports.formattedlinemodel.ILMModeller;
import com.dranetor.reports.formatter.formatter.linemodel.LineModeller;
import com.dranetor.reports.formatter.formatter.objectformatter.AreaFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedContainerObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherField;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatSection;
import com.dranetor.reports.formatter.formatter.objectformatter.GraphicObjectFormatter;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPage;
import com.dranetor.reports.formatter.formatter.text.cellmodel.PageCellModel;

/**
* <code>FCMModeller</code> creates a model of a formatted object hierarchy that the FCM interfaces wrap around.
* It is a factory for the adapters wrapping the underlying formatter objects.
*
* @see IFCMModeller
*/
public class FCMModeller implements IFCMModeller
{

    /**
    * the root of the hierarchy of underlying formatter objects
    */
    protected FormattedObject formatter;

    /**
     * Not assigned anywhere in this class; subclasses may set it.
     */
    protected AdapterBase pageObject;

    /**
     * The logical position in which the object is being modelled
     *
     */
    protected TwipPoint context;

    /**
     * Class logger
     */
    protected final ILoggerService logger = new DefaultLoggerService();

    /**
     * Data source for additional information such as the printer
     * information
     */
    protected ReportDataSource dataSource;

    /**
     * Data engine used to supply the group tree
     */
    private IFetchTotallerNode dataEngine;

    /**
     * Creates a modeller for the root object of the hierachy
     *@param root root object to create a model for
     *@param requestContext current position in page
     *@param givenDataSource data source for use in creating a model
     *@param initiatorEngine the class responsible for supplying group information
     */
    public FCMModeller(FormattedObject root, TwipPoint requestContext, ReportDataSource givenDataSource, IFetchTotallerNode initiatorEngine)
    {
        // log stuff
        logger.setLogger(this.getClass());

        // initialize must run before any adapter is created because it fixes the context every
        // adapter is offset from.
        this.initialize(root, requestContext, givenDataSource);

        // trace
        if ((logger.isEnabled(LogLevel.DEBUG)) && true)
        {
            logger.logDebugMessage("FCM: modeller is being created");
        }


        // store the data engine
        this.dataEngine = initiatorEngine;


    }

    /**
    *Creates a modeller for the specified underlying formatter
    *
    *@param root root object to create a model for
    *@param requestContext state of the hierachy required
    *@param givenDataSource the data source to create a modeller from
    *@param initiatorEngine used to supply group information
    *
    *@see IFCMModeller
    */
    public static IFCMModeller create(FormattedObject root, TwipPoint requestContext,
                                        ReportDataSource givenDataSource, IFetchTotallerNode initiatorEngine)
    {
        // Factory entry point; each call builds a new modeller, so adapters from different calls
        // never share state.
        return new FCMModeller(root, requestContext, givenDataSource, initiatorEngine);
    }


    /**
    * Stores the parameters and sets up the modelling context
    */
    protected void initialize(FormattedObject root, TwipPoint requestContext, ReportDataSource givenDataSource)
    {
        // store the root
        formatter = root;
        // store the data source
        dataSource = givenDataSource;

        // the context in which to model the page
        if (formatter instanceof FormattedPage)
        {
            // the root object is a page: offset by its left and top margins
            FormattedPage pageFormatter = (FormattedPage)formatter;
            // A page root is shifted by its own margins, so child coordinates are relative to the
            // printable area rather than the paper edge.
            context = requestContext.addOffset(pageFormatter.getPageMargins().getLeft(),
                                                    pageFormatter.getPageMargins().getTop());

        }
        else if (givenDataSource != null)
        {
            // offset by the default left and top margins
            context = requestContext.addOffset(Margins.DEFAULT.getLeft(),
                                        Margins.DEFAULT.getTop());
        }
        else
        {
            // default case, just pass in the context directly
            context = requestContext;
        }
    }

    /**
    * Create the correct object wrapper and assign its member variables
    * @param modelObject The object to model.
    */
    protected IFCMObjectInfo createObjectInfo(FormattedObject modelObject)
    {

        IFCMObjectInfo generalInfoObject;
        // The container and area checks test the root formatter, not modelObject, so a container
        // root wraps every object as a container; they must stay in this order relative to the
        // modelObject checks.
        if (formatter instanceof FormattedContainerObject)
        {
            generalInfoObject = new ContainerObjectAdapter((FormattedContainerObject)modelObject, context, logger);

        }
        else if (modelObject instanceof FormattedTextObject)
        {
            // The instanceof order matters where types overlap: the first matching branch wins,
            // and BaseFormattedObject is the fallback.
            generalInfoObject = new TextObject((FormattedTextObject)modelObject, context, logger);
        }
        else if (modelObject instanceof FormattedOtherField)
        {
            generalInfoObject = new FieldObject((FormattedOtherField)modelObject, context, logger);
        }
        else if (modelObject instanceof FormattedSubreportObject)
        {
            generalInfoObject = new SubreportObject((FormattedSubreportObject)modelObject, context, logger);
        }
        else if (modelObject instanceof FormattedBoxObject)
        {
            generalInfoObject = new BoxObjectInfo((FormattedBoxObject)modelObject, context, logger);
        }
        else if (modelObject instanceof FormattedLineObject)
        {
            generalInfoObject = new LineObjectInfo((FormattedLineObject)modelObject, context, logger);
        }
        else if (modelObject instanceof GraphicObjectFormatter)
        {
            generalInfoObject = new GraphicObjectInfo((GraphicObjectFormatter)modelObject, context, logger);
        }
        else if (modelObject instanceof FormatSection)
        {
            // model the section
            generalInfoObject = new SectionAdapter((FormatSection)modelObject, context, logger);
        }
        else if (formatter instanceof AreaFormatter)
        {
            // Reached only when the root is an AreaFormatter; the cast applies to modelObject, so
            // a non-area modelObject would throw here.
            generalInfoObject = new PageAttributesAdapter((AreaFormatter)modelObject, context, logger);
        }
        else
        {
            // default case, generic object
            generalInfoObject = new BaseFormattedObject(modelObject, context, logger);
        }
        return generalInfoObject;
    }


    /**
    * @see com.dranetor.reports.formattedcontentmodel.IFCMModeller#modelContents
    */
    public IFCMObjectContents modelContents()
    {
        // Only the root is wrapped; its contents supply the children, so nothing is built until
        // this is called.
        logger.logInfo("FCM: modelling contents");
        // the top level object supplies the base object contents
        return this.createObjectInfo(this.formatter).getObjectContents();
    }


    /**
     * Returns an IFCMPrinterInfo reference which is used to
     * retrieve the current printer settings.
     *
     *@return an IFCMPrinterInfo instance
     *
     */
    public IFCMPrinterInfo getPrinterInfo()
    {
        // A new adapter is built on every call; a null data source makes its constructor throw a
        // NullPointerException.
        return new PrinterInfoAdapter(dataSource, logger);
    }


    /**
    * Returns a new line modeller.
    */
    public ILMModeller getLineModeller()
    {
        // A new line modeller is returned on every call; none is cached.
        return new LineModeller();


    }

    /**
     * Creates an ICMCellModel when the root formatter is a page.
     *
     * @param rowColumn the row and column numbers for the page to model
     * @param numberOfRows number of rows in the array
     * @param generalStorage cell model options
     * @return ICMCellModel for the page, or null if the root formatter is not a page
     */
    public ICMCellModel createCellModel(int[] rowColumn, int numberOfRows, CMCellModelOptions generalStorage)
    {
        if (formatter instanceof FormattedPage)
        {
             // Cell models are supported only for page roots; every other root gets null.
             return new PageCellModel((FormattedPage)formatter, rowColumn, numberOfRows, generalStorage);
        }
        else
        {
            // not supported
            return null;
        }
    }

    /**
     * Returns an IFCMGroupTree wrapping the data engine.
     *
     *@return returns an IFCMGroupTree, or null if there is no data engine
     *
     */
    public IFCMGroupTree getGroupTree()
    {
        // return null if no engine was given
        if (null == dataEngine)
        {
            return null;
        }
        else
        {
            // create a wrapper for the engine and return it
            return new GroupTreeAdapter(dataEngine);
        }
    }

}
