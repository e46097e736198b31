// Stand-in for the ytpa library, which no registry serves: YouTube thumbnail sizes, each with the
// file name YouTube's image host uses for it.
package com.thefinestartist.ytpa.enums;

public enum Quality {
    /** 120x90. */
    DEFAULT("default"),
    /** 320x180. */
    MEDIUM("mqdefault"),
    /** 480x360. */
    HIGH("hqdefault"),
    /** 640x480. */
    STANDARD("sddefault"),
    /** Largest available. */
    MAXIMUM("maxresdefault");

    private final String fileName;

    Quality(String fileName) {
        this.fileName = fileName;
    }

    /** Image file name without the ".jpg" extension, e.g. "hqdefault". */
    public String getFileName() {
        return fileName;
    }
}
