#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes and links
# their resources with the app's (Debian's aapt2) into target/resources.ap_ and the R classes.
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/res-compiled" "$target/generated-sources/r"
libs=()
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aars/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        zip="$target/res-compiled/$name.zip"
        [ -f "$zip" ] || aapt2 compile --dir "$dir/res" -o "$zip"
        libs+=(-R "$zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -f "$target/res-compiled/app.zip"
aapt2 compile --dir src/main/res -o "$target/res-compiled/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml -I "$framework" \
    "${libs[@]}" "$target/res-compiled/app.zip" --extra-packages "$extra" \
    --java "$target/generated-sources/r" -o "$target/resources.ap_"
