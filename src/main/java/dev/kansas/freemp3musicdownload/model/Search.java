/*
 * Public title and link strings, printed one per line.
 */
package dev.kansas.freemp3musicdownload.model;

public class Search {

  public String title;
  public String link;

  @Override
  public String toString() {
    return title + "\n" + link + "\n";
  }
}
