#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/aar, puts their classes on the class path
# (target/classes) and links every resource with Debian's aapt into target/resources.ap_, writing R
# for com.renvonia.bluetooth and the AndroidX packages to target/generated-sources/r.
set -euo pipefail
t=target
mkdir -p $t/classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --custom-package com.renvonia.bluetooth --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_
