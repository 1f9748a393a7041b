#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AARs copied to target/aar (their classes
# into target/classes), takes CirclePageIndicator from the viewpagerindicator apklib, links the
# app's and the libraries' resources with Debian's aapt into R classes and target/resources.ap_,
# and writes the config through which Robolectric finds the manifest and resources.
set -e
T=$1 FW=$2
cd "$(dirname "$0")"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/generated-sources/vpi" "$T/unpacked"
res=(-S src/main/res) pkgs=()
for a in "$T"/aar/*.aar "$T"/aar/*.apklib; do
  d=$T/unpacked/$(basename "$a")
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$a")
    if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && jar xf "$d/classes.jar" && rm -rf META-INF); fi
  fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
vpi=$T/unpacked/$(basename "$T"/aar/com.viewpagerindicator.*.apklib)/src/com/viewpagerindicator
mkdir -p "$T/generated-sources/vpi/com/viewpagerindicator"
cp "$vpi/CirclePageIndicator.java" "$vpi/PageIndicator.java" "$T/generated-sources/vpi/com/viewpagerindicator/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
# the project keeps its own Manifest.java with the custom permissions, so drop the generated one
rm -f "$T/generated-sources/r/com/dalratro/x_igent_app/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.dalratro.x_igent_app
PROPS
