#!/usr/bin/env bash
# The aapt step: unpacks the AARs (classes into target/classes, res/ for linking), then links
# src/main/res with every AAR's res/ into R.java classes and target/android/resources.ap_.
set -euo pipefail
main=$1; target=$2; framework=$3
for t in aapt unzip; do command -v $t >/dev/null || { echo "missing $t: apt-get install $t" >&2; exit 1; }; done
[ -f "$framework" ] || { echo "missing $framework: apt-get install android-framework-res" >&2; exit 1; }
aars=$target/aar; classes=$target/classes; gen=$target/generated-sources/r; out=$target/android
mkdir -p "$classes" "$out"
res=(-S "$main/res"); assets=(); pkgs=()
[ -d "$main/assets" ] && assets+=(-A "$main/assets")
shopt -s nullglob
for aar in "$aars"/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null \
    || [ $? -eq 11 ] || { echo "cannot unpack $aar" >&2; exit 1; }
  for j in "$d/classes.jar" "$d"/libs/*.jar; do unzip -qo "$j" -d "$classes"; done
  # aapt2 writes <id name="x"/> into AAR values; aapt v1 only reads <item type="id" name="x"/>
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec \
    sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  # a library that uses R ships a non-empty R.txt: an R class in its package, unless the sources hold one
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -f "$main/java/${pkg//.//}/R.java" ] || pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" -I "$framework" \
  -J "$gen" --extra-packages "$extra" --output-text-symbols "$out" -F "$out/resources.ap_"
