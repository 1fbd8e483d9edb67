#!/usr/bin/env bash
# Puts the AAR dependencies' classes into target/classes and compiles the app's resources with
# Debian's aapt: R for the app, the SDK and each library, and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1
framework_res=$2
base=$(dirname "$target")
gen=$target/generated-sources/r
mkdir -p "$target/aar" "$target/classes" "$gen"
res_args=()
packages=(com.draroria.sdk)
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res_args[@]}" -A "$base/src/main/assets" -I "$framework_res" -J "$gen" \
    --extra-packages "$extra" -F "$target/resources.ap_"
