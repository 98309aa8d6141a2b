#!/usr/bin/env bash
set -euo pipefail
BASE=$1
OUT=$2
PKG=$3
GEN=$OUT/generated-sources/aapt
CLASSES=$OUT/classes
TEST_CLASSES=$OUT/test-classes
AAPT=${AAPT:-aapt}
JAR=${JAVA_BIN:+$JAVA_BIN/}jar     # JAVA_BIN is set by the pom to ${java.home}/bin
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$AAPT" >/dev/null || { echo "ERROR: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "ERROR: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$GEN"
mkdir -p "$GEN" "$CLASSES" "$TEST_CLASSES/com/android/tools" "$OUT/aar" "$OUT/tmp"

explode() {
  local aar=$1 dest=$2 dir
  dir=$OUT/aar/$(basename "$aar" .aar)
  if [ ! -f "$dir/.stamp" ] || [ "$aar" -nt "$dir/.stamp" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && "$JAR" xf "$aar")
    if [ -d "$dir/res" ]; then
      # aapt (v1) does not know the AAPT2 shorthand <id name="x"/>; rewrite it as <item type="id" .../>
      find "$dir/res" -name '*.xml' -path '*/values*' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.stamp"
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$dest" && "$JAR" xf "$j")
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}

res_args=(-S "$BASE/src/main/res")
extra=()
for aar in "$OUT"/aar-files/main/*.aar; do
  [ -f "$aar" ] || continue
  explode "$aar" "$CLASSES"
  dir=$OUT/aar/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  # every library that declares resources gets its own R class (its code reads <libpkg>.R)
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && extra+=("$pkg")
  fi
done
mkdir -p "$OUT/aar-test-classes"
for aar in "$OUT"/aar-files/test/*.aar; do
  [ -f "$aar" ] && explode "$aar" "$OUT/aar-test-classes"
done

if [ -n "${EXTRA_PACKAGES:-}" ]; then
  extra_arg=$EXTRA_PACKAGES
else
  extra_arg=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
fi
extra_args=()
[ "$extra_arg" != none ] && extra_args=(--extra-packages "$extra_arg")
echo "aapt: $(( ${#res_args[@]} / 2 )) res dirs; --extra-packages $extra_arg"

FWEXT=$OUT/android-fwext
mkdir -p "$FWEXT/res/values"
cat > "$FWEXT/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$FWEXT/res/values/public.xml" <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x0101055c"/>
</resources>
XML
"$AAPT" package -f -x -M "$FWEXT/AndroidManifest.xml" -S "$FWEXT/res" -F "$FWEXT/android-fwext.apk"

assets_args=()
[ -d "$BASE/src/main/assets" ] && assets_args=(-A "$BASE/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  "${assets_args[@]}" \
  -I "$FRAMEWORK" \
  -I "$FWEXT/android-fwext.apk" \
  -J "$GEN" \
  "${extra_args[@]}" \
  -F "$OUT/resources.ap_" 2> "$OUT/aapt.log" || { cat "$OUT/aapt.log" >&2; exit 1; }
grep -v 'ResourceType W' "$OUT/aapt.log" >&2 || true

cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
