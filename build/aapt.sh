#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): puts the classes.jar of each unpacked AAR on the class
# path (target/classes, and target/test-classes for the test-only ones), then runs Debian's aapt over
# src/main/res and the AARs' res/ to make the R classes of every package the code imports (one set of ids),
# the resources apk, and com/android/tools/test_config.properties for Robolectric's binary resource mode.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
unpack() { # $1: folder of copied .aar files, $2: where their classes go
  for a in "$1"/*.aar; do
    d=${a%.aar}
    [ -d "$d" ] && continue
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; }
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"
res=(-S "$root/src/main/res")
pkgs=(com.evlenor.ecloud com.briroza.platform.common com.briroza.platform.im com.briroza.platform.contacts
      com.briroza.platform.innerea com.briroza.platform.sc)
for d in "$target"/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.sunac.EOP
PROPS
