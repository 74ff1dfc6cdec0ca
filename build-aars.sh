#!/usr/bin/env bash
# Called by the pom in generate-sources, from target/: unpacks the AARs that maven-dependency-plugin
# copied (app AARs' classes into classes/, test AARs' into test-classes/) and compiles the app's
# res with the AARs' res by aapt into R classes and resources.ap_ for Robolectric.
# Arguments: the project's base dir, then aapt's framework-res.apk.
set -e
base=$1
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes generated-sources/r
res=()
packages=""
for kind in app test; do
  [ $kind = app ] && out=classes || out=test-classes
  for f in aars/$kind/*.aar; do
    [ -e "$f" ] || continue
    d=aar/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'
    done
    if [ $kind = app ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$2" \
  -S "$base/src/main/res" "${res[@]}" --extra-packages "${packages#:}" \
  -J generated-sources/r -F resources.ap_
