package api

import com.video.common.net.data.AwsStsData
import com.video.common.net.data.TaskRandomData
import com.video.common.net.data.UploadFileData
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The backend's API. Interceptor 4 retries each call as its @Retry says (a call without one gets the
 * defaults). The credentials read is tried again; calls that record something on the server are
 * sent once, and so is the task sync, which waits for its next round after a failure anyway.
 */
interface GameApi {
    /** Temporary S3 credentials for uploads of the given type. */
    @Retry
    @GET("upload/sts")
    suspend fun getUploadSts(@Query("type") type: Int): ApiResponse<AwsStsData>

    /** Records an uploaded file as the user's material. */
    @Retry(max = 0)
    @FormUrlEncoded
    @POST("material/save")
    suspend fun saveMaterial(@FieldMap params: Map<String, String>): ApiResponse<Any?>

    @Retry(max = 0)
    @Multipart
    @POST("upload/file")
    suspend fun uploadFile(@Part("type") type: RequestBody, @Part file: MultipartBody.Part): ApiResponse<UploadFileData>

    /** The background tasks the app should be running now. */
    @Retry(max = 0)
    @GET("task/random")
    suspend fun fetchRandomTasks(): ApiResponse<List<TaskRandomData>>

    /** Reports that the app has run the background task [taskId] (RetryJob tries it again itself). */
    @Retry(max = 0)
    @FormUrlEncoded
    @POST("task/report")
    suspend fun reportTask(@retrofit2.http.Field("taskId") taskId: Long): ApiResponse<Any?>

    @Retry(max = 0)
    @FormUrlEncoded
    @POST("game/exit")
    suspend fun exitGame(@retrofit2.http.Field("gameId") gameId: Long): ApiResponse<Any?>
}
