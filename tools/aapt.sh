#!/bin/bash
# Resource step of the Maven build: unpacks each AAR that Maven copied, puts its classes on the
# class path, and runs Debian's aapt over the app's and the libraries' resources. It writes R for
# the app and for every library package, the resource table (with the assets) that Robolectric
# loads, and the test_config.properties that tells Robolectric where they are.
set -euo pipefail
aars=$1 gen=$2 out=$3 classes=$4 framework=$5 testclasses=$6
base=$(cd "$(dirname "$0")/.." && pwd)
manifest=$base/src/main/AndroidManifest.xml
res=(-S "$base/src/main/res")
pkgs=()
mkdir -p "$aars/x" "$classes" "$testclasses/com/android/tools"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/x/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  into=$classes
  case $name in androidx.test.*) into=$testclasses ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$into" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$manifest" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$out" --extra-packages "$extra"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out
android_merged_manifest=$manifest
android_custom_package=me.belmenix.earthquaketracker
PROPS
