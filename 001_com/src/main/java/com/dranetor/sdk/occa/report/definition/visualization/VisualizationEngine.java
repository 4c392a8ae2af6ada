package com.dranetor.sdk.occa.report.definition.visualization;

import java.util.Locale;

/** 
 * This class abstracts away from the details of the CVOM engine and presents a simple engine.
 */
public final class VisualizationEngine
{
    private com.torvevia.visualization.VisualizationEngine engine;
    
    private LocalizedEngine localizedEngine;
    
    private static VisualizationEngine instance;

    /* Provider definition file loaded when the class is initialized */
    public static final String JRC_DEFINITION_FILE = "crystal_reports_cvom_providers.xml";    
    
    static {
    	// The provider definition file is loaded once, when the class is initialized. An exception
    	// here fails class initialization, leaving every getInstance call unusable.
    	VisualizationEngine.instance = new VisualizationEngine();    	
    	instance.engine = com.torvevia.visualization.VisualizationEngine.getInstance();
    	instance.engine.loadAvailableGraphics(VisualizationEngine.JRC_DEFINITION_FILE);    	
    }

    public static VisualizationEngine getInstance()
    {   
        return instance;
    }
    
    
    public static VisualizationEngine getInstance(String productID)
    {
        // These overloads replace the engine on the single shared instance, which affects every
        // caller. They do not reload JRC_DEFINITION_FILE.
        instance.engine = com.torvevia.visualization.VisualizationEngine.getInstance(productID);
        return instance;
    }
    
    public static VisualizationEngine getInstance(String productID, int availableOutputTypes,
    		int supportedLangs, String[] paths)
    {
        instance.engine = com.torvevia.visualization.VisualizationEngine.getInstance(productID,
        		availableOutputTypes, supportedLangs, paths);
        return instance;
    }
    
    public void loadAvailableGraphics(String filePath)
    {
        engine.loadAvailableGraphics(filePath);
    }
    
    /** 
     * Returns the localized engine for the given locale. The wrapper is cached and
     * only recreated when the underlying CVOM engine changes.
     */
    public LocalizedEngine getLocalizedEngine(Locale locale)
    {
        // Only one wrapper is cached. Asking for a locale whose CVOM engine differs from the
        // cached one replaces it, so alternating locales recreate the wrapper each time.
        com.torvevia.visualization.LocalizedEngine cvomEng = instance.engine.getLocalizedEngine(locale);
        
        if((this.localizedEngine == null) ||
        		(this.localizedEngine.getEngine() != cvomEng)) {
                this.localizedEngine = new LocalizedEngine(cvomEng);
        }
        
        return this.localizedEngine;        	
    }
   
}
