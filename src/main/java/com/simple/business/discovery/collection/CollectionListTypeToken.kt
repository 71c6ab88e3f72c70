/*
 * Supplies Gson with the generic type ArrayList<JigsawCollection> used to parse the purchase file.
 */
package com.simple.business.discovery.collection

import com.google.gson.reflect.TypeToken
import com.simple.common.model.jigsaw.JigsawCollection
import java.util.ArrayList

class CollectionListTypeToken : TypeToken<ArrayList<JigsawCollection>>()
