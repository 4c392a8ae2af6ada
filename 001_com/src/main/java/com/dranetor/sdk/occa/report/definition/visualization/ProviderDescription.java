/*
 * Wraps a CVOM provider description. Id, name, label and the two integer capability values are
 * passed through unchanged. Graphic descriptions are wrapped as GraphicDescription objects, one at
 * a time or as a list.
 */
package com.dranetor.sdk.occa.report.definition.visualization;

public class ProviderDescription
{
    private com.torvevia.visualization.ProviderDescription description;
    
    ProviderDescription(com.torvevia.visualization.ProviderDescription cvomDesc)
    {
        description = cvomDesc;
    }
    
    public String getId()
    {
        return description.getId();
    }
    
    public String getName()
    {
        return description.getName();
    }
    
    public String getLabel()
    {
        return description.getLabel();
    }
    
    /**
     * A new wrapper is built on each call around whatever the CVOM lookup returns for the id.
     */
    public GraphicDescription getGraphicDescription(String id)
    {
        com.torvevia.visualization.GraphicDescription cvomDesc = description.getGraphicDescription(id);
        return new GraphicDescription(cvomDesc);
    }
    
    /**
     * Package-private; each call builds a new list of new wrappers from the CVOM array.
     */
    java.util.List<GraphicDescription> getGraphics()
    {
        java.util.List<GraphicDescription> rval = new java.util.ArrayList<GraphicDescription>();
        
        for(java.util.Iterator iter = java.util.Arrays.asList(description.getGraphics()).iterator(); iter.hasNext(); ) {
            com.torvevia.visualization.GraphicDescription cvomDesc = (com.torvevia.visualization.GraphicDescription)iter.next();
            GraphicDescription graphicDesc = new GraphicDescription(cvomDesc);
            rval.add(graphicDesc);
        }
        
        return rval;
    }
    
    /**
     * The integer comes straight from CVOM and is not interpreted here.
     */
    public int getAvailableOutputTypes()
    {
        return description.getAvailableOutputTypes();
    }
    
    public int getSupportedLanguages()
    {
        return description.getSupportedLanguages();
    }
}
