#!/bin/sh
# Unpacks the AARs that Maven copied into $1/aar, puts their classes on the class path and has
# Debian's aapt make R (the app's and each library's) and the compiled resources for Robolectric.
set -e
T=$(cd "$1" && pwd)
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES="" PKGS=""
for aar in "$T"/aar/*.aar; do
    d="$T/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then mkdir -p "$d" && (cd "$d" && jar xf "$aar"); fi
    out="$T/classes"
    case "$(basename "$aar")" in monitor.aar|espresso-idling-resource.aar) out="$T/test-classes" ;; esac
    [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar" && rm -rf META-INF)
    if [ -d "$d/res" ]; then
        RES="$RES -S $d/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
done
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res $RES \
    --auto-add-overlay --extra-packages "${PKGS#:}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
