/*
 * Reads structured binary records through a DataInputStream whose underlying stream removes
 * backslash escapes from the source. The marker checks and skipNested read raw source bytes
 * through readRaw, which skips escape decoding, while the inherited read methods go through the
 * escape-decoding read. Both paths share one source field, so a "\z" or "\r" met by either one
 * wraps the source in an inflating or decrypting stream for all later reads by both. Wrappers
 * stack, and each new one reads from the output of the previous one.
 */
package com.dranetor.reports.common.archive;

import com.jalrolor.reports.common.archive.DummyDecryptionInputStream;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 *  A DataInputStream over a stream that uses backslash escape sequences.
 *  "\z" switches the remaining input to inflated (zlib) data, "\r" to decrypted data,
 *  "\s" and "\c" start a section or collection and "\e" ends one.
 */
class BinaryRecordReader extends DataInputStream {

    EscapeDecodingInputStream decodingStream;

    BinaryRecordReader(InputStream source) {
        // The inner stream needs the enclosing instance, so it cannot be created before the super
        // call; null is passed and the inherited in field is set right after.
        super(null);
        this.decodingStream = new EscapeDecodingInputStream(source);
        this.in = this.decodingStream;
    }

    // true if the next escape sequence is "\s"
    boolean isSectionMarker() throws IOException {
        // Both bytes read here are consumed even when the method returns false, and nothing is
        // pushed back, so the caller must not expect to read them again.
        if (this.decodingStream.readRaw() == 92) {
            switch (this.decodingStream.readRaw()) {
            case 115:
                return true;
            // "\z" and "\r" take effect as they are met and the check repeats on the switched
            // source, so "\z\s" gives true with inflation turned on.
            case 122:
                this.inflateNext();
                return this.isSectionMarker();
            case 114:
                this.decryptNext();
                return this.isSectionMarker();
            }
        }
        return false;
    }

    // true if the next escape sequence is "\c"
    boolean isCollectionMarker() throws IOException {
        if (this.decodingStream.readRaw() == 92) {
            switch (this.decodingStream.readRaw()) {
            case 99:
                return true;
            case 122:
                this.inflateNext();
                return this.isCollectionMarker();
            case 114:
                this.decryptNext();
                return this.isCollectionMarker();
            }
        }
        return false;
    }

    // skips input up to the "\e" that closes the current section or collection
    void skipNested() throws IOException {
        // Starts at one for the section that is already open; for example "\c\e\e" counts 2, 1, 0
        // and returns after the second "\e".
        int nested = 1;
        while (true) {
            int value = this.decodingStream.readRaw();
            switch (value) {
            case -1: {
                throw new EOFException();
            }
            case 92: {
                switch (this.decodingStream.readRaw()) {
                case -1: {
                    throw new EOFException();
                }
                case 115:
                case 99: {
                    nested++;
                    continue;
                }
                case 101: {
                    nested--;
                    if (nested == 0) {
                        return;
                    }
                    continue;
                }
                case 122: {
                    this.inflateNext();
                    continue;
                }
                case 114: {
                    this.decryptNext();
                    continue;
                }
                }
                // Any other escape, including "\\", has its second byte consumed here, so an
                // escaped backslash is never taken as the start of a marker.
                continue;
            }
            }
        }
    }

    void inflateNext() throws IOException {
        this.decodingStream.enableInflate();
    }

    void decryptNext() throws IOException {
        this.decodingStream.enableDecryption();
    }

    private class EscapeDecodingInputStream extends InputStream {

        InputStream source;

        EscapeDecodingInputStream(InputStream source) {
            this.source = null;
            this.source = source;
        }

        public int available() throws IOException {
            // Reports at most one byte, because one decoded byte can take two source bytes, or a
            // "\z" or "\r" may change the source first.
            final int toReturn = (this.source.available() == 0) ? 0 : 1;
            return toReturn;
        }

        public void close() throws IOException {
            this.source.close();
        }

        int readRaw() throws IOException {
            return this.source.read();
        }

        // "\\" yields a backslash, "\z" and "\r" switch the source, any other escape ends the data
        public int read() throws IOException {
            int b = this.source.read();
            if (b == 92) {
                b = this.source.read();
                switch (b) {
                case 92: {
                    break;
                }
                case 122: {
                    this.enableInflate();
                    // The recursive call reads the next byte through the newly wrapped source, so
                    // the escape itself produces no output byte.
                    b = this.read();
                    break;
                }
                case 114: {
                    this.enableDecryption();
                    b = this.read();
                    break;
                }
                default: {
                    // An unknown escape ends the data for the DataInputStream readers, so a marker
                    // such as "\s" or "\e" makes readFully and similar calls stop with
                    // EOFException.
                    throw new EOFException();
                }
                }
            }
            return b;
        }

        void enableInflate() throws IOException {
            // Wraps the current source, so every later raw and decoded read, marker checks
            // included, sees inflated bytes.
            this.source = new InflaterInputStream(this.source);
        }

        void enableDecryption() throws IOException {
            this.source = new DummyDecryptionInputStream(this.source);
        }
    }
}
