/*
 * Checks that each of the four tabs on the main screen hosts its own activity with the expected
 * lists. Classify and Issue each show nine categories, Personal shows five rows and a visible
 * login button while logged out, and More shows three lists.
 */
package cn.com.valtedor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.com.valtedor.ui.Classify;
import cn.com.valtedor.ui.Issue;
import cn.com.valtedor.ui.More;
import cn.com.valtedor.ui.Personal;

import org.junit.Test;

public class MainTabTest extends AppTest {

	@Test
	public void eachQuarterOfTheBarShowsItsTab() {
		startMain();

		Activity classify = tab(0);
		assertEquals(Classify.class, classify.getClass());
		ListView categories = (ListView) classify.findViewById(R.id.cla_list);
		// Nine categories with 笔记本 first; FilterTest's openFilter relies on that first row.
		assertEquals(9, categories.getCount());
		assertEquals("笔记本", text(categories.getChildAt(0), R.id.item_text));

		Activity issue = tab(1);
		assertEquals(Issue.class, issue.getClass());
		// Opening tab 1 through tab also makes it the TabHost's current tab.
		assertEquals(1, main.getTabHost().getCurrentTab());
		ListView issueList = (ListView) issue.findViewById(R.id.issue_list);
		assertEquals(9, issueList.getCount());
		assertEquals("笔记本", text(issueList.getChildAt(0), R.id.item_text));

		Activity personal = tab(2);
		assertEquals(Personal.class, personal.getClass());
		assertEquals(5, ((ListView) personal.findViewById(R.id.user_list)).getCount());
		assertEquals("未登录", text(personal.getWindow().getDecorView(), R.id.username));
		assertEquals(View.VISIBLE, personal.findViewById(R.id.function).getVisibility());

		Activity more = tab(3);
		assertEquals(More.class, more.getClass());
		assertEquals(2, ((ListView) more.findViewById(R.id.list1)).getCount());
		assertEquals(2, ((ListView) more.findViewById(R.id.list2)).getCount());
		assertEquals(1, ((ListView) more.findViewById(R.id.list3)).getCount());

		// Going back to index 0 shows Classify again, so switching tabs keeps each tab's activity
		// class.
		assertEquals(Classify.class, tab(0).getClass());
	}
}
