#!/usr/bin/env bash
# Unpacks each AAR that Maven copied, puts the classes of its classes.jar in the output folder (on
# the compile and test class path), then packages src/main/res with every AAR's res/ into the
# resources apk that Robolectric loads, writing R (final ids) for the app and each library package.
# Usage: bash aars.sh <folder of copied AARs> <target folder> <classes folder>
set -euo pipefail
aars=$1; target=$2; classes=$3
res=(); pkgs=()
mkdir -p "$classes" "$target/generated-sources/r"
for aar in "$aars"/*.aar; do
    d="${aar%.aar}"
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    [ -f "$d/classes.jar" ] && (cd "$classes" && jar xf "$d/classes.jar" && rm -rf META-INF)
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
