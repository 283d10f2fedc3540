#!/usr/bin/env bash
# Links the app's and the AARs' resources with Debian's aapt into R classes and resources.ap_,
# puts the AARs' classes on the class path and writes Robolectric's test config.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aarres"
args=() pkgs=()
for a in "$T"/aars/*.aar; do
  name=$(basename "$a" .aar) d="$T/aars/$(basename "$a" .aar)"
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  if [ "$name" = monitor ]; then out="$T/test-classes"; else out="$T/classes"; fi
  [ -f "$d/classes.jar" ] && [ ! -f "$T/aars/$name.unzipped" ] && unzip -qo "$d/classes.jar" -d "$out" && touch "$T/aars/$name.unzipped"
  [ "$name" = monitor ] && continue
  [ -d "$d/res" ] || continue
  r="$T/aarres/$name"
  rm -rf "$r" && cp -r "$d/res" "$r"
  # The splash screen's values-v31 styles name API 31 attributes that aapt1's framework lacks.
  [ "$name" = core-splashscreen ] && rm -rf "$r/values-v31"
  # aapt1 reads aapt2's resources after three edits: id items, forward ids, framework attr formats.
  find "$r" -path '*/values*/*.xml' -exec perl -pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g' {} +
  find "$r" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
  args+=(-S "$r")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${args[@]}" --auto-add-overlay \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=com.telvevel.shortwave
P
# Mp3tools' native library: the JNI glue in stubs/jni over the system's LAME (libmp3lame-dev).
JH=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$T/native"
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" "$B/stubs/jni/mp3lame.c" -lmp3lame -o "$T/native/libmp3lame.so"
# The stand-in servers' (stubs/java/stubs/server) self-signed certificate for their https names;
# the tests use the same file as key store and trust store. One file per checkout, so that test
# runs from several build folders trust whichever of them holds the ports.
mkdir -p "$B/target"
[ -f "$B/target/stubs.p12" ] || keytool -genkeypair -keystore "$B/target/stubs.p12" -storetype PKCS12 -storepass changeit -alias stubs \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
  -ext "SAN=dns:eibispace.de,dns:mirror.example,dns:backup.example,dns:receivers.example,dns:*.uploads.example,dns:*.audio-upload.example"
