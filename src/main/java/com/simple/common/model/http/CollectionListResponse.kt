/*
 * Response body carrying a mutable list of jigsaw collections.
 */
package com.simple.common.model.http

import com.simple.common.model.jigsaw.JigsawCollection

class CollectionListResponse(var collectionList: MutableList<JigsawCollection>)
