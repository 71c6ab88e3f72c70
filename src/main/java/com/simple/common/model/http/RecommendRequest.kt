/*
 * Request payload with an image id and a list of strings named exception.
 */
package com.simple.common.model.http

class RecommendRequest(var imageId:String, var exception :List<String>)
