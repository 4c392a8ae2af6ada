/*
 * Static helpers that build File paths from name parts, read directory system properties as Files
 * and split strings into tokens.
 */
package com.dranetor.threedg.pfj.util;

import java.io.File;
import java.util.StringTokenizer;

public class FileUtils
{
    /**
     * Each part becomes a child of the path before it. A null file makes the first part the root,
     * so (null, {"a","b"}) gives a/b; a null file with no parts returns null.
     */
    public static File resolvePath(final File file, final String[] parts) {
        int index = 0;
        File result = file;
        if (result == null && parts.length > 0) {
            result = new File(parts[index++]);
        }
        while (index < parts.length) {
            result = new File(result, parts[index]);
            ++index;
        }
        return result;
    }
    
    public static File resolveFromRoot(final String[] parts) {
        return resolvePath(null, parts);
    }
    
    private static File getSystemProperty(final String key) {
        return new File(System.getProperty(key));
    }
    
    public static File getUserDir() {
        return getSystemProperty("user.dir");
    }
    
    public static File getJavaHome() {
        return getSystemProperty("java.home");
    }
    
    public static File getUserHome() {
        return getSystemProperty("user.home");
    }
    
    /**
     * Each character of delimiters separates tokens, and no empty tokens are produced, so "a,,b"
     * with "," gives two tokens.
     */
    public static String[] tokenize(final String text, final String delimiters) {
        final StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
        final String[] tokens = new String[tokenizer.countTokens()];
        for (int i = 0; i < tokens.length; ++i) {
            tokens[i] = tokenizer.nextToken();
        }
        return tokens;
    }
}
