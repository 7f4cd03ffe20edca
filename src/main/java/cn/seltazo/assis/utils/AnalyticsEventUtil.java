/*
 * Holds the analytics event names for game milestones, purchases and level packages, plus one
 * FirebaseAnalytics handle that every caller shares through getInstance(). The first getInstance()
 * call loads a holder class, and its constructor fetches FirebaseAnalytics from the context that
 * ArenTry supplies. That context must therefore exist before any event method is reached. Among
 * the event methods, only receiveLevelPackageEvent has a body: it maps a level to its event name
 * and writes a debug log line.
 */
package cn.seltazo.assis.utils;

import android.util.Log;

import cn.seltazo.assis.arentry.ArenTry;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEventUtil {
  /**
   * 创角
   */
  private static final String CREATE_ROLE = "create_role";
  /**
   * 创建仙盟
   */
  private static final String CREATE_XIAN_MENG = "create_xianmeng";
  /**
   * 仙盟点击数量
   */
  private static final String JOIN_TRIBE = "join_tribe";
  /**
   * 仙盟任务完成
   */
  private static final String SUCCESS_TASK_EVENT = "success_task_event";
  /**
   * 修改头像名字
   */
  private static final String CHANGE_AVATAR = "change_avatar";
  /**
   * 点击悬浮球
   */
  private static final String CLICK_FLOAT_BALL = "click_float_ball";
  /**
   * 角色等级
   */
  private static final String ROLE = "role_level_";
  /**
   * Per-level role event names for thirteen levels, 30 through 300. The set includes 130, which
   * the level-package constants below do not. ROLE ends in an underscore and so has the form of a
   * prefix.
   */
  private static final String ROLE_30 = "30_role";
  private static final String ROLE_50 = "50_role";
  private static final String ROLE_70 = "70_role";
  private static final String ROLE_90 = "90_role";
  private static final String ROLE_120 = "120_role";
  private static final String ROLE_130 = "130_role";
  private static final String ROLE_150 = "150_role";
  private static final String ROLE_170 = "170_role";
  private static final String ROLE_200 = "200_role";
  private static final String ROLE_220 = "220_role";
  private static final String ROLE_250 = "250_role";
  private static final String ROLE_270 = "270_role";
  private static final String ROLE_300 = "300_role";
  /**
   * 0元购买
   */
  private static final String BUY_0_YUAN_PURCHASE_ACTIVITY = "bug_0_yuan_purchase_activity";
  /**
   * 平台礼包
   */
  private static final String PLATFORM_PACKAGE = "platform_package";
  /**
   * Ends in an underscore, so it has the form of a prefix, unlike PLATFORM_PACKAGE above it.
   */
  private static final String PLATFORM_PACKAGES = "platform_package_";
  /**
   * 充值
   */
  private static final String RECHARGE = "recharge_";

  /**
   * Recharge event names, one per purchase kind. RECHARGE above is the underscore-ended prefix
   * form.
   */
  private static final String RECHARGE_ZHUANSHI = "recharge_zhuanshi";
  private static final String RECHARGE_ZHUANSHI_LUNPANG = "recharge_zhuanshi_lunpang";
  private static final String RECHARGE_GIFT_CARD = "recharge_gift_card";
  private static final String RECHARGE_COUPLE_GIFT_CARD = "recharge_couple_gift_card";
  private static final String RECHARGE_TX_GIFT_CARD = "recharge_tx_gift_card";
  private static final String RECHARGE_LOVE_BOX = "recharge_love_box";
  private static final String RECHARGE_STAR_PRIVILEGE_CARD = "recharge_star_privilege_card";
  private static final String RECHARGE_DAIJINJUAN = "recharge_daijinjuan";
  /**
   * 等级礼包
   */
  private static final String LEVEL_PACKAGE = "level_package";
  /**
   * Twelve level-package names, the same levels as the role list minus 130.
   * receiveLevelPackageEvent chooses among them by exact level.
   */
  private static final String LEVEL_PACKAGE_30 = "level_package_30";
  private static final String LEVEL_PACKAGE_50 = "level_package_50";
  private static final String LEVEL_PACKAGE_70 = "level_package_70";
  private static final String LEVEL_PACKAGE_90 = "level_package_90";
  private static final String LEVEL_PACKAGE_120 = "level_package_120";
  private static final String LEVEL_PACKAGE_150 = "level_package_150";
  private static final String LEVEL_PACKAGE_170 = "level_package_170";
  private static final String LEVEL_PACKAGE_200 = "level_package_200";
  private static final String LEVEL_PACKAGE_220 = "level_package_220";
  private static final String LEVEL_PACKAGE_250 = "level_package_250";
  private static final String LEVEL_PACKAGE_270 = "level_package_270";
  private static final String LEVEL_PACKAGE_300 = "level_package_300";


  private static final String USD = "USD";
  private static AnalyticsEventUtil sInstance;
  /**
   * Assigned once in the private constructor, and the only instance state.
   */
  private FirebaseAnalytics mFirebaseAnalytics;

  /**
   * The JVM initializes this holder class once, on its first access from getInstance(). The
   * constructor therefore runs a single time, even if several threads call getInstance() together.
   */
  private static final class SInstanceHolder {
    static final AnalyticsEventUtil sInstance = new AnalyticsEventUtil();
  }

  private AnalyticsEventUtil() {
    if (mFirebaseAnalytics == null) {
      // If this throws, the holder's static initializer fails with ExceptionInInitializerError,
      // and every later getInstance() call gets NoClassDefFoundError.
      mFirebaseAnalytics = FirebaseAnalytics.getInstance(ArenTry.getContext());
    }
  }

  public static AnalyticsEventUtil getInstance() {
    return SInstanceHolder.sInstance;
  }


  /**
   * 首次进入游戏
   */
  public void firstIntoGameEvent() {
  }

  /**
   * 创角
   */
  public void createRoleEvent() {

  }

  /**
   * 创建仙盟
   */
  public void createXianMengEvent() {

  }

  /**
   * 仙盟点击数量
   */
  public void joinTribeEvent() {

  }

  /**
   * 仙盟任务完成
   */
  public void successTaskEvent() {

  }

  /**
   * 修改头像和昵称
   */
  public void changeAvatarEvent() {

  }

  /**
   * 点击悬浮球
   */
  public void clickFloatBallEvent() {

  }


  /**
   * 角色等级
   */
  public void roleEvent(int level) {

  }

  /**
   * 点击0元购买
   */
  public void buy0YuanPurchaseActivityEvent() {

  }

  /**
   * PayDialog点击购买按钮
   */
  public void clickPayDialogPurchaseActivityEvent(String string) {

  }

  public void platformPackageEvent(String platform_name) {

  }

  /**
   * Only the twelve listed levels produce a name. For example, 120 sets s to "level_package_120",
   * puts {"level_package": "120"} in the map and logs "success=level_package_120". A level of 45
   * leaves s null, and nothing is logged.
   */
  public void receiveLevelPackageEvent(int levelPackage) {
    Map<String, String> map = new HashMap<>();
    // The map is filled for every input, including levels the switch does not list.
    map.put(LEVEL_PACKAGE, String.valueOf(levelPackage));
    String s = null;
    switch (levelPackage) {
      case 30:
        s = LEVEL_PACKAGE_30;
        break;
      case 50:
        s = LEVEL_PACKAGE_50;
        break;
      case 70:
        s = LEVEL_PACKAGE_70;
        break;
      case 90:
        s = LEVEL_PACKAGE_90;
        break;
      case 120:
        s = LEVEL_PACKAGE_120;
        break;
      case 150:
        s = LEVEL_PACKAGE_150;
        break;
      case 170:
        s = LEVEL_PACKAGE_170;
        break;
      case 200:
        s = LEVEL_PACKAGE_200;
        break;
      case 220:
        s = LEVEL_PACKAGE_220;
        break;
      case 250:
        s = LEVEL_PACKAGE_250;
        break;
      case 270:
        s = LEVEL_PACKAGE_270;
        break;
      case 300:
        s = LEVEL_PACKAGE_300;
        break;

    }
    // Guards against levels the switch does not match, so unlisted levels produce no log line.
    if (s != null) {
      Log.d("成功了嘛", "success=" + s);
    }
  }

  /**
   * AppsFlyer埋点支付计费
   *
   * @param payType 计费类型
   */
  public void appsFlyerAnalyticsOrder(String firstPrice, String payType, String productCode, String rechargeCoin) {

  }

}
