// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.sug.SuggestionSearch): suggestions
// built from the keyword and city: the keyword itself, then the keyword within the city (when a
// city is given), each with the point derived from its name (see StandInPlaces). An empty keyword
// finds nothing (no suggestion list). Answers reach the listener from the main looper; none after
// destroy().
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed || option == null) {
            return false;
        }
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        String city = option.city == null ? "" : option.city.trim();
        final SuggestionResult result;
        if (keyword.length() == 0) {
            result = new SuggestionResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
        } else {
            List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
            list.add(suggestion(keyword, city));
            if (city.length() > 0 && !keyword.startsWith(city)) {
                list.add(suggestion(city + keyword, city));
            }
            result = new SuggestionResult(SearchResult.ERRORNO.NO_ERROR, list);
        }
        StandInPlaces.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    private static SuggestionResult.SuggestionInfo suggestion(String key, String city) {
        SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
        info.key = key;
        info.city = city;
        info.district = "";
        info.pt = StandInPlaces.pointOf(city, key);
        info.uid = Integer.toHexString((city + "|" + key).hashCode());
        return info;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
