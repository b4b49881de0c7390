// Stand-in for the Baidu search SDK (com.baidu.mapapi.search.route.SuggestAddrInfo): the places
// offered for an ambiguous route start or end.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class SuggestAddrInfo {

    List<PoiInfo> suggestEndNode = new ArrayList<PoiInfo>();

    public List<PoiInfo> getSuggestEndNode() {
        return suggestEndNode;
    }
}
