/*
 * Handles JPush broadcasts by branching on the intent action. Custom messages are parsed from JSON
 * and stored as unread rows in the jmessage table. Their senders are added to the static misschat
 * list, which then drives three updates: refreshing the chat list, marking messages read in an
 * open chat room, and updating the unread badge on LinphoneActivity. Opening a notification starts
 * LinphoneActivity, and the other actions are only logged. printBundle formats extras for the log,
 * and showNotification posts a status bar notification that opens LinphoneActivity.
 */
package com.renvono.jpushdemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.renvono.JChatroomFragment;
import com.renvono.JChatsFragment;
import com.renvono.LinphoneActivity;
import com.renvono.R;
import com.renvono.tang.db.ChatMessageContent;
import com.renvono.tang.db.Sqlitedatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	 /**
	  * Senders whose messages are not yet marked read. The list is static, so it persists across
	  * broadcasts and receiver instances for the life of the process; a sender is removed once the
	  * matching chat room is open.
	  */
	 public static List<String> misschat = new ArrayList<String>();
	 /**
	  * Set when the current sender is already in misschat, so it is not added twice.
	  */
	 private boolean cunzai = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle runs before the action check, so the extras of every broadcast are logged.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			// The id comes from the extras; the return value of getRegistrationID is not used.
			JPushInterface.getRegistrationID(context);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
					
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			String tablename = "jmessage";
			 Sqlitedatabase chatdb;
			// The database helper is built on the running LinphoneActivity when there is one,
			// otherwise on the receiver's context.
			if (LinphoneActivity.instance()!=null) {
				chatdb = new Sqlitedatabase(LinphoneActivity.instance());
			} else {
				chatdb = new Sqlitedatabase(context);
			}
			
			System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String title = "";
			String cover = "";
			String url = "";
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String msg_type;
            String content_type;
            String content;
            String from;
            String time;
            JSONObject contents;
			// Every field except the system-only ones is required. If the message is not JSON, or
			// content, desc, message_type, content_type, from, time or to is missing, the
			// exception ends the call before anything is stored.
			try {
				JSONObject msg = new JSONObject(message);
				contents = msg.getJSONObject("content");
				msg_type = msg.getString("message_type");
				content_type = msg.getString("content_type");
				content = contents.getString("desc");
				from = msg.getString("from");
				time = msg.getString("time");
		        // Read only so that a message without a to field is rejected.
		        msg.getString("to");
		        // Only system messages carry title, cover and url; for other types they stay empty
		        // strings.
		        if (msg_type.equals("system")) {
		        	title = contents.getString("title");
		        	cover = contents.getString("cover");
		        	url = contents.getString("url");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return ;
			}
            // Creates the table on first use, with msg_id as the autoincrement key and the other
            // column names taken from ChatMessageContent.
            if (!chatdb.isTableExists(tablename)) {
    			String createSql = "CREATE TABLE IF NOT EXISTS "+tablename+"(msg_id integer "+"primary key AUTOINCREMENT,"+
    					ChatMessageContent.CONTENT_TYPE+" VARCHAR,"+ChatMessageContent.MSG_TYPE+" VARCHAR,"+
    					ChatMessageContent.CONTENT+" VARCHAR,"+ChatMessageContent.FROM+" VARCHAR,"+
    					ChatMessageContent.TIME+" VARCHAR,"+ChatMessageContent.READ+" VARCHAR,"+
    					ChatMessageContent.TITLE+" VARCHAR,"+ChatMessageContent.URL+" VARCHAR,"+
    					ChatMessageContent.CORVER+" VARCHAR,"+
    					ChatMessageContent.WAY+" VARCHAR)";
    			if (chatdb.createTable(createSql)) {
    				Log.d("创建表","成功");
    			}			
    		}
    		// Checked again so that a failed create skips the insert instead of writing to a
    		// missing table.
    		if (chatdb.isTableExists(tablename)) {
    			ContentValues values = new ContentValues();
        		values.put(ChatMessageContent.CONTENT_TYPE, content_type);
        		values.put(ChatMessageContent.MSG_TYPE, msg_type);
        		values.put(ChatMessageContent.CONTENT, content);
        		values.put(ChatMessageContent.FROM, from);
        		values.put(ChatMessageContent.TIME, time);
        		// Each new row starts with READ set to "0" and WAY set to "2"; the chat room
        		// branch below can later set READ to "1".
        		values.put(ChatMessageContent.READ, "0");
        		values.put(ChatMessageContent.TITLE, title);
        		values.put(ChatMessageContent.CORVER, cover);
        		values.put(ChatMessageContent.URL, url);
        		values.put(ChatMessageContent.WAY, "2");				
    			// The misschat, fragment and badge updates run only when the insert succeeded.
    			if (chatdb.save(tablename, values)) {
    				if (misschat.size()>0 && misschat!=null) {
    					for (int i = 0; i < misschat.size(); i++) {
    						if (misschat.get(i).equals(from)) {
    							cunzai = true;
    							break;
    						}
    					}
    				}
    				if (!cunzai) {
    					misschat.add(from);
    				}
    				Log.w("插入数据", "成功");
    				// Refresh the conversation list if its fragment currently exists.
    				if (JChatsFragment.instance()!=null) {
    					JChatsFragment.instance().setdata();
    				}
    				// When a chat room is open, its phone is compared with each pending sender. On
    				// a match, that sender's rows are marked read and the sender leaves misschat,
    				// and then the room reloads its messages. So a message from the number shown
    				// in the open room is stored unread and then immediately set to read.
    				if (JChatroomFragment.instance()!=null) {
    					String shownum = JChatroomFragment.instance().phone;
    					if (misschat.size()!=0 && misschat!=null) {
    						for (int i = 0; i < misschat.size(); i++) {
    							if (misschat.get(i).equals(shownum)) {
    								ContentValues contentvalues = new ContentValues();
    								contentvalues.put(ChatMessageContent.READ, "1");
    								// Matches rows whose fromx column equals the sender taken from
    								// misschat.
    								String whereClause = " fromx=?";
    								String[] whereArgs = {misschat.get(i)}; 
    								boolean updated = chatdb.update(tablename, contentvalues, whereClause, whereArgs);
    								misschat.remove(i);
    								if (updated) {
    									Log.w("更新数据库", "成功");
    								}
    							}
    						}
    					}
    					JChatroomFragment.instance().querymessage();
    				}   				
    			}
    			// The badge is shown whenever misschat still holds a sender after the updates
    			// above.
    			if (LinphoneActivity.instance()!=null && misschat!=null && misschat.size()>0) {
        			LinphoneActivity.misschat.setVisibility(View.VISIBLE);
        			// When JChatsFragment.num is "0", the badge text is recomputed from the
        			// database; otherwise the fragment's count is shown as is.
        			if (JChatsFragment.num.equals("0")) {
        				 // count(*) always yields exactly one row, so moveToLast lands on it; with
        				 // three rows whose isread is 0, the badge reads "3".
        				 String findsql2 = "SELECT count(*) as num FROM jmessage WHERE isread=0";
                         Cursor cursor2 = chatdb.find(findsql2, null);
                         cursor2.moveToLast();
                         String num = cursor2.getString(0);
                         LinphoneActivity.misschat.setText(num);
                         cursor2.close();
                         chatdb.close();
					}else {
						LinphoneActivity.misschat.setText(JChatsFragment.num);
					}
    			}
    		}						
				
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			// 打开自定义的Activity
			Intent i = new Intent(context, LinphoneActivity.class);
			// The push extras are forwarded to LinphoneActivity. NEW_TASK is needed because a
			// receiver context is not an activity, and CLEAR_TOP reuses an existing instance by
			// closing the activities above it.
			i.putExtras(bundle);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Connection changes are only logged; false is used when the extra is absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// The notification id is stored as an int and the connection flag as a boolean, so those
		// keys are read with matching getters; every other key is read as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Posts a notification titled with the app label that plays the default sound and opens
	 * LinphoneActivity when tapped. Because the id is always 0, each call replaces the previous
	 * notification.
	 */
	private void showNotification(Context context, String msg) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(R.drawable.icon, "mitong", System.currentTimeMillis());
		// Ongoing keeps it from being swiped away, while auto cancel removes it once tapped.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_SOUND;
		CharSequence contentTitle = "mitong";
		CharSequence contentText = msg;
		Intent notificationIntent = new Intent(context, LinphoneActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context,	0, notificationIntent, 0);
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
		notificationManager.notify(0, notification);

	}
}
