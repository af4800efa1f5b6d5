#!/usr/bin/env bash
# Packages the app's resources with Debian's aapt into the resource APK that Robolectric loads.
# Every resource takes the id that src/main/java/com/seldedor/epark/R.java gives it: this script
# writes values/ids.xml (every R.id) and values/public.xml (every R entry whose resource is defined).
set -eu
cd "$(dirname "$0")/.."
out=${1:-target}
res=$out/res
rm -rf "$res" && mkdir -p "$out/test-classes/com/android/tools" && cp -r src/main/res "$res"
mkdir -p "$res/values"
awk '/static final class/ {t=$5} /static final int [A-Za-z0-9_]+ = 0x/ {sub(";", "", $7); print t, $5, $7}' \
  src/main/java/com/seldedor/epark/R.java > "$out/r-ids.txt"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '$1 == "id" {printf "    <item type=\"id\" name=\"%s\"/>\n", $2}' "$out/r-ids.txt"
  echo '</resources>'
} > "$res/values/ids.xml"
values=$(ls "$res"/values*/*.xml | grep -v '/public.xml$')
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  while read -r type name id; do
    case "$type" in
      id) found=1 ;;
      anim|drawable|layout|menu|xml|raw|mipmap)
        found=$(ls "$res/$type"*/"$name".* 2>/dev/null | head -n 1 | wc -l) ;;
      array) found=$(grep -lE "<(string-|integer-)?array[^>]*name=\"$name\"" $values | wc -l) ;;
      *) found=$(grep -lE "<($type|item type=\"$type\")[^>]*name=\"$name\"" $values | wc -l) ;;
    esac
    [ "$found" -gt 0 ] && echo "    <public type=\"$type\" name=\"$name\" id=\"$id\"/>"
  done < "$out/r-ids.txt"
  echo '</resources>'
} > "$res/values/public.xml"
aapt package -f -M src/main/AndroidManifest.xml -S "$res" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
base=$(pwd)
case "$out" in /*) base= ;; *) base=$base/ ;; esac
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_resources=$base$res
android_merged_assets=$(pwd)/src/main/assets
android_resource_apk=$base$out/resources.ap_
android_custom_package=com.seldedor.epark
PROPS
