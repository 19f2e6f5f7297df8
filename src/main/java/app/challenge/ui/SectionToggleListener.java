package app.challenge.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Toggles the received challenge form section visibility and sets the related image to the related TextView.
 * Expected iconPosition values:
 *          1 -> Left,
 *          0 -> Right,
 *          Defaults to No Drawable.
 * This class is used in ChallengeActivity.
 */
public class SectionToggleListener implements View.OnClickListener {
    public final TextView section;
    public final TextView label;
    public final Drawable collapseIndicator;
    public final int iconPosition;
    public final Drawable expandIndicator;
    public final ChallengeActivity activity;

    public SectionToggleListener(ChallengeActivity activity, TextView section, TextView label, Drawable collapseIndicator, int iconPosition, Drawable expandIndicator) {
        this.activity = activity;
        this.section = section;
        this.label = label;
        this.collapseIndicator = collapseIndicator;
        this.iconPosition = iconPosition;
        this.expandIndicator = expandIndicator;
    }

    @Override
    public void onClick(View view) {
        if (this.section.getVisibility() == View.VISIBLE) {
            ChallengeActivity.toggleSectionIcon(this.activity, this.label, this.collapseIndicator, this.iconPosition);
            this.section.setVisibility(View.GONE);
        } else if (this.section.getVisibility() == View.GONE) {
            ChallengeActivity.toggleSectionIcon(this.activity, this.label, this.expandIndicator, this.iconPosition);
            this.section.setVisibility(View.VISIBLE);
        }
    }
}
