// Stand-in for com.google.a.a.d, an obfuscated outside class that no available library provides.
// Only slidingtab.loader.ResourceSource and CachingResourceSource refer to it, and no job reaches
// them; this exists so they compile.
package com.google.a.a;

/**
 * An empty resource handle.
 */
public class d {

    /**
     * Returns a new empty handle; url and maxAge are ignored.
     */
    public static d a(String url, int maxAge) {
        return new d();
    }
}
