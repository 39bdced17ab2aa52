#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (run by exec-maven-plugin at generate-sources):
#  1. target/src-build: src/main/java less the files the pom's app.excluidos lists (links, so edits reach src/);
#  2. each AAR's classes into target/classes, and a copy of its res that aapt1 reads;
#  3. aapt makes R.java and target/resources.ap_; R's inner classes are made non-final, and each library
#     package whose classes use their own R gets an R whose inner classes extend the app's;
#  4. the test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
root=$(pwd)
t=$root/target
app=com/ixmedor/condoprosupervisao

# 1. the source root
rm -rf "$t/src-build"
mkdir -p "$t/src-build"
cp -rs "$root/src/main/java/." "$t/src-build/"
while read -r excluido; do
  [ -n "$excluido" ] && rm -rf "$t/src-build/$app/$excluido"
done <<< "$(echo "${1:-}" | tr -s ' \t' '\n\n')"

# 2. the AARs
mkdir -p "$t/aar" "$t/aar-res" "$t/classes"
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d=$t/aar/$n
  if [ ! -f "$d.feito" ]; then
    rm -rf "$d" "$t/aar-res/$n" && mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qq -o "$j" -d "$t/classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    # the old support libraries give classes only: their res clash with androidx
    case "$n" in com.android.support.*|android.arch.*) rm -rf "$d/res" ;; esac
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      cp -r "$d/res" "$t/aar-res/$n"
      find "$t/aar-res/$n" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    fi
    touch "$d.feito"
  fi
done

# every @id/x that a layout names gets declared, as aapt1 wants
mkdir -p "$t/ids/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_]+' "$root/src/main/res" "$t"/aar-res 2>/dev/null | sed 's#@id/##' | sort -u |
    while read -r id; do echo "  <item type=\"id\" name=\"$id\"/>"; done
  echo '</resources>'
} > "$t/ids/values/ids_referenciados.xml"

# 3. R and the resource apk
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r"
res=(-S "$root/src/main/res")
for d in "$t"/aar-res/*; do res+=(-S "$d"); done
res+=(-S "$t/ids")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --min-sdk-version 21 --target-sdk-version 29
r=$t/generated-sources/r/$app/R.java
sed -i 's/public static final class /public static class /' "$r"
classes=$(grep -oE 'public static class [a-z_]+' "$r" | awk '{print $4}')
for d in "$t"/aar/*; do
  [ -f "$d/AndroidManifest.xml" ] && [ -f "$d/classes.jar" ] || continue
  pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ "$pkg" != com.ixmedor.condoprosupervisao ] || continue
  dir=${pkg//.//}
  unzip -l "$d/classes.jar" >/dev/null 2>&1 || continue
  if unzip -p "$d/classes.jar" '*.class' 2>/dev/null | grep -a "$dir/R\\$" >/dev/null; then
    mkdir -p "$t/generated-sources/r/$dir"
    {
      echo "package $pkg;"
      echo "public final class R {"
      for c in $classes; do echo "  public static final class $c extends com.ixmedor.condoprosupervisao.R.$c {}"; done
      echo "}"
    } > "$t/generated-sources/r/$dir/R.java"
  fi
done

# 4. Robolectric's configuration
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.ixmedor.condoprosupervisao
EOF
