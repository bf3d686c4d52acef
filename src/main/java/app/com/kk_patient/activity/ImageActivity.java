/*
 * Shows a full-screen viewer for a list of images that opens by growing a copy of the tapped
 * thumbnail from its place on screen, and closes by shrinking it back. Intent extras give the
 * thumbnail's position and size, three image lists and a related id. initViews loads the current
 * image into bigImage and runs zoomIn. When that animation ends, one PhotoFragment per URL goes
 * into the pager, opened at the tapped index. Back runs closePreview, which swaps the pager for
 * bigImage and runs zoomOut, and the activity finishes when that ends. Two buttons save the
 * current image or collect it into a folder picked from a server-loaded dialog, and a broadcast
 * closes the page.
 */
package app.com.kk_patient.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import app.com.kk_patient.AppConfig;
import app.com.kk_patient.R;
import app.com.kk_patient.adapter.FragmentListPagerAdapter;
import app.com.kk_patient.bean.DirData;
import app.com.kk_patient.bean.DirListBean;
import app.com.kk_patient.fragment.PhotoFragment;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.DebugLog;
import app.com.kk_patient.util.DensityUtil;
import app.com.kk_patient.util.ImageSaver;
import app.com.kk_patient.view.BigImagePager;
import app.com.kk_patient.view.DirectoryDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大图预览页面
 */
public class ImageActivity extends BaseActivity {

    /**
     * Copy of the thumbnail that is scaled to zoom in and out; it is hidden once the pager covers
     * it and shown again on close.
     */
    private ImageView bigImage; //大图
    private FrameLayout container; //预览容器
    private ImageView downloadButton; // 下载图片
    private ImageView collectButton; //收藏按钮
    private FragmentListPagerAdapter adapter;
    private BigImagePager pager; //viewpager

    private FragmentManager fragmentManager;


    /**
     * Path of the tapped image; it is matched against urls to find currentIndex, and it is what
     * bigImage loads.
     */
    private String currentPath; //当前图片路径
    /**
     * urls, sendUrls and abbUrls are all read at the same pager position, so the code relies on
     * them lining up index by index. urls feed the pages and the collected photo URL, sendUrls the
     * download, and abbUrls the collected thumbnail URL.
     */
    private List<String> urls; // 列表中所有图片地址
    private List<String> sendUrls;
    private List<String> abbUrls;

    /**
     * Screen x and y of the thumbnail at indexes 0 and 1; zoomIn uses them as margins and zoomOut
     * as its end point.
     */
    private int[] location;//缩略图所处的当前控件位置
    private int width, height;//缩略图宽高
    /**
     * Factor zoomIn enlarges the thumbnail by to fit the screen; every PhotoFragment receives it.
     */
    private float animationScale;  // 动画缩放比例
    private int currentIndex;
    /**
     * Built only when the zoom-in animation ends, so it is null before then.
     */
    private List<Fragment> fragments;

    private String relaId;//关联人Id
    /**
     * Folders from the last directory-list response; a dialog click indexes it by position.
     */
    private List<DirData> dirList;
    private DirectoryDialog dirDialog;

    private PushCloseReceiver pushReceiver; // 推出页面广播

    /**
     * requestWindowFeature only takes effect before window content is set, which is why it and the
     * fullscreen flag come ahead of super.onCreate.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 取消状态栏
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        // 状态栏使用浅色模式
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // 屏蔽activity 进入动画
        overridePendingTransition(0, 0);
        // initData must come first because initViews reads currentPath, location, width and
        // height, and initListeners attaches to views that initViews looks up.
        initData();
        initViews();
        initListeners();
        // 注册广播
        registerPushReceiver();
    }

    @Override
    protected void initViews() {
        container = (FrameLayout) findViewById(R.id.image_container);
        bigImage = (ImageView) findViewById(R.id.image_big);
        downloadButton = (ImageView) findViewById(R.id.image_download);
        collectButton = (ImageView) findViewById(R.id.image_collection);
        pager = (BigImagePager) findViewById(R.id.image_pager);
        // Skips the disk cache and decodes at full screen size, the size the image is enlarged to.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(DensityUtil.getScreenWidth(this), DensityUtil.getScreenHeight(this));
        Glide.with(this).load(currentPath).apply(options).into(bigImage);
        // Starts the opening animation at once; the pager is only set up when it ends.
        zoomIn(location, width, height, bigImage);
        // Assigned after zoomIn starts, which works because it is only read in the animation's end
        // callback.
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        currentPath = intent.getStringExtra("currentPath");
        DebugLog.log("currentPath", currentPath);
        location = intent.getIntArrayExtra("location");
        width = intent.getIntExtra("width", 0);
        height = intent.getIntExtra("height", 0);
        urls = intent.getStringArrayListExtra("urls");
        sendUrls = intent.getStringArrayListExtra("sendUrls");
        abbUrls = intent.getStringArrayListExtra("abbUrls");
        relaId = intent.getStringExtra("relaId");

        // Linear search: if currentPath is absent, currentIndex keeps its default 0 and the pager
        // opens on the first image; a duplicate URL resolves to its first occurrence.
        for (int i = 0; i < urls.size(); i++) {
            if (currentPath.equals(urls.get(i))) {
                currentIndex = i;
                break;
            }
        }
    }

    @Override
    protected void initListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the sendUrls entry at the pager's current position; without the storage
                // permission, a tap only requests it, with request code 1.
                if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 当前版本是否有写入存储的权限
                    String url = sendUrls.get(pager.getCurrentItem());
                    ImageSaver.getInstance().saveImage(ImageActivity.this, url);//保存到本地
                } else {
                    // 申请使用读写权限
                    requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        });

        // 图片收藏
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取文件夹列表
                loadDirList(relaId);
            }
        });

    }

    /**
     * 放大到全屏，同时执行动画显示图片
     *
     * @param location 缩略图位置
     * @param width    缩略图宽度
     * @param height   缩略图高度
     * @param image    缩略图重建控件
     */
    @SuppressLint("NewApi")
    private void zoomIn(int[] location, int width, int height, final ImageView image) {
        // Places bigImage exactly over the thumbnail: the same size, offset by the thumbnail's
        // screen position through the top and left margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.setMargins(location[0], location[1], 0, 0);
        image.setLayoutParams(layoutParams);

        // A top-left pivot makes scaling grow right and down from the margin corner, so the
        // translations below only have to move that corner.
        image.setPivotX(0);
        image.setPivotY(0);
        ObjectAnimator scaleXAnimator, scaleYAnimator, translationXAnimator, translationYAnimator;
        FloatEvaluator floatEvaluator = new FloatEvaluator();
        // Fits the image to the screen's limiting side. Example on a 1080x1920 screen with a
        // 200x100 thumbnail at (100, 500): it is wider, the scale is 5.4 and the scaled height
        // 540. translationX is -100 to reach the left edge, and translationY is -500 + (960 - 270)
        // = 190, putting the top at 690 and the bottom at 1230, centred on 960.
        if (isWiderThanScreen(width, height)) {
            animationScale = DensityUtil.getScreenWidth(this) / (width + 0f);
            scaleXAnimator = ObjectAnimator.ofObject(image, "scaleX", floatEvaluator, 1, DensityUtil.getScreenWidth(this) / (width + 0f));
            scaleYAnimator = ObjectAnimator.ofObject(image, "scaleY", floatEvaluator, 1, DensityUtil.getScreenWidth(this) / (width + 0f));
            translationXAnimator = ObjectAnimator.ofObject(image, "translationX", floatEvaluator, 0, -location[0]);
            translationYAnimator = ObjectAnimator.ofObject(image, "translationY", floatEvaluator, 0, -location[1] + (DensityUtil.getScreenHeight(this) / 2 - height * DensityUtil.getScreenWidth(this) / (width + 0f) / 2));
        } else {
            // Taller than the screen's ratio: scale to full height, move the top edge to 0 and
            // centre the scaled width horizontally.
            animationScale = DensityUtil.getScreenHeight(this) / (height + 0f);
            scaleXAnimator = ObjectAnimator.ofObject(image, "scaleX", floatEvaluator, 1, DensityUtil.getScreenHeight(this) / (height + 0f));
            scaleYAnimator = ObjectAnimator.ofObject(image, "scaleY", floatEvaluator, 1, DensityUtil.getScreenHeight(this) / (height + 0f));
            translationXAnimator = ObjectAnimator.ofObject(image, "translationX", floatEvaluator, 0, -location[0] + (DensityUtil.getScreenWidth(this) / 2 - width * DensityUtil.getScreenHeight(this) / (height + 0f) / 2));
            translationYAnimator = ObjectAnimator.ofObject(image, "translationY", floatEvaluator, 0, -location[1]);
        }

        // All four animators run together for 300 ms.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(translationXAnimator).with(translationYAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Filling the pager here, after the zoom, means bigImage has been laid out, and
                // createFragments reads its measured size.
                fragments = createFragments(urls);
                adapter = new FragmentListPagerAdapter(fragmentManager, fragments);
                pager.setAdapter(adapter);
                pager.setCurrentItem(currentIndex);
                // Keeps up to four pages on each side of the current one alive, so nearby swipes
                // do not rebuild fragments.
                pager.setOffscreenPageLimit(4);
                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        // Indexes the same list given to the adapter, so position i maps straight
                        // to its fragment.
                        PhotoFragment fragment = (PhotoFragment) fragments.get(i);
                        // 翻到该页时还原缩放
                        fragment.resetMatrix();
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                pager.setVisibility(View.VISIBLE);
                // The zoomed image stays visible for a second after the pager appears, which
                // covers the first page while it loads, and is then hidden, unless closePreview
                // has already hidden the pager to zoom the image out.
                new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pager.getVisibility() == View.VISIBLE) {
                            image.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * 缩小动画
     *
     * @param location 缩略图位置
     * @param width    缩略图宽度
     * @param height   缩略图高度
     * @param image    缩略图重建控件
     */
    private void zoomOut(int[] location, int width, int height, final ImageView image) {
        ObjectAnimator scaleXAnimator, scaleYAnimator, translationXAnimator, translationYAnimator, alphaAnimator;
        FloatEvaluator floatEvaluator = new FloatEvaluator();
        image.setPivotX(0);
        image.setPivotY(0);
        // Reads where the enlarged image now sits on screen, translation included; minus the
        // thumbnail position this gives the starting translation, so the image shrinks from its
        // current place back to the thumbnail spot, where translation is 0.
        int[] realLocation = new int[2];
        image.getLocationOnScreen(realLocation);
        // Same branch choice as zoomIn, so the start scale equals the scale zoomIn ended at.
        if (isWiderThanScreen(width, height)) {
            scaleXAnimator = ObjectAnimator.ofObject(image, "scaleX", floatEvaluator, DensityUtil.getScreenWidth(this) / (width + 0f), 1);
            scaleYAnimator = ObjectAnimator.ofObject(image, "scaleY", floatEvaluator, DensityUtil.getScreenWidth(this) / (width + 0f), 1);

        } else {
            scaleXAnimator = ObjectAnimator.ofObject(image, "scaleX", floatEvaluator, DensityUtil.getScreenHeight(this) / (height + 0f), 1);
            scaleYAnimator = ObjectAnimator.ofObject(image, "scaleY", floatEvaluator, DensityUtil.getScreenHeight(this) / (height + 0f), 1);

        }

        translationXAnimator = ObjectAnimator.ofObject(image, "translationX", floatEvaluator, realLocation[0] - location[0], 0);
        translationYAnimator = ObjectAnimator.ofObject(image, "translationY", floatEvaluator, realLocation[1] - location[1], 0);

        // Fades the container out in step with the shrink.
        alphaAnimator = ObjectAnimator.ofFloat(container, "alpha", 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(translationXAnimator).with(translationYAnimator).with(alphaAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With no transition on finish, this animation is the only visible close effect.
                finish();
                overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * 判断图片宽高比是否大于屏幕宽高比
     *
     * @return 是则true，否则false
     */
    private boolean isWiderThanScreen(int width, int height) {
        boolean isWiderThanScreen = false;
        // True when width/height exceeds the screen's ratio, tested as screenWidth/width <
        // screenHeight/height. Equal ratios return false and take the height-fitting branch.
        // Example: a 1080x1920 screen and a 200x100 thumbnail give 5.4 < 19.2, so true.
        if (DensityUtil.getScreenWidth(this) / (width + 0f) < DensityUtil.getScreenHeight(this) / (height + 0f))
            isWiderThanScreen = true;
        return isWiderThanScreen;
    }

    @Override
    public void onBackPressed() { // 返回键点击事件
        // Back closes through the shrink animation instead of finishing at once.
        closePreview();
    }

    /**
     * 关闭预览
     */
    public void closePreview() {
        // Showing bigImage undoes the hide made a second after zoomIn; hiding the pager first lets
        // the shrinking copy show through.
        bigImage.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
        zoomOut(location, width, height, bigImage);
    }

    /**
     * 为每张图片创建预览fragment
     *
     * @param imagePathList 图片地址列表
     * @return fragment列表
     */
    private List<Fragment> createFragments(List<String> imagePathList) {
        // One page per URL in list order, so fragment index equals URL index. Each page gets
        // bigImage's measured size, which scale animations do not change, so it is the thumbnail
        // size set in zoomIn, along with animationScale and relaId.
        List<Fragment> fragments = new ArrayList<>();
        for (int i = 0; i < imagePathList.size(); i++) {
            PhotoFragment fragment = PhotoFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putString("url", imagePathList.get(i));
            bundle.putInt("width", bigImage.getMeasuredWidth());
            bundle.putInt("height", bigImage.getMeasuredHeight());
            bundle.putFloat("animationScale", animationScale);
            bundle.putString("relaId", relaId);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        return fragments;
    }

    /**
     * 设置是否可滑动
     *
     * @param enabled true 可滑动，否则反之
     */
    public void setPagingEnabled(boolean enabled) {
        pager.pagingEnabled = enabled;
    }

    /**
     * 获取文件夹列表
     */
    private void loadDirList(final String relaId) {
        // The request body carries only relaId.
        JSONObject json = new JSONObject();
        try {
            json.put("relaId", relaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An error response runs an empty handler, so no dialog appears; on success the work is
        // posted to the main looper because it builds and shows a dialog.
        HttpClient.clear().postJsonChecked("https://h5.example/adcapi/advice/backg/getFileTypeAndNum",
                json.toString(), new ResponseCallback() {
                    @Override
                    public void onSuccess(final String json) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The parsed data list becomes both dirList and the dialog's rows,
                                // so a clicked position indexes dirList directly.
                                DirListBean dirListBean = new GsonBuilder()
                                        .serializeNulls().disableHtmlEscaping().create()
                                        .fromJson(json, DirListBean.class);
                                dirList = dirListBean.getData();
                                dirDialog = new DirectoryDialog(ImageActivity.this, dirList);
                                dirDialog.show();
                                dirDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    // Reads the pager position at click time, not when the dialog
                                    // opened, and sends the urls entry (not sendUrls) as the photo
                                    // URL, along with the chosen folder's id and the abbUrls
                                    // entry.
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // 收藏图片
                                        collectImage(relaId, urls.get(pager.getCurrentItem()), dirList.get(position).getId(),
                                                abbUrls.get(pager.getCurrentItem()));
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onError(String code, String message) {

                    }
                });
    }

    /**
     * 添加图片收藏
     *
     * @param relaId 关联人Id
     * @param photoUrl 图片原地址
     * @param fileTypeId 文件类型Id
     * @param imgAbbUrl 图片缩略图地址
     */
    private void collectImage(String relaId, String photoUrl, String fileTypeId, String imgAbbUrl) {
        JSONObject json = new JSONObject();
        try {
            json.put("relaId", relaId);
            json.put("photoUrl", photoUrl);
            json.put("fileTypeId", fileTypeId);
            json.put("imgAbbUrl", imgAbbUrl);
            DebugLog.log("json---", json.toString());
            HttpClient.clear().postJsonChecked("https://h5.example/adcapi/advice/v1/collectChatPictures",
                    json.toString(), new ResponseCallback() {
                        // The OnMain callbacks do the visible work: both close the folder dialog
                        // if one was created, then report success or failure in a long toast; the
                        // plain callbacks are empty.
                        @Override
                        public void onSuccessOnMain(String json) {
                            if (dirDialog != null)
                                dirDialog.dismiss();
                            Toast.makeText(ImageActivity.this, "收藏成功！", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onErrorOnMain(String code, String message) {
                            if (dirDialog != null)
                                dirDialog.dismiss();
                            Toast.makeText(ImageActivity.this, "收藏失败！", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(String json) {
                        }

                        @Override
                        public void onError(String code, String message) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加广播
     */
    private void registerPushReceiver() {
        pushReceiver = new PushCloseReceiver();
        // 创建并且设置一个 IntentFilter 接收传过来的参数
        IntentFilter mFilter = new IntentFilter("patientPushOpen");
        // Passing AppConfig.broadcastPermission means only senders holding that permission reach
        // this receiver; the null handler delivers onReceive on the main thread.
        registerReceiver(pushReceiver, mFilter, AppConfig.broadcastPermission, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pushReceiver is null only if registration never ran, so unregisterReceiver is never
        // called for a receiver that was not registered.
        if (pushReceiver != null)
            unregisterReceiver(pushReceiver);
    }

    /**
     * Closes the page when a "patientPushOpen" broadcast arrives; any other action hits the
     * default and is ignored.
     */
    class PushCloseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "patientPushOpen": // 推送打开时关闭当前页面
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
