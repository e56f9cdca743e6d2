#!/bin/bash
# Run by exec-maven-plugin at generate-sources: build/aapt.sh <target dir> <framework jar or apk>
# Input:  <target>/aar/*.aar, copied there by maven-dependency-plugin at initialize.
# Output: <target>/classes/                 every AAR's classes.jar, extracted (javac, kotlinc, surefire see it)
#         <target>/generated-sources/aapt/  R.java for the app, the messenger and each AAR package with res/
#         <target>/aapt/resources.ap_       compiled resources, read by Robolectric via test_config.properties
set -euo pipefail
shopt -s nullglob
T=$1
FRAMEWORK=$2
mkdir -p "$T/classes" "$T/generated-sources/aapt" "$T/aapt/assets"
res=(-S src/main/res)   # the first -S wins over later ones
pkgs=(com.dordavel.channel.plugin.android)   # R packages that the code imports besides the manifest's
for f in "$T"/aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d" && unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  if [ -d "$d/res" ]; then
    # aapt2 shorthand that aapt (v1) rejects: <id name="x"/> -> <item type="id" name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    # a framework attr given again with its format inside a styleable, which aapt (v1) takes for a second definition
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    # a layout naming an id before the view that declares it: aapt (v1) needs @+id there
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    # a dimen given as a fraction (30%), which aapt (v1) takes only as an item of format fraction
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    # aapt2's <macro name="m">value</macro>, which aapt (v1) rejects: each @macro/m becomes its value
    if [ -f "$d/res/values/values.xml" ] && grep -q '<macro ' "$d/res/values/values.xml"; then
      grep -o '<macro name="[^"]*">[^<]*</macro>' "$d/res/values/values.xml" \
        | sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1\\b|\2|g#' > "$d/macros.sed"
      sed -i '/<macro /d' "$d/res/values/values.xml"
      find "$d/res" -name '*.xml' -exec sed -i -f "$d/macros.sed" {} +
    fi
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -I "$FRAMEWORK" -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/aapt" -F "$T/aapt/resources.ap_"
