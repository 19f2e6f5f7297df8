/*
 * Copies each ResultEntry's key and value text from a ChallengeSource into parallel arrays, so
 * keys[i] pairs with values[i].
 */
package app.challenge.ui;

import app.license.ChallengeSource;
import app.license.ResultEntry;

public class NameTable {
    public String[] keys;
    public String[] values;

    public NameTable(ChallengeSource challengeSource) {
        this.keys = null;
        this.values = null;
        // An empty source leaves both arrays null, not empty.
        if (challengeSource.size() == 0)
            return;
        this.keys = new String[challengeSource.size()];
        this.values = new String[challengeSource.size()];
        for (int i = 0; i < challengeSource.size(); ++i) {
            this.keys[i] = ((ResultEntry) challengeSource.get(i)).element.key.text();
            this.values[i] = ((ResultEntry) challengeSource.get(i)).element.value.text();
        }
    }
}
