#!/bin/bash
# Android resources for a plain Maven build (run by exec-maven-plugin in generate-sources).
#  1. unpacks every AAR / apklib that maven-dependency-plugin copied to target/aar-files/<scope>/
#  2. puts the classes.jar of compile-scope AARs into target/classes and of test-scope
#     AARs (androidx.test:monitor, ...) into target/test-classes
#     apklib: its src/ is copied into the generated source root, its res/ goes to aapt
#  3. runs Debian's aapt: R.java for the app package, for the package(s) given as
#     arguments (e.g. "unnamed") and for every AAR package; resources.ap_ with the assets
# usage: aapt.sh BASEDIR BUILD_DIR [EXTRA_PACKAGE...]
set -euo pipefail
base=$1; target=$2; shift 2
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

gen=$target/generated-sources/r   # R.java files (+ apklib sources): a source root
rm -rf "$gen"
res_args=() pkgs=("$@")
for scope_dir in "$target"/aar-files/*/; do
  [ -d "$scope_dir" ] || continue
  scope=$(basename "$scope_dir")
  case $scope in test) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
  mkdir -p "$classes"
  for aar in "$scope_dir"*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -f META-INF/MANIFEST.MF)
    done
    [ "$scope" = test ] && continue
    # AndroidX (pulled in by play-services) redefines the support library's attributes: classes only
    case $(basename "$aar") in androidx.*) continue ;; esac
    # the library's resources, and its R class if its code uses one (non-empty R.txt)
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res_args+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  done
  # apklib (old android-maven-plugin format): Java sources + res/, no classes; libs/ ignored
  for apklib in "$scope_dir"*.apklib; do
    [ -e "$apklib" ] || continue
    dir=$target/apklib/$(basename "$apklib" .apklib)
    rm -rf "$dir" && mkdir -p "$dir" "$gen"
    (cd "$dir" && jar xf "$apklib")
    cp -r "$dir/src/." "$gen/"
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  done
done

mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=(); [ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
cmd=(aapt package -f -m --auto-add-overlay
     -M "$base/src/main/AndroidManifest.xml" -I "$framework"
     -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}"
     -J "$gen" -F "$target/resources.ap_" "${extra[@]}")
echo "${cmd[*]}"
"${cmd[@]}"
