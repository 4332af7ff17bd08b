#!/bin/bash
# Builds the SDK: fetches the AAR-only support libraries, unpacks their classes.jar and res/,
# links all resources with Debian's aapt (R classes and the resource apk Robolectric reads),
# then runs Maven with the given goals (default: test). `./build.sh start` builds quietly and runs
# the example console (example/java) with standard input attached.
set -euo pipefail
cd "$(dirname "$0")"
T=target
AAR=$T/aar
mvn -q -B initialize
# The stand-in native libraries that Ngsm and the patcher load; surefire's java.library.path points at target/native.
JDK=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p $T/native
gcc -shared -fPIC -O2 -fwrapv -I"$JDK/include" -I"$JDK/include/linux" -o $T/native/libngsm.so stubs/native/ngsm/ngsm.c -lpthread
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" -o $T/native/libxdelta3patcher.so stubs/native/xdelta3patcher/xdelta3patcher.c
for a in "$AAR"/*.aar; do
  d="${a%.aar}"
  [ -f "$d/classes.jar" ] || { mkdir -p "$d"; unzip -qo "$a" 'classes.jar' 'res/*' -d "$d" 2>/dev/null || unzip -qo "$a" 'classes.jar' -d "$d"; }
done
R=$T/generated-sources/r
mkdir -p "$R" $T/generated-test-resources/com/android/tools
RES=(-S src/main/res -S stubs/res)
for d in appcompat-v7 recyclerview-v7 support-compat viewpager constraint-layout; do
  [ -d "$AAR/$d/res" ] && RES+=(-S "$AAR/$d/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.constraint:com.naver.glink.android.sdk \
  -J "$R" -F $T/resources.ap_
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.callalin.npaccount
PROPS
if [ "${1:-}" = start ]; then
  # The stand-in native libraries load from target/native, as in the tests.
  MAVEN_OPTS="${MAVEN_OPTS:-} -Djava.library.path=$PWD/$T/native" exec mvn -q -B test-compile exec:java -Dexec.mainClass=com.callalin.example.Main \
    -Dexec.classpathScope=test -Drobolectric.usePreinstrumentedJars=false
fi
exec mvn -B "${@:-test}"
