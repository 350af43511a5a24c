#!/usr/bin/env bash
# generate-sources step: unpacks the AARs' classes onto the class path, runs aapt to write R.java
# and target/app.ap_, and tells Robolectric where the compiled resources are.
set -euo pipefail
base=$1 target=$2 gen=$3 fw=$4
mkdir -p "$gen" "$target/classes" "$target/test-aar-classes" "$target/test-classes/com/android/tools"
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  case "$(basename "$aar")" in androidx.test.*) dest="$target/test-aar-classes" ;; *) dest="$target/classes" ;; esac
  tmp=$(mktemp -d)
  unzip -q -o "$aar" classes.jar -d "$tmp" 2>/dev/null || true
  [ -f "$tmp/classes.jar" ] && unzip -q -o "$tmp/classes.jar" -d "$dest" -x 'META-INF/*'
  rm -rf "$tmp"
done
mkdir -p "$base/src/main/assets"
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  -A "$base/src/main/assets" -I "$fw" -F "$target/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
PROPS
