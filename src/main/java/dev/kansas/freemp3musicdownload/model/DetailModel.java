/*
 * Public title and download strings, printed one per line.
 */
package dev.kansas.freemp3musicdownload.model;

public class DetailModel {

  public String title;
  public String download;

  @Override
  public String toString() {
    return title + "\n" + download + "\n";
  }
}
