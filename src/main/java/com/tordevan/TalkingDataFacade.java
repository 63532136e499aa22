/*
 * Turns order placement, payment start and payment success into formatted log lines through
 * Debuger, one line per call, using a lazily created shared instance.
 */
package com.tordevan;

import com.tordevan.base.Debuger;
import com.tordevan.base.ui.ItemViewTypeHelperManager;

import java.util.List;

/**
 * Order and payment analytics events. No analytics SDK is bundled, so events are only logged.
 */
public class TalkingDataFacade {
    private static TalkingDataFacade mInstance = null;

    public static TalkingDataFacade getInstance() {
        if (mInstance == null) {
            mInstance = new TalkingDataFacade();
        }
        return mInstance;
    }

    public void onPlaceOrder(String userId, String orderNumber, List<ItemViewTypeHelperManager.ItemViewData> productList,
                             int amount, String currencyType) {
        // A null product list is logged as 0 products instead of failing; amount is formatted with
        // %d, so it must stay an int, e.g. 1999 logs as amount:1999.
        Debuger.printfLog(String.format("TalkingData placeOrder user:%s order:%s products:%d amount:%d %s", userId,
                orderNumber, productList == null ? 0 : productList.size(), amount, currencyType));
    }

    public void onPayForOrder(String userId, String orderNumber, int amount, String currencyType, String payCode) {
        // String.format prints any null string argument here, such as payCode, as the text null.
        Debuger.printfLog(String.format("TalkingData payForOrder user:%s order:%s amount:%d %s pay:%s", userId,
                orderNumber, amount, currencyType, payCode));
    }

    public void onPaySuccess(String userId, String orderNumber, int amount, String currencyType, String payCode) {
        Debuger.printfLog(String.format("TalkingData paySuccess user:%s order:%s amount:%d %s pay:%s", userId,
                orderNumber, amount, currencyType, payCode));
    }
}
