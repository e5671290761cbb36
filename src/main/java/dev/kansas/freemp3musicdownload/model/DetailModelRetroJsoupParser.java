/*
 * Stateless setters that copy a given string into a DetailModel's title or download field.
 */
package dev.kansas.freemp3musicdownload.model;

public class DetailModelRetroJsoupParser {

  public void title(DetailModel item, String value) {
    item.title = value;
  }

  public void download(DetailModel item, String value) {
    item.download = value;
  }

}
