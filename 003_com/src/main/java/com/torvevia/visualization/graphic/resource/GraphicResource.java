/*
 * Describes one named graphic resource backed by a classpath file and tagged with its kind.
 * Subclasses add the loading of the file's content.
 */
package com.torvevia.visualization.graphic.resource;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;

import java.net.URL;

public class GraphicResource {

    private GraphicResourceType type_;
    private String id_;
    private String name_;
    private String file_;
    
    GraphicResource( GraphicResourceType type, String id, String name, String file ){
        type_ = type;
        id_ = id;
        name_ = name;
        file_ = file;
        
        // The file is checked at construction, so an object exists only if the class loader found
        // its file; otherwise the constructor throws with the file name.
        URL url = GraphicResource.class.getClassLoader().getResource(file_);
        if( url==null ) throw new VisualizationRuntimeException("VIZ_00112_ERR_INVALID_FILENAME___0", new Object[]{getFileName()});        
    }
    
    public GraphicResourceType getType(){
        return type_;
    }
    
    public String getName(){
        return name_;
    }
    
    public String getFileName(){
        return file_;
    }
    
    public String getId() {
        return id_;
    }
    
    public String toString(){
        return name_;
    }
    
}
