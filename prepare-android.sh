#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path,
# makes R.java and target/resources.ap_ with Debian's aapt, builds the native SqliteLib stand-in
# and writes the test config that tells Robolectric where the app's resources are.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target="$base/target"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"

for file in "$target"/aars/*.aar; do
    dir="$target/aar/$(basename "$file" .aar)"
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
done

res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*/; do
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -rf "$target/classes/META-INF"
packages+=(com.brinono.ssbs.swegamification.news)

# androidx.test:monitor comes with Robolectric as an AAR that Maven leaves off the test class path
monitor=$(find "$HOME/.m2/repository/androidx/test/monitor" -name '*.aar' 2>/dev/null | sort | tail -n 1)
[ -n "$monitor" ] && unzip -p "$monitor" classes.jar > "$target/monitor.jar" \
    && unzip -qo "$target/monitor.jar" -d "$target/test-classes" && rm -rf "$target/test-classes/META-INF"

aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.brinono.ssbs.swegamification
PROPS

jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$base"/stubs/native/SqliteLib.c -lsqlite3 \
    -o "$target/native/libSqliteLib.so"

# Key pair of the sync server stand-in (stubs/java/stubs/syncserver); the test JVM trusts it (pom.xml argLine)
[ -f "$target/syncserver.p12" ] || keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 \
    -keystore "$target/syncserver.p12" -storepass changeit -keypass changeit
