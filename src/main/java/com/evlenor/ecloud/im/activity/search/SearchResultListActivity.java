/*
 * Takes the matching messages and the search keyword from the launching intent. It lists them with
 * an ArrayAdapter whose rows show the subject and the content with the keyword coloured, and opens
 * ChatActivity for the tapped message. The same models list backs both the adapter and the click
 * lookup, so positions line up.
 */
package com.evlenor.ecloud.im.activity.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlenor.ecloud.BaseActivity;
import com.evlenor.ecloud.R;
import com.evlenor.ecloud.im.activity.ChatActivity;
import com.evlenor.ecloud.model.ChatModel;

import java.util.ArrayList;

/**
 * 会话搜索中一个会话有多条匹配记录时，列出每条记录，关键字高亮；点一条进入该会话
 */
public class SearchResultListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	public static final String TAG = "SearchResultListActivity";

	private ArrayList<ChatModel> models;
	private String key;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_search_result_list);
		initHeader();
		hiddenFunctionButton();
		// The "models" extra arrives as a serialized ArrayList. A missing extra becomes an empty
		// list, so the title and adapter still work and simply show nothing.
		models = (ArrayList<ChatModel>) getIntent().getSerializableExtra("models");
		key = getIntent().getStringExtra("key");
		if (models == null) {
			models = new ArrayList<ChatModel>();
		}
		// The title is the first record's subject, or an empty string when there are no records.
		setTopTitle(models.isEmpty() ? "" : models.get(0).getSubject());

		ListView listView = (ListView) findViewById(R.id.search_result_list);
		// ArrayAdapter first writes each model's toString into search_result_content. The getView
		// override then replaces that with the highlighted text and fills in the name field.
		listView.setAdapter(new ArrayAdapter<ChatModel>(this, R.layout.im_search_result_item, R.id.search_result_content, models) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				ChatModel model = getItem(position);
				((TextView) view.findViewById(R.id.search_result_name)).setText(model.getSubject());
				((TextView) view.findViewById(R.id.search_result_content)).setText(highlight(model.getContent()));
				return view;
			}
		});
		listView.setOnItemClickListener(this);
	}

	/**
	 * Returns "" for null content and the plain text when the key is empty or absent. Otherwise
	 * both content and key are HTML-encoded, so markup characters show literally, and every
	 * occurrence is wrapped in a coloured font tag before Html.fromHtml parses the result.
	 * Example: content "a<b a" with key "a" becomes "<font…>a</font>&lt;b <font…>a</font>".
	 */
	private CharSequence highlight(String content) {
		if (content == null) {
			return "";
		}
		if (TextUtils.isEmpty(key) || !content.contains(key)) {
			return content;
		}
		String html = TextUtils.htmlEncode(content).replace(TextUtils.htmlEncode(key),
				"<font color='#1a8cff'>" + TextUtils.htmlEncode(key) + "</font>");
		return Html.fromHtml(html);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ChatModel chatModel = models.get(position);
		Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
		intent.putExtra("subject", chatModel.getSubject());
		intent.putExtra("chatid", chatModel.getChatid());
		intent.putExtra("chattype", chatModel.getChattype());
		// The matched message text goes to ChatActivity along with the chat's id, type and
		// subject.
		intent.putExtra("content", chatModel.getContent());
		startActivity(intent);
	}

	@Override
	protected String getTAG() {
		return TAG;
	}
}
