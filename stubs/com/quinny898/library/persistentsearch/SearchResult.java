/*
 * Stand-in for the persistent search library's result row, which no registry serves: the app only
 * names the type in SearchBox.SearchListener.
 */
package com.quinny898.library.persistentsearch;

public class SearchResult {
}
