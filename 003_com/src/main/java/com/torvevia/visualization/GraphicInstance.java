/*
 * Holds one chart's state: the current Graphic built from a public graphic definition, the Feeder
 * that maps data to feeds, the data descriptor and adapter, the window manager, the legend and the
 * format settings. Rendering, legends and native templates are handed to the GraphicEngine chosen
 * by the provider's loader class. turnTo, setDataDescriptor and deserialization replace parts of
 * this state and bring the feeder back in line through updateFeeder. Replacing the graphic clears
 * isSettingsDependanciesInitialized_, so the next makeGraph runs initSettingsDependency once
 * before process. The nested serializer writes and reads an XML document whose child elements are
 * chosen by a bit mask.
 */
package com.torvevia.visualization;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.events.DataDescriptorEvent;
import com.torvevia.visualization.common.events.GraphicEvent;
import com.torvevia.visualization.common.events.IGraphicInstanceListener;
import com.torvevia.visualization.common.exceptions.SerializationException;
import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.common.internal.VersionHelper;
import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.data.DataAdapter;
import com.torvevia.visualization.dataexchange.data.InvalidDataTypeException;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataAdapter;
import com.torvevia.visualization.dataexchange.data.generated.XMLWindowManager;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.dataexchange.definition.generated.XMLDataDescriptor;
import com.torvevia.visualization.feed.Feeder;
import com.torvevia.visualization.feed.definition.DataFeedDefinition;
import com.torvevia.visualization.feed.definition.FeedDef;
import com.torvevia.visualization.feed.generated.XMLDataFeed;
import com.torvevia.visualization.formatting.IFormatSettings;
import com.torvevia.visualization.graphic.Graphic;
import com.torvevia.visualization.graphic.GraphicDef;
import com.torvevia.visualization.graphic.IGraphic;
import com.torvevia.visualization.graphic.IRegion;
import com.torvevia.visualization.graphic.PropertyDef;
import com.torvevia.visualization.graphic.PublicGraphicDef;
import com.torvevia.visualization.graphic.SettingsManager;
import com.torvevia.visualization.graphic.VisuBool;
import com.torvevia.visualization.graphic.VisuObject;
import com.torvevia.visualization.graphic.VisuObjectType;
import com.torvevia.visualization.graphic.resource.GraphicResource;
import com.torvevia.visualization.graphic.resource.GraphicResourceType;
import com.torvevia.visualization.graphic.resource.GraphicResources;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLGraphic;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLSettings;
import com.torvevia.visualization.graphicengine.GraphicEngine;
import com.torvevia.visualization.internal.events.EventListeners;
import com.torvevia.visualization.legend.GraphicLegendElement;
import com.torvevia.visualization.legend.IGraphicLegend;
import com.torvevia.visualization.rendering.RenderEngine;
import com.torvevia.visualization.rendering.RenderFormat;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReader;
import com.torvevia.visualization.util.xml.XmlWriter;
import com.torvevia.visualization.window.DataWindowManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

/*--------------------------------------------------------------------------------- 
Graphic Instance
---------------------------------------------------------------------------------*/
public class GraphicInstance 
{
	/**
	 * Source of public graphic and graphic definitions, feed specifications, providers, resources,
	 * the default font and the format factory, all looked up by id.
	 */
	private LocalizedEngine locEngine_;

	/**
	 * Current graphic. turnTo replaces it, and so does reading a Settings element. Most accessors
	 * below dereference it without a null check, so they need a graphic to be set first.
	 */
	private Graphic graphic_;

	/**
	 * Created lazily by updateFeeder, or rebuilt from a DataFeed element. setDataDescriptor resets
	 * it to null so that a fresh Feeder is built.
	 */
	private Feeder feeder_;

	/**
	 * getDataDescriptor refreshes this from the feeder, so it can trail the feeder's current
	 * descriptor until that call is made.
	 */
	private DataDescriptor dataDescriptor_;
	/**
	 * When null, getDataAdapter falls back to the adapter held by the data descriptor and caches
	 * it here.
	 */
	private DataAdapter dataAdapter_;

	/**
	 * Created once per instance with a back reference to it. It is handed to every Graphic and
	 * Feeder built here, and it answers feed occurrence and best-graphic queries.
	 */
	private GraphicInstanceMediator mediator_;
	/**
	 * Created on first getWindowManager call or when a WindowManager element is read. It is
	 * written out only when it holds a data window.
	 */
	private DataWindowManager windowManager_;
	private IFormatSettings formatSettings_; //Null if default Format Settings are used

	/**
	 * False after init, a settings load or turnTo. makeGraph sets it to true after the engine's
	 * initSettingsDependency succeeds.
	 */
	private boolean isSettingsDependanciesInitialized_;
	/**
	 * Cached by getLegend after the first engine call that returns a legend. setLegend can replace
	 * it directly.
	 */
	private IGraphicLegend graphicLegend_; 

	private static final ILogger LOGGER = LoggerManager.getLogger(GraphicInstance.class);

	/**
	 * Registered IGraphicInstanceListener objects, notified by the two package-private fire
	 * methods.
	 */
	private final EventListeners listeners_ = new EventListeners();

	/**
	 * Only the graphic-independent parts are set here. A graphic comes later from init, loadState
	 * or turnTo.
	 */
	GraphicInstance(final LocalizedEngine localizedEngine)
	{
		locEngine_ = localizedEngine;
		mediator_ = new GraphicInstanceMediator(this);
	}
	
	/**
	 * Bit flags for saveState and the mask returned by read. METADA_FLAG is zero, so (properties &
	 * METADA_FLAG) == METADA_FLAG holds for every mask.
	 */
	public static final int METADA_FLAG     = 0;
	public static final int DATA_FLAG       = 1;
	public static final int DICT_FLAG       = 2;
	public static final int SETTINGS_FLAG   = 4;
	public static final int FEED_FLAG       = 8;
	public static final int WINDOW_FLAG     = 0x10;
	
	/**
	 * 255 sets every flag bit. 254 clears only bit 1 (DATA_FLAG), so 254 & 1 == 0 excludes the
	 * data adapter while 254 & 4 == 4 still writes the settings.
	 */
	public static final int ALL_FLAG     = 255;
	public static final int DEFAULT_FLAG = 254;

	/**
	 * Builds the initial state from a serialized stream. It then applies the engine's default font
	 * to the graphic, removes the graphic's listeners and marks settings dependencies for
	 * initialization.
	 */
	void init(final InputStream inputStream)
	{
		try
		{
			GraphicInstanceSerializer.read(inputStream, this);
			// Skipped when no default font is configured. In that case the graphic keeps whatever
			// default value it was read with.
			if(locEngine_.getDefaultFont()!=null)
			{
				setDefaultValue( locEngine_.getDefaultFont() );
			}
			((Graphic)getGraphic()).removeAllListener();
			// Clearing the flag makes the next makeGraph call initSettingsDependency for the newly
			// read graphic.
			isSettingsDependanciesInitialized_=false;
		} 
		catch (Exception e) 
		{
			// Every failure, including a missing graphic during the font step, is rethrown
			// unchecked with the original cause attached.
			throw new VisualizationRuntimeException("VIZ_00057_ERR_EXCEPTION_OCCURED_WH",e);
		}
	}

	/**
	 * Serialize this graphic into provided stream
	 * @param outputStream
	 * @throws SerializationException
	 */
	public void saveState(final OutputStream outputStream, int properties) throws SerializationException
	{
		try
		{
			// properties is a mask of the *_FLAG constants that selects which child elements are
			// written. A section is written only when its bit is set and its object exists.
			GraphicInstanceSerializer.write(outputStream, this, properties);
		} 
		catch (Exception e) 
		{
			throw new VisualizationRuntimeException("VIZ_00057_ERR_EXCEPTION_OCCURED_WH", e);
		}
	}

	/**
	 * De-serialize the content of the provided stream
	 * @param inputStream
	 * @throws SerializationException
	 */
	public void loadState(final InputStream inputStream) throws SerializationException
	{
		try
		{
			// read assigns fields directly, so elements absent from the stream leave the current
			// descriptor, graphic, adapter, feeder and window manager untouched.
			final int loaded = GraphicInstanceSerializer.read(inputStream, this);
			if ((loaded & SETTINGS_FLAG) == SETTINGS_FLAG)
			{
				// The graphic was replaced, so the next makeGraph must initialize its dependencies.
				isSettingsDependanciesInitialized_=false;
			}
		} 
		catch (Exception e) 
		{
			throw new VisualizationRuntimeException("VIZ_00057_ERR_EXCEPTION_OCCURED_WH", e);
		}
	}

	/**
	 * Serialize this graphic instance into provided stream. 
	 * @param outputStream stream to serialize into
	 * @param bWithData if true, the data is included.
	 * @throws SerializationException
	 */
	public void serialize(final OutputStream outputStream, boolean bWithData) throws SerializationException
	{
		// true selects ALL_FLAG (255), so the data adapter is included. false selects DEFAULT_FLAG
		// (254), which differs only in the data bit.
		saveState(outputStream, bWithData?ALL_FLAG:DEFAULT_FLAG);	
	}

	/**
	 * Serialize this diagram into provided stream.
	 * Note: the data is not included.
	 * @param outputStream stream to serialize into 
	 * @throws SerializationException
	 */
	public void serialize(final OutputStream outputStream) throws SerializationException
	{
		saveState(outputStream, DEFAULT_FLAG);
	}


	/*-------------------------------------------------------------------------------

	Add a listener

	Parameters:
	listener: the listener 
	-------------------------------------------------------------------------------*/
	public void addListener(final IGraphicInstanceListener listener) 
	{
		listeners_.addListener(listener);
	}

	/*-------------------------------------------------------------------------------

	Remove an existing listener

	Parameters:
	listener: the listener
	-------------------------------------------------------------------------------*/
	public void removeListener(final IGraphicInstanceListener listener) {
		listeners_.removeListener(listener);
	}

	/*-------------------------------------------------------------------------------
	Fire the graphicChanged event
	-------------------------------------------------------------------------------*/
	void fireGraphicChanged() 
	{
		// The event object is created only when at least one listener exists. Each listener
		// receives the same GraphicEvent instance.
		final Object[] listeners = listeners_.getListeners();
		if (listeners.length > 0) 
		{
			final GraphicEvent event = new GraphicEvent(this);
			for (int i = 0; i < listeners.length; i++) 
			{
				final IGraphicInstanceListener listener = (IGraphicInstanceListener)listeners[i];
				listener.graphicChanged(event);
			}
		}
	}

	/*-------------------------------------------------------------------------------
	Fire the dataDescriptorChanged event
	-------------------------------------------------------------------------------*/
	void fireDataDescriptorChanged() 
	{
		final Object[] listeners = listeners_.getListeners();
		if (listeners.length > 0) 
		{
			// Same pattern as fireGraphicChanged, but a DataDescriptorEvent is delivered to
			// dataDescriptorChanged.
			final DataDescriptorEvent event = new DataDescriptorEvent(this);
			for (int i = 0; i < listeners.length; i++) 
			{
				final IGraphicInstanceListener listener = (IGraphicInstanceListener)listeners[i];
				listener.dataDescriptorChanged(event);
			}
		}
	}

	/*-------------------------------------------------------------------------------

	Set the public graphic.

	Parameters:
	graphicId: public graphic id. If the provided id does not match a public graphic,
	 it is considered as graphic id and the default public graphic is used instead.
	 -------------------------------------------------------------------------------*/
	public void turnTo(final String graphicId)
	{
		// The old id is captured before graphic_ is replaced. It is needed afterwards to look up
		// the old public graphic for settings transfer.
		final String oldGraphicId=getPublicGraphicId();
		IRegion rootToRestore=null;
		
		// Root settings are carried over only when the id actually changes and an old graphic
		// exists. Turning to the current id rebuilds the graphic without restoring them.
		if (!graphicId.equals(oldGraphicId) && null != getGraphic())
		    rootToRestore=getGraphic().getRegion("root");
	
		// First try graphicId as a public graphic id. If that fails it is treated as a graphic
		// definition id, for example a definition whose default public graphic id resolves to a
		// public graphic is rebuilt from that public graphic.
		PublicGraphicDef pg = locEngine_.getPublicGraphic(graphicId);
		if(pg!=null)
		{
			graphic_ = new Graphic(pg,mediator_);
			if(locEngine_.getDefaultFont()!=null)
			{
				setDefaultValue( locEngine_.getDefaultFont() );
			}
		}
		else
		{
			GraphicDef gd = locEngine_.getGraphicDef(graphicId);
			if(gd!=null && gd.getDefaultPublicGraphicId()!=null)
			{
				pg = locEngine_.getPublicGraphic(gd.getDefaultPublicGraphicId());
				// The definition names a default public graphic that the engine cannot resolve, so
				// no graphic is built and graphic_ keeps its previous value.
				if(pg==null)
					throw new VisualizationRuntimeException("VIZ_00133_ERR_INVALID_DEFAULT_PUBL",new Object[]{gd.getDefaultPublicGraphicId()});
				graphic_ = new Graphic(pg,mediator_);
				if(locEngine_.getDefaultFont()!=null)
				{
					setDefaultValue( locEngine_.getDefaultFont() );
				}
			}
			else
			{
				// The id matches neither a public graphic nor a graphic definition with a default,
				// so graphic_ is left unchanged.
				throw new VisualizationRuntimeException("VIZ_00134_ERR_INVALID_GRAPHICID_TY",new Object[]{graphicId});
			}
		}
		
		// true asks an existing feeder to keep its data while switching to the new graphic
		// definition's feed specification.
		updateFeeder(true);
		
		// rootToRestore still refers to the old graphic's root region. Its settings are copied
		// into the new root, given the old and new public graphic definitions.
		if (null != rootToRestore)
		{
			IRegion regionToMove=getGraphic().getRegion("root");
			SettingsManager.keepSettingsRegion(rootToRestore, regionToMove,locEngine_.getPublicGraphic(oldGraphicId),pg);
		}
		// We have to notify the engines that the graphic had been changed.
		isSettingsDependanciesInitialized_=false;
	}

	/*-------------------------------------------------------------------------------

	Update the current data descriptor from the feeder (convenience function)

	Parameters:
	-------------------------------------------------------------------------------*/
	void updateDataDescriptorFromFeeder() 
	{
		// Calling this before any feeder exists is an error rather than a silent no-op.
		if (feeder_ == null) {
			throw new VisualizationRuntimeException("VIZ_00058_ERR_CANNOT_UPDATED_DATA_");
		}
		dataDescriptor_ = feeder_.getCurrentDataDescriptor();
	}

	/*-------------------------------------------------------------------------------

	Set the data descriptor. This causes all feedable values of the currently selected
	graphic to be cleared. Feedable values are those in the feeds, but also data
	values taken from the data descriptor.

	Parameters:
	dataDescriptor: the data descriptor
	-------------------------------------------------------------------------------*/
	public void setDataDescriptor(final DataDescriptor dataDescriptor) 
	{
		// Null is rejected before any state is touched, so a failed call keeps the previous
		// descriptor, feeder and adapter.
		if (dataDescriptor == null) {
			throw new InvalidDataTypeException("VIZ_00154_ERR_NULL_DATA");
		}
		dataDescriptor_ = dataDescriptor;
		// Dropping the feeder makes updateFeeder construct a new Feeder for the current graphic
		// instead of changing an existing definition. Dropping the adapter lets getDataAdapter
		// fall back to the new descriptor's adapter.
		feeder_=null;
		dataAdapter_=null;
		updateFeeder(false);
	}

	public DataDescriptor getDataDescriptor() 
	{
	    // getFeeder may create the feeder here when a graphic is set. The feeder's current
	    // descriptor then overwrites the stored one.
	    if (getFeeder()!=null)
		dataDescriptor_ = feeder_.getCurrentDataDescriptor();
		return dataDescriptor_;
	}

	/**
	 * Null is accepted. An existing window manager has its limits recomputed from the new adapter,
	 * while a window manager created later does not receive this call.
	 */
	public void setDataAdapter(final DataAdapter dataAdapter)
	{
		dataAdapter_ = dataAdapter;
		if (windowManager_!=null) {
			windowManager_.setLimits(dataAdapter);
		}
	}

	public DataAdapter getDataAdapter() 
	{	
		// Lazy fallback: an explicitly set adapter wins. Otherwise the descriptor's adapter is
		// cached on first access, and the result stays null while no descriptor exists.
		if (dataAdapter_==null)
		{
			if( dataDescriptor_!=null)
			{
				dataAdapter_=dataDescriptor_.getDataAdapter();
			}
		}
		return dataAdapter_;
	}

	public GraphicDescription[] getBestGraphics(final int iCount) {
		// Empty business domain and analysis type ids are passed on to the mediator.
		return getBestGraphics(iCount, "", "");
	}

	public GraphicDescription[] getBestGraphics(final int iCount, final String businessDomainId, final String analysisTypeId) {

		// A descriptor is required because the ranking in the mediator works from the described
		// data.
		if (dataDescriptor_ == null) {
			throw new VisualizationRuntimeException("VIZ_00059_ERR_AT_LEAST_DATADESCRIP");
		}

		return mediator_.getBestGraphics(iCount, businessDomainId, analysisTypeId);
	}


	/*-------------------------------------------------------------------------------

	Get the graphic Id.

	Returns:
	the graphic id
	-------------------------------------------------------------------------------*/
	public String getGraphicId() 
	{
		// Null when no graphic has been set yet, instead of failing.
		if (getGraphic() == null) { return null; }
		return getGraphic().getId();
	}
	
	/**
	 * Get the public graphic id.
	 *
	 * @return the public graphic id
	 */
	public String getPublicGraphicId() 
	{
		// The public graphic id comes from the graphic's description, so it can differ from
		// getGraphicId.
		if (getGraphic() == null) { return null; }
		return getGraphic().getGraphicDescription().getId();
	}	

	/*-------------------------------------------------------------------------------

	Get the graphic definition id

	Returns:
	the graphic definition id
	-------------------------------------------------------------------------------*/
	public String getGraphicDefId() 
	{
		// Unlike the getters above, this dereferences the graphic without a null check.
		return getPublicGraphicDef().getGraphicDef().getId();
	}

	/*-------------------------------------------------------------------------------

	Check the consistency of the feeds. This checks whether all containers which are
	not optional are fed and whether the feeds' minimum occurence is reached.

	Returns:
	true if the feeds are ok, false if these are not ok
	-------------------------------------------------------------------------------*/
	public boolean checkFeedsConsistency() {
		// Without a feeder or a descriptor the feeds cannot be valid. makeGraph relies on this to
		// detect a missing feeder.
		if ((feeder_ == null) || (dataDescriptor_ == null)) {
			return false;
		}
		// Both checks are delegated to the feeder: the minimum feed count per feed, then mandatory
		// containers left unfed.
		if (!feeder_.hasMinimumFeeds()) {
			return false;
		}
		if (feeder_.hasUnfeededDataContainers()) {
			return false;
		}
		return true;
	}

	/*-------------------------------------------------------------------------------

	Make the visualization.

	Parameters:
	outputType: one of Graphic.AWT, Graphic.SVG, .. constants defining the output type
	Returns:
	the rendering engine, which can be used to retrieve the graphic or get a
	hierarchy map
	-------------------------------------------------------------------------------*/
	public RenderEngine makeGraph(final int outputType) {

		// Defaults: retrieveMap 0 and unfed containers not ignored.
		return makeGraph(outputType,0);

	}

    /**
     * Import a native template into this graphic instance.
     * The job is done by the engine matching the provider's loader class.
     * 
     * @param inputStream the template content
     */
	public void importNativeTemplate(InputStream inputStream)
	{
		// The engine is selected by the provider's loader class, so instances of the same provider
		// share the same engine lookup.
		GraphicEngine graphicEngine = GraphicEngine.getEngine(getGraphicDef().getProviderDescription().getLoaderClass());
		graphicEngine.importNativeTemplate(this,inputStream);
	}

    /**
     * Export this graphic instance as a native template.
     * The job is done by the engine matching the provider's loader class.
     * 
     * @param outputStream the stream receiving the template
     */
	public void exportNativeTemplate(OutputStream outputStream)
	{
		GraphicEngine graphicEngine = GraphicEngine.getEngine(getGraphicDef().getProviderDescription().getLoaderClass());
		graphicEngine.exportNativeTemplate(this,outputStream);
	}

	/**
	 * Make the visualization.
	 * 
	 * @param outputType one of IGraphic.AWT, IGraphic.SVG,IGrapic.PNG, .. constants defining the output type
	 * @param retrieveMap one of the constants: DONT_RETRIEVE_MAP,RETRIEVE_MAP, RETRIEVE_LIVE_MAP
	 * @return the rendering engine, which can be used to retrieve the graphic or get a hierarchy map
	 */
	public RenderEngine makeGraph(final int outputType, final int retrieveMap) {

		// Unfed data containers still cause an error in this overload.
		return makeGraph(outputType, retrieveMap, false);

	}

	/**
	 * Make the visualization.
	 * 
	 * @param outputType one of IGraphic.AWT, IGraphic.SVG,IGrapic.PNG, .. constants defining the output type
	 * @param retrieveMap one of the constants: DONT_RETRIEVE_MAP,RETRIEVE_MAP, RETRIEVE_LIVE_MAP
	 * @param bIgnoreUnfeededContainers ignore the unfeeded data containers flag
	 * @return the rendering engine, which can be used to retrieve the graphic or get a hierarchy map
	 */

	public RenderEngine makeGraph(final int outputType, final int retrieveMap, boolean bIgnoreUnfeededContainers) 
	{

		//Verifying DataDescriptor and DataAdapter consistency
		DataHolder.checkConsistency(dataDescriptor_,dataAdapter_,true);
		
		//Verifying Feeds consistency
		if(!checkFeedsConsistency())
		{
			// Runs only when checkFeedsConsistency failed. The checks are repeated in order so
			// that the first failing cause picks the error code.
			if (feeder_ == null) {
				throw new VisualizationRuntimeException("VIZ_00061_ERR_FEEDER_IS_NULL__GRAP");
			}
			if (!feeder_.hasMinimumFeeds()) {
				throw new VisualizationRuntimeException("VIZ_00062_ERR_NOT_ENOUGH_FEEDS_TO_");
			}
			// With bIgnoreUnfeededContainers true, a failure caused only by unfed containers falls
			// through and rendering proceeds.
			if (feeder_.hasUnfeededDataContainers() && (!bIgnoreUnfeededContainers)) {
				throw new VisualizationRuntimeException("VIZ_00063_ERR_NOT_ALL_DATACONTAINE");
			}
		}

		try
		{
			// Engine lookup and processing share one try, so any Throwable from either one,
			// including errors, is converted below.
			GraphicEngine graphicEngine = GraphicEngine.getEngine(getPublicGraphicDef().getGraphicDef().getProviderDescription().getLoaderClass());
			// Dependencies are initialized at most once per graphic state. A failure here leaves
			// the flag false, so the next call retries.
			if (!isSettingsDependanciesInitialized_)
			{
				graphicEngine.initSettingsDependency(this);
				isSettingsDependanciesInitialized_=true;
			}
			//process can only communicate through instance properties
			return graphicEngine.process(this,outputType,retrieveMap);
		}
		catch( final Throwable throwable)
		{
			// The exception is built from the provider id, so callers see provider-specific
			// wrapping of the original throwable.
			throw GraphicEngine.createException( getPublicGraphicDef().getGraphicDef().getProviderDescription().getId() ,  throwable);
		}
	}

	/*-------------------------------------------------------------------------------

	Get the Legend object if possible.
	Returns:
	the graphic's legend 
	-------------------------------------------------------------------------------*/
	public IGraphicLegend getLegend(int outputType)
	{		
		// The engine is asked only while no legend is cached. If it returns null, this returns
		// null and the next call asks again.
		if(graphicLegend_==null)
		{
			try
			{
				GraphicEngine graphicEngine = GraphicEngine.getEngine(getPublicGraphicDef().getGraphicDef().getProviderDescription().getLoaderClass());
				IGraphicLegend graphicLegend=graphicEngine.getLegend(this,outputType);
				setLegend(graphicLegend);
				if (graphicLegend_==null)
					return null;
			}
			catch( final Throwable throwable)
			{
				throw GraphicEngine.createException( getPublicGraphicDef().getGraphicDef().getProviderDescription().getId() ,  throwable);
			}
		}
		// Every call regenerates each element's image for the requested outputType, even when the
		// legend came from the cache.
		GraphicLegendElement [] elements = graphicLegend_.getLegendElements();
		for (int i=0;i<elements.length;i++)
		{
			byte [] img=elements[i].generate(outputType);
			elements[i].setImage(img);
		}
		return graphicLegend_;
	}

	public void setLegend(IGraphicLegend graphicLegend)
	{
		graphicLegend_ = graphicLegend;
	}

	/*-------------------------------------------------------------------------------

	Get the available output types (vector, map formats)
	Note that this may change as the public graphic or properties change.

	Returns:
	an array of Format constants
	-------------------------------------------------------------------------------*/
	public RenderFormat[] getAvailableFormat()
	{
		// Formats come from the current graphic, so they change after turnTo or a settings load.
		return  graphic_.getAvailableFormat();
	}

	/*-------------------------------------------------------------------------------
	Update the feeder components in reaction to graphic changed
	-------------------------------------------------------------------------------*/
	private void updateFeeder(boolean bPreserveData) 
	{
		
		// Without a graphic, public graphic definition or public graphic id, the feeder is left as
		// it is.
		if (graphic_ == null) {	return;	}
		if (graphic_.getPublicGraphicDef() == null) {return;}
		if (graphic_.getPublicGraphicDef().getId() == null) {return;}

		// The feed specification is keyed by the graphic definition id, not by the public graphic
		// id.
		final DataFeedDefinition dfs = locEngine_.getDataFeedSpecification(graphic_.getGraphicDefId());
		if (feeder_ == null) {
			feeder_ = new Feeder(dfs, mediator_);
		} else {
			// An existing feeder is switched to the new specification. bPreserveData decides
			// whether its data survives: turnTo passes true, while lazy creation and
			// setDataDescriptor pass false.
			feeder_.changeDefinition(dfs,bPreserveData);
		}
		// The stored descriptor is pushed into the feeder whenever one exists, whether the feeder
		// is new or changed.
		if (dataDescriptor_ != null) 
		{
		    feeder_.setDataDescriptor(dataDescriptor_);
		}
	}

	/*-------------------------------------------------------------------------------

	Get the feeder.

	Returns:
	the feeder
	-------------------------------------------------------------------------------*/
	public Feeder getFeeder() {
		if (feeder_ != null) {
			return feeder_;
		}
		// Lazy creation. The result is still null when no graphic with a public graphic id is set.
		updateFeeder(false);
		return feeder_;
	}

	/*-------------------------------------------------------------------------------

	Get the graphic definition.

	Returns:
	the graphic definition
	-------------------------------------------------------------------------------*/
	public GraphicDef getGraphicDef() 
	{
		// Resolved through the graphic description, whereas getGraphicDefId goes through the
		// public graphic definition.
		return graphic_.getGraphicDescription().getGraphicDef();
	}

	public PublicGraphicDef getPublicGraphicDef() 
	{
		return graphic_.getPublicGraphicDef();
	}


	public IGraphic getGraphic() 
	{
		return graphic_;
	}

	/**
	 * The region and property accessors below forward to the current graphic and need one to be
	 * set.
	 */
	public VisuObject getPropertyValue(final String regId, final String propId) 
	{
		return graphic_.getPropertyValue(regId,propId);
	}
	
	public void setPropertyValue(final String regId, final String propId, final VisuObject value) 
	{
		graphic_.setPropertyValue(regId,propId,value);
	}
	
	public IRegion getRegion(final String regId) 
	{
		return graphic_.getRegion(regId);
	}
	
	public VisuBool getRegionValue(final String regId) 
	{
		return graphic_.getRegionValue(regId);
	}

	public void setRegionValue(final String regId, final VisuBool value) 
	{
		graphic_.setRegionValue(regId,value);
	}

	public void setDefaultValue(VisuObject vo)
	{
		graphic_.setDefaultValue(vo);
	}

	public VisuObject getDefaultValue(VisuObjectType vot)
	{
		return graphic_.getDefaultValue(vot);
	}


	/**
	 * Used only by the serializer to wrap the graphic's XML form into a Settings element.
	 */
	private XMLGraphic getGraphicXmlDelegate() 
	{
		XMLGraphic xg = null;
		final Graphic myGraphic = graphic_;
		xg = (XMLGraphic)myGraphic.getXMLDelegate();
		return xg;
	}

	/**
	 * Both restriction counts come from the public graphic reached through the graphic
	 * description, keyed by feed id.
	 */
	public int getMaxRestrictionCount(String feedId) 
	{
		return graphic_.getGraphicDescription().getPublicGraphic().getMaxRestrictionCount(feedId);
	}

	public int getMinRestrictionCount(String feedId) 
	{
		return graphic_.getGraphicDescription().getPublicGraphic().getMinRestrictionCount(feedId);
	}

	public boolean isFeedOptional(String feedDefId) 
	{
		FeedDef feedDef = getFeeder().getDataFeedDefinition().findById(feedDefId);
		// Optional means the feed may be left empty but can still be filled: min 0 with max 3
		// gives true, while min 0 with max 0 gives false.
		return (mediator_.getMinOccurence(feedDef) == 0) && (mediator_.getMaxOccurence(feedDef) > 0);
	} 
	
	public boolean isFeedVisible(String feedDefId) 
	{
		FeedDef feedDef = getFeeder().getDataFeedDefinition().findById(feedDefId);
		// A feed whose maximum occurrence is 0 cannot hold anything and is reported as not
		// visible.
		return (mediator_.getMaxOccurence(feedDef) > 0);
	} 
	
	/**
	 * Created on first use, with a back reference to this instance.
	 */
	public DataWindowManager getWindowManager()
	{
		if (windowManager_==null)
		{
			windowManager_=new DataWindowManager(this);
		}
		return windowManager_;
	}
	
	
	public LocalizedEngine getLocalizedEngine()
	{
		return locEngine_;
	}
	
	/**
	 * Always returns a new empty list, whatever arguments are passed.
	 */
	ArrayList getValidPublicGraphic(GraphicDef gdef, PropertyDef pdef, VisuObject vo)
	{
		return new ArrayList();
	}


	GraphicInstanceMediator getMediator()
	{
		return mediator_;
	}


	public GraphicResource getResource(GraphicResourceType type, String id)
	{
		return locEngine_.getResource(type,id);
	}

	public GraphicResources getResources()
	{
		return locEngine_.getResources();
	}


    public void setFormatSettings(IFormatSettings formatSettings)
    {
    	formatSettings_ = formatSettings;
    }
    
    //used by the engine to have the appropriate format Settings
    public IFormatSettings getFormatSettings() 
	{
    	// With no explicit settings, a default is fetched from the format factory for the engine's
    	// locale on every call.
    	if (formatSettings_==null)
    		return locEngine_.getFormatFactory().getDefaultSettings(getLocalizedEngine().getLocale());
    	return formatSettings_;
    }




    /*--------------------------------------------------------------------------------- 
    Graphic Instance Serializer
    ---------------------------------------------------------------------------------*/
    final static class GraphicInstanceSerializer
    {
    	
    	
    	
    	/**
    	 * Only static members are used, so construction is blocked.
    	 */
    	private GraphicInstanceSerializer()
    	{
    		//empty
    	}
    	
    	
       
        /**
         * Element names: MAIN_ELEMENT is the root, and each other name is one optional child
         * section.
         */
        static final String MAIN_ELEMENT="GraphicInstance";
        static final String METADATA_ELEMENT="DataDescriptor";
        static final String DATA_ELEMENT="DataAdapter";
        static final String DICT_ELEMENT="SessionDictionary";
        static final String SETTINGS_ELEMENT="Settings";
        static final String FEED_ELEMENT="DataFeed";
        static final String WINDOW_ELEMENT="WindowManager";

        /**
         * Root attribute names. Only VERSION_ATTR and PROVIDERID_ATTR are written and read.
         */
        static final String FEEDID_ATTR="FeedId";
        static final String VERSION_ATTR="version";
        static final String PROVIDERID_ATTR="Provider";
    	
        protected static void write(final OutputStream outputStream, GraphicInstance graphicInstance, int properties) throws XmlException
        {
            // Output is always encoded in UTF-8.
            final XmlWriter xmlWriter = new XmlWriter( outputStream, Charset.forName("UTF-8") );       

            xmlWriter.startDocument();
            xmlWriter.declareNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    
            xmlWriter.startElement(MAIN_ELEMENT);
            // The version written is the provider's current XML version. read compares it with the
            // provider's version to handle older documents.
            xmlWriter.attribute(null, VERSION_ATTR, graphicInstance.getPublicGraphicDef().getGraphicDef().getProviderDescription().getVisuVersionManager().getCurrentVersion().getXmlVersion() );
            xmlWriter.attribute(null, PROVIDERID_ATTR, graphicInstance.getPublicGraphicDef().getGraphicDef().getProviderDescription().getId() );
            
    
            // Sections are written in a fixed order: descriptor, settings, feed, adapter, window
            // manager. Because METADA_FLAG is zero, the descriptor is written whenever it exists,
            // whatever the mask.
            if (graphicInstance.dataDescriptor_!=null && ((properties&METADA_FLAG)==METADA_FLAG))
            {
    	        xmlWriter.startElement(METADATA_ELEMENT);
    	        ((XMLDataDescriptor)graphicInstance.dataDescriptor_.getXMLDelegate()).marshall(xmlWriter);
    	        xmlWriter.endElement(METADATA_ELEMENT);
            }
            
            // The graphic's XML delegate is wrapped in a new XMLSettings container before
            // marshalling.
            if (graphicInstance.graphic_!=null && ((properties&SETTINGS_FLAG)==SETTINGS_FLAG))
            {
        		XMLSettings xmlSettings=new XMLSettings();
            	xmlSettings.m_Graphic=graphicInstance.getGraphicXmlDelegate();
                xmlWriter.startElement(SETTINGS_ELEMENT);
                xmlSettings.marshall(xmlWriter);
                xmlWriter.endElement(SETTINGS_ELEMENT);
            }
            
            if (graphicInstance.feeder_!=null && ((properties&FEED_FLAG)==FEED_FLAG))
            {
        	    xmlWriter.startElement(FEED_ELEMENT);
        	    ((XMLDataFeed)graphicInstance.feeder_.getCurrentDataFeed().getXMLDelegate()).marshall(xmlWriter);
        	    xmlWriter.endElement(FEED_ELEMENT);
            }
            
            if (graphicInstance.dataAdapter_!=null && ((properties&DATA_FLAG)==DATA_FLAG))
            {
        	    xmlWriter.startElement(DATA_ELEMENT);
        	    ((XMLDataAdapter)graphicInstance.dataAdapter_.getXMLDelegate()).marshall(xmlWriter);
        	    xmlWriter.endElement(DATA_ELEMENT);
            }     

            // A window manager without a data window is not written, even when WINDOW_FLAG is set.
            if (graphicInstance.windowManager_!=null && graphicInstance.windowManager_.getDataWindow()!=null && ((properties&WINDOW_FLAG)==WINDOW_FLAG))
            {
        	    xmlWriter.startElement(WINDOW_ELEMENT);
        	    ((XMLWindowManager)graphicInstance.windowManager_.getXMLDelegate()).marshall(xmlWriter);
        	    xmlWriter.endElement(WINDOW_ELEMENT);
            }
            
            xmlWriter.endElement(MAIN_ELEMENT);
            xmlWriter.endDocument();
        }
        
       
    	/**
    	 * Scans the whole document and rebuilds state on graphicInstance as each known element is
    	 * met. It returns a mask of the flags for the elements found.
    	 */
    	protected static int read(final InputStream inputStream, GraphicInstance graphicInstance) throws XmlException
        {
    		int properties=0;
    		final XmlReader xmlReader = new XmlReader( inputStream );
            XMLDataAdapter xmlDataAdapter=null;
            XMLDataDescriptor xmlDataDescriptor=null;
            XMLSettings xmlSettings=null;
            XMLDataFeed xmlFeed=null;
            XMLWindowManager xmlWindowManager=null;
            
            String version=null;
            String providerId_ = null;
            VersionHelper versionHelper = null;
            // Starts with null versions so children can be read even if they come before the root
            // element's attributes are seen.
            XmlReaderVersion xmlReaderVersion = new XmlReaderVersion(xmlReader,null, null); 
            
            while (xmlReader.next() != XmlEventType.END_DOCUMENT) 
            {
                String nodeName = xmlReader.getName();
             
                // Only the start event of the root element triggers version detection.
                if (nodeName!=null && nodeName.equals(MAIN_ELEMENT)&&xmlReader.getEventType() == XmlEventType.START_ELEMENT)
                {
                    for (int i=0; i < xmlReader.getAttributeCount();i++) 
                    {
                        final String prefixName= xmlReader.getAttributePrefix(i);
                        final String attName=xmlReader.getAttributeName(i);
                        // The attribute key is "prefix:name", or just the name without a prefix,
                        // so a prefixed Provider or version attribute does not match.
                        String finalName = (prefixName!=null?prefixName:"")+((prefixName!=null && attName!=null)?":":"")+(attName!=null?attName:"") ;                              
                        if(finalName.equals(PROVIDERID_ATTR))
                        {
                        	providerId_=xmlReader.getAttributeValue(i);
                        }
                        if(finalName.equals(VERSION_ATTR))
                        {
                        	version=xmlReader.getAttributeValue(i);
                        }
                    }
                    ProviderDescription pdesc=graphicInstance.locEngine_.getProvider(providerId_);
                    // An unknown or missing provider id falls back to the first registered
                    // provider.
                    if (pdesc==null)
                    	pdesc = graphicInstance.locEngine_.getProviders()[0];
                    versionHelper = new VersionHelper(pdesc.getXmlProviderVersion(), version);
                    // Replaces the reader wrapper so every later unmarshall knows both the current
                    // and the serialized version.
                    xmlReaderVersion = new XmlReaderVersion(xmlReader, versionHelper.getCurrentVersion(), versionHelper.getSerializedVersion());
                }
                if (nodeName!=null && nodeName.equals(METADATA_ELEMENT))
                {
                	// Adds no bit, since METADA_FLAG is zero.
                	properties |= METADA_FLAG;
                	xmlDataDescriptor=new XMLDataDescriptor();
                	xmlDataDescriptor.unmarshall(xmlReaderVersion);
                	graphicInstance.dataDescriptor_ = new DataDescriptor(xmlDataDescriptor,new SerializationHelper(versionHelper,graphicInstance.getLocalizedEngine().getFormatFactory()));                	               	
                }
                else if (nodeName!=null && nodeName.equals(SETTINGS_ELEMENT))
                {
                	properties |= SETTINGS_FLAG;
                	xmlSettings = new XMLSettings();
                    xmlSettings.unmarshall(xmlReaderVersion);
                    final XMLGraphic xmlGraphic=xmlSettings.m_Graphic;
                    
                	// The public graphic is looked up by the id stored in the settings, and the
                	// graphic is rebuilt with the serialized version for compatibility.
                	PublicGraphicDef pg = graphicInstance.locEngine_.getPublicGraphic(xmlGraphic.m_a_Id);
                	graphicInstance.graphic_ = new Graphic(xmlGraphic,pg,graphicInstance.mediator_,xmlReaderVersion.getSerializedVersion());                	
                }
                else if (nodeName!=null && nodeName.equals(FEED_ELEMENT))
                {
                	properties |= FEED_FLAG;
                	xmlFeed = new XMLDataFeed();
                	// Only parsed here. The Feeder is built after the loop, once the graphic and
                	// descriptor are known whatever their order in the document.
                	xmlFeed.unmarshall(xmlReaderVersion);
                }                
                else if (nodeName!=null && nodeName.equals(DATA_ELEMENT))
                {
                	properties |= DATA_FLAG;
                	xmlDataAdapter=new XMLDataAdapter();
                	xmlDataAdapter.unmarshall(xmlReaderVersion);
                	graphicInstance.dataAdapter_ = new DataAdapter(xmlDataAdapter,new SerializationHelper(versionHelper,graphicInstance.getLocalizedEngine().getFormatFactory()));                	
                }
                else if (nodeName!=null && nodeName.equals(WINDOW_ELEMENT))
                {
                	properties |= WINDOW_FLAG;
                	xmlWindowManager=new XMLWindowManager();
                	// Kept until after the loop, like the feed, so the window manager is built
                	// with the final version helper.
                	xmlWindowManager.unmarshall(xmlReaderVersion);                	
                }
            }
            //build feeder from graphic (published as feed) and xml
            if (xmlFeed!=null)
            {            	
            	// Needs graphic_, either from a Settings element in this stream or already on the
            	// instance. The descriptor read in this pass, or the existing one, is passed in.
            	graphicInstance.feeder_ = new Feeder(graphicInstance.locEngine_.getDataFeedSpecification(graphicInstance.graphic_.getGraphicDefId()), graphicInstance.dataDescriptor_, graphicInstance.mediator_, xmlFeed,new SerializationHelper(versionHelper,graphicInstance.getLocalizedEngine().getFormatFactory()));            
            }
            if (xmlWindowManager!=null)
            {
            	// The new window manager replaces any existing one and gets a back reference to
            	// the instance.
            	graphicInstance.windowManager_ = new DataWindowManager(xmlWindowManager,new SerializationHelper(versionHelper,graphicInstance.getLocalizedEngine().getFormatFactory()),graphicInstance);        
            }
            
            // loadState tests this mask for SETTINGS_FLAG to decide whether engine dependencies
            // must be initialized again.
            return properties;
        }	
    }




	
}
