package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.exporters.format.page.rtf.rtfDOM.common.RTFEncoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * This class implements the {@link RtfWriter2} interface, providing a buffer where the RTF Exporter can
 * write RTF text.
 *
 * It has 2 modes of operation:
 *
 * 1. In the first mode the RtfStringBuffer operates like an ordinary StringBuffer, where it appends the RTF text into
 * the backing StringBuffer. When memory runs low while appending, it will switch to the 2nd mode below
 * 
 * 2. In the second mode, the contents of the buffer are moved into a temporary file, and subsequent output to the buffer
 * will be appended to that temporary file. Once writeTo() is called, the contents of the file will be used.
 * 
 */
public class RtfStringBuffer implements RtfWriter2
{
    /**
     * The StringBuffer that holds the RTF. This should be set to null when the data is flushed to the tempfile
     */
    private StringBuffer buffer;

    /**
     * The default size of the buffer.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024;

    /**
     * If the " " character is required inside a RTF group, then it needs to be escaped.
     */
    private static final String ESCAPE_TILDE = new String("\\~");

    /**
     * If the "\" character is required inside a RTF group, then it  needs to be escaped.
     */
    private static final String ESCAPE_BACKSLASH = new String("\\\'5C");

    /**
     * If the "{" character is required inside a RTF group, then it needs to be escaped.
     */
    private static final String ESCAPE_OPEN_BRACE = new String("\\\'7B");

    /**
     * If the "}" character is required inside a RTF group, then it needs to be escaped.
     */
    private static final String ESCAPE_CLOSE_BRACE = new String("\\\'7D");

    /**
     * RTF has certain special characters. If these are required in the body of a RTF group, then they need to be escaped.
     */
    private static final String SPECIAL_CHARS = new String(" \\{}");

    /**
     * These characters to replace respective special characters in SPECIAL_CHARS by index
     */
    private static final String[] ESCAPES = new String[] { ESCAPE_TILDE, ESCAPE_BACKSLASH, ESCAPE_OPEN_BRACE, ESCAPE_CLOSE_BRACE };

    /**
     * This starts a RTF group
     */
    private static final String GROUP_START = new String("{");

    /**
     * This terminates a RTF group
     */
    private static final String GROUP_END = new String("}");

    /**
     * Inserts a space after a control word when in the group
     */
    private static final String SPACE = new String(" ");

    /**
     * True for next writeValue to emit a space before the value.
     */
    private boolean pendingSpace = false;

    /**
     * The temp folder to use incase we need to write a temporary file.
     */
    private String tempFolder;

    /**
     * The temporary file that we use incase we run out of memory in the StringBuffer
     */
    private File tempFile = null;
    /**
     * The writer for the temporary file. Once this is non-null, then we stop writing to the buffer and start writing to this.
     */
    private Writer tempWriter = null;

    /**
     * The name of the buffer. Only used for logging and debugging messages.
     */
    private final String name;

    /**
     * The char escaper to use when writing out strings to the RTF file.
     */
    private final RTFEncoder escaper = new RTFEncoder();

    /**
     * The logger to use.
     */
    private ILoggerService logger;

    /**
     * Tracks the number of successful nested groups. Group depth is decremented upon call to endGroup().
     */
    private int groupDepth = 0;

    /**
     * Construct a RtfStringBuffer with the default capacity designated by DEFAULT_BUFFER_SIZE
     *
     * @param name
     */
    public RtfStringBuffer(String name)
    {
        // Delegates, so the buffer starts in memory with DEFAULT_BUFFER_SIZE (1024) characters of
        // capacity.
        this(name, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Construct a RtfStringBuffer contructor with the specified initial capacity
     *
     * @param name the name of the RtfStringBuffer
     * @param capacity the initial capacity to place upon the buffer
     */
    public RtfStringBuffer(String name, int capacity)
    {
        this.buffer = new StringBuffer(capacity);
        this.name = name;
    }

    /**
     * Set the temp folder, so that the RtfStringBuffer knows where to use for the temp file.
     *
     * This should be set early on, before we get into situations where we run out of memory etc...
     *
     * i.e. the constructor is a good place to call this!
     *
     * @param tempFolder the temp folder that we can use
     */
    public void setTempFolder(String tempFolder)
    {
        // note: if the tempWriter is already set, then it's too late to set the temp folder
        if (null == this.tempWriter)
        {
            // Ignored once output has already moved to a temp file, so a later call cannot change
            // the folder of an existing file.
            this.tempFolder = tempFolder;
        }
    }

    /**
     * Set the logger that the RtfStringBuffer can use
     *
     * @param logger the logger
     */
    public void setLogger(ILoggerService logger)
    {
        this.logger = logger;
    }

    /**
     * Clear the contents of the buffer: closes and deletes any temp file and empties the StringBuffer if it exists.
     *
     * Note that it is permissible for a Writer to call clear() multiple times in a row.
     */
    public void clear()
    {
        // close the temp writer, and delete the temp file
        if (null != this.tempWriter)
        {
            try
            {
                this.tempWriter.close();
            }
            catch (IOException e)
            {
                //ignore this
            }
            // The temp file is deleted and both fields are cleared together, so the buffer field
            // alone then decides which mode is active.
            this.tempFile.delete();
            this.tempWriter = null;
            this.tempFile = null;
        }

        // delete any existing data from the StringBuffer
        if (null != this.buffer)
        {
            // Capacity is kept and only the content is emptied. In temp-file mode the buffer is
            // null, so this step is skipped.
            buffer.delete(0, buffer.length());
        }
    }

    /**
     * Reset and free up all resource that need to be decommisioned. It is permissible for a Writer to
     * call reset() multiple times in a row.
     *
     * Recreates the buffer if it was null.
     */
    public void reset()
    {
        // After clear() in temp-file mode the buffer is still null; it is recreated here so writes
        // go back to memory.
        clear();
        if (null == this.buffer)
        {
            this.buffer = new StringBuffer(DEFAULT_BUFFER_SIZE);
        }
    }

    /**
     * Get the current backing StringBuffer
     *
     * @return the StringBuffer
     */
    public StringBuffer getBuffer()
    {
        return this.buffer;
    }

    /**
     * Write the contents of this writer to a destination writer.
     *
     * @param destination
     * @throws IOException
     */
    public void writeTo(RtfWriter2 destination) throws IOException
    {
        // A null buffer means output moved to the temp file. The writer is closed first so all
        // buffered characters reach the file before it is read back.
        if (null == this.buffer)
        {
            // stop the tempWriter
            this.tempWriter.close();

            // read back from the temp file
            Reader reader = new BufferedReader(new FileReader(this.tempFile));

            // read the contents of the temp file in chunks
            char[] buffer = new char[DEFAULT_BUFFER_SIZE];
            // Copies in chunks of DEFAULT_BUFFER_SIZE (1024) characters until read returns -1 at
            // end of file.
            try
            {
                for (int numRead = 0;;)
                {
                    numRead = reader.read(buffer);

                    if (numRead <= 0)
                    {
                        break;
                    }
                    else
                    {
                        // write it to the destination
                        destination.writeChars(buffer, 0, numRead);
                    }
                }
            }
            finally
            {
                // close the temp reader
                reader.close();

                // start the tempWriter
                this.tempWriter = new BufferedWriter(new FileWriter(this.tempFile, true));
            }
        }
        else
        {
            // sanity check - if there's a tempWriter, then the buffer should be null
            if (null != this.tempWriter)
            {
                // A buffer and a temp writer must never both be active; if they are, output would
                // be split between them.
                throw new UnsupportedOperationException("Inconsistent state of RTFStringBuffer");
            }

            // there's data in the main StringBuffer.
            destination.writeString(this.buffer.toString());
        }
    }

    /**
     * Not supported; always throws.
     *
     * @return never returns
     */
    public String toString()
    {
        // This throws on purpose so the contents are never turned into one large string by
        // accident. Use writeTo instead.
        throw new UnsupportedOperationException("buffer name = " + this.name + " : Don't call toString() on RTFStringBuffer");
    }

    /**
     * Marks the start of a group.
     */
    public void startGroup() throws IOException
    {
        appendRaw(GROUP_START);
        this.pendingSpace = false;
        // Every startGroup must be matched by endGroup or writeKeyword to keep groupDepth
        // balanced.
        this.groupDepth++;
    }

    /**
     * Write a group containing a control word, i.e. { /\controlword }. Does NOT end group. Does NOT support having a space after the
     * controlWord.
     *
     * @param controlword the group
     * @throws IOException
     */
    public void writeControlWord(String controlword) throws IOException
    {
        appendRaw(GROUP_START);
        appendRaw(controlword);
        // No pendingSpace is set here, so text written next follows the control word directly.
        // writeSpecial adds the space.
        this.groupDepth++;
    }

    /**
     * Creates an RTF group containing a control word {\word} and marks group for termination with other parts of group (including
     * subgroups)
     *
     * This is a specialized use of writeControlWord(controlword) such that it always emits a trailing space after the controlWord.
     *
     * @param controlword the group
     * @throws IOException
     */
    public void writeSpecial(String controlword) throws IOException
    {
        writeControlWord(controlword);
        this.pendingSpace = true;
    }

    /**
     * Mark the end of the current group.
     */
    public void endGroup() throws IOException
    {
        appendRaw(RtfStringBuffer.GROUP_END);
        this.pendingSpace = false;
        --this.groupDepth;
    }

    /**
     * Write a keyword and close the current group.
     *
     * @param keyword the keyword value
     * @throws IOException
     */
    public void writeKeyword(String keyword) throws IOException
    {
        if (this.pendingSpace)
        {
            // The space ends the control word opened by writeSpecial or writeInteger before the
            // keyword is written.
            appendRaw(SPACE);
        }

        appendRaw(keyword);
        // This closes the group opened by writeControlWord or writeSpecial, which is why
        // groupDepth drops here.
        appendRaw(GROUP_END);
        this.groupDepth--;
        this.pendingSpace = false;
    }

    /**
     * Write a group containing a binary RTF keyword (base16). The value will not be filtered nor escaped.
     *
     * @param binary the binary value.
     * @throws IOException
     */
    public void writeBinary(String binary) throws IOException
    {
        writeKeyword(binary);
    }

    /**
     * Gets the current group nesting depth.
     *
     * @return the current group nesting depth
     */
    public int getPosition()
    {
        return this.groupDepth;
    }

    /**
     * Write the specified value to the RTF output; a space is emitted before the next written text.
     *
     * @param intValue the value
     * @throws IOException
     */
    public void writeInteger(String intValue) throws IOException
    {
        // The flag is set before the value is appended. A following writeString, writeChars or
        // writeLine then separates the numeric control word from its text with one space.
        this.pendingSpace = true;
        appendRaw(intValue);
    }

    /**
     * Write the specified string value to the RTF output.
     *
     * Note: Only string identifiers should be passed here that do not have any special characters,
     * such as \, { or }
     *
     * @param stringValue the value
     * @throws IOException
     */
    public void writeString(String stringValue) throws IOException
    {
        if (this.pendingSpace)
        {
            appendRaw(SPACE);
            this.pendingSpace = false;
        }

        appendRaw(stringValue);
    }

    public void writeChars(char [] chars, int offset, int length) throws IOException
    {
        if (this.pendingSpace)
        {
            appendRaw(SPACE);
            this.pendingSpace = false;
        }

        appendRaw(new String(chars, offset, length));
    }

    /**
     * Write the specified string value to the RTF output, only escaping special chars if escapeString is true
     *
     * @param stringValue the string value to write to the output
     * @param bEscapeString if true, then any strings that need escaping will be escaped, otherwise, no escaping is performed at all
     * @throws IOException
     */
    public void writeLine(String stringValue, boolean bEscapeString) throws IOException
    {
        if (this.pendingSpace)
        {
            appendRaw(SPACE);
            this.pendingSpace = false;
        }

        appendRaw(bEscapeString ? this.escaper.encode(stringValue, false, true) : stringValue);
    }

    /**
     * This appends value to the RtfStringBuffer.
     *
     * @param value the string to append
     * @return true if the data was appended ok, false otherwise
     * @exception an IOException is thrown if the buffer switches to a temp file writer and this write fails
     */
    private boolean appendRaw(String value) throws IOException
    {
        try
        {
            if (null != this.tempWriter)
            {
                this.tempWriter.write(value);
            }
            else
            {
                /* Preemptively check that enough free memory is left to safely ensure that
                 * buffer.length() + value.length() is available.
                 */
                int lengthNeeded = this.buffer.length() + value.length();
                // This compares free bytes with a character count, so it is only a rough early
                // trigger. It throws OutOfMemoryError on purpose so both the real and the
                // predicted shortage take the same recovery path.
                if (Runtime.getRuntime().freeMemory() < lengthNeeded)
                {
                    throw new OutOfMemoryError();
                }
                this.buffer.ensureCapacity(lengthNeeded);
                this.buffer.append(value);
            }
        }
        catch (OutOfMemoryError e)
        {
            try
            {
                // If already in temp-file mode, an OutOfMemoryError here has no fallback, so it is
                // logged and rethrown.
                if (null != this.tempWriter)
                {
                    if (null != this.logger)
                    {
                        this.logger.logThrowable("Programming error in RTFStringBuffer::writeToInternalStringBuffer()", new UnsupportedOperationException());
                    }
                    throw e;
                }
                else
                {
                    // switch to using a temp writer, and write the data to that
                    switchToTempFile();
                    // The value that failed to append is written after the moved buffer contents,
                    // so the order of output is kept.
                    this.tempWriter.write(value);
                }
            }
            catch (IOException io)
            {
                if (null != this.logger)
                {
                    this.logger.logThrowable("Error while createTempFileBasedIO():", io);
                }
                // When the switch fails, the original OutOfMemoryError is rethrown and the
                // IOException is only logged.
                throw e;
            }
        }
        return true;
    }

    /**
     * This creates a tempWriter, writes the contents of the current StringBuffer to the temp writer, and then sets the StringBuffer to null.
     *
     * @throws IOException if the switch fails
     */
    private void switchToTempFile() throws IOException
    {
        // we need a temp folder to write to
        if (null == this.tempFolder)
        {
            // Without a temp folder there is nowhere to spill, so setTempFolder must be called
            // before memory runs low.
            throw new UnsupportedOperationException("Temp folder was not set for RTFStringBuffer");
        }

        // we're about to run out of memory and can't write the buffer.
        // we need to create a new temp file and start writing to that..
        // create the temp file to write to
        this.tempFile = File.createTempFile("rtfStrBfr", "", new File(this.tempFolder));

        // start the tempWriter
        this.tempWriter = new BufferedWriter(new FileWriter(this.tempFile));

        // write the contents of the StringBuffer into the new temp writer
        try
        {
            this.tempWriter.write(this.buffer.toString());
        }
        catch (IOException e)
        {
            try
            {
                this.tempWriter.close();
            }
            catch (IOException ignored)
            {
                //ignore this
            }
            this.tempWriter = null;
            this.tempFile.delete();
            this.tempFile = null;
            throw e;
        }

        // set the buffer to null, and make the java garbage collector do it's thing
        this.buffer = null;

        System.gc();
    }
}
