#!/usr/bin/env bash
# Puts the AAR dependencies on the class path and generates R with Debian's aapt.
# Run by Maven (exec-maven-plugin) from the project directory after the AARs are copied to target/aars.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars=$target/aar
gen=$target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$aars" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=com.pridelor.libbase:com.pridelor.libbase.appbase:com.pridelor.libbase.paylibrary:com.pridelor.libbase.login
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    (cd "$target/classes" && unzip -q -o "../aar/$name/classes.jar")
  fi
  if [ -d "$dir/res" ]; then
    # Debian's aapt rejects <id name="x"/>; the <item type="id"> form means the same.
    grep -rl '<id ' "$dir/res" | xargs -r sed -i -E 's#<id ([^>]*)/>#<item type="id" \1/>#g' || true
    res_args+=(-S "$dir/res")
  fi
  package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$package" ] && [ -d "$dir/res" ]; then
    packages=$packages:$package
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" "${assets[@]}" -I "$framework" -F "$target/resources.ap_" --extra-packages "$packages"

here=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$here/$target/resources.ap_
android_merged_assets=$here/src/main/assets
android_custom_package=com.drasatia.piano
PROPS
