#!/bin/bash
# Usage: aapt.sh <project basedir> <build dir>
# 1. unpacks target/aar-files/{main,test}/*.aar into target/aars/{main,test}/<name>/
# 2. runs aapt (v1) over src/main/res, stubs/res and every compile-scope AAR's res/, writing R.java
#    for the app, for every AAR package with a non-empty R.txt and for the stand-ins' packages, and
#    packaging the resources into <build dir>/resources.ap_ (named for Robolectric by
#    src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
BASE=$1
OUT=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$OUT/generated-sources/r
# Packages of the stand-ins in stubs/java that read their own R.
STUB_PKGS=com.heinrichreimersoftware.materialintro:net.cachapa.expandablelayout

for t in aapt unzip; do
  command -v $t >/dev/null || { echo "$t not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

for scope in main test; do
  rm -rf "$OUT/aars/$scope"; mkdir -p "$OUT/aars/$scope"
  for f in "$OUT/aar-files/$scope"/*.aar; do
    [ -e "$f" ] || continue
    unzip -q -o "$f" -d "$OUT/aars/$scope/$(basename "$f" .aar)"
  done
done

resargs=(-S "$BASE/src/main/res")
[ -d "$BASE/stubs/res" ] && resargs+=(-S "$BASE/stubs/res")
pkgs=($(echo "$STUB_PKGS" | tr : ' '))
for d in "$OUT/aars/main"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then resargs+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${resargs[@]}" \
  -J "$GEN" \
  --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
