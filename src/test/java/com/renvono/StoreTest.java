/*
 * Checks the main screen's store tab: its grid items start the recharge, balance and about pages,
 * its server-fed "more" items open the dialer with a number or a web page with a url, and an
 * unreachable server gives a toast instead.
 */
package com.renvono;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvono.mine.AboutActivity;
import com.renvono.mine.BalanceActivity;
import com.renvono.setup.SetupActivity;
import com.renvono.tang.set.HttpUtils;

import org.junit.Test;

public class StoreTest extends AppTestBase {

	/**
	 * Signs in through SetupActivity with a saved account, then waits for the grid, which is not
	 * there right after the tab click.
	 */
	private LinphoneActivity openStore() throws Exception {
		savedAccount("13800000030", "secret30");
		start(SetupActivity.class);
		LinphoneActivity main = (LinphoneActivity) startNext();
		main.findViewById(R.id.tab_store).performClick();
		waitFor(() -> main.findViewById(R.id.gv_view) != null);
		return main;
	}

	/** the row item, in the store's "more" list, whose title is title */
	private static View moreItem(LinphoneActivity main, String title) {
		LinearLayout rows = (LinearLayout) main.findViewById(R.id.new_list);
		for (int r = 0; r < rows.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(r);
			for (int i = 0; i < row.getChildCount(); i++) {
				ViewGroup item = (ViewGroup) row.getChildAt(i);
				// An item's title is the second child of its first child group; the method returns
				// null when no item matches, so callers can poll it with waitFor.
				if (((TextView) ((ViewGroup) item.getChildAt(0)).getChildAt(1)).getText().toString().equals(title)) {
					return item;
				}
			}
		}
		return null;
	}

	@Test
	public void storeShowsItemsAndOpensThem() throws Exception {
		LinphoneActivity main = openStore();
		GridView grid = (GridView) main.findViewById(R.id.gv_view);
		String[] titles = { "充值", "话费查询", "设置" };
		Class<?>[] pages = { LoginActivity2.class, BalanceActivity.class, AboutActivity.class };
		for (int i = 0; i < 3; i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			assertEquals(titles[i], ((TextView) item.findViewById(R.id.tv_title)).getText().toString());
			grid.performItemClick(item, i, i);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity its own click started.
			assertEquals(pages[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}

		waitFor(() -> moreItem(main, "资讯") != null);
		moreItem(main, "客服热线").performClick();
		// Tapping the number item swaps the fragment container's content for the dialer.
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof DialerFragment);
		View dialer = main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
		assertEquals("4006001234", ((EditText) ((ViewGroup) dialer).getChildAt(0)).getText().toString());

		// After the dialer, going back to the store tab means waiting again before the 资讯 item can
		// be looked up.
		main.findViewById(R.id.tab_store).performClick();
		waitFor(() -> moreItem(main, "资讯") != null);
		moreItem(main, "资讯").performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals("http://news.example/", web.getStringExtra("url"));
		// The web page is started by hand from the captured intent to check that its WebView loads
		// the url.
		ViewGroup page = (ViewGroup) start(WebViewofguanggao.class, web).findViewById(android.R.id.content);
		assertEquals("http://news.example/", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void failedIconListShowsToast() throws Exception {
		savedAccount("13800000031", "secret31");
		// Nothing is expected to listen on loopback port 1, so the icon list request fails.
		System.setProperty(HttpUtils.SERVER, "http://127.0.0.1:1");
		LinphoneActivity main = start(LinphoneActivity.class);
		main.findViewById(R.id.tab_store).performClick();
		assertEquals("获取图标失败", toast());
	}
}
