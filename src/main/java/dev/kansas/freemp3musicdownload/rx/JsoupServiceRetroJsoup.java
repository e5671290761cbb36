/*
 * Turns the document read through the given RxJsoup into streams of model objects. Each method
 * first selects container elements with a CSS selector. For each container, it zips the
 * Observables of a few sub-selector values (text, href or src) into one model, filled through that
 * model's stateless setter class. All four methods share the one RxJsoup passed to the
 * constructor, so they all read the same source.
 */
package dev.kansas.freemp3musicdownload.rx;

import com.github.florent37.rxjsoup.RxJsoup;

import dev.kansas.freemp3musicdownload.model.Artist;
import dev.kansas.freemp3musicdownload.model.ArtistRetroJsoupParser;
import dev.kansas.freemp3musicdownload.model.DetailModel;
import dev.kansas.freemp3musicdownload.model.DetailModelRetroJsoupParser;
import dev.kansas.freemp3musicdownload.model.Search;
import dev.kansas.freemp3musicdownload.model.SearchRetroJsoupParser;
import dev.kansas.freemp3musicdownload.model.SongModel;
import dev.kansas.freemp3musicdownload.model.SongModelRetroJsoupParser;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.Arrays;

import org.jsoup.nodes.Element;

public class JsoupServiceRetroJsoup implements JsoupService {

  /**
   * Used by every method, both for the outer container select and for the inner per-element
   * lookups.
   */
  private final RxJsoup rxJsoup;

  public JsoupServiceRetroJsoup(RxJsoup rxJsoup) {
    this.rxJsoup = rxJsoup;
  }

  @Override
  public Observable<Artist> getArtist() {
    // Each matched container becomes its own inner Observable, and flatMap merges them, so items
    // from different containers may arrive out of document order.
    return rxJsoup
        .select(".zcontent .tab-pane .pone-of-four")
        .flatMap(new Function<Element, Observable<? extends Artist>>() {
          @Override
          public Observable<? extends Artist> apply(final Element element) throws Exception {
            // zip emits as many Artists as its shortest source emits values, so a container for
            // which any of the three lookups emits nothing yields no Artist.
            return Observable.zip(
                Arrays.asList(
                    rxJsoup.href(element, ".thumb"),
                    rxJsoup.text(element, "h3.title-item a"),
                    rxJsoup.src(element, ".thumb img")
                ),
                new Function<Object[], Artist>() {
                  @Override
                  public Artist apply(Object[] args) throws Exception {
                    Artist item = new Artist();
                    ArtistRetroJsoupParser parser = new ArtistRetroJsoupParser();
                    parser.link(item, (String) args[0]);
                    parser.title(item, (String) args[1]);
                    parser.cover(item, (String) args[2]);
                    return item;
                  }
                }
            );
          }
        });
  }

  @Override
  public Observable<DetailModel> getDetail() {
    // Every li under .wrap-content .list-item ul is taken as an entry. Its "a" text becomes the
    // title and its .fn-dlsong href becomes the download.
    return rxJsoup
        .select(".wrap-content .list-item ul li")
        .flatMap(new Function<Element, Observable<? extends DetailModel>>() {
          @Override
          public Observable<? extends DetailModel> apply(final Element element) throws Exception {
            // With two sources, args[0] is the title text and args[1] the download href. If either
            // source emits nothing, that li produces no DetailModel.
            return Observable.zip(
                Arrays.asList(
                    rxJsoup.text(element, "a"),
                    rxJsoup.href(element, ".fn-dlsong")
                ),
                new Function<Object[], DetailModel>() {
                  @Override
                  public DetailModel apply(Object[] args) throws Exception {
                    DetailModel item = new DetailModel();
                    DetailModelRetroJsoupParser parser = new DetailModelRetroJsoupParser();
                    parser.title(item, (String) args[0]);
                    parser.download(item, (String) args[1]);
                    return item;
                  }
                }
            );
          }
        });
  }


  @Override
  public Observable<Search> getSearch() {
    // Title and link are read from the same anchor selector, once as text and once as href, so
    // each Search pairs a result's label with its address.
    return rxJsoup
        .select(".wrap-content .item-song")
        .flatMap(new Function<Element, Observable<? extends Search>>() {
          @Override
          public Observable<? extends Search> apply(final Element element) throws Exception {
            return Observable.zip(
                Arrays.asList(
                    rxJsoup.text(element, ".title-song h3 a"),
                    rxJsoup.href(element, ".title-song h3 a")
                ),
                new Function<Object[], Search>() {
                  @Override
                  public Search apply(Object[] args) throws Exception {
                    Search item = new Search();
                    SearchRetroJsoupParser parser = new SearchRetroJsoupParser();
                    parser.title(item, (String) args[0]);
                    parser.link(item, (String) args[1]);
                    return item;
                  }
                }
            );
          }
        });
  }



  @Override
  public Observable<SongModel> getSong() {
    // Unlike getDetail, only li elements with the fn-song class are taken here. The download href
    // uses the same .fn-dlsong selector as getDetail.
    return rxJsoup
        .select(".zcontent .col-12 .list-item ul li.fn-song")
        .flatMap(new Function<Element, Observable<? extends SongModel>>() {
          @Override
          public Observable<? extends SongModel> apply(final Element element) throws Exception {
            return Observable.zip(
                Arrays.asList(
                    rxJsoup.text(element, ".ellipsis"),
                    rxJsoup.href(element, ".fn-dlsong")
                ),
                new Function<Object[], SongModel>() {
                  @Override
                  public SongModel apply(Object[] args) throws Exception {
                    SongModel item = new SongModel();
                    SongModelRetroJsoupParser parser = new SongModelRetroJsoupParser();
                    parser.title(item, (String) args[0]);
                    parser.download(item, (String) args[1]);
                    return item;
                  }
                }
            );
          }
        });
  }
}
