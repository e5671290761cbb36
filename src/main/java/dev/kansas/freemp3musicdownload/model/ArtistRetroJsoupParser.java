/*
 * Stateless setters that copy a given string into an Artist's link, title or cover field.
 */
package dev.kansas.freemp3musicdownload.model;

public class ArtistRetroJsoupParser {

  public void link(Artist item, String value) {
    item.link = value;
  }

  public void title(Artist item, String value) {
    item.title = value;
  }

  public void cover(Artist item, String value) {
    item.cover = value;
  }

}
