#!/usr/bin/env python3
"""Prepares the Android side of the Maven build; run from the project's root before `mvn test`.

1. Installs a tiny Maven build extension that maps type `aar` to a jar on the class path.
2. Lists the dependency graph and fetches every AAR in it; writes each AAR's classes (with its
   libs/*.jar) into the local repository as the jar of the same coordinates, and unpacks its res.
3. Rewrites the libraries' res where Debian's aapt (v1) can't read it, and links the app's res
   with theirs against the framework into target/android/resources.ap_.
4. Writes the R classes (the app's with every symbol, each library's with its own symbols) and
   Robolectric's test_config.properties.
5. Mirrors src/main/java into target/android/app-src, less the files README lists as left out.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.abspath(os.path.dirname(os.path.dirname(__file__)))
OUT = os.path.join(ROOT, "target", "android")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "ch.twotrack.twotrackgpstracking"
COMPONENTS = """<component-set><components><component>
<role>org.apache.maven.artifact.handler.ArtifactHandler</role><role-hint>aar</role-hint>
<implementation>org.apache.maven.artifact.handler.DefaultArtifactHandler</implementation>
<configuration><type>aar</type><extension>jar</extension><language>java</language>
<addedToClasspath>true</addedToClasspath><includesDependencies>false</includesDependencies></configuration>
</component></components></component-set>
"""
MVN = ["mvn", "-q", "-B"] + os.environ.get("MAVEN_ARGS_EXTRA", "").split()


def run(cmd, cwd=ROOT, out=False):
    result = subprocess.run(cmd, cwd=cwd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stdout.write(result.stdout[-20000:])
        sys.stderr.write(result.stderr[-20000:])
        raise SystemExit("failed: " + " ".join(cmd))
    return result.stdout if out else None


def local_repository():
    os.makedirs(OUT, exist_ok=True)
    text = run(MVN + ["help:evaluate", "-Dexpression=settings.localRepository", "-DforceStdout"],
               cwd=OUT, out=True)
    return re.sub(r"\x1b\[[0-9;]*m", "", text).strip()


def install_extension(repo):
    folder = os.path.join(repo, "local", "androidbuild", "aar-handler", "1.0")
    os.makedirs(folder, exist_ok=True)
    with zipfile.ZipFile(os.path.join(folder, "aar-handler-1.0.jar"), "w") as jar:
        jar.writestr("META-INF/plexus/components.xml", COMPONENTS)
    with open(os.path.join(folder, "aar-handler-1.0.pom"), "w") as pom:
        pom.write("<project><modelVersion>4.0.0</modelVersion><groupId>local.androidbuild</groupId>"
                  "<artifactId>aar-handler</artifactId><version>1.0</version></project>\n")


def artifact_dir(repo, group, artifact, version):
    return os.path.join(repo, *group.split("."), artifact, version)


def dependency_graph():
    tree = os.path.join(OUT, "tree.txt")
    run(MVN + ["org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree",
               "-DoutputFile=" + tree])
    found = set()
    for line in open(tree):
        m = re.search(r"([\w.\-]+):([\w.\-]+):(\w+)(?::[\w.\-]+)?:([\w.\-]+):(compile|provided|runtime|test|system)", line)
        if m:
            found.add((m.group(1), m.group(2), m.group(3), m.group(4)))
    return found


def is_aar(repo, group, artifact, kind, version):
    if kind == "aar":
        return True
    pom = os.path.join(artifact_dir(repo, group, artifact, version), f"{artifact}-{version}.pom")
    return os.path.exists(pom) and "<packaging>aar</packaging>" in open(pom, errors="replace").read()


def fetch_aars(repo, aars):
    missing = [a for a in aars if not os.path.exists(aar_file(repo, *a))]
    if not missing:
        return
    deps = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        "<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
        "</exclusion></exclusions></dependency>" for g, a, v in missing)
    folder = os.path.join(OUT, "fetch")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "pom.xml"), "w") as pom:
        pom.write("<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId>"
                  f"<artifactId>fetch</artifactId><version>1</version><dependencies>{deps}"
                  "</dependencies></project>\n")
    run(MVN + ["org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"], cwd=folder)


def aar_file(repo, group, artifact, version):
    return os.path.join(artifact_dir(repo, group, artifact, version), f"{artifact}-{version}.aar")


def unpack(repo, group, artifact, version):
    """Writes the AAR's classes as the artifact's jar; returns its res folder, package and R.txt."""
    folder = os.path.join(OUT, "aars", f"{group}__{artifact}")
    jar_path = os.path.join(artifact_dir(repo, group, artifact, version), f"{artifact}-{version}.jar")
    with zipfile.ZipFile(aar_file(repo, group, artifact, version)) as aar:
        names = aar.namelist()
        if not os.path.exists(jar_path) or not os.path.exists(folder):
            seen = set()
            with zipfile.ZipFile(jar_path + ".tmp", "w", zipfile.ZIP_DEFLATED) as jar:
                for inner in ["classes.jar"] + [n for n in names if re.match(r"libs/[^/]+\.jar$", n)]:
                    if inner not in names:
                        continue
                    with aar.open(inner) as data, zipfile.ZipFile(data) as classes:
                        for entry in classes.infolist():
                            if entry.filename not in seen and not entry.is_dir():
                                seen.add(entry.filename)
                                jar.writestr(entry, classes.read(entry))
            os.replace(jar_path + ".tmp", jar_path)
            shutil.rmtree(folder, ignore_errors=True)
            os.makedirs(folder)
            for name in names:
                if name.startswith("res/") or name in ("R.txt", "AndroidManifest.xml"):
                    aar.extract(name, folder)
    manifest = open(os.path.join(folder, "AndroidManifest.xml"), errors="replace").read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(folder, "res")
    return (res if os.path.isdir(res) else None), package, os.path.join(folder, "R.txt")


# --- aapt v1 compatibility rewrites of the libraries' res -------------------------------------

def rewrite_res(res, macros):
    for folder, _, files in os.walk(res):
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(folder, name)
            text = original = open(path, encoding="utf-8").read()
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
            text = re.sub(r"<macro\b[^>]*>.*?</macro>", "", text, flags=re.S)
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
            text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
            text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
            text = re.sub(r"@android:color/system_[\w]+", "#FF808080", text)
            if os.path.basename(folder).startswith("layout"):
                text = re.sub(r'"@id/', '"@+id/', text)
            if text != original:
                open(path, "w", encoding="utf-8").write(text)


def collect_macros(res_folders):
    macros = {}
    for res in res_folders:
        for folder, _, files in os.walk(res):
            for name in files:
                if name.endswith(".xml") and os.path.basename(folder).startswith("values"):
                    text = open(os.path.join(folder, name), encoding="utf-8").read()
                    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                        macros[m.group(1)] = m.group(2).strip()
    return macros


def drop_unknown_attributes(errors):
    """Drops the `android:` attributes that this framework lacks, from the files aapt named."""
    changed = False
    for m in re.finditer(r"^(\S+\.xml):\d+: error: No resource identifier found for attribute '(\w+)' in package 'android'", errors, re.M):
        path, attr = m.group(1), m.group(2)
        if not path.startswith(os.path.join(OUT, "aars")):
            continue
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'\s+android:%s="[^"]*"' % attr, "", text)
        new = new.replace('<item name="android:%s">' % attr, '<item name="android_unknown_%s">' % attr)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
            changed = True
    for m in re.finditer(r"^(\S+\.xml):\d+: error: Error: No resource found that matches the given name: attr '(android:\w+)'", errors, re.M):
        path, attr = m.group(1), m.group(2)
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'\s*<item name="%s">[^<]*</item>' % attr, "", text)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)
            changed = True
    return changed


def link(res_folders):
    r_dir = os.path.join(OUT, "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(ROOT, "src", "main", "res")]
    for res in res_folders:
        cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "--min-sdk-version", "24", "--target-sdk-version", "35",
            "-F", os.path.join(OUT, "resources.ap_"), "-m", "-J", r_dir, "--output-text-symbols", r_dir]
    for _ in range(8):
        result = subprocess.run(cmd, capture_output=True, text=True)
        if result.returncode == 0:
            return r_dir
        if not drop_unknown_attributes(result.stderr):
            break
    sys.stderr.write(result.stderr[-30000:])
    raise SystemExit("aapt failed")


# --- R classes ---------------------------------------------------------------------------------

def read_symbols(path):
    symbols = {}
    for line in open(path):
        parts = line.split(" ", 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_library_r(generated, package, names, linked):
    by_type = {}
    for kind, name in sorted(names):
        java_type, value = linked.get((kind, name), names[(kind, name)])
        if (kind, name) not in linked:
            value = "{ }" if java_type == "int[]" else "0"
        by_type.setdefault(kind, []).append(f"    public static final {java_type} {name} = {value};\n")
    folder = os.path.join(generated, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as out:
        out.write(f"package {package};\n\npublic final class R {{\n")
        for kind, lines in sorted(by_type.items()):
            out.write(f"  public static final class {kind} {{\n{''.join(lines)}  }}\n")
        out.write("}\n")


def left_out_files():
    readme = os.path.join(ROOT, "README.md")
    if not os.path.exists(readme):
        return set()
    text = open(readme, encoding="utf-8").read()
    section = text.split("## First-commit files left out", 1)[-1] if "## First-commit files left out" in text else ""
    section = section.split("\n## ", 1)[0]
    return set(re.findall(r"`(src/main/java/[^`]+)`", section))


def mirror_sources():
    target = os.path.join(OUT, "app-src")
    shutil.rmtree(target, ignore_errors=True)
    left_out = left_out_files()
    source = os.path.join(ROOT, "src", "main", "java")
    for folder, _, files in os.walk(source):
        for name in files:
            path = os.path.join(folder, name)
            relative = os.path.relpath(path, ROOT)
            if relative in left_out or any(relative.startswith(p.rstrip("/") + "/") for p in left_out if p.endswith("/")):
                continue
            link_path = os.path.join(target, os.path.relpath(path, source))
            os.makedirs(os.path.dirname(link_path), exist_ok=True)
            os.symlink(path, link_path)
    os.makedirs(target, exist_ok=True)


def main():
    repo = local_repository()
    install_extension(repo)
    graph = dependency_graph()
    aars = sorted({(g, a, v) for g, a, k, v in graph if is_aar(repo, g, a, k, v)})
    fetch_aars(repo, aars)
    libraries = [unpack(repo, *a) for a in aars]
    res_folders = [res for res, _, _ in libraries if res]
    macros = collect_macros(res_folders)
    for res in res_folders:
        rewrite_res(res, macros)
    r_dir = link(res_folders)
    linked = read_symbols(os.path.join(r_dir, "R.txt"))
    generated = os.path.join(ROOT, "target", "generated-sources", "android-r")
    shutil.rmtree(generated, ignore_errors=True)
    shutil.copytree(r_dir, generated, ignore=shutil.ignore_patterns("R.txt"))
    per_package = {}
    for _, package, r_txt in libraries:
        if package != APP_PACKAGE and os.path.exists(r_txt):
            per_package.setdefault(package, {}).update(read_symbols(r_txt))
    for package, names in per_package.items():
        if names:
            write_library_r(generated, package, names, linked)
    config = os.path.join(OUT, "test-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as props:
        props.write(f"android_merged_manifest={os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')}\n"
                    f"android_resource_apk={os.path.join(OUT, 'resources.ap_')}\n"
                    f"android_custom_package={APP_PACKAGE}\n")
    mirror_sources()
    print(f"android_prep: {len(aars)} AARs, {len(per_package)} library R classes")


if __name__ == "__main__":
    main()
