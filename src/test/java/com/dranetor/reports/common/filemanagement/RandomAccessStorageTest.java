package com.dranetor.reports.common.filemanagement;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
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
}
