package com.torvevia.visualization.graphicengine;

import com.torvevia.foundation.exception.UncheckedException;
import com.torvevia.visualization.GraphicInstance;
import com.torvevia.visualization.common.exceptions.ChartEngineProviderRuntimeException;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.graphic.PublicGraphicDef;
import com.torvevia.visualization.internal.classloader.ClassLoaderHelper;
import com.torvevia.visualization.legend.IGraphicLegend;
import com.torvevia.visualization.rendering.RenderEngine;
import com.torvevia.visualization.window.WindowSize;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Abstract interface that provides common access to any graphic engine.
 * This class is extended by specific engines.
 */
public abstract class GraphicEngine
{
    /**
     * Unavailable error code value.
     */
    private final static String UNKNOWN_ERROR_CODE = "Unknown";

	/*---------------------------- ANALYTIC METHODS ---------------------------*/

	/**
	 * Generates a graphic from a GraphicInstance.
	 * [A specified back timeout can be used to specify a maximum timeout before
	 * processing the graphic]
	 * @param graphicInstance [IN] The GraphicInstance to process
	 * @param iOutputType [IN] (ChartEngineProviderHandler.OUTPUT_JPEG, ChartEngineProviderHandler.OUTPUT_PNG)
	 * @param iBackTimeout [IN] Timeout used to cancel the rendering (in milliseconds)
	 * @param bForceProcess [IN] Forces to compute the entire graphic (areas, data, image)
	 * @return The RenderEngine holding the graphic image and retrieved interactive data (legend, map, etc).
	 */
    public abstract RenderEngine process(GraphicInstance graphicInstance, int iOutputType,
                                         int iBackTimeout, boolean bForceProcess);
    
    /**
     * generates the graphic legend.
     * @param gi the graphic instance
     * @param iOutputType the generation output type
     */   
    public abstract IGraphicLegend getLegend(final GraphicInstance gi, final int iOutputType);
    
    /**
     * Checks If the given GraphicDef supports data windowing.
     * @param aGraphicDef the graphic def to check.
     * @return True If the given GraphicDef supports data windowing, False otherwise.
     */
    public abstract boolean supportsWindowing(PublicGraphicDef aGraphicDef);
    
    /**
     * Computes the best size for the data window of the given GraphicInstance.
     * This corresponds to a window size that does not induce a truncation of the data.
	 * @param aGraphicInstance the graphic instance
	 * @return The best window size
     */
    public abstract WindowSize getDataWindowBestSize(GraphicInstance aGraphicInstance);

    /**
     * Computes the best size of the given area in the window of the given GraphicInstance.
     * This corresponds to a window size that does not induce a truncation of the data.
     * @param aGraphicInstance the graphic instance
     * @param rAreaBounds the area bounds
     * @return The best window size.
     */
    public abstract WindowSize getDataWindowBestSize(GraphicInstance aGraphicInstance, int[] rAreaBounds);

    /**
     * Computes the maximum size for the data window of the given GraphicInstance.
     * (in other words, returns the space occupied by all the data)
     * @param graphicInstance the graphic instance
     * @return The maximum window size
     */
    public abstract WindowSize getDataWindowMaximumSize(GraphicInstance graphicInstance);

	/**
	 * Generates a graphic from a GraphicInstance.
	 * @param graphicInstance [IN] The GraphicInstance to process
	 * @param iOutputType [IN] (ChartEngineProviderHandler.OUTPUT_JPEG, ChartEngineProviderHandler.OUTPUT_PNG)
	 * @return The RenderEngine holding the graphic image and retrieved interactive data (legend, map, etc).
	 */
    public RenderEngine process(final GraphicInstance graphicInstance, final int iOutputType)
    {
        // Passes a back timeout of 0; what 0 means is left to the four-argument implementation in
        // the concrete engine.
        return process(graphicInstance, iOutputType, 0);
    }
    
	/**
	 * Generates a graphic from a GraphicInstance.
	 * [A specified back timeout can be used to specify a maximum timeout before
	 * processing the graphic]
	 * @param graphicInstance [IN] The GraphicInstance to process
	 * @param iOutputType [IN] (ChartEngineProviderHandler.OUTPUT_JPEG, ChartEngineProviderHandler.OUTPUT_PNG)
	 * @param iBackTimeout [IN] Timeout used to cancel the rendering (in milliseconds)
	 * @return The RenderEngine holding the graphic image and retrieved interactive data (legend, map, etc).
	 */
    public RenderEngine process(final GraphicInstance graphicInstance, final int iOutputType,
                                final int iBackTimeout)
    {
        // Partial processing by default: bForceProcess is false, so the engine decides what to
        // compute rather than being forced to produce areas, data and image.
        return process(graphicInstance, iOutputType, iBackTimeout, false);
    }

	/**
	 * Initializes the Settings Dependency.
	 * @param graphicInstance the graphic instance to check.
	 */
	public abstract void initSettingsDependency(GraphicInstance graphicInstance);

	/**
	 * Maps a loader class name to its cached no-argument Constructor, never to an engine instance,
	 * so every getEngine call still builds a new engine. Access is guarded by synchronizing on
	 * this map.
	 */
	private static HashMap engineCache = new HashMap ();


	/**
	 * Get the Graphic Engine instantiated from the given loader class name.
	 * @param sLoaderClass the fully qualified name of the engine class
	 * @return a new instance of the engine
	 */
	public static GraphicEngine getEngine(String sLoaderClass)
	{
		// Always returns a fresh engine or throws VisualizationInternalException; null is never
		// returned.
		GraphicEngine returnedGraphicEngine = null;

		Constructor constructor = null;
		// The lookup and the insert run under one lock, so two threads asking for the same name do
		// not both resolve and store it.
		synchronized (engineCache)
		{
			constructor = (Constructor)engineCache.get(sLoaderClass);
			if (constructor == null)
			{
				// Checked only on a cache miss; a null name found in the map would skip this test,
				// but only non-null names are ever put.
				if (sLoaderClass == null)
				{
					throw new VisualizationInternalException ("Could not find loaderClass name for provider");
				}

				Class loaderClass = null;
				try
				{
					// ClassLoaderHelper tries the thread context class loader first, so the engine
					// class may come from a different loader than this class.
					loaderClass = ClassLoaderHelper.loadClass(sLoaderClass);
				}
				catch (ClassNotFoundException e)
				{
					throw new VisualizationInternalException (("Exception while trying to find loader Class:" + sLoaderClass), e);
                }

				if (loaderClass == null)
				{
					throw new VisualizationInternalException ("Could not find loader Class:" + sLoaderClass);
				}
				
				// Prepare the constructor signature
				try
				{
					Class args[] = new Class[0];
					// Only a public no-argument constructor qualifies; any reflection failure here
					// is wrapped with the class name.
					constructor = loaderClass.getConstructor(args);
				}
				catch (Exception e)
				{
					throw new VisualizationInternalException(("Exception while trying to find loader Class with params:" + sLoaderClass), e);
				}
				
				// Put the instance constructor in the cache
				engineCache.put(sLoaderClass, constructor);
				
			}
		}

		// Prepare the instance's constructor arguments
		Object args[] = new Object[0];

		// Create the instance 
		try
		{
			// Instantiation runs outside the lock so slow engine constructors do not block other
			// lookups. A class that is not a GraphicEngine fails here with ClassCastException,
			// wrapped like any other error.
			returnedGraphicEngine = (GraphicEngine) constructor.newInstance(args);
 		}
		catch (Exception e)
		{
			throw new VisualizationInternalException(("Exception while trying to instantiate loader Class:" + sLoaderClass), e);
		}

		if (returnedGraphicEngine == null)
		{
			throw new VisualizationInternalException("Could not instantiate loader:" + sLoaderClass);
		}

		return returnedGraphicEngine;
	}
	
	/**
	 * Imports a native template filestream
     * @param is the file stream
     * @param graphicInstance the graphic instance
	 */
	public void importNativeTemplate (GraphicInstance graphicInstance, InputStream is)
	{
		// Default for engines that do not override it: it always throws and never reads the
		// stream.
		throw new VisualizationInternalException ("importNativeTemplate not supported by "
				+ graphicInstance.getGraphicDef().getProviderDescription().getName());
	}

	/**
	 * Exports a native template to filestream
	 * @param os the out put stream 
	 * @param graphicInstance the graphic instance
	 */
	public void exportNativeTemplate (GraphicInstance graphicInstance, OutputStream os)
	{
		// Default for engines that do not override it: it always throws and never writes to the
		// stream.
		throw new VisualizationInternalException ("exportNativeTemplate not supported by "
				+ graphicInstance.getGraphicDef().getProviderDescription().getName());
	}

	/**
	 * Get A new exception 
	 * @param objThrowableExceptionCause the native exception
	 * @param strProviderId Id of the provider 
	 * @return UncheckedException
	 */
	public static UncheckedException createException (final String strProviderId, final Throwable objThrowableExceptionCause)
	{
		// If it is already an UncheckedException, then just return it.
        if (objThrowableExceptionCause instanceof UncheckedException)
        {
            // Returned as is so that repeated wrapping does not nest provider exceptions.
            return (UncheckedException) objThrowableExceptionCause;
        }
        // Else, wrap the exception in a ChartEngineProviderRuntimeException.
        else
        {
            // The cause's message is reused, with an empty second argument and the "Unknown" error
            // code.
            return new ChartEngineProviderRuntimeException(objThrowableExceptionCause.getMessage(), "", 
                                                           UNKNOWN_ERROR_CODE, strProviderId, objThrowableExceptionCause);
        }
	}
}
