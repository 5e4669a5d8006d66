#!/bin/bash
# Run by Maven (generate-sources) with the build folder as $1, after maven-dependency-plugin listed every AAR in $1/aars.txt.
# Puts each AAR's classes on the class path (test-scoped AARs into target/test-classes), links the app's and all
# AARs' resources in one aapt run (an R.java for the app and for every library package) and writes the
# test_config.properties that points Robolectric at the manifest and the linked resources.
set -euo pipefail
cd "$(dirname "$0")"; T=${1:-target}; case $T in /*) ;; *) T=$PWD/$T;; esac
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res; }
X=$T/aar
if [ -f $T/resources.ap_ ] && cmp -s $T/aars.txt $X/aars.txt &&
   [ -z "$(find aapt.sh src/main/AndroidManifest.xml src/main/res -newer $T/resources.ap_)" ]; then exit 0; fi
rm -rf $X $T/generated-sources/r $T/resources.ap_; mkdir -p $X $T/classes $T/test-classes $T/generated-sources/r
S=() P=()
while IFS=: read -r g a type v scope path; do
  d=$X/$g.$a; unzip -qo "${path%% *}" -d $d
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out; done
  [ $scope = test ] && continue
  # AARs are made for aapt2; for aapt1: <id name=x/> -> <item type="id" name=x/>, no format on an android: attr
  # inside a styleable, and @+id/x wherever @id/x may come before the @+id/x that declares it
  [ -d $d/res ] && S+=(-S $d/res) && find $d/res -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' \
    -e 's/<id name=/<item type="id" name=/g' -e '/<attr [^>]*name="android:/s/ format="[^"]*"//' {} +
  [ -s $d/R.txt ] && P+=($(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done < <(grep ':aar:' $T/aars.txt | sed 's/^ *//')
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -I $FW \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $(IFS=:; echo "${P[*]}")
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" \
  > $T/test-classes/com/android/tools/test_config.properties
cp $T/aars.txt $X/aars.txt
