#!/usr/bin/env python3
"""Writes the shipped en/en dictionary package: a .dat file in the format OfflineDataController
reads, packed with 7z (apt-get install p7zip-full) into src/main/assets/offline_package/en_en.7z."""
import json, os, struct, subprocess, tempfile

WORDS = """apple Berlin bread cat city cloud dog door earth fire garden green hand house island king
lake light moon night preach precise predict prefer prefix prepare present press pretty prevent
preview previous river road salt sea ship snow star stone sun table tea tree water wind window
winter word world year zebra""".split()

words = sorted(WORDS, key=str.lower)
data = [json.dumps({"p": f"/ˈ{w.lower()}/",
                    "d": [{"e": f"definition of {w}", "s": "noun", "l": [{"e": f"an example with {w}"}]}],
                    "s": [f"{w}-like"], "r": [{"c": f"{w} phrase"}]}, ensure_ascii=False).encode()
        for w in words]
index, offset = b"", 43 * len(words)
for i, (w, d) in enumerate(zip(words, data)):
    index += w.encode().ljust(31, b"\0") + struct.pack(">iii", offset, len(d), i)
    offset += len(d)
with tempfile.TemporaryDirectory() as tmp:
    dat = os.path.join(tmp, "en_en.dat")
    with open(dat, "wb") as f:
        f.write(struct.pack(">i", len(words)) + index + b"".join(data))
    out = os.path.join(os.path.dirname(__file__), "../src/main/assets/offline_package/en_en.7z")
    if os.path.exists(out):
        os.remove(out)
    subprocess.run(["7z", "a", "-bd", "-bso0", out, dat], check=True)
