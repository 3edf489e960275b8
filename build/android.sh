#!/bin/sh
# Run by Maven (exec-maven-plugin, phase initialize) with the local repository as $1. Maven puts no
# AAR on a class path, so the artifacts of build/artifacts.txt are fetched without their dependencies
# and their classes unzipped into target/classes; then aapt links the app's and the libraries'
# resources into target/res.apk, which Robolectric loads through com/android/tools/test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target; C=$T/classes; L=$T/libs; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$C" "$L"
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
if [ ! "$L/.done" -nt build/artifacts.txt ]; then
  items=$(grep -v '^#' build/artifacts.txt | while read -r g v as; do for a in $as; do
    t=aar; case $a in *.jar) t=jar; a=${a%.jar};; esac
    echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type></artifactItem>"
  done; done)
  cat > "$T/fetch.xml" <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>fetch</groupId><artifactId>fetch</artifactId><version>1</version>
<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version>
<configuration><outputDirectory>$L</outputDirectory><artifactItems>$items</artifactItems></configuration>
</plugin></plugins></build></project>
POM
  mvn -q -B -f "$T/fetch.xml" -Dmaven.repo.local="$1" dependency:copy
  for f in "$L"/*.jar; do unzip -qo "$f" -d "$C"; done
  for f in "$L"/*.aar; do
    d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
    unzip -qo "$d/classes.jar" -d "$C"
    # aapt1 knows neither <id name=..> nor android:lStar
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e 's#</id>#</item>#g' -e '/android:lStar/d' {} +
  done
  touch "$L/.done"
fi
res="-S src/main/res"; pkgs=""
for d in "$L"/*/; do
  [ -d "$d/res" ] || continue
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
rm -rf "$T/gen"; mkdir -p "$T/gen" "$C/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW $res \
  --extra-packages "${pkgs#:}" -J "$T/gen" -F "$T/res.apk"
rm "$T/gen/com/obdazo/ssbs/R.java"
javac -nowarn -d "$C" $(find "$T/gen" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.obdazo.ssbs\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/res.apk" > "$C/com/android/tools/test_config.properties"
