#!/usr/bin/env bash
# Links the sources in the build into target/sources ($1: the paths left out, a folder ending in /),
# makes R (and the resource APK that Robolectric reads) with Debian's aapt, and unpacks the AARs'
# classes onto the class path. See ../shared/BUILD-NOTES.md.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/sources
(cd src/main/java && find . -type f | sed 's#^\./##') | while read -r f; do
    for p in $1; do [[ $f == "$p"* ]] && continue 2; done
    mkdir -p "$T/sources/$(dirname "$f")" && ln -s "$PWD/src/main/java/$f" "$T/sources/$f"
done

mkdir -p $T/aapt/supp/res/values $T/generated-sources/aapt $T/classes $T/test-classes

# API 29's framework lacks android:lStar, which core 1.7.0+ uses.
echo '<manifest package="android"/>' > $T/aapt/supp/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/></resources>' > $T/aapt/supp/res/values/attrs.xml
echo '<resources><public type="attr" name="lStar" id="0x01010647"/></resources>' > $T/aapt/supp/res/values/public.xml
aapt package -f -x -M $T/aapt/supp/AndroidManifest.xml -S $T/aapt/supp/res -F $T/aapt/framework-supplement.apk

RES=() PKGS=()
for kind in main test; do
    for aar in $(ls $T/aars/$kind/*.aar 2>/dev/null | sort); do
        dir=$T/aars/$kind/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        out=$T/classes; [ $kind = test ] && out=$T/test-classes
        for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$j" ]; then (cd $out && jar xf "$j"); fi
        done
        rm -rf $out/META-INF/*.SF $out/META-INF/*.RSA $out/META-INF/*.DSA
        if [ $kind = main ] && [ -d "$dir/res" ]; then
            # aapt2 syntax that Debian's aapt can't read.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e '/<attr [^>]*name="android:/ s# format="[^"]*"##' {} +
            RES+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
            fi
        fi
    done
done
# The other R packages that the app's files import.
PKGS+=(client.android.com.fenvifen com.github.ixronia com.kwad.sdk)
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
    -I $FRAMEWORK -I $T/aapt/framework-supplement.apk \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
    -J $T/generated-sources/aapt -F $T/aapt/resources.ap_
