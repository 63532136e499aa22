/*
 * Feedback form where the user picks a category from a three-entry combo box and fills in
 * question, name and contact. The commit button validates these, posts them as JSON to the
 * feedback endpoint and logs a click statistic. The server reply goes to the static
 * CommitResponseListener. That listener reaches the live fragment through the static mFragment,
 * which is set in onCreateView and cleared in onDetach, so a reply arriving after detach is
 * ignored. OrderFillingReaderListener is a reader callback that only checks whether parsing
 * succeeded.
 */
package com.tordevan;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.tordevan.base.Debuger;
import com.tordevan.base.network.BaseCommDataParser;
import com.tordevan.base.network.DataParser;
import com.tordevan.base.network.InfoReaderListener;
import com.tordevan.base.network.PageInfoReader;
import com.tordevan.base.network.PostRequestHelper;
import com.tordevan.base.ui.BaseFragment;
import com.tordevan.base.ui.ComboBox;
import com.tordevan.base.ui.InformationBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserSuggestionFragment extends BaseFragment {

	private static UserSuggestionFragment mFragment = null;

	private ComboBox mComboBox = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_suggestion, container,
				false);
		setRootView(v);

		// Set before any request can be sent, because CommitResponseListener has no other way to
		// reach this fragment's activity.
		mFragment = this;

		initUI();

		return v;
	}

	@Override
	public void onStart() {
		
		super.onStart();
	}

	@Override
	public void onDetach() {
		// Cleared here so a late response sees null and skips showing messages against a detached
		// activity.
		mFragment = null;
		super.onDetach();
	}

	private void initUI() {
		View view = mRootView.findViewById(R.id.btn_commit);
		view.setOnClickListener(new CommitOnClickListener());

		initComboBoxData();
	}

	/**
	 * Entry order is function, question, new function; the request carries the selected text
	 * itself, not an index.
	 */
	private void initComboBoxData() {
		List<String> textList = new ArrayList<String>();

		String text = getActivity().getString(R.string.user_suggestion_type_function);
		textList.add(text);

		text = getActivity().getString(R.string.user_suggestion_type_question);
		textList.add(text);

		text = getActivity().getString(R.string.user_suggestion_type_new_function);
		textList.add(text);

		mComboBox = (ComboBox) mRootView.findViewById(R.id.comboBox_type);
		mComboBox.setTextList(textList);
	}

	public static class OrderFillingReaderListener extends InfoReaderListener {

		public OrderFillingReaderListener(PageInfoReader reader,
				DataParser parser) {
			super(reader, parser);
		}

		@Override
		public int updateUIInfo(DataParser parser) {

			// Returns 2 when the parser reports failure, otherwise 0; the JSON is fetched but not
			// used, and an exception while fetching still yields 0.
			int result = 0;
			Debuger.Assert(parser.mInfoStaus == DataParser.InfoStatus_Loaded);

			Debuger.printfLog("OrderFillingReaderListener::updateUIInfo");

			BaseCommDataParser commonParser = (BaseCommDataParser) parser;
			if (!commonParser.isSuccessed()) {
				// 解析失败
				result = 2;

			} else {
				try {

					commonParser.getJsonData();

				} catch (Exception ex) {

					ex.printStackTrace();
				}
			}

			return result;
		}
	}

	public static class CommitResponseListener implements
			Response.Listener<JSONObject> {
		@Override
		public void onResponse(JSONObject response) {
			try {

				if (mFragment != null) {
					BaseCommDataParser baseParser = new BaseCommDataParser();

					// A non-zero parse result means the server reported an error, whose message is
					// shown in a box while the form stays open; zero shows a success toast and
					// then sends a back key, leaving the form.
					if (baseParser.parse(response) != 0) {
						// 服务器异常等提示

						baseParser.getErrorCode();
						String resultMessage = baseParser.getMessage();

						InformationBox.getInstance().showBox(
								mFragment.getActivity(), resultMessage);

					} else {

						// 显示提示信息
						String text = mFragment.getActivity().getString(
								R.string.user_suggestion_commit_success);
						InformationBox.getInstance().Toast(
								mFragment.getActivity(), text);

						FooterBar.actionKey(KeyEvent.KEYCODE_BACK);
					}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}// catch
		}// onResponse
	}

	/**
	 * Fields are checked in the order type, question, name, contact; the first empty one shows its
	 * prompt and aborts, so nothing is posted until all four are non-empty. Whitespace-only text
	 * counts as filled.
	 */
	public class CommitOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View clickedView) {

			String text = mComboBox.getSelectedText();
			
			if (text.length() == 0) {
				text = getActivity().getString(R.string.user_suggestion_type_select_prompt);
				InformationBox.getInstance().showBox(getActivity(), text);
				return;
			}
			
			String feedbackType = text;

			TextView tv = (TextView) mRootView
					.findViewById(R.id.et_questionText);
			text = tv.getText().toString();
			if (text.length() == 0) {

				text = getActivity().getString(R.string.user_suggestion_type_no_content_prompt);
				InformationBox.getInstance().showBox(getActivity(), text);
				return;
			}
			String question = text;

			tv = (TextView) mRootView.findViewById(R.id.et_userName);
			text = tv.getText().toString();
			if (text.length() == 0) {

				text = getActivity().getString(R.string.user_suggestion_name);
				InformationBox.getInstance().showBox(getActivity(), text);
				return;
			}
			String userName = text;

			tv = (TextView) mRootView.findViewById(R.id.et_contact);
			text = tv.getText().toString();
			if (text.length() == 0) {

				text = getActivity().getString(R.string.user_suggestion_contact_prompt);
				InformationBox.getInstance().showBox(getActivity(), text);
				return;
			}
			String contactInfo = text;
			
			// With fixed non-null keys and string values put does not throw here; the catch only
			// satisfies the checked JSONException.
			JSONObject jsonObject = new JSONObject();
			try{
				jsonObject.put("feedbackType", feedbackType);
				jsonObject.put("feedbackContent", question);
				jsonObject.put("userName", userName);
				jsonObject.put("contact", contactInfo);
			}catch(Exception ex){
			}
			
			PostRequestHelper.postJsonInfo(Request.Method.POST, "feedback", new UserSuggestionFragment.CommitResponseListener(),jsonObject);
			
			StatisticsDataHelper.EventClickReportData reportData = new StatisticsDataHelper.EventClickReportData("Click");
			reportData.appendParam("Click", "意见反馈-提交");
			StatisticsDataHelper.getInstance().report(reportData);
		}
	}

}
