# Makes the piece packs src/main/assets/piece/<N>.zip (atlas-N.webp, jigsaw-N.json, svg-N.svg, bounds-N.png) read by Difficulty/JigsawRenderer.
#
# Plain square grids (k x k) of cells, each piece one solid shape: its cell, plus one square tab on
# each inner side it owns, less a notch where the neighbour's tab comes in. The tabs are there because
# JigsawPieceGroup.findCanMergePiece joins neighbours only when their content rects (w x h) overlap
# (RectF.intersects is strict), which abutting plain rectangles never do.
# Units: a picture is 2048 x 2048 (JigsawImage.SOURCE_WH); bounds/atlas pixels and the source picture
# are in those units. The JSON is in 2048 units for 36..144 and in 4096 units for 225 and 400, as
# Difficulty.getJsonScaleRate() scales it by 1 / 0.5. All values are even, so the halving of the
# low-RAM mode (rates 0.5 / 0.25, inSampleSize 2) stays exact.
# bounds-N.png: mask (opaque inside each piece) at each piece's frame; atlas-N.webp: the border drawn
# over the cut piece at the same frame (transparent but for a thin outline); both are 1-bit palette
# PNGs (BitmapFactory sniffs the content, so PNG bytes under the .webp name decode). svg-N.svg is the
# cut pattern (read by no code; Difficulty.hasLocalCache only counts the unzipped files).
# Python 3 standard library only. Run from anywhere: python3 scripts/make-piece-packs.py
import json
import os
import struct
import zipfile
import zlib

SOURCE = 2048          # picture side, JigsawImage.SOURCE_WH
PAD = 2                # empty pixels around each frame in bounds/atlas
OUTLINE = 2            # outline width in pixels (atlas)
OUTLINE_RGBA = (30, 30, 30, 120)
LEVELS = [(36, 6, 1), (64, 8, 1), (100, 10, 1), (144, 12, 1), (225, 15, 2), (400, 20, 2)]  # N, k, JSON units per pixel

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'assets', 'piece')


def even(v):
    return 2 * int(round(v / 2.0))


def png_1bit(width, rows, palette):
    """rows: one int per row, bit (width - 1 - x) is pixel x; palette: two RGBA tuples."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    nbytes = (width + 7) // 8
    shift = nbytes * 8 - width
    raw = b''.join(b'\x00' + (r << shift).to_bytes(nbytes, 'big') for r in rows)
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, len(rows), 1, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(c for rgba in palette for c in rgba[:3]))
            + chunk(b'tRNS', bytes(rgba[3] for rgba in palette))
            + chunk(b'IDAT', zlib.compress(raw, 9))
            + chunk(b'IEND', b''))


def make_level(n, k, unit):
    edges = [even(i * SOURCE / k) for i in range(k + 1)]
    cell = SOURCE / k
    t = even(cell * 0.2)       # tab depth
    tw = 2 * even(cell / 6)    # tab width (a multiple of 4, so its half is even)

    # Tab owners. right_tab[r][c]: tab on the edge between (r, c) and (r, c+1): +1 (r, c) owns it
    # (points right), -1 (r, c+1) owns it (points left). down_tab[r][c]: edge between (r, c) and
    # (r+1, c): +1 (r, c) owns it (points down), -1 (r+1, c) owns it (points up).
    right_tab = [[1 if (r + c) % 2 == 0 else -1 for c in range(k - 1)] for r in range(k)]
    down_tab = [[1 if (r + c) % 2 == 1 else -1 for c in range(k)] for r in range(k - 1)]

    pieces = []
    for r in range(k):
        for c in range(k):
            x0, x1, y0, y1 = edges[c], edges[c + 1], edges[r], edges[r + 1]
            mx, my = even((x0 + x1) / 2), even((y0 + y1) / 2)
            # side: +1 tab out, -1 notch in, 0 straight (order: top, right, bottom, left)
            top = 0 if r == 0 else (1 if down_tab[r - 1][c] == -1 else -1)
            bottom = 0 if r == k - 1 else (1 if down_tab[r][c] == 1 else -1)
            left = 0 if c == 0 else (1 if right_tab[r][c - 1] == -1 else -1)
            right = 0 if c == k - 1 else (1 if right_tab[r][c] == 1 else -1)
            adds = [(x0, y0, x1, y1)]
            subs = []
            for side, rect in (
                    (top, (mx - tw // 2, y0 - t, mx + tw // 2, y0) if top > 0 else (mx - tw // 2, y0, mx + tw // 2, y0 + t)),
                    (bottom, (mx - tw // 2, y1, mx + tw // 2, y1 + t) if bottom > 0 else (mx - tw // 2, y1 - t, mx + tw // 2, y1)),
                    (left, (x0 - t, my - tw // 2, x0, my + tw // 2) if left > 0 else (x0, my - tw // 2, x0 + t, my + tw // 2)),
                    (right, (x1, my - tw // 2, x1 + t, my + tw // 2) if right > 0 else (x1 - t, my - tw // 2, x1, my + tw // 2))):
                if side > 0:
                    adds.append(rect)
                elif side < 0:
                    subs.append(rect)
            bx0 = x0 - (t if left > 0 else 0)
            by0 = y0 - (t if top > 0 else 0)
            bx1 = x1 + (t if right > 0 else 0)
            by1 = y1 + (t if bottom > 0 else 0)
            # outline polygon, clockwise
            h = tw // 2
            pts = [(x0, y0)]
            if top:
                d = -t if top > 0 else t
                pts += [(mx - h, y0), (mx - h, y0 + d), (mx + h, y0 + d), (mx + h, y0)]
            pts.append((x1, y0))
            if right:
                d = t if right > 0 else -t
                pts += [(x1, my - h), (x1 + d, my - h), (x1 + d, my + h), (x1, my + h)]
            pts.append((x1, y1))
            if bottom:
                d = t if bottom > 0 else -t
                pts += [(mx + h, y1), (mx + h, y1 + d), (mx - h, y1 + d), (mx - h, y1)]
            pts.append((x0, y1))
            if left:
                d = -t if left > 0 else t
                pts += [(x0, my + h), (x0 + d, my + h), (x0 + d, my - h), (x0, my - h)]
            pieces.append(dict(index=r * k + c + 1, row=r, box=(bx0, by0, bx1, by1), adds=adds, subs=subs, pts=pts))

    # Frames: one shelf per grid row, PAD pixels between frames.
    y = PAD
    width = 0
    for r in range(k):
        x = PAD
        row_h = 0
        for p in pieces[r * k:(r + 1) * k]:
            bx0, by0, bx1, by1 = p['box']
            p['frame'] = (x, y, bx1 - bx0, by1 - by0)
            x += bx1 - bx0 + PAD
            row_h = max(row_h, by1 - by0)
        width = max(width, x)
        y += row_h + PAD
    width = (width + 7) // 8 * 8
    height = y

    # Mask rows: bit (width - 1 - x) is pixel x.
    mask = [0] * height
    for p in pieces:
        fx, fy, fw, fh = p['frame']
        bx0, by0 = p['box'][:2]
        for ly in range(fh):
            sy = by0 + ly
            row = 0
            for rx0, ry0, rx1, ry1 in p['adds']:
                if ry0 <= sy < ry1:
                    row |= ((1 << (rx1 - rx0)) - 1) << (fw - (rx1 - bx0))
            for rx0, ry0, rx1, ry1 in p['subs']:
                if ry0 <= sy < ry1:
                    row &= ~(((1 << (rx1 - rx0)) - 1) << (fw - (rx1 - bx0)))
            mask[fy + ly] |= row << (width - (fx + fw))
    full = (1 << width) - 1
    inner = mask
    for _ in range(OUTLINE):
        inner = [inner[i] & (inner[i] << 1) & (inner[i] >> 1) & full
                 & (inner[i - 1] if i > 0 else 0) & (inner[i + 1] if i + 1 < height else 0)
                 for i in range(height)]
    outline = [m & ~e for m, e in zip(mask, inner)]

    bounds_png = png_1bit(width, mask, [(0, 0, 0, 0), (0, 0, 0, 255)])
    atlas_png = png_1bit(width, outline, [(0, 0, 0, 0), OUTLINE_RGBA])

    # JSON in the units getJsonScaleRate() expects (pixels * unit).
    frames = {}
    for p in pieces:
        fx, fy, fw, fh = p['frame']
        bx0, by0 = p['box'][:2]
        frames['jigsaw-%d' % p['index']] = {
            'frame': {'x': fx * unit, 'y': fy * unit, 'w': fw * unit, 'h': fh * unit},
            'rotated': False,
            'trimmed': True,
            'spriteSourceSize': {'x': bx0 * unit, 'y': by0 * unit, 'w': fw * unit, 'h': fh * unit},
            'sourceSize': {'w': SOURCE * unit, 'h': SOURCE * unit},
        }
    json_bytes = json.dumps({'frames': frames}, separators=(',', ':')).encode()

    side = SOURCE * unit
    paths = ''.join('<path id="jigsaw-%d" d="M%sZ"/>\n' % (
        p['index'], 'L'.join('%d %d' % (px * unit, py * unit) for px, py in p['pts'])) for p in pieces)
    svg = ('<svg xmlns="http://www.w3.org/2000/svg" width="%d" height="%d" viewBox="0 0 %d %d">\n'
           '<g fill="none" stroke="#000" stroke-width="%d">\n%s</g>\n</svg>\n'
           % (side, side, side, side, 2 * unit, paths)).encode()

    os.makedirs(OUT, exist_ok=True)
    path = os.path.join(OUT, '%d.zip' % n)
    with zipfile.ZipFile(path, 'w') as z:
        for name, data, method in (('atlas-%d.webp' % n, atlas_png, zipfile.ZIP_STORED),
                                   ('jigsaw-%d.json' % n, json_bytes, zipfile.ZIP_DEFLATED),
                                   ('svg-%d.svg' % n, svg, zipfile.ZIP_DEFLATED),
                                   ('bounds-%d.png' % n, bounds_png, zipfile.ZIP_STORED)):
            info = zipfile.ZipInfo(name, date_time=(1980, 1, 1, 0, 0, 0))
            info.compress_type = method
            info.external_attr = 0o644 << 16
            z.writestr(info, data)
    print('%s: %d bytes (frames image %dx%d)' % (os.path.relpath(path), os.path.getsize(path), width, height))


if __name__ == '__main__':
    for level in LEVELS:
        make_level(*level)
