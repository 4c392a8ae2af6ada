// Stand-in for the visualization engine's metafile parser registry (com.torvevia.visualization engine, not held in the tree).
package com.torvevia.visualization.pfjgraphics.rendering.common.metafile;

/**
 * Holds the one metafile parser the host registers for the engine's metafile pictures.
 */
public final class MetafileParserRegistry {

    private static volatile MetafileParser parser;

    private MetafileParserRegistry() {
    }

    public static void setMetafileParser(MetafileParser metafileParser) {
        parser = metafileParser;
    }
}
