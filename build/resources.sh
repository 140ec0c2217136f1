#!/usr/bin/env bash
# Resource step of the build: merges the unpacked AARs' classes.jar into the class paths, then runs
# Debian's aapt to write R (final ids) for the app and the library packages, and the resource apk that
# Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
base=$1
target=$2
aar=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-libs" "$target/generated-sources/r"
for file in "$aar"/*.aar "$target"/test-aar/*.aar; do
    dir=${file%.aar}
    [ "$dir" -nt "$file" ] || { rm -rf "$dir"; unzip -qo "$file" -d "$dir"; }
done
# aapt (v1) takes a format on a framework attr inside a styleable for a second definition.
for file in "$aar"/*/res/values/values.xml; do
    sed -i -E 's/<attr format="[a-z|]+" name="android:/<attr name="android:/g' "$file"
done
for dir in "$aar"/*/; do
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
done
for dir in "$target"/test-aar/*/; do
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/test-libs"
done

resources=(-S "$base/src/main/res")
for dir in "$aar"/*/; do
    [ -d "$dir/res" ] && resources+=(-S "$dir/res")
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

packages=com.huawei.controlcenter.appcommon:androidx.appcompat:androidx.appcompat.resources:androidx.core
packages=$packages:androidx.recyclerview:androidx.constraintlayout.widget:com.airbnb.lottie:androidx.preference
packages=$packages:androidx.fragment:androidx.activity:androidx.vectordrawable
packages=$packages:androidx.customview:androidx.drawerlayout:androidx.loader:androidx.viewpager

aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${resources[@]}" "${assets[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$packages" \
    -F "$target/resources.apk"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.huawei.controlcenter
PROPS
