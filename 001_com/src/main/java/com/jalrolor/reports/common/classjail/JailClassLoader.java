/*
 * A URLClassLoader for class jail that treats a null URL array as empty, ignores null URLs added
 * later, and lists its URLs and parent in its string form.
 */
package com.jalrolor.reports.common.classjail;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

/**
 * This classloader is used by class jail.
 *  
 */
class JailClassLoader extends URLClassLoader {

    public JailClassLoader(URL[] classpathURLs) {
        super(classpathURLs != null ? classpathURLs : new URL[0]);
    }

    public JailClassLoader(URL[] classpathURLs, ClassLoader loader) {
        super(classpathURLs != null ? classpathURLs : new URL[0], loader);
    }

    /**
     * Still protected, so only this package and subclasses can add URLs after construction.
     */
    @Override
    protected void addURL(URL entry) {
        // Null entries are ignored.
        if (entry != null)
            super.addURL(entry);
    }

    @Override
    public String toString() {
        StringBuffer buf =  (new StringBuffer(super.toString())).append(" (URLs: ").append(
                Arrays.asList(this.getURLs())).append(
                (getParent() == null ? ")" : "; parent: "  + getParent().toString() + ")"));
        
        return buf.toString();
    }

}
