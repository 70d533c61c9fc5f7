/*
 * Opens the search tab, types keywords into the keyword field and presses OK on the search button.
 * It then checks the result count line, the result tiles in fl_content, the empty page and which
 * show OK opens. The main field holds the screen that searchTab built, so search may only be
 * called after searchTab.
 */
package cn.ixtanix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.ixtanix.AppTest;
import cn.ixtanix.activity.MainActivity;
import cn.ixtanix.activity.ProjectDetailActivity;
import cn.ixtanix.tv.test.R;

public class SearchFragmentTest extends AppTest {

	MainActivity main;

	void searchTab() {
		main = MainFragmentTest.home();
		assertTrue(main.search_btn.requestFocus());
		pass(1000);
		// The tab hands focus to the keyword field, so a search starts where a remote user would
		// type.
		assertTrue(main.findViewById(R.id.auto_keyword).isFocused());
	}

	/** Types the keyword and presses OK on the search button. */
	ViewGroup search(String keyword) {
		((TextView) main.findViewById(R.id.auto_keyword)).setText(keyword);
		// Only the results matter here, so the intent that ok returns is dropped.
		MainFragmentTest.ok(main, main.findViewById(R.id.btn_search));
		// Every search returns the same container, so a caller can keep it and watch later
		// searches replace its children.
		return (ViewGroup) main.findViewById(R.id.fl_content);
	}

	@Test
	public void keywordListsMatchesAndOkOpensShow() {
		searchTab();
		ViewGroup row = search("星光");
		waitFor(() -> row.getChildCount() == 2);
		assertEquals("共找到2条搜索结果:", ((TextView) main.findViewById(R.id.tv_tip)).getText().toString());
		assertEquals("星光之夜巡回演唱会·北京站", ((TextView) row.getChildAt(0).findViewById(R.id.tv_project)).getText().toString());
		// DPAD_DOWN from the search button moves focus into the first result, as the next
		// assertion proves.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		View first = row.getChildAt(0).findViewById(R.id.ll_focus);
		assertTrue(first.isFocused());
		Intent i = MainFragmentTest.ok(main, first);
		assertEquals(ProjectDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(60001L, i.getLongExtra("projectId", 0));
	}

	@Test
	public void emptyKeywordToastsNoMatchShowsEmptyPageAndNewSearchReplacesResults() {
		searchTab();
		View content = main.findViewById(R.id.ll_content), none = main.findViewById(R.id.tv_null_page);
		ViewGroup row = search("");
		// An empty keyword only shows a toast, and the content area stays hidden.
		assertEquals("请输入需要搜索关键字", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, content.getVisibility());
		search("星光");
		waitFor(() -> row.getChildCount() == 2);
		// A keyword with no match shows the empty page, hides the content and clears the two
		// earlier results, so results never mix across searches.
		search("没有这个演出");
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, content.getVisibility());
		assertEquals(0, row.getChildCount());
		search("雷雨");
		waitFor(() -> none.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(1, row.getChildCount());
		assertEquals("共找到1条搜索结果:", ((TextView) main.findViewById(R.id.tv_tip)).getText().toString());
		assertEquals("话剧《雷雨》", ((TextView) row.getChildAt(0).findViewById(R.id.tv_project)).getText().toString());
	}
}
