package dialog;

import android.os.Bundle;

import androidx.fragment.app.n_2;

/**
 * Static entry point for the dialogs. Each show method builds a fresh instance, passes its
 * arguments in a Bundle and hands it to the given manager under a fixed tag. Each field holds only
 * the most recent instance; a second call replaces the reference and does nothing to the earlier
 * dialog.
 */
public class DialogManager {

    public static QuestionTypeDialogFragment questionDialog;

    public static TrophyRedPackageDialogFragment redPackageDialogB;

    public static ComboRedPackageDialogFragment redPackageDialog;

    public static ActivityBonusDialogFragment redPackageDialogA;

    public static FailDialog failDialog;

    public static TargetTakeSuccessDialogFragment targetTakeSuccessDialog;
    public static PrivacyProtectDialogFragment privacyProtectDialog;

    public static WithdrawSuccessDialog withdrawSuccessDialog;

    public static WithdrawNoticeDialog withdrawNoticeDialog;

    public static WithdrawMsgDialog withdrawMsgDialog;

    public static JackpotDialog jackpotDialog;

    public static HappyTakeDialog happyTakeDialog;

    public static void showRedPackage(String value, n_2 manager) {
        redPackageDialog = new ComboRedPackageDialogFragment();
        Bundle bundle = new Bundle();
        // The key must match what the dialog reads back. WithdrawSuccessDialog reads "k_title" and
        // "k_content" in r0.
        bundle.putString("k_title", value);
        redPackageDialog.A1(bundle);
        redPackageDialog.b2(manager,"red_package_tag");
    }

    public static void showRedPackageA(String value, n_2 manager) {
        redPackageDialogA = new ActivityBonusDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        redPackageDialogA.A1(bundle);
        redPackageDialogA.b2(manager,"red_package_taga");
    }

    public static void showRedPackageB(String value, n_2 manager) {
        redPackageDialogB = new TrophyRedPackageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        redPackageDialogB.A1(bundle);
        redPackageDialogB.b2(manager,"red_package_tagb");
    }

    public static void showPrivacyProtect(n_2 manager) {
        privacyProtectDialog = new PrivacyProtectDialogFragment();
        Bundle bundle = new Bundle();
        // Dialogs without text still get an empty, non-null Bundle rather than none.
        privacyProtectDialog.A1(bundle);
        privacyProtectDialog.b2(manager,"privacyProtectDialog");
    }

    public static void showQuestion(String value, n_2 manager) {
        questionDialog = new QuestionTypeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        questionDialog.A1(bundle);
        questionDialog.b2(manager,"question_type_tag");
    }

    public static void showTargetTakeSuccess(String value, n_2 manager) {
        targetTakeSuccessDialog = new TargetTakeSuccessDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        targetTakeSuccessDialog.A1(bundle);
        targetTakeSuccessDialog.b2(manager,"target_take_success_tag");
    }

    public static void showWithdrawNotice(String value, n_2 manager) {
        withdrawNoticeDialog = new WithdrawNoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        withdrawNoticeDialog.A1(bundle);
        // Uses the same tag as showWithdrawSuccess, so a lookup by "withdraw_success_tag" can
        // return either dialog.
        withdrawNoticeDialog.b2(manager,"withdraw_success_tag");
    }

    public static void showWithdrawSuccess(String value, String value2, n_2 manager) {
        withdrawSuccessDialog = new WithdrawSuccessDialog();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        // The only show method that passes two strings; the second becomes the dialog's body text.
        bundle.putString("k_content", value2);
        withdrawSuccessDialog.A1(bundle);
        withdrawSuccessDialog.b2(manager,"withdraw_success_tag");
    }

    public static void showFailPackage(String value, n_2 manager) {
        failDialog = new FailDialog();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        failDialog.A1(bundle);
        failDialog.b2(manager, "fail_package_tag");
    }

    public static void showJackpot(n_2 manager) {
        jackpotDialog = new JackpotDialog();
        Bundle bundle = new Bundle();
        jackpotDialog.A1(bundle);
        jackpotDialog.b2(manager, "jackpotDialogFragment");
    }

    public static void showHappyTake(String value, n_2 manager) {
        happyTakeDialog = new HappyTakeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        happyTakeDialog.A1(bundle);
        happyTakeDialog.b2(manager, "happy_take_package_tag");
    }

    public static void showWithdrawMsg(n_2 manager) {
        withdrawMsgDialog = new WithdrawMsgDialog();
        Bundle bundle = new Bundle();
        withdrawMsgDialog.A1(bundle);
        withdrawMsgDialog.b2(manager,"dialogWithdrawMsgFragment");
    }

}
