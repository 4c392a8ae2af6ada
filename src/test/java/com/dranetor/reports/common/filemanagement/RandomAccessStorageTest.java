package com.dranetor.reports.common.filemanagement;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RandomAccessStorageTest {

    @Test
    void bufferedFileStorageWritesPatchesAndReadsBack(@TempDir Path dir) throws Exception {
        File f = dir.resolve("store.bin").toFile();
        RandomAccessStorage ras = new BufferedRandomAccessStorage(new FileRandomAccessStorage(f, "rw"), 4);
        OutputStream out = RandomAccessStorages.asOutputStream(ras);
        out.write(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
        out.flush();
        assertEquals(10, ras.length());

        // patch two bytes in the middle and keep the pointer at the end
        RandomAccessStorages.writePos(ras, 3, new byte[] {40, 50}, 0, 2, true);
        assertEquals(10, ras.getFilePointer());

        byte[] got = new byte[10];
        InputStream in = RandomAccessStorages.asInputStream(ras, 0);
        assertEquals(10, in.read(got));
        assertArrayEquals(new byte[] {1, 2, 3, 40, 50, 6, 7, 8, 9, 10}, got);
        ras.close();
        assertEquals(10, f.length());
    }

    @Test
    void bufferedFileStorageReadToItsEndThenPatchesTheLastByte(@TempDir Path dir) throws Exception {
        File f = dir.resolve("tail.bin").toFile();
        RandomAccessStorage ras = new BufferedRandomAccessStorage(new FileRandomAccessStorage(f, "rw"), 4);
        ras.write(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, 0, 10);
        ras.seek(0);
        int n = 0;
        while (ras.read() != -1) {
            n++;
        }
        assertEquals(10, n);
        assertEquals(10, ras.getFilePointer());

        // patch the last byte after reaching the end, then read it back
        RandomAccessStorages.writePos(ras, 9, new byte[] {99}, 0, 1, true);
        ras.seek(9);
        assertEquals(99, ras.read());
        ras.close();
        assertEquals(10, f.length());
    }

    @Test
    void cachedFileStorageShrunkThenGrownReadsZeros(@TempDir Path dir) throws Exception {
        File f = dir.resolve("cached.bin").toFile();
        RandomAccessStorage ras = new CachedRandomAccessStorage(new FileRandomAccessStorage(f, "rw"), 4, 1);
        ras.write(new byte[] {1, 2, 3, 4}, 0, 4);
        ras.setLength(1);
        ras.setLength(4);
        ras.seek(0);
        byte[] back = new byte[4];
        assertEquals(4, ras.read(back, 0, 4));
        assertArrayEquals(new byte[] {1, 0, 0, 0}, back);
        ras.close();
    }

    /** The saved data's batch spillers share one storage of a temp file type and seek and write under its lock, as
     * readers seek and read: a store opening it at an offset for the next batch to spill waits for that lock instead of
     * moving another thread's write (before: a batch written over the first one, groups named from other rows). */
    @Test
    void openingASharedStorageAtAnOffsetWaitsForItsLock() throws Exception {
        TempFileManager2 files = new TempFileManager2();
        TempFileManager2.TempFileType type = new TempFileManager2.TempFileType("sharedspill", "shared spill", true);
        RandomAccessStorage shared = files.openStorage(type);
        Thread opener = new Thread(() -> {
            try {
                files.openStorageAt(type, 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        synchronized (shared.sync()) {
            shared.write(new byte[8], 0, 8);
            shared.seek(4); // a spiller between its seek and its write
            opener.start();
            opener.join(500);
            assertEquals(4, shared.getFilePointer());
        }
        opener.join();
        assertEquals(0, shared.getFilePointer());
        files.dispose();
    }

    @Test
    void fixedArrayStorageRefusesToGrowBeyondItsArray() throws Exception {
        FixedByteArrayRandomAccessStorage ras = new FixedByteArrayRandomAccessStorage(new byte[4]);
        ras.write(new byte[] {9, 8, 7}, 0, 3);
        assertEquals(3, ras.length());
        assertThrows(InsufficientCapacityException.class, () -> ras.write(new byte[] {1, 2}, 0, 2));
        assertThrows(InsufficientCapacityException.class, () -> ras.setLength(5));
        byte[] back = new byte[3];
        assertEquals(3, RandomAccessStorages.readPos(ras, 0, back, 0, 3, false));
        assertArrayEquals(new byte[] {9, 8, 7}, back);
        assertEquals(-1, ras.read());
    }

    @Test
    void shrinkingThenGrowingTheLengthReadsZeros() throws Exception {
        ByteArrayRandomAccessStorage ras = new ByteArrayRandomAccessStorage(8, 8);
        ras.write(new byte[] {1, 2, 3, 4}, 0, 4);
        ras.setLength(1);
        ras.setLength(4);
        ras.seek(0);
        byte[] back = new byte[4];
        assertEquals(4, ras.read(back, 0, 4));
        assertArrayEquals(new byte[] {1, 0, 0, 0}, back);
    }
}
