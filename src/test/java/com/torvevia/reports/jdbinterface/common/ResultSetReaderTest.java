/*
 * Checks that ResultSetReader.readColumnValue returns a long binary column whole when its stream
 * hands the bytes over in pieces. A proxy CrystalResultSet answers getBinaryStream with a capped
 * stream and returns null for every other method. The value read is compared byte for byte with
 * the source array.
 */
package com.torvevia.reports.jdbinterface.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.dranetor.reports.common.data.CrystalResultSet;
import com.dranetor.reports.common.value.BinaryValue;
import com.dranetor.reports.common.value.ValueType;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.sql.Types;
import org.junit.jupiter.api.Test;

class ResultSetReaderTest {

    @Test
    void longBinaryColumnReadInShortChunksKeepsItsBytes() throws Exception {
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            // Values run from 1 up to 251 and then repeat, so no byte is zero and a chunk landing
            // at the wrong offset changes the content; index 251 gives 1 again.
            data[i] = (byte) (i % 251 + 1);
        }
        // The stream hands out at most 1000 bytes per read, as network streams often do.
        ByteArrayInputStream stream = new ByteArrayInputStream(data) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // With the cap at 1000, the 5000 bytes take at least five reads, so a reader that
                // stops after one read would fail the comparison.
                return super.read(b, off, Math.min(len, 1000));
            }
        };
        CrystalResultSet rs = (CrystalResultSet) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { CrystalResultSet.class },
                (proxy, method, args) -> method.getName().equals("getBinaryStream") ? stream : null);
        RSBindingHandle handle = new RSBindingHandle(1, Types.LONGVARBINARY, "LONGVARBINARY", 0,
                ServerDriverType.DERBY, ValueType.blob);

        BinaryValue value = (BinaryValue) ResultSetReader.readColumnValue(ServerDriverType.DERBY, rs, handle);
        assertArrayEquals(data, value.getAllBytes());
    }
}
