#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): takes classes.jar and libs/*.jar out of each AAR that
# copy-aars put in target/aar onto the class path (target/classes), and compiles the app's res/ with the
# AARs' res/ through Debian's aapt: R.java for the app and each AAR's package, and the resource APK
# that Robolectric reads (target/test-classes/com/android/tools/test_config.properties points at it).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; A=$T/aar; X=$T/aar-x
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $X $T/generated-sources/r; mkdir -p $X $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res); pkgs=()
for aar in $A/*.aar; do
  d=$X/$(basename "$aar" .aar); mkdir -p "$d"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes
  done
  # aapt (1) reads <item type="id"> where the AARs (made by aapt2) write <id>, and Debian's framework
  # resources predate android:lStar
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"[^/]*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml "${res[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=uk.co.dalreria.trilbytvplayer
P
