#!/bin/sh
# Run in android-libs/target: unzips each AAR's classes (and bundled jars) into classes/, its res/ into
# aar-res/<name>/res, and writes the AARs' packages, colon-separated, to aar-packages.txt for aapt.
set -e
mkdir -p classes aar-res
rm -f aar-packages.txt
packages=""
for aar in aars/*.aar; do
  name=$(basename "$aar" .aar)
  work="aar-work/$name"
  rm -rf "$work" && mkdir -p "$work"
  unzip -q -o "$aar" -d "$work"
  for jar in "$work"/classes.jar "$work"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d classes -x 'META-INF/*'
  done
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
    rm -rf "aar-res/$name" && mkdir -p "aar-res/$name"
    cp -r "$work/res" "aar-res/$name/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages${packages:+:}$pkg"
  fi
done
echo "$packages" > aar-packages.txt
