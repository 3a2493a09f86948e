#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven resolved, puts their classes
# on the class path, links the app's resources and theirs with Debian's aapt into R classes and a
# resource package, and writes the config that Robolectric reads from the test class path.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/aars $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
packages=()
main=$(tr ':' ' ' < $t/aars-main.txt)
for scope in main test; do
    out=$t/classes
    [ $scope = test ] && out=$t/test-classes
    for aar in $(tr ':' ' ' < $t/aars-$scope.txt); do
        if [ $scope = test ] && [[ " $main " == *" $aar "* ]]; then continue; fi
        dir=$t/aars/$(basename "$aar" .aar)
        rm -rf "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'
        done
        if [ $scope = main ] && [ -d "$dir/res" ]; then
            # aapt v1 rejects <id name=…/> in values: write those as <item type="id" name=…/>
            { grep -rl '<id name=' "$dir/res" || true; } | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.lorrivia.mobile.storage
END
