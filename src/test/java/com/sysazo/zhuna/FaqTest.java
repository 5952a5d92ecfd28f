/*
 * Opens the main screen, follows its FAQ entry into the category list loaded from the server, and
 * opens the first category's questions. It checks that an answer appears inside the same list only
 * after its question row is clicked.
 */
package com.sysazo.zhuna;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sysazo.zhuna.ui.FaqChildView;
import com.sysazo.zhuna.ui.FaqView;
import com.sysazo.zhuna.ui.ZhunaMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 常见问题：经替代服务器取得分类，分类打开其问题与答案 */
@RunWith(RobolectricTestRunner.class)
public class FaqTest {

	@Before
	public void setUp() throws Exception {
		// Resets App before starting the server, as the other screen tests do, so that the
		// categories come from App.server.
		App.reset();
		App.server();
	}

	@Test
	public void mainScreenFaqListsCategoriesAndTheirQuestions() throws Exception {
		Activity main = App.start(new Intent(App.app(), ZhunaMain.class));
		App.click(main, "常见问题");
		Activity faq = App.awaitNext();
		assertTrue(faq instanceof FaqView);
		ListView categories = (ListView) faq.findViewById(R.id.faq_list);
		String shown = App.rows(categories);
		// Both category names must appear in the list before any category is opened.
		assertTrue(shown, shown.contains("预订问题") && shown.contains("会员与点评"));

		App.clickRow(categories, 0);
		Activity child = App.next();
		assertTrue(child instanceof FaqChildView);
		ListView questions = (ListView) child.findViewById(R.id.faq_list);
		shown = App.rows(questions);
		assertTrue(shown, shown.contains("如何预订酒店？"));
		// Answers stay hidden until their question is clicked.
		assertFalse(shown, shown.contains("选择城市和入住日期后搜索酒店"));
		// Clicking a question expands its answer in place within the same list; no new screen is
		// opened.
		App.clickRow(questions, 0);
		shown = App.rows(questions);
		assertTrue(shown, shown.contains("选择城市和入住日期后搜索酒店"));
	}
}
