/*
 * Reports a user's answer to a question to the backend, with separate endpoints for failed and
 * ordinary answers. Both methods add questionId and answerId to the body from
 * JsonUtils.createParams and post it through ApiService. Neither method reads the response
 * envelope. Errors delivered to onFail are printed and written to Logger under the QuestionService
 * tag.
 */
package api;

import android.annotation.SuppressLint;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.bean.BaseResponseBean;

import okhttp3.RequestBody;

import org.json.JSONObject;

import util.JsonUtils;
import log.Logger;

public class QuestionService extends BaseService{

    /**
     * 上报用户回答问题错误
     */
    @SuppressLint("CheckResult")
    public static void reportAnswerFail(final long questionId,final long answerId) {
        JSONObject req = JsonUtils.createParams();
        // If adding either id throws, the exception is printed and the request is still sent
        // without the missing fields.
        try {
            req.put("questionId", questionId);
            req.put("answerId", answerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody jsonRequestBody = JsonUtils.toRequestBody(req);
        NetworkApi.createService(ApiService.class).addUserAnswerFailRecord(jsonRequestBody).compose(
                NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.log(  "QuestionService",e.toString());
                    }
                    // The envelope is not inspected here, so callers get no signal of the status
                    // the server returned.
                    @Override
                    public void onSuccess(BaseResponseBean baseResponseBean) {

                    }
                }));
    }
    /**
     * 上报用户回答问题
     */
    @SuppressLint("CheckResult")
    public static void reportAnswer(final long questionId,final long answerId) {
        JSONObject req = JsonUtils.createParams();
        try {
            req.put("questionId", questionId);
            req.put("answerId", answerId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody jsonRequestBody = JsonUtils.toRequestBody(req);
        // Same as reportAnswerFail except for the endpoint, so a change to the body must be made
        // in both methods.
        NetworkApi.createService(ApiService.class).addUserAnswerRecord(jsonRequestBody).compose(
                NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public void onFail(Throwable e) {
                        e.printStackTrace();
                        Logger.log(  "QuestionService",e.toString());
                    }
                    @Override
                    public void onSuccess(BaseResponseBean baseResponseBean) {

                    }
                }));
    }



}
