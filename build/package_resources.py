#!/usr/bin/env python3
"""Packages src/main/res, the manifest and src/main/assets with Debian's aapt (v1) into the
resources apk that Robolectric loads, giving every resource the id that the committed R.java gives it.

aapt v1 insists that type 0x01 is attr, while R.java has anim at 0x01 and attr at 0x03. So the step
gives aapt a copy of res/ whose generated public.xml swaps the two type ids, and afterwards swaps
them back inside resources.arsc and every compiled XML of the apk. aapt's own R.java is written to a
scratch folder and never compiled; its R.txt is checked against the committed R.java.

Usage: package_resources.py <project dir> <build dir>
"""
import os
import re
import shutil
import struct
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
SWAP = {0x01: 0x03, 0x03: 0x01}
ARRAY_TAGS = ("array", "string-array", "integer-array")


def swap(value):
    if value >> 24 == 0x7F and (value >> 16) & 0xFF in SWAP:
        return 0x7F000000 | SWAP[(value >> 16) & 0xFF] << 16 | value & 0xFFFF
    return value


def read_r_java(path):
    ids, current = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            current = m.group(1)
        m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
        if m and current != "styleable":
            ids[(current, m.group(1))] = int(m.group(2)) & 0xFFFFFFFF
    return ids


def resources_in(res):
    found = set()
    for folder in sorted(os.listdir(res)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            if kind != "values":
                found.add((kind, name.split(".")[0]))
            else:
                for element in ET.parse(path).getroot():
                    tag = "array" if element.tag in ARRAY_TAGS else element.get("type", element.tag)
                    found.add((tag, element.get("name")))
            if name.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                found.update(("id", n) for n in re.findall(r"@\+id/(\w+)", text))
    return found


def write_values(res, found, r_ids):
    missing = sorted("%s/%s" % key for key in found if key not in r_ids)
    if missing:
        sys.exit("resources that R.java does not name: " + ", ".join(missing))
    publics = ['<public type="%s" name="%s" id="0x%08x"/>' % (t, n, swap(r_ids[(t, n)]))
               for t, n in sorted(found)]
    ids = ['<item type="id" name="%s"/>' % n for t, n in sorted(found) if t == "id"]
    for name, lines in (("public.xml", publics), ("generated_ids.xml", ids)):
        with open(os.path.join(res, "values", name), "w", encoding="utf-8") as out:
            out.write("<resources>\n%s\n</resources>\n" % "\n".join(lines))


def patch_value(data, at):
    """Swaps the type ids in the Res_value at `at` when it is a reference or an attribute."""
    if data[at + 3] in (0x01, 0x02, 0x07, 0x08):
        struct.pack_into("<I", data, at + 4, swap(struct.unpack_from("<I", data, at + 4)[0]))


def patch_arsc(data):
    table_header = struct.unpack_from("<H", data, 2)[0]
    at = table_header
    while at < len(data):
        kind, header, size = struct.unpack_from("<HHI", data, at)
        if kind == 0x0200:
            patch_package(data, at, header, size)
        at += size


def patch_package(data, start, header, size):
    type_strings = struct.unpack_from("<I", data, start + 8 + 4 + 256)[0]
    pool = start + type_strings
    count, pool_header = struct.unpack_from("<I", data, pool + 8)[0], struct.unpack_from("<H", data, pool + 2)[0]
    if count >= 3:
        offsets = pool + pool_header
        first, third = struct.unpack_from("<I", data, offsets)[0], struct.unpack_from("<I", data, offsets + 8)[0]
        struct.pack_into("<I", data, offsets, third)
        struct.pack_into("<I", data, offsets + 8, first)
    at = start + header
    while at < start + size:
        kind, chunk_header, chunk_size = struct.unpack_from("<HHI", data, at)
        if kind in (0x0201, 0x0202):
            data[at + 8] = SWAP.get(data[at + 8], data[at + 8])
        if kind == 0x0201:
            patch_entries(data, at, chunk_header)
        at += chunk_size


def patch_entries(data, chunk, header):
    count, entries_start = struct.unpack_from("<II", data, chunk + 12)
    for i in range(count):
        offset = struct.unpack_from("<I", data, chunk + header + 4 * i)[0]
        if offset == 0xFFFFFFFF:
            continue
        entry = chunk + entries_start + offset
        entry_size, flags = struct.unpack_from("<HH", data, entry)
        if flags & 0x0001:
            parent, maps = struct.unpack_from("<II", data, entry + 8)
            struct.pack_into("<I", data, entry + 8, swap(parent))
            for m in range(maps):
                at = entry + entry_size + 12 * m
                struct.pack_into("<I", data, at, swap(struct.unpack_from("<I", data, at)[0]))
                patch_value(data, at + 4)
        else:
            patch_value(data, entry + entry_size)


def patch_xml(data):
    at = struct.unpack_from("<H", data, 2)[0]
    while at < len(data):
        kind, header, size = struct.unpack_from("<HHI", data, at)
        if kind == 0x0180:
            for i in range(at + header, at + size, 4):
                struct.pack_into("<I", data, i, swap(struct.unpack_from("<I", data, i)[0]))
        elif kind == 0x0102:
            ext = at + header
            attr_start, attr_size, attr_count = struct.unpack_from("<HHH", data, ext + 8)
            for i in range(attr_count):
                patch_value(data, ext + attr_start + i * attr_size + 12)
        elif kind == 0x0104:
            patch_value(data, at + header + 4)
        at += size


def main(project, build):
    scratch = os.path.join(build, "aapt")
    shutil.rmtree(scratch, ignore_errors=True)
    res = os.path.join(scratch, "res")
    shutil.copytree(os.path.join(project, "src/main/res"), res)
    r_ids = read_r_java(os.path.join(project, "src/main/java/world/easysolution/pddcrossing/R.java"))
    write_values(res, resources_in(res), r_ids)
    manifest = os.path.join(project, "src/main/AndroidManifest.xml")
    packed = os.path.join(scratch, "packed.ap_")
    subprocess.run(["aapt", "package", "-f", "-M", manifest, "-S", res,
                    "-A", os.path.join(project, "src/main/assets"), "-I", FRAMEWORK,
                    "-J", scratch, "--output-text-symbols", scratch, "-F", packed], check=True)
    for line in open(os.path.join(scratch, "R.txt")):
        kind, name, value = line.split()[1:4]
        if line.startswith("int ") and kind != "styleable" and r_ids.get((kind, name)) != swap(int(value, 16)):
            sys.exit("aapt gave %s/%s the id %s, R.java another" % (kind, name, value))
    apk = os.path.join(build, "resources.ap_")
    with zipfile.ZipFile(packed) as source, zipfile.ZipFile(apk, "w") as target:
        for info in source.infolist():
            data = bytearray(source.read(info))
            if info.filename == "resources.arsc":
                patch_arsc(data)
            elif info.filename.endswith(".xml") and data[:2] == b"\x03\x00":
                patch_xml(data)
            target.writestr(info, bytes(data))
    config = os.path.join(build, "test-classes/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                  % (manifest, apk, "world.easysolution.pddcrossing"))


if __name__ == "__main__":
    main(os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2]))
