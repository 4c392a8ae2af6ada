/*
 * Reads a jar entry through an xjar URL, built as "xjar:" followed by the jar file's URL, "~/" and
 * the entry path, and opened with the package's Handler. The content is checked both with and
 * without caching. An entry that the jar lacks must give FileNotFoundException.
 */
package com.dranetor.reports.queryengine.driverImpl.xjar;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class xJarURLConnectionTest {

    @TempDir
    Path tmp;

    private URL xjar(File jar, String entry) throws Exception {
        // Passing the Handler directly lets the URL be built without registering the xjar scheme.
        return new URL(null, "xjar:" + jar.toURI().toURL() + "~/" + entry, new Handler());
    }

    @Test
    void readsAnEntryOfTheJarNamedInTheUrl() throws Exception {
        // The space in the jar name is escaped by toURI, so reading the entry shows that the
        // escaped path still leads back to the file.
        File jar = tmp.resolve("beans lib.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("p/beans.properties"));
            out.write("driver=bean".getBytes(StandardCharsets.UTF_8));
        }
        // The same content must come back whether or not the connection uses caches.
        for (boolean cached : new boolean[] {true, false}) {
            java.net.URLConnection c = xjar(jar, "p/beans.properties").openConnection();
            c.setUseCaches(cached);
            try (InputStream in = c.getInputStream()) {
                assertEquals("driver=bean", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertThrows(FileNotFoundException.class,
                () -> xjar(jar, "p/Missing.class").openConnection().getInputStream());
    }
}
