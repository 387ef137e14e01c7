#!/bin/bash
# Called by Maven (generate-sources) once the AARs are copied into target/aar: unpacks them,
# puts their classes into target/classes and makes every R.java and target/lightsaber.apk with aapt.
set -e
cd target/aar
mkdir -p ../classes ../generated-sources/r
res=()
packages=()
for aar in *.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d ../classes -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        # aapt v1 does not take <id name=.../> in value files.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i "s/<id /<item type='id' /g" {} +
        res+=(-S "target/aar/$dir/res")
    fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
cd ../..
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -A src/main/assets -J target/generated-sources/r -F target/lightsaber.apk
