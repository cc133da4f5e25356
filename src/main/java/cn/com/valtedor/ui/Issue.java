/*
 * Shows the posting categories as a list of icon-and-title rows and, on a tap, calls
 * replaceContentView with IssueReclassification and a Bundle holding that category's title and id.
 * Titles, ids and icons come from three arrays read at the same position, so their orders and
 * lengths must agree.
 */
package cn.com.valtedor.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.com.valtedor.MApplication;
import cn.com.valtedor.R;
import cn.com.valtedor.ui.issue.IssueReclassification;
import cn.com.valtedor.util.CustomActivityGroup;
import cn.com.valtedor.util.StaticMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 发布：选择分类 */
public class Issue extends CustomActivityGroup implements AdapterView.OnItemClickListener {
	/**
	 * Both are filled in onCreate and read again in onItemClick. Index i of each array describes
	 * the same category.
	 */
	String[] issueArr;
	int[] issueId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.issue);
		StaticMethod.initHead(this, false, false, "发布信息", null, null);
		Resources rs = getResources();
		issueArr = rs.getStringArray(R.array.issue_text_list);
		issueId = rs.getIntArray(R.array.issue_id);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		// The loop runs over the title count, so MApplication.issueDrawbleArr needs at least as
		// many entries, or the lookup throws.
		for (int i = 0; i < issueArr.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", issueArr[i]);
			map.put("image", MApplication.issueDrawbleArr[i]);
			data.add(map);
		}
		// The from keys and to ids pair by position: "image" goes to item_image and "title" goes
		// to item_text.
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.issuelist_item, new String[] { "image", "title" },
				new int[] { R.id.item_image, R.id.item_text });
		ListView list = (ListView) findViewById(R.id.issue_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle b = new Bundle();
		// The row position indexes issueArr and issueId directly, which holds because each row was
		// added in array order.
		b.putString("title", issueArr[position]);
		b.putInt("issueid", issueId[position]);
		replaceContentView(IssueReclassification.class, b);
	}
}
