/*
 * Drives the app's push handling by broadcasting JPush and GCM intents to its own package, then
 * checks the unread badge, the chat lists, the jmessage table and the activity started. Order
 * matters inside a test: the chat tab is opened before a push meant for JChatsFragment, and a row
 * is clicked before a push meant for JChatroomFragment.
 */
package com.renvono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renvono.gcm.GCMService;
import com.renvono.tang.db.Sqlitedatabase;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushTest extends AppTestBase {

	private void push(String action, String message) {
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, message));
		// The broadcast reaches the receiver through the main looper, so idling runs the receiver,
		// and whatever it posts, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Arguments go in as raw text, so a quote or backslash in one would break the JSON;
	 * content.title is always 通知.
	 */
	private static String message(String type, String from, String content) {
		return "{\"message_type\":\"" + type + "\",\"content_type\":\"text\",\"from\":\"" + from
				+ "\",\"to\":\"13800000020\",\"time\":\"2026-12-16 10:00\",\"content\":{\"desc\":\"" + content
				+ "\",\"title\":\"通知\",\"cover\":\"\",\"url\":\"\"}}";
	}

	/** the fragment's list, inside the frame that support-v4 puts round a fragment's view */
	private static ListView list(Fragment fragment) {
		return (ListView) ((ViewGroup) fragment.getView()).getChildAt(0);
	}

	@Test
	public void customMessageIsStoredAndCounted() {
		LinphoneActivity main = start(LinphoneActivity.class);
		// Renaming the time key drops that field; such a push must store nothing, not even create
		// jmessage, and must leave the badge hidden.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, message("user", "13800000021", "你好").replace("\"time\"", "\"t\""));
		assertFalse(new Sqlitedatabase(app).isTableExists("jmessage"));
		assertEquals(View.GONE, LinphoneActivity.misschat.getVisibility());

		push(JPushInterface.ACTION_MESSAGE_RECEIVED, message("user", "13800000021", "你好"));
		assertEquals(View.VISIBLE, LinphoneActivity.misschat.getVisibility());
		assertEquals("1", LinphoneActivity.misschat.getText().toString());

		main.findViewById(R.id.tab_chat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, message("user", "13800000021", "在吗"));
		assertEquals("2", LinphoneActivity.misschat.getText().toString());
		// The first row holds the sender, the unread count in brackets and, after a newline, the
		// latest text.
		assertEquals("13800000021 (2)\n在吗", list(JChatsFragment.instance()).getAdapter().getItem(0));
	}

	@Test
	public void openChatroomShowsMessagesAndMarksThemRead() {
		LinphoneActivity main = start(LinphoneActivity.class);
		main.findViewById(R.id.tab_chat).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, message("user", "13800000022", "第一条"));
		list(JChatsFragment.instance()).performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();

		push(JPushInterface.ACTION_MESSAGE_RECEIVED, message("system", "13800000022", "第二条"));
		ListView room = list(JChatroomFragment.instance());
		assertEquals("13800000022", JChatroomFragment.instance().phone);
		assertEquals(2, room.getAdapter().getCount());
		assertEquals("第一条", room.getAdapter().getItem(0));
		// A system message shows its title, a newline and its desc, while the user message above
		// showed its desc alone.
		assertEquals("通知\n第二条", room.getAdapter().getItem(1));
		Cursor unread = new Sqlitedatabase(app).find("SELECT count(*) FROM jmessage WHERE isread='0'", null);
		unread.moveToFirst();
		// Both messages, including the one that came in while the room was open, must be marked
		// read.
		assertEquals(0, unread.getInt(0));
		unread.close();
	}

	@Test
	public void openedNotificationStartsMain() {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null);
		assertEquals(LinphoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gcmPushReachesServiceWhichOpensMain() throws Exception {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMService.class.getName(), service.getComponent().getClassName());

		// Robolectric does not run the started service, so it is built here from the captured
		// intent; onMessage then runs on the service's worker thread, which is why the test polls
		// with waitFor rather than idling the main looper.
		Robolectric.buildService(GCMService.class, service).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(LinphoneActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
