package api;

import com.zenrotor.game.bean.BaseResponseBean;

import retrofit2.http.Body;
import retrofit2.http.POST;

import o5.b0_2;

import x4.e_2;

/**
 * Retrofit endpoint table. Every call is a POST that takes a prebuilt JSON request body and parses
 * the reply into the shared BaseResponseBean envelope, so callers must check its status
 * themselves. Each path starts with a slash, so Retrofit resolves it from the host root and drops
 * any path part of the base URL.
 */
public interface ApiService {

    @POST("/restful/v1.0/user/queryPackageForFail")
    e_2<BaseResponseBean> queryPackageForFail(@Body b0_2 jsonRequestBody);
    @POST("/restful/v1.0/user/jackpotInfo")
    e_2<BaseResponseBean> jackpotInfo(@Body b0_2 jsonRequestBody);
    @POST("/restful/v1.0/user/subEnergy")
    e_2<BaseResponseBean> subEnergy(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/question/listQuestionCollect")
    e_2<BaseResponseBean> listQuestionCollect(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/todayQuestionDetail")
    e_2<BaseResponseBean> todayQuestionDetail(@Body b0_2 jsonRequestBody);



    /**
     * Sent by QuestionService.reportAnswerFail with questionId and answerId. The caller does not
     * read the reply.
     */
    @POST("/restful/v1.0/question/addUserAnswerFailRecord")
    e_2<BaseResponseBean> addUserAnswerFailRecord(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/loadWithdrawMsg")
    e_2<BaseResponseBean> loadWithdrawMsg(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/loadGoods")
    e_2<BaseResponseBean> loadGoods(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/question/questions")
    e_2<BaseResponseBean> questions(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/question/addQuestionCollect")
    e_2<BaseResponseBean> addQuestionCollect(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/checkGoodsCupPackage")
    e_2<BaseResponseBean> checkGoodsCupPackage(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/closeUser")
    e_2<BaseResponseBean> closeUser(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/userTargetTake")
    e_2<BaseResponseBean> userTargetTake(@Body b0_2 jsonRequestBody);

    /**
     * Sent by AppReportService.reportAction with actionType, remark, className and positionXy.
     */
    @POST("/restful/v1.0/game/saveActionRecord")
    e_2<BaseResponseBean> saveActionRecord(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/answerCount")
    e_2<BaseResponseBean> answerCount(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/loadFriends")
    e_2<BaseResponseBean> loadFriends(@Body b0_2 jsonRequestBody);

    /**
     * Sent by QuestionService.reportAnswer with the same two fields as addUserAnswerFailRecord.
     * Only the endpoint differs, so a change to one payload usually means changing both.
     */
    @POST("/restful/v1.0/question/addUserAnswerRecord")
    e_2<BaseResponseBean> addUserAnswerRecord(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/userAccount")
    e_2<BaseResponseBean> userAccount(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/question/delQuestionCollect")
    e_2<BaseResponseBean> delQuestionCollect(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/register")
    e_2<BaseResponseBean> register(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/countUserGamePackageToday")
    e_2<BaseResponseBean> countUserGamePackageToday(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/bindUpUser")
    e_2<BaseResponseBean> bindUpUser(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/loginByToken")
    e_2<BaseResponseBean> loginByToken(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/findEarnOrder")
    e_2<BaseResponseBean> findEarnOrder(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/wx/userInfo")
    e_2<BaseResponseBean> wxUserInfo(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/calculateSelf")
    e_2<BaseResponseBean> calculateSelf(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/appRight")
    e_2<BaseResponseBean> appRight(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/question/hasQuestionCollect")
    e_2<BaseResponseBean> hasQuestionCollect(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/shareIncomeOrderPage")
    e_2<BaseResponseBean> shareIncomeOrderPage(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/withdrawRate")
    e_2<BaseResponseBean> withdrawRate(@Body b0_2 jsonRequestBody);

    /**
     * Sent by AppReportService.reportDeviceLocation with the MAC, device info and, when known,
     * latitude and longitude. The caller treats any status other than "200" as failure. On 200 it
     * still needs data.isOk to be true, and otherwise shows data.msg.
     */
    @POST("/restful/v1.0/user/checkIpMacIsOk")
    e_2<BaseResponseBean> checkIpMacIsOk(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/userTargetTakeMsg")
    e_2<BaseResponseBean> userTargetTakeMsg(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/douke/findUserSellOrders")
    e_2<BaseResponseBean> findUserSellOrders(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/douke/liveLink")
    e_2<BaseResponseBean> liveLink(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/douke/dkCollectPage")
    e_2<BaseResponseBean> dkCollectPage(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/userSubsidyRecord")
    e_2<BaseResponseBean> userSubsidyRecord(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/loadEarn")
    e_2<BaseResponseBean> loadEarn(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/openJackpot")
    e_2<BaseResponseBean> openJackpot(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/douke/html5")
    e_2<BaseResponseBean> html5(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/withdraw")
    e_2<BaseResponseBean> withdraw(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/takeSubsidy")
    e_2<BaseResponseBean> takeSubsidy(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/game/appChannelList")
    e_2<BaseResponseBean> appChannelList(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/findJackpots")
    e_2<BaseResponseBean> findJackpots(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/douke/findSplitReport")
    e_2<BaseResponseBean> findSplitReport(@Body b0_2 jsonRequestBody);

    /**
     * Sent by AppReportService.reportAppClose with only the common fields from
     * JsonUtils.createRequestJson. The reply is ignored.
     */
    @POST("/restful/v1.0/user/closeApp")
    e_2<BaseResponseBean> closeApp(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/saveUserGamePackage")
    e_2<BaseResponseBean> saveUserGamePackage(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/question/addOrDeleteUserQuestionType")
    e_2<BaseResponseBean> addOrDeleteUserQuestionType(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/user/loadWithdrawRecords")
    e_2<BaseResponseBean> loadWithdrawRecords(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/douke/liveSearch")
    e_2<BaseResponseBean> liveSearch(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/question/userQuestionTypes")
    e_2<BaseResponseBean> userQuestionTypes(@Body b0_2 jsonRequestBody);

    @POST("/restful/v1.0/game/gameDetail")
    e_2<BaseResponseBean> gameDetail(@Body b0_2 jsonRequestBody);

}
