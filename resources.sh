#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs were copied to target/aar: puts their classes
# on the class path (target/classes), compiles their resources and the app's with aapt2, and links
# them into R (target/r) and the resources apk that Robolectric reads (target/resources.ap_).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf x flat r && mkdir -p x flat r classes
pkg=com.lordavan.letrasposadas
res=() extra=()
for aar in aar/*.aar; do
    d=x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d classes -x 'META-INF/*'
    done
    if [ -d "$d/res" ]; then
        aapt2 compile --dir "$d/res" -o "flat/${d#x/}.zip"
        res+=(-R "flat/${d#x/}.zip")
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # androidx.cardview's R is part of the sources
    if [ -s "$d/R.txt" ] && [ "$p" != androidx.cardview ]; then extra+=("$p"); fi
done
aapt2 compile --dir ../src/main/res -o flat/app.zip
# The ids in androidx.cardview's R keep their values
awk -v p=$pkg '/final class/ { t = $5 } /class styleable/ { t = "" }
    t && /final int/ { n = $5; if (t == "style") gsub("_", ".", n); printf "%s:%s/%s = 0x%x\n", p, t, n, $7 }' \
    ../src/main/java/androidx/cardview/R.java > stable-ids.txt
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml \
    --auto-add-overlay "${res[@]}" -R flat/app.zip --stable-ids stable-ids.txt \
    -A ../src/main/assets --java r --custom-package $pkg --extra-packages "$(IFS=:; echo "${extra[*]}")" -o resources.ap_
