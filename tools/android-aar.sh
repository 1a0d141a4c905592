#!/usr/bin/env bash
# Android library (AAR) support for a plain Maven build; run by exec-maven-plugin (see pom.xml),
# which passes every path. Needs: bash, unzip, aapt and android-framework-res (Debian packages).
#
#   android-aar.sh unpack LIST UNPACK_DIR CLASS_DIR
#       LIST is a file written by dependency:build-classpath (AAR paths joined by ':', in Maven's
#       class-path order). Each AAR is unpacked into UNPACK_DIR/NNN-<file name>/ and its
#       classes.jar and libs/*.jar are extracted into CLASS_DIR (target/classes or
#       target/test-classes), where javac, kotlinc and surefire find them. An apklib in LIST is
#       unpacked the same way; its Java sources (src/) go to UNPACK_DIR/../apklib-src, which the
#       build compiles with the app, and aapt takes its res/ like an AAR's (its libs/ are dropped).
#
#   android-aar.sh aapt UNPACK_DIR MANIFEST RES ASSETS GEN_DIR RES_APK
#       Runs aapt once over the app's RES and the res/ of every AAR unpacked in UNPACK_DIR
#       (app first, then the libraries in class-path order; the first definition wins), and
#       writes R.java into GEN_DIR for the app's package and, through --extra-packages, for
#       every library's package (all with the same ids), plus the compiled resources (binary
#       manifest + resources.arsc + res/) into RES_APK, which Robolectric loads.
set -euo pipefail

FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

die() { echo "android-aar: error: $*" >&2; exit 1; }
need() { command -v "$1" >/dev/null || die "'$1' not found (apt-get install -y aapt android-framework-res unzip)"; }

# the package="..." attribute of an AndroidManifest.xml
manifest_package() {
  sed -n 's/\(^\|.*[[:space:]]\)package="\([^"]*\)".*/\2/p' "$1" | head -n 1
}

unpack() {
  [ "$#" -eq 3 ] || die "usage: unpack LIST UNPACK_DIR CLASS_DIR"
  local list=$1 root=$2 classes=$3 aar dir jar n=0
  local -a aars=()
  need unzip
  rm -rf "$root"
  mkdir -p "$root" "$classes"
  if [ -s "$list" ]; then
    IFS=':' read -r -a aars <<< "$(tr -d '\n' < "$list")"
  fi
  for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    # numbered: keeps the class-path order, and keeps apart equal file names
    # (android.arch.core:runtime and android.arch.lifecycle:runtime are both runtime-1.1.1.aar)
    n=$((n + 1))
    dir=$root/$(printf '%03d' "$n")-$(basename "${aar%.*}")
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/src" ]; then
      mkdir -p "$root/../apklib-src"
      cp -r "$dir/src/." "$root/../apklib-src/"
      # its libs/ bundle an old android-support-v4 that would shadow the declared support libraries
      rm -rf "$dir/libs"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
  done
  rm -f "$classes/META-INF/MANIFEST.MF"   # the libraries' jar manifests, not ours
  echo "android-aar: unpacked $n AARs into $root, their classes into $classes"
}

run_aapt() {
  [ "$#" -eq 6 ] || die "usage: aapt UNPACK_DIR MANIFEST RES ASSETS GEN_DIR RES_APK"
  local root=$1 manifest=$2 res=$3 assets=$4 gen=$5 apk=$6 dir pkg app_package
  local -a res_args=(-S "$res") asset_args=() packages=()
  need "$AAPT"
  [ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES missing (apt-get install -y android-framework-res)"
  app_package=$(manifest_package "$manifest")
  [ -n "$app_package" ] || die "no package=\"...\" in $manifest"

  for dir in "$root"/*/; do
    [ -d "$dir" ] || continue
    dir=${dir%/}
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
    fi
    pkg=$(manifest_package "$dir/AndroidManifest.xml")
    if [ -n "$pkg" ] && [ "$pkg" != "$app_package" ]; then
      packages+=("$pkg")
    fi
  done
  if [ -d "$assets" ]; then asset_args=(-A "$assets"); fi
  local -a extra_args=()
  local uniq="" count=0
  if [ "${#packages[@]}" -gt 0 ]; then
    uniq=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
    count=$(printf '%s\n' "${packages[@]}" | sort -u | wc -l)
    extra_args=(--extra-packages "$uniq")
  fi

  rm -rf "$gen"
  mkdir -p "$gen" "$(dirname "$apk")"
  echo "android-aar: aapt over $(( ${#res_args[@]} / 2 )) res folders; R for $app_package and $count library packages"
  "$AAPT" package -f -m --auto-add-overlay \
    -M "$manifest" \
    -I "$FRAMEWORK_RES" \
    "${res_args[@]}" "${asset_args[@]}" \
    -J "$gen" \
    -F "$apk" \
    "${extra_args[@]}"
  # the app keeps its own Manifest class (the permission names) in src/main/java
  rm -f "$gen/${app_package//.//}/Manifest.java"
}

cmd=${1:-}
shift || true
case "$cmd" in
  unpack) unpack "$@" ;;
  aapt) run_aapt "$@" ;;
  *) die "usage: $0 unpack LIST UNPACK_DIR CLASS_DIR | aapt UNPACK_DIR MANIFEST RES ASSETS GEN_DIR RES_APK" ;;
esac
