#!/usr/bin/env bash
# Prepares what javac and Robolectric need beside the sources:
#  - the classes of the unpacked AARs (main ones into classes/, test ones into aar-test-classes/);
#  - Cordova's framework sources and cordova.js, from the npm registry's cordova-android package;
#  - R for the app, com.zalrato.common and each AAR package with resources, and the resource
#    APK that Robolectric reads (Debian's aapt, linked against Debian's framework-res.apk).
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
out="${1:-$root/target}"
framework=/usr/share/android-framework-res/framework-res.apk
cordova_version=8.1.0

mkdir -p "$out/classes" "$out/aar-test-classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"

# Each AAR: unpacked beside itself, its classes.jar into the given class folder.
unpack() {
  local aar dir
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir="${aar%.aar}"
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2"
  done
  return 0
}
unpack "$out/aar" "$out/classes"
unpack "$out/aar-test" "$out/aar-test-classes"

if [ ! -d "$out/cordova/package/framework/src" ]; then
  mkdir -p "$out/cordova"
  (cd "$out/cordova" && npm pack --silent "cordova-android@$cordova_version" >/dev/null \
    && tar xzf "cordova-android-$cordova_version.tgz")
fi

# Resource folders and the packages that get an R beside the app's.
res_args=(-S "$root/src/main/res")
packages=com.zalrato.common
for dir in "$out"/aar/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    packages="$packages:$package"
  fi
done

# The app's assets, with Cordova's cordova.js beside the web app's page.
rm -rf "$out/assets" "$out/generated-sources/r"/*
cp -r "$root/src/main/assets" "$out/assets"
cp "$out/cordova/package/bin/templates/project/assets/www/cordova.js" "$out/assets/www/"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$out/assets" \
  -I "$framework" \
  -J "$out/generated-sources/r" \
  --custom-package com.zalrato.parents \
  --extra-packages "$packages" \
  -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.zalrato.parents
PROPS
