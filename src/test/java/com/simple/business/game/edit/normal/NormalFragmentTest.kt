/*
 * Robolectric tests of the jigsaw play screen, driven the way a finger would drive it. open builds
 * EditImageActivity with a picture fetched from the local server and waits for the tray's adapter
 * and for loading to settle. After that, board geometry is read from EditImageManager: piece
 * scale, preview rect and current image. Touches go through the activity's dispatchTouchEvent at
 * window points computed from view locations, so they follow the path of real input to the zoom
 * layout, tray and tools. Every opened controller is recorded and torn down after the test, and
 * the first-run guides are marked seen unless a test asks for them.
 */
package com.simple.business.game.edit.normal

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.json.JsonUtils
import com.simple.Host
import com.simple.R
import com.simple.business.game.edit.EditImageActivity
import com.simple.business.game.edit.EditImageManager
import com.simple.business.main.MainActivity
import com.simple.business.game.edit.widget.EditToolView
import com.simple.business.game.edit.widget.JigsawRecyclerView
import com.simple.common.AppSetting
import com.simple.common.Constant
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.jigsaw.JigsawPiece
import com.simple.standin.StandInServer
import org.junit.After
import org.junit.Before
import org.junit.AfterClass
import org.robolectric.android.controller.ActivityController
import com.simple.business.game.edit.widget.SplitGroupPreviewView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import app.guide.BoundsGuideView
import app.guide.HintGuideView
import app.guide.PieceGuideView
import com.simple.business.game.edit.widget.zoom.ZoomLayout
import com.simple.common.model.user.UserProxy
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The play screen as the app opens it: EditImageActivity loads a 36-piece picture and shows NormalFragment. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class NormalFragmentTest {
    /**
     * The server is started once before any test of the class and stopped after all of them.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = Host.startServer()

        @JvmStatic
        @AfterClass
        fun stopServer() = Host.stopServer()
    }

    /**
     * These are getters, so each read sees what EditImageManager holds at that moment. open checks
     * that currentImage is the picture just opened.
     */
    private val scale get() = EditImageManager.pieceScale
    private val board get() = EditImageManager.previewRect
    private val image get() = EditImageManager.currentImage!!

    /**
     * Idles the looper in 50 ms slices with a 5 ms real pause each, letting background loading
     * post its results. It runs ms / 50 rounds, so 1000 gives 20.
     */
    private fun settle(ms: Long = 1000) {
        repeat((ms / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private val opened = mutableListOf<ActivityController<EditImageActivity>>()

    /**
     * Destroys every screen the test left alive, so the next test starts without an earlier board
     * running. The isDestroyed check lets a test call this itself, as the save test does, without
     * destroying a screen twice.
     */
    @After
    fun closeAll() = opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    /**
     * Runs before every test, so each opened screen finds the download service bound.
     */
    @Before
    fun bindDownloadService() = Host.bindDownloadService()

    /**
     * Keys of the first-run guides. The last test shows that showing a guide stores false under
     * its key, so false means seen.
     */
    private val guideKeys = listOf("KEY_SHOW_GUIDE_DLG", "KEY_SHOW_GUIDE_BOUNDS_DLG", "KEY_SHOW_GUIDE_HINT_DLG", "KEY_SHOW_GUIDE_DLG_ROTATE")

    /** Opens the server's picture [id], which the app fetches, and waits for the board and tray. */
    private fun open(id: String = "lib_001", guidesSeen: Boolean = true, rotate: Boolean = false, pieces: Int = Difficulty.DIFFICULTY_36): Activity {
        // Marking every guide as seen keeps their overlays off the board the other tests touch.
        if (guidesSeen) guideKeys.forEach { AppSetting.KV.putBoolean(it, false) }
        val picture = JigsawImage(id = id, resource = StandInServer.baseUrl() + "files/$id.png", enableRotate = rotate).apply { difficulty = pieces }
        val intent = Intent(RuntimeEnvironment.getApplication(), EditImageActivity::class.java)
            .putExtra("param_jigsaw_image", JsonUtils.toJson(picture))
        val activity = Robolectric.buildActivity(EditImageActivity::class.java, intent).setup().also { opened.add(it) }.get()
        // Up to 100 rounds of 100 ms looper time and a 50 ms sleep wait for the tray adapter.
        // Three more seconds then let the pieces and board settle. The id check confirms
        // EditImageManager holds this picture, not one from an earlier open.
        for (i in 0 until 100) {
            settle(100)
            if (activity.findViewById<JigsawRecyclerView>(R.id.recyclerView)?.adapter != null) break
            Thread.sleep(50)
        }
        settle(3000)
        assertEquals(id, image.id)
        return activity
    }

    private fun touch(activity: Activity, action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // The event is recycled after dispatch, and the looper is idled so work posted by the
        // touch runs before the next event.
        val event = MotionEvent.obtain(now, now, action, x, y, 0)
        activity.dispatchTouchEvent(event)
        event.recycle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A tap on a tool; the tools ignore a tap within a second (wall clock) of their last one. */
    private fun tap(activity: Activity, id: Int) {
        // 1100 ms clears the one-second guard with 100 ms to spare. The down and up both land on
        // the view's centre in window coordinates.
        Thread.sleep(1100)
        val view = activity.findViewById<View>(id)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        touch(activity, MotionEvent.ACTION_DOWN, at[0] + view.width / 2f, at[1] + view.height / 2f)
        touch(activity, MotionEvent.ACTION_UP, at[0] + view.width / 2f, at[1] + view.height / 2f)
        settle()
    }

    private fun trayPieces(activity: Activity): List<Pair<View, JigsawPiece>> {
        val tray = activity.findViewById<JigsawRecyclerView>(R.id.recyclerView)
        // Only attached children are read, so the list covers the cells laid out now, not the
        // whole adapter. Each cell's piece_image carries its JigsawPiece as tag.
        return (0 until tray.childCount).map { tray.getChildAt(it).findViewById<View>(R.id.piece_image) }
            .map { it to it.tag as JigsawPiece }
    }

    /** Window point of the top-left of [piece]'s cell when it lies in its place, moved by [dx], [dy]. */
    private fun home(activity: Activity, piece: JigsawPiece, dx: Float = 0f, dy: Float = 0f): Pair<Float, Float> {
        val at = IntArray(2).also { activity.findViewById<View>(R.id.zoomLayout).getLocationInWindow(it) }
        // sx and sy mark where the piece's content sits in the picture. Subtracting the padding
        // gives the corner of its padded area, and scale turns picture units into board pixels.
        // The zoom layout's window position and the board's offset then make a window point.
        return Pair(at[0] + board.left + (piece.sx - piece.paddingLeft) * scale + dx,
            at[1] + board.top + (piece.sy - piece.paddingTop) * scale + dy)
    }

    /** Drags the tray cell [cell] up onto the board, letting go so the piece's top-left lands at [to]. */
    private fun dragFromTray(activity: Activity, cell: View, to: Pair<Float, Float>) {
        val at = IntArray(2).also { cell.getLocationInWindow(it) }
        val x = at[0] + cell.width / 2f
        val y = at[1] + cell.height / 2f
        // The finger first moves 15 px to start a drag, then rises 60 px above the tray's top so
        // the piece leaves it. After 400 ms it moves to the drop point.
        val trayTop = IntArray(2).also { activity.findViewById<View>(R.id.recyclerView).getLocationInWindow(it) }[1]
        touch(activity, MotionEvent.ACTION_DOWN, x, y)
        touch(activity, MotionEvent.ACTION_MOVE, x, y - 15)
        touch(activity, MotionEvent.ACTION_MOVE, x, trayTop - 60f)
        settle(400)
        // The piece is taken to hang from the middle of a maxPieceWidth by maxPieceHeight box.
        // Adding half that box to to makes the piece's top-left land on to.
        val fx = to.first + EditImageManager.maxPieceWidth * scale / 2
        val fy = to.second + EditImageManager.maxPieceHeight * scale / 2
        touch(activity, MotionEvent.ACTION_MOVE, fx, fy)
        touch(activity, MotionEvent.ACTION_UP, fx, fy)
        settle()
    }

    private fun contentLeftTop(piece: JigsawPiece): Pair<Float, Float> {
        val rect = RectF()
        piece.getContentRect(scale, rect)
        return Pair(rect.left, rect.top)
    }

    /**
     * Indices 1..36 run row by row, six to a row. Up and down are ±6, left is dropped at a row's
     * first column (i % 6 == 1), and right at its last (i % 6 == 0). The filter drops results off
     * the grid. For 7 this gives 1, 13 and 8; 6 is left out because it ends the row above.
     */
    private fun neighbours(i: Int) = listOfNotNull(i - 6, i + 6, if (i % 6 != 1) i - 1 else null, if (i % 6 != 0) i + 1 else null)
        .filter { it in 1..36 }

    /** The tray cell of the first piece [wanted] finds, scrolling the tray to it. */
    private fun trayCell(activity: Activity, wanted: (JigsawPiece) -> Boolean): Pair<View, JigsawPiece> {
        val tray = activity.findViewById<JigsawRecyclerView>(R.id.recyclerView)
        // Searches the attached cells before each scroll and moves one position at a time, so a
        // match is found once its cell comes into view. If none appears after all positions, it
        // throws.
        for (p in 0 until tray.adapter!!.itemCount) {
            trayPieces(activity).firstOrNull { wanted(it.second) }?.let { return it }
            tray.scrollToPosition(p)
            settle(100)
        }
        throw AssertionError("no such piece in the tray")
    }

    private fun trayCount(activity: Activity) = activity.findViewById<JigsawRecyclerView>(R.id.recyclerView).adapter!!.itemCount

    /** Places an edge piece in its place and an edge piece [off] away from its own; returns both. */
    private fun placeOneRightOneWrong(activity: Activity, off: Float): Pair<JigsawPiece, JigsawPiece> {
        val (cellA, a) = trayCell(activity) { it.isOnTheEdge }
        dragFromTray(activity, cellA, home(activity, a))
        // c is an edge piece that is neither a nor next to it, so dropping it off its place cannot
        // join it to a's group.
        val (cellC, c) = trayCell(activity) { it.isOnTheEdge && it.index !in neighbours(a.index) && it.index != a.index }
        // sign points the offset toward the middle. A piece whose sx times scale lies in the
        // board's left half gets +1 and moves right; one in the right half gets -1.
        dragFromTray(activity, cellC, home(activity, c, off * sign(c.sx), off * sign(c.sy)))
        return Pair(a, c)
    }

    /** Direction of [s] toward the middle of the picture. */
    private fun sign(s: Int) = if (s * scale < board.width() / 2) 1f else -1f

    @Test
    fun piecesDroppedNearTheirPlaceStayAndJoinAWrongDropDoesNotAndTheTimerRuns() {
        val activity = open()
        // gap is the snapping distance the app computes for this scale and difficulty. A quarter
        // of it on each axis must still snap, and three times it must not.
        val gap = Constant.getJigsawRightGap(scale, image.difficulty).toFloat()
        val (cellA, a) = trayCell(activity) { it.isOnTheEdge }
        dragFromTray(activity, cellA, home(activity, a, gap / 4, -gap / 4))
        val groupA = image.findGroupByPieceIndex(a.index)!!
        assertTrue(groupA.isRight)
        // After the snap, the content's left edge sits at its home within 1 px, although the drop
        // was gap/4 off.
        assertEquals(board.left + a.sx * scale, contentLeftTop(groupA.firstPiece).first, 1f)

        val (cellB, b) = trayCell(activity) { it.index in neighbours(a.index) }
        dragFromTray(activity, cellB, home(activity, b, -gap / 4, gap / 4))
        assertTrue(image.findGroupByPieceIndex(b.index) === image.findGroupByPieceIndex(a.index))
        assertEquals(board.top + b.sy * scale, contentLeftTop(image.findGroupByPieceIndex(b.index)!!.pieceList.first { it.index == b.index }).second, 1f)

        val placed = neighbours(a.index) + neighbours(b.index)
        val (cellC, c) = trayCell(activity) { it.isOnTheEdge && it.index !in placed && it.index != a.index }
        val off = 3 * gap
        dragFromTray(activity, cellC, home(activity, c, off * sign(c.sx), off * sign(c.sy)))
        val groupC = image.findGroupByPieceIndex(c.index)!!
        assertFalse(groupC.isRight)
        assertEquals(board.left + c.sx * scale + off * sign(c.sx), contentLeftTop(groupC.firstPiece).first, 1f)
        // 36 pieces less a and b in place and c loose leaves 33.
        assertEquals(34 - 1, trayCount(activity))

        // a neighbour dropped beside the loose piece joins it; the two then move as one
        val (cellD, d) = trayCell(activity) { it.index in neighbours(c.index) && it.index !in placed }
        // d is dropped with the same offset as c, so it lies next to c as it does in the picture
        // and joins c's group, while neither is in place.
        dragFromTray(activity, cellD, home(activity, d, off * sign(c.sx), off * sign(c.sy)))
        val groupCD = image.findGroupByPieceIndex(d.index)!!
        assertTrue(groupCD === image.findGroupByPieceIndex(c.index))
        val before = groupCD.pieceList.map { contentLeftTop(it) }
        val at = IntArray(2).also { activity.findViewById<View>(R.id.zoomLayout).getLocationInWindow(it) }
        val (x, y) = contentLeftTop(groupCD.pieceList.first { it.index == d.index })
        // The finger goes to d's middle. Moving it by 40, 30 must carry every piece of the group
        // by the same 40, 30.
        val fx = at[0] + x + d.w * scale / 2
        val fy = at[1] + y + d.h * scale / 2
        touch(activity, MotionEvent.ACTION_DOWN, fx, fy)
        touch(activity, MotionEvent.ACTION_MOVE, fx + 20, fy + 10)
        touch(activity, MotionEvent.ACTION_MOVE, fx + 40, fy + 30)
        touch(activity, MotionEvent.ACTION_UP, fx + 40, fy + 30)
        settle()
        groupCD.pieceList.forEachIndexed { i, piece ->
            assertEquals(before[i].first + 40, contentLeftTop(piece).first, 1f)
            assertEquals(before[i].second + 30, contentLeftTop(piece).second, 1f)
        }
        assertFalse(groupCD.isRight)

        assertTrue(image.sec >= 3)
    }

    @Test
    fun leavingSavesTheBoardAndOpeningThePictureAgainRestoresIt() {
        var activity = open()
        // a goes into its place and c lands three gaps off, so the save must hold one placed group
        // and one loose group.
        val (a, c) = placeOneRightOneWrong(activity, 3 * Constant.getJigsawRightGap(scale, image.difficulty).toFloat())
        val wrongAt = contentLeftTop(image.findGroupByPieceIndex(c.index)!!.firstPiece)
        val saved = image.getLocalStorePathByName(JigsawImage.FN_EXIST_GROUP)
        tap(activity, R.id.backIV)
        settle(2000)
        assertTrue(activity.isFinishing)
        // Destroying the screen before the check lets any saving done on the way out finish first.
        closeAll()
        assertTrue(saved.isFile)

        activity = open()
        assertTrue(image.findGroupByPieceIndex(a.index)!!.isRight)
        val wrong = image.findGroupByPieceIndex(c.index)!!
        assertFalse(wrong.isRight)
        assertEquals(wrongAt.first, contentLeftTop(wrong.firstPiece).first, 1f)
        assertEquals(wrongAt.second, contentLeftTop(wrong.firstPiece).second, 1f)
        // Two pieces are back on the board and 34 are left in the tray, as before leaving.
        assertEquals(34, trayCount(activity))
    }

    @Test
    fun withoutItsPictureArgumentThePlayScreenClosesInsteadOfCrashing() {
        // a picture the screen cannot read starts no loading, so no later case meets this one's
        val intent = Intent(RuntimeEnvironment.getApplication(), EditImageActivity::class.java)
            .putExtra("param_jigsaw_image", "null")
        val activity = Robolectric.buildActivity(EditImageActivity::class.java, intent).setup().also { opened.add(it) }.get()
        // The fragment is also swapped in by hand with an empty Bundle, so it receives no picture
        // argument either. The screen must then finish rather than throw.
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, NormalFragment().apply { arguments = Bundle() }).commitNow()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aHintPlacesOnePieceAndLowersTheCountAndIsRefusedWithNoneLeftAndNoVideo() {
        val activity = open()
        // incrementHint takes a delta, so adding 1 minus the count leaves exactly one hint.
        UserProxy.incrementHint(1 - UserProxy.hintCount)
        tap(activity, R.id.hintTool)
        // With nothing placed, the hint places piece 1, and the video-earned hint later places
        // piece 2. Piece 1 leaving the tray leaves 35.
        assertTrue(image.findGroupByPieceIndex(1)!!.isRight)
        assertEquals(0, UserProxy.hintCount)
        assertEquals(0, activity.findViewById<EditToolView>(R.id.hintTool).badgeCount)
        assertEquals(35, trayCount(activity))

        // none left and no video loaded yet: refused (a video is requested meanwhile)
        tap(activity, R.id.hintTool)
        assertEquals(activity.getString(R.string.tip_no_video), ShadowToast.getTextOfLatestToast())
        assertEquals(null, image.findGroupByPieceIndex(2))
        assertEquals(0, UserProxy.hintCount)

        // the launcher screen starts the ads; a loaded video, watched to the end, earns a hint used at once
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // 1.5 s of looper time lets a video load before the third tap, and the later 3.5 s lets it
        // play out and the reward apply.
        settle(1500)
        tap(activity, R.id.hintTool)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        settle(3500)
        assertTrue(image.findGroupByPieceIndex(2)!!.isRight)
        assertEquals(0, UserProxy.hintCount)
    }

    @Test
    fun withRotationOnAPieceInItsPlaceSnapsOnlyOnceTappedRoundToItsAngle() {
        val activity = open(rotate = true)
        // The piece must be dealt at an angle, so dropping it on its home does not by itself make
        // it right.
        val (cell, piece) = trayCell(activity) { it.isOnTheEdge && it.rotate != 0 }
        val to = home(activity, piece)
        dragFromTray(activity, cell, to)
        val group = image.findGroupByPieceIndex(piece.index)!!
        assertFalse(group.isRight)
        val x = to.first + EditImageManager.maxPieceWidth * scale / 2
        val y = to.second + EditImageManager.maxPieceHeight * scale / 2
        // Each tap on the piece's centre changes the group's angle. Taps go on until the angle is
        // 0, and only then must the group count as right.
        while (group.rotate != 0) {
            touch(activity, MotionEvent.ACTION_DOWN, x, y)
            touch(activity, MotionEvent.ACTION_UP, x, y)
            settle(500)
        }
        assertTrue(group.isRight)
    }

    @Test
    fun theEdgeFilterLeavesOnlyEdgePiecesInTheTrayAndCollectSendsLoosePiecesBack() {
        val activity = open()
        tap(activity, R.id.edgeTool)
        // 20 is the border of a 6 by 6 grid: 36 minus the 16 inner pieces. A second tap turns the
        // filter off and brings back all 36.
        assertEquals(20, trayCount(activity))
        assertTrue(trayPieces(activity).all { it.second.isOnTheEdge })
        tap(activity, R.id.edgeTool)
        assertEquals(36, trayCount(activity))

        val (a, c) = placeOneRightOneWrong(activity, 3 * Constant.getJigsawRightGap(scale, image.difficulty).toFloat())
        assertEquals(34, trayCount(activity))
        tap(activity, R.id.collectTool)
        // Collect returns the loose group to the tray and leaves the placed one, so 34 + 1 = 35.
        assertEquals(null, image.findGroupByPieceIndex(c.index))
        assertTrue(image.findGroupByPieceIndex(a.index)!!.isRight)
        assertEquals(35, trayCount(activity))
    }

    @Test
    fun doubleTapZoomsSkinPickerSetsTheSkinAndPreviewShows() {
        val activity = open()
        val zoom = activity.findViewById<ZoomLayout>(R.id.zoomLayout)
        val at = IntArray(2).also { zoom.getLocationInWindow(it) }
        repeat(2) {
            // Two taps 100 ms apart, 10 px below the board's top centre.
            touch(activity, MotionEvent.ACTION_DOWN, at[0] + board.centerX(), at[1] + board.top + 10)
            touch(activity, MotionEvent.ACTION_UP, at[0] + board.centerX(), at[1] + board.top + 10)
            settle(100)
        }
        // the zoom advances frame by frame as the screen is drawn
        val frame = Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        // Drawing the whole window into a small bitmap runs the draw pass that advances the zoom.
        // Twenty frames 50 ms apart give it time to reach midZoom.
        repeat(20) { activity.window.decorView.draw(frame); settle(50) }
        assertEquals(activity.findViewById<ZoomLayout>(R.id.zoomLayout).midZoom, zoom.scale, 0.01f)

        tap(activity, R.id.bgTool)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The third skin view is expected to store the value 2.
        dialog.findViewById<View>(R.id.skin_3).performClick()
        settle()
        assertEquals(2, AppSetting.currentSkin)

        tap(activity, R.id.previewTool)
        val preview = activity.findViewById<View>(R.id.previewView)
        assertEquals(View.VISIBLE, preview.visibility)
        assertTrue(preview.width > 0)
        // The preview's right edge, translationX plus its width, must meet the window's right edge
        // within 1 px.
        assertEquals(activity.window.decorView.width.toFloat(), preview.translationX + preview.width, 1f)
        tap(activity, R.id.previewTool)
        assertEquals(View.GONE, preview.visibility)
    }

    /** Shows the preview; returns it and the window point of its middle. */
    private fun showPreview(activity: Activity): Pair<View, Pair<Float, Float>> {
        tap(activity, R.id.previewTool)
        val preview = activity.findViewById<View>(R.id.previewView)
        val at = IntArray(2).also { preview.getLocationInWindow(it) }
        return Pair(preview, Pair(at[0] + preview.width / 2f, at[1] + preview.height / 2f))
    }

    /** A two-finger event about ([x], [y]), the fingers side by side [span] apart. */
    private fun twoFingers(activity: Activity, action: Int, x: Float, y: Float, span: Float) {
        val now = SystemClock.uptimeMillis()
        // Pointer ids 0 and 1 sit span/2 on either side of x at the same y, since (it - 0.5) is
        // -0.5 and 0.5. For span 100 about x = 500, they fall at 450 and 550.
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(2) { MotionEvent.PointerCoords().apply { this.x = x + (it - 0.5f) * span; this.y = y } }
        // Pointer count 2, then meta state, button state, precision 1 and 1, device, edge flags,
        // source and flags, all 0.
        val event = MotionEvent.obtain(now, now, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        activity.dispatchTouchEvent(event)
        event.recycle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theShownPreviewFollowsASidewaysDrag() {
        val activity = open()
        val (preview, middle) = showPreview(activity)
        val (x, y) = middle
        val start = preview.translationX
        touch(activity, MotionEvent.ACTION_DOWN, x, y)
        for (i in 1..5) touch(activity, MotionEvent.ACTION_MOVE, x + 50f * i, y)
        touch(activity, MotionEvent.ACTION_UP, x + 250f, y)
        // The preview must follow the finger one to one: 250 px of movement gives 250 px of
        // translation.
        assertEquals(start + 250f, preview.translationX, 1f)
    }

    @Test
    fun thePreviewFollowsAPinchOutAndBack() {
        val activity = open()
        val (preview, middle) = showPreview(activity)
        val (x, y) = middle
        // The first finger goes down 50 px left of the middle, where pointer 0 of a span-100 event
        // also sits. The pointer-down then adds a second finger at x + 50.
        touch(activity, MotionEvent.ACTION_DOWN, x - 50f, y)
        twoFingers(activity, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, 100f)
        twoFingers(activity, MotionEvent.ACTION_MOVE, x, y, 150f)
        twoFingers(activity, MotionEvent.ACTION_MOVE, x, y, 200f)
        // The span grows from 100 to 200. A scale of 1 + 100 / width means the preview widens by
        // the 100 px the fingers spread, not by the span ratio of 2.
        assertEquals(1 + 100f / preview.width, preview.scaleX, 0.03f)
        twoFingers(activity, MotionEvent.ACTION_MOVE, x, y, 150f)
        twoFingers(activity, MotionEvent.ACTION_MOVE, x, y, 100f)
        assertEquals(1f, preview.scaleX, 0.01f)
    }

    @Test
    fun theBoardStopsRedrawingOnceTheScreenIsStill() {
        val activity = open()
        val zoom = activity.findViewById<ZoomLayout>(R.id.zoomLayout)
        val frame = Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        // Three frames let whatever opening started run out. After the flag is cleared, three more
        // frames must not invalidate the zoom layout again.
        repeat(3) { activity.window.decorView.draw(frame); settle(100) }
        shadowOf(zoom).clearWasInvalidated()
        repeat(3) { activity.window.decorView.draw(frame); settle(100) }
        assertFalse(shadowOf(zoom).wasInvalidated())
    }

    @Test
    fun aCancelledDragFromTheTrayLeavesThePieceOnTheBoardAndHidesTheGhost() {
        val activity = open()
        val (cell, piece) = trayPieces(activity).first()
        val at = IntArray(2).also { cell.getLocationInWindow(it) }
        val x = at[0] + cell.width / 2f
        val trayTop = IntArray(2).also { activity.findViewById<View>(R.id.recyclerView).getLocationInWindow(it) }[1]
        // This repeats the lift in dragFromTray, but the gesture is cancelled while the finger is
        // still 60 px above the tray.
        touch(activity, MotionEvent.ACTION_DOWN, x, at[1] + cell.height / 2f)
        touch(activity, MotionEvent.ACTION_MOVE, x, at[1] + cell.height / 2f - 15)
        touch(activity, MotionEvent.ACTION_MOVE, x, trayTop - 60f)
        settle(400)
        touch(activity, MotionEvent.ACTION_CANCEL, x, trayTop - 60f)
        settle()
        assertTrue(image.findGroupByPieceIndex(piece.index) != null)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.touch_piece).visibility)
    }

    @Test
    fun aCancelledDragOfABoardPieceOverTheTrayPutsItBackInTheTray() {
        val activity = open()
        val off = 3 * Constant.getJigsawRightGap(scale, image.difficulty).toFloat()
        val (cell, piece) = trayCell(activity) { it.isOnTheEdge }
        dragFromTray(activity, cell, home(activity, piece, off * sign(piece.sx), off * sign(piece.sy)))
        assertEquals(35, trayCount(activity))
        val at = IntArray(2).also { activity.findViewById<View>(R.id.zoomLayout).getLocationInWindow(it) }
        val (left, top) = contentLeftTop(image.findGroupByPieceIndex(piece.index)!!.firstPiece)
        val x = at[0] + left + piece.w * scale / 2
        val y = at[1] + top + piece.h * scale / 2
        val trayTop = IntArray(2).also { activity.findViewById<View>(R.id.recyclerView).getLocationInWindow(it) }[1]
        touch(activity, MotionEvent.ACTION_DOWN, x, y)
        touch(activity, MotionEvent.ACTION_MOVE, x, y + 10)
        // The loose piece is dragged 40 and then 50 px into the tray's area and the gesture is
        // cancelled there, so 35 + 1 = 36.
        touch(activity, MotionEvent.ACTION_MOVE, x, trayTop + 40f)
        touch(activity, MotionEvent.ACTION_MOVE, x, trayTop + 50f)
        touch(activity, MotionEvent.ACTION_CANCEL, x, trayTop + 50f)
        settle()
        assertEquals(36, trayCount(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.touch_piece).visibility)
    }

    @Test
    fun splitIntoGroupsLeavesOneGroupInTheTrayAndSpendsAUse() {
        val activity = open(pieces = Difficulty.DIFFICULTY_100)
        val uses = UserProxy.splitGroupCount
        tap(activity, R.id.groupTool)
        val sheet = ShadowDialog.getLatestDialog()
        val preview = sheet.findViewById<SplitGroupPreviewView>(R.id.preview_view)
        // The events go straight to the sheet's preview at (5, 5) in its own coordinates,
        // bypassing the activity. The settle lets the chosen split apply.
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0)
        preview.dispatchTouchEvent(down)
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 5f, 0))
        settle(1500)
        assertEquals(1, EditImageManager.currentGroupNum)
        assertEquals(uses - 1, UserProxy.splitGroupCount)
        // Group 1 of the 100-piece layout, as Difficulty computes it, must be exactly the tray's
        // content: the same size, with every cell's index inside it.
        val group = Difficulty(Difficulty.DIFFICULTY_100).getIndexListInGroupByGroupNum(1)
        assertEquals(group.size, trayCount(activity))
        assertTrue(trayPieces(activity).all { it.second.index in group })
    }

    @Test
    fun theSplitToolShakeEndsWhenThePlayScreenCloses() {
        AppSetting.KV.putBoolean("KEY_SPLIT_GROUP_SHAKE_GUID", false)
        val activity = open(pieces = Difficulty.DIFFICULTY_100)
        val tool = activity.findViewById<View>(R.id.groupTool)
        // The screen is destroyed before the rotation is set. A shake still scheduled after
        // destroy would turn the tool back to 0 within the four seconds.
        opened.last().pause().stop().destroy()
        // a shake ends with the tool turned back to 0; none may run on the closed screen
        tool.rotation = 5f
        settle(4000)
        assertEquals(5f, tool.rotation, 0.001f)
    }

    @Test
    fun theFirstPuzzleShowsTheGuidesOnce() {
        // a first puzzle: no guide has been seen in an earlier test of this JVM
        guideKeys.forEach { AppSetting.KV.remove(it) }
        // The keys were removed, not set, so each flag reads its default, and open with guidesSeen
        // = false leaves them untouched.
        var activity = open(guidesSeen = false)
        assertFalse(AppSetting.KV.getBoolean("KEY_SHOW_GUIDE_DLG", true))
        assertTrue(guides(activity.window.decorView).isNotEmpty())
        activity.finish()
        activity = open(id = "lib_002", guidesSeen = false)
        // The second puzzle, a different picture, must show no piece guide, because showing it the
        // first time stored false under its key.
        assertTrue(guides(activity.window.decorView).filterIsInstance<PieceGuideView>().isEmpty())
    }

    /**
     * Walks the view tree depth first and collects every guide overlay. A guide that is itself a
     * ViewGroup is returned without its children.
     */
    private fun guides(view: View): List<View> = when (view) {
        is PieceGuideView, is BoundsGuideView, is HintGuideView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { guides(view.getChildAt(it)) }
        else -> emptyList()
    }
}
