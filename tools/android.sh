#!/usr/bin/env bash
# Brings the AndroidX closure in tools/androidx.txt (Maven can't follow AndroidX POMs), puts its
# classes where kotlinc, javac and surefire see them, and links the app's resources with aapt.
# Run by the pom at generate-sources, from the project root.
set -euo pipefail
t=target/androidx
[ -f $t/done ] && exit 0
rm -rf $t && mkdir -p $t/lib $t/res $t/aar target/classes target/test-classes/com/android/tools target/generated-sources/r
{
  echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
  while IFS=: read -r g a v type; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${type:-jar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < tools/androidx.txt
  echo '</dependencies></project>'
} > $t/pom.xml
mvn -q -B -f $t/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=lib
packages=() resdirs=()
for f in $t/lib/*; do
  n=$(basename "$f")
  case $n in
    *.jar) unzip -qo "$f" -d target/classes ;;
    *.aar)
      d=$t/aar/${n%.aar}
      unzip -qo "$f" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes; done
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      if [ -d "$d/res" ]; then
        # aapt1 knows neither aapt2's <id name="x"/> nor android:lStar (API 31).
        cp -r "$d/res" "$t/res/${n%.aar}"
        grep -rl . "$t/res/${n%.aar}" --include='*.xml' | xargs sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d'
        resdirs+=(-S "$t/res/${n%.aar}")
      fi ;;
  esac
done
# The AARs that Robolectric brings (androidx.test) go to the test classes.
mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DincludeTypes=aar -DoutputDirectory=$t/test-lib
for f in $t/test-lib/*.aar; do
  unzip -qo "$f" classes.jar -d $t/test-lib && unzip -qo $t/test-lib/classes.jar -d target/test-classes
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/stele.ap_ -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The checked-in R.java holds the app's own ids (res/values/public.xml pins them).
rm target/generated-sources/r/chat/stele/android/R.java
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=chat.stele.android\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/stele.ap_" > target/test-classes/com/android/tools/test_config.properties
touch $t/done
