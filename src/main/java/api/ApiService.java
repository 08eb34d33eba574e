/*
 * Declares the Retrofit contract for the game backend. Each method maps to one POST endpoint under
 * /restful/v1.0/ and takes an okhttp3 RequestBody that the caller builds and that is sent as the
 * HTTP body. Each returns an RxJava Observable of the shared BaseResponseBean envelope. Callers
 * such as AppReportService and QuestionService get an implementation from
 * NetworkApi.createService(ApiService.class), build the body with JsonUtils and attach a
 * BaseObserver through NetworkApi.applySchedulers. Checking the status and reading the data
 * payload happen in those observers, not here.
 */
package api;

import com.zenrotor.game.bean.BaseResponseBean;

import retrofit2.http.Body;
import retrofit2.http.POST;

import okhttp3.RequestBody;

import io.reactivex.Observable;

/**
 * Every path begins with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path segment the base URL carries. Keep the leading slash on new endpoints, or the
 * resulting URLs will change.
 */
public interface ApiService {

    /**
     * All methods have the same shape: no query or path parameters, all input in the body, and the
     * response parsed into BaseResponseBean whatever the endpoint. The caller must read
     * endpoint-specific fields from its data part.
     */
    @POST("/restful/v1.0/user/queryPackageForFail")
    Observable<BaseResponseBean> queryPackageForFail(@Body RequestBody jsonRequestBody);
    @POST("/restful/v1.0/user/jackpotInfo")
    Observable<BaseResponseBean> jackpotInfo(@Body RequestBody jsonRequestBody);
    @POST("/restful/v1.0/user/subEnergy")
    Observable<BaseResponseBean> subEnergy(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/question/listQuestionCollect")
    Observable<BaseResponseBean> listQuestionCollect(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/todayQuestionDetail")
    Observable<BaseResponseBean> todayQuestionDetail(@Body RequestBody jsonRequestBody);



    /**
     * Called by QuestionService.reportAnswerFail with a body of questionId and answerId added to
     * the parameters from JsonUtils.createParams.
     */
    @POST("/restful/v1.0/question/addUserAnswerFailRecord")
    Observable<BaseResponseBean> addUserAnswerFailRecord(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/loadWithdrawMsg")
    Observable<BaseResponseBean> loadWithdrawMsg(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/loadGoods")
    Observable<BaseResponseBean> loadGoods(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/question/questions")
    Observable<BaseResponseBean> questions(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/question/addQuestionCollect")
    Observable<BaseResponseBean> addQuestionCollect(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/checkGoodsCupPackage")
    Observable<BaseResponseBean> checkGoodsCupPackage(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/closeUser")
    Observable<BaseResponseBean> closeUser(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/userTargetTake")
    Observable<BaseResponseBean> userTargetTake(@Body RequestBody jsonRequestBody);

    /**
     * Called by AppReportService.reportAction. The body carries actionType, remark, className and
     * positionXy on top of the common parameters.
     */
    @POST("/restful/v1.0/game/saveActionRecord")
    Observable<BaseResponseBean> saveActionRecord(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/answerCount")
    Observable<BaseResponseBean> answerCount(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/loadFriends")
    Observable<BaseResponseBean> loadFriends(@Body RequestBody jsonRequestBody);

    /**
     * Called by QuestionService.reportAnswer with the same questionId and answerId body as
     * addUserAnswerFailRecord; only the path differs.
     */
    @POST("/restful/v1.0/question/addUserAnswerRecord")
    Observable<BaseResponseBean> addUserAnswerRecord(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/userAccount")
    Observable<BaseResponseBean> userAccount(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/question/delQuestionCollect")
    Observable<BaseResponseBean> delQuestionCollect(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/register")
    Observable<BaseResponseBean> register(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/countUserGamePackageToday")
    Observable<BaseResponseBean> countUserGamePackageToday(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/bindUpUser")
    Observable<BaseResponseBean> bindUpUser(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/loginByToken")
    Observable<BaseResponseBean> loginByToken(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/findEarnOrder")
    Observable<BaseResponseBean> findEarnOrder(@Body RequestBody jsonRequestBody);

    /**
     * This path and the douke ones sit outside the user, question and game groups but share the
     * same /restful/v1.0 prefix and response envelope.
     */
    @POST("/restful/v1.0/wx/userInfo")
    Observable<BaseResponseBean> wxUserInfo(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/calculateSelf")
    Observable<BaseResponseBean> calculateSelf(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/appRight")
    Observable<BaseResponseBean> appRight(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/question/hasQuestionCollect")
    Observable<BaseResponseBean> hasQuestionCollect(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/shareIncomeOrderPage")
    Observable<BaseResponseBean> shareIncomeOrderPage(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/withdrawRate")
    Observable<BaseResponseBean> withdrawRate(@Body RequestBody jsonRequestBody);

    /**
     * Called by AppReportService.reportDeviceLocation. That caller reads a data object with a
     * boolean isOk and shows its msg to the user when isOk is false.
     */
    @POST("/restful/v1.0/user/checkIpMacIsOk")
    Observable<BaseResponseBean> checkIpMacIsOk(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/userTargetTakeMsg")
    Observable<BaseResponseBean> userTargetTakeMsg(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/douke/findUserSellOrders")
    Observable<BaseResponseBean> findUserSellOrders(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/douke/liveLink")
    Observable<BaseResponseBean> liveLink(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/douke/dkCollectPage")
    Observable<BaseResponseBean> dkCollectPage(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/userSubsidyRecord")
    Observable<BaseResponseBean> userSubsidyRecord(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/loadEarn")
    Observable<BaseResponseBean> loadEarn(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/openJackpot")
    Observable<BaseResponseBean> openJackpot(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/douke/html5")
    Observable<BaseResponseBean> html5(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/withdraw")
    Observable<BaseResponseBean> withdraw(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/takeSubsidy")
    Observable<BaseResponseBean> takeSubsidy(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/game/appChannelList")
    Observable<BaseResponseBean> appChannelList(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/findJackpots")
    Observable<BaseResponseBean> findJackpots(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/douke/findSplitReport")
    Observable<BaseResponseBean> findSplitReport(@Body RequestBody jsonRequestBody);

    /**
     * Called by AppReportService.reportAppClose with only the common parameters; the caller
     * ignores the response.
     */
    @POST("/restful/v1.0/user/closeApp")
    Observable<BaseResponseBean> closeApp(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/saveUserGamePackage")
    Observable<BaseResponseBean> saveUserGamePackage(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/question/addOrDeleteUserQuestionType")
    Observable<BaseResponseBean> addOrDeleteUserQuestionType(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/user/loadWithdrawRecords")
    Observable<BaseResponseBean> loadWithdrawRecords(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/douke/liveSearch")
    Observable<BaseResponseBean> liveSearch(@Body RequestBody jsonRequestBody);

    @POST("/restful/v1.0/question/userQuestionTypes")
    Observable<BaseResponseBean> userQuestionTypes(@Body RequestBody jsonRequestBody);

    /**
     * Endpoints are not ordered by group, so search by path before adding one. A second method
     * with the same name and parameter type would not compile.
     */
    @POST("/restful/v1.0/game/gameDetail")
    Observable<BaseResponseBean> gameDetail(@Body RequestBody jsonRequestBody);

}
