#!/usr/bin/env bash
# Called by pom.xml in generate-sources: unpacks the AARs that Maven resolved (their classes into
# the class folders) and makes R.java and the resource apk with Debian's aapt.
# Usage: build-resources.sh FRAMEWORK_APK "MAIN_AARS" "TEST_AARS"
set -e
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/test-classes target/generated-sources/r
unpack() {
	dir=target/aar/$(basename "$1" .aar)
	unzip -qo "$1" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2"; fi
}
res=() packages=()
for aar in $2; do
	unpack "$aar" target/classes
	if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
	packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
done
for aar in $3; do unpack "$aar" target/test-classes; done
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
	-I "$1" -J target/generated-sources/r -F target/app.ap_
