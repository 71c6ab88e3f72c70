/*
 * Builds the playable pieces of a jigsaw image. renderPieces reads per-piece frame data from the
 * difficulty's JSON and scales it into JigsawPiece entries keyed by number. It then draws each
 * piece into its own bitmap by masking the source picture with a shape atlas and overlaying a
 * border atlas. It replaces image.pieceMap and resets the shared maximum piece size in
 * EditImageManager before calling loadExistGroup, so both should be read only after it returns.
 */
package app.jigsaw

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import app.json.StreamUtils
import com.simple.business.game.edit.EditImageManager
import com.simple.common.model.jigsaw.Difficulty
import com.simple.common.model.jigsaw.JigsawImage
import com.simple.common.model.jigsaw.JigsawPiece
import java.io.FileInputStream
import org.json.JSONObject

/**
 * Responsible for slicing and rendering jigsaw pieces.
 */
class JigsawRenderer(img: JigsawImage) : ImageTask(img) {

    fun renderPieces() {
        val difficulty = Difficulty(image.difficulty)

        // A fresh map is created on each call, so pieces from an earlier run are dropped.
        image.pieceMap = HashMap()
        val pieceMap = image.pieceMap!!
        val piecesJson = JSONObject(
            StreamUtils.readToString(FileInputStream(difficulty.getJsonFile()))
        ).getJSONObject("frames")
        // Every JSON coordinate is multiplied by this rate and truncated toward zero, e.g. x 101
        // at rate 0.5 becomes 50.
        val scaleRate = difficulty.getJsonScaleRate()

        piecesJson
            .keys()
            .forEach { key ->
                val imageBounds = piecesJson.getJSONObject(key)
                val faceBounds = imageBounds.getJSONObject("frame")
                val sourceBounds = imageBounds.getJSONObject("spriteSourceSize")

                // The key "jigsaw-12" gives index 12; any key that is not a number once the prefix
                // is removed throws NumberFormatException.
                pieceMap[key.replace("jigsaw-", "").toInt()] = JigsawPiece(
                    (faceBounds.getInt("x") * scaleRate).toInt(),
                    (faceBounds.getInt("y") * scaleRate).toInt(),
                    (faceBounds.getInt("w") * scaleRate).toInt(),
                    (faceBounds.getInt("h") * scaleRate).toInt(),
                    (sourceBounds.getInt("x") * scaleRate).toInt(),
                    (sourceBounds.getInt("y") * scaleRate).toInt()
                )
            }

        // 调整形状资源图,对应对图片切角处理
        val coefficient = difficulty.svgScaleRate
        val decodeOptions = BitmapFactory.Options().apply {
            // The reciprocal of the scale, truncated, sets the decode subsampling, e.g. 0.5 gives
            // 2, decoding at half width and height.
            inSampleSize = (1 / coefficient).toInt()
        }
        // The also block does not touch the bitmap; it assigns each piece its index, edges and
        // vertical shape type once the map is filled.
        val boundsBitmap = BitmapFactory.decodeFile(difficulty.getBoundsFile().absolutePath, decodeOptions)!!.also {
            pieceMap.forEach { (index, piece) ->
                piece.setIndexAndEdge(index, difficulty)
                piece.verticalShapeType = difficulty.getPieceVerticalShapeType(index)
            }
        }

        // 调整拼图小块,裁剪出切角效果
        val decodeBitmap = { path: String ->
            BitmapFactory.decodeFile(path, decodeOptions)
        }
        val borderBitmap = decodeBitmap.invoke(difficulty.getAtlasFile().absolutePath)!!
        val originalBitmap = decodeBitmap.invoke(image.getLocalStorePathByName("source").absolutePath)
        // SRC_IN keeps source pixels only where the piece bitmap already has alpha, so the picture
        // takes the shape drawn just before it.
        val transferMode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        val renderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            isFilterBitmap = true
            color = Color.BLACK
            style = Paint.Style.FILL
            isDither = true
        }
        // The largest piece width and height. Every piece bitmap is created at
        // that size.
        EditImageManager.maxPieceWidth = 0
        EditImageManager.maxPieceHeight = 0
        // Example: pieces of 100x80 and 90x120 give a maximum of 100x120.
        pieceMap.forEach { (_, piece) ->
            EditImageManager.maxPieceWidth = if (EditImageManager.maxPieceWidth < piece.w) {
                piece.w
            } else {
                EditImageManager.maxPieceWidth
            }
            EditImageManager.maxPieceHeight = if (EditImageManager.maxPieceHeight < piece.h) {
                piece.h
            } else {
                EditImageManager.maxPieceHeight
            }
        }

        // Area of the source bitmap to draw
        val src = Rect()
        // Area of the piece bitmap to draw into
        val dst = Rect()
        pieceMap.forEach { (_, piece) ->
            val genPiece = Bitmap.createBitmap(EditImageManager.maxPieceWidth, EditImageManager.maxPieceHeight, Bitmap.Config.ARGB_8888).also {
                Canvas(it).run {
                    save()
                    translate(piece.paddingLeft.toFloat(), piece.paddingTop.toFloat())

                    // 渲染形状遮罩
                    Rect(piece.x, piece.y,
                        piece.x + piece.w,
                        piece.y + piece.h).also {
                        src.set(it)
                        dst.set(0, 0, piece.w, piece.h)
                        // The shape mask is drawn first to set the alpha that the next step relies
                        // on.
                        drawBitmap(boundsBitmap, src, dst, renderPaint)
                    }

                    // 渲染清晰图
                    Rect(piece.sx, piece.sy,
                        piece.sx + piece.w,
                        piece.sy + piece.h).also {
                        src.set(it)
                        dst.set(0, 0, piece.w, piece.h)
                        renderPaint.xfermode = transferMode
                        // The clear picture is taken from sx, sy, while the mask and border both
                        // come from x, y.
                        drawBitmap(originalBitmap, src, dst, renderPaint)
                    }
                    // The paint is shared by every piece, so without this reset the next piece's
                    // mask would be drawn in SRC_IN onto an empty bitmap and vanish.
                    renderPaint.xfermode = null

                    // 渲染边界
                    Rect(piece.x, piece.y,
                        piece.x + piece.w,
                        piece.y + piece.h).also {
                        src.set(it)
                        // dst still holds 0, 0, w, h from the step before.
                        drawBitmap(borderBitmap, src, dst, renderPaint)
                    }
                    restore()
                }
            }

            piece.apply {
                bitmap = genPiece
            }
        }

        // This runs only after every piece has been given its bitmap.
        image.loadExistGroup()
    }

}
