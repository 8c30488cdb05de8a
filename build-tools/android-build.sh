#!/usr/bin/env bash
# AAR + resource steps for a plain-Maven Android build (called by maven-antrun-plugin, see pom.xml).
#
#   android-build.sh unpack <dir-with-.aar-files> <out-dir> <classes-dir>
#       extracts every <name>.aar into <out-dir>/<name>/, rewrites its res/ for aapt1,
#       extracts its classes.jar (+ libs/*.jar) into <out-dir>/<name>/classes/ and copies those
#       classes into <classes-dir> (target/classes or target/test-classes)
#   android-build.sh sources <src-dir> <kept-out-list> <out-dir>
#       copies <src-dir> to <out-dir> less the files named in <kept-out-list> (one path a line, from
#       the project root; blank lines and lines starting with # are skipped): the sources that build
#   android-build.sh aapt <manifest> <app-res-dir> <unpacked-aar-root> <gen-dir> <out-dir> [<assets-dir>]
#       links the app's res/ (first = highest priority) and every AAR's res/ against Debian's
#       framework-res.apk (API 29); writes <gen-dir>/**/R.java for the app package plus every AAR
#       package whose R is referenced by AAR classes (R_PACKAGES=all: every AAR package;
#       EXTRA_R_PACKAGES=a.b:c.d adds more), and <out-dir>/resources.ap_ for Robolectric.
set -euo pipefail

# extract <zip> into <dir>: unzip when installed (fast), else the JDK's jar tool
extract() {
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  elif [ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/jar" ]; then (cd "$2" && "$JAVA_HOME/bin/jar" xf "$1")
  else (cd "$2" && jar xf "$1"); fi
}
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

cmd=${1:?usage: android-build.sh unpack|aapt ...}; shift
case "$cmd" in
unpack)
  SRC=$1 OUT=$2 CLASSES=$3
  mkdir -p "$OUT" "$CLASSES"
  shopt -s nullglob
  for aar in "$SRC"/*.aar; do
    name=$(basename "$aar" .aar)
    dest="$OUT/$name"
    # re-extract only when the .aar's checksum changed (pom copies AARs on every build)
    sum=$(cksum < "$aar")
    if [ "$(cat "$dest/.unpacked" 2>/dev/null)" != "$sum" ]; then
      rm -rf "$dest" && mkdir -p "$dest/classes"
      extract "$aar" "$dest"
      # AAR res/ is written for aapt2; Debian's aapt (aapt1) needs two rewrites:
      #   <id name="x"/>                                  -> <item type="id" name="x"/>
      #   <attr format="f" name="android:x"/> (styleable) -> <attr name="android:x"/>
      if [ -d "$dest/res" ]; then
        find "$dest/res" -path '*/values*' -name '*.xml' -exec sed -i \
          -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<id name="\([^"]*\)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="android:\([^"]*\)"#<attr name="android:\1"#g' \
          -e 's#<attr name="android:\([^"]*\)" format="[^"]*"#<attr name="android:\1"#g' {} +
        # aapt1 takes no forward reference to an id that a later view of the same layout declares
        find "$dest/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      fi
      for j in "$dest"/classes.jar "$dest"/libs/*.jar; do
        [ -f "$j" ] && extract "$j" "$dest/classes"
      done
      rm -f "$dest/classes/META-INF/MANIFEST.MF"
      echo "$sum" > "$dest/.unpacked"
    fi
    cp -R "$dest/classes/." "$CLASSES/"
  done
  ;;
sources)
  SRC=$1 LIST=$2 OUT=$3
  rm -rf "$OUT" && mkdir -p "$OUT" && cp -R "$SRC/." "$OUT/"
  root=$(cd "$(dirname "$LIST")/.." && pwd)
  n=0
  while IFS= read -r line || [ -n "$line" ]; do
    case "$line" in ''|'#'*) continue ;; esac
    rel=${line#src/main/java/}
    [ -e "$root/$line" ] || { echo "kept-out.txt names a missing file: $line" >&2; exit 1; }
    rm -f "$OUT/$rel"; n=$((n + 1))
  done < "$LIST"
  echo "sources: $n files kept out of the build ($LIST)"
  ;;
aapt)
  MANIFEST=$1 APP_RES=$2 AAR_ROOT=$3 GEN=$4 OUT=$5 ASSETS=${6:-}
  FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
  AAPT=${AAPT:-aapt}
  command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
  [ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }
  res_args=(-S "$APP_RES")
  pkgs=()
  for dir in "$AAR_ROOT"/*/; do
    dir=${dir%/}
    [ -f "$dir/AndroidManifest.xml" ] || continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(manifest_package "$dir/AndroidManifest.xml")
    [ -n "$pkg" ] || continue
    # an R class is needed only where some AAR's classes use it (getstatic pkg/R$id.x ...)
    if [ "${R_PACKAGES:-referenced}" = all ] || grep -r -l -a -q -F "${pkg//.//}/R\$" "$AAR_ROOT"/*/classes; then
      pkgs+=("$pkg")
    fi
  done
  [ -n "${EXTRA_R_PACKAGES:-}" ] && IFS=: read -r -a more <<< "$EXTRA_R_PACKAGES" && pkgs+=("${more[@]}")
  extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
  rm -rf "$GEN" && mkdir -p "$GEN" "$OUT"
  echo "aapt: R classes for $(manifest_package "$MANIFEST") + ${extra//:/ }"
  "$AAPT" package -f -m --auto-add-overlay \
    -M "$MANIFEST" "${res_args[@]}" \
    -I "$FRAMEWORK" \
    -J "$GEN" ${extra:+--extra-packages "$extra"} \
    $([ -n "$ASSETS" ] && [ -d "$ASSETS" ] && echo "-A $ASSETS") \
    -F "$OUT/resources.ap_"
  ;;
*) echo "unknown command $cmd" >&2; exit 2 ;;
esac
