/*
 * Shows a multi-select challenge and turns the ticked boxes into a reply. onCreate renders the
 * challenge with a MultiSelectClickListener. On submit, that listener walks the CheckBox children
 * of challengeDataLayout and appends the label of each checked box in view order. It then hands
 * the string to startAuthentication through submit. Option labels come from the NameTable that
 * setChallengeData builds. Resend calls startAuthentication with null data and the resend flag
 * set.
 */
package com.alrovan.ipworks3ds.sdk.core;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.StringDecoder;

import app.challenge.ui.ChallengeActivity;
import app.challenge.ui.NameTable;

import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;
import com.talvarex.R;

import app.license.ChallengeSource;

/**
 * A Challenge UI for multi select type challenges
 **/
public class ClientMultiSelectChallengeListener extends ChallengeActivity{
	/**
	 * Stays null until setChallengeData runs, so the getters fall back to empty arrays.
	 */
	public NameTable challengeData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		renderChallenge(this, this, new MultiSelectClickListener(this));
	}

	public void setChallengeData(ChallengeSource source) {
		challengeData = new NameTable(source);
	}

	public String[] getOptionLabels() {
		return challengeData == null ? new String[0] : challengeData.keys;
	}

	public String[] getOptionValues() {
		return challengeData == null ? new String[0]: challengeData.values;
	}

	@Override
	public void onResendClicked(AppCompatActivity activity) {
		startAuthentication(null, activity,true);
	}

	/**
	 * Handle a form submission
	 * @param formData collected result string
	 */
	public void submit(String formData, AppCompatActivity ui) {
		startAuthentication(formData, ui,false);
	}


	/** Handles clicking on the submit button for CheckBox style challenge dialogs **/
	public class MultiSelectClickListener implements View.OnClickListener {
		public AppCompatActivity activity;

		public MultiSelectClickListener(AppCompatActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			String chosenValue = "";
			LinearLayout challengeDataLayout;
			challengeDataLayout = (LinearLayout) ClientMultiSelectChallengeListener.this.findViewById(R.id.challengeDataLayout);
			int inputCount = 1;
			int idx=0;

			inputCount = challengeDataLayout.getChildCount();

			CheckBox chk;
			String labels[] = getOptionLabels();
			// idx counts only CheckBox children, so it is the option position among checkboxes
			// rather than the child index. For example, with children [TextView, CheckBox,
			// CheckBox] and the last one checked, i is 2 but idx is 1, so labels[1] is used.
			for (int i = 0; i < inputCount; i++) {
				View currView = challengeDataLayout.getChildAt(i);
				if(currView instanceof CheckBox) {
					chk = (CheckBox) currView;
					if(chk.isChecked()) {
						if(chosenValue.length() > 0) {
							chosenValue += "";
						}

						// More checkboxes than labels, including any checked box before
						// setChallengeData, ends in SDKRuntimeException rather than an array index
						// error.
						if(labels.length <= idx) {
							throw new SDKRuntimeException(StringDecoder.decode("", 3599));
						}

						chosenValue += labels[idx];
					}
					// Advances for every checkbox, checked or not, to keep idx aligned with the
					// label array.
					++idx;
				}
			}
			submit(chosenValue, this.activity);
		}
	}
}
