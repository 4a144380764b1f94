/*
 * Column names for table jmessage. JChatsFragment and JChatroomFragment also spell fromx, isread,
 * msg_type, title and content literally in their SQL, so renaming a column means changing both.
 */
package com.renvono.tang.db;

/** The columns of a chat message in table jmessage. */
public class ChatMessageContent {
	public static final String CONTENT_TYPE = "content_type";
	public static final String MSG_TYPE = "msg_type";
	public static final String CONTENT = "content";
	public static final String FROM = "fromx";
	public static final String TIME = "time";
	public static final String READ = "isread";
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String CORVER = "corver";
	public static final String WAY = "way";
}
