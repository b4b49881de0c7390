// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.sug.OnGetSuggestionResultListener):
// receives SuggestionSearch's answers.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

    void onGetSuggestionResult(SuggestionResult result);
}
