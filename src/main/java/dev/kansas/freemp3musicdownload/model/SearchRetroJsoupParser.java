/*
 * Stateless setters that copy a given string into a Search's title or link field.
 */
package dev.kansas.freemp3musicdownload.model;

public class SearchRetroJsoupParser {

  public void title(Search item, String value) {
    item.title = value;
  }

  public void link(Search item, String value) {
    item.link = value;
  }

}
