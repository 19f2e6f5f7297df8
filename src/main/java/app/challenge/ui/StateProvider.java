package app.challenge.ui;

import app.license.SslConnection;

/**
 * Tells which challenge screen the last challenge response asks for.
 */
public class StateProvider {

    /**
     * @return the state for the ACS UI type of the engine's challenge response (01 to 05), or
     * null when there is none
     */
    public static ChallengeState getCurrentState() {
        SslConnection engine = ChallengeRegistry.instance.getSession().engine;
        if (engine == null) {
            return null;
        }
        switch (engine.properties.acsUiType.getValue()) {
            case "01":
                return ChallengeState.TEXT;
            case "02":
                return ChallengeState.SINGLE_SELECT;
            case "03":
                return ChallengeState.MULTI_SELECT;
            case "04":
                return ChallengeState.OOB;
            case "05":
                return ChallengeState.HTML;
            default:
                return null;
        }
    }
}
