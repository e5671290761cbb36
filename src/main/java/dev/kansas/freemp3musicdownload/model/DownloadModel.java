/*
 * Holds one file name, read and written through its getter and setter.
 */
package dev.kansas.freemp3musicdownload.model;

/**
 * One downloaded file, by its name in the downloads folder.
 */
public class DownloadModel {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
