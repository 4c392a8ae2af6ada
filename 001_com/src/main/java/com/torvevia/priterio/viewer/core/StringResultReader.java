/*
 * Runs on the thread the TSLVReader constructor starts and, through the overridden readRecords,
 * reads a StringResultSource in one of two ways. Normally it pumps the stream as TSLV records.
 * When the source says it sends a string result, it reads the stream as one text block, decodes it
 * with the source's content encoding and hands it to an ExportInfoConsumer. The inherited run then
 * signals the end with a null record.
 */
package com.torvevia.priterio.viewer.core;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Reads the whole result of a StringResultSource as a string and hands it
// to the consumer. If the source doesn't provide a string stream, the
// stream is read as TSLV records instead.
//
// A StringResultReader reads in a separate thread.
//
public class StringResultReader extends TSLVReader {

    private StringResultSource resultSource;

    private static final int bufferSize = 1024;

    public StringResultReader(RecordRequest request, StringResultSource source, RecordConsumer consumer, CoreStrings strings) {
        super("StringResultReader", request, source, consumer, strings);
    }

    /**
     * A missing stream reports strings.noResponse and disposes of the source at once. Any
     * exception that escapes, including a consumer that isn't an ExportInfoConsumer, reports
     * strings.errorConnFailed. Once the stream is open, the finally block closes it and disposes
     * of the source whichever branch ran.
     */
    void readRecords() {
        // The base constructor starts this thread, so the source is read from the field it set first.
        resultSource = (StringResultSource) source;
        try {
            InputStream stream = source.openInputStream();
            if (stream == null) {
                consumer.setErrorMessage(strings.noResponse);
                source.dispose();
                return;
            }
            try {
                if (!resultSource.isStringResultStream()) {
                    readStream(stream);
                }
                else {
                    BufferedInputStream bufferedStream = new BufferedInputStream(stream);
                    if (!readStringStream(bufferedStream))
                        System.err.println("Bad String Stream.");
                    try {
                        bufferedStream.close();
                    }
                    catch (IOException ignore) {
                    }
                }
            }

            finally {
                try {
                    stream.close();
                }
                catch (IOException ignore) {
                }
                source.dispose();
            }
        }
        catch (Exception err) {
            consumer.setErrorMessage(strings.errorConnFailed);
        }
    }

    /**
     * Collects the whole stream in 1024-byte reads before decoding, so a multi-byte character
     * split across two reads is still decoded whole. An unknown content encoding throws
     * UnsupportedEncodingException, which is an IOException, so it ends the request and returns
     * false just like a read failure.
     */
    private boolean readStringStream(BufferedInputStream stringStream) {
        int nBytesRead;
        byte buffer[] = new byte[bufferSize];

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        try {
            nBytesRead = stringStream.read(buffer, 0, bufferSize);

            while (nBytesRead != -1) {
                try {
                    byteBuffer.write(buffer, 0, nBytesRead);
                    nBytesRead = stringStream.read(buffer, 0, bufferSize);
                }

                catch (IOException e) {
                    request.end(e);
                    System.err.println("StringResultReader::IO Exception");
                    e.printStackTrace();
                    return false;
                }
            }

            ((ExportInfoConsumer)consumer).setExportInfo(byteBuffer.toString(resultSource.getContentEncoding()));
            return true;
        }

        catch (IOException e) {
            request.end(e);
            System.err.println("StringResultReader::IO Exception");
            e.printStackTrace();
            return false;
        }
    }

}
