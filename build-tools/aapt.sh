#!/usr/bin/env bash
# Usage: aapt.sh <target dir> <framework-res.apk>   (run from the project directory)
# 1. unpacks target/aar-files/*.aar into target/aars/<name>/ and their classes.jar + libs/*.jar into target/classes
# 2. compiles src/main/res + every AAR's res (and assets) with aapt (v1), writing
#    target/generated-sources/r/**/R.java (app package + one R per AAR package that has an R.txt),
#    target/resources.ap_ (binary resources for Robolectric) and
#    target/generated-test-resources/robolectric/com/android/tools/test_config.properties
set -euo pipefail
T=$(cd "$1" && pwd); FW=$2; P=$PWD
mkdir -p "$T/aars" "$T/classes"
for f in "$T"/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar)
  [ -f "$d/.done" ] && continue
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && jar xf "$j" && rm -rf module-info.class META-INF/versions META-INF/MANIFEST.MF META-INF/*.SF META-INF/*.RSA META-INF/*.DSA)
  done
  # aapt v1 rejects a format on an android: attr inside declare-styleable ("already defined")
  [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  touch "$d/.done"
done
MANIFEST=$P/src/main/AndroidManifest.xml
# up to date? (nothing in res/assets/manifest/AARs/this script newer than the last resources.ap_)
if [ -f "$T/resources.ap_" ] && [ -z "$(find "$P/src/main/res" "$MANIFEST" "$T/aar-files" "$0" $( [ -d "$P/src/main/assets" ] && echo "$P/src/main/assets") -newer "$T/resources.ap_" -print -quit)" ]; then
  exit 0
fi
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
RES=(-S "$P/src/main/res")
# app assets and every AAR's assets (threetenabp's TZDB) merged into one folder
ASSETS_DIR=$T/merged-assets; rm -rf "$ASSETS_DIR"; mkdir -p "$ASSETS_DIR"
for a in "$T"/aars/*/assets "$P/src/main/assets"; do
  if [ -d "$a" ]; then cp -r "$a"/. "$ASSETS_DIR"/; fi
done
PKGS=()
for d in "$T"/aars/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then PKGS+=("$p"); fi
  fi
done
# aapt v1 rejects forward references to ids (@id/x before @+id/x); declare every id up front
IDS=$T/aapt-ids/values; mkdir -p "$IDS"
{ echo '<resources>'
  { cat "$T"/aars/*/R.txt 2>/dev/null | awk '$2=="id"{print $3}'
    { grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$P/src/main/res" || true; } | sed 's/@+id\///'
  } | sort -u | sed 's/.*/  <item type="id" name="&"\/>/'
  echo '</resources>'; } > "$IDS/ids.xml"
RES+=(-S "$T/aapt-ids")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
OUT=$T/generated-sources/r
rm -rf "$OUT"; mkdir -p "$OUT"
find "$T/classes" -name 'R.class' -o -name 'R$*.class' | xargs -r rm -f
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FW" "${RES[@]}" -A "$ASSETS_DIR" \
  --extra-packages "$EXTRA" \
  -J "$OUT" -F "$T/resources.ap_"
CFG=$T/generated-test-resources/robolectric/com/android/tools
mkdir -p "$CFG"
{
  echo "android_merged_manifest=$MANIFEST"
  echo "android_resource_apk=$T/resources.ap_"
  echo "android_custom_package=$APP_PKG"
  echo "android_merged_assets=$ASSETS_DIR"
} > "$CFG/test_config.properties"
