/*
 * Fetches export information over HTTP. Once the consumer has the request and this producer, and
 * the request is started, it builds a StringResultReader over them. Every response is accepted,
 * and its content type and encoding are recorded for isStringResultStream and getContentEncoding.
 */
package com.torvevia.priterio.viewer.core.http;

import com.torvevia.priterio.viewer.core.RecordConsumer;
import com.torvevia.priterio.viewer.core.RecordRequest;
import com.torvevia.priterio.viewer.core.ReportClient;
import com.torvevia.priterio.viewer.core.StringResultReader;
import com.torvevia.priterio.viewer.core.StringResultSource;

import java.net.URL;
import java.net.URLConnection;

class ExportInfoSource extends HTTPRecordSource implements StringResultSource {
  private static final String EXPORT_INFO_MIME_TYPE = "text/export-info";
  private String contentType;
  private String contentEncoding;

  public ExportInfoSource(ReportClient reportClient, 
                         RecordRequest request, URL subreportURL, String baseURLStr,
                         String primaryParams, String secondaryParams,
                         RecordConsumer consumer ) {
    super(reportClient, request, subreportURL, baseURLStr, primaryParams, secondaryParams, consumer);
  }

  public void startRequest() {
    consumer.setRequest(request);
    consumer.setProducer(this);

    request.start();

    System.out.println("URL = " + urlText);
    System.out.println("Parameters = " + postParams);
    
    StringResultReader exportReader = new StringResultReader(request, this, consumer, reportClient.getCoreStrings());
  }

  boolean isValidResponse(URLConnection connection) {
    contentType = connection.getContentType();
    // URLConnection reports a null encoding when the server sends none, so getContentEncoding can
    // return null.
    contentEncoding = connection.getContentEncoding();
    return true;
  }

  public boolean isStringResultStream() {
    // This is a substring match, so a type that carries extra parameters, such as a charset, still
    // matches. A missing type gives false.
    return contentType != null && contentType.indexOf(EXPORT_INFO_MIME_TYPE) != -1;
  }

    public String getContentEncoding() {
        return contentEncoding;
    }
}
