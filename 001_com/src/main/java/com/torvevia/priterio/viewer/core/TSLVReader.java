/*
 * Runs a thread, started at construction, that opens the source and reads TSLV records one by one.
 * Each record goes to the consumer until the stream ends, an end tag arrives or the consumer
 * declines more. After reading, run sends a null record so the consumer sees the end, and
 * readRecords disposes of the source. Subclasses override readRecords and can reuse readStream.
 */
package com.torvevia.priterio.viewer.core;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

// Pumps records from a TSLV stream into a RecordConsumer. The stream is
// provided by a RecordSource.
//
// A TSLVReader reads records in a separate thread, delegating
// to a RecordConsumer that can do whatever it wants with those records.
//
public class TSLVReader implements Runnable {
    RecordRequest request;
    RecordSource source;
    CoreStrings strings;
    RecordConsumer consumer;

    private Thread thread;

    private static int instanceCount = 1;
    private int instanceID;

    public TSLVReader(RecordRequest request, RecordSource source, RecordConsumer consumer, CoreStrings strings) {
        this("TSLVReader", request, source, consumer, strings);
    }

    /**
     * The thread starts before a subclass constructor body runs, so a subclass's readRecords must
     * not rely on fields the subclass sets itself. Priority 4 is one below Thread.NORM_PRIORITY.
     */
    TSLVReader(String name, RecordRequest request, RecordSource source, RecordConsumer consumer, CoreStrings strings) {
        this.instanceID = instanceCount++;
        this.request = request;
        this.source = source;
        this.consumer = consumer;
        this.strings = strings;
        thread = new Thread(this, name + " #" + instanceID);
        thread.setPriority(4);
        thread.start();
    }

    /**
     * ThreadDeath is rethrown, which skips the final null record. Every other failure is printed
     * and is still followed by the null record.
     */
    public void run() {
        try {
            readRecords();
        }
        catch (ThreadDeath killingTime) {
            throw killingTime;
        }
        catch (Throwable t) {		// anything else -- print stack
            System.err.println("Couldn't read stream:");
            t.printStackTrace();
        }
        consumer.putNextRecord(null);
    }

    /**
     * A null source reports errorConnFailed without opening anything. A null stream returns
     * quietly, but the finally block still disposes of the source.
     */
    void readRecords() {
        if (source == null) {
            consumer.setErrorMessage(strings.errorConnFailed);
            return;
        }
        InputStream stream = null;
        try {
            stream = source.openInputStream();
            if (stream == null) return;
            readStream(stream);
        }
        catch (Exception err) {
            request.end(err);
            consumer.setErrorMessage(strings.errorConnFailed);
            System.err.println("Exception: " + err);
            err.printStackTrace();
        }
        finally {
            try {
                if (stream != null) stream.close();
            }
            catch (IOException ignore) {
            }
            source.dispose();
        }
    }

    void readStream(InputStream stream) {
        TSLVStream tslvStream = new TSLVStream(stream);
        if (!pumpRecords(tslvStream))
            System.err.println("Bad TSLV stream.");
        try {
            tslvStream.close();
        }
        catch (IOException ignore) {
        }
    }

    private boolean pumpRecords(TSLVStream tslvStream) {
        // An EOFException counts as a normal end and returns true. Any other IOException ends the
        // request and returns false.
        try {
            for (;;) {
                // A fresh record is made on each pass, since the consumer may keep the one it was
                // given.
                TSLVRecord rec = new TSLVRecord();
                if (!tslvStream.readRecord(rec)) break;    // no more records
                if (rec.tag == 3338) break;    // end-of-stream tag
                if (!consumer.putNextRecord(rec)) break;
            }
            return true;
        }
        catch (EOFException expected) {
        }
        catch (IOException err) {
            request.end(err);
            System.err.println("Couldn't read TSLV record:");
            err.printStackTrace();
            return false;
        }
        return true;
    }
}
