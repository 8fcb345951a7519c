#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aars (Maven puts no AAR on a class
# path), puts their classes where javac and the tests find them, and runs Debian's aapt once to make
# R for the app, its second package and every library, plus the resource apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=() packages=com.EvdeRix.calendarstatusbase
for aar in $(find $T/aars -name '*.aar' | sort); do
  d=$T/aar/$(echo "${aar#$T/aars/}" | tr / _)
  unzip -qo "$aar" -d "$d"
  dest=$T/classes
  case "$aar" in */androidx/test/*) dest=$T/test-classes ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    # 11: the jar has no META-INF to leave out
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$packages" -J $T/generated-sources/r -F $T/resources.ap_
