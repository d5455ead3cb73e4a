#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes onto the class path, res for aapt)
# and runs Debian's aapt: R.java for the app, each AAR package and the SDK packages whose R the
# code reads, and target/resources.ap_ (resources, manifest and assets) for Robolectric.
set -euo pipefail
target=$1
base=$(cd "$target/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
res_args=()
packages=com.cootek.business:com.compat

unpack() { # $1 aar, $2 classes output, $3 files left out of the classes
  local dir="$target/aar/$(basename "$1" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" "$2"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" ${3:+-x "$3"}
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
}

for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes" 'META-INF/*.kotlin_module'
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$packages" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" -A "$base/src/main/assets"
