/* Stand-in for the maker's platform sign-in screen (not rebuilt): the member id typed in becomes DDMemberManager's
 * logged-in member, DDConstants.ACTION_USER_INFO is broadcast and the screen closes; an empty id does nothing. */
package com.alsavo.commons.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alsavo.baseui.user.DDMemberManager;
import com.alsavo.commons.constants.DDConstants;
import com.zenbefen.android.factory.R;

public class DDLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_login);
		final EditText memberId = (EditText) findViewById(R.id.dd_login_member_id);
		findViewById(R.id.dd_login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = memberId.getText().toString().trim();
				if (id.isEmpty()) {
					return;
				}
				DDMemberManager.login(id);
				sendBroadcast(new Intent(DDConstants.ACTION_USER_INFO));
				finish();
			}
		});
	}
}
