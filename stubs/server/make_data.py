#!/usr/bin/env python3
# Stand-in for the game server's content: writes the data files of the stand-in server
# (stubs/server/data/*.json) and its placeholder pictures (stubs/server/data/files/*.png).
# Run once from anywhere: python3 stubs/server/make_data.py. Each picture is plain: a solid
# background and one solid shape (circle, square, diamond or triangle), its colours stepped
# around the colour wheel so that neighbours tell apart. Pictures are SOURCE_WH (2048) square,
# thumbnails 256; both are 1-bit palette PNGs, so each file stays a few kilobytes.
import colorsys, json, math, os, struct, zlib

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
FILES = os.path.join(DATA, 'files')
SHAPES = ['circle', 'square', 'diamond', 'triangle']
_count = [0]


def _png(path, size, bg, fg, shape):
    c = size / 2.0
    r = size * 0.3
    rows = []
    for y in range(size):
        yy = y + 0.5
        if shape == 'circle':
            d = r * r - (yy - c) ** 2
            span = (c - math.sqrt(d), c + math.sqrt(d)) if d > 0 else None
        elif shape == 'square':
            span = (c - r, c + r) if abs(yy - c) < r else None
        elif shape == 'diamond':
            k = r - abs(yy - c)
            span = (c - k, c + k) if k > 0 else None
        else:
            t = (yy - (c - r)) / (2 * r)
            span = (c - r * t, c + r * t) if 0 <= t <= 1 else None
        bits = bytearray((size + 7) // 8)
        if span:
            for x in range(max(0, int(round(span[0]))), min(size, int(round(span[1])))):
                bits[x >> 3] |= 0x80 >> (x & 7)
        rows.append(b'\0' + bytes(bits))

    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)

    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n'
                + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 1, 3, 0, 0, 0))
                + chunk(b'PLTE', bytes(bg) + bytes(fg))
                + chunk(b'IDAT', zlib.compress(b''.join(rows), 9))
                + chunk(b'IEND', b''))


def _colours(n):
    hue = (n * 0.618033988749895) % 1.0
    fg = [int(v * 255) for v in colorsys.hsv_to_rgb(hue, 0.85, 0.85)]
    bg = [int(v * 255) for v in colorsys.hsv_to_rgb((hue + 0.5) % 1.0, 0.2, 0.97)]
    return bg, fg


def picture(name, size):
    """Writes files/<name>.png and returns its server path."""
    n = _count[0]
    _count[0] += 1
    bg, fg = _colours(n)
    _png(os.path.join(FILES, name + '.png'), size, bg, fg, SHAPES[n % len(SHAPES)])
    return '/files/' + name + '.png'


def image(name, **extra):
    """A JigsawImage record whose thumbnail shows the same design as its picture."""
    n = _count[0]
    resource = picture(name, 2048)
    _count[0] = n
    thumbnail = picture(name + '_t', 256)
    record = {'id': name, 'type': 1, 'video': False, 'resource': resource, 'thumbnail': thumbnail}
    record.update(extra)
    return record


def hex_colour(n):
    return '#%02X%02X%02X' % tuple(_colours(n)[1])


def main():
    os.makedirs(FILES, exist_ok=True)
    for old in os.listdir(FILES):
        os.remove(os.path.join(FILES, old))

    # Library: "new" lists every image (the app asks for it with category ""); the others by id.
    # A label other than "0" keeps only the records whose "labels" hold it.
    cats = [('new', 'New', ['1', '2']), ('animals', 'Animals', ['1']), ('nature', 'Nature', ['1']),
            ('city', 'City', ['2']), ('food', 'Food', ['2'])]
    categories = [{'id': cid, 'name': name, 'resource': picture('category_' + cid, 256), 'labels': labels}
                  for cid, name, labels in cats]
    images = []
    for i in range(1, 89):  # 88 images: more than one page of the library's 80
        cid, _, labels = cats[1 + (i - 1) % 4]
        images.append(image('lib_%03d' % i, isNew=i <= 6, video=i % 5 == 0,
                            categoryIdList=[cid], labels=labels))

    # Daily: newest first; the server stamps entry k with today minus k days.
    daily = [image('daily_%03d' % i) for i in range(1, 35)]  # 34: more than one page of 30

    collections = []
    for k, name in enumerate(['Ocean', 'Garden', 'Space'], 1):
        cid = 'collection_%d' % k
        collections.append({'id': cid, 'name': name, 'resource': picture(cid, 256),
                            'thumbnail': picture(cid + '_top', 512), 'color': hex_colour(k * 3),
                            'type': 0, 'images': [image('%s_%d' % (cid, j)) for j in range(1, 7)]})
    for k, name in enumerate(['Mystery A', 'Mystery B'], 1):
        cid = 'blind_%d' % k
        cover = picture(cid + '_cover', 256)
        collections.append({'id': cid, 'name': name, 'resource': picture(cid, 256),
                            'thumbnail': picture(cid + '_top', 512), 'color': hex_colour(k * 5 + 1),
                            'type': 1, 'images': [image('%s_%d' % (cid, j), cover=cover) for j in range(1, 7)]})

    for name, value in [('categories', categories), ('images', images), ('daily', daily),
                        ('collections', collections)]:
        with open(os.path.join(DATA, name + '.json'), 'w') as f:
            json.dump(value, f, indent=1)
            f.write('\n')


if __name__ == '__main__':
    main()
