/*
 * Fetches an export reply over HTTP. Once the consumer has the request and this producer, and the
 * request is started, it builds an ExportFileReader over them. Every response is accepted, and its
 * content type is recorded.
 */
package com.torvevia.priterio.viewer.core.http;

import com.torvevia.priterio.viewer.core.ExportFileReader;
import com.torvevia.priterio.viewer.core.ExportSource;
import com.torvevia.priterio.viewer.core.RecordConsumer;
import com.torvevia.priterio.viewer.core.RecordRequest;
import com.torvevia.priterio.viewer.core.ReportClient;

import java.net.URL;
import java.net.URLConnection;

class EmfExportSource extends HTTPRecordSource implements ExportSource {
  private static final String EMF_MIME_TYPE = "application/x-emf";
  private String contentType;

  public EmfExportSource(ReportClient reportClient, 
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
    
    ExportFileReader exportReader = new ExportFileReader(request, this, consumer, reportClient.getCoreStrings());
  }

  /**
   * isExportFileStream answers from the content type recorded here.
   */
  boolean isValidResponse(URLConnection connection) {
    contentType = connection.getContentType();
    return true;
  }

  public boolean isExportFileStream() {
    // A missing type, or any type other than exactly application/x-emf, counts as an export file
    // stream.
    return contentType == null || !contentType.equals(EMF_MIME_TYPE);
  }
}
