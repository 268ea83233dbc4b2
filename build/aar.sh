#!/bin/bash
# Run by Maven at generate-sources, after the AARs are copied into target/aar/: unpacks them,
# puts each AAR's classes on the class path (target/classes), makes R for the app and every AAR
# package with Debian's aapt, and tells Robolectric where the manifest and resource apk are.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res)
packages=()
for file in $T/aar/*.aar; do
    aar=$T/aar/$(basename "$file" .aar)
    if [ ! -d "$aar" ]; then
        unzip -qo "$file" -d "$aar"
        # Libraries built on the old support library are pointed at androidx, as Jetifier would.
        case "$aar" in
            */refresh-*|*/jiaozivideoplayer-*)
                python3 build/jetify.py "$aar/classes.jar" "$aar/classes-androidx.jar"
                mv "$aar/classes-androidx.jar" "$aar/classes.jar";;
        esac
    fi
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d $T/classes
    for lib in "$aar"/libs/*.jar; do
        [ -f "$lib" ] && unzip -qo "$lib" -d $T/classes
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    --auto-add-overlay ${extra:+--extra-packages "$extra"} -I $FRAMEWORK -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.dorvofen.app.hapu
PROPS
