/*
 * Declares an empty class with no fields or methods.
 */
package com.dradevik.textures.pack.texturefragments.adapters;

public class TextureAddonHelpAdapter {}
