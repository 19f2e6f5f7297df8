/*
 * Exposes the shared ChallengeRegistry singleton as the default service implementation.
 */
package app.challenge.ui;

import com.alrovan.ipworks3ds.sdk.ThreeDS2Service;

public interface SdkService extends ThreeDS2Service {
    SdkService defaultInstance = ChallengeRegistry.instance;
}
