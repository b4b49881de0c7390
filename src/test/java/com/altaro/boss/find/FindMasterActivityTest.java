/*
 * Checks the worker finder. Two users each post a card, and the shared helper from
 * FindWorkActivityTest checks the list, the keyword search, the row's detail page and its "more"
 * link.
 */
package com.altaro.boss.find;

import static com.altaro.boss.Screens.*;
import static com.altaro.boss.find.FindWorkActivityTest.searchNarrowsAndRowOpens;

import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.FindMasterActivity;
import com.altaro.boss.ui.activity.MasterDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindMasterActivityTest {

    // The list holds the workers' cards the backend holds; a keyword narrows it; a row opens the card.
    @Test
    public void listsCardsOfTheBackendSearchNarrowsAndRowOpensCard() {
        firstLaunch();
        TestUsers.login("13800001201");
        int tiler = Postings.card("瓷砖铺贴FM12甲", "201", "瓦工", "13800001201");
        TestUsers.login("13800001202");
        Postings.card("墙面刷漆FM12乙", "401", "油漆工", "13800001202");

        FindMasterActivity a = open(FindMasterActivity.class, fromHome(FindMasterActivity.class));
        // The keyword matches only the tiler's card, so the painter's card must drop out, and the
        // opened page must carry the tiler's id under personid.
        searchNarrowsAndRowOpens(a, R.id.list_find_master, "FM12甲", "瓷砖铺贴FM12甲", "墙面刷漆FM12乙",
                MasterDetailActivity.class, "personid", tiler);
    }
}
