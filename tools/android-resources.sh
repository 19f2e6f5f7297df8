#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): puts the androidx AARs' classes on the class
# path and links the app's and the AARs' resources with Debian's aapt.
#   target/aar/*.aar              the AARs, copied by maven-dependency-plugin, unpacked here
#   target/classes/androidx/      every AAR's classes.jar, unpacked (left out of the SDK's jar)
#   target/generated-sources/aapt R.java for com.talvarex and each AAR's package
#   target/aapt/resources.ap_     the linked resources, found by Robolectric through
#   target/aapt/test-config/com/android/tools/test_config.properties
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/generated-sources/aapt" "$target/aapt" "$target/aar-unpacked"
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/aapt" "$target/aapt/test-config/com/android/tools"

res_args=()
packages=()
for file in "$target"/aar/*.aar; do
    aar="$target/aar-unpacked/$(basename "$file" .aar)"
    unzip -qo "$file" -d "$aar"
    # aapt reads ids declared as <item type="id">, not the newer <id> tag
    find "$aar/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + 2>/dev/null || true
    if [ -f "$aar/classes.jar" ]; then
        unzip -qo "$aar/classes.jar" -d "$target/classes"
    fi
    if [ -d "$aar/res" ]; then
        res_args+=(-S "$aar/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/aapt" \
    -F "$target/aapt/resources.ap_"

cat > "$target/aapt/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/aapt/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.talvarex
PROPS
