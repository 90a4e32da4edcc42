package com.dradevik.textures.pack.data;

/**
 * One page of the intro slides: its title, its text and the image shown with it.
 */
public class SlideObject {
    private String name;
    private String msg;
    private String url;

    public SlideObject(String name, String msg, String url) {
        this.name = name;
        this.msg = msg;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }
}
