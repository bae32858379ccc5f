#!/usr/bin/env bash
# The Android part of the build, run by Maven in generate-sources with the build folder and the JDK:
# unpacks the AARs that maven-dependency-plugin copied (classes onto the class path, res to aapt),
# makes R and the resource package that Robolectric reads with Debian's aapt, and builds the
# libgame stand-in with gcc.
set -euo pipefail
out=$1
jdk=$2
top=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/native"
res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
	dir="$out/aar/$(basename "$aar" .aar)"
	rm -rf "$dir"
	mkdir -p "$dir"
	unzip -qo "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
	done
	if [ -d "$dir/res" ]; then
		# aapt rejects <id name="x"/> in library values files.
		find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
	-M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
	-I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dratalor.sgasfree\n' \
	"$out/resources.ap_" "$top/src/main/AndroidManifest.xml" > "$out/test-classes/com/android/tools/test_config.properties"

gcc -shared -fPIC -Wall -I"$jdk/include" -I"$jdk/include/linux" "$top/stubs/libgame/game.c" -o "$out/native/libgame.so"
