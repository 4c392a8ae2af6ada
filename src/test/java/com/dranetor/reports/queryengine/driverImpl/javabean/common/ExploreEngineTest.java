/*
 * Checks the two explore engines, one that walks the files under a start directory and one that
 * walks the entries of a zip archive. Each engine hands every item it visits to an action that is
 * set before start() is called. The directory test keeps only class files and turns each relative
 * path into a dotted class name, and the jar test records each entry name. Both tests also expect
 * IllegalArgumentException when the engine is given a start file of the wrong kind.
 */
package com.dranetor.reports.queryengine.driverImpl.javabean.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExploreEngineTest {

    /**
     * JUnit creates a fresh temporary directory for each test and deletes it afterwards, so the
     * files written here do not carry over between tests.
     */
    @TempDir
    Path tmp;

    @Test
    void directoryWalkGivesClassNamesRelativeToTheStart() throws Exception {
        // The class file sits one level down, in p, so the expected name p.Customer shows that
        // paths are taken relative to beans and not to tmp. A single byte of content is enough for
        // it to count as a class file.
        Path cls = tmp.resolve("beans/p/Customer.class");
        Files.createDirectories(cls.getParent());
        Files.write(cls, new byte[] {1});
        // The text file is visited too, but the isClassFile check must leave it out for the
        // assertion on the found list to hold.
        Files.write(tmp.resolve("beans/readme.txt"), new byte[] {1});

        List<String> found = new ArrayList<>();
        DirExploreEngine engine = new DirExploreEngine(tmp.resolve("beans").toFile());
        engine.setAction(new FileAction() {
            protected void perform(File victim, String url, String uri) {
                if (new FileDescription(victim).isClassFile())
                    found.add(FileDescription.getLegalClassName(uri));
            }
        });
        engine.start();
        assertEquals(List.of("p.Customer"), found);
        // A plain file is refused as the start of a directory walk.
        assertThrows(IllegalArgumentException.class, () -> new DirExploreEngine(cls.toFile()));
    }

    @Test
    void jarWalkVisitsEveryEntryAndNeedsAJar() throws Exception {
        File jar = tmp.resolve("beans.jar").toFile();
        // Closing the stream through try-with-resources finishes the archive before the engine
        // opens it; both entries are written with no data.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("p/Order.class"));
            out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        }
        List<String> names = new ArrayList<>();
        ZipFileExploreEngine engine = new ZipFileExploreEngine(jar);
        engine.setAction(new ZipEntryAction() {
            protected void perform(ZipEntry victim, String url, String uri) {
                names.add(uri);
            }
        });
        engine.start();
        // The names are reported in the order the entries were written.
        assertEquals(List.of("p/Order.class", "META-INF/MANIFEST.MF"), names);
        // After the walk, setAction refuses this lambda action with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> engine.setAction((v, u, i) -> { }));
        // x.txt is never created, so construction fails on a file that is neither present nor a
        // jar.
        assertThrows(IllegalArgumentException.class, () -> new ZipFileExploreEngine(tmp.resolve("x.txt").toFile()));
    }
}
