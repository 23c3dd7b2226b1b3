#!/usr/bin/env bash
# Build glue run by Maven at generate-sources (see pom.xml):
#  1. puts the classes of the AndroidX/Volley AARs on the class path (target/classes, target/test-classes),
#  2. relocates okhttp 3.12.13/okio 1.15.0 into the packages the SDK code names,
#  3. runs Debian's aapt over src/main/res and the AARs' res: R sources and the resource apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Packages whose R the code imports and that have no hand-written R.java in the first commit.
APP_R=com.netease.mpay:com.netease.ntunisdk.aas:com.netease.ntunisdk.modules.ngvoice:com.netease.glfacedetect:com.netease.epaysdk.sac:com.netease.epay.brick.ocrkit
for p in pay wallet base_card passwdfreepay psw base_pay card risk rephone base0 base face_base messenger ocr h5c; do
  APP_R=$APP_R:com.netease.epay.sdk.$p
done

unpack_aars() { # $1 aar dir, $2 classes dir
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out=$T/aar-x/$name
    if [ ! -f "$out/.done" ]; then
      rm -rf "$out"; mkdir -p "$out"
      unzip -q -o "$aar" -d "$out"
      [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$2" -x 'META-INF/*'
      for j in "$out"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*'; done
      if [ -f "$out/res/values/values.xml" ]; then
        sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; /android:lStar/d' "$out/res/values/values.xml"
      fi
      touch "$out/.done"
    fi
  done
}
unpack_aars $T/aar/main $T/classes
unpack_aars $T/aar/test $T/test-classes

# 2. relocation
R=$T/relocate
if [ ! -f $R/.done ]; then
  CP=$R/jarjar.jar:$R/asm.jar:$R/asm-commons.jar:$R/asm-tree.jar:$R/asm-analysis.jar
  printf 'rule okhttp3.** com.netease.ntunisdk.okhttp3.@1\nrule okio.** com.netease.ntunisdk.okio.@1\n' > $R/ntunisdk.rules
  java -cp $CP org.pantsbuild.jarjar.Main process $R/ntunisdk.rules $R/okhttp.jar $R/ntunisdk-okhttp.jar
  java -cp $CP org.pantsbuild.jarjar.Main process $R/ntunisdk.rules $R/okio.jar $R/ntunisdk-okio.jar
  for j in ntunisdk-okhttp ntunisdk-okio; do unzip -q -o $R/$j.jar -d $T/classes -x 'META-INF/*'; done
  touch $R/.done
fi

# epay's copy, from the same jars; the first commit's com/netease/epay/okio/BufferedSink.java is the copy built
if [ ! -f $R/.done-epay ]; then
  CP=$R/jarjar.jar:$R/asm.jar:$R/asm-commons.jar:$R/asm-tree.jar:$R/asm-analysis.jar
  printf 'rule okhttp3.** com.netease.epay.okhttp3.@1\nrule okio.** com.netease.epay.okio.@1\n' > $R/epay.rules
  java -cp $CP org.pantsbuild.jarjar.Main process $R/epay.rules $R/okhttp.jar $R/epay-okhttp.jar
  java -cp $CP org.pantsbuild.jarjar.Main process $R/epay.rules $R/okio.jar $R/epay-okio.jar
  for j in epay-okhttp epay-okio; do unzip -q -o $R/$j.jar -d $T/classes -x 'META-INF/*'; done
  rm -f $T/classes/com/netease/epay/okio/BufferedSink.class
  touch $R/.done-epay
fi

# 3. resources
mkdir -p $T/generated-sources/r
RES=(-S src/main/res)
EXTRA=$APP_R
for d in $T/aar-x/*; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -d "$d/res" ] && EXTRA=$EXTRA:$pkg
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$EXTRA"
# the first commit's hand-written com/netease/xyfz/Manifest.java is the copy built
rm -f $T/generated-sources/r/com/netease/xyfz/Manifest.java
# core's code reads ColorStateListItem_android_lStar, whose attr was dropped above (API 31)
CORE_R=$T/generated-sources/r/androidx/core/R.java
if [ -f $CORE_R ] && ! grep -q ColorStateListItem_android_lStar $CORE_R; then
  sed -i -E 's/^( *)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/' $CORE_R
fi
