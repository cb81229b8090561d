#!/usr/bin/env bash
# Apre le AAR, mette le loro classi in target/classes e compila con aapt le risorse
# dell'app e delle librerie nella tabella che Robolectric carica (resources.ap_).
set -e
T=$PWD/target
for f in "$T"/aar/*.aar; do
    d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
    v=$d/res/values/values.xml
    [ -f "$v" ] && sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' "$v"
done
rm -rf "$T/gen"; mkdir -p "$T/gen" "$T/classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
    $(for r in "$T"/aar/*/res; do echo -S "$r"; done) \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/gen" -F "$T/resources.ap_" \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate:com.google.zxing.client.android
# R dell'app e di androidx.fragment restano quelli nel repository
rm "$T/gen/com/example/barcodesearch/R.java"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
cat > "$T/classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.example.barcodesearch
P
