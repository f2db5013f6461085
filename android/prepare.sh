#!/usr/bin/env bash
# Run by Maven before compiling (android-prepare in pom.xml), with the build folder as $1.
# Maven puts no AAR on a class path: the classes.jar of each AAR that it copied into $1/aars is
# unpacked into the class output. Then Debian's aapt makes R for the app and its plugins' packages,
# and the resource package and test_config.properties that Robolectric loads.
set -euo pipefail
build="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$build/classes" "$build/aar-jars" "$build/generated-sources/r" "$build/test-classes/com/android/tools"

for aar in "$build"/aars/*.aar; do
  [ -e "$aar" ] || continue
  done_mark="$build/aar-jars/$(basename "$aar").done"
  [ -e "$done_mark" ] && continue
  rm -f "$build/aar-jars/classes.jar"
  (cd "$build/aar-jars" && jar xf "$aar" classes.jar) || true
  if [ -f "$build/aar-jars/classes.jar" ]; then
    (cd "$build/classes" && jar xf "$build/aar-jars/classes.jar")
  fi
  touch "$done_mark"
done
rm -f "$build/classes/META-INF/MANIFEST.MF"

# utilcodex's ToastUtils inflates its own toast layout: its layouts and drawables go in beside the
# app's (its values need appcompat's themes, which are left out).
lib_res="$build/lib-res/utilcode"
if [ ! -d "$lib_res/res" ]; then
  mkdir -p "$lib_res/aar" "$lib_res/res"
  (cd "$lib_res/aar" && jar xf "$(ls "$build"/aars/utilcodex-*.aar)")
  cp -r "$lib_res/aar/res/layout" "$lib_res/aar/res/drawable" "$lib_res/res/"
fi

aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" \
  -S "$lib_res/res" \
  -I "$framework" \
  -J "$build/generated-sources/r" \
  -F "$build/resources.ap_" \
  --extra-packages com.velnelin.dc_kline:com.velnelin.dc_common_lib:com.velnelin.share.dshare:com.meldedex.flutter_hms_scan_kit:com.blankj.utilcode

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=com.example.bbj_flutter
PROPS
