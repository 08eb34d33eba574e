/*
 * Sends reports to the backend: device identity and location, app close, and UI actions. Each
 * static method builds a JSONObject with JsonUtils, adds its own fields, converts it with
 * JsonUtils.toRequestBody and posts it through an ApiService proxy with a BaseObserver. Only the
 * device report reacts to the reply, by showing a toast when it fails. The other two only print
 * errors.
 */
package api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.location.Location;
import android.widget.Toast;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.MyApplication;
import com.zenrotor.game.bean.BaseResponseBean;

import okhttp3.RequestBody;

import org.json.JSONObject;

import util.DeviceUtils;
import util.JsonUtils;

public class AppReportService extends BaseService {
	/**
	 *
	 *上报设备
	 * */
	@SuppressLint("CheckResult")
	public static void reportDeviceLocation(final  Activity activity) {
		// When createUserParams returns null the method returns before any request is built, so no
		// report is sent.
		JSONObject req = JsonUtils.createUserParams(activity,true);
		if( req==null){
			return;
		}
		// Any exception while adding fields is swallowed and the request is still sent with
		// whatever was added before it. A failing MAC lookup therefore also drops the device info
		// and the location.
		try {
			req.put("mac",DeviceUtils.getMacAddress(activity));
			req = DeviceUtils.appendDeviceInfo(req);
			Location lastLocation = MyApplication.lastLocation;
			if(lastLocation!=null){
				req.put("latitude",lastLocation.getLatitude());
				req.put("longitude",MyApplication.lastLocation.getLongitude());
			}
		}catch (Exception e){
		}
		RequestBody jsonRequestBody = JsonUtils.toRequestBody(req);
		NetworkApi.createService(ApiService.class).checkIpMacIsOk(jsonRequestBody).compose(
				NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
					 @Override
					 public void onSuccess(BaseResponseBean baseResponseBean) {
						 try {
							 // The envelope status is compared with the string "200". Any other
							 // value, including null, takes the error branch and shows a toast.
							 if (!String.valueOf(200).equals(baseResponseBean.getStatus())) {
								 String responeMessage = baseResponseBean.getMessage();
								 if (!JsonUtils.isNotEmpty(responeMessage).booleanValue()) {
									 responeMessage = "网络异常009";
								 }
								 Toast.makeText(activity, responeMessage, Toast.LENGTH_LONG).show();
								 return;
							 }
							 JSONObject json = JsonUtils.getData(baseResponseBean);
							 // A 200 status alone is not success: the data object must also have
							 // isOk true, or its msg is shown. When isOk is true nothing further
							 // happens.
							 if (!JsonUtils.getBoolean(json, "isOk")) {
								 Toast.makeText(activity, JsonUtils.getString(json, "msg"), Toast.LENGTH_LONG).show();
								 return;
							 }

						 }catch (Exception ee){
							 ee.printStackTrace();
							 Toast.makeText(activity, "参数解析异常", Toast.LENGTH_LONG).show();
							 return;
						 }
					 }
						@Override
						public void onFail(Throwable e) {
							e.printStackTrace();
						}
					}));
	}

	/**
	 *
	 *上报APP关闭
	 * */
	@SuppressLint("CheckResult")
	public static void reportAppClose() {
		JSONObject req = JsonUtils.createParams();
		RequestBody jsonRequestBody = JsonUtils.toRequestBody(req);
		NetworkApi.createService(ApiService.class).closeApp(jsonRequestBody).compose(
				NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
					@Override
					public void onSuccess(BaseResponseBean baseResponseBean) {
					}
					@Override
					public void onFail(Throwable e) {
						e.printStackTrace();
					}
				}));
	}


	/**
	 *
	 *上报界面操作
	 * */
	@SuppressLint("CheckResult")
	public static void reportAction( String actionType,String remark,String positionXy,String className) {
		JSONObject req = JsonUtils.createParams();
		try {
			// Android's JSONObject.put removes the key when the value is null. A null argument
			// therefore leaves that field out of the body instead of sending a JSON null.
			req.put("actionType", actionType);
			req.put("remark", remark);
			req.put("className", className);
			req.put("positionXy", positionXy);
		}catch (Exception e){
		}
		RequestBody jsonRequestBody = JsonUtils.toRequestBody(req);
		NetworkApi.createService(ApiService.class).saveActionRecord(jsonRequestBody).compose(
				NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
					@Override
					public void onSuccess(BaseResponseBean baseResponseBean) {
					}
					@Override
					public void onFail(Throwable e) {	e.printStackTrace();}
					}));
		}
	}
