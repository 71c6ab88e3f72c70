package com.simple.common.http

import com.simple.common.model.http.BaseResponse
import com.simple.common.model.http.CollectionListResponse
import com.simple.common.model.http.DiscoverResponse
import com.simple.common.model.http.LibraryCategoryResponse
import com.simple.common.model.http.LibraryResponse
import com.simple.common.model.http.TimeResponse
import com.simple.common.model.jigsaw.JigsawCollection

import io.reactivex.rxjava3.core.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Every call returns an RxJava stream; nothing is sent until it is subscribed to. A label left out
 * is sent as "0". In getCategoryDetails, label comes before the required parameters, so callers
 * who omit it must name category, limit and skip. The skip parameter counts items, not pages: the
 * third page of 20 is skip 40. getServerTime is the only response not wrapped in BaseResponse.
 */
interface IApi {

    /**
     * 获取首页数据
     *
     * @param label 标签ID
     * @return 首页资源列表数据
     */
    @GET("/api/v1/library")
    fun getLibraryData(@Query("label") label: String = "0"): Observable<BaseResponse<LibraryResponse>>

    /**
     * 获取发现页数据
     */
    @GET("/api/v1/discovery")
    fun getDiscoveryData(): Observable<BaseResponse<DiscoverResponse>>

    /**
     * 获取每日图片列表
     *
     * @param limit 每页数量
     * @param skip 跳过数量
     * @return 资源分类详情页
     */
    @GET("/api/v1/daily")
    fun getDailyImageList(@Query("limit") limit: Int, @Query("skip") skip: Int): Observable<BaseResponse<LibraryCategoryResponse>>

    /**
     * 获取盲盒详情
     *
     * @param blindId 盲盒ID
     * @return 盲盒详情
     */
    @GET("/api/v1/blind/{blindId}")
    fun getBlindDetails(@Path("blindId") blindId: String): Observable<BaseResponse<JigsawCollection>>

    /**
     * 获取专题列表
     *
     * @return 专题列表
     */
    @GET("/api/v1/collection")
    fun getCollectionList(): Observable<BaseResponse<CollectionListResponse>>

    /**
     * 获取专题详情
     *
     * @param collectionId 专题ID
     * @return 专题详情
     */
    @GET("/api/v1/collection/{collectionId}")
    fun getCollectionDetails(@Path("collectionId") collectionId: String): Observable<BaseResponse<JigsawCollection>>

    /**
     * 获取分类列表
     *
     * @param label 标签ID
     * @param category 分类ID
     * @param limit 每页数量
     * @param skip 跳过数量
     * @return 分类图片列表
     */
    @GET("/api/v1/library/image")
    fun getCategoryDetails(
            @Query("label") label: String = "0",
            @Query("category") category: String,
            @Query("limit") limit: Int,
            @Query("skip") skip: Int
    ): Observable<BaseResponse<LibraryCategoryResponse>>

    /**
     * 获取服务器时间
     *
     * @return 服务器时间戳
     */
    @GET("/api/v1/timestamp")
    fun getServerTime(): Observable<TimeResponse>

    /**
     * 获取推荐图片组
     *
     * @param body 请求参数
     * @return 推荐图片列表
     */
    @POST("/api/v1/library/recommend")
    fun getRecommendData(@Body body: RequestBody): Observable<BaseResponse<LibraryCategoryResponse>>
}
