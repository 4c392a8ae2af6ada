/*
 * Turns one formatted container, usually a formatted page, into the light content model on demand.
 * Construction fixes the container, view info, fetch context node and a drawing offset.
 * modelContents then hands the container and offset to FCMFactory to build the page's object tree.
 * The other getters build printer info, line modellers, a cell model or a group tree from the same
 * stored state, creating a new object on each call that returns one.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.Margins;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.dataengine.IFetchContextNode;
import com.dranetor.reports.dataengine.IReportViewInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupTree;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formattedcontentmodel.IFCMPrinterInfo;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellModel;
import com.dranetor.reports.formattedlinemodel.ILineModeller;
import com.dranetor.reports.formatter.formatter.lightmodel.cellmodel.FCMCellModel;
import com.dranetor.reports.formatter.formatter.linemodel.LineModeller;
import com.dranetor.reports.formatter.formatter.linemodel.rtf.LMRichTextModellersFactory;
import com.dranetor.reports.formatter.formatter.linemodel.txt.LMPlainTextModellersFactory;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObjectContainer;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPage;

public class FCMFormattedContentModeller implements IFCMModeller
{

	protected ContainerObjectInfo contentSource;
	protected IFormattedObjectContainer container;
	protected IReportViewInfo viewInfo;
	private boolean chartResolutionHigh;
	protected TwipPoint offsetPoint;
	/**
	 * Each modeller has its own logger, which is passed to every object the factory creates, to
	 * the printer info and to the cell model.
	 */
	protected final ILoggerService logger = new LoggerServiceProvider();
	
	private IFetchContextNode contextNode;
	
	private FCMFormattedContentModeller(
		IFormattedObjectContainer container,
		TwipPoint offset,
		IReportViewInfo _viewInfo,
		IFetchContextNode contextNode)
	{
		logger.setLogger(this.getClass());
		logger.setAlternateToLogger(System.out);
		
		initialize(container, offset, _viewInfo);
		
		if (logger.isEnabled(LogLevel.DEBUG))
			logger.logDebugMessage("FCM: modeller is being created");
		
		this.contextNode = contextNode;
	}

	public static IFCMModeller create(
		IFormattedObjectContainer container,
		TwipPoint offset,
		IReportViewInfo _viewInfo,
		IFetchContextNode contextNode)
	{
		return new FCMFormattedContentModeller(container, offset, _viewInfo, contextNode);
	}
	
	/**
	 * Chooses the offset at which content is modelled. A FormattedPage container shifts the given
	 * offset by its own left and top margins. Any other container shifts it by the default margins
	 * when view info is present. With no view info, the offset is used as given. For example, an
	 * offset of (0,0) on a page with left margin 720 and top margin 1440 becomes (720,1440)
	 * through addOffset.
	 */
	private void initialize(IFormattedObjectContainer container, TwipPoint offset, IReportViewInfo _viewInfo)
	{
		this.container = container;
		this.viewInfo = _viewInfo;
		if (this.container instanceof FormattedPage)
		{
			FormattedPage page = (FormattedPage)this.container;
			this.offsetPoint = offset.addOffset(page.getMargins().getLeft(), page.getMargins().getTop());
		}
		else if (_viewInfo != null)
			this.offsetPoint = offset.addOffset(Margins.DEFAULT_MARGINS.getLeft(), Margins.DEFAULT_MARGINS.getTop());
		else
			this.offsetPoint = offset;
	}
	
	/**
	 * The factory must map this container to a class implementing IFCMPage; otherwise the cast
	 * throws ClassCastException.
	 */
	public IFCMPage modelContents()
	{
		logger.logInfo("FCM: modelling contents");
		return (IFCMPage)FCMFactory.getObject(container, offsetPoint, logger);
	}

	public IFCMPrinterInfo getPrinterInfo()
	{
		return new PrinterInfo(viewInfo, logger);
	}

	public ILineModeller getRichTextLineModeller()
	{
		return new LineModeller(new LMRichTextModellersFactory());
	}

	public ILineModeller getPlainTextLineModeller()
	{
		return new LineModeller(new LMPlainTextModellersFactory());
	}

    /**
     * A null options argument is replaced by default CMCellModelOptions. A cell model is built
     * only for a FormattedPage container; any other container yields null.
     */
    public ICMCellModel getCellModel(int[] pageNumbers, int pageNumber, CMCellModelOptions options)
    {
        if (null == options)
        {
            options = new CMCellModelOptions();
        }

        if (this.container instanceof FormattedPage)
        {
            return new FCMCellModel(
                                    (FormattedPage)this.container,
                                    pageNumbers,
                                    pageNumber,
                                    options,
                                    this.logger
                                   );
        }

        return null;
    }

    /**
     * Returns null when there is no context node. Otherwise FCMGroupTree.create builds a new tree
     * on each call, and that tree is empty when the report options disable group trees.
     */
    public IFCMGroupTree getGroupTree()
    {
        if (null == contextNode)
        {
            return null;
        }
        
        return FCMGroupTree.create(contextNode);
    }

    public boolean isChartResolutionHigh()
    {
        return chartResolutionHigh;
    }

    /**
     * The flag is only stored and returned here; nothing else in this class reads it.
     */
    public void setChartResolutionHigh(boolean chartResolutionHigh)
    {
        this.chartResolutionHigh = chartResolutionHigh;
    }

}
