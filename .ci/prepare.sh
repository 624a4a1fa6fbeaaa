#!/usr/bin/env bash
# Unpacks the AARs onto the class path and makes R and target/resources.ap_ with aapt.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x
RES=(-S src/main/res)
PKGS=com.brivavia.idshield.sdk
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    out=$T/classes; case "$d" in */androidx.test.*) out=$T/test-classes;; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
  fi
  case "$d" in */androidx.test.*) continue;; esac
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$PKGS" \
  -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.brivenor.amer
P
