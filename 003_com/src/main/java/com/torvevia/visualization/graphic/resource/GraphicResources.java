package com.torvevia.visualization.graphic.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * The graphic resources (palettes, textures, fonts) an engine knows, by type and id.
 */
public class GraphicResources {

    private final Map resources_ = new HashMap();

    /**
     * Registers a resource; a later resource of the same type and id replaces it.
     */
    public void addResource(GraphicResource resource) {
        resources_.put(key(resource.getType(), resource.getId()), resource);
    }

    /**
     * @return the resource of this type with this id, null if none is registered
     */
    public GraphicResource getResource(GraphicResourceType type, String id) {
        return (GraphicResource) resources_.get(key(type, id));
    }

    private static String key(GraphicResourceType type, String id) {
        return type.value() + "/" + id;
    }
}
