/*
 * Builds the main screen: a ViewPager of four fragment tabs linked to a TabLayout, and a SearchBox
 * that starts SearchActivity when a term is submitted. onCreate must give the pager its adapter
 * before calling setupWithViewPager, because the tab strip builds its tabs from the adapter's
 * count and page titles. TabAdapter maps each position to a fragment in one switch and to a label
 * in another, and the two switches must change together or a tab's label will not match its page.
 */
package dev.kansas.freemp3musicdownload.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.quinny898.library.persistentsearch.SearchBox;
import com.quinny898.library.persistentsearch.SearchResult;

import dev.kansas.freemp3musicdownload.R;
import dev.kansas.freemp3musicdownload.fragment.DownloadFragment;
import dev.kansas.freemp3musicdownload.fragment.HomeFragment;
import dev.kansas.freemp3musicdownload.fragment.NewSongFragment;
import dev.kansas.freemp3musicdownload.fragment.TopSongFragment;

/**
 * The four lists as tabs, and a search box whose submitted term opens SearchActivity.
 */
public class MainActivity extends AppCompatActivity {

    private SearchBox searchBox;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        searchBox = findViewById(R.id.searchbox);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        // The adapter must be in place before setupWithViewPager below, which reads getCount and
        // getPageTitle to create the four tabs.
        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        searchBox.setLogoText("Search title songs..");
        searchBox.setLogoTextColor(getResources().getColor(R.color.colorGrey));
        // Only onSearch acts; the interface requires the other callbacks, and they are left empty.
        searchBox.setSearchListener(new SearchBox.SearchListener() {
            @Override
            public void onSearchOpened() {

            }

            @Override
            public void onSearchCleared() {

            }

            @Override
            public void onSearchClosed() {

            }

            @Override
            public void onSearchTermChanged(String s) {

            }

            @Override
            public void onSearch(String s) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                // The key must match the one SearchActivity reads. Launching it with "xs" set to
                // "whiskey" shows the results for that term.
                intent.putExtra("xs", s);
                startActivity(intent);
            }

            @Override
            public void onResultClick(SearchResult searchResult) {

            }
        });
    }

    /**
     * Static, so it holds no reference to the activity. FragmentPagerAdapter calls getItem only
     * when the fragment manager has no fragment for that position yet.
     */
    private static class TabAdapter extends FragmentPagerAdapter {

        TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 are the three site lists. Every other position, which means only 3
            // given getCount, falls to the default and gives the downloads tab.
            switch (position) {
                case 0:
                    return HomeFragment.newInstance();
                case 1:
                    return TopSongFragment.newInstance();
                case 2:
                    return NewSongFragment.newInstance();
                default:
                    return DownloadFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            // Must agree with both switches, which cover positions 0 to 3 with the last one taken
            // by the default branch.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Keeps the same order as getItem, so each tab's label matches the page it shows.
            switch (position) {
                case 0:
                    return HomeFragment.TITLE;
                case 1:
                    return TopSongFragment.TITLE;
                case 2:
                    return NewSongFragment.TITLE;
                default:
                    return DownloadFragment.TITLE;
            }
        }
    }
}
