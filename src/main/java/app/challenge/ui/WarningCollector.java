/*
 * Runs device and app integrity checks once, in the constructor, and keeps one Warning for each
 * check group that fails. The order is fixed: root, store, emulator, debugger, then outdated OS.
 * Each warning type is added at most once. The installer check also writes its result into static
 * state on IntegrityChecker.
 */
package app.challenge.ui;

import android.content.Context;
import android.os.Build;

import com.alrovan.ipworks3ds.sdk.Warning;

import java.util.ArrayList;
import java.util.List;

import app.StringDecoder;

public final class WarningCollector {

    public final List<Warning> warnings;

    public WarningCollector(Context context, ConfigSettings config) {
        String expectedCertFingerprint = config.secondaryValue;
        List<String> expectedInstallerStores = config.defaultGroupNames;
        List<String> vendorExtraStores = config.extraGroupNames;
        ArrayList<Warning> warnings = new ArrayList<>();

        if (IntegrityChecker.isInstrumented() || IntegrityChecker.hasFlaggedBuildTags()
                || IntegrityChecker.hasSuspiciousFiles() || IntegrityChecker.hasSuspiciousApps(context)) {
            warnings.add(new HighSeverityRootWarning());
        }

        // Stored before the store condition below, which reads it back.
        IntegrityChecker.detected = IntegrityChecker.isInstalledBy(context, expectedInstallerStores, config.followRedirects);

        // A debug environment adds this store warning and also the medium debugger warning further
        // down.
        if (IntegrityChecker.isDebugEnvironment(context)
                || !IntegrityChecker.detected || IntegrityChecker.hasInstalledPackage(context, vendorExtraStores)
                || !IntegrityChecker.isSignatureValid(context, expectedCertFingerprint)) {
            warnings.add(new HighSeverityStoreWarning());
        }

        // Flags an emulator when any build property matches one of several fixed prefixes,
        // substrings or product names.
        boolean isEmulator =
                Build.FINGERPRINT.startsWith(StringDecoder.decode(15, ""))
                || Build.FINGERPRINT.startsWith(StringDecoder.decode(1247, ""))
                || (Build.BRAND.startsWith(StringDecoder.decode(117, "")) && Build.DEVICE.startsWith(StringDecoder.decode(1375, "")))
                || Build.MODEL.contains(StringDecoder.decode(80, ""))
                || Build.MODEL.contains(StringDecoder.decode(-46, ""))
                || Build.MODEL.contains(StringDecoder.decode(165, ""))
                || Build.MANUFACTURER.contains(StringDecoder.decode(14, ""))
                || (StringDecoder.decode(177, "")).equals(Build.PRODUCT);
        if (isEmulator) {
            warnings.add(new HighSeverityEmulatorWarning());
        }

        if (IntegrityChecker.isDebugEnvironment(context)) {
            warnings.add(new MediumSeverityDebuggerWarning());
        }

        // Fires below API 19.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            warnings.add(new HighSeverityOutdatedOsWarning());
        }

        this.warnings = warnings;
    }
}
