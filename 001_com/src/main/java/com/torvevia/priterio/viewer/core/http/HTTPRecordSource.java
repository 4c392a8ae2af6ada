/*
 * Fetches a report reply over HTTP for one request and hands it to a consumer. startRequest links
 * the consumer to the request and this source, starts the request and builds a TSLVReader around
 * them. The base URL text and two parameter strings sit in package-visible fields that subclasses
 * read. openInputStream writes the parameters as the POST body when the environment allows it,
 * checks the response type and retries a failed stream open.
 */
package com.torvevia.priterio.viewer.core.http;

import com.torvevia.priterio.viewer.core.RecordConsumer;
import com.torvevia.priterio.viewer.core.RecordRequest;
import com.torvevia.priterio.viewer.core.RecordSourceBase;
import com.torvevia.priterio.viewer.core.ReportClient;
import com.torvevia.priterio.viewer.core.TSLVReader;
import com.dranetor.Utilities.Environment;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

class HTTPRecordSource extends RecordSourceBase {
    private URL url;
    String urlText;
    /**
     * postParams and extraParams receive the channel's secondary and tertiary parameter groups.
     * Their lengths are read without a null check, so both must be non-null.
     */
    String postParams;
    String extraParams;

    public HTTPRecordSource(ReportClient reportClient,
                            RecordRequest request, URL url,
                            String baseURLStr, String primaryParams,
                            String secondaryParams, RecordConsumer consumer) {
        super(reportClient, request, consumer);
        this.url = url;
        urlText = baseURLStr;
        postParams = primaryParams;
        extraParams = secondaryParams;
        try {
          this.request.setParameters(new URL(urlText), postParams);
        } catch (MalformedURLException e) {
          // the parameters are then not recorded on the request
        }
    }

    public void startRequest() {
        consumer.setRequest(request);
        consumer.setProducer(this);

        request.start();

        System.out.println("URL = " + urlText);
        System.out.println("Parameters = " + postParams);
        
        TSLVReader reader = new TSLVReader(request, this, consumer, reportClient.getCoreStrings());
    }
  
    public String getUrlWithPrimaryParams() {
      StringBuffer theURL = new StringBuffer(urlText);

      // urlText already carries a query string, so more parameters are joined with '&'. For
      // example, "...?viewer=java" and "cmd=get_pg" give "...?viewer=java&cmd=get_pg".
      if (postParams.length() > 0)
          theURL.append('&').append(postParams);
      
      return theURL.toString();
    }
    
    public String getUrlWithAllParams() {
      StringBuffer theURL = new StringBuffer(urlText);

      if (postParams.length() > 0)
          theURL.append('&').append(postParams);
      if (extraParams.length() > 0)
          theURL.append('&').append(extraParams);
      
      return theURL.toString();
    }

  // may return null; callers should check for it
  public InputStream openInputStream() throws IOException {
    // Counting starts at 1, so with MAX_RETRIES at 4, at most four connections are tried.
    return openConnection(1);
  }

    private static final int MAX_RETRIES = 4;
    
    private InputStream openConnection(int attempt) throws IOException {
        URLConnection conn = url.openConnection();
        
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setUseCaches(false);
        conn.setDoInput(true);
        
        // The body is postParams, followed by '&' and extraParams when extraParams is non-empty.
        // Without reliable POST nothing is written, so the URL itself must carry the parameters.
        if (Environment.canReliablyPostData()) {
            conn.setDoOutput(true);
            
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            
            out.writeBytes(postParams);
            
            if (extraParams.length() > 0) {
                out.writeBytes("&");
                out.writeBytes(extraParams);
            }
            out.flush();
            out.close();
            
            try {  // Just to make sure...
                conn.setDoInput(true);
            }
            catch (IllegalAccessError e) {}
            catch (IllegalStateException e) {}
        }
        
        try {
            conn.connect();
            if (isValidResponse(conn)) {
                try {
                    return new BufferedInputStream(conn.getInputStream());
                } catch (IOException ioe) {
                    // Only a failed getInputStream is retried, each time on a fresh connection. On
                    // the fourth failure the request is ended with the exception, and the
                    // exception is rethrown.
                    if (attempt >= MAX_RETRIES) {
                      request.end(ioe);
                      throw ioe;
                    }
                    System.out.println("Retry...");
                    return openConnection(attempt+1);
                }
            }
        }
        catch (ConnectException e) {
            // A refused connection ends the request but is not rethrown. Like a rejected response
            // type, it falls through to the no-response message and a null stream.
            request.end(e);
            System.err.println(e);
        }
            
        consumer.setErrorMessage(reportClient.getCoreStrings().noResponse);
        return null;
    }

    boolean isValidResponse(URLConnection conn) {
        String type = conn.getContentType();
        
        // A missing or unknown content type is accepted only over https. Otherwise the type must
        // be one of the three report MIME types, and the subclasses replace this check.
        if (type == null || type.equals("content/unknown"))
            return url.getProtocol().equals("https");
        
        return type.equals("application/x-emf") ||
               type.equals("application/x-epf") ||
               type.equals("application/x-etf");
    }

    public void dispose() {}
}
