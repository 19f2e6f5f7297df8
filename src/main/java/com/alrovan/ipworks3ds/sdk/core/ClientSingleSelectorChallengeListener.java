package com.alrovan.ipworks3ds.sdk.core;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.StringDecoder;

import app.challenge.ui.NameTable;
import app.challenge.ui.ChallengeActivity;

import com.alrovan.ipworks3ds.sdk.exception.SDKRuntimeException;
import com.talvarex.R;

import app.license.ChallengeSource;

/**
 * A Challenge UI for single select type challenges, or any challenge with a RadioButton
 * group for acceptable options
 **/
public class ClientSingleSelectorChallengeListener extends ChallengeActivity {
	public NameTable challengeData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		renderChallenge(this, this, new SingleSelectClickListener(this));
	}

	/**
	 * Calls ChallengeActivity startAuthentication
	 **/
	@Override
	public void onResendClicked(AppCompatActivity activity) {
		startAuthentication(null, activity,true);
	}

	/**
	 * Handle a form submission
	 * @param formData collected result string
	 */
	public void submit(String formData, AppCompatActivity ui) {
		startAuthentication(formData, ui, false);
	}

	/**
	 * Set the challenge options
	 * @param source the challenge options
	 */
	public void setChallengeData(ChallengeSource source) {
		challengeData = new NameTable(source);
	}

	/**
	 * Get the challenge option keys
	 * @return the challenge option keys
	 */
	public String[] getOptionLabels() {
		return challengeData == null ? new String[0] : challengeData.keys;
	}

	/**
	 * Get the challenge option values
	 * @return the challenge option values
	 */
	public String[] getOptionValues() {
		return challengeData == null ? new String[0] : challengeData.values;
	}

	/**
	 * Handles clicking on the submit button for RadioGroup type dialogs
	 **/
	public class SingleSelectClickListener implements View.OnClickListener {
		public AppCompatActivity activity;

		/**
		 * Initialise the Click Listener object
		 * @param activity the activity the Click Listener was triggered from
		 */
		public SingleSelectClickListener(AppCompatActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			View dataLayout;
			int selectedId = 1;
			String chosenValue = "";

			LinearLayout challengeDataLayout;
			challengeDataLayout = (LinearLayout) ClientSingleSelectorChallengeListener.this.findViewById(R.id.challengeDataLayout);
			dataLayout = challengeDataLayout.getChildAt(0);

			selectedId = ((RadioGroup) dataLayout).getCheckedRadioButtonId();

			int selectedIdx = selectedId - BASE_ID;
			if (selectedIdx >= 0) {
				String labels[] = getOptionLabels();
				if (selectedIdx >= labels.length) {
					throw new SDKRuntimeException(StringDecoder.decodeWithKey(5, ""));
				}
				chosenValue = labels[selectedIdx];
			}
			submit(chosenValue, this.activity);
		}
	}
}
