#!/usr/bin/env bash
# Does the Android toolchain's part of the build, run by Maven in generate-sources (argument: the
# JDK's home): extracts the AARs (classes into target/classes, res for aapt), builds the resource
# apk and the libraries' R classes with Debian's aapt, and the node runtime's stand-in with gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
rm -rf "$t/aar" "$t/generated-sources/r" "$t/extra-res"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/extra-res/values" "$t/native"

res=(-S "$root/src/main/res")
pkgs=()
for f in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$t/classes" && jar xf "$j"); fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 reads neither <id name=".."/> nor a format on an android: attribute in a styleable.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"\s*/>#<attr name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

# Some library layouts use @id/x before the @+id/x that defines it: declare every such id.
{
  echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$t"/aar/*/res/layout* | sed 's#.*/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$t/extra-res/values/ids.xml"
res+=(-S "$t/extra-res")

extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay --no-version-vectors --non-constant-id \
  -M "$root/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  "${res[@]}" -A "$root/stubs/assets" \
  --ignore-assets '!.svn:!.git:.*:<dir>_*:!CVS:!*~:<dir>node_modules:!package-lock.json' \
  --custom-package "${pkgs[0]}" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"

jdk=$1
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" "$root/stubs/node-runtime.c" \
  -o "$t/native/libnative-lib.so"
gcc -shared -fPIC -x c /dev/null -o "$t/native/libnode.so"
