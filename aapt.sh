#!/bin/bash
# Links src/main/res with the AARs' resources through Debian's aapt: R classes for the app and every
# library, and the resources apk that Robolectric loads (named in test_config.properties).
set -e
T=target
rm -rf $T/u && mkdir -p $T/u $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
for a in $T/aars/*.aar; do n=$(basename $a .aar); mkdir -p $T/u/$n; (cd $T/u/$n && unzip -q -o ../../../$a); done
# what the Android build's jetifier does: classes built on the old support library (JiaoZi) refer to AndroidX
printf 'rule android.support.v7.app.** androidx.appcompat.app.@1\nrule android.support.v7.view.** androidx.appcompat.view.@1\n' > $T/jetifier.rules
for j in $T/u/*/classes.jar; do unzip -p $j | grep -aq android/support/v7/ && java -cp "$T/jarjar/*" org.pantsbuild.jarjar.Main process $T/jetifier.rules $j $j.x && mv $j.x $j; done
for d in $T/u/*; do [ -f $d/classes.jar ] && (cd $T/classes && unzip -q -o ../../$d/classes.jar); done
for j in $T/u/*/libs/*.jar; do [ -f $j ] && (cd $T/classes && unzip -q -o ../../$j); done
f=$(grep -rl '<id name' $T/u/*/res || true); [ -n "$f" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' $f
S=""; P=""; for d in $T/u/*; do [ -d $d/res ] && S="$S -S $d/res"; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -d $d/res ] && [ "$p" != androidx.cardview ] && P="$P:$p"; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${P#:}
cat > $T/test-classes/com/android/tools/test_config.properties <<E2
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.evvalio.lvying
E2
for a in $T/test-aars/*.aar; do unzip -q -o -p $a classes.jar > $T/t.jar; (cd $T/test-classes && unzip -q -o ../t.jar); done
