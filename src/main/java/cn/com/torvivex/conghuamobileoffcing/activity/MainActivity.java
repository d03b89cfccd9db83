/*
 * Builds the home screen from the menu permissions in MyConfig.userMenu. It inflates one row per
 * permission, tags each row with its menu code, and onClick routes taps to a screen chosen by that
 * code and the user's department level. Each resume fetches per-menu reminder counts and updates
 * the badge views that were collected in mAllRemindLayout while the rows were built. On creation
 * it also asks the server about a newer version; the popup it opens leads to a download that needs
 * write storage permission, a signature and package-name check, and then the system installer.
 */
package cn.com.torvivex.conghuamobileoffcing.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torvivex.conghuamobileoffcing.R;
import cn.com.torvivex.conghuamobileoffcing.api.Cmoapi;
import cn.com.torvivex.conghuamobileoffcing.app.CMOApplication;
import cn.com.torvivex.conghuamobileoffcing.app.MyConfig;
import cn.com.torvivex.conghuamobileoffcing.beans.MainPageBean;
import cn.com.torvivex.conghuamobileoffcing.beans.MenuPermission;
import cn.com.torvivex.conghuamobileoffcing.beans.RemindCountBean;
import cn.com.torvivex.conghuamobileoffcing.beans.UpDataBean;
import cn.com.torvivex.conghuamobileoffcing.listener.NoDoubleClickListener;
import cn.com.torvivex.conghuamobileoffcing.utils.LogUtils;
import cn.com.torvivex.conghuamobileoffcing.utils.NotificationUtil;

import com.alibaba.fastjson.JSON;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.Call;

/**
 * 主页面
 */

public class MainActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Receives every menu row and divider in order, and is the anchor view when the update popup
     * is shown.
     */
    private LinearLayout mMainLayout;
    private LayoutInflater mInflater;
    /**
     * Display density from the application metrics, used to turn the 15 dp divider margins into
     * pixels.
     */
    private float density;

    /**
     * Fraction of the screen width given to the update popup in initUpdataPopup.
     */
    private final double POPUP_WIDTH_SCALE = 0.85;

    /**
     * One entry per menu row, in row order, pairing that row's badge views with its menu code.
     * getRemindCount searches it by code, and only initUserMenu adds to it.
     */
    private List<RemindViewBean> mAllRemindLayout;
    private Object mainPageMenu;

    /**
     * Request code passed to requestPermissions in getPermission and matched again in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_EXTERNAL_STORAGE = 20050;
    //下载的开始时间
    private long mDownLoadStartMillis;
    //权限状态
    private boolean isReadGranted;

    @Override
    protected boolean isShowBacking() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: mMainLayout is looked up in initViews, and the list, inflater and density
        // are set before getMainPageMenu builds rows with all four.
        initViews();
        mAllRemindLayout = new ArrayList<>();
        mInflater = LayoutInflater.from(this);
        density = CMOApplication.getMetrics().density;
        getMainPageMenu();
        //查询新版本
        checkVersion();
    }

    private void initViews() {
        getToolbarTitle().setText("仁里集-机构版");
        // Removing the navigation icon leaves the left toolbar area, shown below, as the only
        // control on that side.
        getToolbar().setNavigationIcon(null);
        LinearLayout logOutBtn = (LinearLayout) findViewById(R.id.ll_tb_left);
        logOutBtn.setVisibility(View.VISIBLE);
        // The left toolbar area acts as logout. It opens LoginActivity and finishes this activity
        // so back navigation does not return here.
        logOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });


        mMainLayout = (LinearLayout) findViewById(R.id.ll_menu_layout);

    }


    /**
     * Delegates to initUserMenu. Each call appends a full set of rows and badge entries, and
     * nothing here removes earlier ones.
     */
    public void getMainPageMenu() {
        initUserMenu();
    }

    private void initUserMenu() {
        MainPageBean mainPage;
        // Falling back to a fresh bean keeps the getPermissions call below from dereferencing a
        // null menu.
        if (MyConfig.userMenu == null) {
            mainPage = new MainPageBean();
        } else {
            mainPage = MyConfig.userMenu;
        }
        List<MenuPermission> permissions = mainPage.getPermissions();
        LogUtils.logi("permissions =" + permissions);
        // With no permissions the user is told the login has expired and LoginActivity is started.
        // The method returns before any row is built, and this activity is not finished.
        if (permissions == null || permissions.isEmpty()) {
            Toast.makeText(MainActivity.this, "登录过期，需重新登录", Toast.LENGTH_SHORT).show();
            Intent intentLogin = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(intentLogin);
            return;
        }
        // One-based row counter, used only to decide whether a divider follows the current row.
        int index = 1;
        for (MenuPermission menuPermission : permissions) {
            String code = menuPermission.getCode();
            FrameLayout remindLayout;
            TextView remindCount;
            // Each permission gets its own inflated row, so its icon, title, description and badge
            // views are separate objects.
            View layout01 = mInflater.inflate(R.layout.item_main_activity, null);
            ImageView ivIcon01 = (ImageView) layout01.findViewById(R.id.iv_main_icon);
            TextView tvTitle01 = (TextView) layout01.findViewById(R.id.tv_main_title);
            tvTitle01.setText(menuPermission.getName());
            TextView tvDescriptive01 = (TextView) layout01.findViewById(R.id.tv_main_descriptive);

            remindLayout = (FrameLayout) layout01.findViewById(R.id.fl_remind_layout);
            remindCount = (TextView) layout01.findViewById(R.id.tv_remind_count);
            // The badge views are stored together with the menu code so count responses can find
            // them. The same code is set as the row tag, which onClick reads back.
            mAllRemindLayout.add(new RemindViewBean(remindLayout, remindCount, menuPermission.getCode()));
            layout01.setTag(menuPermission.getCode());
            layout01.setOnClickListener(this);
            mMainLayout.addView(layout01);
            // A divider is added after every row except the last. For example, with three
            // permissions index is 1 and 2 for the first two rows, both below 3, so two dividers
            // are added.
            if (index < permissions.size()) {
                TextView lineView = new TextView(this);
                lineView.setBackgroundColor(Color.parseColor("#ADADAD"));
                LinearLayout.LayoutParams paramsLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                // Horizontal margins of 15 dp each; with density 2.0 that is 30 px on each side of
                // a 1 px high line.
                paramsLine.setMargins((int) (15 * density), 0, (int) (15 * density), 0);
                lineView.setLayoutParams(paramsLine);
                mMainLayout.addView(lineView);
            }
            // The icon is picked by menu code, and codes outside Org01 to Org11 keep whatever
            // image the row layout defines.
            if ("Org01".equals(code)) {
                ivIcon01.setImageResource(R.mipmap.org01);
            } else if ("Org02".equals(code)) {
                ivIcon01.setImageResource(R.mipmap.org02);
            } else if ("Org03".equals(code)) {
                ivIcon01.setImageResource(R.mipmap.org03);
            } else if ("Org04".equals(code)) {
                ivIcon01.setImageResource(R.mipmap.org04);
            } else if ("Org06".equals(code)) {
                ivIcon01.setImageResource(R.mipmap.org06);
            } else if ("Org05".equals(code)) {
                ivIcon01.setImageResource(R.mipmap.org05);
            } else if ("Org07".equals(code)) {
                ivIcon01.setImageResource(R.mipmap.org07);
            } else if ("Org08".equals(code)) {
                ivIcon01.setImageResource(R.mipmap.org08);
            } else if ("Org09".equals(code)) {
                ivIcon01.setImageResource(R.mipmap.org09);
            } else if ("Org10".equals(code)) {
                ivIcon01.setImageResource(R.mipmap.org10);
            } else if ("Org11".equals(code)) {
                ivIcon01.setImageResource(R.mipmap.org11);
            }

            // Remarks from the permission become the row's description text.
            tvDescriptive01.setText(menuPermission.getRemarks());
            index++;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the menu code string stored on the row in initUserMenu.
        String code = (String) v.getTag();
        // For most codes a department level below 2 opens a statistics screen and any other level
        // opens the working list screen. Org09 uses level 0 instead, and Org08, Org10 and Org11
        // ignore the level.
        int userDeptLevel = MyConfig.userDeptLevel;
        if ("Org01".equals(code)) {
            // Both branches pass the user's department ID and name as extras to the next screen.
            if (userDeptLevel < 2) {
                Intent infoPublicStatistics = new Intent(MainActivity.this, InfoPublicStatisticsActivity_.class);
                infoPublicStatistics.putExtra("department_ID", MyConfig.userDeptID);
                infoPublicStatistics.putExtra("department_name", MyConfig.userDeptName);
                startActivity(infoPublicStatistics);
            } else {
                Intent infoPublic = new Intent(MainActivity.this, WantToKnowActivity_.class);
                infoPublic.putExtra("department_ID", MyConfig.userDeptID);
                infoPublic.putExtra("department_name", MyConfig.userDeptName);
                startActivity(infoPublic);
            }
        } else if ("Org02".equals(code)) {
            if (userDeptLevel < 2) {
                Intent appealStatistics = new Intent(MainActivity.this, AppealStatisticsActivity_.class);
                // AppealStatisticsActivity_ serves both Org02 and Org04; the intent_tag extra,
                // appeal_type here and dowork_type for Org04, tells them apart.
                appealStatistics.putExtra("intent_tag", "appeal_type");
                appealStatistics.putExtra("department_ID", MyConfig.userDeptID);
                appealStatistics.putExtra("department_name", MyConfig.userDeptName);
                startActivity(appealStatistics);
            } else {
                Intent appeal = new Intent(MainActivity.this, GetAppealActivity_.class);
                appeal.putExtra("department_ID", MyConfig.userDeptID);
                appeal.putExtra("department_name", MyConfig.userDeptName);
                startActivity(appeal);

            }
        } else if ("Org03".equals(code)) {
            if (userDeptLevel < 2) {
                Intent voteStatistics = new Intent(MainActivity.this, VoteStatisticsActivity_.class);
                voteStatistics.putExtra("department_ID", MyConfig.userDeptID);
                voteStatistics.putExtra("department_name", MyConfig.userDeptName);
                startActivity(voteStatistics);
            } else {
                Intent vote = new Intent(MainActivity.this, GetVoteListActivity_.class);
                vote.putExtra("department_ID", MyConfig.userDeptID);
                vote.putExtra("department_name", MyConfig.userDeptName);
                startActivity(vote);
            }
        } else if ("Org04".equals(code)) {
            if (userDeptLevel < 2) {
                Intent doWorkStatistics = new Intent(MainActivity.this, AppealStatisticsActivity_.class);
                // Same statistics screen as Org02, distinguished only by this intent_tag value.
                doWorkStatistics.putExtra("intent_tag", "dowork_type");
                doWorkStatistics.putExtra("department_ID", MyConfig.userDeptID);
                doWorkStatistics.putExtra("department_name", MyConfig.userDeptName);
                startActivity(doWorkStatistics);
            } else {
                Intent doWork = new Intent(MainActivity.this, GetDoWorkActivity_.class);
                doWork.putExtra("department_ID", MyConfig.userDeptID);
                doWork.putExtra("department_name", MyConfig.userDeptName);
                startActivity(doWork);
            }
        } else {
            if ("Org05".equals(code) || "Org06".equals(code)) {

            } else if ("Org07".equals(code)) {
                if (userDeptLevel < 2) {
                    // Unlike the other statistics screens, this one receives only the department
                    // ID, not the name.
                    Intent registStatistics = new Intent(MainActivity.this, RegistStatisticsActivity_.class);
                    registStatistics.putExtra("department_ID", MyConfig.userDeptID);
                    startActivity(registStatistics);
                } else {
                    Intent register = new Intent(MainActivity.this, RegisterActivity.class);
                    startActivity(register);
                }
            } else if ("Org08".equals(code)) {
                // Opens the same screen for every department level, with no extras.
                Intent legalService = new Intent(MainActivity.this, LegalServiceActivity_.class);
                startActivity(legalService);

            } else if ("Org09".equals(code)) {
                // Only level 0 gets legal statistics; levels 1 and above open the online lawyer
                // screen.
                if (userDeptLevel == 0) {
                    Intent legalStatistics = new Intent(MainActivity.this, LegalStatisticsActivity_.class);
                    startActivity(legalStatistics);
                } else {
                    Intent lawyer = new Intent(MainActivity.this, LawyerOnlineActivity_.class);
                    startActivity(lawyer);
                }
            } else if ("Org10".equals(code)) {
                Intent legalColumn = new Intent(MainActivity.this, LegalColumnActivity_.class);
                startActivity(legalColumn);
            } else if ("Org11".equals(code)) {
                Intent workGuide = new Intent(MainActivity.this, WorkGuideActivity.class);
                startActivity(workGuide);
            }
        }

    }

    @Override
    protected void onResume() {
        // Refreshing counts on every resume keeps the badges current after the user returns from a
        // menu screen.
        super.onResume();
        getRemindCount();
    }


    public void getRemindCount() {
        // The count query is formatted with an empty first argument and the current user ID.
        String params = String.format(Cmoapi.REMIND_COUNT_PARAMS, "", MyConfig.userID);
        String path = Cmoapi.HOST_PORT.concat(Cmoapi.REMIND_COUNT).concat(params);
        LogUtils.logi("path =" + path);
        OkHttpUtils.get().url(path).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request is only logged, so badges keep whatever state they had
                        // before.
                        LogUtils.logi("onError");
                    }

                    @Override
                    public void onResponse(String s, int id) {
                        LogUtils.logi("s =" + s);
                        RemindCountBean remindCountBean = JSON.parseObject(s, RemindCountBean.class);
                        // An unsuccessful response leaves all badges unchanged.
                        if (remindCountBean.isSuccess()) {
                            List<RemindCountBean.CountListBean> countList = remindCountBean.getCountList();
                            // Each returned count is matched against every row by menu code. For
                            // example, an entry for Org02 with Count 3 sets that row's badge text
                            // to "3" and shows it, while Count 0 hides it. Rows with no matching
                            // entry are left as they were.
                            for (RemindCountBean.CountListBean countListBean : countList) {
                                for (RemindViewBean mAllRemindView : mAllRemindLayout) {
                                    if (countListBean.MenuCode.equals(mAllRemindView.MenuCode)) {
                                        if (countListBean.Count == 0) {
                                            mAllRemindView.layout.setVisibility(View.GONE);
                                        } else {
                                            mAllRemindView.count.setText(countListBean.Count + "");
                                            mAllRemindView.layout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }

                            }
                        }
                    }
                });

    }

    //根据版本号检查新版本
    private void checkVersion() {
        // If the package lookup fails, versionCode stays 0 and the check is still sent with that
        // value.
        int versionCode = 0;

        try {
            versionCode = getPackageManager().
                    getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // With versionCode 12 this formats to "?versionCode=12&applicationCode=AndroidOrg", which
        // is appended to the host and the CheckVersion path.
        String paramsVersion = "?versionCode=%d&applicationCode=AndroidOrg";
        paramsVersion = String.format(paramsVersion, versionCode);
        String api = "/Api/System/CheckVersion";
        final String path = Cmoapi.HOST_PORT.concat(api).concat(paramsVersion);
        LogUtils.logi("path =" + path);
        OkHttpUtils.
                get().url(path).
                build().execute(new StringCallback() {
            //出错的话回调这个方法
            @Override
            public void onError(Call call, Exception e, int id) {

                //请求异常后的回调方法

                LogUtils.logi("错误信息" + e.toString());
            }

            //成功的话回调这个方法
            @Override
            public void onResponse(String response, int id) {
                LogUtils.logi("返回Json:" + response);
                UpDataBean upDataBean = JSON.parseObject(response, UpDataBean.class);
                LogUtils.logi("是否升级:" + upDataBean.toString());
                // A successful response is taken to mean an update exists, so the popup opens only
                // then, carrying the returned download URL.
                if (upDataBean.isSuccess()) {
                    LogUtils.logi("upDataBean.getDownLoadUrl()" + upDataBean.getDownLoadUrl());
                    initUpdataPopup(upDataBean.getDownLoadUrl());
                }

            }
        });
    }


    //检测更新
    private void initUpdataPopup(final String downLoadUrl) {
        @SuppressLint("InflateParams")
        final View popView = LayoutInflater
                .from(this)
                .inflate(R.layout.updata_dialog, null);
        // With a 1080 px wide screen the popup is (int)(1080 * 0.85) = 918 px wide; its height
        // wraps the content.
        int popWidth = (int) (CMOApplication.getMetrics().widthPixels * POPUP_WIDTH_SCALE);
        final PopupWindow upDataPopup = new PopupWindow(popView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that the outside-touch setting below can dismiss the
        // popup.
        upDataPopup.setBackgroundDrawable(new BitmapDrawable());
        upDataPopup.setOutsideTouchable(true);// 点击弹窗外部可让弹窗消失
        upDataPopup.setFocusable(true);//让其获取焦点
        upDataPopup.setAnimationStyle(R.style.popwin_anim_style);
        // The cancel button only dismisses the popup; no download state is touched.
        popView.findViewById(R.id.btn_no_updata).setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                upDataPopup.dismiss();
            }
        });

        final Button upData = (Button) popView.findViewById(R.id.btn_updata);
        upData.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                //判断网络状态，非WIFI时先提示流量再更新
                ConnectivityManager manger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // The active network decides the path: none shows a toast and keeps the popup
                // open, and a network that exists but is not connected does nothing.
                NetworkInfo networkInfo = manger.getActiveNetworkInfo();
                if (networkInfo == null) {
                    Toast.makeText(MainActivity.this, R.string.toast_nonetwork, Toast.LENGTH_SHORT).show();
                } else if (networkInfo.isConnected()) {
                    int type = networkInfo.getType();
                    LogUtils.logi("type =" + type);
                    // Any connection type other than Wi-Fi goes through the confirmation step.
                    if (type != ConnectivityManager.TYPE_WIFI) {
                        LogUtils.logi("没有wifi");
                        // The first tap on a non-Wi-Fi network only rewrites the message and
                        // replaces this button's listener, so the download path runs on the second
                        // tap.
                        TextView updataDialog = (TextView) popView.findViewById(R.id.tv_updata_dialog);
                        updataDialog.setText("您现在不是使用wifi状态，更新版本需要较多流量，您需要现在更新吗？");
                        upData.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View view) {
                                // Without permission the request is started and the popup is
                                // dismissed without downloading. A later grant reruns
                                // checkVersion, which shows the popup again.
                                boolean permission1 = getPermission();
                                if (permission1) {
                                    downloadNewVersion(downLoadUrl);
                                }
                                upDataPopup.dismiss();
                            }
                        });

                    } else {
                        // On Wi-Fi the download starts on the first tap, provided the permission
                        // is already held.
                        boolean permission = getPermission();
                        if (permission) {
                            downloadNewVersion(downLoadUrl);
                        }
                        upDataPopup.dismiss();
                    }
                }


            }
        });
        // Centered in the window that holds mMainLayout, with no offset.
        upDataPopup.showAtLocation(mMainLayout, Gravity.CENTER, 0, 0);
    }

    //升级
    private void downloadNewVersion(String path) {
        //实例化下载进度提示
        final NotificationUtil notificationUtil = new NotificationUtil(MainActivity.this);
        // Id 1001 is shared by the show, update and cancel calls, so they all act on this one
        // notification.
        notificationUtil.showNotification("从化移动办公", 1001);
        // The start time also serves as the time of the last progress update for the throttle in
        // inProgress.
        mDownLoadStartMillis = System.currentTimeMillis();
        // The package is saved under rlOrg/download on external storage with a fixed file name, so
        // a later download overwrites the earlier one.
        OkHttpUtils.get().url(path).build().execute(new FileCallBack(Environment.
                getExternalStorageDirectory().getAbsolutePath() + "/rlOrg/download", "从化移动办公.apk") {
            @Override
            public void onError(Call call, Exception e, int id) {
                String noFile = "java.io.FileNotFoundException";
                // Only errors whose text contains FileNotFoundException get a toast about storage
                // permission; other errors are only logged. The notification is cancelled in every
                // error case.
                boolean flag = e.toString().contains(noFile);
                LogUtils.logi("onError" + e.toString());
                if (flag) {
                    Toast.makeText(MainActivity.this, "无法将更新包保存到本地文件，请检查是否禁止本应用保存文件的权限", Toast.LENGTH_SHORT).show();
                }
                notificationUtil.cancelNotification(1001);

            }

            @Override
            public void onResponse(File file, int id) {

                // The downloaded file is checked before the installer is opened. On a mismatch the
                // user sees a toast, the notification is cancelled and the file is deleted.
                if (!isSignedAsThisApp(file)) {
                    LogUtils.logi("更新包签名与当前应用不一致");
                    Toast.makeText(MainActivity.this, "更新包校验失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    notificationUtil.cancelNotification(1001);
                    file.delete();
                    return;
                }
                Intent installApk = new Intent();
                installApk.setAction(Intent.ACTION_VIEW);
                // The intent carries a file URI to the downloaded package with the package-archive
                // MIME type. NEW_TASK is set on the intent before it is started.
                installApk.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                installApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(installApk);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                super.inProgress(progress, total, id);
                //通知进度最多每500毫秒更新一次
                long currentMillis = System.currentTimeMillis();
                // Updates are throttled to one per 500 ms window. For example, a callback 300 ms
                // after the last update is skipped, and one at 600 ms updates the notification and
                // resets the reference time.
                long delta = currentMillis - mDownLoadStartMillis;
                if (delta > 500) {
                    mDownLoadStartMillis = currentMillis;
                    // Progress is scaled by 100 and truncated, so 0.427 becomes 42.
                    notificationUtil.updateNotification(1001, (int) (progress * 100));
                }
            }
        });
        LogUtils.logi("更新的下载地址是" + path);

    }

    /**
     * Returns true only if the archive parses, carries at least one signature, has this app's
     * package name, and its set of signatures equals the installed app's set. Any failed step
     * returns false.
     */
    private boolean isSignedAsThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing HashSets ignores order and duplicates, so signatures [A, B] match [B, A],
            // while [A] does not match [A, B].
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns true only when write storage permission is already granted. Otherwise it starts the
     * request and returns false at once, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean getPermission() {
        boolean isHasPermission = false;
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
            LogUtils.logi("已有权限");
            isHasPermission = true;
        } else {
            LogUtils.logi("没有权限");
            // The rationale result is not used; the permission request is made in either case.
            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE);
        }
        return isHasPermission;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // Starts true and is ANDed with each grant result, so a single denial makes it
                // false. An empty result array leaves it true.
                isReadGranted = true;
                for (int result : grantResults) {
                    isReadGranted &= result == PackageManager.PERMISSION_GRANTED;
                }
                if (isReadGranted) {
                    // On a grant the version check runs again, which re-shows the update popup so
                    // the user can start the download.
                    checkVersion();
                } else {
                    // On a denial a dialog explains the need and offers the app settings screen.
                    openAppDetails();
                }
                break;
            default:
                break;
        }
    }


    //打开权限设置界面（手动授权）
    private void openAppDetails() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("自动更新需要使用存储权限，请到 “应用信息 -> 权限” 中授予");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this package's app details settings. The flags run that screen in a new
                // task and keep it out of history and the recents list.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });

        // The cancel button has no listener, so it only closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 主页面提醒小红点
     */
    private class RemindViewBean {
        /**
         * Container of the badge; its visibility is set per count in getRemindCount.
         */
        public FrameLayout layout;
        /**
         * Text view that shows the count number inside the badge.
         */
        public TextView count;
        /**
         * Menu code copied from the permission; it is the key that matches response entries to
         * rows.
         */
        public String MenuCode;

        public RemindViewBean() {
        }

        public RemindViewBean(FrameLayout layout, TextView count) {
            this.layout = layout;
            this.count = count;
        }

        /**
         * The form used by initUserMenu; it is the only one that sets MenuCode, which
         * getRemindCount needs for matching.
         */
        public RemindViewBean(FrameLayout layout, TextView count, String menuCode) {
            this.layout = layout;
            this.count = count;
            this.MenuCode = menuCode;
        }


    }

}
