/*
 * Holds the running app's state in static fields that any class reads and writes directly; nothing
 * here is saved, so a new process starts from the defaults shown. saveUserInfo merges a server
 * reply into the user fields. The quiz keeps a queue whose head is the question in play:
 * addQuestion appends, currentQuestion peeks and recordAnswer removes. Rewards go through
 * addCoins, which raises the balance and marks the amount to show, and updateRewardState, which
 * clears that mark.
 */
package config;

import com.zenrotor.game.bean.Question;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * The app's state while it runs: the signed-in user, the game and ad config from the server,
 * and the quiz's own counters and question queue.
 */
public class AppConfig {
  // User, from register, login and the WeChat bind
  public static String token;
  public static Long userId;
  public static String nickName;
  public static String headImageUrl;
  public static String inviteCode;
  public static String levelInfo;
  public static String contactInfo;
  public static String visitorNo;
  /**
   * The coin balance, raised by addCoins and replaced whenever a saveUserInfo reply carries
   * accountAmount.
   */
  public static int accountAmount;
  public static boolean isLogin;
  public static boolean hasBindInvite;
  public static String bindInviteRemark;
  public static String shareRemark;

  // Switches kept on the device
  public static boolean backgroundMusicOn = true;
  public static boolean gameSoundOn = true;
  public static boolean speechEnabled;

  // Game detail
  public static boolean gameInfoLoaded;
  public static Long gameId;
  public static String gameName;
  public static String imgUrl;
  public static String version;
  public static Integer versionNo;
  public static String downUrl;
  public static String noticeText;
  public static String lastNoticeText;
  public static boolean updateChecked;
  public static int needQuestionCount;
  public static int updateStatus;
  public static int answerTimeLength;
  public static Long minWithdrawAmount = 30L;
  public static String jsonConfig;
  public static String wxAppid;
  public static String shareUrl;
  public static String shareSelfUrl;
  public static String appChannel;
  public static String dailyStatsSwitch;
  public static String forceTakeSwitch;
  public static String withdrawSwitch;
  public static String openStatus;
  // WithdrawActivity divides the coins by this and by 100: 10000 coins to the yuan, so the
  // 0.30 yuan minimum is the 3000 coins its toast names.
  public static int coinsPerYuan = 100;

  // Ad slots and their switches
  public static String appAdId;
  public static String appAdName;
  public static String rewardVideoA;
  public static String rewardVideoAa;
  public static String feedA;
  public static String interstitialA;
  public static String bannerA;
  public static String rewardVideoAStatus;
  public static String feedAStatus;
  public static String interstitialAStatus;
  public static String bannerAStatus;
  public static String adType;
  public static int gameCpRandom = 1;
  public static int gameFeedRandom = 1;
  public static JSONArray adSelfArray;

  // Screen and game tags
  public static String questionMode = "DEFAULT";
  public static String pageTag;
  public static String defaultLabel;
  public static String tag = "DDS";
  public static String DEFAULT_GAME_TYPE = "DZP";
  public static String liteGameType = "QSG";

  // Quiz
  public static int answerCount;
  public static int energy;
  public static int continuousRightCount;
  public static int rewardCounter;
  public static int rewardInterval = 3;
  public static int answerInterval = 500;
  public static int rewardAmount;
  public static int totalRewardAmount;
  /**
   * Insertion order is the order of play; duplicates are kept.
   */
  private static final LinkedList<Question> questions = new LinkedList<>();

  // Jackpot
  public static int jackpotTarget;
  public static int jackpotProgress;
  public static int jackpotStatus;
  public static int jackpotAmount;
  public static int amountDay;
  public static String amountType;
  public static int userCount;
  public static int lowLimit;
  public static int refUserCount;
  public static int answerCountDay;
  /** The answer days the jackpot asks for; apart from the quiz's answerCount. */
  public static int jackpotAnswerCount;
  public static int takeAmount;
  public static int totalTakeAmount;
  public static int jackpotTakeFlag;

  // Withdraw
  public static Long goodsId;

  /** Fills the user fields from a register, login or WeChat reply; absent fields keep their value. */
  public static void saveUserInfo(JSONObject data) {
    // A null reply leaves every field as it was.
    if (data == null) {
      return;
    }
    // When a key is missing, the field keeps its value; a present key replaces it, even with an
    // empty string.
    token = data.optString("token", token);
    // Guarded by has because optLong would give 0 for a missing id and overwrite the stored one.
    if (data.has("id")) {
      userId = data.optLong("id");
    }
    nickName = data.optString("nickName", nickName);
    headImageUrl = data.optString("headImageUrl", headImageUrl);
    inviteCode = data.optString("inviteCode", inviteCode);
    levelInfo = data.optString("levelInfo", levelInfo);
    contactInfo = data.optString("contactInfo", contactInfo);
    visitorNo = data.optString("visitorNo", visitorNo);
    // optInt also converts numeric strings, and a value it cannot read keeps the old number.
    accountAmount = data.optInt("accountAmount", accountAmount);
    energy = data.optInt("energy", energy);
    answerCount = data.optInt("answerCount", answerCount);
    // The sign-in flag follows the reply's isBinded, so a reply without that key leaves the
    // sign-in state unchanged.
    isLogin = data.optBoolean("isBinded", isLogin);
    hasBindInvite = data.optBoolean("hasBindInvite", hasBindInvite);
    bindInviteRemark = data.optString("bindInviteRemark", bindInviteRemark);
    shareRemark = data.optString("shareRemark", shareRemark);
    dailyStatsSwitch = data.optString("dailyStatsSwitch", dailyStatsSwitch);
    forceTakeSwitch = data.optString("forceTakeSwitch", forceTakeSwitch);
    withdrawSwitch = data.optString("withdrawSwitch", withdrawSwitch);
    openStatus = data.optString("openStatus", openStatus);
    adType = data.optString("adType", adType);
  }

  public static void addQuestion(Question question) {
    questions.add(question);
  }

  public static int questionCount() {
    return questions.size();
  }

  /** The question on screen: the head of the queue, or null when the queue is empty. */
  public static Question currentQuestion() {
    return questions.peek();
  }

  /** Takes an answered question off the queue. */
  public static void recordAnswer(Question question) {
    // Removes only the first entry equal to the question; a question not in the queue leaves it
    // unchanged.
    questions.remove(question);
  }

  public static void consumeEnergy() {
    // Energy never drops below zero; at zero this does nothing.
    if (energy > 0) {
      energy--;
    }
  }

  public static int getAnswerCount() {
    return answerCount;
  }

  /** Adds a reward to the balance; it waits as the reward to show until updateRewardState. */
  public static void addCoins(int amount) {
    // Only the latest amount is marked to show: addCoins(50) then addCoins(20) raises
    // accountAmount by 70 but leaves rewardAmount at 20.
    accountAmount += amount;
    rewardAmount = amount;
  }

  public static int getRewardAmount() {
    return rewardAmount;
  }

  public static void addRewardAmount(int amount) {
    // A running total apart from the balance; addCoins never changes it, and this never changes
    // accountAmount.
    totalRewardAmount += amount;
  }

  /** The shown reward is spent. */
  public static void updateRewardState() {
    rewardAmount = 0;
  }
}
