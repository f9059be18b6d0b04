#!/bin/bash
# Unpacks the AARs (their classes onto the classpath, their res to aapt) and makes R and the resource APK with Debian's aapt.
set -e
T=$1
cd "$(dirname "$0")/.."
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for a in "$T"/test-aars/*.aar; do unzip -qo "$a" classes.jar -d "$T/test-aars/${a##*/}.d" && unzip -qo "$T/test-aars/${a##*/}.d/classes.jar" -d "$T/test-classes"; done
S=(-S src/main/res)
P=()
for a in "$T"/aars/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  [ -d "$d/res" ] && S+=(-S "$d/res")
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/app.ap_" \
  --extra-packages "$(IFS=:; echo "${P[*]}")"
