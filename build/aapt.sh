#!/usr/bin/env bash
# Unpacks the AAR libraries that Maven copied to target/aars, puts their classes beside the
# app's, and runs Debian's aapt once over the app's and the libraries' resources: it writes every
# R (com.belbera, com.gunjanarasapp and each library package, same ids) and the binary resources
# that Robolectric reads.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aars/unpacked
gen=$target/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=com.gunjanarasapp
unpack() { # aar, classes dir
  local name; name=$(basename "$1" .aar)
  local dir=$work/$name
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads resources written for aapt2 after three textual fixes
    find "$dir/res" -path '*/values*/*.xml' -exec perl -0pi -e \
      's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#<attr ([^>]*?)\s*format="[^"]*"([^>]*name="android:)#<attr $1$2#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" -I "$framework" \
  -J "$gen" --extra-packages "$packages" -F "$target/resources.ap_"

echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
