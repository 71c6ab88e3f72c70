package app.jigsaw

import com.simple.common.model.jigsaw.JigsawImage

/**
 * Base class for tasks that operate on a JigsawImage.
 */
abstract class ImageTask(img: JigsawImage) {

    /**
     * Set once at construction. Subclasses read it but cannot reassign it.
     */
    protected val image: JigsawImage = img

}
