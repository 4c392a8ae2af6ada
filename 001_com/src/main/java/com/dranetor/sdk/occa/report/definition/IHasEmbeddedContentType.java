package com.dranetor.sdk.occa.report.definition;

/**
 * Implemented by any gui object that might have an EmbeddedContentType.
 *
 */
interface IHasEmbeddedContentType {

    

    /**
     * Gets the type of this object's embedded content (if the object contains
     * embedded content).
     */
    public EmbeddedContentType getEmbeddedContentType();

    /**
     * @see #getEmbeddedContentType
     */
    public void setEmbeddedContentType( EmbeddedContentType embeddedContentType);

}
