#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources): puts each AAR's classes on the class paths, then
# makes R and the resource package from the app's resources and the AARs' with Debian's aapt,
# and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
res=
unpack() { # the folder of AARs, the classes folder
    for aar in "$1"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
        done
        [ -d "$dir/res" ] && res="$res -S $dir/res"
    done
    return 0
}
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
unpack target/aars/main target/classes
unpack target/aars/test target/test-classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res -A src/main/assets \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:com.facebook.drawee \
    -J target/generated-sources/r -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.muhammad.programs\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" \
    > target/test-classes/com/android/tools/test_config.properties
