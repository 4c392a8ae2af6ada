package com.dranetor.reports.common.filemanagement;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Implementation of RandomAccessStorage that switches over from memory based
 * storage to file based storage when it gets too large.
 *
 * <H3>About RandomAccessStorage switching to file based storage</H3>
 *
 * At the moment when the in-memory capacity is exceeded, this class switches over
 * to file based storage and dumps all data already stored in memory to a
 * temporary file, to avoid running out of memory.
 */
public final class TempRandomAccessStorage extends FilterRandomAccessStorage
{

    /**
     * This prefix is used when creating a temporary file object
     *
     */
    private static final String DEFAULT_PREFIX=".tras";

    /**
     * This suffix is used when creating a temporary file object
     *
     */
    private static final String DEFAULT_SUFFIX=".tmp";


    //
    // static
    //

    private static int              defaultBlockCount   = 32;
    /**
     * Plain constructors leave file storage unbuffered unless told otherwise.
     */
    private static boolean          defaultBuffered     = false;

    public static void setDefaultBlockCount(int defaultBlockCount)
    {
        // Unlike TempOutputStream, no upper bound is checked; blockCount * 8192 in useMemory can
        // overflow int.
        if (defaultBlockCount < 1)
            throw new IllegalArgumentException("Cannot set defaultBlockCount to less than 1");
        TempRandomAccessStorage.defaultBlockCount = defaultBlockCount;
    }

    public static int getDefaultBlockCount()
    {
        return defaultBlockCount;
    }

    public static RandomAccessStorage createBuffered()
    {
        return new TempRandomAccessStorage(defaultBlockCount, DEFAULT_PREFIX, DEFAULT_SUFFIX, null, true);
    }

    //
    // members
    //
    private final int               blockCount;
    private final String            prefix;
    private final String            suffix;
    private final File              directory;
    private final boolean           buffered;

    private InMemoryRandomAccessStorage memory;
    private File                        tempFile;
    private RandomAccessStorage         fileStorage;

    //
    // constructors
    //

    /**
     * Creates a new, empty object with a number of in-memory data blocks.
     *
     * @param blocks in-memory capacity in units of 8192 bytes.
     * @param prefix is used when creating a temporary file object.
     * @param suffix is used when creating a temporary file object.
     * @param directory is used when creating a temporary file object.
     * @param buffered if set to <code>true</code> the file based storage will be
     * wrapped in a {@link BufferedRandomAccessStorage}.
     */
    public TempRandomAccessStorage(int blocks, String prefix, String suffix, File directory, boolean buffered)
    {
        // The delegate is set by useMemory once the fields it reads are assigned.
        super(null);
        checkDirectory(directory);
        blockCount = blocks;
        this.prefix = prefix;
        this.suffix = suffix;
        this.directory = directory;
        this.buffered = buffered;
        useMemory();
    }


    /**
     * Checks that the specified directory, if any, exists and is writable.
     *
     * @param directory is used when creating a temporary file object.
     */
    private static void checkDirectory(File directory)
    {
        if (null == directory)
            return;
        if (directory.isDirectory() == false)
        {
            throw new RuntimeException("Temp directory does not exist: " + directory);
        }

        if (directory.canWrite() == false)
        {
            throw new RuntimeException("No write access to the specified temp directory: " + directory);
        }
    }

    /**
     * Creates a new, empty object.
     */
    public TempRandomAccessStorage()
    {
        this(defaultBlockCount, DEFAULT_PREFIX, DEFAULT_SUFFIX, null, defaultBuffered);
    }

    /**
     * Creates a new, empty object with a number of in-memory data blocks.
     *
     * @param blocks in-memory capacity in units of 8192 bytes.
     */
    public TempRandomAccessStorage(int blocks)
    {
        this(blocks, DEFAULT_PREFIX, DEFAULT_SUFFIX, null, defaultBuffered);
    }

    /**
     * Creates a new, empty object with a prefix and a suffix for the temporary file.
     *
     * @param prefix is used when creating a temporary file object.
     * @param suffix is used when creating a temporary file object.
     */
    public TempRandomAccessStorage(String prefix, String suffix)
    {
        this(defaultBlockCount, prefix, suffix, null, defaultBuffered);
    }

    /**
     * Creates a new, empty object with a prefix, a suffix and a directory for the temporary file.
     *
     * @param prefix is used when creating a temporary file object.
     * @param suffix is used when creating a temporary file object.
     * @param directory is used when creating a temporary file object.
     */
    public TempRandomAccessStorage(String prefix, String suffix, File directory)
    {
        this(defaultBlockCount, prefix, suffix, directory, defaultBuffered);
    }

    /**
     * Creates a new, empty object with a prefix, a suffix and a directory for the temporary file.
     *
     * @param prefix is used when creating a temporary file object.
     * @param suffix is used when creating a temporary file object.
     * @param directory is used when creating a temporary file object.
     * @param buffered if set to <code>true</code> the file based storage will be
     * wrapped in a {@link BufferedRandomAccessStorage}.
     */
    public TempRandomAccessStorage(String prefix, String suffix, File directory, boolean buffered)
    {
        this(defaultBlockCount, prefix, suffix, directory, buffered);
    }


    //
    // methods
    //

    private void useMemory()
    {
        // Starts with an 8192-byte initial size and grows up to blockCount blocks before a spill
        // is needed.
        memory = new ByteArrayRandomAccessStorage(8192, blockCount * 8192);
        ras = memory;
    }

    /**
     * With no directory, the platform default temp location is used.
     */
    private File createTempFile() throws IOException
    {
        return directory == null ?
            File.createTempFile(prefix, suffix) :
            File.createTempFile(prefix, suffix, directory);
    }

    private void spillToFile() throws IOException
    {
        assert ras == memory;

        // The temp file is kept across reset() and reused, so only one file per instance is
        // created.
        if (tempFile == null)
        {
            tempFile = createTempFile();
        }

        fileStorage = new FileRandomAccessStorage(tempFile, "rw");
        try {
            fileStorage.setLength(0);
            RandomAccessStorageOutputStream os = new RandomAccessStorageOutputStream(fileStorage);
            // The memory contents are copied through an unbuffered file storage before any buffering
            // wrapper is added.
            memory.writeTo(os);
        } catch (IOException e) {
            fileStorage.close();
            fileStorage = null;
            throw e;
        }
        if (buffered) fileStorage = new BufferedRandomAccessStorage(fileStorage);

        // seek to the current position
        fileStorage.seek(memory.getFilePointer());
        ras = fileStorage;
        // Dropping memory switches the write paths to fileStorage for good, until reset().
        memory = null;
    }

    /**
     * Reset.
     * If the memory-based storage object is currently in use, just resets length to zero
     * If the temp file is being used, closes it and starts over using in-memory.
     */
    public void reset() throws IOException
    {
        if (memory != null)
        {
            assert ras == memory && fileStorage == null;
            // Length goes to zero while the in-memory capacity is kept.
            memory.setLength(0, false);
        }
        else if (fileStorage != null)
        {
            assert ras == fileStorage && memory == null;
            // The temp file stays on disk for reuse; close() deletes it.
            fileStorage.close();
            fileStorage = null;
            useMemory();
        }
        else
        {
            throw new IOException("TempRandomAccessStorage is closed.");
        }
    }

    /**
     * Closes the RandomAccessStorage interface.
     */
    public void close()  throws IOException
    {
        // close() is idempotent; a second call does nothing.
        if (ras == null)
            return;

        try {
            ras.close();
            ras = null;
            memory = null;
            fileStorage = null;
        } finally {
            // Deletion runs even if closing the delegate throws.
            if (tempFile != null)
            {
                tempFile.delete();
            }
        }
    }

    /**
     * Writes the contents of this temporary storage to the specified <code>out</code>.
     */
    public void writeTo(OutputStream out) throws IOException
    {
        if (memory != null)
        {
            assert ras == memory && fileStorage == null;
            memory.writeTo(out);
        }
        else if (fileStorage != null)
        {
            assert ras == fileStorage && memory == null;
            // The pointer is saved so writeTo leaves the logical position unchanged.
            long filePos = fileStorage.getFilePointer();
            try {
                fileStorage.seek(0);
                DataPump.pump(DataPump.createSource(fileStorage), DataPump.createSink(out));

            } finally {
                fileStorage.seek(filePos);
            }

        }
        else
        {
            throw new IOException("TempRandomAccessStorage is closed.");
        }
    }

    //
    // RandomAccessStorage overrides
    //

    public void setLength(long newLength) throws IOException
    {
        try
        {
            super.setLength(newLength);
        }
        catch (InsufficientCapacityException ice)
        {
            // Only the in-memory storage runs out of capacity; spill to file and retry.
            assert ras == memory && fileStorage == null;
            // The retry runs on the file storage, which has no such capacity limit.
            spillToFile();
            super.setLength(newLength);
        }
    }


    public void write(byte[] data, int off, int len) throws IOException
    {
        InMemoryRandomAccessStorage ras = memory;

        if (ras != null)
        {

            // The fit is checked before writing, so a write is never split between memory and
            // file.
            if (ras.fits(len))
            {
                // Write it to the internal buffer.
                ras.write(data, off, len);
                return;
            }

            // After spilling, fileStorage is positioned at the old pointer, so the write lands
            // where it would have in memory.
            spillToFile();
        }
        fileStorage.write(data, off, len);
    }

    public void write(int byt)  throws IOException
    {
        InMemoryRandomAccessStorage ras = memory;
        boolean onDisk = (ras == null);

        if (!onDisk)
        {

            if (ras.fits(1))
            {
                // Write it to the internal buffer.
                ras.write(byt);
                return;
            }

            spillToFile();
        }

        fileStorage.write(byt);
    }

    //
    // package visible accessors
    //

    boolean inMemory() {
        return memory != null;
    }
}
