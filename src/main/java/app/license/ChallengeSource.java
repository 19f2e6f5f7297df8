package app.license;

import java.util.ArrayList;

/**
 * The options of a selection challenge, in the order the ACS sent them.
 */
public class ChallengeSource extends ArrayList<ResultEntry> {
}
