/*
 * Checks the purchase-order finder. One user posts two orders, and the shared helper checks the
 * list, the keyword search, the row's detail page and its "more" link.
 */
package com.altaro.boss.find;

import static com.altaro.boss.Screens.*;
import static com.altaro.boss.find.FindWorkActivityTest.searchNarrowsAndRowOpens;

import com.altaro.boss.Postings;
import com.altaro.boss.R;
import com.altaro.boss.TestUsers;
import com.altaro.boss.ui.activity.FindOrderActivity;
import com.altaro.boss.ui.activity.OrderDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindOrderActivityTest {

    // The list holds the purchase orders the backend holds; a keyword narrows it; a row opens the order.
    @Test
    public void listsOrdersOfTheBackendSearchNarrowsAndRowOpensOrder() {
        firstLaunch();
        TestUsers.login("13800001801");
        int tiles = Postings.order("求购仿古砖FO18甲", "11", "瓷砖", "13800001801", true);
        // Both orders come from the same user; only the tile order's title holds the keyword
        // FO18甲.
        Postings.order("求购实木地板FO18乙", "12", "地板", "13800001801", true);

        FindOrderActivity a = open(FindOrderActivity.class, fromHome(FindOrderActivity.class));
        // The opened page must carry the tile order's id under orderid.
        searchNarrowsAndRowOpens(a, R.id.list_find_order, "FO18甲", "求购仿古砖FO18甲", "求购实木地板FO18乙",
                OrderDetailActivity.class, "orderid", tiles);
    }
}
