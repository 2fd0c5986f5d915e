#!/usr/bin/env bash
# Makes R (the app's and the libraries') with Debian's aapt, the binder interfaces with Debian's aidl, and the
# test_config.properties through which Robolectric finds the app's resources.
set -euo pipefail
base=$1 target=$2 gen=$3
mkdir -p "$gen" "$target/test-classes/com/android/tools" "$base/src/main/assets"
res=(-S "$base/src/main/res") pkgs=()
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ] && [ -d "$dir/res" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A "$base/src/main/assets" \
  --extra-packages "$extra:de.blinkt.openvpn" -J "$gen" -F "$target/resources.ap_"
if [ -d "$base/src/main/aidl" ]; then
  find "$base/src/main/aidl" -name '*.aidl' | sort | while read -r f; do
    aidl -I"$base/src/main/aidl" -o"$gen" "$f"
  done
fi
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=free.vpn.usa.unlock.proxy.leopard
EOT
