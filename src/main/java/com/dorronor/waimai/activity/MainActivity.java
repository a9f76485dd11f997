/*
 * Hosts the app's main screen, where a bottom bar picks which fragment is shown in one shared
 * container. On creation it fires three server requests: share settings, app info and start ads.
 * The app info answer fills the bottom bar, takes the first fragment as home, adds it and stores
 * city and link settings. After that, tab taps and the home action in onNewIntent go through
 * switchFragment, which hides the current fragment and adds or shows the target. Intents with the
 * chat action, at start or later, open a chat screen only for a logged-in user.
 */
package com.dorronor.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.dorronor.common.activity.ChatActivity;
import com.dorronor.common.fragment.CommonOrderListFragment;
import com.dorronor.common.model.AdvBean;
import com.dorronor.common.model.Data_Get_WeChat;
import com.dorronor.common.model.Response_Get_WeChat;
import com.dorronor.common.utils.Api;
import com.dorronor.common.utils.Auth;
import com.dorronor.common.utils.BaseResponse;
import com.dorronor.common.utils.HttpUtils;
import com.dorronor.common.utils.OnRequestSuccessCallback;
import com.dorronor.common.utils.Utils;
import com.dorronor.waimai.MyApplication;
import com.dorronor.waimai.R;
import com.dorronor.waimai.home.fragment.NewHomeFragment;
import com.dorronor.waimai.home.widget.AppBottomBar;
import com.dorronor.waimai.model.AppFooterBean;
import com.dorronor.waimai.utils.GsonConvertForRx;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public class MainActivity extends AppCompatActivity implements AppBottomBar.OnItemClickListener {

    public static final String TAG = "MainActivity";
    /**
     * Intent action checked by responseAction; the category id comes in the "cate_id" extra.
     */
    public static final String ACTION_CHAT = "actionChat";
    @BindView(R.id.appbar_bottom)
    AppBottomBar mBottomBar;
    @BindView(R.id.fl_placeholder)
    FrameLayout flPlaceholder;
    /**
     * Starts empty and is replaced by the bottom bar's fragment list when the app info answer
     * arrives. onClick and onActivityResult index into it.
     */
    private List<Fragment> mFragments;
    /**
     * The fragment now visible in the container, which switchFragment hides on the next switch. It
     * stays null until the app info answer sets it to home.
     */
    private Fragment mCurrentFragment;
    private Fragment mHomeFragment;

    private FragmentManager mFragmentManager;
    private CompositeDisposable compositeDisposable;

    /**
     * Request code 0x100 (256). A result with this code makes onActivityResult refresh the home
     * fragment.
     */
    public static final int REQUEST_LOGIN = 0x100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWechat();
        ButterKnife.bind(this);
        // Must exist before initApp runs, since initApp adds its subscription to it.
        compositeDisposable = new CompositeDisposable();
        mFragmentManager = getSupportFragmentManager();
        mBottomBar.setListener(this);
        mFragments = new ArrayList<>();

        initApp();
        initAd();

        // Handles an action in the launching intent. Later intents reach the same handler through
        // onNewIntent.
        responseAction(getIntent());

    }

    /**
     * Opens the chat screen only when all three checks pass: the action is ACTION_CHAT, cate_id is
     * non-empty and the user is logged in. Otherwise the intent is ignored.
     */
    private void responseAction(Intent intent) {
        String action = intent.getAction();
        Log.e(TAG, "responseAction: " + action);
        if (ACTION_CHAT.equals(action)) {
            String catId = intent.getStringExtra("cate_id");
            if (!TextUtils.isEmpty(catId)) {
                if (Auth.hasLogin()) {
                    startActivity(ChatActivity.Companion.buildIntent(this, catId));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Runs on every resume, so a push setting changed elsewhere takes effect when the user
        // comes back.
        setPushStatus();
        Log.d(TAG, "onResume: mainactivity 被显示了...");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The app info answer adds the home tab, so it is dropped once the activity is gone.
        compositeDisposable.dispose();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State is deliberately not saved
    }

    /**
     * Shows home and resets the bottom bar's highlight. It uses whatever mHomeFragment holds,
     * which is null until the app info answer has arrived.
     */
    public void selectHomePage() {
        switchFragment(mCurrentFragment, mHomeFragment);
        mBottomBar.reset();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // The home action brings the home tab forward. Any other action, chat included, goes to
        // responseAction.
        if ("com.android.app.home".equals(action)) {
            selectHomePage();
        } else {
            responseAction(intent);
        }
    }

    /**
     * Loads app info on an IO thread and handles it on the main thread, where the bottom bar and
     * fragment manager are touched.
     */
    private void initApp() {
        compositeDisposable.add(HttpUtils.postWithObserver("client/app/info", "")
                .map(new GsonConvertForRx<BaseResponse<AppFooterBean>>() {
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    // Only the first config entry is used to build the bottom bar. An empty list
                    // leaves the bar as it was.
                    final List<AppFooterBean.ConfigBean> configBeanList = baseResponse.data.getConfig();
                    if (configBeanList.size() > 0) {
                        AppFooterBean.ConfigBean mConfigBean = configBeanList.get(0);
                        mBottomBar.setItemList(mConfigBean);
                    }
                    // City choice is on only for the exact string "1". Any other value, null
                    // included, turns it off.
                    Api.specify_city = "1".equals(baseResponse.data.getAddr_so());
                    Api.defaultCity = baseResponse.data.getCity();
                    // The bar's fragment list decides tab order, and index 0 is taken as home.
                    mFragments = mBottomBar.getFragments();
                    mHomeFragment = mFragments.get(0);
                    // The answer can arrive after state has been saved. commitAllowingStateLoss
                    // avoids the exception a plain commit would throw then.
                    mFragmentManager.beginTransaction().add(R.id.fl_container, mHomeFragment).commitAllowingStateLoss();
                    mCurrentFragment = mHomeFragment;
                    Hawk.put("runOrderLink",baseResponse.data.paotui_order_link);

                }, throwable -> {
                    throwable.printStackTrace();
                    Log.e("error", "" + throwable.getMessage());
                }));

    }

    public void getWechat() {
        // Requests the share settings through the callback-based helper instead of the Rx chain.
        // The empty animate hooks mean nothing is shown while it loads.
        HttpUtils.postUrl(this, "client/data/get_wechat", null, false, new OnRequestSuccessCallback() {
            @Override
            public void onBeforeAnimate() {

            }

            @Override
            public void onErrorAnimate() {
            }

            @Override
            public void onSuccess(String url, String json) {
                try {
                    Gson gson = new Gson();
                    Response_Get_WeChat mResponse_Get_WeChat = gson.fromJson(json, Response_Get_WeChat.class);
                    // Share settings change only when error is "0". Any parse or null failure
                    // lands in the catch, which logs it, and earlier values stay in place.
                    if (mResponse_Get_WeChat.error.equals("0")) {
                        Data_Get_WeChat mData_Get_WeChat = mResponse_Get_WeChat.data;
                        MyApplication.WX_APP_ID=mData_Get_WeChat.data.app_appid;
                        MyApplication.WX_APP_APPSECRET=mData_Get_WeChat.data.app_appsecret;
                        PlatformConfig.setWeixin(mData_Get_WeChat.data.app_appid, mData_Get_WeChat.data.app_appsecret);
                        // QQ和Qzone appid appkey
                        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
                        PlatformConfig.setWXFileProvider("com.ykuai.waimai.fileprovider");
                        PlatformConfig.setQQFileProvider("com.ykuai.waimai.fileprovider");
                        // Stores the friend-pay value under "wxFriend" for other screens to read.
                        Hawk.put("wxFriend", mData_Get_WeChat.data.wx_friendpay);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "getWechat: " + e.getMessage());
                }
            }
        });
    }

    private void initAd() {
        // Fetches start ads and stores their items under "advkey" for later display.
        HttpUtils.postWithObserver("client/adv/start", "")
                .map(new GsonConvertForRx<BaseResponse<AdvBean>>() {
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<AdvBean>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Asks for unbounded demand, so every item the stream emits is delivered
                        // to onNext.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(BaseResponse<AdvBean> response) {
                        Hawk.put("advkey", response.getData().items);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        Log.e("onError", "printStackTrace:" + throwable.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        Log.e("initAd", "successful");
                    }
                });


    }


    @Override
    public boolean onClick(View v, int index, AppFooterBean.ConfigBean.ContentBean content) {
        boolean isSwitchFragment = switchFragment(mCurrentFragment, mFragments.get(index));
        if (!isSwitchFragment) {
            mBottomBar.restoreStated();
        }
        return isSwitchFragment;
    }


    /**
     * Returns whether the target tab now counts as selected. For an order list with no login, it
     * opens the login screen and returns false. Tapping the order list tab that is already showing
     * returns true, while tapping any other current tab returns false. A target not yet added is
     * added to fl_container, and one already added is just shown again, so fragment state is kept.
     */
    private boolean switchFragment(Fragment fromFragment, Fragment toFragment) {
        Log.e("switchFragment", "fragment");
        if (toFragment instanceof CommonOrderListFragment) {
            if (!Auth.hasLogin()) {
                startActivity(Utils.getLoginIntent(this));
                return false;
            } else {
                if (fromFragment != toFragment) {
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    if (!toFragment.isAdded()) {
                        transaction.add(R.id.fl_container, toFragment);
                    } else {
                        transaction.show(toFragment);
                    }
                    if (fromFragment != null) {
                        transaction.hide(fromFragment);
                    }
                    transaction.commit();
                    mCurrentFragment = toFragment;
                    return true;
                } else {
                    return true;
                }
            }

        } else {
            if (fromFragment != toFragment) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                // With a null target, an empty transaction is committed and mCurrentFragment
                // becomes null.
                if (null != toFragment) {
                    if (!toFragment.isAdded()) {
                        transaction.add(R.id.fl_container, toFragment);
                    } else {
                        transaction.show(toFragment);
                    }
                    if (fromFragment != null) {
                        transaction.hide(fromFragment);
                    }
                }
                transaction.commit();
                mCurrentFragment = toFragment;
                return true;
            } else {
                return false;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Sends the user to the launcher rather than finishing, so this activity stays in its
        // task.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOGIN:
                Log.d(TAG, "onActivityResult:登录回调方法mainactivity...");
                // Assumes index 0 is a NewHomeFragment and refreshes it after a login result.
                NewHomeFragment mNewHomeFragment = (NewHomeFragment) mFragments.get(0);
                mNewHomeFragment.refreshData();
                break;
            case 10010:
                // Only logs when a token is already set, and changes no state.
                String token = Api.TOKEN;
                if (!TextUtils.isEmpty(token)) {
                    Log.d(TAG, "onActivityResult: 设置uni回传的apptoken...");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the placeholder layer that sits over the content.
     */
    public void initialSuccessful() {
        flPlaceholder.setVisibility(View.GONE);
    }


    private void setPushStatus() {
        // Defaults to true when unset. While the privacy prompt is still pending, push state is
        // left alone.
        boolean showPrivacyProtocol = Hawk.get("showPrivacyProtocol", true);
        if (showPrivacyProtocol) {
            return;
        }
        boolean push_off = Hawk.get("push_off",false);
        if (push_off) {
            JPushInterface.stopPush(this);
        } else {
            // Resumes push only if it was stopped, so a resume call is not made when push is
            // already running.
            if (JPushInterface.isPushStopped(this)) {
                JPushInterface.resumePush(this);
            }
        }
    }
}
