package com.torvevia.reports.visualization;

import com.torvevia.visualization.LocalizedEngine;
import com.torvevia.visualization.VisualizationEngine;
import com.torvevia.visualization.pfjgraphics.rendering.common.metafile.MetafileParserRegistry;

import java.util.Locale;

/**
 * Holds one shared visualization engine for the process; the static block registers the metafile
 * parser before any engine is created.
 */
public class CVOMServer
{

	private static VisualizationEngine engine = null;

	static {
		MetafileParserRegistry.setMetafileParser(new MetafileParserImpl());
	}

	/**
	 * Lazy creation has no lock of its own, so it must only be reached from synchronized callers
	 * such as getLocalizedEngine.
	 */
	private static VisualizationEngine getEngine() {
		if(engine == null) {
			engine = VisualizationEngine.getInstance();
			// Loads the provider list once, on first use; later calls reuse the same engine.
			engine.loadAvailableGraphics(("crystal_reports_cvom_providers.xml"));
		}
		return engine;
	}

	/**
	 * Synchronized so that two first callers cannot both create and load the engine.
	 */
	public static synchronized LocalizedEngine getLocalizedEngine(Locale locale) {
		return getEngine().getLocalizedEngine(locale);
	}

}
