/*
 * Holds one mutable status string, reached only through its getter and setter.
 */
package dev.kansas.freemp3musicdownload.model;

public class AppStatus {

    private String appstatus;

    public String getAppstatus() {
        return appstatus;
    }

    public void setAppstatus(String appstatus) {
        this.appstatus = appstatus;
    }

}
