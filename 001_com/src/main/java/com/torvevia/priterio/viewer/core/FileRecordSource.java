package com.torvevia.priterio.viewer.core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * A RecordSource which takes data from a file.
 */
class FileRecordSource
extends RecordSourceBase {

    /*
     ***************************************************************************
     * Fields
     ***************************************************************************
     */

    /*
     * The file from which the record source reads data.
     */
    private File sourceFile;

    /*
     * The file input stream from where the data is sourced.
     */
    private InputStream stream;


    /*
     ***************************************************************************
     * Constructors
     ***************************************************************************
     */
                                                                                
    /**
     * Creates a FileRecordSource with the specified request and file.
     *
     * @param reportClient manages user interface for the applet.
     * @param recordRequest the current request that the source is satisfying.
     * @param file the file containing data for the source to read.
     * @param recordConsumer the consumer of the records read.
     */
    public FileRecordSource(ReportClient reportClient,
        RecordRequest recordRequest, File file, RecordConsumer recordConsumer) {

        super(reportClient, recordRequest, recordConsumer);
        this.sourceFile = file;
        // The name is printed at once, so file must not be null.
        System.err.println("File name = " + this.sourceFile.getName());
                                                                                 
    }

    /*
     ***************************************************************************
     * Source Assembly
     ***************************************************************************
     */
                                                                                
    /**
     * Starts the request and hands this source to a TSLVReader.
     */
    public void startRequest() {

        // The consumer is tied to the request and to this source before the request starts, and
        // the reader is created only after that.
        this.consumer.setRequest(this.request);

        this.consumer.setProducer(this);
        this.request.start();

        new TSLVReader(
            this.request,
            this,
            this.consumer,
            this.reportClient.getCoreStrings());

    }

    /**
     * Opens an input stream from this source.
     *
     * @return the input stream of the this source.
     */
    public InputStream openInputStream() throws IOException {

        try {

            // Each failed check ends the request with its message and returns null rather than
            // throwing, so callers must handle a null stream.
            if (!this.sourceFile.exists()) {

                String error = "\"" + this.sourceFile.getName() +
                    "\" does not exist.";
                this.request.end(error);
                System.err.println(error);
                return null;

            }

            if (!this.sourceFile.isFile()) {

                String error = "\"" + this.sourceFile.getName() +
                    "\" is not a file.";
                this.request.end(error);
                System.err.println(error);
                return null;

            }

            if (!this.sourceFile.canRead()) {

                String error = "\"" + this.sourceFile.getName() +
                    "\" is not readable.";
                this.request.end(error);
                System.err.println(error);
                return null;

            }

            this.stream = new BufferedInputStream(
                new FileInputStream(this.sourceFile));
            // The stream is kept so dispose() can close it.
            return this.stream;

        } catch (IOException e) {

            // The request is ended with the exception before it is rethrown, so both the request
            // and the caller see the failure.
            this.request.end(e);
            throw e;

        }

    }

    /*
     ***************************************************************************
     * Resource Management
     ***************************************************************************
     */
                                                                                
    /**
     * The source will be freed, and so it will release the stream.
     */
    public void dispose() {

        if (this.stream != null) {

            try {

                // A failed close is ignored and the reference kept, so a later dispose() tries
                // again. After a successful close, further calls do nothing.
                this.stream.close();
                this.stream = null;

            } catch (IOException e) {
            }

        }

    }

}
