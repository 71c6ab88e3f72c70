#!/usr/bin/env python3
"""Writes R.java for each library package from the library's R.txt, with the final ids that aapt
gave the merged resources (its symbol file). Arguments: symbols R.txt, output dir, package:R.txt..."""
import os, re, sys

def read(path):
    entries = []
    for line in open(path, encoding='utf-8'):
        m = re.match(r'(int\[\]|int) (\w+) (\w+) (.*)', line.strip())
        if m:
            entries.append(m.groups())
    return entries

final = {(t, c, n): v for t, c, n, v in read(sys.argv[1])}
out = sys.argv[2]
done = set()
for spec in sys.argv[3:]:
    package, rtxt = spec.split(':', 1)
    if not package or package in done or package == 'com.simple':
        continue
    done.add(package)
    classes = {}
    for t, c, n, v in read(rtxt):
        value = final.get((t, c, n))
        if value is None:
            continue
        classes.setdefault(c, []).append('        public static %s %s = %s;' % (
            'final int[]' if t == 'int[]' else 'final int', n, value if t == 'int' else '{ %s }' % value.strip('{} ')))
    folder = os.path.join(out, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for c, lines in classes.items():
            f.write('    public static final class %s {\n%s\n    }\n' % (c, '\n'.join(lines)))
        f.write('}\n')
