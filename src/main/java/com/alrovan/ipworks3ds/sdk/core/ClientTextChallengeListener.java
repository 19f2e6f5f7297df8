/*
 * Shows a free-text challenge. onCreate renders it with a TextSubmitListener. On click, the
 * listener reads the EditText that is the first child of challengeDataLayout and submits its text
 * through startAuthentication with the resend flag false. Resend goes through the same call with
 * null data and the flag true.
 */
package com.alrovan.ipworks3ds.sdk.core;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.challenge.ui.ChallengeActivity;

import com.talvarex.R;

/**
 * A Challenge UI for Text type challenges
 **/
public class ClientTextChallengeListener extends ChallengeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		renderChallenge(this, this, new TextSubmitListener(this));
	}

	/**
	 * Assumes the first child of challengeDataLayout is an EditText; any other view type fails the
	 * cast with ClassCastException.
	 */
	public EditText getInputField() {
		return (EditText) ((LinearLayout) findViewById(R.id.challengeDataLayout)).getChildAt(0);
	}

	@Override
	public void onResendClicked(AppCompatActivity activity) {
		startAuthentication(null, activity, true);
	}

	public void onFormSubmit(String formData, AppCompatActivity activity) {
		startAuthentication(formData, activity, false);
	}

	/**
	 * Handles clicking on the submit button for EditText style challenge dialogs
	 **/
	public class TextSubmitListener implements View.OnClickListener {
		public AppCompatActivity activity;

		/**
		 * Initialise the Click Listener
		 * @param activity the activity
		 */
		public TextSubmitListener(AppCompatActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			EditText edit = getInputField();
			// Submits the text as typed, including an empty string when nothing was entered.
			onFormSubmit(edit.getText().toString(), this.activity);
		}
	}
}
