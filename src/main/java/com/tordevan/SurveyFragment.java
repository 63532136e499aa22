/*
 * Shows a questionnaire fetched from the server as swipeable pages, one child fragment per
 * question, with a row of dots marking the current page and a bottom button that steps forward or
 * submits. onCreateView builds the views and starts the GET request, and a good response is parsed
 * into SurveyQuestionnaire and handed to updateUI, which creates the pages and the adapter. Child
 * pages can toggle the bottom button through the static updateBottom broadcast, which the receiver
 * registered in onCreate passes to updateBottomEnable. On the last page, submitSurvey reads the
 * checked flags from the shared questionnaire objects and posts them.
 */
package com.tordevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.GlobalInfo;
import com.tordevan.base.UIHelper;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.InformationBox;
import com.tordevan.base.ui.NewCommonTitleBar;
import com.yixia.camera.util.DeviceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the loaded questionnaire in mQuestionnaire; mAdapter stays null until a load with at least
 * one question succeeds, and several handlers test it to tell whether pages exist yet.
 */
public class SurveyFragment extends BaseFragment.BaseFragmentWithStatistics implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private SurveyQuestionnaire mQuestionnaire;
    private Button mBottomBtn;
    private ViewPager mViewPager;
    private LinearLayout mDotsLayout;
    private SurveyFragmentAdapter mAdapter;
    private List<View> mDotViews = new ArrayList<View>();
    /**
     * Counts successful loads; its value when an adapter is built sets the high half of that
     * adapter's item ids.
     */
    private int mLoadCount;

    private UpdateBottomReceiver mReceiver;
    /**
     * Action string shared by updateBottom, which sends it, and the filter registered in onCreate.
     */
    public static final String ACTION_UPDATE_BOTTOM_BUTTON = "ACTION_UPDATE_BOTTOM_BUTTON";

    /**
     * Filled by fastjson through these setters from the "questionnaire" object of the load
     * response, so field names must match its JSON keys.
     */
    public static class SurveyQuestionnaire {
        private int id;
        private String name;
        private List<SurveyQuestionWrapper> questions;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public List<SurveyQuestionWrapper> getQuestions() {
            return questions;
        }

        public void setQuestions(List<SurveyQuestionWrapper> questions) {
            this.questions = questions;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Pairs one question with its options; updateUI hands each wrapper to a child fragment, and
     * submitSurvey later reads the options' checked flags from the same list.
     */
    public static class SurveyQuestionWrapper implements Serializable {
        public SurveyQuestionItem getQuestion() {
            return question;
        }

        public void setQuestion(SurveyQuestionItem question) {
            this.question = question;
        }

        private SurveyQuestionItem question;
        private List<SurveyOptionItem> options;

        public List<SurveyOptionItem> getOptions() {
            return options;
        }

        public void setOptions(List<SurveyOptionItem> options) {
            this.options = options;
        }
    }

    /**
     * Only TYPE_DATE is tested in this class: it picks the birthday page in updateUI and sends
     * every option unfiltered in submitSurvey; any other type gets the generic item page.
     */
    public static class SurveyQuestionItem implements Serializable {
        public static final String TYPE_RADIO = "RADIO";
        public static final String TYPE_CHECKBOX = "CHECKBOX";
        public static final String TYPE_DATE = "DATE";

        private int id;
        private int questionnaireId;
        private String title;
        private String realTitle;
        private int status;
        private String typeDesc;
        private String type;
        private int style;

        private int year;
        private int month;
        private int day;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getQuestionnaireId() {
            return questionnaireId;
        }

        public void setQuestionnaireId(int questionnaireId) {
            this.questionnaireId = questionnaireId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getRealTitle() {
            return realTitle;
        }

        public void setRealTitle(String realTitle) {
            this.realTitle = realTitle;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getTypeDesc() {
            return typeDesc;
        }

        public void setTypeDesc(String typeDesc) {
            this.typeDesc = typeDesc;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getStyle() {
            return style;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }
    }

    /**
     * For non-date questions, submitSurvey sends only the options whose checked flag is true.
     */
    public static class SurveyOptionItem implements Serializable {
        private String content;
        private int id;
        private boolean checked;  // use for UI show

        private String icon;
        private int questionnaireId;
        private int sid;
        private int questionId;
        private int status;

        private boolean isEmpty;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getQuestionnaireId() {
            return questionnaireId;
        }

        public void setQuestionnaireId(int questionnaireId) {
            this.questionnaireId = questionnaireId;
        }

        public int getSid() {
            return sid;
        }

        public void setSid(int sid) {
            this.sid = sid;
        }

        public int getQuestionId() {
            return questionId;
        }

        public void setQuestionId(int questionId) {
            this.questionId = questionId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isEmpty() {
            return isEmpty;
        }

        public void setEmpty(boolean empty) {
            isEmpty = empty;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered on the activity here and unregistered in onDestroy, so
        // broadcasts reach it for the whole life of the fragment, not just while it is visible.
        super.onCreate(savedInstanceState);

        mReceiver = new UpdateBottomReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_BOTTOM_BUTTON);
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing the field after unregistering means a second onDestroy pass cannot unregister
        // the same receiver twice.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_survey, container, false);
        // setRootView must run before initUI, which looks up every view through mRootView.
        setRootView(rootView);
        initUI();
        // Loading starts only after initUI, so the pager, dots and button exist when the response
        // arrives.
        loadSurveyData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        View backLayout = mRootView.findViewById(R.id.layout_back);
        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back goes to the previous question when pages exist and the first one is not showing;
        // otherwise it closes the activity. It always reports the event as handled.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            if (mViewPager.getCurrentItem() == 0) {
                getActivity().finish();
            } else {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
            }
        } else {
            getActivity().finish();
        }

        return true;
    }

    private void initUI() {
        NewCommonTitleBar titleBar = (NewCommonTitleBar)mRootView.findViewById(R.id.titleBar);
        titleBar.setRightImageResource(R.drawable.icon_close_black);
        titleBar.setRightText(getString(R.string.popup_advertisement_close));
        titleBar.getRightView().setTextColor(getResources().getColor(R.color.white));
        // The close icon is 26dp high and spans its word, which keeps a 10dp right margin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleBar.getRightImageView().getLayoutParams();
        // dip2px turns dp into pixels for the current screen density before the sizes are applied.
        params.width = GlobalInfo.getInstance().dip2px(26);
        params.height = GlobalInfo.getInstance().dip2px(26);
        ((RelativeLayout.LayoutParams) titleBar.getRightView().getLayoutParams()).setMargins(0, 0, GlobalInfo.getInstance().dip2px(10), 0);
        titleBar.hideDividerLine();
        // The close icon finishes the activity at once, skipping the page-by-page back navigation
        // of onBackPressed.
        titleBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        mDotsLayout = (LinearLayout)mRootView.findViewById(R.id.layout_dots);
        mViewPager = (ViewPager)mRootView.findViewById(R.id.viewpager_survey);
        mBottomBtn = (Button)mRootView.findViewById(R.id.btn_bottom);
        mBottomBtn.setOnClickListener(this);
        mBottomBtn.setText(R.string.next_step);

        mViewPager.addOnPageChangeListener(this);
        // mLoadingDataView is also passed to the GET request in loadSurveyData, tying its loading
        // state to the pager.
        mLoadingDataView.setTarget(mViewPager);
    }

    @Override
    protected void onReload() {
        super.onReload();
        // Reloading runs the same request; a good response builds a new adapter with a higher load
        // count.
        loadSurveyData();
    }

    private void loadSurveyData() {
        // A nonzero result from the parser counts as a server error and its message is toasted; on
        // zero the questionnaire is read from data.questionnaire. Any exception, including one
        // thrown while updateUI builds pages, is caught and printed, and the screen keeps its
        // previous state.
        PostRequestHelper.postJsonInfo(Request.Method.GET, "beauty/user/questionnaire",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            BaseCommDataParser parser = new BaseCommDataParser();
                            if (parser.parse(response) != 0) {
                                InformationBox.getInstance().Toast(getActivity(), parser.getMessage());
                            } else {
                                JSONObject data = response.getJSONObject("data");
                                JSONObject object = data.getJSONObject("questionnaire");
                                mQuestionnaire = JSON.parseObject(object.toString(), SurveyQuestionnaire.class);
                                updateUI();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } , null, mLoadingDataView);
    }

    /**
     * Builds nothing when the questionnaire, its list or its size is missing or zero, so mAdapter
     * stays null and the button handlers ignore clicks.
     */
    private void updateUI() {
        int size;
        if (mQuestionnaire != null &&
                mQuestionnaire.getQuestions() != null && (size = mQuestionnaire.getQuestions().size()) > 0) {
            // Up to three pages on each side of the current one stay attached instead of being
            // destroyed.
            mViewPager.setOffscreenPageLimit(3);
            initDotViews(size);

            List<Fragment> fragments = new ArrayList<Fragment>();
            for (int i = 0; i < mQuestionnaire.getQuestions().size(); i++) {
                // The type string is compared as-is, so a question whose type is not exactly
                // "DATE" gets a SurveyItemFragment.
                if (mQuestionnaire.getQuestions().get(i).getQuestion().getType().equals(SurveyQuestionItem.TYPE_DATE)) {
                    fragments.add(SurveyBirthdayFragment.newInstance(mQuestionnaire.getQuestions().get(i)));
                } else {
                    fragments.add(SurveyItemFragment.newInstance(mQuestionnaire.getQuestions().get(i)));
                }
            }

            // Incremented before the adapter is created, because the adapter's id base is read
            // from this field when it is constructed; the first load therefore uses base 1 << 32.
            mLoadCount++;
            mAdapter = new SurveyFragmentAdapter(getFragmentManager(), fragments);
            mViewPager.setAdapter(mAdapter);
            // Pages start at position 0, so the first dot is marked red right away.
            selectPage(0);
        }
    }

    /**
     * Clears any dots from an earlier load first, so a reload does not stack a second row.
     */
    private void initDotViews(int size) {
        mDotsLayout.removeAllViews();
        mDotViews.clear();
        // Each dot is a 7dp square with 5dp on both sides, giving a 10dp gap between neighbours.
        int len = DeviceUtils.dipToPX(getActivity(), 7);
        int margin = DeviceUtils.dipToPX(getActivity(), 5);
        for (int i = 0; i < size; i++) {
            View view = new View(getActivity());
            view.setBackgroundResource(R.drawable.shape_dot_survey_gray);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(len, len);
            lp.setMargins(margin, 0, margin, 0);
            mDotsLayout.addView(view, lp);
            mDotViews.add(view);
        }
    }

    /**
     * Colours the dot at position red and every other dot gray; a position outside the list leaves
     * all dots gray.
     */
    public void selectPage(int position) {
        for (int i=0 ; i<mDotViews.size(); i++) {
            if (i == position) {
                mDotViews.get(position).setBackgroundResource(R.drawable.shape_dot_survey_red);
            } else {
                mDotViews.get(i).setBackgroundResource(R.drawable.shape_dot_survey_gray);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page changes from a swipe, the bottom button or back navigation all pass through here to
        // move the red dot.
        selectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public ReportParam getStatisticalReportParam() {
        ReportParam param = new ReportParam();
        // Fixed name reported for this screen's statistics.
        param.mName = "surveyFragment";
        return param;
    }

    private class SurveyFragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        /**
         * Built from the outer mLoadCount when the adapter is constructed; the load count fills
         * the upper 32 bits and the position the lower ones.
         */
        private final long mBaseId = ((long) mLoadCount) << 32;

        public SurveyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        public SurveyFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // The fragments list is used directly, so only the two-argument constructor yields a
            // working adapter.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * FragmentPagerAdapter tags its fragments by item id and reuses a fragment it finds under
         * the same tag, so giving each load its own id range stops pages from an earlier adapter
         * being reused. For example, load 2, position 3 gives (2 << 32) | 3 = 0x200000003.
         */
        @Override
        public long getItemId(int position) {
            return mBaseId | position;
        }
    }

    private class UpdateBottomReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the "enable" extra, defaulting to false when it is absent.
            if (intent.getAction().equals(ACTION_UPDATE_BOTTOM_BUTTON)) {
                boolean isEnable = intent.getBooleanExtra("enable", false);
                updateBottomEnable(isEnable);
            }
        }
    }

    /**
     * Sends through the application context; whichever fragment instance has its receiver
     * registered applies the flag.
     */
    public static void updateBottom(Context context, boolean isEnable) {
        Intent intent = new Intent(ACTION_UPDATE_BOTTOM_BUTTON);
        intent.putExtra("enable", isEnable);
        GlobalInfo.getInstance().getApplicationContext().sendBroadcast(intent);
    }

    /**
     * On the last page the button always says commit and stays enabled, whatever the flag; on
     * earlier pages it says next step and follows the flag. Before any pages exist, only the
     * enabled state changes.
     */
    public void updateBottomEnable(boolean isEnable) {
        if (mAdapter != null) {
            if (mViewPager.getCurrentItem() == mAdapter.getCount() - 1) {
                mBottomBtn.setText(R.string.commit);
                mBottomBtn.setEnabled(true);  // always can be commit
            } else {
                mBottomBtn.setText(R.string.next_step);
                mBottomBtn.setEnabled(isEnable);
            }
        } else {
            mBottomBtn.setEnabled(isEnable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bottom:
                // questions not loaded yet
                if (mAdapter == null) {
                    break;
                }
                if (mViewPager.getCurrentItem() == mAdapter.getCount() - 1) {
                    // commit
                    submitSurvey();
                } else {
                    // Advancing fires onPageSelected, which updates the dots.
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds {questionnaireId, answers}, where answers holds one object per question keyed by the
     * question id as a string and mapped to an array of {optionId, content}. For example, radio
     * question 12 with option 40 checked adds {"12":[{"optionId":40,"content":...}]}; a question
     * with nothing checked adds an empty array.
     */
    private void submitSurvey() {
        if (mQuestionnaire != null) {
            try{
                JSONObject reqData = new JSONObject();
                reqData.put("questionnaireId", mQuestionnaire.getId());

                JSONArray answers = new JSONArray();
                for (int i = 0; i < mQuestionnaire.getQuestions().size(); i++) {
                    SurveyQuestionItem question = mQuestionnaire.getQuestions().get(i).getQuestion();
                    List<SurveyOptionItem> options = mQuestionnaire.getQuestions().get(i).getOptions();
                    JSONObject answer = new JSONObject();
                    JSONArray optionsArray = new JSONArray();

                    // get checked option
                    for (int j = 0; j < options.size(); j++) {
                        SurveyOptionItem option = options.get(j);
                        // Date questions send every option with its current content, whether or
                        // not it is checked.
                        if (question.getType().equals(SurveyQuestionItem.TYPE_DATE)) { // save the original
                            JSONObject optionObject = new JSONObject();
                            optionObject.put("optionId", option.getId());
                            optionObject.put("content", option.getContent());
                            optionsArray.put(optionObject);
                        } else {
                            if (option.isChecked()) {
                                JSONObject optionObject = new JSONObject();
                                optionObject.put("optionId", option.getId());
                                optionObject.put("content", option.getContent());
                                optionsArray.put(optionObject);
                            }
                        }
                    }

                    answer.put(String.valueOf(question.getId()), optionsArray);
                    answers.put(answer);
                }

                reqData.put("answers", answers);

                // The dialog is dismissed only in the response listener.
                InformationBox.getInstance().showLoadingDialog(getActivity());
                PostRequestHelper.postJsonInfo(Request.Method.POST, "beauty/user/questionnaire/submit",
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                InformationBox.getInstance().dismissLoadingDialog();
                                try {
                                    BaseCommDataParser dataParser = new BaseCommDataParser();
                                    // On error the toast joins the fixed failure text with the
                                    // response's "msg" field; on success the survey success screen
                                    // opens and this activity closes.
                                    if (dataParser.parse(response) != 0) {
                                        InformationBox.getInstance().Toast(getActivity(), getString(R.string.submit_fail) + response.getString("msg"));
                                    } else {
                                        UIHelper.goToSurveySuccess(getActivity());
                                        getActivity().finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, reqData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
