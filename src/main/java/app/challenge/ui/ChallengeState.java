package app.challenge.ui;

/**
 * The ACS UI types of a challenge screen.
 */
public enum ChallengeState {
    TEXT, SINGLE_SELECT, MULTI_SELECT, OOB, HTML
}
