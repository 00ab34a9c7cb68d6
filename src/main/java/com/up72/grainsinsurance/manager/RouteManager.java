/*
 * Opens app screens on behalf of a calling Activity through one eagerly built singleton. Most
 * public methods funnel into the private startActivity helper, which attaches an optional Bundle
 * of extras and turns off the transition animation. Many routes first ask UserManager whether a
 * user is logged in and send the caller to the sign-in screen if not. Web routes build a server
 * address with the current user's id as the userId parameter and open it in NewWebActivity. PDFs
 * are handed to whatever external app handles the PDF MIME type.
 */
package com.up72.grainsinsurance.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.up72.grainsinsurance.activity.AboutUsActivity;
import com.up72.grainsinsurance.activity.AgreementActivity;
import com.up72.grainsinsurance.activity.AgreementUseActivity;
import com.up72.grainsinsurance.activity.CargoInsuranceActivity;
import com.up72.grainsinsurance.activity.ContactUsActivity;
import com.up72.grainsinsurance.activity.ForgetPassActivity;
import com.up72.grainsinsurance.activity.FullInsuranceActivity;
import com.up72.grainsinsurance.activity.LogisticsResponsibilityActivity;
import com.up72.grainsinsurance.activity.MainActivity;
import com.up72.grainsinsurance.activity.MiLiNewsActivity;
import com.up72.grainsinsurance.activity.NewWebActivity;
import com.up72.grainsinsurance.activity.RegisterActivity;
import com.up72.grainsinsurance.activity.SettingActivity;
import com.up72.grainsinsurance.activity.SignInActivity;
import com.up72.grainsinsurance.activity.SuggestionActivity;
import com.up72.grainsinsurance.activity.SystemNoticeActivity;
import com.up72.grainsinsurance.activity.WebViewActivity;
import com.up72.grainsinsurance.util.Constants;

import java.io.File;

public class RouteManager {
    /**
     * Built once when the class is loaded, so getInstance never returns null and every caller
     * shares the same stateless router.
     */
    private static RouteManager instance = new RouteManager();

    /**
     * Private so that the static field is the only instance.
     */
    private RouteManager() {
    }

    public static RouteManager getInstance() {
        return instance;
    }

    /**
     * Shorthand for routes that need no extras; passes a null Bundle through.
     */
    private void startActivity(@NonNull Activity act, @NonNull Class<?> cls) {
        startActivity(act, cls, null);
    }

    /**
     * A null data bundle simply leaves the Intent without extras, so callers such as
     * toAgreementUse may pass null.
     */
    private void startActivity(@NonNull Activity act, @NonNull Class<?> cls, Bundle data) {
        Intent intent = new Intent(act, cls);
        if (data != null) {
            intent.putExtras(data);
        }
        act.startActivity(intent);
        // Zero resource ids disable the enter and exit animation; it must follow startActivity to
        // affect this transition.
        act.overridePendingTransition(0, 0);
    }

    /**
     * 跳转到登录界面
     *
     * @param act
     */
    public void toSignInActivity(@NonNull Activity act) {
        startActivity(act, SignInActivity.class);
    }

    /**
     * 跳转到注册
     *
     * @param act
     */
    public void toRegisterActivity(@NonNull Activity act) {
        startActivity(act, RegisterActivity.class);
    }

    /**
     * 跳转到设置
     *
     * @param act
     */
    public void toSettingActivity(@NonNull Activity act) {
        startActivity(act, SettingActivity.class);
    }

    /**
     * 跳转到联系我们
     *
     * @param act
     */
    public void toContactUsActivity(@NonNull Activity act) {
        startActivity(act, ContactUsActivity.class);
    }

    /**
     * 跳转到用户协议
     *
     * @param act
     */
    public void toAgreementActivity(@NonNull Activity act) {
        startActivity(act, AgreementActivity.class);
    }

    /**
     * 忘记密码跳转
     *
     * @param act
     */
    public void toForgetPassActivity(@NonNull Activity act, ForgetPassActivity.Type type) {
        // Only the modifyPass type needs a login. For example, modifyPass while logged out opens
        // sign-in instead, while any other type, or modifyPass while logged in, opens
        // ForgetPassActivity.
        if (type == ForgetPassActivity.Type.modifyPass && !UserManager.getInstance().isLogin()) {
            toSignInActivity(act);
        } else {
            Bundle bundle = new Bundle();
            // The receiving activity must read the enum back with the same "Type" key; the enum
            // travels as a Serializable.
            bundle.putSerializable("Type", type);
            startActivity(act, ForgetPassActivity.class, bundle);
        }
    }

    /**
     * 跳转到意见反馈
     *
     * @param act
     */
    public void toSuggestionActivity(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            startActivity(act, SuggestionActivity.class);
        } else {
            // getInstance() returns this same singleton, so this is equivalent to calling
            // toSignInActivity directly.
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    /**
     * 跳转到关于我们
     *
     * @param act
     */
    public void toAboutUsActivity(@NonNull Activity act) {
        startActivity(act, AboutUsActivity.class);
    }

    /**
     * 跳转到系统通知
     *
     * @param act
     */
    public void toSysNoticeActivity(@NonNull Activity act) {
        startActivity(act, SystemNoticeActivity.class);
    }

    /**
     * 跳转到WebView
     *
     * @param act
     * @param url
     */
    public void toWebViewActivity(@NonNull Activity act, @NonNull String url) {
        toWebViewActivity(act, url, false);
    }

    /**
     * 跳转到WebView
     *
     * @param act
     * @param url
     */
    public void toWebViewActivity(@NonNull Activity act, @NonNull String url, boolean backCloseActivity) {
        // The keys "url" and "BACK_CLOSE_ACTIVITY" must match what WebViewActivity reads; they
        // differ from the "WEB_URL" key used by toNewWeb.
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("BACK_CLOSE_ACTIVITY", backCloseActivity);
        startActivity(act, WebViewActivity.class, bundle);
    }

    /**
     * 跳转到主界面
     *
     * @param act
     */
    public void toMainActivity(@NonNull Activity act) {
        startActivity(act, MainActivity.class);
    }

    /**
     * 阅读pdf文件
     *
     * @param act
     * @param filePath
     */
    public void toPDFView(@NonNull Activity act, @NonNull String filePath) {
        // Existence is checked up front so a missing path shows a short toast rather than
        // launching a viewer with nothing to open.
        File file = new File(filePath);
        if (file.exists()) {
            Uri path = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type lets the system choose an installed PDF viewer. This Intent bypasses
            // the private helper, so the default transition animation still plays.
            intent.setDataAndType(path, "application/pdf");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            act.startActivity(intent);
        } else {
            Toast.makeText(act, "文件不存在", Toast.LENGTH_SHORT).show();
        }
    }

    public void toFullInsurance(@NonNull Activity act) {
        // Logged-out users are sent to sign-in instead of the full insurance screen.
        if (UserManager.getInstance().isLogin()) {
            startActivity(act, FullInsuranceActivity.class);
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }


    /**
     * Every web route below ends here; the address is stored under "WEB_URL" for NewWebActivity
     * and is not checked for null.
     */
    public void toNewWeb(@NonNull Activity act, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("WEB_URL", url);
        startActivity(act, NewWebActivity.class, bundle);
    }

    /**
     * Has three outcomes: logged out goes to sign-in, an empty user type goes to toUserInfo, and
     * anything else opens the order page with method=car.
     */
    public void toNoGuarantee(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            // getUserModel() is read only after isLogin() succeeds, and getUserType() must be
            // non-null here because equals is called on it.
            if (UserManager.getInstance().getUserModel().getUserType().equals("")) {
                // Login is already confirmed at this point, so toUserInfo goes straight to its web
                // page rather than to sign-in.
                toUserInfo(act);
            } else {
                // The user id is joined to the query string as is, with no encoding.
                toNewWeb(act, "https://www.insureportal.example//jsp/mn/orderLd/do.jsp?method=car&userId=" + UserManager.getInstance().getUserModel().getId());
            }
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    /**
     * Follows the same three-way rule as toNoGuarantee, but opens the index method of a different
     * order path.
     */
    public void toShortInsurance(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            if (UserManager.getInstance().getUserModel().getUserType().equals("")) {
                toUserInfo(act);
            } else {
                toNewWeb(act, "https://www.insureportal.example//jsp/mn/orderYw/do.jsp?method=index&userId=" + UserManager.getInstance().getUserModel().getId());
            }

        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    /**
     * The "My…" routes open the method=page listing for a path, while the non-"My" routes open an
     * index entry point.
     */
    public void toMyNoGuarantee(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            toNewWeb(act, "https://www.insureportal.example//jsp/mn/orderLd/do.jsp?method=page&userId=" + UserManager.getInstance().getUserModel().getId());
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    public void toMyShortInsurance(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            toNewWeb(act, "https://www.insureportal.example//jsp/mn/orderDc/do.jsp?method=page&userId=" + UserManager.getInstance().getUserModel().getId());
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    /**
     * Uses the same order path as toShortInsurance's index but requests method=page instead.
     */
    public void toMyPersonInsurance(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            toNewWeb(act, "https://www.insureportal.example//jsp/mn/orderYw/do.jsp?method=page&userId=" + UserManager.getInstance().getUserModel().getId());
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    /**
     * Opens the indexCc method on its own order path after the same login check.
     */
    public void toPersonInsurance(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            toNewWeb(act, "https://www.insureportal.example//jsp/mn/orderCc/do.jsp?method=indexCc&userId=" + UserManager.getInstance().getUserModel().getId());
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    /**
     * The points and share pages below both use the ucenter path and differ only in the method
     * parameter.
     */
    public void toMyIntegral(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            toNewWeb(act, "https://www.insureportal.example//jsp/mn/ucenter/do.jsp?method=points&userId=" + UserManager.getInstance().getUserModel().getId());
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    public void toInviteFriends(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            toNewWeb(act, "https://www.insureportal.example//jsp/mn/ucenter/do.jsp?method=share&userId=" + UserManager.getInstance().getUserModel().getId());
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    /**
     * The caller's bundle is forwarded unchanged, so its keys must be ones AgreementUseActivity
     * expects.
     */
    public void toAgreementUse(@NonNull Activity act, Bundle bundle) {
        startActivity(act, AgreementUseActivity.class, bundle);
    }

    /**
     * Serves both as a direct route and as the fallback for users with an empty user type. It
     * opens the ucenter page with method=perfect.
     */
    public void toUserInfo(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            toNewWeb(act, "https://www.insureportal.example//jsp/mn/ucenter/do.jsp?method=perfect&userId=" + UserManager.getInstance().getUserModel().getId());
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    /**
     * Each of the order routes down to toHomeLogistics repeats the same pattern: logged out goes
     * to sign-in, and logged in opens a server page for one order path.
     */
    public void toBicycleRes(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            toNewWeb(act, "https://www.insureportal.example//jsp/mn/orderYgdcb/do.jsp?method=page&userId=" + UserManager.getInstance().getUserModel().getId());
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    /**
     * Shares its order path with toHomeLogistics and differs only in using method=page instead of
     * method=index.
     */
    public void toLogistics(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            toNewWeb(act, "https://www.insureportal.example//jsp/mn/orderWz/do.jsp?method=page&userId=" + UserManager.getInstance().getUserModel().getId());
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    public void toBicycleProtected(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            toNewWeb(act, "https://www.insureportal.example//jsp/mn/orderDcb/do.jsp?method=page&userId=" + UserManager.getInstance().getUserModel().getId());
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    /**
     * Unlike the other bicycle routes, this one opens the index method.
     */
    public void toHomeBicycleRes(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            toNewWeb(act, "https://www.insureportal.example//jsp/mn/orderDn/do.jsp?method=index&userId=" + UserManager.getInstance().getUserModel().getId());
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    public void toHomeLogistics(@NonNull Activity act) {
        if (UserManager.getInstance().isLogin()) {
            toNewWeb(act, "https://www.insureportal.example//jsp/mn/orderWz/do.jsp?method=index&userId=" + UserManager.getInstance().getUserModel().getId());
        } else {
            RouteManager.getInstance().toSignInActivity(act);
        }
    }

    /**
     * The content is stored under the key held in Constants.MILI_NEWS, which MiLiNewsActivity must
     * use to read it back.
     */
    public void toMiLiNews(@NonNull Activity act, String content) {
        Bundle bundle = new Bundle();
        bundle.putString(Constants.MILI_NEWS, content);
        startActivity(act, MiLiNewsActivity.class, bundle);
    }

    /**
     * @param act
     * @param mType
     */
    public void toLogisticsResponsibilityActivity(@NonNull Activity act, int mType) {
        // The int travels under the literal key "mType". No range is checked here, so
        // LogisticsResponsibilityActivity is left to interpret the value.
        Bundle bundle = new Bundle();
        bundle.putInt("mType", mType);
        startActivity(act, LogisticsResponsibilityActivity.class,bundle);
    }

    /**
     * Needs no login check or extras and opens the screen directly.
     */
    public void toCargoInsuranceActivity(@NonNull Activity act) {
        startActivity(act, CargoInsuranceActivity.class);
    }
}
