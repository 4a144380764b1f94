/*
 * Shows one sender's conversation from table jmessage as a plain list. Before listing, it marks
 * every message from that sender read, so the chat list's unread count for them drops to zero on
 * its next refresh. While the view exists, the static instance lets other code call querymessage
 * to reload it.
 */
package com.renvono;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvono.tang.db.ChatMessageContent;
import com.renvono.tang.db.Sqlitedatabase;

import java.util.ArrayList;
import java.util.List;

/** The messages of one sender ("phone"), marked read as they are shown. */
public class JChatroomFragment extends Fragment {

	private static JChatroomFragment instance;
	public String phone;
	private ListView list;

	public static JChatroomFragment instance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Throws if the fragment is opened without arguments; JChatsFragment's click always passes
		// a bundle.
		phone = getArguments().getString("phone");
		list = new ListView(getActivity());
		instance = this;
		querymessage();
		return list;
	}

	@Override
	public void onDestroyView() {
		instance = null;
		super.onDestroyView();
	}

	public void querymessage() {
		List<String> rows = new ArrayList<String>();
		Sqlitedatabase db = new Sqlitedatabase(getActivity());
		if (db.isTableExists("jmessage")) {
			ContentValues read = new ContentValues();
			read.put(ChatMessageContent.READ, "1");
			db.update("jmessage", read, ChatMessageContent.FROM + "=?", new String[] { phone });
			Cursor cursor = db.find("SELECT msg_type, title, content FROM jmessage WHERE fromx=? ORDER BY msg_id",
					new String[] { phone });
			while (cursor.moveToNext()) {
				String content = cursor.getString(2);
				// Columns are 0 msg_type, 1 title, 2 content. A "system" row with title T and
				// content C shows as "T\nC"; any other row shows just C.
				rows.add("system".equals(cursor.getString(0)) ? cursor.getString(1) + "\n" + content : content);
			}
			cursor.close();
		}
		db.close();
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}
}
