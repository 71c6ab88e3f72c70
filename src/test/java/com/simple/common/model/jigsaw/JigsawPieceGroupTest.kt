/*
 * Cuts a real piece pack into 36 pieces through EditImageManager and tests JigsawPieceGroup's
 * rules for snapping into place and joining neighbours. The setup polls the looper up to 100 times
 * until the ready callback fires, then prepareImage fills pieceMap. placed builds a one-piece
 * group and moves it to its home position plus a shift. The tolerance comes from
 * Constant.getJigsawRightGap: a fifth of it counts as near, and one and a half times it as too
 * far.
 */
package com.simple.common.model.jigsaw

import android.graphics.PointF
import android.os.Looper
import com.simple.business.game.edit.EditImageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The snap and join rules, on 36 pieces cut by the app from its own piece pack. */
@RunWith(RobolectricTestRunner::class)
class JigsawPieceGroupTest {
    private lateinit var image: JigsawImage
    private val scale get() = EditImageManager.pieceScale
    private val board get() = EditImageManager.previewRect

    @Before
    fun cutPieces() {
        image = JigsawImage(id = "rules", resource = "resource/offline_01.png").apply { difficulty = Difficulty.DIFFICULTY_36 }
        var ready: Boolean? = null
        // ready stays null until the callback runs; a false result fails the assert below.
        EditImageManager.loadImage(image, object : EditImageManager.ReadyCallback {
            override fun onReady(ok: Boolean) { ready = ok }
        })
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ready != null) break
            Thread.sleep(50)
        }
        assertEquals(true, ready)
        EditImageManager.prepareImage(image)
        assertEquals(36, image.pieceMap!!.size)
    }

    /** A lone group of piece [index], moved so its piece sits [dx],[dy] from its place on the board. */
    private fun placed(index: Int, dx: Float, dy: Float): JigsawPieceGroup {
        val group = JigsawPieceGroup.createByPiece(image.pieceMap!![index]!!)
        val home = group.getFirstPieceToRightOffset(scale, board)
        group.offset(home.x + dx, home.y + dy)
        return group
    }

    private fun gap() = com.simple.common.Constant.getJigsawRightGap(scale, image.difficulty)

    @Test
    fun anEdgePieceSnapsOnlyNearItsPlaceAndOnlyUnrotated() {
        val near = gap() / 5f
        // The offset returned is the shift back to place: moved by (+near, -near), the piece gets
        // back (-near, +near), within 1 px.
        val offset = placed(1, near, -near).findCanMarkRightPiece(scale, board, image.difficulty)
        assertNotNull(offset)
        assertEquals(-near, offset!!.x, 1f)
        assertEquals(near, offset.y, 1f)

        // One and a half gaps away, the piece does not snap.
        assertNull(placed(1, gap() * 1.5f, 0f).findCanMarkRightPiece(scale, board, image.difficulty))

        val turned = placed(1, 0f, 0f)
        val rect = android.graphics.RectF()
        turned.firstPiece.getBoundRect(scale, rect)
        // Turned 90 degrees about its centre, the piece is refused even at its exact home.
        turned.firstPiece.setRotate(90f, PointF(rect.centerX(), rect.centerY()))
        assertNull(turned.findCanMarkRightPiece(scale, board, image.difficulty))
    }

    @Test
    fun neighboursJoinOnlyWhenCloseAndAtTheSameAngleAndThenMoveAsOne() {
        // A third of the board away puts the pair off their home spots, so only the join rule can
        // apply.
        val away = board.width() / 3
        val near = gap() / 5f
        // The content size is svgScaleRate times 2048, and rowCount is passed as the column count.
        val size = Difficulty(image.difficulty).svgScaleRate * 2048
        val cols = Difficulty(image.difficulty).rowCount
        val right = placed(2, away, away)

        assertNull(placed(1, away + gap() * 1.5f, away).findCanMergePiece(right, scale, cols, size, image.difficulty))
        // Piece 9 is shifted by the same amount as piece 2, so it sits in the right relative
        // place, yet it is not a neighbour and does not join.
        assertNull(placed(9, away, away).findCanMergePiece(right, scale, cols, size, image.difficulty))

        val left = placed(1, away + near, away - near)
        // Pieces 1 and 2 are neighbours; the offset undoes piece 1's near shift, in the same way
        // as the snap above.
        val offset = left.findCanMergePiece(right, scale, cols, size, image.difficulty)
        assertNotNull(offset)
        assertEquals(-near, offset!!.x, 1f)
        assertEquals(near, offset.y, 1f)

        val turned = placed(1, away + near, away - near)
        val rect = android.graphics.RectF()
        turned.firstPiece.getBoundRect(scale, rect)
        turned.firstPiece.setRotate(90f, PointF(rect.centerX(), rect.centerY()))
        assertNull(turned.findCanMergePiece(right, scale, cols, size, image.difficulty))

        // Once the offset is applied and the pieces merged, moving the group moves each piece by
        // the same (30, -20).
        left.offset(offset.x, offset.y)
        right.mergeFrom(left)
        val before = right.pieceList.map { it.getBoundRect(scale, android.graphics.RectF()) }
        right.offset(30f, -20f)
        right.pieceList.forEachIndexed { i, piece ->
            val now = piece.getBoundRect(scale, android.graphics.RectF())
            assertEquals(before[i].left + 30f, now.left, 0.01f)
            assertEquals(before[i].top - 20f, now.top, 0.01f)
        }
        assertEquals(2, right.pieceList.size)
        assertTrue(right.isContainsEdge)
    }

    @Test
    fun theLastPieceOfARowAndTheFirstOfTheNextAreNoNeighbours() {
        val away = board.width() / 3
        val near = gap() / 5f
        val size = Difficulty(image.difficulty).svgScaleRate * 2048
        val cols = Difficulty(image.difficulty).rowCount
        // piece 7 opens the second row; piece 6, which ends the first, is laid just left of it, overlapping
        val first = placed(cols + 1, away, away)
        val firstRect = android.graphics.RectF().also { first.firstPiece.getContentRect(scale, it) }
        val last = placed(cols, 0f, 0f)
        val lastRect = android.graphics.RectF().also { last.firstPiece.getContentRect(scale, it) }
        // Lines up piece 6's right edge just past piece 7's left edge and makes their bottoms
        // equal. Even so, the merge must fail in both directions.
        last.offset(firstRect.left + near - lastRect.right, firstRect.bottom - lastRect.bottom)

        assertNull(first.findCanMergePiece(last, scale, cols, size, image.difficulty))
        assertNull(last.findCanMergePiece(first, scale, cols, size, image.difficulty))
    }
}
