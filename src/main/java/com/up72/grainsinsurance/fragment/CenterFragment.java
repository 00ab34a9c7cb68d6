/*
 * User-center screen. It shows the logged-in user's avatar, name, phone number and yearly order
 * figure, and routes each row tap to a native screen or to a web page built with the user's id.
 * bindData fills the views from UserManager and, when the user is logged in, starts the yearly
 * order request. It runs once after the activity is created and again on every LoginEvent.
 * Changing the avatar is a chain keyed by getRequestTag: the crop result in onActivityResult
 * starts an upload, UPLOAD_SUCCESS sends the returned url to the head-image update, and
 * UPDATE_USER_IMAGE_SUCCESS saves that url into the stored user.
 */
package com.up72.grainsinsurance.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.up72.grainsinsurance.R;
import com.up72.grainsinsurance.event.DataEvent;
import com.up72.grainsinsurance.event.LoginEvent;
import com.up72.grainsinsurance.manager.RouteManager;
import com.up72.grainsinsurance.manager.UserManager;
import com.up72.grainsinsurance.model.UserModel;
import com.up72.grainsinsurance.net.MnOrderMoneyEngine;
import com.up72.grainsinsurance.net.UpdateUserHeadImgEngine;
import com.up72.grainsinsurance.net.UploadEngine;
import com.up72.grainsinsurance.util.NetUtils;
import com.up72.library.picture.Picture;

import java.io.File;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 我的
 */
public class CenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These views are bound in onViewCreated, and bindData rewrites them on every call.
     */
    private TextView tvCompanyName, tvYearOrder, tvPhoneNumber;
    private ImageView ivHead;
    private ImageView ivAuth;
    /**
     * Image url from the last successful upload. It is kept so that UPDATE_USER_IMAGE_SUCCESS can
     * store the same url in the user model.
     */
    private String url;
    /**
     * Web address built for the most recent tap. It is reset to empty at the start of every
     * onClick.
     */
    private String  urlNew = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must supply every id looked up in onViewCreated, bindData and setListener.
        return inflater.inflate(R.layout.fragment_center_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivAuth = (ImageView) view.findViewById(R.id.ivAuth);
        tvCompanyName = (TextView) view.findViewById(R.id.tvCompanyName);
        tvYearOrder = (TextView) view.findViewById(R.id.tvYearOrder);
        tvPhoneNumber = (TextView) view.findViewById(R.id.tvPhoneNumber);
        ivHead = (ImageView) view.findViewById(R.id.ivHead);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views were already bound in onViewCreated, so binding data and attaching listeners
        // can safely run here.
        init();
        setListener();
    }

    private void init() {
        bindData();
    }

    private void bindData() {
        // The logged-out branch resets every view, so a LoginEvent after logout removes the
        // previous user's details.
        if (UserManager.getInstance().isLogin()) {
            UserModel userModel = UserManager.getInstance().getUserModel();
            String companyName = userModel.getCompanyName();
            String userName = userModel.getUserName();
            String userType = userModel.getUserType();
            String  realName = userModel.getRealName();
            // Shows the avatar cropped to a circle, with the default head image shown while
            // loading and on any load error.
            Glide.with(this).load(userModel.getHeadImg()).bitmapTransform(new CropCircleTransformation
                    (getContext())).placeholder(R.drawable.ic_default_head).error(R.drawable
                    .ic_default_head).into(ivHead);
            // The verified badge needs authState 2 and a non-empty company name. For example,
            // state 2 with an empty name keeps it hidden.
            if (userModel.getAuthState() == 2 && companyName.length() > 0) {
                ivAuth.setVisibility(View.VISIBLE);
            } else {
                ivAuth.setVisibility(View.GONE);
            }
            //0、企业，1、经纪人，2、个人车主
			if (getView() != null) {
				// The sub-account row and its divider are hidden first, and only user type "0"
				// shows them again below.
				getView().findViewById(R.id.vSubAcount).setVisibility(View.GONE);
				getView().findViewById(R.id.trSubAcount).setVisibility(View.GONE);
				if ("0".equals(userType)) {
					// The name is written only when realName is non-empty; otherwise tvCompanyName
					// keeps whatever text it had before.
					if (realName.length()>0){
                        tvCompanyName.setText(companyName);
                    }
					getView().findViewById(R.id.vSubAcount).setVisibility(View.VISIBLE);
					getView().findViewById(R.id.trSubAcount).setVisibility(View.VISIBLE);
				} else if ("1".equals(userType)) {
                    if (realName.length()>0){
                        tvCompanyName.setText(companyName);
                    }
				} else if ("2".equals(userType)) {
                    if (realName.length()>0){
                        // Personal owners see their real name followed by a suffix meaning
                        // "individual", e.g. a realName of "ABC" is shown as "ABC（个人）".
                        realName = realName +"（个人）";
                        tvCompanyName.setText(realName);
                    }
				}
			}
            // The phone field shows the account's userName.
            tvPhoneNumber.setText(userName);
            // Starts the yearly order request; its reply fills tvYearOrder through
            // MNORDER_MONEY_SUCCESS.
            getData();
        } else {
            ivHead.setImageResource(R.drawable.ic_default_head);
            tvCompanyName.setText("");
            tvPhoneNumber.setText("");
            ivAuth.setVisibility(View.GONE);
            // Masked placeholder shown while no user is logged in.
            tvYearOrder.setText("**");
        }
    }

    @Override
    public void onEventMainThread(LoginEvent event) {
       // Rebinds on every login state change, covering both login and logout.
       bindData();
    }

    private void setListener() {
        if (getView() != null) {
            // Rows wired to onClick share its login and network checks. The QR row below has its
            // own handler that performs the same checks.
            ivHead.setOnClickListener(this);
            getView().findViewById(R.id.trMyInfo).setOnClickListener(this);
            getView().findViewById(R.id.trYear).setOnClickListener(this);
            getView().findViewById(R.id.trNoGuarantee).setOnClickListener(this);
            getView().findViewById(R.id.trDczrx).setOnClickListener(this);
            getView().findViewById(R.id.trPersonInsurance).setOnClickListener(this);
            getView().findViewById(R.id.trMyIntegral).setOnClickListener(this);
            getView().findViewById(R.id.trRecorder).setOnClickListener(this);
            getView().findViewById(R.id.trInviteFriends).setOnClickListener(this);
            getView().findViewById(R.id.trQrCode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checks login first and connectivity second, and only then opens the QR page
                    // with the user id.
                    if (UserManager.getInstance().isLogin()) {
                        if (!NetUtils.isNetworkAvailable(getActivity())) {
                            showToast("未连接网络");
                        } else {
                            String url = "https://www.insurance-portal.example//jsp/mn/ucenter/do.jsp?method=qrCode" +
                                    "&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance()
                                    .getUserModel().getId() : 0);
                            // The extra true argument is passed only here and for the bank-card
                            // page; the other web rows use the two-argument form.
                            RouteManager.getInstance().toWebViewActivity(getActivity(), url, true);
                        }
                    } else {
                        showToast("请登录");
                        RouteManager.getInstance().toSignInActivity(getActivity());
                    }

                }
            });
            getView().findViewById(R.id.trSubAcount).setOnClickListener(this);
            getView().findViewById(R.id.trContactUs).setOnClickListener(this);
            getView().findViewById(R.id.trSetting).setOnClickListener(this);
            getView().findViewById(R.id.trBankCard).setOnClickListener(this);
            getView().findViewById(R.id.trMoney).setOnClickListener(this);
            getView().findViewById(R.id.trPartner).setOnClickListener(this);
            getView().findViewById(R.id.tvInformation).setOnClickListener(this);
            getView().findViewById(R.id.apply).setOnClickListener(this);
            getView().findViewById(R.id.trBankCard).setOnClickListener(this);
            getView().findViewById(R.id.linPartner).setOnClickListener(this);
        }
    }

    @Override
    public void onEventMainThread(DataEvent event) {
        // Skips events tagged for other fragments; event.tag must be non-null for this comparison.
        if (event.tag.equals(getRequestTag())) {
            // Every reply under this tag closes the loading dialog first. A branch that starts a
            // follow-up request opens it again.
            cancelLoading();
            switch (event.type) {
                case UPLOAD_SUCCESS:
                    // The upload must return a non-empty String url. Anything else falls through
                    // to the upload-failed toast.
                    if (event.data instanceof String) {
                        url = (String) event.data;
                        if (url.length() > 0) {
                            UpdateUserHeadImgEngine updateUserHeadImgEngine = new
                                    UpdateUserHeadImgEngine(getRequestTag());
                            // Second step of the avatar chain, which sends the uploaded url to the
                            // head-image update under the same tag.
                            updateUserHeadImgEngine.setParams(url);
                            updateUserHeadImgEngine.sendRequest();
                            showLoading("正在保存...");
                            // This break skips the failure toast below, so the toast appears only
                            // when no usable url came back.
                            break;
                        }
                    }
                    showToast("上传头像失败");
                    break;
                case UPLOAD_FAILURE:
                    // Failure events carry a message in data, which is shown as it is.
                    showToast(event.data.toString());
                    break;
                case UPDATE_USER_IMAGE_SUCCESS:
                    if (UserManager.getInstance().isLogin()) {
                        UserModel userModel = UserManager.getInstance().getUserModel();
                        // Uses the url field saved at UPLOAD_SUCCESS, so the stored user receives
                        // the image that was just uploaded.
                        userModel.setHeadImg(url);
                        UserManager.getInstance().save(userModel);
                        showToast("修改成功");
                    } else {
                        // If the user logged out before this reply arrived, the new url is not
                        // saved.
                        showToast("修改失败，请重新登录");
                    }
                    break;
                case UPDATE_USER_IMAGE_FAILURE:
                    showToast(event.data.toString());
                    break;
                case MNORDER_MONEY_SUCCESS:
                    if (UserManager.getInstance().isLogin()) {
                        // The yearly figure arrives inside a UserModel and is shown only while the
                        // user is still logged in.
                        UserModel userModel = (UserModel)event.data;
                        tvYearOrder.setText(userModel.getYearOrder());
                    }
                    break;
                case GET_CONTACTUS_FAILURE:
                    showToast(event.data.toString());
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled crop changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Picture.REQUEST_CODE:// 裁剪图片返回
                    if (data != null && data.getExtras() != null) {
                        if (data.getExtras().containsKey("IMAGE_PATH")) {
                            // The cropped file path arrives in the IMAGE_PATH extra. A missing or
                            // empty path skips the upload.
                            String imagePath = data.getExtras().getString("IMAGE_PATH", "");
                            if (imagePath != null && imagePath.length() > 0) {
                                // First step of the avatar chain. Its reply arrives as
                                // UPLOAD_SUCCESS or UPLOAD_FAILURE in onEventMainThread.
                                UploadEngine uploadEngine = new UploadEngine(getRequestTag());
                                uploadEngine.setParams(new File(imagePath));
                                uploadEngine.sendRequest();
                                showLoading("正在上传图片...");
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cleared on each tap, so it holds only the address built for the current tap.
        urlNew = "";
        switch (v.getId()) {
            // Every id in this group needs a logged-in user and a network connection. Contact and
            // settings further down need neither.
            case R.id.ivHead:
            case R.id.trMyInfo:
            case R.id.trMyIntegral:
            case R.id.trInviteFriends:
            case R.id.trBankCard:
            case R.id.trSubAcount:
			case R.id.trYear:
            case R.id.trRecorder:
            case R.id.trNoGuarantee:
            case R.id.trPersonInsurance:
            case R.id.tvInformation:
            case R.id.trDczrx:
            case R.id.linPartner:
            case R.id.trMoney:
            case R.id.apply:
            case R.id.trPartner:{
				// When no user is logged in, a toast asks the user to log in and the sign-in
				// screen opens.
				if (UserManager.getInstance().isLogin()) {
					if (!NetUtils.isNetworkAvailable(getActivity())) {
						showToast("未连接网络");
					} else {
						// Once both checks pass, a second switch on the same id picks the
						// destination.
						switch (v.getId()) {
							case R.id.ivHead:
								// Starts picking and cropping a picture; the result returns
								// through onActivityResult with Picture.REQUEST_CODE.
								Picture.of(getContext()).crop().start();
								break;
							case R.id.trMyInfo:
								RouteManager.getInstance().toUserInfo(getActivity());
								break;
							case R.id.trMyIntegral://我的积分
                                // Each web row appends the current user's id as the userId query
                                // value before routing.
                                urlNew = "https://www.insurance-portal.example//jsp/mn/orderGz/do.jsp?method=page" +
                                        "&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance
                                        ().getUserModel().getId() : 0);
                                RouteManager.getInstance().toNewWeb(getActivity(), urlNew);
								break;
							case R.id.trInviteFriends://邀请好友
								RouteManager.getInstance().toInviteFriends(getActivity());
								break;
							case R.id.trBankCard://我的银行卡
                                urlNew = "https://www.insurance-portal.example//jsp/mn/ucenter/do.jsp?method=bankCards" +
                                        "&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance
                                        ().getUserModel().getId() : 0);
                                RouteManager.getInstance().toWebViewActivity(getActivity(), urlNew, true);
								break;
							case R.id.trSubAcount:
                                urlNew = "https://www.insurance-portal.example//jsp/mn/ucenter/do.jsp?method=subAccPage" +
                                        "&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance
                                        ().getUserModel().getId() : 0);
                                RouteManager.getInstance().toWebViewActivity(getActivity(), urlNew);
								break;
							case R.id.trYear://购买年度订单
                                // The yearly order page also fixes flages and step around the id,
                                // e.g. id 15 ends the address with "&flages=2&userId=15&step=2".
                                urlNew = "https://www.insurance-portal.example//jsp/mn/startcar/do.jsp?method=pageOrder" +
                                        "&flages=2&userId=" + (UserManager.getInstance().isLogin() ? UserManager
                                        .getInstance().getUserModel().getId() : 0) + "&step=2";
								RouteManager.getInstance().toWebViewActivity(getActivity(), urlNew);
								break;
							case R.id.trRecorder://我的记录
                                urlNew = "https://www.insurance-portal.example//jsp/mn/startcar/do.jsp?method=mybill" +
                                        "&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance
                                        ().getUserModel().getId() : 0);
                                RouteManager.getInstance().toNewWeb(getActivity(), urlNew);
								break;
							case R.id.trNoGuarantee://非担保交易
								RouteManager.getInstance().toMyNoGuarantee(getActivity());
								break;
							case R.id.trPersonInsurance:
								RouteManager.getInstance().toMyPersonInsurance(getActivity());
								break;
                            case R.id.tvInformation://保险资讯
                                // The news page is the only web row that carries no userId.
                                urlNew = "https://www.insurance-portal.example//jsp/mn/news/do.jsp?method=page";
                                RouteManager.getInstance().toWebViewActivity(getActivity(), urlNew);
                                break;
							case R.id.trDczrx://电车责任险
								RouteManager.getInstance().toBicycleRes(getActivity());
								break;
							// linPartner and trPartner build the same partner address and open it
							// through the same route.
							case R.id.linPartner://合作商申请
                                urlNew = "https://www.insurance-portal.example//jsp/mn/partner/do.jsp?method=partner" +
                                        "&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance
                                        ().getUserModel().getId() : 0);
                                RouteManager.getInstance().toNewWeb(getActivity(), urlNew);
                                break;
                            // trMoney opens the native toMyIntegral screen, while the trMyIntegral
                            // row opens a web page.
                            case R.id.trMoney:
                                RouteManager.getInstance().toMyIntegral(getActivity());
                                break;
                            case R.id.apply://申请发票
                                urlNew = "https://www.insurance-portal.example//jsp/mn/invoice/do.jsp?method=index" +
                                        "&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance
                                        ().getUserModel().getId() : 0);
                                RouteManager.getInstance().toNewWeb(getActivity(), urlNew);
                                break;
							case R.id.trPartner://合作商申请
								urlNew = "https://www.insurance-portal.example//jsp/mn/partner/do.jsp?method=partner" +
                                        "&userId=" + (UserManager.getInstance().isLogin() ? UserManager.getInstance
                                        ().getUserModel().getId() : 0);
                                RouteManager.getInstance().toNewWeb(getActivity(), urlNew);
								break;
						}
					}
				} else {
					showToast("请登录");
					RouteManager.getInstance().toSignInActivity(getActivity());
				}
			}
                break;
            // Contact and settings open without any login or network check.
            case R.id.trContactUs:
                //联系我们
                RouteManager.getInstance().toContactUsActivity(getActivity());
                break;
            case R.id.trSetting:
                RouteManager.getInstance().toSettingActivity(getActivity());
                break;
        }
    }

    /**
     * 获取年度订单信息
     */
    public void getData() {
        // Requests the yearly order data for the current user under this fragment's tag. It reads
        // the user model directly, and bindData calls it only inside its logged-in branch.
        MnOrderMoneyEngine mnOrderMoneyEngine = new MnOrderMoneyEngine(getRequestTag());
        mnOrderMoneyEngine.setParams(UserManager.getInstance().getUserModel().getId());
        mnOrderMoneyEngine.sendRequest();
    }
}
