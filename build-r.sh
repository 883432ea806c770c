#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs copied to target/aars, puts their classes on the class path
# (target/classes), builds R and target/resources.ap_ with Debian's aapt, and writes Robolectric's test config.
set -e
cd "$(dirname "$0")"
raiz=$(pwd)
alvo=$raiz/target
# nothing to do when R is newer than the resources, the assets, the manifest and the AARs
if [ -f "$alvo/resources.ap_" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml "$alvo/aars" -newer "$alvo/resources.ap_")" ]; then
    exit 0
fi
rm -rf "$alvo/aar" "$alvo/generated-sources/r"
mkdir -p "$alvo/aar" "$alvo/classes" "$alvo/generated-sources/r" "$alvo/test-classes/com/android/tools"
recursos=()
pacotes=()
for aar in "$alvo"/aars/*.aar; do
    dir=$alvo/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$j" ]; then (cd "$alvo/classes" && jar xf "$j"); fi
    done
    if [ -d "$dir/res" ]; then
        # aapt 10 rejects <id name="X"/> and the android:lStar attr of newer AARs
        for v in "$dir"/res/values*/values*.xml; do
            [ -f "$v" ] || continue
            sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
                   -e 's#<attr name="android:lStar"\s*/>#<attr format="float" name="android_lStar"/>#g' "$v"
        done
        recursos+=(-S "$dir/res")
        pacotes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$alvo/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -A src/main/assets "${recursos[@]}" \
    --extra-packages "$(IFS=:; echo "${pacotes[*]}")" -J "$alvo/generated-sources/r" -F "$alvo/resources.ap_"
cat > "$alvo/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$raiz/src/main/AndroidManifest.xml
android_resource_apk=$alvo/resources.ap_
android_custom_package=com.example.hondamobile
EOF
