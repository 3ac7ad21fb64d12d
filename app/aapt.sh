#!/usr/bin/env bash
# Makes the R classes and the resource package with Debian's aapt: the app's res over the AARs' res, one id table
# written out for the app's package and every --extra-packages one. Also tells Robolectric where they are.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/app/target
aars=$root/libs/target/aar-res
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" "$target/test-classes/com/android/tools"
args=(-S "$root/src/main/res")
for res in "$aars"/*/res; do args+=(-S "$res"); done
extra=com.itboye.pondteam:com.itboye.xiaomianyang$(sed 's/^/:/' "$aars/packages" | tr -d '\n')
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=dalnovex.xiaoli.jiarebang
PROPS
