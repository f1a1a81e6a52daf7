#!/usr/bin/env bash
# Unpacks the AARs (their jars into the class folders), compiles src/main/res with the AARs' res into
# the R classes and target/resources.ap_ (Debian aapt v1), then writes the small R class of each
# library package and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/libres "$GEN" $T/aars
mkdir -p $T/libres "$GEN" $T/aars $T/classes $T/test-classes/com/android/tools

unpack() { # aar-folder class-folder
  for f in "$1"/*.aar; do
    d=$T/aars/$(basename "$f" .aar); python3 -m zipfile -e "$f" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then python3 -m zipfile -e "$j" "$2"; fi; done
  done
}
unpack $T/aar-files $T/classes
unpack $T/test-aar-files $T/test-classes

# Library res, rewritten where aapt v1 (API 29) refuses what newer AARs hold; the AARs stay as they are.
libs=()
for aar in $(ls -d $T/aars/*/ | sort); do
  [ -d "$aar/res" ] || continue
  name=$(basename "$aar")
  cp -r "$aar/res" "$T/libres/$name"
  find "$T/libres/$name" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
  find "$T/libres/$name" -name '*.xml' -exec sed -i -E \
    -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
    -e '/<attr name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//g' \
    -e 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g' \
    -e 's/<attr (name="android:[^"]*") format="[^"]*"/<attr \1/g' {} +
  find "$T/libres/$name" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
  case "$name" in material*) libs=("-S" "$T/libres/$name" "${libs[@]}");; *) libs+=("-S" "$T/libres/$name");; esac
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${libs[@]}" -J "$GEN" -F $T/resources.ap_

# Library packages reach their resources through com.welvodor.R, whose nested classes are opened for it.
sed -i 's/public static final class /public static class /' "$GEN/com/welvodor/R.java"
# androidx.core reads R.styleable.ColorStateListItem_android_lStar (dropped above with android:lStar) on API 31+:
# it reads the same value as the library's own app:lStar entry.
sed -i -E 's/^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' "$GEN/com/welvodor/R.java"
declare -A types
for aar in $T/aars/*/; do
  [ -f "$aar/R.txt" ] && [ -s "$aar/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != com.welvodor ] || continue
  types[$pkg]="${types[$pkg]:-} $(awk '{print $2}' "$aar/R.txt" | sort -u | tr '\n' ' ')"
done
for pkg in "${!types[@]}"; do
  dir="$GEN/${pkg//.//}"; mkdir -p "$dir"
  { echo "package $pkg;"; echo "public final class R {"
    for t in $(echo ${types[$pkg]} | tr ' ' '\n' | sort -u); do
      if grep -q "public static class $t " "$GEN/com/welvodor/R.java"; then echo "  public static class $t extends com.welvodor.R.$t {}"; fi; done
    echo "}"; } > "$dir/R.java"
done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.welvodor
PROPS
