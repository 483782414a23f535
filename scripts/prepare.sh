#!/bin/bash
# Unpacks the androidx, Glide and Volley aars for the compilers and surefire,
# and has Debian's aapt make R and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res && mkdir -p $T/aar-res $T/classes $T/test-classes $T/generated-sources/aapt

res_args=() packages=()
for aar in $T/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  out=$T/classes
  [ -f $T/aars/main/$name.aar ] || out=$T/test-classes
  dir=$T/aar-res/$name
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $out
  done
  if [ "$out" = $T/classes ] && [ -d "$dir/res" ]; then
    # aapt v1 refuses these two forms: rewrite them in the unpacked copy only
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
      -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ "$out" = $T/classes ] && [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/aapt --custom-package com.lanlaro.colorcallccreen \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $T/resources.apk

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.lanlaro.colorcallccreen
PROPS
