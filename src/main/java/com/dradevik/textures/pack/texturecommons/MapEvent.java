/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.dradevik.textures.pack.texturecommons;

public class MapEvent {
}
