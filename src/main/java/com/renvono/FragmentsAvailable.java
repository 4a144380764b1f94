/*
 * The screens changeCurrentFragment can show; DIALER has no case of its own there and is served by
 * the default branch.
 */
package com.renvono;

public enum FragmentsAvailable {
	DIALER, CHATLIST, CHAT, STORE
}
