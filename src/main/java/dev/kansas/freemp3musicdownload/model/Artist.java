/*
 * Three public strings for one scraped entry, printed one per line.
 */
package dev.kansas.freemp3musicdownload.model;

public class Artist {

  public String link;
  public String title;
  public String cover;

  @Override
  public String toString() {
    return link + "\n" + title + "\n" + cover + "\n";
  }
}
