/*
 * Lists every sender in table jmessage, newest conversation first, each with its unread count and
 * latest message, and totals the unread messages into the static num. senders stays parallel to
 * the rows, so a click maps its position to a sender and opens that chat through LinphoneActivity.
 * The static instance lets other code call setdata to refresh while the view exists.
 */
package com.renvono;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renvono.tang.db.Sqlitedatabase;

import java.util.ArrayList;
import java.util.List;

/** 消息: one row a sender, with the last message and the unread count. */
public class JChatsFragment extends Fragment implements AdapterView.OnItemClickListener {

	private static JChatsFragment instance;
	/** all unread messages, as text */
	public static String num = "0";
	private ListView list;
	private final List<String> senders = new ArrayList<String>();

	public static JChatsFragment instance() {
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		list = new ListView(getActivity());
		list.setOnItemClickListener(this);
		instance = this;
		setdata();
		return list;
	}

	@Override
	public void onDestroyView() {
		instance = null;
		// Resets the total so a stale count isn't read after the list is gone.
		num = "0";
		super.onDestroyView();
	}

	public void setdata() {
		List<String> rows = new ArrayList<String>();
		senders.clear();
		int unread = 0;
		Sqlitedatabase db = new Sqlitedatabase(getActivity());
		if (db.isTableExists("jmessage")) {
			// sum(isread='0') counts unread rows because the comparison yields 1 or 0. With max()
			// in the query, SQLite takes the bare content column from the row holding the max
			// msg_id. Example: ids 3 (unread) and 5 (read) from sender A give "A (1)" with message
			// 5's content.
			Cursor cursor = db.find("SELECT fromx, content, max(msg_id) AS last, sum(isread='0') FROM jmessage"
					+ " GROUP BY fromx ORDER BY last DESC", null);
			while (cursor.moveToNext()) {
				senders.add(cursor.getString(0));
				rows.add(cursor.getString(0) + " (" + cursor.getInt(3) + ")\n" + cursor.getString(1));
				unread += cursor.getInt(3);
			}
			cursor.close();
		}
		db.close();
		num = unread + "";
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("phone", senders.get(position));
		LinphoneActivity.instance().changeCurrentFragment(FragmentsAvailable.CHAT, bundle);
	}
}
