#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): the Android resources with Debian's aapt.

- unpacks the AARs that maven-dependency-plugin copied: classes into target/classes (target/test-classes for the
  test-only ones), resources into target/aar-res;
- compiles src/main/res with the AARs' resources, keeping every id of the committed R.java (res/values/public.xml);
- writes the R classes of the AAR packages and Robolectric's test_config.properties.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.abspath(__file__))
TARGET = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/de/brirarex/jskatforandroid/R.java')
APP_PACKAGE = 'de.brirarex.jskatforandroid'


def unpack_aars(folder, classes_dir):
    """Unzips each AAR's jars into classes_dir; returns [(package, res folder)] of those with resources."""
    found = []
    if not os.path.isdir(folder):
        return found
    for name in sorted(os.listdir(folder)):
        if not name.endswith('.aar'):
            continue
        with zipfile.ZipFile(os.path.join(folder, name)) as aar:
            for entry in aar.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with zipfile.ZipFile(aar.open(entry)) as jar:
                        for item in jar.namelist():
                            if item.endswith('.class'):
                                jar.extract(item, classes_dir)
            package = re.search(r'package="([^"]+)"', aar.read('AndroidManifest.xml').decode()).group(1)
            res_entries = [e for e in aar.namelist() if e.startswith('res/') and not e.endswith('/')]
            if not res_entries:
                continue
            res_dir = os.path.join(TARGET, 'aar-res', name[:-4])
            shutil.rmtree(res_dir, ignore_errors=True)
            for entry in res_entries:
                aar.extract(entry, res_dir)
                if entry.startswith('res/values') and entry.endswith('.xml'):
                    path = os.path.join(res_dir, entry)
                    with open(path, encoding='utf-8') as f:
                        text = f.read()
                    # aapt v1 does not know the <id name="x"/> shorthand
                    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                    with open(path, 'w', encoding='utf-8') as f:
                        f.write(text)
            found.append((package, os.path.join(res_dir, 'res')))
    return found


def committed_ids():
    """{(type, field name): id} of the committed R.java."""
    ids = {}
    kind = None
    with open(R_JAVA, encoding='utf-8') as f:
        for line in f:
            m = re.search(r'static final class (\w+)', line)
            if m:
                kind = m.group(1)
            m = re.search(r'static int (\w+) = (0x[0-9a-fA-F]+);', line)
            if m:
                ids[(kind, m.group(1))] = int(m.group(2), 16)
    return ids


def aapt(*args):
    subprocess.run(['aapt'] + list(args), check=True)


def main():
    os.makedirs(os.path.join(TARGET, 'classes'), exist_ok=True)
    aars = unpack_aars(os.path.join(TARGET, 'aars'), os.path.join(TARGET, 'classes'))
    unpack_aars(os.path.join(TARGET, 'test-aars'), os.path.join(TARGET, 'test-classes'))
    aar_res = ['-S', APP_RES] if os.path.isdir(APP_RES) else []
    for _, res in aars:
        aar_res += ['-S', res]
    common = ['package', '-f', '--no-crunch', '--auto-add-overlay', '-M', MANIFEST, '-I', FRAMEWORK]

    # first pass: which resources exist, under their real names
    first = os.path.join(TARGET, 'resources-first.ap_')
    aapt(*common, *aar_res, '-F', first)
    dump = subprocess.run(['aapt', 'dump', 'resources', first], check=True, capture_output=True, text=True).stdout
    existing = set(re.findall(r'resource 0x[0-9a-f]+ [\w.]+:(\w+)/([\w.]+):', dump))

    # public.xml pins the committed ids of the resources that exist
    wanted = committed_ids()
    public = os.path.join(TARGET, 'public-res')
    shutil.rmtree(public, ignore_errors=True)
    os.makedirs(os.path.join(public, 'values'))
    lines = []
    pinned = {}
    for kind, name in sorted(existing):
        key = (kind, name.replace('.', '_'))
        if key in wanted:
            pinned[key] = wanted[key]
            if kind == 'id':
                lines.append('    <item type="id" name="%s"/>' % name)
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, wanted[key]))
    with open(os.path.join(public, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(lines))

    # second pass: the resources for Robolectric and the R classes of the AAR packages
    generated = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(generated, ignore_errors=True)
    os.makedirs(generated)
    apk = os.path.join(TARGET, 'resources.ap_')
    packages = sorted({p for p, _ in aars} - {APP_PACKAGE})
    aapt(*common, '--non-constant-id', '-S', public, *aar_res, '-m', '-J', generated,
         '--extra-packages', ':'.join(packages), '--output-text-symbols', TARGET, '-F', apk)
    shutil.rmtree(os.path.join(generated, *APP_PACKAGE.split('.')))
    with open(os.path.join(TARGET, 'R.txt'), encoding='utf-8') as f:
        built = {(k, n): int(v, 16) for k, n, v in re.findall(r'^int (\w+) (\w+) (0x[0-9a-f]+)$', f.read(), re.M)}
    wrong = [k for k, v in pinned.items() if built.get(k) != v]
    if wrong:
        sys.exit('ids not kept: %s' % wrong)

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w', encoding='utf-8') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (apk, MANIFEST, APP_PACKAGE))


if __name__ == '__main__':
    main()
