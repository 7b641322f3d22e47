set -e
T=${1:-target}
rm -rf $T/aar-classes $T/aar-classes.jar $T/aar-x $T/generated-sources/r; mkdir -p $T/aar-x $T/generated-sources/r $T/classes
S=""; P=""
for a in $T/aar/*.aar; do
  n=$(basename $a .aar); mkdir -p $T/aar-x/$n; unzip -qo $a -d $T/aar-x/$n
  [ -f $T/aar-x/$n/classes.jar ] && unzip -qo $T/aar-x/$n/classes.jar -d $T/classes
  [ -d $T/aar-x/$n/res ] && S="$S -S $T/aar-x/$n/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar-x/$n/AndroidManifest.xml | head -1)
  P="$P:$pkg"
done
rm -f $T/classes/META-INF/*.kotlin_module
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:}:com.jalmetec.common:com.kwad.sdk -J $T/generated-sources/r -F $T/resources.ap_
javac -nowarn -source 8 -target 8 -d $T/classes $(find $T/generated-sources/r -name R.java) 2>&1 | grep -v "^warning\|^Note\|^1 warning\|^3 warnings" || true
# assets go in stored (openFd needs them uncompressed) and with UTF-8 names, which aapt 1 refuses
[ -d src/main/assets ] && jar -u -0 -M -f $T/resources.ap_ -C src/main assets
