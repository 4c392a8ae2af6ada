/*
 * Builds a jar holding a base bundle and a German variant and loads it through a class loader with
 * no parent. It checks that ResourceFinder lists the de locale for that bundle name.
 */
package com.torvevia.foundation.exception;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceFinderTest
{
    @Test
    void findsLocalesOfABundleInAJar(@TempDir Path dir) throws Exception
    {
        Path jar = dir.resolve("bundles.jar");
        // The entries are empty, since only their names matter.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar.toFile())))
        {
            out.putNextEntry(new JarEntry("com/example/Errors.properties"));
            out.putNextEntry(new JarEntry("com/example/Errors_de.properties"));
        }
        // The null parent keeps other class paths out, so only the jar's entries count.
        try (URLClassLoader cl = new URLClassLoader(new URL[] { jar.toUri().toURL() }, null))
        {
            assertTrue(ResourceFinder.findResourceLocales(cl, "com.example.Errors").contains(new Locale("de")));
        }
    }
}
