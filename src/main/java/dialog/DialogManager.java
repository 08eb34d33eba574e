/*
 * Creates and shows each game dialog through one static method per dialog. Every method follows
 * the same steps: it builds a new fragment, stores it in the matching static field, attaches a
 * Bundle of arguments, and calls show() with a fixed tag on the given FragmentManager. Callers
 * pass only strings and the manager. They can later reach the dialog that was shown most recently
 * through the public static fields.
 */
package dialog;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

public class DialogManager {

    /**
     * Each static field holds the instance made by the latest call to its show method. A later
     * call replaces the reference and leaves any earlier dialog on screen as it is.
     */
    public static QuestionTypeDialogFragment questionTypeDialog;

    public static TrophyRedPackageDialogFragment redPackageDialogB;

    public static ComboRedPackageDialogFragment redPackageDialog;

    public static ActivityBonusDialogFragment redPackageDialogA;

    public static FailDialog failDialog;

    public static TargetTakeSuccessDialogFragment targetTakeSuccessDialog;
    public static PrivacyProtectDialogFragment privacyProtectDialog;

    /**
     * withdrawSuccessDialog and withdrawNoticeDialog share one class, WithdrawSuccessDialog, but
     * are filled by different show methods.
     */
    public static WithdrawSuccessDialog withdrawSuccessDialog;

    public static WithdrawSuccessDialog withdrawNoticeDialog;

    public static WithdrawMsgDialog withdrawMsgDialog;

    public static JackpotDialog jackpotDialog;

    public static HappyTakeDialog happyTakeDialog;

    public static void showRedPackage(String value, FragmentManager manager) {
        redPackageDialog = new ComboRedPackageDialogFragment();
        Bundle bundle = new Bundle();
        // The key must match what the dialog reads back. WithdrawSuccessDialog reads "k_title" and
        // "k_content" in onCreate.
        bundle.putString("k_title", value);
        redPackageDialog.setArguments(bundle);
        // show() commits a fragment transaction, so calling it after the manager has saved its
        // state throws IllegalStateException. The tag is what findFragmentByTag later matches.
        redPackageDialog.show(manager, "red_package_tag");
    }

    /**
     * Same steps as showRedPackage. Only the fragment class, the field and the tag
     * "red_package_taga" differ.
     */
    public static void showRedPackageA(String value, FragmentManager manager) {
        redPackageDialogA = new ActivityBonusDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        redPackageDialogA.setArguments(bundle);
        redPackageDialogA.show(manager, "red_package_taga");
    }

    /**
     * Same steps again, with TrophyRedPackageDialogFragment and the tag "red_package_tagb".
     */
    public static void showRedPackageB(String value, FragmentManager manager) {
        redPackageDialogB = new TrophyRedPackageDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        redPackageDialogB.setArguments(bundle);
        redPackageDialogB.show(manager, "red_package_tagb");
    }

    public static void showPrivacyProtect(FragmentManager manager) {
        privacyProtectDialog = new PrivacyProtectDialogFragment();
        // The Bundle is empty but not null, so getArguments() in the dialog returns an empty
        // Bundle rather than null.
        Bundle bundle = new Bundle();
        privacyProtectDialog.setArguments(bundle);
        privacyProtectDialog.show(manager, "privacyProtectDialog");
    }

    public static void showQuestionType(String value, FragmentManager manager) {
        questionTypeDialog = new QuestionTypeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        questionTypeDialog.setArguments(bundle);
        questionTypeDialog.show(manager, "question_type_tag");
    }

    public static void showTargetTakeSuccess(String value, FragmentManager manager) {
        targetTakeSuccessDialog = new TargetTakeSuccessDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        targetTakeSuccessDialog.setArguments(bundle);
        targetTakeSuccessDialog.show(manager, "target_take_success_tag");
    }

    /**
     * Only "k_title" is set here. WithdrawSuccessDialog.onCreate therefore reads null for
     * "k_content". This uses the same tag as showWithdrawSuccess.
     */
    public static void showWithdrawNotice(String value, FragmentManager manager) {
        withdrawNoticeDialog = new WithdrawSuccessDialog();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        withdrawNoticeDialog.setArguments(bundle);
        withdrawNoticeDialog.show(manager, "withdraw_success_tag");
    }

    /**
     * For example, showWithdrawSuccess("Done", "Paid 5") gives the dialog the title "Done" and the
     * content "Paid 5".
     */
    public static void showWithdrawSuccess(String value, String value2, FragmentManager manager) {
        withdrawSuccessDialog = new WithdrawSuccessDialog();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        bundle.putString("k_content", value2);
        withdrawSuccessDialog.setArguments(bundle);
        withdrawSuccessDialog.show(manager, "withdraw_success_tag");
    }

    public static void showFailPackage(String value, FragmentManager manager) {
        failDialog = new FailDialog();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        failDialog.setArguments(bundle);
        failDialog.show(manager, "fail_package_tag");
    }

    /**
     * This dialog takes no caller value. JackpotDialog gets its amount from its own network
     * request.
     */
    public static void showJackpot(FragmentManager manager) {
        jackpotDialog = new JackpotDialog();
        Bundle bundle = new Bundle();
        jackpotDialog.setArguments(bundle);
        jackpotDialog.show(manager, "jackpotDialogFragment");
    }

    public static void showHappyTake(String value, FragmentManager manager) {
        happyTakeDialog = new HappyTakeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("k_title", value);
        happyTakeDialog.setArguments(bundle);
        happyTakeDialog.show(manager, "happy_take_package_tag");
    }

    /**
     * The dialog builds its rows from AppConfig.jsonConfig, so an empty Bundle is enough.
     */
    public static void showWithdrawMsg(FragmentManager manager) {
        withdrawMsgDialog = new WithdrawMsgDialog();
        Bundle bundle = new Bundle();
        withdrawMsgDialog.setArguments(bundle);
        withdrawMsgDialog.show(manager, "dialogWithdrawMsgFragment");
    }

}
