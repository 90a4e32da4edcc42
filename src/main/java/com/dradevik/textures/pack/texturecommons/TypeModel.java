package com.dradevik.textures.pack.texturecommons;

/**
 * A type of item shown in the type bar, with its position as id.
 */
public class TypeModel {
    private final String name;
    private final int id;

    public TypeModel(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
