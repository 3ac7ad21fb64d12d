#!/usr/bin/env bash
# Unzips the AARs copied to $1/aars: classes into $1/classes (test-only AARs into $1/androidx-test),
# res/ into $1/aar-res/<name>/res, and writes $1/aar-res/packages (the AARs' package names, for aapt).
set -euo pipefail
target=$1
rm -rf "$target/aar-res" "$target/androidx-test"
mkdir -p "$target/classes" "$target/androidx-test" "$target/aar-res"
: > "$target/aar-res/packages"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-res/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  case "$name" in
    androidx.*) out="$target/androidx-test" ;;
    *) out="$target/classes" ;;
  esac
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$out"; rm -rf "$out/META-INF"; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 >> "$target/aar-res/packages"
  else
    rm -rf "$dir"
  fi
done
