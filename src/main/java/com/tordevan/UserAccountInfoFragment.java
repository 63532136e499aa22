/*
 * Shows a user's account as two tabs: the current balance with its change history, and
 * revenue-share amounts with their history. When the fragment is created it reads the starting tab
 * from its arguments. The view setup then wires the tab and detail clicks, selects the starting
 * tab and sends two independent GET requests. Each response fills its own history list in place
 * and sets its summary amounts. One adapter is pointed at whichever list the selected tab owns, so
 * switching tabs only swaps the list reference and never refetches.
 */
package com.tordevan;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.CommStatus;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.ItemViewTypeHelperManager;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.tordevan.base.ui.UnscrollableListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserAccountInfoFragment extends BaseFragment.BaseFragmentWithStatistics {

    public static int SHOW_TYPE_BALANCE = 1;
    public static int SHOW_TYPE_REWARD = 2;

    /**
     * Starting tab taken from the "showType" argument; it falls back to the balance tab only when
     * no arguments bundle exists.
     */
    private int mDefaultShowType = SHOW_TYPE_BALANCE;
    /**
     * Tab currently shown; the tab click guards and the detail link read it, and only
     * changeShowType writes it.
     */
    private int mCurrentShowType = SHOW_TYPE_BALANCE;

    private NewCommonTitleBar mTitleBar;

    //上面两个选择栏
    private View mLayoutBalance;
    private TextView mBalanceText;
    private ImageView mIndicatorBalance;

    private View mLayoutShare;
    private TextView mRevenueShareText;
    private ImageView mIndicatorShare;

    private View mLayoutBalanceContent;
    private TextView mBalanceAmount;

    private View mLayoutRevenueShareContent;
    private TextView mToAccountAmount;
    private TextView mPreShareAmount;

    private TextView mTvDetail;
    private View mLayoutDetail;

    private UnscrollableListView mListView;

    private BalanceOrShareHistoryAdapter mAdapter;

    /**
     * The adapter holds these two lists by reference, so the update methods must clear and refill
     * them in place rather than assign new lists.
     */
    private List<MyBalanceHistoryItem> mBalanceHistory = new ArrayList<MyBalanceHistoryItem>();
    private List<MyBalanceHistoryItem> mRevenueShareHistory = new ArrayList<MyBalanceHistoryItem>();

    /**
     * Inflates the layout and stores it as the root view before initUI, because initUI looks up
     * every child through mRootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user_account_info, container, false);
        setRootView(v);

        initUI();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle!=null){
            // Bundle.getInt returns 0 when the key is absent, and changeShowType(0) matches
            // neither tab. In that case no tab is highlighted and the adapter stays on the balance
            // list it was built with.
            mDefaultShowType = bundle.getInt("showType");
        }
    }

    /**
     * Order matters here: the adapter must exist before changeShowType calls setListData on it.
     * Both requests start only after the views and lists are bound, so their callbacks can write
     * into them.
     */
    private void initUI(){


        mTitleBar = (NewCommonTitleBar) mRootView.findViewById(R.id.title_bar_account_info);

        mLayoutBalance = mRootView.findViewById(R.id.layout_my_balance);
        mBalanceText = (TextView) mRootView.findViewById(R.id.tv_my_balance_text);
        mIndicatorBalance = (ImageView) mRootView.findViewById(R.id.image_indicator_balance);

        mLayoutShare = mRootView.findViewById(R.id.layout_my_revenue_share);
        mRevenueShareText = (TextView) mRootView.findViewById(R.id.tv_revenue_share_text);
        mIndicatorShare = (ImageView) mRootView.findViewById(R.id.image_indicator_share);

        mLayoutBalanceContent = mRootView.findViewById(R.id.layout_balance_content);
        mBalanceAmount = (TextView) mRootView.findViewById(R.id.tv_user_account_total_amount);

        mLayoutRevenueShareContent = mRootView.findViewById(R.id.layout_share_content);
        mToAccountAmount = (TextView) mRootView.findViewById(R.id.tv_to_account_amount);
        mPreShareAmount = (TextView) mRootView.findViewById(R.id.tv_pre_share_amount);

        mTvDetail = (TextView) mRootView.findViewById(R.id.tv_balance_or_share_detail);
        mLayoutDetail = mRootView.findViewById(R.id.layout_balance_or_share_detail);

        mListView = (UnscrollableListView) mRootView.findViewById(R.id.list_balance_or_share);

        // Starts bound to the balance list; changeShowType rebinds it right after if the revenue
        // tab is the default.
        mAdapter = new BalanceOrShareHistoryAdapter(getActivity(), mBalanceHistory);
        mListView.setAdapter(mAdapter);

        initListener();
        changeShowType(mDefaultShowType);

        // The two requests are independent and may finish in either order; each fills only its own
        // list and labels.
        loadData();
        loadRevenueData();

    }

    private void initListener(){

        mLayoutBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-selecting the tab already shown does nothing, which avoids redundant
                // restyling and adapter refreshes.
                if (mCurrentShowType != SHOW_TYPE_BALANCE){
                    changeShowType(SHOW_TYPE_BALANCE);
                }
            }
        });

        mLayoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentShowType != SHOW_TYPE_REWARD){
                    changeShowType(SHOW_TYPE_REWARD);
                }
            }
        });

        mTvDetail.setOnClickListener(new StatisticsDataHelper.OnClickListenerWithStatistics("账户--详细说明") {
            @Override
            public void onClick(View v) {
                // Runs the parent listener's click handling before choosing a page. Then it opens
                // a help page that matches the current tab; any other show type opens nothing.
                super.onClick(v);
                if (mCurrentShowType == SHOW_TYPE_BALANCE){
                    UIHelper.gotoWebViewFragment(getActivity(), "http://act.store.example/web/about/app/balance.html", true);
                }
                else if (mCurrentShowType == SHOW_TYPE_REWARD){
                    UIHelper.gotoWebViewFragment(getActivity(), "http://act.store.example/web/about/app/reward.html", true);
                }
            }
        });
    }

    /**
     * Fetches the balance and its records in one request. The page size of 1000 on page 1 means no
     * further pages are ever requested. It also passes the inherited mDialogLoadingDataView, which
     * the revenue request does not.
     */
    private void loadData(){
        String url = "my/balance?page=1&pageSize=1000";
        PostRequestHelper.postJsonInfo(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The balance endpoint reports success as a boolean "success" flag, while the
                    // revenue endpoint below uses a numeric "apiCode".
                    boolean isSuccess = response.getBoolean("success");
                    if (isSuccess){
                        JSONObject data = response.getJSONObject("data");
                        updateMyBalanceInfo(data);

                    }
                    else {
                        String msg = response.getString("msg");
                        InformationBox.getInstance().Toast(getActivity() , msg);
                    }
                }
                catch (Exception e){
                    // Any missing key or parse error is printed and swallowed, so the screen keeps
                    // whatever it showed before.
                    e.printStackTrace();
                }
            }
        }, null, mDialogLoadingDataView);

    }

    //加载与分享有关的
    private void loadRevenueData(){
        String revenueUrl = "my/recommendations?page=1&pageSize=1000";
        PostRequestHelper.postJsonInfo(Request.Method.GET, revenueUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success only when apiCode equals CommStatus.SUCCESSED; otherwise the
                    // server's "msg" is shown as a toast.
                    int apiCode = response.getInt("apiCode");
                    if (CommStatus.SUCCESSED == apiCode){
                        JSONObject data = response.getJSONObject("data");
                        updateRevenueInfo(data);

                    }
                    else {
                        String msg = response.getString("msg");
                        InformationBox.getInstance().Toast(getActivity() , msg);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, null);
    }

    //更新金额
    private void updateRevenueInfo(JSONObject jsonData){
        // Sets both currency symbols and the received and pending amounts, then rebuilds the
        // revenue history list. An exception partway through leaves the earlier fields updated and
        // the rest unchanged.
        try {

            TextView tvMoneySymbol = (TextView) mRootView.findViewById(R.id.tv_pendingMoneySymbol);
            tvMoneySymbol.setText(CurrencyTypeHelper.getInstance().getMoneySymbol());
            tvMoneySymbol = (TextView) mRootView.findViewById(R.id.tv_receivedMoneySymbol);
            tvMoneySymbol.setText(CurrencyTypeHelper.getInstance().getMoneySymbol());


            String doneBalance = jsonData.getString("doneBalance");
            // The decimal string is turned into integer hundredths before formatting, e.g. "12.5"
            // becomes 1250. The (int) cast limits the amount to the int range.
            doneBalance = Utility.getInstance().getMoneyFormatText((int) Math.round(Double.valueOf(doneBalance) * 100), false);
            mToAccountAmount.setText(doneBalance);

            String waitBalance = jsonData.getString("waitBalance");
            waitBalance = Utility.getInstance().getMoneyFormatText((int) Math.round(Double.valueOf(waitBalance) * 100), false);
            mPreShareAmount.setText(waitBalance);

            JSONArray array = jsonData.getJSONArray("shares");
            // Cleared in place because the adapter may currently hold this exact list object.
            mRevenueShareHistory.clear();

            for (int i = 0; i < array.length() ; i++){
                JSONObject item = array.getJSONObject(i);
                MyBalanceHistoryItem history = new MyBalanceHistoryItem();
                history.mTime = item.getLong("updateTime");
                history.mBrief = item.getString("statusStr");
                history.mValue = item.getInt("money");
                // Only the string "ADD" maps to 1, which the adapter shows as a red "+". Every
                // other type becomes 0 and shows as a green "-".
                history.mType = "ADD".equals(item.getString("type")) ? 1 : 0;
                mRevenueShareHistory.add(history);
            }

            // Refreshes whichever list is bound, even when the balance tab is showing.
            mAdapter.notifyDataSetChanged();

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Sets the currency symbol and the total balance, then rebuilds the balance history from
     * "balanceRecords".
     */
    private void updateMyBalanceInfo(JSONObject jsonData){
        try {
            TextView tvMoneySymbol = (TextView) mRootView.findViewById(R.id.tv_rmb);
            // The balance symbol comes from Utility, while the revenue symbols come from
            // CurrencyTypeHelper.
            tvMoneySymbol.setText(Utility.getInstance().getMoneySymbol());


            String totalBalance = jsonData.getString("balance");
            // Same hundredths conversion as the revenue amounts, e.g. "3.07" becomes 307.
            totalBalance = Utility.getInstance().getMoneyFormatText((int) Math.round(Double.valueOf(totalBalance) * 100), false);
            mBalanceAmount.setText(totalBalance);

            JSONArray array = jsonData.getJSONArray("balanceRecords");

            mBalanceHistory.clear();
            for (int i = 0; i < array.length(); i++){
                JSONObject item = array.getJSONObject(i);
                MyBalanceHistoryItem history = new MyBalanceHistoryItem();
                history.mTime = item.getLong("updateTime");
                history.mBrief = item.getString("changeDesc");
                history.mValue = item.getInt("userMoney");
                // The server's type integer is copied directly; the adapter treats only 1 as a
                // credit and every other value as a debit.
                history.mType = item.getInt("type");
                mBalanceHistory.add(history);
            }

            mAdapter.notifyDataSetChanged();

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Restyles the two tabs as a pair, with the selected one red and bold and the other black and
     * plain. It also shows only the selected content block, sets the detail label and rebinds the
     * adapter. A type other than the two constants changes only mCurrentShowType.
     */
    private void changeShowType(int type){

        mCurrentShowType = type;

        if (type == SHOW_TYPE_BALANCE){

            mBalanceText.setTextColor(getResources().getColor(R.color.text_color_red1));
            mBalanceText.setTypeface(Typeface.DEFAULT_BOLD);

            mLayoutBalanceContent.setVisibility(View.VISIBLE);
            mIndicatorBalance.setVisibility(View.VISIBLE);
            mIndicatorShare.setVisibility(View.GONE);

            mRevenueShareText.setTextColor(getResources().getColor(R.color.style_background_color_black));
            mRevenueShareText.setTypeface(Typeface.DEFAULT);

            mLayoutRevenueShareContent.setVisibility(View.GONE);
            mTvDetail.setText(getString(R.string.my_balance_detail));

            // setListData also notifies the list, so the history redraws immediately.
            mAdapter.setListData(mBalanceHistory);
        }
        else if (type == SHOW_TYPE_REWARD){
            mBalanceText.setTextColor(getResources().getColor(R.color.style_background_color_black));
            mBalanceText.setTypeface(Typeface.DEFAULT);

            mLayoutBalanceContent.setVisibility(View.GONE);
            mIndicatorBalance.setVisibility(View.GONE);
            mIndicatorShare.setVisibility(View.VISIBLE);

            mRevenueShareText.setTextColor(getResources().getColor(R.color.text_color_red1));
            mRevenueShareText.setTypeface(Typeface.DEFAULT_BOLD);

            mLayoutRevenueShareContent.setVisibility(View.VISIBLE);
            mTvDetail.setText(getString(R.string.my_revenue_share_detail));

            mAdapter.setListData(mRevenueShareHistory);
        }
    }


    /**
     * Identifies this screen as "userAccountInfo" to the statistics base class.
     */
    @Override
    public BaseFragment.ReportParam getStatisticalReportParam() {
        BaseFragment.ReportParam param = new BaseFragment.ReportParam();

        param.mName = "userAccountInfo";

        return param;
    }




    /**
     * Renders one history row per item: description, signed amount and timestamp, with alternating
     * row backgrounds. It shows whichever list it currently holds.
     */
    public static class BalanceOrShareHistoryAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private List<MyBalanceHistoryItem> mData;

        public BalanceOrShareHistoryAdapter(Context context, List<MyBalanceHistoryItem> data){
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mData = data;
        }

        /**
         * Replaces the reference rather than copying, so later in-place changes to the list appear
         * after the next notify.
         */
        public void setListData(List<MyBalanceHistoryItem> datas){
            mData = datas;
            notifyDataSetChanged();
        }



        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids are not stable across refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates a row only when no recycled view is supplied, and caches its child views in
            // the tag so reuse skips findViewById.
            if (convertView == null){
                holder = new ViewHolder();

                // Inflated with a null parent, so the row layout's own layout parameters from its
                // root are not applied.
                convertView = mInflater.inflate(R.layout.item_my_balance_or_share, null);

                holder.mDesc = (TextView) convertView.findViewById(R.id.tv_balance_or_share_desc);
                holder.mAmount = (TextView) convertView.findViewById(R.id.tv_balance_or_share_amount);
                holder.mTime = (TextView) convertView.findViewById(R.id.tv_balance_or_share_time);
                holder.mLayout = convertView.findViewById(R.id.layout_item_balance);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            MyBalanceHistoryItem dataInfo = mData.get(position);
            holder.mDesc.setText(dataInfo.mBrief);

            String positionSymbol;

            // 1 means money added; every other value is shown as a deduction.
            if (1 == dataInfo.mType){
                positionSymbol = "+";
            }else{
                positionSymbol = "-";
            }

            // The stored amount is converted by the currency helper and then divided by 100. For
            // example, if the helper returns 1250 for a credit, the text reads "+ 12.50", with a
            // space after the sign.
            double amountValue = CurrencyTypeHelper.getInstance().getCurrentCurrencyPrice(dataInfo.mValue);

            String text = String.format("%s %.2f", positionSymbol, amountValue / 100.0);

            if (1 == dataInfo.mType){
                holder.mAmount.setTextColor(mContext.getResources().getColor(R.color.text_color_red3));
            }else {
                holder.mAmount.setTextColor(mContext.getResources().getColor(R.color.text_color_green3));
            }

            holder.mAmount.setText(text);

            // Even rows are white and odd rows gray, giving a striped list regardless of data
            // type.
            if (position % 2 == 0){
                holder.mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }else{
                holder.mLayout.setBackgroundColor(mContext.getResources().getColor(R.color.style_background_color_gray3));
            }

            // Calendar.getInstance uses the device's default time zone, so the same timestamp can
            // show different clock times on different devices.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dataInfo.mTime);
            // Calendar months start at 0, hence the +1. A time of 5 past 9 in the morning on 3
            // January prints as "YYYY-01-03 09:05:00".
            text = String.format("%d-%02d-%02d %02d:%02d:%02d", calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND));

            holder.mTime.setText(text);
            return convertView;
        }



        /**
         * Caches a row's child views; it is stored as the row view's tag.
         */
        class ViewHolder{
            public TextView mDesc;
            public TextView mAmount;
            public TextView mTime;
            public View mLayout;
        }

    }


    
    /**
     * One row of either history, filled from server JSON by the two update methods.
     */
    public static class MyBalanceHistoryItem extends ItemViewTypeHelperManager.ItemViewData{
        public String mBrief;
        /**
         * Milliseconds since the epoch, passed straight to Calendar.setTimeInMillis.
         */
        public long mTime;
        /**
         * Integer amount in hundredths before currency conversion.
         */
        public int mValue;
        /**
         * 1 for a credit, anything else for a debit.
         */
        public int mType;
    }
}
