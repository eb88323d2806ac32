#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs onto the class path, makes R with
# Debian's aapt, builds the native-lib stand-in for the JVM and writes Robolectric's test config.
# Usage: generate.sh JAVA_HOME (run from the project's root).
set -euo pipefail
java_home=$1
root=$(pwd)
target=$root/target
aars=$target/aars
exploded=$target/aars-exploded
mkdir -p "$exploded" "$target/classes" "$target/generated-sources/r" "$target/native" \
    "$target/generated-test-resources/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$exploded/$name
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    # aapt 1 rejects the short <id name="x"/> form that some AARs use.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's|<id name="([^"]+)" */>|<item type="id" name="\1"/>|g' {} + 2>/dev/null || true
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$target/native/libnative-lib.so" "$root/stubs/native-lib/native-lib.c"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.jalmevan.screentools.displaytools.rp
PROPS
