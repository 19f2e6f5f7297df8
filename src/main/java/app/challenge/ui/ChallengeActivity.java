/*
 * Base screen for a card-payment challenge: it builds the form from the session's data and runs
 * submission and cancellation. renderChallenge inflates the layout and fills in the header, text,
 * label and warning image. It adds input widgets chosen by ChallengeState (text box, radio group,
 * checkboxes or out-of-band text), the buttons, a whitelist checkbox and two collapsible info
 * sections; the submit listener comes from the caller. startAuthentication hands work to an
 * AuthThread, and finishChallenge (back or toolbar cancel) runs its own worker thread. Both paths
 * call the static submitChallenge, which turns an SslException into a timeout, protocol-error or
 * runtime-error callback. Worker threads never touch progressDialog directly; they post to
 * progressDialogDismissHandler.
 */
package app.challenge.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.StringDecoder;
import app.license.SslException;

import com.alrovan.ipworks3ds.sdk.core.ClientMultiSelectChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientOutOfBandChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.ClientSingleSelectorChallengeListener;
import com.alrovan.ipworks3ds.sdk.core.SDKToolbarLayout;
import com.alrovan.ipworks3ds.sdk.customization.ButtonCustomization;
import com.alrovan.ipworks3ds.sdk.customization.LabelCustomization;
import com.alrovan.ipworks3ds.sdk.customization.UiCustomization;
import com.talvarex.R;

import java.util.HashMap;
import java.util.Map;

public class ChallengeActivity extends AppCompatActivity {
    // Reusable LayoutParams for views that should wrap their content.
    public static LinearLayout.LayoutParams WRAP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Base ID used to create IDs for radio buttons.
    public static int BASE_ID = 5000;
    // Cache of images that have already been loaded.
    public static Map<String, Bitmap> previewImages = new HashMap<>();
    /**
     * If the decoded key is empty, the platform line separator is used. Otherwise it uses the
     * system property named by that key; expandPlaceholders puts this value into the text.
     */
    public static final String newLine = StringDecoder.decode("",6).isEmpty() ? System.lineSeparator() : System.getProperty(StringDecoder.decode("",6));

    // Progress dialog shown when submitting or cancelling a challenge.
    public LoadingDialog progressDialog;
    /**
     * Cleared before submission or cancellation, so finishing the activity on purpose does not
     * show the "moved to background" toast.
     */
    public boolean showToast = true;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * dismissal runs there even when a worker thread sends the message.
     */
    public Handler progressDialogDismissHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if ( null != progressDialog) {
                // Dismiss only if the dialog is still showing.
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    }
                    catch (Exception e) {
                        // Ignore failures to dismiss the dialog.
                    }
                }

                // Cleared whether or not the dialog was showing, so a second dismiss message does
                // nothing.
                progressDialog = null;
            }
        }
    };

    @Override
    public void onPause() {
        if ( showToast) {
            // Show a toast if app is sent into the background.
            final Context context = ChallengeRegistry.instance.context;
            // An empty string resource turns the toast off.
            String appDetail = context.getResources().getString(R.string.app_moved_to_background);
            if (appDetail.length() > 0) {
                Toast.makeText(this, appDetail, Toast.LENGTH_LONG).show();
            }
        }

        super.onPause();
    }

    /**
     * Called from worker threads. It returns true when there is no engine or the request succeeds,
     * and false after any SslException has been reported. It assumes the registry has a session.
     */
    public static boolean submitChallenge(Handler errorHandler) {
        final ChallengeSession challengeSession = ChallengeRegistry.instance.getSession();
        try {
            if ( null != challengeSession.engine) {
                challengeSession.engine.sendRequest();
            }
        }
        catch (final SslException sslExc) {
            // Log the error.
            ChallengeRegistry.instance.logEvent(StringDecoder.describeError(sslExc));

            // Dismiss the progress dialog.
            if ( null != errorHandler) {
                // Sending message 0 makes the handler dismiss the dialog on its own thread.
                errorHandler.sendEmptyMessage(0);
            }

            // Notify the caller of the error using the status receiver.
            final SafeChallengeStatusReceiver errorReceiver = ChallengeRegistry.instance.getErrorReporter();
            if (null == errorReceiver) {
                // With no receiver, the error is only logged.
                return false;
            }
            // Codes above 1000 take the timeout or protocol-error path; all others are reported as
            // runtime errors.
            if( sslExc.errorCode > 1000) {
                // Defaults to 1, so a failed command or a non-numeric reply never counts as a
                // timeout. Example: code 1402 with reply "0" calls timedout; with reply "2" a
                // protocol error is built.
                int retryInt = 1;
                try {
                    retryInt = Integer.parseInt(challengeSession.sendCommand(StringDecoder.decodeIndexed(153, "")));
                }
                catch (SslException | NumberFormatException parseException) {
                    // Nothing to do here, just eat the exception and proceed with default value.
                }
                if (retryInt <= 0 && sslExc.errorCode == 1402) {
                    errorReceiver.timedout();
                }
                else {
                    String errrorCode = "";
                    String errorDescription = "";
                    String errorDetail = "";

                    // Each value is read only if the previous ones could be read.
                    try {
                        errrorCode = challengeSession.sendCommand(StringDecoder.decodeIndexed(248, ""));
                        errorDescription = challengeSession.sendCommand(StringDecoder.decodeIndexed(24, ""));
                        errorDetail = challengeSession.sendCommand(StringDecoder.decodeIndexed(3, ""));
                    }
                    catch (SslException e) {
                        // Nothing to do here, just eat the exception and proceed with default values.
                    }

                    // With no code from the session, the exception's own number is used (for
                    // example "1402"), and its description is appended to the detail.
                    if (errrorCode.length() == 0) {
                        // Build an error code from the exception.
                        StringBuilder sb = new StringBuilder()
                                .append("")
                                .append(sslExc.errorCode);

                        errrorCode = sb.toString();
                        sb = new StringBuilder();
                        errorDetail = sb.append(errorDetail).append(StringDecoder.describeError(sslExc)).toString();
                    }

                    // The transaction ID goes into both the inner ErrorInfo and the
                    // ProtocolErrorInfo around it.
                    final ErrorInfo errorInfo = new ErrorInfo(challengeSession.getThreeDsServerTransId(), errrorCode, errorDescription, errorDetail);
                    errorReceiver.protocolError(new ProtocolErrorInfo(challengeSession.getThreeDsServerTransId(), errorInfo));
                }
            }
            else {
                // Codes of 1000 or less go to the runtime-error callback.
                final RuntimeErrorInfo certHolder = new RuntimeErrorInfo(sslExc);
                errorReceiver.runtimeError(certHolder);
            }
            return false;
        }
        return true;
    }

    /**
     * Replaces every occurrence of the decoded token with newLine. text must not be null, since
     * replace is called on it.
     */
    public static String expandPlaceholders(String text) {
        return text.replace(StringDecoder.decodeIndexed(71, ""), newLine);
    }

    /**
     * Static bridge so the toggle listeners can set the section icon through the activity.
     */
    public static void toggleSectionIcon(ChallengeActivity activity, TextView textView, Drawable drawable, int drawablePosition) {
        activity.setCompoundIcon(textView, drawable, drawablePosition);
    }

    /**
     * Safe to call from any thread, because it only posts to the handler.
     */
    public static void dismissDialog(ChallengeActivity activity) {
        activity.progressDialogDismissHandler.sendEmptyMessage(0);
    }

    @Override
    public void onBackPressed() {
        AppCompatActivity appCompatActivity = (AppCompatActivity) this;

        // Back is treated as cancelling the challenge.
        finishChallenge(appCompatActivity);
    }

    public void bindCancelButton(AppCompatActivity appCompatActivity) {
        // Bind the cancel button in Toolbar.
        final TextView cancel = (TextView) SDKToolbarLayout.getCancelButton();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishChallenge((AppCompatActivity) appCompatActivity);
            }
        });
    }

    /**
     * HTML challenges return before any layout is set. Any exception (including a failed cast or
     * missing options) goes to the runtime-error callback, and the screen may be left partly
     * built.
     */
    public void renderChallenge(final AppCompatActivity appCompatActivity, final Context context, View.OnClickListener buttonClickListener) {
        String infoHeaderText;
        String infoText;
        String selectInfoLabel;
        String warningText;
        String psImageUrlValue;
        String isImageUrlValue;
        ChallengeState state;

        try {
            final ChallengeSession challengeSession = ChallengeRegistry.instance.getSession();
            state = StateProvider.getCurrentState();
            if ( state == ChallengeState.HTML) {
                return;
            }

            final UiCustomization challengeUiCustomization = ChallengeRegistry.instance.getUiCustomization();
            final LabelCustomization challengeLabelCustomization = challengeUiCustomization.getLabelCustomization();

            // Disable screenshots of this activity.
            appCompatActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

            // Must come before every findViewById below, which would otherwise return null.
            appCompatActivity.setContentView(R.layout.activity_nsoftwaresdk_listener);

            // Initialize the toolbar layout.
            StringDecoder.applyToolbar(appCompatActivity.getWindow(), appCompatActivity.getIntent());

            bindCancelButton(appCompatActivity);

            final String background = challengeUiCustomization.getBackground();
            // The labeled block lets an unparsable color skip the background without nesting
            // another if.
            backgroundColor:
            if (null != background) {
                final Integer challengeBackgroundColor = StringDecoder.parseColor(background);
                if (null == challengeBackgroundColor) {
                    break backgroundColor;
                }

                final View rootLayout = appCompatActivity.findViewById(R.id.checkoutView);
                rootLayout.setBackgroundColor(challengeBackgroundColor);
            }

            // Set the Payment System image if we have a URL for it.
            psImageUrlValue = challengeSession.getPsImageUrl();
            final ImageView psImage = (ImageView) appCompatActivity.findViewById(R.id.psImage);
            // The URL getters must return non-null values; an empty URL leaves the image view
            // untouched.
            if (psImageUrlValue.length() > 0) {
                final BitmapLoadTask psTask = new BitmapLoadTask(psImage, previewImages);
                psTask.execute(psImageUrlValue);
            }

            // Set the Issuer image if we have a URL for it.
            isImageUrlValue = challengeSession.getIssuerImageUrl();
            final ImageView isImage = (ImageView) appCompatActivity.findViewById(R.id.issuerImage);
            if (isImageUrlValue.length() > 0) {
                final BitmapLoadTask isTask = new BitmapLoadTask(isImage, previewImages);
                isTask.execute(isImageUrlValue);
            }

            // Set the Information Header.
            LinearLayout innerLayout = (LinearLayout) appCompatActivity.findViewById(R.id.challengeLayout);
            infoHeaderText = challengeSession.getChallengeInfoHeader();
            TextView infoHeaderView = (TextView) innerLayout.findViewById(R.id.infoHeader);
            infoHeaderView.setText(infoHeaderText);
            StringDecoder.applyHeadingCustomization(challengeLabelCustomization, infoHeaderView);

            // Set the Information Text.
            LinearLayout promptLayout = (LinearLayout) appCompatActivity.findViewById(R.id.infoTextLayout);
            TextView infoTextView = (TextView) promptLayout.findViewById(R.id.infoText);
            infoText = challengeSession.getChallengeInfoText();

            infoText = expandPlaceholders(infoText);
            infoTextView.setText(infoText);
            StringDecoder.applyLabelCustomization(challengeLabelCustomization, infoTextView, UiCustomization.LabelType.INFO_TEXT);

            // Remove the warning image unless the warning indicator is set (Y).
            warningText = challengeSession.getWarningIndicator();
            // Anything other than exactly "Y" removes the warning image.
            if (!warningText.equals("Y")) {
                promptLayout.removeView((ImageView) appCompatActivity.findViewById(R.id.warningImage));
            }

            // Set the Information Label.
            TextView infoLabel = (TextView) innerLayout.findViewById(R.id.infoLabel);
            selectInfoLabel = challengeSession.getChallengeInfoLabel();

            // Only this label is null-checked; an empty or null label removes the view.
            if (null != selectInfoLabel && selectInfoLabel.length() != 0) {
                selectInfoLabel = expandPlaceholders(selectInfoLabel);
                infoLabel.setText(selectInfoLabel);
                StringDecoder.applyLabelCustomization(challengeLabelCustomization, infoLabel, UiCustomization.LabelType.INFO_LABEL);
            } else {
                innerLayout.removeView(infoLabel);
            }

            // Set up the data entry layout according to challenge state.
            final LinearLayout dataLayout = (LinearLayout) appCompatActivity.findViewById(R.id.challengeDataLayout);

            if (state == ChallengeState.TEXT) {
                // The field is created in code with no ID and starts empty on one line; its left
                // padding is fixed at 20.
                final EditText challengeDataEntry = new EditText(context);

                challengeDataEntry.setText("");
                challengeDataEntry.setMaxLines(1);
                challengeDataEntry.setSingleLine();
                challengeDataEntry.setPadding(20, challengeDataEntry.getPaddingTop(), challengeDataEntry.getPaddingRight(), challengeDataEntry.getPaddingBottom());
                challengeDataEntry.setBackground(ContextCompat.getDrawable(context,R.drawable.edittext_background));
                challengeDataEntry.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));

                StringDecoder.applyTextBoxCustomization( challengeUiCustomization.getTextBoxCustomization(),
                        challengeDataEntry);

                dataLayout.addView(challengeDataEntry);
            } else if (state == ChallengeState.SINGLE_SELECT) {
                // In this state the activity must implement the single-select listener; otherwise
                // the ClassCastException is reported by the catch below.
                final ClientSingleSelectorChallengeListener client = (ClientSingleSelectorChallengeListener) appCompatActivity;
                client.setChallengeData(challengeSession.getChallengeSelectInfo());

                final String[] clientChallengeOptions = client.getOptionValues();

                // A null options array stops rendering with a runtime error; an empty array gives
                // an empty radio group.
                if (clientChallengeOptions == null) {
                    throw new RuntimeException(StringDecoder.decode("",3));
                }

                final RadioGroup rg = new RadioGroup(context);
                rg.setLayoutParams(WRAP);

                final Integer uiBackgroundColor = StringDecoder.parseColor(challengeLabelCustomization.getBackgroundColor(UiCustomization.LabelType.SELECTION_LIST));
                if(null != uiBackgroundColor) {
                    dataLayout.setBackgroundColor(uiBackgroundColor);
                }

                for (int i = 0; i < clientChallengeOptions.length; i++) {
                    final RadioButton rb = new RadioButton(context);
                    rb.setLayoutParams(WRAP);

                    rb.setText(clientChallengeOptions[i]);
                    rb.setId(BASE_ID + i);
                    StringDecoder.applyLabelCustomization(challengeLabelCustomization, rb, UiCustomization.LabelType.SELECTION_LIST);
                    rg.addView(rb);
                }
                dataLayout.addView(rg);
            } else if (state == ChallengeState.MULTI_SELECT) {
                final ClientMultiSelectChallengeListener client = (ClientMultiSelectChallengeListener) appCompatActivity;
                client.setChallengeData(challengeSession.getChallengeSelectInfo());

                final String[] clientChallengeOptions = client.getOptionValues();
                if (clientChallengeOptions == null) {
                    throw new RuntimeException(StringDecoder.decode("",22));
                }

                // The checkboxes get no IDs and are reached only through dataLayout.
                final CheckBox[] checkboxes = new CheckBox[clientChallengeOptions.length];
                for (int i = 0; i < clientChallengeOptions.length; i++) {
                    checkboxes[i] = new CheckBox(context);
                    checkboxes[i].setLayoutParams(WRAP);

                    checkboxes[i].setText(clientChallengeOptions[i]);
                    StringDecoder.applyLabelCustomization(challengeLabelCustomization, checkboxes[i], UiCustomization.LabelType.SELECTION_LIST);
                    dataLayout.addView(checkboxes[i]);
                }

                final Integer uiBackgroundColor = StringDecoder.parseColor(challengeLabelCustomization.getBackgroundColor(UiCustomization.LabelType.SELECTION_LIST));
                if(null != uiBackgroundColor) {
                    dataLayout.setBackgroundColor(uiBackgroundColor);
                }
            } else if (state == ChallengeState.OOB) {
                // Out-of-band
                final ClientOutOfBandChallengeListener client = (ClientOutOfBandChallengeListener) appCompatActivity;
                // The out-of-band text replaces the info text only when the client is stopped and
                // the text is non-empty.
                if(client.isStopped() && challengeSession.getOobInfoText().length() > 0) {
                    infoTextView.setText(expandPlaceholders(challengeSession.getOobInfoText()));

                    // Remove the warning image.
                    if (promptLayout.findViewById(R.id.warningImage) != null) {
                        promptLayout.removeView((ImageView) appCompatActivity.findViewById(R.id.warningImage));
                    }
                }
            }

            // Set UI for buttons.
            Button submit = (Button) innerLayout.findViewById(R.id.submit);
            // Out-of-band screens label the submit button "continue" and style it as CONTINUE; all
            // others use the SUBMIT style.
            if (state == ChallengeState.OOB) {
                submit.setText(challengeSession.getOobContinueLabel());

                // Customize submit button according to its type
                StringDecoder.applyButtonCustomization(challengeUiCustomization.getButtonCustomization(UiCustomization.ButtonType.CONTINUE), submit);
            } else {
                submit.setText(challengeSession.getSubmitAuthenticationLabel());

                // Customize submit button according to its type
                StringDecoder.applyButtonCustomization(challengeUiCustomization.getButtonCustomization(UiCustomization.ButtonType.SUBMIT), submit);
            }
            submit.setOnClickListener(buttonClickListener);

            // Assign a click listener to the resend button.
            Button resend = (Button) innerLayout.findViewById(R.id.resend);
            String resendText = challengeSession.getResendInformationLabel();

            // Show the resend button for challenge data entry only.
            if (state == ChallengeState.TEXT && resendText.length() > 0) {
                resend.setText(resendText);

                if(isLandscape()) {
                    ((ViewGroup.MarginLayoutParams) resend.getLayoutParams()).leftMargin += 20;
                    ((ViewGroup.MarginLayoutParams) submit.getLayoutParams()).rightMargin += 20;
                }
            } else {
                // Remove the resend button.
                LinearLayout linearLayout = (LinearLayout) appCompatActivity.findViewById(R.id.content_submit_buttons);
                linearLayout.removeView(resend);
            }

            resend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onResendClicked(appCompatActivity);
                }
            });

            ButtonCustomization customization = challengeUiCustomization.getButtonCustomization(UiCustomization.ButtonType.RESEND);
            StringDecoder.applyButtonCustomization(customization, resend);

            // Show the whitelist checkbox if enabled.
            CheckBox whiteList = (CheckBox) innerLayout.findViewById(R.id.addWhitelist);
            if (challengeSession.getWhitelistingInfoText().length() > 0) {
                whiteList.setText(challengeSession.getWhitelistingInfoText());

                // Implement on-change listener for the checkbox.
                whiteList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            // The checkbox does nothing without an engine, and engine failures are
                            // only printed.
                            if (null != challengeSession.engine) {
                                challengeSession.engine.setWhitelisted(isChecked);
                            }
                        }
                        catch (final SslException sslExc) {
                            // Don't need to do anything here, simply log the exception and move on.
                            sslExc.printStackTrace();
                        }
                    }
                });

                StringDecoder.applyLabelCustomization(challengeLabelCustomization, whiteList, UiCustomization.LabelType.WHITELIST);
            } else {
                innerLayout.removeView(whiteList);
            }

            // Set the Why Information fields.
            LinearLayout whyInfoLayout = (LinearLayout)appCompatActivity.findViewById(R.id.whyInfoLayout);
            TextView whyInfoLabel = (TextView)whyInfoLayout.findViewById(R.id.whyInfoLabel);
            TextView whyInfoText = (TextView)whyInfoLayout.findViewById(R.id.whyInfoText);

            // 1 puts the icon on the left and 0 on the right; any other value shows no icon (see
            // setCompoundIcon).
            int iconPosition = challengeUiCustomization.getInformationZoneIconPosition();

            // Set collapsed and expanded Drawable objects to be used for different states of information zone.
            Resources res = context.getResources();
            Drawable collapseSectionIndicator = res.getDrawable(R.drawable.ipworks3ds_collapse_section_indicator);
            Resources res2 = context.getResources();
            Drawable expandSectionIndicator = res2.getDrawable(R.drawable.ipworks3ds_expand_section_indicator);

            // 30 by 30 is used when a drawable is not a bitmap. setCompoundDrawables draws with
            // the bounds already set, so setBounds below is required.
            int collapseSectionIndicatorWidth = 30;
            int collapseSectionIndicatorHeight = 30;
            int expandSectionIndicatorWidth = 30;
            int expandSectionIndicatorHeight = 30;

            if (collapseSectionIndicator instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) collapseSectionIndicator).getBitmap();
                collapseSectionIndicatorWidth = bitmap.getWidth();
                collapseSectionIndicatorHeight = bitmap.getHeight();
            }

            if (expandSectionIndicator instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) expandSectionIndicator).getBitmap();
                expandSectionIndicatorWidth = bitmap.getWidth();
                expandSectionIndicatorHeight = bitmap.getHeight();
            }

            collapseSectionIndicator.setBounds(0, 0, collapseSectionIndicatorWidth, collapseSectionIndicatorHeight);
            expandSectionIndicator.setBounds(0, 0, expandSectionIndicatorWidth, expandSectionIndicatorHeight);

            // The section starts hidden with the collapse indicator. The listener swaps in the
            // expand indicator when it opens the section.
            if (challengeSession.getWhyInfoLabel().length() > 0) {
                toggleSectionIcon(this, whyInfoLabel, collapseSectionIndicator, iconPosition);
                whyInfoLabel.setText(challengeSession.getWhyInfoLabel());
                whyInfoLabel.setOnClickListener(new SectionToggleListener(this, whyInfoText, whyInfoLabel, collapseSectionIndicator, iconPosition, expandSectionIndicator));
                whyInfoText.setText(expandPlaceholders(challengeSession.getWhyInfoText()));
                whyInfoText.setVisibility(View.GONE);
            } else {
                whyInfoLayout.removeView(whyInfoLabel);
                whyInfoLayout.removeView(whyInfoText);
            }

            // Set the expandable info fields.
            TextView expandInfoLabel = (TextView)whyInfoLayout.findViewById(R.id.expandableInfoLabel);
            TextView expandInfoText = (TextView)whyInfoLayout.findViewById(R.id.expandableInfoText);
            // Vertical centering and 20-pixel icon padding are applied to both labels only when
            // the expandable section exists.
            if (challengeSession.getExpandInfoLabel().length() > 0) {
                toggleSectionIcon(this, expandInfoLabel, collapseSectionIndicator, iconPosition);
                expandInfoLabel.setText(challengeSession.getExpandInfoLabel());
                expandInfoLabel.setOnClickListener(new ExpandToggleListener(this, expandInfoText, expandInfoLabel, collapseSectionIndicator, iconPosition, expandSectionIndicator));
                expandInfoText.setText(expandPlaceholders(challengeSession.getExpandInfoText()));
                expandInfoText.setVisibility(View.GONE);
                whyInfoLabel.setGravity(Gravity.CENTER_VERTICAL);
                expandInfoLabel.setGravity(Gravity.CENTER_VERTICAL);
                whyInfoLabel.setCompoundDrawablePadding(20);
                expandInfoLabel.setCompoundDrawablePadding(20);
            } else {
                whyInfoLayout.removeView(expandInfoLabel);
                whyInfoLayout.removeView(expandInfoText);
            }

            StringDecoder.applyLabelCustomization(challengeLabelCustomization, whyInfoLabel, UiCustomization.LabelType.WHY_INFO);
            StringDecoder.applyLabelCustomization(challengeLabelCustomization, whyInfoText, UiCustomization.LabelType.WHY_INFO_TEXT);
            StringDecoder.applyLabelCustomization(challengeLabelCustomization, expandInfoLabel, UiCustomization.LabelType.EXPANDABLE_INFO);
            StringDecoder.applyLabelCustomization(challengeLabelCustomization, expandInfoText, UiCustomization.LabelType.EXPANDABLE_INFO_TEXT);

            // Hide the Soft Keyboard on first display.
            appCompatActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception ex) {
            // Reports with the exception's description; the partly built screen stays up.
            final SafeChallengeStatusReceiver errorReceiver = ChallengeRegistry.instance.getErrorReporter();
            errorReceiver.runtimeError(new RuntimeErrorInfo(StringDecoder.decode("",9), StringDecoder.describeError(ex)));
        }
    }

    /**
     * Runs on the UI thread. The dialog is shown before the thread starts, so the thread's dismiss
     * messages always find it; the buttons are disabled first to block a second submit.
     */
    public void startAuthentication(final String dataEntryValue, final AppCompatActivity appCompatActivity, final boolean isHtmlPost) {
        final ChallengeSession challengeSession = ChallengeRegistry.instance.getSession();
        showToast = false;
        disableButtons(appCompatActivity);
        showProgressDialog(appCompatActivity);

        final AuthThread authThread = new AuthThread(this, challengeSession, isHtmlPost, dataEntryValue, appCompatActivity);
        authThread.start();
    }

    /**
     * Cancels the challenge: shows the progress dialog, submits the cancellation off the main thread,
     * notifies the caller and finishes the activity.
     */
    public void finishChallenge(final AppCompatActivity appCompatActivity) {
        // Runs on the UI thread, which creates the dialog; the worker below closes it only through
        // the handler.
        showToast = false;
        showProgressDialog(appCompatActivity);
        final Thread mThread = new Thread() {
            public void run() {
                try {
                    final ChallengeSession challengeSession = ChallengeRegistry.instance.getSession();
                    // The session command is sent before submitting, so the engine request carries
                    // the cancellation.
                    challengeSession.sendCommand(StringDecoder.decode("",6));

                    boolean bSubmitSuccess = submitChallenge(progressDialogDismissHandler);

                    // On failure submitChallenge has already told the status receiver, so here it
                    // is only logged; cancelled is called only when submission succeeds.
                    if ( !bSubmitSuccess) {
                        ChallengeRegistry.instance.logMessage(StringDecoder.decode("",30));
                    }
                    else {
                        ChallengeRegistry.instance.getErrorReporter().cancelled();
                    }
                }
                catch (final SslException sslExc) {
                    ChallengeRegistry.instance.reportRuntimeError(sslExc);
                }
                finally {
                    // Runs even after an SslException or a failed submit. A second dismiss is
                    // harmless because the handler nulls the dialog the first time.
                    dismissDialog(ChallengeActivity.this);
                    appCompatActivity.finish();
                }
            }
        };
        mThread.start();
    }

    public void onResendClicked(AppCompatActivity appCompatActivity)
    {
        // Throws a NullPointerException unless overridden.
        throw null;
    }

    /**
     * The null checks let this run before renderChallenge has set the layout.
     */
    public void disableButtons(AppCompatActivity appCompatActivity) {
        final LinearLayout innerLayout = (LinearLayout)appCompatActivity.findViewById(R.id.challengeLayout);
        if( null == innerLayout) {
            return;
        }

        final Button submitButton = (Button) innerLayout.findViewById(R.id.submit);
        if ( null != submitButton) {
            submitButton.setEnabled(false);
            submitButton.setClickable(false);
        }

        if ( ChallengeState.TEXT == StateProvider.getCurrentState()) {
            // The resend button is only shown for text entry challenges.
            final Button resendButton = (Button) innerLayout.findViewById(R.id.resend);
            if ( null != resendButton) {
                resendButton.setEnabled(false);
                resendButton.setClickable(false);
            }
        }
    }

    /**
     * Called from AuthThread's worker thread, not the UI thread.
     */
    public void notifyCompleted(String threeDsServerTransId, String transStatus)
    {
        // Notify the caller of challenge completion.
        final SafeChallengeStatusReceiver errorReceiver = ChallengeRegistry.instance.getErrorReporter();
        errorReceiver.completed(new TransactionCompletion(threeDsServerTransId, transStatus));
    }

    /**
     * Shows the progress dialog for authentication or cancellation.
     * This method should only be called on the UI thread.
     * @param appCompatActivity activity that owns the dialog
     */
    public final void showProgressDialog(AppCompatActivity appCompatActivity) {
        LoadingDialog progressDialog;
        progressDialog = new LoadingDialog(appCompatActivity);
        progressDialog.setProgressStyle(1);
        this.progressDialog = progressDialog;
        this.progressDialog.show();
    }

    /**
     * Any value other than 0 or 1, for example 2, clears all compound drawables.
     */
    public final void setCompoundIcon(TextView TextView, Drawable drawable, int drawablePosition) {
        switch (drawablePosition) {
            // 1 -> Left, 0 -> Right
            case 1: TextView.setCompoundDrawables(drawable, null, null, null); break;
            case 0: TextView.setCompoundDrawables(null, null, drawable, null); break;
            default: TextView.setCompoundDrawables(null, null, null, null); break;
        }
    }

    /**
     * Check if the device is in landscape mode.
     */
    public final boolean isLandscape() {
        WindowManager windowManager = ((AppCompatActivity) this).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width must be strictly greater than height, so a square display counts as portrait.
        return size.x > size.y;
    }
}
