/*
 * Declares an empty public class with no fields or methods.
 */
package com.dradevik.textures.pack.texturecommons;

public class AddonEvent {
}
