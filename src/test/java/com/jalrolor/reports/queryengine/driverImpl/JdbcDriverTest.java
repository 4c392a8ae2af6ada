/*
 * Checks that JdbcDriver reads a BLOB column completely even when the stream behind it delivers
 * only a few bytes per read. The ResultSet, its metadata and the Blob are proxies that answer by
 * method name alone. The driver is created on an anonymous Connection whose loadDriver returns
 * null, and then bindField and readValue are called for column 1.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.jalrolor.reports.common.value.BinaryValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.queryengine.Connection;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.Session;
import com.jalrolor.reports.queryengine.driver.IDatabaseDriver;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import org.junit.jupiter.api.Test;

/**
 * Reads a value from a hand-made result set, so no database is needed. The result set, its
 * metadata and the BLOB answer only the calls the driver makes.
 */
class JdbcDriverTest {

    // A stream may return fewer bytes than asked for; this one returns at most three a call.
    private static InputStream trickle(byte[] data) {
        return new InputStream() {
            // pos is the index of the next byte to hand out and only grows.
            int pos;

            @Override
            public int read() {
                // Masks the byte to the range 0 to 255 as InputStream requires, so -1 appears only
                // at the end.
                return pos < data.length ? data[pos++] & 0xff : -1;
            }

            @Override
            public int read(byte[] b, int off, int len) {
                if (pos >= data.length) {
                    return -1;
                }
                // For the 26-byte text, reads give 3 bytes at a time and the last one gives 2, so
                // a reader that stopped after one call would see only 3 bytes.
                int n = Math.min(Math.min(len, 3), data.length - pos);
                System.arraycopy(data, pos, b, off, n);
                pos += n;
                return n;
            }
        };
    }

    /**
     * Every call, whatever its arguments, returns byMethod's answer for the method name.
     */
    private static <T> T answer(Class<T> type, java.util.function.Function<String, Object> byMethod) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> byMethod.apply(method.getName())));
    }

    @Test
    void aBlobReadInShortPiecesKeepsAllItsBytes() throws Exception {
        byte[] data = "a picture stored as a BLOB".getBytes(StandardCharsets.US_ASCII);
        // length answers the byte count, and any other Blob method answers a new trickle stream on
        // each call.
        Blob blob = answer(Blob.class, m -> m.equals("length") ? (Object) (long) data.length : trickle(data));
        ResultSetMetaData meta = answer(ResultSetMetaData.class,
                m -> m.equals("getColumnType") ? (Object) Types.BLOB : "BLOB");
        ResultSet rs = answer(ResultSet.class,
                m -> m.equals("getMetaData") ? meta : m.equals("getBlob") ? blob : (Object) false);

        JdbcDriver driver = (JdbcDriver) JdbcDriver.create(new Connection(new Session()) {
            @Override
            protected IDatabaseDriver loadDriver() throws QueryEngineException {
                return null;
            }
        });
        IDatabaseDriver.FieldBindingInfo binding = new IDatabaseDriver.FieldBindingInfo();
        binding.columnIndex = 1;
        Object column = driver.bindField(rs, binding);

        BinaryValue value = (BinaryValue) driver.readValue(rs, column, ValueType.blobType);
        assertArrayEquals(data, value.getBytes());
    }
}
