/*
 * Names and values for the remote-agent wire protocol: the protocol version, the two MIME types a
 * response body can carry, and XML element and attribute names. The version and MIME values equal
 * the literals TCPIPCommunicationAdapter writes and checks, so changing only one side breaks the
 * match.
 */
package com.jalrolor.proxy.remoteagent;

final class ProtocolConstants {
   static final int PROTOCOL_VERSION = 1;
   static final String MIME_BINARY = "application/octect-stream";
   static final String MIME_XML = "text/xml";
   static final String ADAPTER_VERSION_ATTR = "AdapterVersion";
   static final String RESULT_INFO_ELEMENT = "ResultInfo";
   static final String MIME_TYPE_ATTR = "MimeType";
   static final String REQUEST_TYPE_ATTR = "RequestType";
   static final String ADAPTER_VERSION_ELEMENT = "AdapterVersion";
   static final String OPTIONS_ELEMENT = "Options";
   static final String DOCUMENT_ELEMENT = "Document";
   static final String SECURITY_CONTEXT_ELEMENT = "SecurityContext";
   static final String REQUEST_DETAIL_ELEMENT = "RequestDetail";

   public ProtocolConstants() {
   }
}
