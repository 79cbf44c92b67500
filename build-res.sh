#!/usr/bin/env bash
# Does what the Android build would: unpacks the AARs that Maven copied to target/aars (their classes
# go to target/classes), runs Debian's aapt for R.java and the resource apk (resources, manifest and
# assets), and writes the config through which Robolectric finds that apk.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/assets
mkdir -p $t/aar $t/assets $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
cp -r src/main/assets/. stubs/assets/. $t/assets/
res=()
pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" ${extra:+--extra-packages "$extra"} -A $t/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$t/resources.apk
android_custom_package=biznified.myphotovideocollage
END
