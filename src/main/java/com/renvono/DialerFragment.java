/*
 * Builds the dial screen as one phone-type text field, prefilled from the "phone" argument when
 * one is given; LinphoneActivity creates it for the dialer tab and as its default screen.
 */
package com.renvono;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/** 拨号: shows the number it is handed ("phone"); the calling engine behind it is not part of this project. */
public class DialerFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EditText number = new EditText(getActivity());
		number.setInputType(InputType.TYPE_CLASS_PHONE);
		number.setHint("拨号");
		// Arguments are null when the screen is opened from the tab bar, which passes no bundle.
		if (getArguments() != null) {
			number.setText(getArguments().getString("phone"));
		}
		return number;
	}
}
