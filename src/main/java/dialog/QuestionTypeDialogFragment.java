/*
 * Lets the user tick question types in a list loaded from the server, sending each tap to the
 * server at once. onCreateView inflates the layout, wires the close image and creates the sound
 * player. onViewCreated then calls loadTypes, which posts the base params and, on status "200",
 * fills the RecyclerView from the "list" array of the response data. A checkbox tap goes through
 * onTypeSelected to submitType, which posts that type's id to addOrDeleteUserQuestionType.
 * Refusals and failures in either request show a toast, and onDismiss releases the sound player.
 */
package dialog;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;

import api.ApiService;
import log.Logger;
import okhttp3.RequestBody;
import util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

//类型
public class QuestionTypeDialogFragment extends DialogFragment implements View.OnClickListener{
    /**
     * Set from the "k_title" argument in onCreate. It stays null when there are no arguments.
     */
    public String title;
    /**
     * Kept across onCreateView calls so a repeated call returns the same inflated view; the
     * network callbacks and the adapter also take their context from it.
     */
    public View rootView;
    public util.LoadingDialog soundPlayer = null;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 填充数据到 RecyclerView
        loadTypes();
    }

    @Override
    public void onClick(View view) {
        // The click sound plays for every click routed here, before the id check. onDismiss
        // releases the player.
        soundPlayer.playClick();
        // Only close_qt dismisses; the checkboxes have their own listeners and do not come through
        // here.
        if (view.getId() == R.id.close_qt) {
            dismiss();
        }
    }


    //提交设置
    @SuppressLint("CheckResult")
    public final void submitType(Long typeId) {
        // Starts from the shared base params and adds typeId. A null typeId removes the key
        // instead of adding it, and if put throws, the exception is printed and the request still
        // goes out.
        JSONObject jsonObject = util.JsonUtils.createParams();
        try {
            jsonObject.put("typeId", typeId);
        } catch (Exception e){
            e.printStackTrace();
        }
        RequestBody requestBody = util.JsonUtils.toRequestBody(jsonObject);

        // The request runs through applySchedulers with the observer below; nothing here waits for
        // it, so the tap returns at once.
        NetworkApi
                .createService(ApiService.class)
                .addOrDeleteUserQuestionType(requestBody)
                .compose(
                        NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>(){
                            // The checkbox keeps whatever state the tap gave it; a refusal or a
                            // failure is told in a toast.
                            @Override
                            public void onSuccess(BaseResponseBean baseResponseBean) {
                                // Status is compared as the string "200"; any other value, null
                                // included, counts as a refusal.
                                if (!"200".equals(baseResponseBean.getStatus())) {
                                    ToastUtils.show(rootView.getContext(), baseResponseBean.getMessage());
                                }
                            }
                            @Override
                            public void onFail(Throwable e) {

                                // The checkbox is not reverted.
                                e.printStackTrace();
                                Logger.log("QuestionTypeDialogFragment", e.toString());
                                ToastUtils.show(rootView.getContext(), "访问失败");
                            }
                        }));
    }

    //加载类型
    @SuppressLint("CheckResult")
    public final void loadTypes() {
        // Sends only the base params; which types are listed, and which are marked selected, comes
        // from the response.
        RequestBody requestBody = util.JsonUtils.toRequestBody(util.JsonUtils.createParams());

        NetworkApi
                .createService(ApiService.class)
                .userQuestionTypes(requestBody)
                .compose(
                        NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>(){
                            @Override
                            public void onSuccess(BaseResponseBean baseResponseBean) {
                                String status = baseResponseBean.getStatus();
                                if ("200".equals(status)) {
                                    JSONObject responseJson = util.JsonUtils.getData(baseResponseBean);
                                    // The layout manager and adapter are built fresh on each
                                    // successful load, replacing whatever the list showed before.
                                    JSONArray data = util.JsonUtils.getJsonArray(responseJson, "list");
                                    RecyclerView recyclerView = rootView.findViewById(R.id.qt_recycler_view);
                                    LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
                                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                                    recyclerView.setLayoutManager(layoutManager);

                                    QuestionTypeAdapter adapter = new QuestionTypeAdapter(data);
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    String msg = baseResponseBean.getMessage();
                                    // When isNotEmpty rejects the server message, a fixed fallback
                                    // text is shown instead.
                                    if (!util.JsonUtils.isNotEmpty(msg)) {
                                        msg = "网络异常009";
                                    }

                                    ToastUtils.show(rootView.getContext(), msg);
                                }
                            }
                            @Override
                            public void onFail(Throwable e) {
                                e.printStackTrace();
                                Logger.log("QuestionTypeDialogFragment", e.toString());

                                ToastUtils.show(rootView.getContext(), "加载数据失败");
                            }
                        }));
    }

    // RecyclerView 的适配器
    public class QuestionTypeAdapter extends RecyclerView.Adapter<QuestionTypeViewHolder> {
        /**
         * Rows are read from this array by position at bind time; nothing is copied out of it.
         */
        public JSONArray items;

        public QuestionTypeAdapter(JSONArray items) {
            this.items = items;
        }

        @NonNull
        @Override
        public QuestionTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qtype, parent, false);
            QuestionTypeViewHolder holder = new QuestionTypeViewHolder(itemView);

            // 设置复选框的点击事件
            holder.checkBox.setOnClickListener(v -> {
                // 处理点击事件
                Long typeId = holder.typeId;
                // typeId is read at click time, not when the listener is set, so a recycled holder
                // submits the id of the row it is bound to now.
                onTypeSelected(QuestionTypeDialogFragment.this, typeId);
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionTypeViewHolder holder, int position) {
            try {
                // All four fields are read before any view is touched, so a missing or mistyped
                // field skips the whole row. The holder then keeps what it last showed and its old
                // typeId.
                JSONObject jsonObject = items.getJSONObject(position);
                Long id = jsonObject.getLong("id");
                String imgUrl = jsonObject.getString("imgUrl");
                String title = jsonObject.getString("title");
                Boolean isSelect = jsonObject.getBoolean("isSelect");

                // This drawable is the placeholder Glide shows until the image at imgUrl loads.
                Drawable drawable = getResources().getDrawable(R.drawable.question_type);

                // 使用 Glide 加载图像
                Glide.with(rootView.getContext()).load(imgUrl).placeholder(drawable).into(holder.image);
                // 设置其他数据
                holder.nameText.setText(title);

                // setChecked does not fire the OnClickListener, so binding a row never sends a
                // request; only a user tap does.
                holder.checkBox.setChecked(isSelect);

                holder.typeId = id;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return items.length();
        }
    }

    // 定义 RecyclerView 的 ViewHolder
    public class QuestionTypeViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView nameText;
        public CheckBox checkBox;

        /**
         * Null until the first successful bind; it ties the checkbox back to the server id.
         */
        public Long typeId;

        public QuestionTypeViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.qt_image);
            nameText = itemView.findViewById(R.id.qt_name);

            checkBox = itemView.findViewById(R.id.select_type);

        }
    }


    /**
     * Static entry point for the adapter's checkbox taps; it only forwards to submitType on the
     * given fragment.
     */
    public static void onTypeSelected(QuestionTypeDialogFragment fragment, Long typeId) {
        fragment.submitType(typeId);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // soundPlayer is created in onCreateView, so onCreateView must have run before this.
        soundPlayer.release();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("k_title");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_question_type_dialog, container, false);
        }

        View closeImg = rootView.findViewById(R.id.close_qt);
        closeImg.setOnClickListener(this);

        // The player uses the inflated view's context and is created on every onCreateView call,
        // even when rootView is reused.
        soundPlayer = new util.LoadingDialog(rootView.getContext());

        return rootView;
    }

}
