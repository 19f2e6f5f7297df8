/*
 * Shows an out-of-band challenge whose outcome is learned after another activity returns. A
 * Boolean intent extra can start the screen as stopped, which defers rendering from onCreate to
 * onResume. onStop and onActivityResult also set stopped. onActivityResult re-renders, resets the
 * shared session and asks the session engine for a status string. If the string matches the second
 * expected value, it submits empty form data.
 */
package com.alrovan.ipworks3ds.sdk.core;

import app.StringDecoder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.challenge.ui.ChallengeSession;
import app.challenge.ui.ChallengeActivity;
import app.challenge.ui.ChallengeRegistry;

import app.license.SslException;

import java.io.Serializable;

public class ClientOutOfBandChallengeListener extends ChallengeActivity implements View.OnClickListener  {
	public boolean stopped;

	@Override
	public void onClick(View v) {
		onFormSubmit("", this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// With no extra, stopped keeps its default false and the challenge renders right away.
		Serializable value = intent.getSerializableExtra(StringDecoder.decodeWithKey(37, ""));
		if (value != null) {
			this.stopped = (Boolean) value;
		}
		if (!this.stopped) {
			renderChallenge(this, this, this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-renders on every resume after a stop, because stopped is never cleared here.
		if (this.stopped) {
			renderChallenge(this, this, this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.stopped = true;
		renderChallenge(this, this, this);
		ChallengeSession session = ChallengeRegistry.instance.getSession();
		// The session is reset before the engine exchange below.
		session.reset();

		// Only result 1 leads to a submission; -1 (no match) and 0 leave the screen waiting.
		int result = -1;
		String resultText = "";
		try {
			resultText = session.engine.exchange(StringDecoder.decode("", 3));
		} catch (SslException ignored) {}
		if(StringDecoder.decode("", -19).equals(resultText)) {
			result = 0;
		}else if(StringDecoder.decode("", 141).equals(resultText)) {
			result = 1;
		}
		if(result == 1) {
			onFormSubmit("", this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		this.stopped = true;
	}

	public boolean isStopped() {
		return this.stopped;
	}

	@Override
	public void onResendClicked(AppCompatActivity activity) {
		startAuthentication(null, activity,true);
	}

	public void onFormSubmit(String formData, AppCompatActivity activity) {
		startAuthentication(formData, activity,false);
	}
}
