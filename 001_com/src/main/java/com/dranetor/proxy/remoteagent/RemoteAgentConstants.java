package com.dranetor.proxy.remoteagent;

/**
 * The RemoteAgentConstants class is container for
 * various constant values used throughout the remote
 * agent implementation.
 *
 */
final class RemoteAgentConstants
{
    /**
     * The PROTOCOL_VERSION constant represents the
     * internal version number for the underlying
     * adapter.
     */
    static final int PROTOCOL_VERSION = 1;

    /**
     * The MIME_BINARY constant represents the mime type
     * used for passing binary data to and from the adapter.
     */
    static final String MIME_BINARY = "application/octect-stream";

    /**
     * The MIME_XML constant represents the mime type used
     * for passing XML text to and from the adapter.
     */
    static final String MIME_XML = "text/xml";

    /**
     * The ADAPTER_VERSION_ELEMENT constant represents the
     * element name for the adapter version.
     */
    static final String ADAPTER_VERSION_ELEMENT = "AdapterVersion";

    /**
     * The RESULT_INFO_ELEMENT constant represents the
     * name for the result info item.
     */
    static final String RESULT_INFO_ELEMENT = "ResultInfo";

    /**
     * The MIME_TYPE_ELEMENT constant represents the
     * element name for the mime type.
     */
    static final String MIME_TYPE_ELEMENT = "MimeType";

    /**
     * The REQUEST_TYPE_ELEMENT constant represents the
     * name for the request type.
     */
    static final String REQUEST_TYPE_ELEMENT = "RequestType";

    /**
     * The ADAPTER_VERSION_KEY constant represents the
     * key for the adapter version.
     */
    static final String ADAPTER_VERSION_KEY = "AdapterVersion";

    /**
     * The OPTIONS_ELEMENT constant represents the
     * name for options.
     */
    static final String OPTIONS_ELEMENT = "Options";

    /**
     * The DOCUMENT_ELEMENT constant represents the
     * name for the document.
     */
    static final String DOCUMENT_ELEMENT = "Document";

    /**
     * The SECURITY_CONTEXT_ELEMENT constant represents
     * the name for the security context.
     */
    static final String SECURITY_CONTEXT_ELEMENT = "SecurityContext";

    /**
     * The REQUEST_DETAIL_ELEMENT constant represents
     * the name for the request detail.
     */
    static final String REQUEST_DETAIL_ELEMENT = "RequestDetail";

    /**
     * All members are static, so instances carry nothing. PROTOCOL_VERSION is written on every
     * request, and responses with another version are rejected. The MIME strings are compared
     * exactly, case included, against what the server sends. Changing any of these changes the
     * wire format.
     */
    public RemoteAgentConstants()
    {
    }
}
