/*
 * Runs a timed slicing game on the GameSurfaceView render thread. Each drawFrame spawns fruits and
 * bombs on wall-clock timers, ticks the countdown and prunes fruits that left the play area. It
 * then draws and moves the sprites, draws the finger trail and tests trail points against sprite
 * bounds, splitting fruits for points or setting off bombs for a penalty. Touch handlers on the UI
 * thread fill trailPoints, the state shared with the render thread; both sides lock on that list.
 * When the countdown ends, the view stops its own loop and a UI-thread task either calls
 * claimRedPacket, for a score of at least 100, or shows a failure toast. It then resets the score
 * and shows the switch button.
 */
package app.pelmevia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.zenrotor.baselib.net.NetworkApi;
import com.zenrotor.baselib.net.observer.BaseObserver;
import com.zenrotor.game.R;
import com.zenrotor.game.bean.BaseResponseBean;

import api.ApiService;
import dialog.DialogManager;
import util.JsonUtils;
import util.ToastUtils;
import util.ScreenUtils;
import okhttp3.RequestBody;
import log.Logger;
import config.AppInfo;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class PelmeViaView extends GameSurfaceView {
    public Paint paint;
    public Drawable background;
    /**
     * Holds up to five recent touch points, oldest first.
     */
    public ArrayList<PointF> trailPoints;
    public int trailColor = Color.WHITE;
    public ArrayList<Fruit> fruits;
    public ArrayList<Fruit> bombs;
    /**
     * Wall-clock times in ms after which the next fruit or bomb spawns. The initial 0 makes the
     * first frame spawn one of each.
     */
    public long nextFruitTime = 0;
    public long nextBombTime = 0;
    public int score = 0;
    public int screenWidth;
    public int textSize;
    public MediaPlayer bgMusic;
    public SoundPool soundPool;
    public int explodeSoundId, slashSoundId, failSoundId;
    /**
     * Time of the last countdown tick. Starting at 0 makes the first frame tick at once, so 90
     * becomes 89 immediately.
     */
    public long lastTickTime;
    /**
     * Seconds left, lowered once per wall-clock second by drawTimer. claimRedPacket may overwrite
     * it with the server's splitTime2.
     */
    public int remainingTime = 90;
    public Button switchButton;

    public PelmeViaView(Activity activity,FragmentManager fragmentManager) {
        super(activity);
        this.fragmentManager = fragmentManager;
        this.activity = activity;

        // Both views are looked up in the activity's layout, so that layout must be set before
        // this view is built.
        switchButton = activity.findViewById(R.id.btnKaiGuan);
        lastOpenView = activity.findViewById(R.id.last_open);

        paint = new Paint();
        Resources res = activity.getResources();
        background = res.getDrawable(R.mipmap.qsg_game_background);
        trailPoints = new ArrayList<>();
        fruits = new ArrayList<>();
        bombs = new ArrayList<>();
        screenWidth = ScreenUtils.getScreenWidth(activity);
        textSize = ScreenUtils.dpToPx(activity, 16.0F);

        // 初始化媒体播放器
        bgMusic = MediaPlayer.create(activity, R.raw.qsg_music_menu);
        bgMusic.setLooping(true);

        // 初始化 SoundPool
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
        // Each load returns the id that play() takes later in the slice checks.
        explodeSoundId = soundPool.load(activity, R.raw.qsg_bomb_explode, 1);
        slashSoundId = soundPool.load(activity, R.raw.qsg_gj, 1);
        failSoundId = soundPool.load(activity, R.raw.fail, 1);

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // super starts a new render thread. Music then starts, or resumes from where
        // surfaceDestroyed paused it.
        super.surfaceCreated(holder);
        // 开始播放背景音乐
        if (bgMusic != null) bgMusic.start();
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // super stops the render loop and joins it when called from another thread. drawTimer also
        // reaches this override from the render thread to end a round.
        super.surfaceDestroyed(holder);

        // Paused, so that a new surface plays on; releaseMedia frees the player and the sounds.
        if (bgMusic != null) bgMusic.pause();
    }

    public void releaseMedia() {
        // Calls GameSurfaceView's version directly, so the loop stops without pausing music that
        // is released next. Nulling the fields makes the null checks in the surface callbacks skip
        // them afterwards.
        super.surfaceDestroyed(this.holder);
        if (bgMusic != null) bgMusic.release();
        if (soundPool != null) soundPool.release();
        bgMusic = null;
        soundPool = null;
    }

    @Override
    public void drawFrame(Canvas canvas){
        // The inherited drawFrame draws nothing.
        super.drawFrame(canvas);

        // The background goes first because its black fill covers the whole canvas.
        drawBackground(canvas);
        // Spawns are timed by the clock rather than by frames, so the spawn rate does not depend
        // on the frame rate.
        if (nextFruitTime < System.currentTimeMillis()) {
            spawnFruit();
            scheduleNextFruit();
        }
        if (nextBombTime < System.currentTimeMillis()) {
            spawnBomb();
            scheduleNextBomb();
        }
        // May end the round. Even then, the rest of this frame still runs after it returns.
        drawTimer(canvas);
        // 移除不在屏幕内的水果
        removeMissedFruits();
        //画球
        drawFruits(canvas);
        //画痕迹
        drawTrail(canvas);
        //检测水果是否被劈中
        checkFruitSlices();
        //检测炸弹是否被劈中
        checkBombSlices();
        //绘制分数
        drawScore(canvas);
    }

    public final void drawBackground(Canvas canvas){
        // Fills the whole canvas so nothing from an earlier frame shows below or beside the image.
        canvas.drawColor(Color.BLACK);

        int top = 100;
        int width = screenWidth;
        // The image spans the screen width and half that height plus 100 px. On a 1080 px wide
        // screen the bounds are 1080 by 640.
        int height = width/2;
        background.setBounds(0, 0, width, height+top);
        background.draw(canvas);
    }

    public final void drawTrail(Canvas canvas){
        paint.setColor(Color.WHITE);
        // Locked because the touch handlers change this list on the UI thread.
        synchronized (trailPoints) {
            Path path = new Path();
            paint.setStyle(Paint.Style.STROKE);
            int trailWidth=1;
            // With fewer than two points nothing is drawn and nothing is removed, so a lone touch
            // point stays until the finger moves or lifts.
            if (trailPoints.size() > 1) {
                Float lastX = trailPoints.get(0).x;
                Float lastY = trailPoints.get(0).y;
                for (int i = 0;  i< trailPoints.size() - 1; i++) {
                    Float fromX = trailPoints.get(i).x;
                    Float fromY = trailPoints.get(i).y;
                    Float toX = (trailPoints.get(i).x + trailPoints.get(i+1).x)/2;
                    Float toY = (trailPoints.get(i).y + trailPoints.get(i+1).y)/2;
                    path.moveTo(lastX, lastY);
                    path.quadTo(fromX, fromY, toX, toY);
                    paint.setColor(trailColor);
                    paint.setStrokeWidth(trailWidth);
                    canvas.drawPath(path, paint);
                    path.reset();
                    lastX = toX;
                    lastY = toY;
                    trailWidth++;
                }
                // A straight piece joins the last midpoint to the newest point, so the trail ends
                // under the finger.
                int n = trailPoints.size()-1;
                Float fromX = trailPoints.get(n).x;
                Float fromY = trailPoints.get(n).y;
                path.moveTo(lastX, lastY);
                path.lineTo(fromX, fromY);
                paint.setStrokeWidth(trailWidth);
                paint.setColor(trailColor);
                canvas.drawPath(path, paint);
                // Dropping the oldest point every frame makes the trail shrink away when the
                // finger stops moving.
                trailPoints.remove(0);
            }
        }
    }

    public final void spawnBomb() {
        Fruit fruit = new Fruit(activity);
        fruit.loadBitmap(R.mipmap.qsg_boom);

        Random random = new Random();

        // 设置炸弹的位置和速度
        fruit.position.x = (float) (random.nextInt(300) + 50);
        // Bombs start at x 50..349 and exactly at the y 480 limit that isOutOfScreen uses. They
        // drift 5..9 px right and rise 40..59 px on the first frame.
        fruit.position.y = 480.0f;  // 屏幕边缘
        fruit.velocity.x = random.nextInt(5) + 5;
        fruit.velocity.y = -(random.nextInt(20) + 10 + 30);
        bombs.add(fruit);
    }

    public final void spawnFruit() {
        Fruit fruit = new Fruit(activity);
        // Picks 1..5. The stored type is the whole-fruit resource id, which checkFruitSlices
        // switches on to choose the halves and the points.
        int fruitType = new Random().nextInt(5)+1;
        switch (fruitType) {
            case 1:
                fruit.loadBitmap(R.mipmap.qsg_orange);
                fruit.setType(R.mipmap.qsg_orange);
                break;
            case 2:
                fruit.loadBitmap(R.mipmap.qsg_papaya);
                fruit.setType(R.mipmap.qsg_papaya);
                break;
            case 3:
                fruit.loadBitmap(R.mipmap.qsg_peach);
                fruit.setType(R.mipmap.qsg_peach);
                break;
            case 4:
                fruit.loadBitmap(R.mipmap.qsg_watermellon);
                fruit.setType(R.mipmap.qsg_watermellon);
                break;
            case 5:
                fruit.loadBitmap(R.mipmap.qsg_strawberry);
                fruit.setType(R.mipmap.qsg_strawberry);
                break;
        }
        Random random = new Random();

        // 设置水果的位置和速度
        fruit.position.x = (float) (random.nextInt(300) + 80);
        // Same launch as a bomb, except that x falls in 80..379.
        fruit.position.y = 480.0f;  // 屏幕边缘
        fruit.velocity.x = random.nextInt(5) + 5;
        fruit.velocity.y = -(random.nextInt(20) + 10 + 30);
        fruits.add(fruit);
    }
    public final void drawFruits(Canvas canvas) {
        // Each draw also moves its sprite one step. Bombs are drawn after fruits, so they appear
        // on top.
        for(int i = 0; i< fruits.size();i++){
            fruits.get(i).draw(canvas);
        }
        for(int i = 0; i< bombs.size();i++){
            bombs.get(i).draw(canvas);
        }
    }

    public final void drawScore(Canvas canvas) {
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        canvas.drawText("得分:" + score, 50, 50, textPaint);
    }

    public final void drawTimer(Canvas canvas) {
        // Ticks only once more than a second has passed since the last tick. A 2.5 s gap between
        // frames still counts as one second.
        if(System.currentTimeMillis() - lastTickTime > 1000){
            lastTickTime = System.currentTimeMillis();
            remainingTime -= 1;
            // Starting from 90, the 88th tick reaches 2. This class's surfaceDestroyed then stops
            // the loop from inside it and pauses the music.
            if(remainingTime <= 2){
                this.surfaceDestroyed(holder);
                // Only the tick that ends the round reports it, whatever the score.
                if(remainingTime == 2){
                    // The toast and button changes are posted to the UI thread. The score is
                    // checked there before it is reset.
                    this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (score>=100) {
                                claimRedPacket();
                            }else {
                                ToastUtils.show(activity,"分数少于100分，挑战失败！");
                            }
                            score = 0;
                            switchButton.setVisibility(VISIBLE);
                            switchButton.setText("重新开始");
                        }
                    });
                }
                // The timer text is not drawn on the final tick.
                return;
            }
        }
        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        canvas.drawText("时间:" + remainingTime, 270, 50, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is compared unmasked, so only the single-pointer down, move and up match.
        // Every event is still consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startTrail(event);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            extendTrail(event);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            clearTrail();
        }
        // Returning true keeps the gesture's later move and up events coming to this view.
        return true;
    }
    public final void startTrail(MotionEvent event) {
        PointF start = new PointF(event.getX(), event.getY());
        synchronized (trailPoints) {
            trailPoints.add(start);
        }
    }
    public final void extendTrail(MotionEvent event) {
        PointF point = new PointF(event.getX(), event.getY());
        synchronized (trailPoints) {
            // Keeps at most five points: at five, the oldest is dropped before the new one is
            // added.
            if (trailPoints.size() >= 5) {
                trailPoints.remove(0);
            }
            trailPoints.add(point);
        }
    }
    public final void clearTrail() {
        synchronized (trailPoints) {
            trailPoints.clear();
        }
    }

    /**
     * Replaces the fruit at index with two halves appended to the list, 60 px to either side at
     * the same height. The halves start with zero velocity, so gravity alone drops them. Their
     * type stays 0, so no slice case matches them again.
     */
    public final void splitFruit(int imgR1, int imgR2, int index) {
        Fruit fruit1 = new Fruit(activity);
        Fruit fruit2 = new Fruit(activity);

        // 设置第一个新水果
        fruit1.loadBitmap(imgR1);
        // Both halves read the original's position before it is removed. Removing it last keeps
        // index pointing at it.
        fruit1.position.x = fruits.get(index).position.x + 60;
        fruit1.position.y = fruits.get(index).position.y;
        fruits.add(fruit1);

        // 设置第二个新水果
        fruit2.loadBitmap(imgR2);
        fruit2.position.x = fruits.get(index).position.x - 60;
        fruit2.position.y = fruits.get(index).position.y;
        fruits.add(fruit2);

        // 移除原水果
        fruits.remove(index);
    }

    public final void checkFruitSlices(){
        synchronized (trailPoints) {
            for(int i=0;i<trailPoints.size();i++){
                for(int j=0;j<fruits.size();j++){
                    // A hit needs the point strictly inside the sprite's bitmap rectangle.
                    if(trailPoints.get(i).x > fruits.get(j).position.x
                            && trailPoints.get(i).x < fruits.get(j).position.x + fruits.get(j).size.x
                            && trailPoints.get(i).y > fruits.get(j).position.y
                            && trailPoints.get(i).y < fruits.get(j).position.y + fruits.get(j).size.y){
                        // Points by type: orange 30, papaya and peach 20, watermelon and
                        // strawberry 10.
                        switch (fruits.get(j).getType()){
                            case R.mipmap.qsg_orange:
                                splitFruit(R.mipmap.qsg_orangep1, R.mipmap.qsg_orangep2, j);
                                // splitFruit removed entry j and shifted the later ones down.
                                // Stepping j back re-examines the entry that moved into slot j.
                                j--;
                                score += 30;
                                soundPool.play(slashSoundId, 1, 1, 1, 0, 1);
                                break;
                            case R.mipmap.qsg_papaya:
                                splitFruit(R.mipmap.qsg_papayap1, R.mipmap.qsg_papayap2, j);
                                j--;
                                score += 20;
                                soundPool.play(slashSoundId, 1, 1, 1, 0, 1);
                                break;
                            case R.mipmap.qsg_peach:
                                splitFruit(R.mipmap.qsg_peachp1, R.mipmap.qsg_peachp2, j);
                                j--;
                                score += 20;
                                soundPool.play(slashSoundId, 1, 1, 1, 0, 1);
                                break;
                            case R.mipmap.qsg_watermellon:
                                splitFruit(R.mipmap.qsg_watermellonp1, R.mipmap.qsg_watermellonp2, j);
                                j--;
                                score += 10;
                                soundPool.play(slashSoundId, 1, 1, 1, 0, 1);
                                break;
                            case R.mipmap.qsg_strawberry:
                                splitFruit(R.mipmap.qsg_strawberryp1, R.mipmap.qsg_strawberryp2, j);
                                j--;
                                score += 10;
                                soundPool.play(slashSoundId, 1, 1, 1, 0, 1);
                                break;
                        }
                    }
                }
            }
        }
    }

    public final void checkBombSlices() {
        synchronized (trailPoints) {
            for(int i=0;i<trailPoints.size();i++){
                for(int j=0;j<bombs.size();j++){
                    if(trailPoints.get(i).x > bombs.get(j).position.x
                            && trailPoints.get(i).x < bombs.get(j).position.x + bombs.get(j).size.x
                            && trailPoints.get(i).y > bombs.get(j).position.y
                            && trailPoints.get(i).y < bombs.get(j).position.y + bombs.get(j).size.y){
                        // The penalty is 20 points, floored at zero: 45 becomes 25, and 15 becomes
                        // 0.
                        if (score >= 20) {
                            score = score - 20;
                        }else{
                            score = 0;
                        }
                        // Stepping j back after the removal keeps the bomb that moved into slot j
                        // in the test.
                        bombs.remove(j);
                        j--;
                        // 劈中炸弹时清空所有水果
                        fruits.removeAll(fruits);
                        soundPool.play(explodeSoundId, 1, 1, 1, 0, 1);
                    }
                }
            }
        }

    }

    public final boolean isOutOfScreen(int index) {
        // A sprite counts as out when it is wholly left of x 0, right of x 800, or below y 480. A
        // fruit launched at exactly y 480 is not out, so it survives the prune that runs before
        // its first move.
        PointF position = fruits.get(index).position;

        // 检查水果是否超出屏幕边界
        return position.x < -fruits.get(index).size.x ||
                position.x > 800 ||
                position.y > 480;
    }

    public final void removeMissedFruits() {
        for (int i = 0; i < fruits.size(); i++) {
            if (isOutOfScreen(i)) { // 假设水果体验掉落y>480
                fruits.remove(i);
                i--; // 调整索引因为列表大小减少
            }
        }
    }

    public final void scheduleNextFruit() {
        nextFruitTime = System.currentTimeMillis();
        Random random = new Random();
        int delay = random.nextInt(100) + 1000; // 随机延迟1000到1099毫秒
        nextFruitTime += delay;
    }

    public final void scheduleNextBomb() {
        // The fixed 1000 ms plus 3000..4999 ms puts the next bomb 4000 to 5999 ms after now.
        nextBombTime = System.currentTimeMillis() + 1000;
        Random random = new Random();
        int delay = random.nextInt(2000) + 3000; // 随机延迟大约3到5秒
        nextBombTime += delay;
    }

    /**
     * Serves as the Context for sprites, the target of runOnUiThread and the host for toasts.
     */
    public Activity activity;
    /**
     * Shows the remaining daily count that claimRedPacket computes.
     */
    public TextView lastOpenView;
    /**
     * Handed to DialogManager to show the dialog.
     */
    public FragmentManager fragmentManager;

    @SuppressLint("CheckResult")
    public final void saveGamePackage() {

        JSONObject params = JsonUtils.createParams();
        // put's checked exception is only printed, so a failed put still sends the request with
        // whatever was added.
        try {
            params.put("liteGameType", "QSG");
            params.put("appAdChannelCode", AppInfo.channelCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = JsonUtils.toRequestBody(params);

        ApiService apiService = NetworkApi.createService(ApiService.class);

        apiService.saveUserGamePackage(requestBody).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean baseResponseBean) {
                try {
                    // Only a non-200 status is reported. Success is silent, and an empty message
                    // is replaced by a fixed fallback text. Any exception in here is dropped.
                    if ("200".equals(baseResponseBean.getStatus()) == false) {
                        String appMessage = baseResponseBean.getMessage();
                        if (JsonUtils.isNotEmpty(appMessage) == false) {
                            appMessage = "网络异常009";
                        }
                        ToastUtils.show(activity, appMessage);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(Throwable e) {
                ToastUtils.show(activity, "网络不稳定");
            }
        }));
    }

    @SuppressLint("CheckResult")
    public final void claimRedPacket() {

        JSONObject params = JsonUtils.createParams();
        try {
            params.put("liteGameType", "QSG");
            params.put("appAdChannelCode", AppInfo.channelCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody requestBody = JsonUtils.toRequestBody(params);

        ApiService apiService = NetworkApi.createService(ApiService.class);

        apiService.countUserGamePackageToday(requestBody).compose(NetworkApi.applySchedulers(new BaseObserver<BaseResponseBean>() {
            @Override
            public void onSuccess(BaseResponseBean baseResponseBean) {
                try {

                    // A non-200 status is reported as in saveGamePackage, and nothing else
                    // happens.
                    if ("200".equals(baseResponseBean.getStatus()) == false) {
                        String appMessage = baseResponseBean.getMessage();
                        if (JsonUtils.isNotEmpty(appMessage) == false) {
                            appMessage = "网络异常009";
                        }
                        ToastUtils.show(activity, appMessage);
                        return;
                    }

                    JSONObject jsonObject = JsonUtils.getData(baseResponseBean);
                    JsonUtils.getInt(jsonObject, "todayCount");
                    // Only isFinish, hasCount and splitTime2 are used below. A missing isFinish or
                    // hasCount unboxes to a NullPointerException, which the catch turns into the
                    // network toast.
                    Boolean isFinish = JsonUtils.getBoolean(jsonObject, "isFinish");
                    JsonUtils.getString(jsonObject, "lastTime");
                    Integer hasCount = JsonUtils.getInt(jsonObject, "hasCount");
                    JsonUtils.getInt(jsonObject, "splitTime");
                    Integer splitTime2 = JsonUtils.getInt(jsonObject, "splitTime2");

                    // When present, splitTime2 replaces remainingTime, and the countdown runs from
                    // that value from then on.
                    if (splitTime2 != null) {
                        remainingTime = splitTime2;
                    }

                    // The label shows one less than hasCount, never below 0: 3 shows 2, and 0
                    // shows 0.
                    hasCount = hasCount - 1;
                    if (hasCount < 0) {
                        hasCount = 0;
                    }
                    lastOpenView.setText("当日剩余次数：" + hasCount);

                    // The dialog and the saveGamePackage request happen only when the day's quota
                    // is not yet finished.
                    if(isFinish){
                        ToastUtils.show(activity,"当日红包已领完，请明天再来！");
                    }else{
                        DialogManager.showRedPackageA("领取红包", fragmentManager);
                        saveGamePackage();
                    }

                } catch (Exception e) {
                    ToastUtils.show(activity, "网络不稳定");
                }
            }

            @Override
            public void onFail(Throwable e) {
                Logger.log("PelmeViaView", e.toString());
                ToastUtils.show(activity, "网络不稳定");
            }
        }));
    }


    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
    }
}
