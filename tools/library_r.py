#!/usr/bin/env python3
"""Build step: writes each AAR library's R class from its R.txt with the ids aapt gave the app.

usage: library_r.py APP_R_TXT OUT_DIR APP_PACKAGE LIBRARY_DIR...
A symbol the app's link lacks (a library whose resources are not linked) gets 0 or an empty array.
"""
import os
import re
import sys


def read_symbols(path):
    symbols = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def main():
    app_symbols, out, app_package = read_symbols(sys.argv[1]), sys.argv[2], sys.argv[3]
    done = {app_package}
    for lib in sys.argv[4:]:
        manifest, r_txt = os.path.join(lib, "AndroidManifest.xml"), os.path.join(lib, "R.txt")
        if not (os.path.exists(manifest) and os.path.exists(r_txt)):
            continue
        package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
        if package in done:
            continue
        done.add(package)
        types = {}
        for (kind, name), (java_type, _) in read_symbols(r_txt).items():
            value = app_symbols.get((kind, name), (java_type, "{ }" if java_type == "int[]" else "0"))[1]
            types.setdefault(kind, []).append(f"    public static {java_type} {name} = {value};")
        folder = os.path.join(out, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
            f.write(f"package {package};\n\npublic final class R {{\n")
            for kind in sorted(types):
                f.write(f"  public static final class {kind} {{\n" + "\n".join(sorted(types[kind])) + "\n  }\n")
            f.write("}\n")


if __name__ == "__main__":
    main()
