/*
 * Declares four reactive sources, one per model type, each returning an Observable of that model;
 * the contract fixes no selectors or document.
 */
package dev.kansas.freemp3musicdownload.rx;

import dev.kansas.freemp3musicdownload.model.Artist;
import dev.kansas.freemp3musicdownload.model.DetailModel;
import dev.kansas.freemp3musicdownload.model.Search;
import dev.kansas.freemp3musicdownload.model.SongModel;

import io.reactivex.Observable;

public interface JsoupService {
    Observable<Artist> getArtist();
    Observable<Search> getSearch();
    Observable<SongModel> getSong();
    Observable<DetailModel> getDetail();
}
