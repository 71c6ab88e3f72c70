#!/usr/bin/env python3
"""Prints public.xml with one more pin for each resource type it leaves unpinned, so that no type
but attr takes type id 1. Arguments: public.xml, R.txt of a pass without pins."""
import re, sys

public = open(sys.argv[1], encoding='utf-8').read()
pinned = {t: int(i, 16) >> 16 & 0xff for t, i in re.findall(r'type="(\w+)"[^>]*id="(0x[0-9a-f]+)"', public)}
first = {}
for line in open(sys.argv[2], encoding='utf-8'):
    m = re.match(r'int (\w+) (\w+) ', line)
    if m and m.group(1) != 'styleable':
        first.setdefault(m.group(1), m.group(2))
used = set(pinned.values()) | {1}
pins = []
for t in sorted(first):
    if t in pinned:
        continue
    type_id = next(i for i in range(2, 0x80) if i not in used)
    used.add(type_id)
    pins.append('    <public type="%s" name="%s" id="0x7f%02x0000" />' % (t, first[t], type_id))
print(public.replace('</resources>', '\n'.join(pins) + '\n</resources>'))
