/*
 * Shows a swipeable full-screen gallery of images given as URL strings in Intent extras, with page
 * actions that depend on the mode and flag extras: moving a report to another folder, deleting it
 * on the server or only locally, collecting it into a folder, starting a new advice flow, or
 * opening a chat with the patient. initData copies the extras into per-page lists (urls, ids,
 * abbUrls, deletes, dates) that stay aligned by index, and currentId follows the page the pager
 * shows. Server actions post JSON through HttpClient and react in callbacks, and a page removal
 * trims every list at the same index before updating the pager. The screen closes with result code
 * 10001 and the list of locally deleted indices, or closes when the patientPushOpen broadcast
 * arrives.
 */
package app.com.kk_patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.kk_patient.AppConfig;
import app.com.kk_patient.R;
import app.com.kk_patient.adapter.FragmentListPagerAdapter;
import app.com.kk_patient.bean.AccountBean;
import app.com.kk_patient.bean.AccountData;
import app.com.kk_patient.bean.DirData;
import app.com.kk_patient.bean.DirListBean;
import app.com.kk_patient.bean.net.BaseResponseBean;
import app.com.kk_patient.bean.patient.PatientBean;
import app.com.kk_patient.bean.patient.PatientData;
import app.com.kk_patient.fragment.ImageScaleFragment;
import app.com.kk_patient.http.HttpClient;
import app.com.kk_patient.http.ResponseCallback;
import app.com.kk_patient.util.DebugLog;
import app.com.kk_patient.util.PrefsWrapper;
import app.com.kk_patient.view.BigImagePager;
import app.com.kk_patient.view.BottomDialog;
import app.com.kk_patient.view.ConfirmDialog;
import app.com.kk_patient.view.DirectoryDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageWebActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Per-page delete flags aligned by index with urls; an empty list when the extra is absent.
     */
    private List<Integer> deletes;
    /**
     * Thumbnail URLs aligned with urls, read from the Intent only when canCollect is true and
     * otherwise empty; they are read only through collectionButton, which is hidden unless
     * canCollect is set.
     */
    private List<String> abbUrls;
    /**
     * Selects the layout: 0 shows bottomLayout with dates and the per-page delete rule, 1 shows
     * bottomLayout2, and 2 hides both bars and the more button; other values leave the layout's
     * own visibility.
     */
    private int mode;
    private FrameLayout rootLayout;
    private LinearLayout guideLayout;
    private LinearLayout bottomLayout;
    private LinearLayout bottomLayout2;
    private ImageView backButton;
    private TextView titleView;
    private TextView numberView;
    private ImageView moreButton;
    private TextView sendAdviceView;
    private TextView openImView;
    private TextView dateView;
    private BigImagePager imagePager;
    /**
     * One URL per pager page; its size is the page count shown in numberView.
     */
    private List<String> urls;
    /**
     * Record ids aligned with urls; they feed currentId, which the move and delete requests send.
     */
    private List<String>ids;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Filled by createFragments and indexed by page in onPageSelected; it must exist before
     * initViews runs.
     */
    private List<Fragment> fragments;
    private String title;
    private int position;
    private String targetId;
    private String dirName;
    private boolean canCollect;
    private List<Integer> pagePositions;
    /**
     * Id of the page on screen; move and delete read this rather than a page index.
     */
    private String currentId;
    private List<String> dates;
    private PopupMenu moreMenu;
    /**
     * Folder list from the latest folder request; click positions in both folder dialogs index
     * into it.
     */
    private List<DirData> dirList;
    private ImageView collectionButton;
    private String relaId;
    /**
     * Kept so both of collectPicture's callbacks can dismiss the collect dialog.
     */
    private DirectoryDialog dirDialog;
    private PatientPushReceiver pushReceiver;
    /**
     * Set while walking the account list in openConversation and passed to ConversationActivity as
     * anotherAccount.
     */
    private String otherUserName="";
    // canDelete（登录页的看图）：删除只在本地去掉该页，删除时的页码依次记入 indexList 带回
    private boolean canDelete;
    private ArrayList<Integer> indexList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are applied before super.onCreate, and the zero transition suppresses the
        // enter animation.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        this.overridePendingTransition(0,0);
        // fragments must exist before initViews because createFragments appends into it. The call
        // order matters: initViews reads the extras, setupMenu anchors on moreButton, and
        // initListeners attaches to the views found in initViews.
        fragments = new ArrayList<>();
        initData();
        initViews();
        setupMenu();
        initListeners();
        registerPushReceiver();
    }

    @Override
    protected void initData() {
        // Each list extra falls back to an empty list, so later size checks never see null; dates
        // stays null when absent, which is why its readers test for null.
        urls = getIntent().getStringArrayListExtra("urls");
        if (urls == null) {
            urls = new ArrayList<>();
        }
        deletes = getIntent().getIntegerArrayListExtra("deletes");
        if (deletes == null) {
            deletes = new ArrayList<>();
        }
        mode = getIntent().getIntExtra("mode", 0);
        title = getIntent().getStringExtra("title");
        ids = getIntent().getStringArrayListExtra("ids");
        if (ids == null) {
            ids = new ArrayList<>();
        }
        position = getIntent().getIntExtra("position",0);
        relaId = getIntent().getStringExtra("relaId");
        targetId = getIntent().getStringExtra("targetId");
        dates = getIntent().getStringArrayListExtra("dates");
        dirName = getIntent().getStringExtra("dirName");
        canCollect = getIntent().getBooleanExtra("canCollect", false);
        canDelete = getIntent().getBooleanExtra("canDelete", false);
        if (canCollect) {
            abbUrls = getIntent().getStringArrayListExtra("abbUrls");
        }
        if (abbUrls == null) {
            abbUrls = new ArrayList<>();
        }
        // An out-of-range start index falls back to the first page; with 3 urls and position 5 the
        // gallery opens at page 0 and reads "1/3".
        if (position >= urls.size()) {
            position = 0;
        }
        // currentId stays null when ids has no entry for the start page.
        if (ids != null && ids.size() > position) {
            currentId = ids.get(position);
        }
        pagePositions = new ArrayList<>();

    }

    @Override
    protected void initViews() {
        rootLayout = (FrameLayout) findViewById(R.id.image_linear);
        guideLayout = (LinearLayout)findViewById(R.id.image_guide);
        backButton = (ImageView)findViewById(R.id.image_back);
        titleView = (TextView)findViewById(R.id.image_title);
        moreButton = (ImageView)findViewById(R.id.image_more);
        numberView = (TextView)findViewById(R.id.image_number);
        imagePager = (BigImagePager)findViewById(R.id.image_pager_web);
        bottomLayout = (LinearLayout) findViewById(R.id.image_bottom);
        bottomLayout2 = (LinearLayout)findViewById(R.id.image_bottom2);
        sendAdviceView = (TextView)findViewById(R.id.send_advice);
        openImView = (TextView)findViewById(R.id.open_im);
        dateView = (TextView)findViewById(R.id.image_date);
        collectionButton = (ImageView)findViewById(R.id.image_collection);
        // The collect button shows only with canCollect, the same flag that loads abbUrls.
        if (canCollect) {
            collectionButton.setVisibility(View.VISIBLE);
        } else {
            collectionButton.setVisibility(View.GONE);
        }

        if (urls != null) {
            // The adapter receives the fragments field itself as its page list.
            pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), createFragments(urls));
            imagePager.setAdapter(pagerAdapter);
        }

        // Integer addition runs before string concatenation, so position 2 with 5 urls reads
        // "3/5".
        numberView.setText(position+1+"/"+urls.size());
        if (title != null) {
            titleView.setText(title);
        }
        switch (mode) {
            case 0 :
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout2.setVisibility(View.GONE);
                // In mode 0 the start page's date is shown when any dates were passed.
                if (dates != null && dates.size()>0) {
                    dateView.setText(dates.get(position));
                }
                break;
            case 1:
                bottomLayout.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.VISIBLE);
                break;
            case 2:
                bottomLayout.setVisibility(View.GONE);
                bottomLayout2.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
                break;
        }

        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        // The start page is selected only after the adapter is attached.
        imagePager.setCurrentItem(position);

    }

    private void setupMenu() {
        // The popup is anchored to moreButton, so setupMenu has to run after initViews.
        moreMenu = new PopupMenu(this, moreButton);
        moreMenu.getMenuInflater().inflate(R.menu.image_menu, moreMenu.getMenu());
        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Move lists folders for relaId; delete asks for confirmation first.
                switch (item.getItemId()) {
                    case R.id.image_move:
                        showMoveTargets(relaId);
                        break;
                    case R.id.image_delete:

                        final ConfirmDialog confirmDialog = new ConfirmDialog.Builder(ImageWebActivity.this).build();
                        confirmDialog.setTitleText("确定删除？").setConfirmListener(new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // The page index is read when the user confirms. Without canDelete
                                // the server delete runs, and the page is removed only if that
                                // request succeeds.
                                if (canDelete) {
                                    indexList.add(imagePager.getCurrentItem());
                                    removePage(imagePager.getCurrentItem());
                                } else {
                                    deletePicture(imagePager.getCurrentItem());
                                }
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.show();
                        break;
                }
                // Returning false reports the item click as not consumed.
                return false;
            }
        });
        // Item 1 of image_menu is the delete entry. It is shown with canDelete, or when the deletes
        // flag for the current page equals 1; a missing flag hides it.
        if (canDelete || deletes.size() > position && deletes.get(position) == 1) {

            moreMenu.getMenu().getItem(1).setVisible(true);
        } else {
            moreMenu.getMenu().getItem(1).setVisible(false);
        }
    }

    /**
     * Page changes refresh the counter, currentId and the mode-0 extras, and every clickable view
     * routes to onClick.
     */
    @Override
    protected void initListeners() {
        // Only onPageSelected(int), which
        // receives the newly selected page, does any work.
        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                DebugLog.log("current id", currentId);

                ((ImageScaleFragment)fragments.get(position)).resetMatrix();
                // The counter is rebuilt from the new index; page 0 of 4 reads "1/4".
                numberView.setText(position+1+"/"+urls.size());
                // In mode 2 currentId is left unchanged; a page without an id leaves it unchanged too.
                if (mode != 2 && ids.size() > position) {
                    currentId = ids.get(position);
                }
                // Only mode 0 has a date line and a per-page delete rule, so only there are the
                // date and the delete entry refreshed.
                if (mode == 0) {
                    if (dates != null && dates.size() > position) {
                        dateView.setText(dates.get(position));
                    }
                    if (canDelete || deletes.size() > position && deletes.get(position) == 1) {
                        moreMenu.getMenu().getItem(1).setVisible(true);
                    } else {
                        moreMenu.getMenu().getItem(1).setVisible(false);
                    }
                }
                DebugLog.log("current id2", currentId);
            }
        });

        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        sendAdviceView.setOnClickListener(this);
        openImView.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        bottomLayout2.setOnClickListener(this);
        collectionButton.setOnClickListener(this);

    }

    /**
     * 为图片列表生成对应的fragment
     */
    private List<Fragment> createFragments(List<String> list) {

        // One ImageScaleFragment per URL in list order, so page i shows list.get(i).
        for (int i=0; i<list.size(); i++) {
            ImageScaleFragment fragment = ImageScaleFragment.newInstance(list.get(i));
            fragment.setOnTapListener(new ImageScaleFragment.OnTapListener() {
                @Override
                public void onTap() {
                    // Taps toggle the chrome. The guide bar's current visibility decides, and the
                    // mode's bottom bar follows it so both stay in step; mode 2 toggles only the
                    // guide bar.
                    switch (mode) {
                        case 0 :
                            if (guideLayout.getVisibility()==View.GONE) {
                                guideLayout.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.VISIBLE);
                            } else {
                                guideLayout.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                            }
                            break;
                        case 1:
                            if (guideLayout.getVisibility()==View.GONE) {
                                guideLayout.setVisibility(View.VISIBLE);
                                bottomLayout2.setVisibility(View.VISIBLE);
                            } else {
                                guideLayout.setVisibility(View.GONE);
                                bottomLayout2.setVisibility(View.GONE);
                            }

                            break;
                        case 2:
                            if (guideLayout.getVisibility()==View.GONE) {
                                guideLayout.setVisibility(View.VISIBLE);
                            } else {
                                guideLayout.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            });
            // Appending to the field means the returned list is the same object onPageSelected
            // indexes.
            fragments.add(fragment);
        }
        return fragments;
    }

    /**
     * Sets the pager's pagingEnabled field, which lets a child view lock paging while it handles a
     * gesture.
     */
    public void setSwipeEnabled(boolean enable) {
        imagePager.pagingEnabled = enable;
    }



    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        // Back returns the same result as onBackPressed; send_advice and open_im sit in the mode
        // bars, and the collect button exists only with canCollect.
        switch (v.getId()) {
            case R.id.image_back:
                // Result code 10001 carries indexList back to the caller.
                setResult(10001, new Intent().putIntegerArrayListExtra("indexList", indexList));
                finish();
                break;
            case R.id.image_more:
                moreMenu.show();
                break;
            case R.id.send_advice:
                showCreateAdviceDialog();

                break;
            case R.id.open_im:
                openConversation(targetId);
                break;
            case R.id.image_collection:
                showCollectDialog(relaId);
                break;
        }
    }

    /**
     * 显示可移动的目标文件夹
     */
    private void showMoveTargets(String relaId) {
        // A JSONException is only printed; the request still goes out with whatever was put.
        JSONObject obj = new JSONObject();
        try {
            obj.put("relaId", relaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpClient.clear().postJsonChecked("https://clinic.example/adcapi/advice/backg/getFileTypeAndNum", obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(final String json) {
                // The response is handed to a Handler on the main looper, so parsing and dialog
                // creation run on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new GsonBuilder()
                                .serializeNulls()
                                .disableHtmlEscaping()
                                .create();
                        DirListBean dirListBean = gson.fromJson(json, DirListBean.class);
                        dirList = dirListBean.getData();

                        // 将当前的文件夹移除
                        if (mode == 0 && !TextUtils.isEmpty(dirName)) {
                            for (int i = 0; i < dirList.size(); i++) {
                                if (dirList.get(i).getFileName().equals(dirName)) {
                                    dirList.remove(i);
                                }
                            }
                        }

                        final DirectoryDialog directoryDialog = new DirectoryDialog(ImageWebActivity.this, dirList);
                        directoryDialog.anchorTo(guideLayout);
                        directoryDialog.show();

                        directoryDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                final ConfirmDialog confirmDialog = new ConfirmDialog.Builder(ImageWebActivity.this).build();
                                confirmDialog.setTitleText("确定移动？").setConfirmListener(new ConfirmDialog.OnConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        // movePicture reads the same dirList, so the clicked
                                        // position maps to the folder that was shown.
                                        movePicture(position);
                                        confirmDialog.dismiss();
                                    }
                                });
                                confirmDialog.show();
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String code, String errorBody) {

            }
        });
    }

    /**
     * 显示收藏图片的弹框
     */
    private void showCollectDialog(final String relaId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("relaId", relaId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fetches the same folder list as showMoveTargets without filtering, and keeps the dialog
        // in dirDialog.
        HttpClient.clear().postJsonChecked("https://clinic.example/adcapi/advice/backg/getFileTypeAndNum", obj.toString(), new ResponseCallback() {
            @Override
            public void onSuccess(final String json) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new GsonBuilder()
                                .serializeNulls()
                                .disableHtmlEscaping()
                                .create();
                        DirListBean dirListBean = gson.fromJson(json, DirListBean.class);
                        dirList = dirListBean.getData();
                        dirDialog = new DirectoryDialog(ImageWebActivity.this, dirList);

                        dirDialog.show();

                        dirDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Collects the page on screen at tap time: its full and thumbnail
                                // URLs by pager index and the folder id by list position. The
                                // dialog stays open until the request returns.
                                collectPicture(
                                        relaId,
                                        urls.get(imagePager.getCurrentItem()),
                                        dirList.get(position).getId(),
                                        abbUrls.get(imagePager.getCurrentItem())
                                );
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String code, String errorBody) {

            }
        });
    }

    /**
     * 收藏图片
     */
    private void collectPicture(String relaId, String photoUrl, String fileTypeId, String imgAbbUrl) {
        // The body carries relaId, both URLs and the target folder id.
        JSONObject obj = new JSONObject();
        try {
            obj.put("relaId", relaId);
            obj.put("photoUrl", photoUrl);
            obj.put("fileTypeId", fileTypeId);
            obj.put("imgAbbUrl", imgAbbUrl);
            DebugLog.log("json---", obj.toString());
            // UI work sits in the OnMain callbacks; onSuccess and onError are left empty.
            HttpClient.clear().postJsonChecked("https://clinic.example/adcapi/advice/v1/collectChatPictures", obj.toString(), new ResponseCallback() {
                @Override
                public void onSuccessOnMain(String response) {
                    // The collect dialog is dismissed on both outcomes before the toast.
                    if (dirDialog != null) {
                        dirDialog.dismiss();
                    }
                    Toast.makeText(ImageWebActivity.this, "收藏成功！", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onErrorOnMain(String code, String errorBody) {
                    if (dirDialog != null) {
                        dirDialog.dismiss();
                    }
                    Toast.makeText(ImageWebActivity.this, "收藏失败！", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(String json) {

                }

                @Override
                public void onError(String code, String errorBody) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移动检查报告到其他文件夹
     */
    private void movePicture(int position) {
        JSONObject obj = new JSONObject();
        try {
            // Sends the on-screen record's id and the chosen folder's id.
            obj.put("id", currentId);
            obj.put("fileTypeId", dirList.get(position).getId());
            HttpClient.clear().postJsonChecked("https://clinic.example/adcapi/advice/backg/reportToFileType", obj.toString(), new ResponseCallback() {
                @Override
                public void onSuccessOnMain(String response) {
                    super.onSuccessOnMain(response);
                    Toast.makeText(ImageWebActivity.this, "移动成功！", Toast.LENGTH_LONG).show();
                    // A successful move closes the screen with result code 10001 and no indexList
                    // extra, unlike the back paths.
                    setResult(10001);
                    finish();
                }

                @Override
                public void onErrorOnMain(String code, String errorBody) {
                    super.onErrorOnMain(code, errorBody);
                    // On failure the screen stays open and only a toast is shown.
                    Toast.makeText(ImageWebActivity.this, "移动失败！", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(String json) {

                }

                @Override
                public void onError(String code, String errorBody) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除检查报告
     */
    private void deletePicture(final int position) {
        // The body has the shape {"drInspectReportPos":[{"id": currentId}]}, a one-element array
        // holding the current record.
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject reportItem = new JSONObject();
        try {
            reportItem.put("id", currentId);
            array.put(reportItem);
            obj.put("drInspectReportPos", array);
            DebugLog.log("delete", obj.toString());
            HttpClient.clear().postJsonChecked("https://clinic.example/adcapi/advice/client/drDeleteMedia", obj.toString(), new ResponseCallback() {
                @Override
                public void onSuccessOnMain(String response) {
                    Toast.makeText(ImageWebActivity.this, "删除成功！", Toast.LENGTH_LONG).show();
                    // Removes the index captured at confirm time, not whatever page shows when the
                    // response arrives.
                    removePage(position);
                }

                @Override
                public void onErrorOnMain(String code, String errorBody) {
                    super.onErrorOnMain(code, errorBody);
                    try {
                        // The error body is parsed as BaseResponseBean and its message shown; a
                        // null bean, a null message or unparseable JSON falls back to a generic
                        // toast.
                        BaseResponseBean baseResponseBean = gson.fromJson(errorBody, BaseResponseBean.class);
                        if (baseResponseBean != null && baseResponseBean.getMessage() != null) {
                            Toast.makeText(ImageWebActivity.this, baseResponseBean.getMessage(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ImageWebActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                        }
                    } catch (IllegalStateException | JsonSyntaxException exception) {
                        Toast.makeText(ImageWebActivity.this, "接口异常", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onSuccess(String json) {

                }

                @Override
                public void onError(String code, String errorBody) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除后去掉该页
     */
    private void removePage(int position) {
        // Every aligned list loses the same index, each behind a bounds check because the lists
        // may be shorter than urls.
        if (urls.size() > position) {
            urls.remove(position);
        }
        if (ids.size() > position) {
            ids.remove(position);
        }
        if (abbUrls.size() > position) {
            abbUrls.remove(position);
        }
        if (deletes.size() > position) {
            deletes.remove(position);
        }
        if (dates != null && dates.size() > position) {
            dates.remove(position);
        }
        // The adapter drops the page's fragment only after the lists have shrunk.
        pagerAdapter.removeFragment(position);
        // After the removal the pager may be past the end; currentId and the date are refreshed
        // only while the index is still valid.
        if (imagePager.getCurrentItem() < ids.size()) {
            // currentId follows whichever page the pager lands on after the removal.
            currentId = ids.get(imagePager.getCurrentItem());
        }
        if (dates != null && imagePager.getCurrentItem() < dates.size()) {
            dateView.setText(dates.get(imagePager.getCurrentItem()));
        }
        // Removing the last page leaves the index equal to the new size. Deleting index 3 of 4
        // leaves 3 pages and shows "3/3", while deleting index 1 of 4 shows "2/3".
        if (position == urls.size()) {
            numberView.setText(urls.size()+"/"+urls.size());
        } else {
            numberView.setText((position+1)+"/"+urls.size());
        }


        // When no pages remain, the screen closes with the same result the back button returns.
        if (urls.size() <= 0) {
            setResult(10001, new Intent().putIntegerArrayListExtra("indexList", indexList));
            finish();
        }
    }

    /**
     * 显示创建医嘱的弹框
     */
    private void showCreateAdviceDialog() {
        // One Intent is built up front and handed to whichever type dialog is picked; the current
        // time in milliseconds makes the URL differ on every call.
        final Intent intent = new Intent(this, UrlWebExtraActivity.class);
        intent.putExtra("param_url", "https://clinic.example/?time=" + System.currentTimeMillis());
        intent.putExtra("param_mode", 2);
        List<String> adviceModes = new ArrayList<>();
        adviceModes.add("创建长期医嘱");
        adviceModes.add("创建临时医嘱");
        final BottomDialog bottomDialog = new BottomDialog.Builder(this).build();
        bottomDialog.setTitleText("请选择创建类型").setItems(adviceModes, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 leads to showAdviceTypes and position 1 to showShortAdviceTypes,
                // following the order of adviceModes.
                switch (position) {
                    case 0:
                        showAdviceTypes(intent);
                        break;
                    case 1:
                        showShortAdviceTypes(intent);
                        break;
                }
                bottomDialog.dismiss();
            }
        }).setFooter(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.show();
    }

    /**
     * 显示长期医嘱类型的弹框
     * @param intent 用于传递参数的Intent
     */
    private void showAdviceTypes(final Intent intent) {
        // Each label maps to the integer type code sent as the type extra.
        final HashMap<String, Integer> map = new HashMap<>();
        final List<String> list = new ArrayList<>();
        map.put("一般医嘱", 1);
        map.put("用药医嘱", 2);
        map.put("中药医嘱", 5);
        map.put("检查医嘱", 3);
        map.put("观察医嘱", 4);

        // The list follows HashMap iteration order, not the order of the put calls; looking the
        // code up by the clicked label keeps each choice paired with its type.
        for (String key :map.keySet()) {
            list.add(key);
        }
        final BottomDialog bottomDialog = new BottomDialog.Builder(this).build();
        bottomDialog.setItems(list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Action and key are both newAdvice; name, type and relaId describe the choice.
                intent.setAction("newAdvice");
                intent.putExtra("key", "newAdvice");
                intent.putExtra("name", list.get(position));
                intent.putExtra("type", map.get(list.get(position)));
                intent.putExtra("relaId", relaId);
                startActivity(intent);
                bottomDialog.dismiss();
            }
        }).setFooter(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        }).show();
    }

    /**
     * 显示临时医嘱类型的弹框
     * @param intent 用于传递参数的Intent
     */
    private void showShortAdviceTypes(final Intent intent) {
        // Same flow as showAdviceTypes with four labels, leaving out type 4, and with
        // newduanadvice as both action and key.
        final HashMap<String, Integer> map = new HashMap<>();
        final List<String> list = new ArrayList<>();
        map.put("一般医嘱", 1);
        map.put("用药医嘱", 2);
        map.put("中药医嘱", 5);
        map.put("检查医嘱", 3);

        for (String key :map.keySet()) {
            list.add(key);
        }
        final BottomDialog bottomDialog = new BottomDialog.Builder(this).build();
        bottomDialog.setItems(list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent.setAction("newduanadvice");
                intent.putExtra("key", "newduanadvice");
                intent.putExtra("name", list.get(position));
                intent.putExtra("type", map.get(list.get(position)));
                intent.putExtra("relaId", relaId);
                startActivity(intent);
                bottomDialog.dismiss();
            }
        }).setFooter(getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        }).show();
    }

    /**
     * 打开医生端与患者端的会话框
     * @param patientId 患者的id
     */
    private void openConversation(final String patientId) {
        DebugLog.log("openIm", patientId);
        final Gson gson = new GsonBuilder()
                .serializeNulls()
                .disableHtmlEscaping()
                .create();
        // The loginMessage preferences hold userId and receive the photos and isMaster; drId is
        // the stored userId, or empty when none is stored.
        final PrefsWrapper prefsWrapper = new PrefsWrapper("loginMessage", Context.MODE_PRIVATE);
        JSONObject object = new JSONObject();
        try {
            object.put("drId", prefsWrapper.getString("userId", ""));
            object.put("patientId", patientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The same body with drId and patientId is sent to both requests.
        final String json = object.toString();
        HttpClient.clear().postJsonChecked("https://clinic.example/baseapi/user/findParentAccountAndAide", json, new ResponseCallback() {
            @Override
            public void onSuccess(final String response) {
                AccountBean accountBean = gson.fromJson(response, AccountBean.class);
                List<AccountData> data = accountBean.getData();
                // Entries of type 0 store drPhoto and entries of type 1 store helperPhoto. The
                // entry whose id equals the stored userId sets isMaster, true for type 0 and false
                // for type 1, and any other entry's user name becomes otherUserName, with the last
                // one winning; other types are skipped.
                for (int i=0; i<data.size(); i++) {
                    if (data.get(i).getType() == 0) {
                        prefsWrapper.putString("drPhoto", data.get(i).getDrPhoto());
                        if (data.get(i).getId().equals(prefsWrapper.getString("userId", ""))) {
                            prefsWrapper.putBoolean("isMaster", true);
                        } else {
                            otherUserName = data.get(i).getUserName();
                        }
                    } else if (data.get(i).getType() == 1) {
                        prefsWrapper.putString("helperPhoto", data.get(i).getDrPhoto());
                        if (data.get(i).getId().equals(prefsWrapper.getString("userId", ""))) {
                            prefsWrapper.putBoolean("isMaster", false);
                        } else {
                            otherUserName = data.get(i).getUserName();
                        }
                    }
                }

                // The patient lookup starts only after the account list is processed, so
                // otherUserName is set before the Intent is built.
                HttpClient.clear().postJsonChecked("https://clinic.example/ptapi/patient/findPatientAndDisease", json, new ResponseCallback() {
                    @Override
                    public void onSuccess(String patientJson) {
                        PatientBean patientBean = gson.fromJson(patientJson, PatientBean.class);
                        PatientData patientData = patientBean.getData();
                        // patPhoto is stored, then ConversationActivity opens with the patient's
                        // account, name and phone and the first of the patient's relaIds.
                        prefsWrapper.putString("patPhoto", patientData.getPatPhoto());
                        Intent intent = new Intent(ImageWebActivity.this, ConversationActivity.class);
                        intent.putExtra("targetId", patientId);
                        intent.putExtra("targetAccount", patientData.getUsername());
                        intent.putExtra("targetName", patientData.getPatName());
                        intent.putExtra("anotherAccount", otherUserName);
                        intent.putExtra("patPhone", patientData.getPatPhone());
                        intent.putExtra("relaId", patientData.getRelaIds().get(0));
                        startActivity(intent);
                        overridePendingTransition(R.anim.up_anime, R.anim.fade_out_anim);
                    }

                    @Override
                    public void onError(String code, String errorBody) {

                    }
                });
            }

            @Override
            public void onError(String code, String errorBody) {

            }
        });
    }

    /**
     * 注册广播接收者
     */
    private void registerPushReceiver() {
        // Registered with AppConfig.broadcastPermission, so only senders holding that permission
        // reach it; the null Handler runs onReceive on the main thread.
        pushReceiver = new PatientPushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("patientPushOpen");
        registerReceiver(pushReceiver, filter, AppConfig.broadcastPermission, null);
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pushReceiver != null) {
            unregisterReceiver(pushReceiver);
        }
    }

    /*
       收到patientPushOpen广播时关闭页面的接收器
     */
    class PatientPushReceiver extends BroadcastReceiver {

        /**
         * patientPushOpen is the only action in the filter, and it closes this screen.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getAction();
            switch (key) {
                case "patientPushOpen":
                    finish();
                    break;
            }
        }
    }

    /**
     * System back returns the same result code and indexList as the back button.
     */
    @Override
    public void onBackPressed() {
        setResult(10001, new Intent().putIntegerArrayListExtra("indexList", indexList));
        finish();
    }
}
