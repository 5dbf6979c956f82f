#!/usr/bin/env bash
# The Android half of the Maven build; exec-maven-plugin runs it in generate-sources.
# In:  target/android/aars-main.txt, aars-test.txt  ':'-separated .aar paths in dependency order
#      src/main/AndroidManifest.xml, src/main/res, src/main/assets (optional)
# Out: target/android/aar/NN-<name>/, AAR classes in target/classes (test-only AARs: target/test-classes),
#      target/android/AndroidManifest.xml (${applicationId} filled in), target/generated-sources/r
#      (R.java for app + EXTRA_R_PACKAGES + every AAR package, BuildConfig), target/android/resources.ap_,
#      target/test-classes/com/android/tools/test_config.properties
set -euo pipefail

BASEDIR=${BASEDIR:-$(pwd)}
TARGET=${TARGET:-$BASEDIR/target}
AAPT=${AAPT:-aapt}
ANDROID_JAR=${ANDROID_JAR:-/usr/share/android-framework-res/framework-res.apk}
EXTRA_R_PACKAGES=${EXTRA_R_PACKAGES:-}        # more R packages wanted, ':'-separated
SRC_MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets

OUT=$TARGET/android
GEN=$TARGET/generated-sources/r
AP=$OUT/resources.ap_
MANIFEST=$OUT/AndroidManifest.xml
CONFIG_DIR=$TARGET/test-classes/com/android/tools

command -v "$AAPT" >/dev/null || { echo "android-resources.sh: no '$AAPT' (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$ANDROID_JAR" ] || { echo "android-resources.sh: no $ANDROID_JAR (apt-get install android-framework-res)" >&2; exit 1; }

unzip_to() {   # unzip_to ZIP DIR  (unzip if there, else the JDK's jar tool)
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
read_list() { if [ -s "$1" ]; then tr ':' '\n' < "$1" | sed '/^$/d'; fi; }

mkdir -p "$CONFIG_DIR" "$TARGET/classes" "$TARGET/test-classes"
rm -rf "$GEN" && mkdir -p "$GEN"

APP_PACKAGE=$(manifest_package "$SRC_MANIFEST")
sed "s/\${applicationId}/$APP_PACKAGE/g" "$SRC_MANIFEST" > "$MANIFEST"

mapfile -t MAIN_AARS < <(read_list "$OUT/aars-main.txt")
mapfile -t ALL_AARS < <(read_list "$OUT/aars-test.txt")

RES_ARGS=(-S "$APP_RES")          # aapt v1: on a duplicate the first -S wins, so the app goes first
PACKAGES=$EXTRA_R_PACKAGES
rm -rf "$OUT/aar" && mkdir -p "$OUT/aar"
i=0
for aar in "${ALL_AARS[@]}"; do
  i=$((i + 1))
  dir=$OUT/aar/$(printf '%02d' $i)-$(basename "$aar" .aar)   # numbered: same-named AARs can't clash
  unzip_to "$aar" "$dir"
  classes=$TARGET/test-classes
  for m in "${MAIN_AARS[@]}"; do [ "$m" = "$aar" ] && classes=$TARGET/classes && break; done
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip_to "$jar" "$classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  if [ -n "$pkg" ]; then
    case ":$PACKAGES:$APP_PACKAGE:" in *":$pkg:"*) ;; *) PACKAGES=$PACKAGES:$pkg ;; esac
  fi
done

ASSET_ARGS=()
if [ -d "$APP_ASSETS" ]; then ASSET_ARGS=(-A "$APP_ASSETS"); fi

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$ANDROID_JAR" \
  "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  --extra-packages "${PACKAGES#:}" \
  -J "$GEN" \
  -F "$AP"

# what Gradle would generate beside R
mkdir -p "$GEN/${APP_PACKAGE//.//}"
cat > "$GEN/${APP_PACKAGE//.//}/BuildConfig.java" <<EOF
package $APP_PACKAGE;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$APP_PACKAGE";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = ${VERSION_CODE:-1};
  public static final String VERSION_NAME = "${VERSION_NAME:-1.0}";
}
EOF

# Robolectric's build-system API (binary resources): it reads the manifest, the .ap_ and the package
cat > "$CONFIG_DIR/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_resources=$APP_RES
android_merged_assets=$APP_ASSETS
android_resource_apk=$AP
android_custom_package=$APP_PACKAGE
EOF
