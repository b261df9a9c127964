/*
 * Shows only the unauthorized screen layout; its previousAction override does nothing.
 */
package org.raldevel.activities;

import android.os.Bundle;

import org.raldevel.R;

public class UnAuthorizedActivity extends NewActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unauthorized);
	}

	@Override
	public void previousAction() {

	}
}
