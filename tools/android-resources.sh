#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes and
# makes R (and the resource table Robolectric reads) with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p target/aar target/classes target/generated-sources/r
res_args=""
packages=""
for aar in target/aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=target/aar/$name
    # Classes are unpacked once, before javac runs, so that a class that stubs/ replaces
    # (uk.co.senab.photoview.PhotoView) is not put back over the compiled stand-in.
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "../../aars/$name.aar")
        if [ -f "$dir/classes.jar" ]; then
            (cd target/classes && jar xf "../aar/$name/classes.jar")
        fi
        touch "$dir/.unpacked"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args="$res_args -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages${packages:+:}$pkg"
    fi
done
rm -rf target/classes/META-INF
# com.alipay.sdk.auth.demo reads the app's resources through this package's R.
packages="$packages:com.alipay.sdk.pay.demo"
# Skipped when nothing that aapt reads changed, so that R.java keeps its time and javac can
# compile incrementally.
if [ -f target/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml src/main/assets target/aars -newer target/resources.ap_ 2>/dev/null | head -n 1)" ]; then
    exit 0
fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J target/generated-sources/r \
    -M src/main/AndroidManifest.xml \
    -S src/main/res $res_args \
    --extra-packages "$packages" \
    -A src/main/assets \
    -I "$FRAMEWORK" \
    -F target/resources.ap_
# com.tordevan.Manifest is the project's own source file.
find target/generated-sources/r -name Manifest.java -delete
