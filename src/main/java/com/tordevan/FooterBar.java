/*
 * Drives a five-tab bottom bar. init finds the footer view in the activity window, registers one
 * DefaultProperty per tab with a PropertiesManager, and marks the tab that matches the activity's
 * current fragment. When a tab becomes active and differs from the manager's active tab, its
 * DefaultProperty routes through onClick to a menu listener. That listener opens MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, queues the target fragment in FragmentSwitcher and reports a Tabbar
 * click event. A shared ShopcartProductCountReader singleton fetches the cart count and pushes it
 * to listeners, including the cart badge, so init and clearUp must be paired. Static helpers act
 * on whatever footer view an activity holds: visibility, the unread-message badge and the
 * beauty-tab camera button.
 */
package com.tordevan;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.CrashHandler;
import com.tordevan.base.Debuger;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataCache;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.FragmentSwitcher;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ModuleActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FooterBar {
    /**
     * Emulates the hardware back key through actionKey, so a back button in the bar takes the same
     * path as pressing back; being static, it needs no FooterBar instance.
     */
    public static class BackMenuListener implements View.OnClickListener {
        public void onClick(View v) {
            FooterBar.actionKey(KeyEvent.KEYCODE_BACK);
        }
    }

    /**
     * Opens MainActivity on the discover fragment. It returns early, without navigating or
     * reporting, when MainActivity already shows that fragment, so a repeated tap does not restart
     * it.
     */
    class DiscoverMenuListener implements View.OnClickListener {
        public void onClick(View v) {
            Debuger.Toast(mActivity, "category menu is clicked.");
            if (mActivity instanceof MainActivity) {
                Fragment frag = mActivity.getFragment();
                if (frag instanceof VarietyHomeDiscoverFragment) {
                    return;
                }
            }

            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The category URL travels in the intent under this key. The next fragment is queued
            // in FragmentSwitcher before startActivity is called, the same order the other tab
            // listeners use.
            intent.putExtra("com.tordevan.WebViewActivity_Url", GlobalInfo.getInstance().getCategoryUrl());
            FragmentSwitcher.getInstance().setNextFragment(new VarietyHomeDiscoverFragment());
            mActivity.startActivity(intent);

            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Tabbar");
            reportData.appendParam("Type", "搜索导航");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    /**
     * Static, so it keeps its own activity reference instead of the outer FooterBar's. The early
     * return covers both home fragment variants.
     */
    public static class HomeMenuListener implements View.OnClickListener {
        private ModuleActivity mActivity = null;

        public HomeMenuListener(ModuleActivity activity) {
            mActivity = activity;
        }

        public void onClick(View v) {
            Debuger.Toast(mActivity, "home menu is clicked.");
            if (mActivity instanceof MainActivity) {
                Fragment frag = mActivity.getFragment();
                if (frag instanceof VarietyHomeFragment || frag instanceof UniformStyleHomeFragment) {
                    return;
                }
            }

            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // In debug mode the plain HomeFragment is queued; otherwise UIHelper.goToHome is
            // called. In both cases MainActivity is then started with CLEAR_TOP.
            if (Debuger.getDebugMode()) {
                FragmentSwitcher.getInstance().setNextFragment(new HomeFragment());
            } else {
                UIHelper.goToHome(mActivity);
            }
            mActivity.startActivity(intent);

            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Tabbar");
            reportData.appendParam("Type", "首页");
            StatisticsDataHelper.getInstance().report(reportData);

            // An extra ProductDetail event is sent when the activity's current fragment is a
            // product detail page, checked after the Tabbar report has gone out.
            if(mActivity.getFragment() instanceof ProductDetailFragment){
                StatisticsDataHelper.EventClickReportData productReportData = new StatisticsDataHelper.EventClickReportData("ProductDetail");
                productReportData.appendParam("EventClick", "商品详情-返回首页");
                StatisticsDataHelper.getInstance().report(productReportData);
            }
        }
    }

    /**
     * Tab item whose label turns black when active and gray otherwise, and which triggers its
     * tab's navigation through FooterBar.onClick.
     */
    private class DefaultProperty extends TableProperty {

        public DefaultProperty(View rootView, int layoutId) {
            super(rootView, layoutId);
        }

        @Override
        public void onActive(boolean isActive, int index) {
            Resources res = mRootOfFooterBar.getContext().getResources();
            int iColor = 0;
            if (isActive) {
                iColor = res.getColor(R.color.text_black);
            } else {
                iColor = res.getColor(R.color.text_color_gray);
            }
            TextView tv = (TextView) mRootViewOfItem.findViewById(R.id.tv_text);
            tv.setTextColor(iColor);

            // Navigation fires only when the manager's active property has a different layout id
            // than this one. If this tab already counts as active, only the color changes, so
            // re-selecting the current tab does not relaunch it.
            if (isActive) {
                mIndexOfActiveProperty = index;
                if (amIActive() == false) {
                    FooterBar.this.onClick(mLayoutId, mRootViewOfItem);
                }
            }
        }

        /**
         * Compares by layout id rather than by object identity, so any property registered for the
         * same PROPERTY_IDS entry counts as this one.
         */
        protected boolean amIActive() {
            int activeIndex = FooterBar.this.mPropertyManager.getActiveIndex();
            TableProperty property = FooterBar.this.mPropertyManager.getProperty(activeIndex);
            return property.getLayoutId() == getLayoutId();
        }

    }

    /**
     * Updates the badge inside the cart tab, PROPERTY_IDS[3]. It reads mRootOfFooterBar, so it may
     * only run after init has found the footer view.
     */
    public class FooterBarProductCountChangedListener implements ShopcartProductCountReader.ProductCountChangedListener {

        @Override
        public void onCountChanged(int count) {
            TextView tv = (TextView) mRootOfFooterBar.findViewById(PROPERTY_IDS[3]).findViewById(R.id.tv_number);
            // INVISIBLE rather than GONE keeps the badge's space in the layout. A count of 0 hides
            // it; any other value is shown as text, for example 12 shows "12".
            tv.setVisibility(count == 0 ? View.INVISIBLE : View.VISIBLE);
            tv.setText("" + count);
        }
    }

    /**
     * Opens MainActivity on the shopping cart fragment unless MainActivity already shows it, then
     * reports the Tabbar click.
     */
    class ShoppingcartMenuListener implements View.OnClickListener {
        public void onClick(View v) {
            Debuger.Toast(mActivity, "shopping cart menu is clicked.");
            if (mActivity instanceof MainActivity) {
                Fragment frag = mActivity.getFragment();
                if (frag instanceof ShoppingcartFragment) {
                    return;
                }
            }

            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            FragmentSwitcher.getInstance().setNextFragment(new ShoppingcartFragment());
            mActivity.startActivity(intent);

            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Tabbar");
            reportData.appendParam("Type", "购物车");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    /**
     * Follows the same pattern as the cart listener, for the personal center fragment.
     */
    class PersonalCenterListener implements View.OnClickListener {
        public void onClick(View v) {
            Debuger.Toast(mActivity, "personal center menu is clicked.");
            if (mActivity instanceof MainActivity) {
                Fragment frag = mActivity.getFragment();
                if (frag instanceof PersonalCenterFragment) {
                    return;
                }
            }

            Intent intent = new Intent(mActivity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            FragmentSwitcher.getInstance().setNextFragment(new PersonalCenterFragment());
            mActivity.startActivity(intent);

            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Tabbar");
            reportData.appendParam("Type", "个人");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    class LiveMenuListener implements View.OnClickListener {
        public void onClick(View v) {
            Debuger.Toast(mActivity, "Live menu is clicked.");
            if (mActivity instanceof MainActivity) {
                Fragment frag = mActivity.getFragment();
                if (frag instanceof LiveFragment) {
                    return;
                }
            }
        }
    }

    /**
     * Process-wide holder of the cart item count. load fetches it from the server, and each
     * successful response is clamped and sent to every registered listener plus the one-shot
     * listener given to load.
     */
    public static class ShopcartProductCountReader {
        public interface ProductCountChangedListener {
            public void onCountChanged(int count);
        }

        private static ShopcartProductCountReader mInstance = null;
        /**
         * Last count parsed from the server, kept within 0 to 99, and reset to 0 at the start of
         * each load.
         */
        private int mProductCount = 0;
        private DataCache mDataCache = null;
        /**
         * One-shot listener from the latest load. A second load before the response arrives
         * replaces it, and it is cleared after its first notification.
         */
        private ProductCountChangedListener mChangedListener = null;
        private List<ProductCountChangedListener> mChangedListenerList = new ArrayList<ProductCountChangedListener>();

        public int getProductCount() {
            return mProductCount;
        }

        /**
         * Null is ignored. Duplicates are not checked, so a listener added twice is called twice
         * per change and needs two removals.
         */
        public void addCountChangedListener(ProductCountChangedListener listener) {
            if (listener != null) {
                mChangedListenerList.add(listener);
            }
        }

        public void removeCountChangedListener(ProductCountChangedListener listener) {
            mChangedListenerList.remove(listener);
        }

        /**
         * Created lazily on the first call and reused afterwards.
         */
        public static ShopcartProductCountReader getInstance() {
            if (mInstance == null) {
                mInstance = new ShopcartProductCountReader();
            }
            return mInstance;
        }

        /**
         * Sends a GET to cart/count. The answer arrives later in ShopcartProductCountListener, so
         * getProductCount reads 0 until then.
         */
        public void load(ProductCountChangedListener listener) {
            mProductCount = 0;
            mChangedListener = listener;
            PostRequestHelper.postJsonInfo(Request.Method.GET, "cart/count", new ShopcartProductCountListener(), null);
        }

        /**
         * Registered listeners run first, in insertion order, then the one-shot listener. The
         * one-shot listener is nulled afterwards so a later notification does not reach it again.
         */
        public void notifyCountChangedEvent(int count) {
            Debuger.printfLog(">>>>>>>>>>>> notifyCountChangedEvent count:" + count);
            for (int i = 0; i < mChangedListenerList.size(); i++) {
                mChangedListenerList.get(i).onCountChanged(count);
            }
            if (mChangedListener != null) {
                mChangedListener.onCountChanged(count);
                mChangedListener = null;
            }
        }

        private class ShopcartProductCountListener implements Response.Listener<JSONObject> {

            public ShopcartProductCountListener() {
            }

            public void onResponse(JSONObject response) {
                BaseCommDataParser baseParser = new BaseCommDataParser();
                // A nonzero parse result means the server reported an error. Its message is shown
                // as a toast and no listener is notified, leaving the count at the 0 set by load.
                if (baseParser.parse(response) != 0) {
                    baseParser.getErrorCode();
                    InformationBox.getInstance().Toast(GlobalInfo.getInstance().getApplicationContext(), baseParser.getMessage());
                } else {
                    try {
                        JSONObject jsonData = baseParser.getJsonData();
                        // The count is clamped so the badge never needs more than two digits: a
                        // quantity of 150 becomes 99, and -2 becomes 0.
                        mProductCount = jsonData.getInt("quantity");
                        if (mProductCount < 0) {
                            mProductCount = 0;
                        }
                        if (mProductCount > 99) {
                            mProductCount = 99;
                        }
                        notifyCountChangedEvent(mProductCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Unlike the other tab listeners, this one hands navigation to
     * FragmentSwitcher.pushFragmentInMainActivity instead of starting MainActivity itself.
     */
    class BeautyGroupMenuListener implements View.OnClickListener {
        public void onClick(View v) {
            Debuger.Toast(mActivity, "beauty group menu is clicked.");
            if (mActivity instanceof MainActivity) {
                Fragment frag = mActivity.getFragment();
                if (frag instanceof BeautyGroupMainFragment) {
                    return;
                }
            }

            FragmentSwitcher.getInstance().pushFragmentInMainActivity(mActivity, new BeautyGroupMainFragment());

            StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Tabbar");
            reportData.appendParam("Type", "美妆圈");
            StatisticsDataHelper.getInstance().report(reportData);
        }
    }

    class TestImageUrlListener implements View.OnClickListener {
        public void onClick(View v) {
            Debuger.Toast(mActivity, "168 hours menu is clicked.");
        }
    }

    /**
     * Tab layout ids in bar order. Each id's position is also its index in mPropertyManager, which
     * setCheckStatus, the cart badge (index 3) and the camera button swap (index 2) rely on.
     */
    private static final int[] PROPERTY_IDS = {
            R.id.footer_layout_home,
            R.id.footer_layout_discover,
            R.id.footer_layout_beauty,
            R.id.footer_layout_shoppingcart,
            R.id.footer_layout_myAccount
    };
    private ModuleActivity mActivity = null;
    private View mRootOfFooterBar = null;
    private static int mIndexOfActiveProperty = 0;
    private FooterBarProductCountChangedListener mShopcartProductCountChangedListener = null;
    private TableProperty.PropertiesManager mPropertyManager = null;

    /**
     * Only builds the tab listeners; no views are touched until init runs.
     */
    public FooterBar(ModuleActivity activity) {
        mActivity = activity;
        mHomeMenuListener = new HomeMenuListener(mActivity);
        mBeautyMenuListener = new BeautyGroupMenuListener();
        mShoppingcartMenuListener = new ShoppingcartMenuListener();
        mMyAccountMenuListener = new PersonalCenterListener();
        mDiscoverMenuListener = new DiscoverMenuListener();
        mShopcartProductCountChangedListener = new FooterBarProductCountChangedListener();
    }

    private View.OnClickListener mHomeMenuListener;
    private View.OnClickListener mBeautyMenuListener;
    private View.OnClickListener mShoppingcartMenuListener;
    private View.OnClickListener mMyAccountMenuListener;
    private View.OnClickListener mDiscoverMenuListener;

    public static void hideFooterBar(Activity activity) {
        hideFooterBar(activity, true);
    }

    /**
     * Does nothing when the activity has no layout_footer_bar. Otherwise, after the visibility
     * change, the active tab is resynced with the activity's current fragment.
     */
    public static void hideFooterBar(Activity activity, boolean isHide) {
        int visibility = isHide ? View.GONE : View.VISIBLE;
        View view = activity.findViewById(R.id.layout_footer_bar);
        if (view != null) {
            view.setVisibility(visibility);
            updateCheckStatus(activity);
        }
    }

    /**
     * Refreshes the unread-message badge in every activity tracked by CrashHandler that has a
     * footer. The search starts from the window root, so footers outside the content view are
     * found.
     */
    public static void updateNewDot() {
        List<Activity> activities = CrashHandler.getInstance().getActivities();
        if (activities != null) {
            for (Activity activity : activities) {
                if (activity != null) {
                    View view = activity.findViewById(android.R.id.content).getRootView().findViewById(R.id.layout_footer_bar);
                    if (view != null) {
                        updateUnreadMessageCount(view);
                    }
                }
            }
        }
    }

    /**
     * Counts above 99 show as 99, for example 120 shows "99". A count of 0 or less hides the badge
     * with GONE, unlike the cart badge, which uses INVISIBLE.
     */
    private static void updateUnreadMessageCount(View footerView) {
        TextView tvUnreadCount = (TextView) footerView.findViewById(R.id.tv_unreadNumber);
        int unreadCount = GlobalInfo.getInstance().getNotifyUnReadCount(null);
        unreadCount = (unreadCount > 99 ? 99 : unreadCount);
        if (unreadCount > 0) {
            tvUnreadCount.setText("" + unreadCount);
            tvUnreadCount.setVisibility(View.VISIBLE);
        } else {
            tvUnreadCount.setVisibility(View.GONE);
        }
    }

    /**
     * Only ModuleActivity instances have a FooterBar. Any exception from the lookup or the tab
     * sync is printed and ignored, such as a null pointer from a footer whose property manager was
     * never created.
     */
    public static void updateCheckStatus(Activity act) {
        if (act instanceof ModuleActivity) {
            try {
                FooterBar footer = ((ModuleActivity) act).getFooterBar();
                footer.setCheckStatus();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if the window has no footer view. mRootOfFooterBar is assigned before
     * initProperties because tab setup and the cart badge read it. The cached count is applied
     * right after registering, so the badge is correct before the next server response.
     */
    public void init() {
        View view = mActivity.findViewById(android.R.id.content).getRootView().findViewById(R.id.layout_footer_bar);
        if (view != null) {
            updateUnreadMessageCount(view);
            mRootOfFooterBar = view;
            initProperties();
            ShopcartProductCountReader productCountReader = ShopcartProductCountReader.getInstance();
            ShopcartProductCountReader.getInstance().addCountChangedListener(mShopcartProductCountChangedListener);
            mShopcartProductCountChangedListener.onCountChanged(productCountReader.getProductCount());
        }
    }

    /**
     * Unregisters the cart badge listener from the singleton reader, which would otherwise keep
     * this footer reachable and keep updating its views; call it once for each init.
     */
    public void clearUp() {
        ShopcartProductCountReader.getInstance().removeCountChangedListener(mShopcartProductCountChangedListener);
    }

    /**
     * All tabs share one click listener bound to the manager. Properties are added in PROPERTY_IDS
     * order, so manager index i matches PROPERTY_IDS[i]. The active tab is then set from the
     * current fragment.
     */
    private void initProperties() {
        mPropertyManager = new TableProperty.PropertiesManager();
        TableProperty.SwitchPropertysOnClickListener listener = new TableProperty.SwitchPropertysOnClickListener(mPropertyManager);
        View view = mRootOfFooterBar.findViewById(PROPERTY_IDS[0]);
        view.setOnClickListener(listener);
        TableProperty property = new DefaultProperty(view, PROPERTY_IDS[0]);
        mPropertyManager.add(property);

        view = mRootOfFooterBar.findViewById(PROPERTY_IDS[1]);
        view.setOnClickListener(listener);
        property = new DefaultProperty(view, PROPERTY_IDS[1]);
        mPropertyManager.add(property);

        view = mRootOfFooterBar.findViewById(PROPERTY_IDS[2]);
        view.setOnClickListener(listener);
        property = new DefaultProperty(view, PROPERTY_IDS[2]);
        mPropertyManager.add(property);

        view = mRootOfFooterBar.findViewById(PROPERTY_IDS[3]);
        view.setOnClickListener(listener);
        property = new DefaultProperty(view, PROPERTY_IDS[3]);
        mPropertyManager.add(property);

        view = mRootOfFooterBar.findViewById(PROPERTY_IDS[4]);
        view.setOnClickListener(listener);
        property = new DefaultProperty(view, PROPERTY_IDS[4]);
        mPropertyManager.add(property);

        setCheckStatus();
    }

    /**
     * Maps the current fragment type to a tab index. The empty-cart fragment also selects the cart
     * tab, and any other fragment, or none, leaves the selection unchanged.
     */
    private void setCheckStatus() {
        BaseFragment fragment = (BaseFragment) mActivity.getFragment();
        if (fragment instanceof VarietyHomeFragment || fragment instanceof UniformStyleHomeFragment) {
            mPropertyManager.setActiveItem(mPropertyManager.getProperty(0));
        } else if (fragment instanceof VarietyHomeDiscoverFragment) {
            mPropertyManager.setActiveItem(mPropertyManager.getProperty(1));
        } else if (fragment instanceof BeautyGroupMainFragment) {
            mPropertyManager.setActiveItem(mPropertyManager.getProperty(2));
        } else if (fragment instanceof ShoppingcartFragment || fragment instanceof ShoppingcartEmptyFragment) {
            mPropertyManager.setActiveItem(mPropertyManager.getProperty(3));
        } else if (fragment instanceof PersonalCenterFragment) {
            mPropertyManager.setActiveItem(mPropertyManager.getProperty(4));
        }
    }

    /**
     * Dispatches by layout id rather than tab index; ids not listed here are ignored.
     */
    private void onClick(int viewId, View clickedView) {
        if (R.id.footer_layout_home == viewId) {
            mHomeMenuListener.onClick(clickedView);
        } else if (R.id.footer_layout_beauty == viewId) {
            mBeautyMenuListener.onClick(clickedView);
        } else if (R.id.footer_layout_shoppingcart == viewId) {
            mShoppingcartMenuListener.onClick(clickedView);
        } else if (R.id.footer_layout_myAccount == viewId) {
            mMyAccountMenuListener.onClick(clickedView);
        } else if (R.id.footer_layout_discover == viewId) {
            mDiscoverMenuListener.onClick(clickedView);
        }
    }

    /**
     * Swaps the beauty tab for a camera button in the same footer; hideBeautyGroupTakePhoto
     * restores the tab. The activity must contain layout_footer_bar.
     */
    public static void showBeautyGroupTakePhoto(Activity activity, View.OnClickListener onClickListener) {
        View rootView = activity.findViewById(R.id.layout_footer_bar);
        View takePhoto = rootView.findViewById(R.id.layout_beauty_take_photo);
        takePhoto.setVisibility(View.VISIBLE);
        rootView.findViewById(PROPERTY_IDS[2]).setVisibility(View.GONE);
        takePhoto.setOnClickListener(onClickListener);
    }

    public static void hideBeautyGroupTakePhoto(Activity activity) {
        View rootView = activity.findViewById(R.id.layout_footer_bar);
        rootView.findViewById(R.id.layout_beauty_take_photo).setVisibility(View.GONE);
        rootView.findViewById(PROPERTY_IDS[2]).setVisibility(View.VISIBLE);
    }


    /**
     * Acts on the footer view found by init, so init must have found that view first.
     */
    public void setVisibile(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        mRootOfFooterBar.setVisibility(visibility);
    }

    // Simulates a key press on a background thread.
    public static void actionKey(final int keyCode) {
        // Instrumentation's synchronous key methods may not be called on the main thread, so the
        // event is sent from a new thread. Failures, such as a key that cannot be injected, are
        // printed and ignored.
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
