#!/usr/bin/env bash
# Android build step for Maven (generate-sources): copies the compiled part of src/main/java,
# unpacks the AARs Maven resolved onto the class paths, merges their resources with the app's
# through aapt and writes R for the app and for each library package.
# Arguments: target directory, framework-res.apk, sources left out (paths under src/main/java).
set -euo pipefail
target=$1; framework=$2; shift 2
base=$(cd "$(dirname "$0")/.." && pwd)
cd "$base"

# 1. the sources the build compiles
rm -rf "$target/main-java"; mkdir -p "$target/main-java"
excludes=()
for f in $*; do excludes+=(--exclude="./$f"); done
(cd src/main/java && tar cf - "${excludes[@]}" .) | (cd "$target/main-java" && tar xf -)

# 2. the AARs: classes onto the class paths, res for aapt
aars="$target/aars"; mkdir -p "$aars" "$target/classes" "$target/test-classes"
unpack() { # file, class dir
  local aar=$1 out=$2 name dir
  name=$(basename "$aar" .aar); dir="$aars/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    [ -d "$dir/res" ] && "$base/scripts/fix-aar-res.sh" "$dir/res"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && unzip -qq -o "$jar" -x 'META-INF/*' 2>/dev/null || true)
  done
  return 0
}
runtime=$(tr ':' ' ' < "$target/aar-runtime.txt")
resdirs=(); packages=()
for aar in $runtime; do
  unpack "$aar" "$target/classes"
  dir="$aars/$(basename "$aar" .aar)"
  # the support library 28 (classes for refresh-layout-kernel) repeats androidx's resources: classes only
  case $(basename "$aar") in *-28.0.0.aar) continue ;; esac
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1):$dir/R.txt")
  fi
done
for aar in $(tr ':' ' ' < "$target/aar-test.txt"); do
  case " $runtime " in *" $aar "*) ;; *) unpack "$aar" "$target/test-classes" ;; esac
done

# 3. aapt over the app's res and the libraries'. The code's fixed ids put attr away from type 1,
# which aapt v1 accepts only when no other type takes type 1: a first pass lists the types, and
# each type that public.xml leaves unpinned gets one pinned entry at a free type id.
gen="$target/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen" "$target/r-symbols" "$target/r-first"
res="$target/res-app"; rm -rf "$res"; cp -r src/main/res "$res"; rm -f "$res/values/public.xml"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt_run() {
  aapt package -f -m --auto-add-overlay -0 wav -0 mp3 -M src/main/AndroidManifest.xml -I "$framework" \
    --max-res-version 29 -S "$res" "${resdirs[@]}" "${assets[@]}" "$@"
}
aapt_run -J "$target/r-first" --output-text-symbols "$target/r-first" >/dev/null
python3 "$base/scripts/pin-types.py" src/main/res/values/public.xml "$target/r-first/R.txt" > "$res/values/public.xml"
aapt_run --extra-packages com.ts.base:com.soltevik.wordle.blockpuzzle.puzzle.fill \
  -J "$gen" --output-text-symbols "$target/r-symbols" -F "$target/resources.ap_"

# 4. R for each library package, from its R.txt with aapt's final ids
python3 "$base/scripts/library-r.py" "$target/r-symbols/R.txt" "$gen" "${packages[@]}"
