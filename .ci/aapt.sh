#!/bin/bash
# Unpacks the AARs, makes the R classes and the resource package with Debian's aapt, and puts the AARs' classes
# into target/classes (so they are on the compile and the test class path).
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aars target/generated-sources/r; mkdir -p target/aars target/generated-sources/r target/classes
res=(); pkgs=()
for a in target/aar/*.aar; do
  d=target/aars/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
