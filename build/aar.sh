#!/usr/bin/env bash
# Unpacks the AARs Maven downloaded (it puts none on the class path) and runs Debian's aapt,
# which makes com.obvivio.weathertime.R (and each linked library's R) and target/resources.apk.
# Arguments: the build folder, the main AARs and the test AARs (each list colon-separated).
set -eu
target=$1
unpack() { # aar, folder its classes go to
  local aar=$1 version artifact group dir
  version=$(basename "$(dirname "$aar")")
  artifact=$(basename "$(dirname "$(dirname "$aar")")")
  group=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")
  dir=$target/aar/$group.$artifact-$version
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
  done
  if [ "$2" = "$target/classes" ] && [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
res_args=()
packages=()
IFS=: read -ra main_aars <<< "${2:-}"
IFS=: read -ra test_aars <<< "${3:-}"
for aar in "${main_aars[@]}"; do unpack "$aar" "$target/classes"; done
for aar in "${test_aars[@]}"; do unpack "$aar" "$target/test-classes"; done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${extra[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
