#!/usr/bin/env python3
"""Assembles the Eclipse host: platform bundles from Maven Central (eclipse/pom.xml) plus this project's
plug-ins, laid out as <out>/plugins with <out>/configuration/config.ini for org.eclipse.osgi.

The five plug-ins are deployed as directories: the module jar unpacked (its classes and the resources of
src/main/resources, plugin.xml among them) with the bundle manifest <module>/src/main/resources/META-INF/MANIFEST.MF. The plain-Java parts they
carry (003, 008, 009, 010 with Rhino and Xerces) form the library bundle com.ibm.voice.server.lib, and the
stand-ins of stubs/ are split into the bundles whose ids the plug-ins require (eclipse/bundles/*).
Central jars without OSGi headers (Batik) or with overstated ones (commons-jxpath) are re-manifested here.
The framework jar goes to <out>/eclipse (the install area), and the stand-in of the voice server install
(eclipse/install: start/stop scripts, config files, the server's jars) is laid out at the install base <out>.

usage: assemble.py [--out DIR] [--jars DIR] [--m2 DIR]
  --jars: a folder with <module>.jar instead of <module>/target
  --m2: a folder that already holds the jars of eclipse/pom.xml (else they are fetched with mvn)
"""
import os, re, shutil, subprocess, sys, zipfile, glob, argparse, io

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
HERE = os.path.join(ROOT, 'eclipse')

PLUGINS = [  # (bundle id, module)
    ('com.ibm.voicetools.sipclient', '001_ibm'),
    ('com.ibm.voicetools.debug.vxml.runtime', '006_runtime'),
    ('com.ibm.voicetools.debug.vxml.model', '002_ibm'),
    ('com.ibm.voicetools.debug.vxml.launcher', '005_launcher'),
    ('com.ibm.voicetools.debug.vxml.ui', '007_ui'),
]
LIB_ID = 'com.ibm.voice.server.lib'
LIB_MODULES = ['003_server', '008_vxi', '009_srvc', '010_vxmlev']
LIB_THIRD_PARTY = ['js-', 'xercesImpl-']
# stand-in bundles made from the stubs jar: id -> package prefixes (path form); the rest goes to the last one
STUB_BUNDLES = [
    ('com.ibm.voicetools.engines.mrcp', ['com/ibm/voicetools/engines/mrcp/']),
    ('com.ibm.voicetools.editor.vxml', ['com/ibm/voicetools/editor/']),
    ('com.ibm.voicetools.stubs', None),
]
SKIP = ['animal-sniffer-annotations-', 'osgi.annotation-', 'org.eclipse.osgi-3', 'xml-apis-1', 'org.eclipse.ui.trace',
        'org.eclipse.equinox.launcher-']
BATIK = ['batik-', 'xmlgraphics-commons-', 'xml-apis-ext-', 'commons-logging-']
START = {  # bundle id -> config.ini suffix
    'org.eclipse.equinox.common': '@2:start', 'org.apache.felix.scr': '@2:start',
    'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@4:start',
    'com.ibm.voice.hostcheck': '@5:start',
}
PLATFORM_VERSION = '1.0.0'


def manifest_of(jar):
    with zipfile.ZipFile(jar) as z:
        try:
            text = z.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace')
        except KeyError:
            return {}
    return parse_manifest(text)


def parse_manifest(text):
    heads, key = {}, None
    for line in text.replace('\r\n', '\n').split('\n'):
        if line == '':
            if heads:
                break
            continue
        if line.startswith(' ') and key:
            heads[key] += line[1:]
        elif ':' in line:
            key, val = line.split(':', 1)
            heads[key] = val.strip()
    return heads


def write_manifest(heads):
    out = []
    for k, v in heads.items():
        line = '%s: %s' % (k, v)
        first = True
        while line:
            chunk, line = (line[:70], line[70:]) if first else (line[:69], line[69:])
            out.append(chunk if first else ' ' + chunk)
            first = False
    return '\r\n'.join(out) + '\r\n\r\n'


def split_clauses(value):
    parts, cur, quoted = [], '', False
    for c in value:
        if c == '"':
            quoted = not quoted
        if c == ',' and not quoted:
            parts.append(cur.strip())
            cur = ''
        else:
            cur += c
    if cur.strip():
        parts.append(cur.strip())
    return parts


def packages_in(jar):
    pk = set()
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith('.class') and '/' in n and not n.startswith('META-INF/'):
                pk.add(n.rsplit('/', 1)[0].replace('/', '.'))
    return sorted(pk)


def rejar(src, dest, heads, keep=lambda n: True):
    with zipfile.ZipFile(src) as zi, zipfile.ZipFile(dest, 'w', zipfile.ZIP_DEFLATED) as zo:
        zo.writestr('META-INF/MANIFEST.MF', write_manifest(heads))
        for n in zi.namelist():
            if n == 'META-INF/MANIFEST.MF' or re.match(r'META-INF/[^/]+\.(SF|RSA|DSA|EC)$', n) or not keep(n):
                continue
            zo.writestr(n, zi.read(n))


def unpack(jar, dest, keep=lambda n: True):
    with zipfile.ZipFile(jar) as z:
        for n in z.namelist():
            if n.endswith('/') or n == 'META-INF/MANIFEST.MF' or not keep(n):
                continue
            p = os.path.join(dest, n)
            os.makedirs(os.path.dirname(p), exist_ok=True)
            with open(p, 'wb') as f:
                f.write(z.read(n))


def fetch(out):
    """Copies the platform bundles from Maven Central (through the local repository) into out/m2."""
    m2 = os.path.join(out, 'm2')
    pom = os.path.join(HERE, 'pom.xml')
    stamp = os.path.join(m2, '.pom')
    if os.path.exists(stamp) and open(stamp).read() == open(pom).read():
        return m2
    if '<parent>' in open(pom).read():
        # eclipse/pom.xml is a module of the reactor: Maven copies the bundles and calls this script with --m2
        sys.exit('assemble.py: run "mvn -B package -Dmaven.test.skip" in the project root, or pass --m2 DIR')
    shutil.rmtree(m2, ignore_errors=True)
    work = os.path.join(out, 'fetch')
    os.makedirs(work, exist_ok=True)
    shutil.copy(pom, os.path.join(work, 'pom.xml'))
    subprocess.check_call(['mvn', '-B', '-q', 'dependency:copy-dependencies', '-DoutputDirectory=' + m2], cwd=work)
    shutil.copy(pom, stamp)
    return m2


def module_jar(module, jars):
    if jars:
        p = os.path.join(jars, module + '.jar')
        return p if os.path.exists(p) else None
    c = [j for j in glob.glob(os.path.join(ROOT, module, 'target', module + '-*.jar'))
         if not re.search(r'-(tests|sources|javadoc)\.jar$', j)]
    return c[0] if c else None


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--out', default=os.path.join(HERE, 'target'))
    ap.add_argument('--jars', default=None)
    ap.add_argument('--m2', default=None)
    a = ap.parse_args()
    out = os.path.abspath(a.out)
    m2 = os.path.abspath(a.m2) if a.m2 else fetch(out)
    plugins = os.path.join(out, 'plugins')
    shutil.rmtree(plugins, ignore_errors=True)
    os.makedirs(plugins)
    bundles = []  # (id, location, is_fragment)

    batik, lib_extra = [], []
    for jar in sorted(glob.glob(os.path.join(m2, '*.jar'))):
        name = os.path.basename(jar)
        if any(name.startswith(s) for s in SKIP):
            continue
        if any(name.startswith(s) for s in BATIK):
            batik.append(jar)
            continue
        if any(name.startswith(s) for s in LIB_THIRD_PARTY):
            lib_extra.append(jar)
            continue
        h = manifest_of(jar)
        bsn = h.get('Bundle-SymbolicName', '').split(';')[0].strip()
        if not bsn:
            print('assemble: not a bundle, left out: ' + name)
            continue
        dest = os.path.join(plugins, name)
        if bsn == 'org.apache.commons.jxpath':
            # jxpath imports servlet, jsp, beanutils and jdom for optional features: mark them optional
            imps = []
            for c in split_clauses(h['Import-Package']):
                if not c.startswith(('org.apache.commons.jxpath', 'javax.xml', 'org.w3c', 'org.xml')):
                    c += ';resolution:=optional'
                imps.append(c)
            h['Import-Package'] = ','.join(imps)
            rejar(jar, dest, h)
        else:
            shutil.copy(jar, dest)
        bundles.append((bsn, dest, 'Fragment-Host' in h))

    # Batik CSS engine (+ what it needs) as one bundle org.apache.batik.css with the jars on its class path
    bdir = os.path.join(plugins, 'org.apache.batik.css_1.17.0')
    os.makedirs(bdir)
    pk = set()
    for j in batik:
        shutil.copy(j, bdir)
        pk.update(packages_in(j))
    jre = ['org.w3c.dom', 'org.w3c.dom.css', 'org.w3c.dom.events', 'org.w3c.dom.stylesheets', 'org.w3c.dom.views',
           'org.w3c.css.sac', 'org.xml.sax', 'javax.xml.parsers']
    exports = [p for p in sorted(pk) if p not in jre]
    bh = {'Manifest-Version': '1.0', 'Bundle-ManifestVersion': '2', 'Bundle-SymbolicName': 'org.apache.batik.css',
          'Bundle-Version': '1.17.0', 'Bundle-Name': 'Apache Batik CSS (wrapped)',
          'Bundle-ClassPath': ','.join(os.path.basename(j) for j in batik),
          'Export-Package': ','.join('%s;version="1.17.0"' % p for p in exports),
          'Import-Package': ','.join(jre), 'DynamicImport-Package': '*'}
    os.makedirs(os.path.join(bdir, 'META-INF'))
    open(os.path.join(bdir, 'META-INF', 'MANIFEST.MF'), 'w').write(write_manifest(bh))
    bundles.append(('org.apache.batik.css', bdir, False))

    # the project's bundles
    project = []
    sjar = module_jar('stubs', a.jars)
    if sjar:
        taken = []
        for bsn, prefixes in STUB_BUNDLES:
            d = os.path.join(plugins, bsn + '_' + PLATFORM_VERSION)
            if prefixes:
                keep = lambda n, p=prefixes: any(n.startswith(x) for x in p)
                taken += prefixes
            else:
                keep = lambda n, p=list(taken): not any(n.startswith(x) for x in p)
            unpack(sjar, d, keep)
            meta = os.path.join(HERE, 'bundles', bsn)
            for f in os.listdir(meta):
                s = os.path.join(meta, f)
                (shutil.copytree(s, os.path.join(d, f), dirs_exist_ok=True) if os.path.isdir(s)
                 else shutil.copy(s, d))
            mf = os.path.join(d, 'META-INF', 'MANIFEST.MF')
            h = parse_manifest(open(mf).read())
            if 'Export-Package' not in h:
                pk = sorted({os.path.relpath(r, d).replace(os.sep, '.') for r, _, fs in os.walk(d)
                             if any(f.endswith('.class') for f in fs)})
                h['Export-Package'] = ','.join(pk)
                open(mf, 'w').write(write_manifest(h))
            project.append((bsn, d, False))
    else:
        print('assemble: no jar for stubs')
    ldir = os.path.join(plugins, LIB_ID + '_' + PLATFORM_VERSION)
    os.makedirs(os.path.join(ldir, 'META-INF'))
    cp, pk = [], set()
    for m in LIB_MODULES:
        j = module_jar(m, a.jars)
        if not j:
            print('assemble: no jar for ' + m)
            continue
        shutil.copy(j, os.path.join(ldir, m + '.jar'))
        cp.append(m + '.jar')
        pk.update(packages_in(j))
    for j in lib_extra:
        shutil.copy(j, ldir)
        cp.append(os.path.basename(j))
        pk.update(packages_in(j))
    lh = {'Manifest-Version': '1.0', 'Bundle-ManifestVersion': '2', 'Bundle-SymbolicName': LIB_ID,
          'Bundle-Version': PLATFORM_VERSION, 'Bundle-Name': 'Voice server parts used by the plug-ins',
          'Bundle-ClassPath': ','.join(cp), 'Export-Package': ','.join(sorted(pk)),
          'Require-Bundle': 'com.ibm.voicetools.stubs;visibility:=reexport', 'DynamicImport-Package': '*',
          'Bundle-RequiredExecutionEnvironment': 'JavaSE-17'}
    open(os.path.join(ldir, 'META-INF', 'MANIFEST.MF'), 'w').write(write_manifest(lh))
    project.append((LIB_ID, ldir, False))
    for bsn, m in PLUGINS:
        j = module_jar(m, a.jars)
        if not j:
            print('assemble: no jar for ' + m + ', bundle ' + bsn + ' left out')
            continue
        d = os.path.join(plugins, bsn + '_' + PLATFORM_VERSION)
        unpack(j, d)
        os.makedirs(os.path.join(d, 'META-INF'), exist_ok=True)
        res = os.path.join(ROOT, m, 'src', 'main', 'resources')
        shutil.copy(os.path.join(res, 'META-INF', 'MANIFEST.MF'), os.path.join(d, 'META-INF'))
        shutil.copy(os.path.join(res, 'plugin.xml'), d)
        project.append((bsn, d, False))

    fw = [j for j in glob.glob(os.path.join(m2, 'org.eclipse.osgi-3*.jar'))][0]
    # the framework jar's folder is the install area: <out>/eclipse, so the runtime plug-in's install base is <out>
    os.makedirs(os.path.join(out, 'eclipse'), exist_ok=True)
    shutil.copy(fw, os.path.join(out, 'eclipse', 'org.eclipse.osgi.jar'))
    # the launcher next to it (run.sh starts the workbench with it, config.ini names the framework): unlike "java -jar"
    # of the framework, which forces osgi.noShutdown=true, it shuts the framework down and ends the process when the
    # application ends
    launcher = glob.glob(os.path.join(m2, 'org.eclipse.equinox.launcher-*.jar'))[0]
    shutil.copy(launcher, os.path.join(out, 'eclipse', 'org.eclipse.equinox.launcher.jar'))
    if sjar:
        # the sound device stand-in, which run.sh puts on the boot class path: the JDK does not see a bundle's
        # service files
        rejar(sjar, os.path.join(out, 'eclipse', 'soundstub.jar'), {'Manifest-Version': '1.0'},
              lambda n: n.startswith(('soundstub/', 'META-INF/services/javax.sound.')))
    lay_out_install(out, a.jars, lib_extra)
    # the host check (an application that checks the bundles, run by run.sh --check)
    chk = build_check(out, plugins, bundles + project)
    if chk:
        project.append(('com.ibm.voice.hostcheck', chk, False))

    conf = os.path.join(out, 'configuration')
    shutil.rmtree(conf, ignore_errors=True)  # the framework's cache of the bundles of an earlier assembly
    os.makedirs(conf)
    entries = []
    for bsn, loc, frag in bundles + project:
        suffix = '' if frag else START.get(bsn, '')
        if bsn in [p[0] for p in PLUGINS] or bsn.startswith('com.ibm.voicetools.engines'):
            suffix = '@4:start'
        entries.append('reference:file:' + loc + suffix)
    with open(os.path.join(conf, 'config.ini'), 'w') as f:
        f.write('# written by eclipse/assemble.py\n')
        f.write('osgi.bundles=' + ',\\\n  '.join(entries) + '\n')
        f.write('osgi.bundles.defaultStartLevel=4\n')
        f.write('eclipse.application=org.eclipse.ui.ide.workbench\n')
        f.write('osgi.framework=file:' + os.path.join(out, 'eclipse', 'org.eclipse.osgi.jar') + '\n')
        f.write('osgi.instance.area.default=file:' + os.path.join(out, 'workspace') + '/\n')
    # -debug options file: the plug-ins' trace switches, off
    with open(os.path.join(out, '.options'), 'w') as f:
        for bsn, _ in PLUGINS:
            f.write(bsn + '/debug/debugmessages=false\n')
    print('assemble: %d bundles in %s' % (len(bundles) + len(project), plugins))


def lay_out_install(out, jars, lib_extra):
    """Lays out the stand-in of the voice server install (eclipse/install) at the install base <out>: the
    start/stop scripts, cmd.exe (run.sh puts <out>/bin on PATH), the config files, and the server's jars in
    runtimes/base_v51/lib."""
    src = os.path.join(HERE, 'install')
    for d in os.listdir(src):
        shutil.rmtree(os.path.join(out, d), ignore_errors=True)
        shutil.copytree(os.path.join(src, d), os.path.join(out, d))
    lib = os.path.join(out, 'runtimes', 'base_v51', 'lib')
    os.makedirs(lib)
    for m in ['stubs', '004_server'] + LIB_MODULES:
        j = module_jar(m, jars)
        if j:
            shutil.copy(j, os.path.join(lib, m + '.jar'))
    for j in lib_extra:
        shutil.copy(j, lib)
    shutil.copytree(os.path.join(ROOT, '004_server', 'src', 'main', 'resources', 'vxml'),
                    os.path.join(out, 'VoiceToolkit', 'VXML', 'vxml'))


def build_check(out, plugins, bundles):
    src = os.path.join(HERE, 'hostcheck')
    if not os.path.isdir(src):
        return None
    d = os.path.join(plugins, 'com.ibm.voice.hostcheck_' + PLATFORM_VERSION)
    os.makedirs(d, exist_ok=True)
    cp = []
    for bsn, loc, frag in bundles:
        if os.path.isdir(loc):
            cp.append(loc)
            cp += glob.glob(os.path.join(loc, '*.jar'))
        else:
            cp.append(loc)
    cp.append(os.path.join(out, 'eclipse', 'org.eclipse.osgi.jar'))
    files = [os.path.join(r, f) for r, _, fs in os.walk(os.path.join(src, 'src')) for f in fs if f.endswith('.java')]
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '--release', '17', '-d', d,
                        '-cp', os.pathsep.join(cp)] + files)
    if r.returncode:
        sys.exit('assemble: the host check does not compile')
    shutil.copytree(os.path.join(src, 'META-INF'), os.path.join(d, 'META-INF'), dirs_exist_ok=True)
    return d


if __name__ == '__main__':
    main()
