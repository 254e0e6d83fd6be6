/*
 * Login callback base: subclasses must handle success, while cancel and failure default to doing
 * nothing.
 */
package com.zenbefen.android.community.constants;

public abstract class ILoginListener {
	public abstract void onLoginSuccess();

	public void onLoginCancel() {

	}

	public void onLoginFailure() {

	}
}
