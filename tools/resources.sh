#!/usr/bin/env bash
# Build step (called by Maven in generate-sources): unpacks the AAR libraries, links the app's
# resources with theirs by Debian's aapt, writes R for the app and for each library, and tells
# Robolectric where the resource APK is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PKG=com.meldatra.movistarmoto
# Libraries whose resources are not linked: only their classes are used (the old support
# library that the barcode scanner brings clashes with AndroidX's resources).
NO_RES='^support-'

rm -rf $T/aar $T/generated-sources/r $T/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/r $T/test-classes/com/android/tools
overlays=()
for f in $T/aars/*.aar; do
  name=$(basename "$f" .aar)
  d=$T/aar/$name
  mkdir -p "$d"
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ] && ! [[ $name =~ $NO_RES ]]; then overlays+=(-S "$d/res"); fi
done
rm -rf $T/classes/META-INF

aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${overlays[@]}" \
  -A src/main/assets -I $FRAMEWORK -J $T/generated-sources/r --output-text-symbols $T/r \
  -F $T/resources.ap_

python3 tools/library_r.py $T/r/R.txt $T/generated-sources/r $PKG $T/aar/*/

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
PROPS
