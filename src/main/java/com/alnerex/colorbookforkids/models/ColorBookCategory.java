/*
 * Category record that Gson fills from JSON. It has no constructor or setters, so its fields come
 * only from deserialisation.
 */
package com.alnerex.colorbookforkids.models;

/**
 * One entry of books/categories.json: its pictures are listed in books/&lt;path&gt;/content.json
 * and its thumb is books/&lt;path&gt;/&lt;thumb&gt;.
 */
public class ColorBookCategory {
    private String name;
    private String path;
    private String thumb;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getThumb() {
        return thumb;
    }
}
