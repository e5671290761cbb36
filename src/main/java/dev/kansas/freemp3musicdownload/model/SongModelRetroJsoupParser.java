/*
 * Stateless setters that copy a given string into a SongModel's title or download field.
 */
package dev.kansas.freemp3musicdownload.model;

public class SongModelRetroJsoupParser {

  public void title(SongModel item, String value) {
    item.title = value;
  }

  public void download(SongModel item, String value) {
    item.download = value;
  }

}
