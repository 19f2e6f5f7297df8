package app.challenge.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * This class describes a simple integrity checker.
 */
public class IntegrityChecker {
	public static boolean detected = false;

	/**
	 * @param context the context
	 * @return true if the application is running in a debuggable environment, false otherwise
	 */
	public static boolean isDebugEnvironment(Context context) {
		boolean result = false;

		if (IntegrityChecker.isInstrumented() || ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) || Debug.isDebuggerConnected()) {
			result = true;

			IntegrityChecker.report(app.StringDecoder.decode("", -34));
		}

		return result;
	}

	/**
	 * @param message the message to report
	 */
	public static void report(String message) {
		final ChallengeRegistry registry = ChallengeRegistry.instance;
		final String category = app.StringDecoder.decode("", 6);
		final ChallengeSession session = registry.session;

		if (session != null) {
			session.logEntry(2, message, category);
		}
	}

	/**
	 * @return true if the application is being instrumented, false otherwise.
	 */
	public static boolean isInstrumented() {
		List<String> suspiciousPackages = IntegrityChecker.getSuspiciousPackages();
		boolean result = false;

		// Get our stack trace.
		Exception exception = new Exception();
		StackTraceElement stackElements[] = exception.getStackTrace();

		// Iterate through stack elements.  Look for classes in the suspected lists.
		for (StackTraceElement element : stackElements) {
			Iterator<String> suspiciousPackagesIterator = suspiciousPackages.iterator();

			while (suspiciousPackagesIterator.hasNext()) {
				String suspiciousPackage = suspiciousPackagesIterator.next();

				if (element.getClassName().startsWith(suspiciousPackage)) {
					result = true;

					IntegrityChecker.report(app.StringDecoder.decode("", 17));

					break;
				}
			}
			if (result)
				break;
		}

		return result;
	}

	/**
	 * @return true if the build tags contain the flagged value, false otherwise.
	 */
	public static boolean hasFlaggedBuildTags() {
		String string = Build.TAGS;
		boolean result = ((string != null) && string.contains(app.StringDecoder.decode(97, ""))) ? true : false;

		if (result)
			IntegrityChecker.report(app.StringDecoder.decode(5, ""));

		return result;
	}

	/**
	 * @return true if the device contains one of the listed files and it passes the path check.
	 */
	public static boolean hasSuspiciousFiles() {
		// Determine if any of the listed files exist.
		File Files[] = new File[12];

		Files[0] = new File(app.StringDecoder.decode(131, ""));
		Files[1] = new File(app.StringDecoder.decode(1083, ""));
		Files[2] = new File(app.StringDecoder.decode(3, ""));
		Files[3] = new File(app.StringDecoder.decode(477, ""));
		Files[4] = new File(app.StringDecoder.decode(151, ""));
		Files[5] = new File(app.StringDecoder.decode(195, ""));
		Files[6] = new File(app.StringDecoder.decode(158, ""));
		Files[7] = new File(app.StringDecoder.decode(-83, ""));
		Files[8] = new File(app.StringDecoder.decode(82, ""));
		Files[9] = new File(app.StringDecoder.decode(175, ""));
		Files[10] = new File(app.StringDecoder.decode(166, ""));
		Files[11] = new File(app.StringDecoder.decode(-15, ""));

		List<File> fileList = Arrays.asList(Files);

		// See if any of the listed files exist.
		for (File file : fileList) {
			// See if the file exists.
			if (file.exists()) {
				if (IntegrityChecker.isFlaggedPath(file.getPath())) {
					IntegrityChecker.report(app.StringDecoder.decode(2223, "") + fileList.indexOf(file));

					// A listed file exists.
					return true;
				}
			}
		}

		// None of the listed files exist.
		return false;
	}

	/**
	 * @param context the context
	 * @return true if the device contains one of the listed applications, false otherwise
	 */
	public static boolean hasSuspiciousApps(Context context) {
		List<ApplicationInfo> applications = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		// Determine if there are installed applications.
		if (applications != null) {
			String applicationPaths[] = new String[7];

			applicationPaths[0] = app.StringDecoder.decode(-8, "");
			applicationPaths[1] = app.StringDecoder.decode(4, "");
			applicationPaths[2] = app.StringDecoder.decode(6, "");
			applicationPaths[3] = app.StringDecoder.decode(58, "");
			applicationPaths[4] = app.StringDecoder.decode(731, "");
			applicationPaths[5] = app.StringDecoder.decode(154, "");
			applicationPaths[6] = app.StringDecoder.decode(2255, "");

			List<String> applicationPathList = Arrays.asList(applicationPaths);

			// Iterate through applications.
			for (ApplicationInfo applicationInfo : applications) {
				// Determine if this is a listed application.
				if (applicationPathList.contains(applicationInfo.packageName)) {
					IntegrityChecker.report(app.StringDecoder.decode(245, "") + applicationPathList.indexOf(applicationInfo.packageName));

					// A listed application is installed.
					return true;
				}
			}
		}

		// No listed application is installed.
		return false;
	}

	/**
	 * @param path the path to check.
	 * @return true if the command output for the path is flagged, false otherwise.
	 */
	public static boolean isFlaggedPath(String path) {
		// Execute a command on the provided path.
		Process process = null;

		try {
			process = Runtime.getRuntime().exec((new StringBuilder()).append(app.StringDecoder.decode("", 215)).append(path).toString());

			// Read the first line of the command output.
			BufferedReader stream;

			stream = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String current = stream.readLine();

			if (current != null) {
				if (current.length() >= 4) {
					// Check the fourth character of the first output line.
					char c = current.charAt(3);

					if (c == 'x' || c == 's') {
						return true;
					}
				}
			}
		} catch (Exception exception) {
			// The command failed; the path is treated as not flagged.
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

		// The path is not flagged.
		return false;
	}

	/**
	 * @param context   the context.
	 * @param signature the signature to check.
	 * @return true if the application is signed with the signature, false otherwise.
	 */
	public static boolean isSignatureValid(Context context, String signature) {
		// Determine if the expected signature does not have a valid value.
		if ((signature == null) || (signature.length() == 0))
			// We cannot perform verification.
			return false;

		// Normalize the expected signature and convert the characters in the string to lowercase characters.
		signature = signature.replace("", "").toLowerCase(Locale.US);

		// Determine if the application's package manager is not available.
		PackageManager manager = context.getPackageManager();

		if (manager == null)
			// The package manager is not available.
			return false;

		Signature[] sigs = null;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
				SigningInfo signingInfo = info.signingInfo;

				sigs = signingInfo.hasMultipleSigners()? signingInfo.getApkContentsSigners() : signingInfo.getSigningCertificateHistory();
			} else {
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);

				sigs = info.signatures;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Check to see if the application's package was found.
		if (sigs == null)
			return false; // The package was not found.

		// Generate digests for each of the application's signatures and verify against the expected value.
		for (Signature signatur : sigs) {
			try {
				MessageDigest md = MessageDigest.getInstance(app.StringDecoder.decode(-14, ""));
				byte[] signatureBytes = md.digest(signatur.toByteArray());

				// Convert the digest bytes to a string.
				StringBuilder result = new StringBuilder(signatureBytes.length * 2);

				for (byte b : signatureBytes) {
					result.append(String.format(app.StringDecoder.decode(18, ""), b));
				}

				// Determine if the signature for the application matches the expected value.
				if (signature.equals(result.toString()))
					// The application signature matches the expected value.
					return true;
			} catch (NoSuchAlgorithmException exception) {
			}
		}

		// The signature for the application does not match the expected value.
		IntegrityChecker.report(app.StringDecoder.decode(226, ""));

		return false;
	}

	/**
	 * @param context       the context
	 * @param packageNames  the package names of the applications to check
	 * @return true if the application contains an installed package that is currently present
	 */
	public static boolean hasInstalledPackage(Context context, List<String> packageNames) {
		List<String> suspiciousPackages = new ArrayList<String>();
		boolean found = false;
		int index[] = new int[1];

		index[0] = 0;

		// Add application supplied package names.
		if (packageNames != null) {
			suspiciousPackages.addAll(packageNames);
		}

		// Add common suspicious package names.
		suspiciousPackages.addAll(IntegrityChecker.getSuspiciousPackages());

		// Get the package manager.
		PackageManager packageManager = context.getPackageManager();

		// The package manager is available.
		if (packageManager != null) {
			// Get the list of installed applications.
			List<ApplicationInfo> applicationInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

			// Verify the list of applications was returned.
			if (applicationInfos != null) {
				for (ApplicationInfo applicationInfo : applicationInfos) {
					Iterator<String> suspiciousPackagesIterator = suspiciousPackages.iterator();

					while (suspiciousPackagesIterator.hasNext()) {
						String suspiciousPackage = suspiciousPackagesIterator.next();

						if (applicationInfo.packageName.equals(suspiciousPackage) == true) {
							found = true;
							index[0] = suspiciousPackages.indexOf(suspiciousPackage);

							break;
						}
					}
					if (found == true)
						break;
				}
			}
		}

		// Determine if a suspicious application exists.
		if (found)
			IntegrityChecker.report(app.StringDecoder.decode("", 39) + index[0]);

		// Return the result.
		return found;
	}

	/**
	 * @param context   the context
	 * @param installers        the list of installer package names.
	 * @param includeDefaults   whether the default installer is added to the list of valid installers.
	 * @return true if the application was installed by one of the approved list of installers, false otherwise
	 */
	public static boolean isInstalledBy(Context context, List<String> installers, boolean includeDefaults) {
		// List of valid installers.
		List<String> validInstallers = new ArrayList<String>();

		if (installers != null) {
			validInstallers.addAll(installers);
		}

		if (includeDefaults == true) {
			validInstallers.addAll(Arrays.asList(new String[]{app.StringDecoder.decode(195, "")}));
		}

		// Access the package manager.
		PackageManager packageManager;

		packageManager = context.getPackageManager();

		// Determine if the package manager is available.
		if (packageManager == null) {
			// The package manager is not available.
			IntegrityChecker.report(app.StringDecoder.decode(5, ""));

			// The application detection cannot be performed, so it is assumed the application is not installed from a trusted source.
			return false;
		}

		// Get the installer package name for the application.
		String installerPackageName;

		installerPackageName = packageManager.getInstallerPackageName(context.getPackageName());

		// Check to see if the returned value is valid.
		if ((installerPackageName == null) || (installerPackageName.isEmpty() == true)) {
			IntegrityChecker.report(app.StringDecoder.decode(138, ""));

			// The installer package cannot be determined.  The application was not installed by a trusted installer.
			return false;
		} else {
			// The installer package name is valid.  Continue with verification against the valid list of installers.
			Iterator<String> validInstallerIterator;

			validInstallerIterator = validInstallers.iterator();
			while (validInstallerIterator.hasNext() == true) {
				String validInstaller;

				validInstaller = validInstallerIterator.next();

				// Compare the application installer name to the approved value.
				if (validInstaller.equals(installerPackageName)) {
					// The application installed by a trusted installer.
					return true;
				}
			}

			IntegrityChecker.report(app.StringDecoder.decode(3, ""));

			// The application installer is not from a trusted installer.
			return false;
		}
	}

	/**
	 * @return the list of suspicious packages that should be in the application detection.
	 */
	public static List<String> getSuspiciousPackages() {
		String suspiciousPackages[] = new String[3];

		suspiciousPackages[0] = app.StringDecoder.decode(1275, "");
		suspiciousPackages[1] = app.StringDecoder.decode(5, "");
		suspiciousPackages[2] = app.StringDecoder.decode(1215, "");

		return Arrays.asList(suspiciousPackages);
	}
}
