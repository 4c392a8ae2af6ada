/*
 * Wraps a CVOM localized engine for one locale, converts its provider and graphic arrays into
 * fresh lists of wrapper objects, and creates GraphicInstance objects from a stream or a graphic
 * id. VisualizationEngine builds it through the package-private constructor and calls getEngine to
 * tell whether its cached wrapper still holds the current CVOM engine.
 */
package com.dranetor.sdk.occa.report.definition.visualization;

public class LocalizedEngine
{
    private com.torvevia.visualization.LocalizedEngine engine;
    
    LocalizedEngine(com.torvevia.visualization.LocalizedEngine cvomEngine)
    {
        this.engine = cvomEngine;
    }
    
    /**
     * VisualizationEngine.getLocalizedEngine compares this by reference to decide whether to build
     * a new wrapper.
     */
    com.torvevia.visualization.LocalizedEngine getEngine()
    {        	
        return this.engine;
    }
    
    public java.util.Locale getLocale()
    {
        return engine.getLocale();
    }
    
    public java.util.List<ProviderDescription> getProviders()
    {
        java.util.List<ProviderDescription> rval = new java.util.ArrayList<ProviderDescription>();
        
        // Each call builds a new list with new wrappers, so changing it does not affect the
        // engine.
        for(java.util.Iterator iter = java.util.Arrays.asList(engine.getProviders()).iterator(); iter.hasNext(); ) {
            com.torvevia.visualization.ProviderDescription cvomDesc = (com.torvevia.visualization.ProviderDescription)iter.next();
            ProviderDescription crDesc = new ProviderDescription(cvomDesc);
            rval.add(crDesc);
        }
        
        return rval;
    }
    
    public java.util.List<GraphicDescription> getGraphics()
    {
        java.util.List<GraphicDescription> rval = new java.util.ArrayList<GraphicDescription>();
        for(java.util.Iterator iter = java.util.Arrays.asList(engine.getGraphics()).iterator(); iter.hasNext(); ) {
            com.torvevia.visualization.GraphicDescription desc = 
                (com.torvevia.visualization.GraphicDescription)iter.next();
            rval.add(new GraphicDescription(desc));
        }
        
        return rval;
    }    
	    
    /**
     * Unlike the id overload, this does no template import; GraphicInstance.endElement rebuilds
     * saved content through this path.
     */
    public GraphicInstance getGraphicInstance(java.io.InputStream stream)
    {    	
        return new GraphicInstance(engine.getGraphicInstance(stream));
    }
    
    public GraphicInstance getGraphicInstance(String viewGraphicId)
    {
    	com.torvevia.visualization.GraphicInstance cvomInst = engine.getGraphicInstance(viewGraphicId);
    	// The template import happens before wrapping, the same step GraphicInstance.turnTo takes
    	// after switching types.
    	cvomInst.importNativeTemplate(null);
        return new GraphicInstance(cvomInst);    	
    }
}
