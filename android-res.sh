#!/usr/bin/env bash
# android-res.sh BASEDIR TARGETDIR  -- run by Maven (exec-maven-plugin, phase generate-sources).
#
# Input : TARGET/aars.txt  (maven-dependency-plugin:list, includeTypes=aar: "g:a:aar:v:scope:/path/x.aar")
# Output: TARGET/classes       <- classes.jar (+ libs/*.jar) of every compile/runtime-scope AAR
#                                 (so kotlinc, javac and surefire all see them)
#         TARGET/test-classes  <- same for test-scope AARs
#         TARGET/generated-sources/aapt/**/R.java  <- R classes of every library package with resources
#                                                     (NOT the app package: its R.java is committed)
#         TARGET/resources.ap_ <- binary resources + manifest, read by Robolectric (test_config.properties)
set -euo pipefail
B=$(cd "$1" && pwd); T=$2
FW=/usr/share/android-framework-res/framework-res.apk   # API 29, Debian package android-framework-res
MAX_API=29                                             # drop library res dirs qualified -v30 and up
MANIFEST=$B/src/main/AndroidManifest.xml
APP_RES=$B/src/main/res
GEN=$T/generated-sources/aapt
X=$T/aar-x

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "android-res.sh: '$tool' missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f $FW ] || { echo "android-res.sh: $FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

# unzip exits 11 when an -x pattern matched nothing: not an error here
uz() { unzip -q -o "$@" 2> >(grep -v '^caution: excluded filename not matched' >&2) || [ $? -eq 11 ]; }

rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes"

res_args=(); pkgs=(); n_aar=0
while IFS=: read -r g a _type v scope aar; do
  aar=${aar%% *}; n=$g.$a-$v; d=$X/$n; mkdir -p "$d"; n_aar=$((n_aar+1))
  uz "$aar" -d "$d" -x 'jni/*' 'lint.jar' 'proguard.txt'
  if [ "$scope" = test ]; then out=$T/test-classes; else out=$T/classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # META-INF/*.kotlin_module must stay (Kotlin top-level functions); services files are merged below
    uz "$j" -d "$out" -x 'META-INF/services/*' 'META-INF/MANIFEST.MF' 'META-INF/*.version'
    if unzip -Z1 "$j" 'META-INF/services/*' >/dev/null 2>&1; then
      mkdir -p "$out/META-INF/services"
      for s in $(unzip -Z1 "$j" 'META-INF/services/*' | grep -v '/$'); do
        unzip -p "$j" "$s" >> "$out/$s"; echo >> "$out/$s"
      done
    fi
  done
  # resources: copy, dropping API>29 qualifiers and attrs the API-29 framework lacks
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    mkdir -p "$d/res-f"
    for rd in "$d"/res/*/; do
      q=$(basename "$rd")
      api=$(echo "$q" | grep -o -- '-v[0-9]\+' | tr -dc 0-9 || true)
      [ -n "$api" ] && [ "$api" -gt $MAX_API ] && continue
      cp -r "$rd" "$d/res-f/$q"
    done
    # aapt v1 fixes: android:lStar is API 31 (androidx.core ColorStateListItem styleable) -> remove it;
    # <id name="x"/> is aapt2-only shorthand -> <item type="id" name="x"/>;
    # a declare-styleable may not give a framework attr a format in aapt v1 (constraintlayout) -> drop the format;
    # a <dimen> holds no fraction in aapt v1 (material 1.6.0: 30%) -> an item of type dimen, format fraction
    { grep -rlE 'android:lStar|<id |<attr format="[^"]*" name="android:|%</dimen>' "$d/res-f" || true; } | xargs -r sed -i -E \
      -e '/<attr name="android:lStar"/d' -e 's/ android:lStar="[^"]*"//g' \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
    # aapt v1 resolves @id/x only when x is declared before the use: declare every @+id of the library up front
    ids=$(grep -rhoE '@\+id/[A-Za-z0-9_]+' "$d/res-f" | sort -u | sed -E 's#@\+id/(.*)#<item type="id" name="\1"/>#' || true)
    [ -n "$ids" ] && mkdir -p "$d/res-f/values" && printf '<resources>\n%s\n</resources>\n' "$ids" > "$d/res-f/values/aapt-ids.xml"
    res_args+=(-S "$d/res-f")
  fi
  # a library needs an R class when its R.txt is non-empty (even without res/ of its own: it names its deps' resources)
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done < <(sed -n 's/^ *\([^ :]*:[^ :]*:aar:.*\)$/\1/p' "$T/aars.txt")

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
app_r=$(find "$B/src/main" -path "*/$(echo "$app_pkg" | tr . /)/R.java" | head -1)   # committed app R (fixed ids)
lib_r=$(find "$B/src/main" -name R.java | grep -v -x -F "${app_r:-/nonexistent}" | sort || true)  # committed library R classes

# public.xml generated from the committed app R.java: pins each committed id (aapt assigns all others around them).
# Only the app's R: aapt v1 aborts ("First type is not attr!") unless attr is type 0x01, so ids such as the
# 0x7f03xxxx attrs of a decompiled library R cannot be pinned.
PUB=$T/aapt-public
rm -rf "$PUB"; mkdir -p "$PUB/values"
python3 - "$PUB/values/public.xml" "$APP_RES" "${app_r:-/dev/null}" <<'PY'
import glob, os, re, sys
out_file, app_res, r_file = sys.argv[1:4]
# real resource names (R field names have '.' and '-' mangled to '_')
real = {}
for f in glob.glob(os.path.join(app_res, 'values*', '*.xml')):
    for name in re.findall(r'<\w+[^>]*?\sname="([^"]+)"', open(f, encoding='utf-8').read()):
        real[re.sub(r'[.-]', '_', name)] = name
pins, cls = [], None
for line in open(r_file, encoding='utf-8'):
    m = re.search(r'class (\w+)\s*\{', line)
    if m: cls = m.group(1)
    m = re.search(r'static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
    if m and cls and cls != 'styleable':
        pins.append((int(m.group(2), 0), cls, real.get(m.group(1), m.group(1))))
with open(out_file, 'w') as o:
    o.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    o.writelines(f'    <public type="{t}" name="{n}" id="0x{v:08x}" />\n' for v, t, n in sorted(pins))
    o.write('</resources>\n')
PY

# R classes for library packages, except the app's and any package whose R.java is committed under src/main
skip=$(for r in $lib_r; do sed -n 's/^package \([^;]*\);.*/\1/p' "$r"; done)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v -x -F -f <(printf '%s\n' "$app_pkg" $skip) | paste -sd: -)

assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
  -M "$MANIFEST" -I "$FW" -S "$PUB" -S "$APP_RES" "${res_args[@]}" "${assets[@]}" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$T/resources.ap_" 2> >(grep -v -e '^nothing matches overlay file' -e '^$' >&2)

# android:lStar was stripped from the ColorStateListItem styleable; androidx.core still reads
# R.styleable.ColorStateListItem_android_lStar on API 31+: alias it to the library's own lStar index.
find "$GEN" -name R.java -print0 | xargs -0 sed -i -E \
  's/^([[:space:]]*)public static int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static int ColorStateListItem_android_lStar = \2;/'

# Committed R classes: aapt's R of the app package lists every resource. The app's committed ids must match
# (else fail); committed library R classes are only reported (their ids are not pinned, see above).
app_dir=$GEN/$(echo "$app_pkg" | tr . /)
python3 - "$app_dir/R.java" "${app_r:-}" $lib_r <<'PY'
import re, sys
def ids(path):
    out, cls = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class (\w+)\s*\{', line)
        if m: cls = m.group(1)
        m = re.search(r'static (?:final )?int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and cls and cls != 'styleable': out[cls + '.' + m.group(1)] = int(m.group(2), 0)
    return out
g = ids(sys.argv[1])
def diff(r):
    return [f'{k}: committed 0x{v:08x}, ' + (f'aapt 0x{g[k]:08x}' if k in g else 'no such resource')
            for k, v in ids(r).items() if g.get(k) != v]
app_r, lib_rs = sys.argv[2], sys.argv[3:]
if app_r:
    bad = diff(app_r)
    if bad:
        sys.exit(f'android-res.sh: committed ids in {app_r} that aapt could not honour:\n  ' + '\n  '.join(bad))
    print(f'android-res.sh: {len(ids(app_r))} committed R ids match aapt')
for r in lib_rs:
    bad = diff(r)
    if bad:
        print(f'android-res.sh: WARNING {r}: {len(bad)} of {len(ids(r))} ids differ from resources.ap_ '
              f'(library code reading this R gets wrong ids; delete it to let aapt generate it), e.g. {bad[0]}')
PY
rm -rf "$app_dir/R.java"
echo "android-res.sh: $n_aar AARs, R classes for $(echo "$extra" | tr : '\n' | grep -c .) library packages, $T/resources.ap_"
