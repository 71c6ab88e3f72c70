/*
 * Response body carrying the list of library categories.
 */
package com.simple.common.model.http

import com.simple.common.model.jigsaw.JigsawCategory

class LibraryResponse(var categoryList: List<JigsawCategory>)
